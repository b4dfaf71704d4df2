/*
 * Checks how knowledge attachments become corpus records. The event plugin and the sync service
 * create one corpus per attachment holding its text, and move the knowledge to filehandlestatus
 * 30. An unreadable file raises HRAIC_SYNC_ERR_01 and leaves status 20. The exception task handles
 * enabled pending knowledge but not disabled knowledge. The forbidden task disables knowledge
 * whose lose-effective date is before today. synchPlatformCorpus follows attachments being removed
 * and added.
 */
package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hros.hraic.business.TestData;
import kd.hros.hraic.business.task.KnAtuoForbiddenTask;
import kd.hros.hraic.business.task.KnExceptionHandleTask;

import org.junit.jupiter.api.Test;

class KnowledgeSyncTest {

    private static EntityEvent event(DynamicObject knowledge) {
        // The event carries the knowledge pk, as a string, as its only business key.
        EntityEvent event = new EntityEvent();
        event.setBusinesskeys(Collections.singletonList(String.valueOf(knowledge.getPkValue())));
        return event;
    }

    @Test
    void eventSyncsEachAttachmentIntoAnAuditedCorpusRecord() {
        DynamicObject knowledge = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        TestData.attach(knowledge, "rc-upload-event-0001", "trip.txt", "出差补贴每天200元");
        TestData.attach(knowledge, "rc-upload-event-0002", "overtime.txt", "加班可申请调休");

        // handleEvent returns null on success.
        assertNull(new SyncFileHandleStatusEventServicePlugin().handleEvent(event(knowledge)));

        assertEquals("30", TestData.load("hraic_knowledge", knowledge.getPkValue()).getString("filehandlestatus"));
        DynamicObject trip = TestData.corpus("rc-upload-event-0001");
        assertEquals("trip.txt", trip.getString("name"));
        // The corpus stores the file's text, read from the attachment folder, in inputcontent_tag.
        assertEquals("出差补贴每天200元", trip.getString("inputcontent_tag"));
        // Status C and upload status S mark a successful sync.
        assertEquals("C", trip.getString("status"));
        assertEquals("S", trip.getString("uploadstatus"));
        assertEquals(knowledge.getLong("id"), trip.getLong("bizknowledge"));
        assertEquals("加班可申请调休", TestData.corpus("rc-upload-event-0002").getString("inputcontent_tag"));
        // The attachment is also copied onto the corpus record's own panel.
        assertEquals(1, AttachmentServiceHelper.getAttachments("hraic_platformcorpus", trip.getLong("id"), "attachmentpanelap").size());
    }

    @Test
    void eventFailsAndKeepsStatusWhenAFileCannotBeRead() {
        DynamicObject knowledge = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        // Null content registers the attachment without writing its file, so reading it fails.
        TestData.attach(knowledge, "rc-upload-missing-0001", "missing.txt", null);

        KDBizException e = assertThrows(KDBizException.class,
                () -> new SyncFileHandleStatusEventServicePlugin().handleEvent(event(knowledge)));

        // The error code names the failure, and the message includes the knowledge pk.
        assertEquals("HRAIC_SYNC_ERR_01", e.getErrorCode().getCode());
        assertTrue(e.getMessage().contains(String.valueOf(knowledge.getPkValue())));
        // The knowledge stays at 20, while the corpus is kept with upload status F.
        assertEquals("20", TestData.load("hraic_knowledge", knowledge.getPkValue()).getString("filehandlestatus"));
        assertEquals("F", TestData.corpus("rc-upload-missing-0001").getString("uploadstatus"));
    }

    @Test
    void exceptionTaskSyncsEnabledPendingKnowledgeOnly() {
        DynamicObject enabled = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        TestData.attach(enabled, "rc-upload-task-0001", "enabled.txt", "启用的知识");
        // The same pending status 20, but with enable 0.
        DynamicObject disabled = TestData.knowledge("BGE_LARGE_ZH", "20", "0");
        TestData.attach(disabled, "rc-upload-task-0002", "disabled.txt", "禁用的知识");

        new KnExceptionHandleTask().execute(RequestContext.getOrCreate(), new HashMap<>());

        assertEquals("30", TestData.load("hraic_knowledge", enabled.getPkValue()).getString("filehandlestatus"));
        assertEquals("C", TestData.corpus("rc-upload-task-0001").getString("status"));
        assertEquals("20", TestData.load("hraic_knowledge", disabled.getPkValue()).getString("filehandlestatus"));
        // No corpus is made for the disabled knowledge.
        assertNull(TestData.corpus("rc-upload-task-0002"));
    }

    @Test
    void forbiddenTaskDisablesKnowledgeExpiredBeforeToday() {
        // Dates are truncated to the day, so the comparison is by day only.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        DynamicObject expired = TestData.save("hraic_knowledge", "enable", "1", "loseeffectivedate", HRDateTimeUtils.addDays(-1, today));
        DynamicObject endsToday = TestData.save("hraic_knowledge", "enable", "1", "loseeffectivedate", today);
        DynamicObject endsLater = TestData.save("hraic_knowledge", "enable", "1", "loseeffectivedate", HRDateTimeUtils.addDays(1, today));

        new KnAtuoForbiddenTask().execute(RequestContext.getOrCreate(), new HashMap<>());

        assertEquals("0", TestData.load("hraic_knowledge", expired.getPkValue()).getString("enable"));
        // Ending today is not expired: only a date strictly before today disables the record.
        assertEquals("1", TestData.load("hraic_knowledge", endsToday.getPkValue()).getString("enable"));
        assertEquals("1", TestData.load("hraic_knowledge", endsLater.getPkValue()).getString("enable"));
    }

    @Test
    void synchPlatformCorpusFollowsRemovedAndAddedAttachments() {
        KnowledgeService knowledgeService = KnowledgeService.getInstance();
        DynamicObject knowledge = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        Map<String, Object> removed = TestData.attachment("rc-upload-change-0001", "old.txt", "旧制度");
        Map<String, Object> kept = TestData.attachment("rc-upload-change-0002", "kept.txt", "保留的制度");
        // The first call creates a corpus for each attachment given; their ids are kept to compare
        // after the change.
        knowledgeService.synchPlatformCorpus(knowledge, Arrays.asList(removed, kept));
        long removedId = TestData.corpus("rc-upload-change-0001").getLong("id");
        long keptId = TestData.corpus("rc-upload-change-0002").getLong("id");

        Map<String, Object> added = TestData.attachment("rc-upload-change-0003", "new.txt", "新制度");
        // The second call drops old.txt and adds new.txt; kept.txt is in both lists.
        knowledgeService.synchPlatformCorpus(knowledge, Arrays.asList(kept, added));

        // The removed attachment's corpus record is deleted, together with the attachment on its
        // panel.
        assertNull(TestData.corpus("rc-upload-change-0001"));
        assertTrue(AttachmentServiceHelper.getAttachments("hraic_platformcorpus", removedId, "attachmentpanelap").isEmpty());
        DynamicObject keptCorpus = TestData.corpus("rc-upload-change-0002");
        // The kept attachment's corpus keeps its id, so it is updated in place, not recreated.
        assertEquals(keptId, keptCorpus.getLong("id"));
        assertEquals("C", keptCorpus.getString("status"));
        DynamicObject addedCorpus = TestData.corpus("rc-upload-change-0003");
        // The added attachment gets a new record, with its text and upload status S.
        assertNotEquals(keptId, addedCorpus.getLong("id"));
        assertEquals("新制度", addedCorpus.getString("inputcontent_tag"));
        assertEquals("S", addedCorpus.getString("uploadstatus"));
    }
}
