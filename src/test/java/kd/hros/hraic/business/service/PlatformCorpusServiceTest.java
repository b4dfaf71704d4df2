/*
 * Exercises PlatformCorpusService and related services on stored data. It covers index-method
 * lookups and names, and the corpus map and config per knowledge. It covers parsing text and Excel
 * files from temp URLs, and copying attachment files to temp URLs. It covers vector search with
 * ranked chunks, and cutting the results to the top ones with their file links. Last come the
 * status moves of corpus records on submit, resubmit and delete. syncedKnowledge makes pending
 * knowledge with one attachment and runs the sync, so search and map tests start from audited
 * corpus records.
 */
package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hros.hraic.business.TestData;
import kd.hros.hraic.business.service.impl.KnowledgeSyncServiceImpl;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * Every knowledge record here uses the index method BGE_LARGE_ZH, so the shared split
 * configuration never changes.
 */
class PlatformCorpusServiceTest {
    private final PlatformCorpusService service = PlatformCorpusService.getInstance();
    /**
     * The temp file cache behind the temp URLs; tests read from it and save the Excel workbook
     * into it.
     */
    private final TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();

    private static DynamicObject syncedKnowledge(String uid, String name, String content) {
        // Enabled, with status 20, so doSyncFileHandleStatus creates an audited corpus for the
        // attachment.
        DynamicObject knowledge = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        TestData.attach(knowledge, uid, name, content);
        KnowledgeSyncServiceImpl.getInstance().doSyncFileHandleStatus(new DynamicObject[]{knowledge});
        return knowledge;
    }

    private String read(String tempUrl) throws IOException {
        // Reads the whole temp file as UTF-8 text.
        return new String(ByteStreams.toByteArray(tempFileCache.getInputStream(tempUrl)), StandardCharsets.UTF_8);
    }

    @Test
    void indexMethodLookups() {
        KnowledgeService knowledgeService = KnowledgeService.getInstance();
        // A stored knowledge using BGE_LARGE_ZH makes it the default method and lets
        // ifExistBizKnowledge find it.
        TestData.knowledge("BGE_LARGE_ZH", "30", "1");
        TestData.save("aicc_service", "number", "BGE_LARGE_ZH", "name", "通用向量");
        TestData.save("aicc_service", "number", "M3E_BASE", "name", "轻量向量");

        assertEquals("BGE_LARGE_ZH", knowledgeService.getDefaultIndexmethod());
        assertTrue(knowledgeService.ifExistBizKnowledge("BGE_LARGE_ZH"));
        assertFalse(knowledgeService.ifExistBizKnowledge("NO_SUCH_METHOD"));
        assertEquals("通用向量", knowledgeService.getIndexmethodDy("BGE_LARGE_ZH").getString("name"));
        assertEquals(ImmutableMap.of("BGE_LARGE_ZH", "通用向量", "M3E_BASE", "轻量向量"),
                knowledgeService.getIndexmethodNameMap(Arrays.asList("BGE_LARGE_ZH", "M3E_BASE")));
        // Unknown numbers are left out of the name map rather than mapped to null.
        assertTrue(knowledgeService.getIndexmethodNameMap(Collections.singletonList("NO_SUCH_METHOD")).isEmpty());
        assertEquals("hraic_platformcorpus", knowledgeService.getEntityNumberByIndexmethod("M3E_BASE"));
        // An unknown method falls back to the same corpus form as a known one.
        assertEquals("hraic_platformcorpus", knowledgeService.getEntityNumberByIndexmethod("NO_SUCH_METHOD"));
        assertEquals(500, knowledgeService.getChunkSizeByIndexmethod("BGE_LARGE_ZH"));
        // Chunk sizes differ by method: 500 for BGE_LARGE_ZH and 375 for M3E_BASE.
        assertEquals(375, knowledgeService.getChunkSizeByIndexmethod("M3E_BASE"));

        Map<String, Object> ragAnswer = new HashMap<>();
        // The answer is a mutable map, so the one registered object can report success and then
        // failure.
        DispatchServiceHelper.registerService("GaiRagService", new Object() {
            public Map<String, Object> queryIndexMethod() {
                return ragAnswer;
            }
        });
        ragAnswer.put("status", true);
        ragAnswer.put("data", Collections.singletonList(Collections.singletonMap("number", "M3E_BASE")));
        // Only the methods the RAG service returns are kept, named from the stored aicc_service
        // records.
        assertEquals(Collections.singletonMap("M3E_BASE", "轻量向量"), service.queryIndexMethods());
        ragAnswer.put("status", false);
        // status false makes queryIndexMethods return null, not an empty map.
        assertNull(service.queryIndexMethods());
    }

    @Test
    void corpusIdMapAndConfig() {
        DynamicObject first = syncedKnowledge("rc-upload-map-0001", "map1.txt", "第一份");
        DynamicObject second = syncedKnowledge("rc-upload-map-0002", "map2.txt", "第二份");
        List<Long> ids = Arrays.asList(first.getLong("id"), second.getLong("id"));

        Map<String, List<DynamicObject>> corpusMap = service.getPlatformCorpusIdMap(ids, "id,name,bizknowledge");

        // Corpus records are grouped by index method. Both knowledge records use BGE_LARGE_ZH, so
        // one key holds two records.
        assertEquals(Collections.singleton("BGE_LARGE_ZH"), corpusMap.keySet());
        assertEquals(2, corpusMap.get("BGE_LARGE_ZH").size());
        // An id with no knowledge gives an empty map.
        assertTrue(service.getPlatformCorpusIdMap(Collections.singletonList(-1L), "id").isEmpty());
        assertEquals("BGE_LARGE_ZH", service.getCorpusConfig("hraic_platformcorpus", "indexmethod").getString("indexmethod"));
        // An unknown form yields null.
        assertNull(service.getCorpusConfig("no_such_form", null));
    }

    @Test
    void parseFileReadsTextAndExcelByTempUrl() throws IOException {
        // The attachment is first copied to a temp URL, which parseFile then reads.
        String textUrl = AttachmentService.getInstance().getTempUrlForSave(TestData.attachment("rc-upload-parse-0001", "parse.txt", "病假需提交证明"));
        assertEquals("病假需提交证明", service.parseFile("hraic_platformcorpus", textUrl, "txt", "text"));

        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            // One row with two cells: the question in column 0 and the answer in column 1.
            workbook.createSheet().createRow(0).createCell(0).setCellValue("年假几天");
            workbook.getSheetAt(0).getRow(0).createCell(1).setCellValue("5天");
            workbook.write(xlsx);
        }
        // Saved straight into the temp cache, so no attachment is involved.
        String excelUrl = tempFileCache.saveAsUrl("qa.xlsx", new ByteArrayInputStream(xlsx.toByteArray()), 60);
        // In excel mode cells are joined with a tab and each row ends with a newline; qa mode adds
        // one more newline after the row.
        assertEquals("年假几天\t5天\n", service.parseFile("hraic_platformcorpus", excelUrl, "xlsx", "excel"));
        assertEquals("年假几天\t5天\n\n", service.parseFile("hraic_platformcorpus", excelUrl, "xlsx", "qa"));
        // A temp URL with no file behind it gives null.
        assertNull(service.parseFile("hraic_platformcorpus", "tempfile/unknown/none.txt", "txt", "text"));
    }

    @Test
    void tempUrlForSaveCopiesTheAttachmentFile() throws IOException {
        AttachmentService attachmentService = AttachmentService.getInstance();
        Map<String, Object> attachment = TestData.attachment("rc-upload-temp-0001", "temp.txt", "婚假十天");
        // relativeUrl points to the real file while url points nowhere, so a successful read shows
        // relativeUrl is the one copied.
        attachment.put("relativeUrl", attachment.get("url"));
        attachment.put("url", "/no-such-file.txt");
        assertEquals("婚假十天", read(attachmentService.getTempUrlForSave(attachment)));

        // With a client context path set, the returned URL is absolute under it. The finally block
        // clears the path again so later tests see none.
        RequestContext.getOrCreate().setClientFullContextPath("http://localhost:8080/ierp/");
        try {
            String fullUrl = attachmentService.getTempUrlForSave(attachment);
            assertTrue(fullUrl.startsWith("http://localhost:8080/ierp/"));
            assertEquals("婚假十天", read(fullUrl));
        } finally {
            RequestContext.getOrCreate().setClientFullContextPath(null);
        }
        // An attachment whose file was never written gives an empty string.
        assertEquals("", attachmentService.getTempUrlForSave(TestData.attachment("rc-upload-temp-0002", "absent.txt", null)));
    }

    @Test
    void searchFindsRankedChunksAndTransferKeepsTopKWithFiles() {
        DynamicObject leave = syncedKnowledge("rc-upload-search-0001", "leave.txt", "年假：入职满一年享受5天带薪年假。");
        DynamicObject overtime = syncedKnowledge("rc-upload-search-0002", "overtime.txt", "工作日加班按1.5倍支付加班费。");
        List<Long> ids = Arrays.asList(leave.getLong("id"), overtime.getLong("id"));

        // The query touches both texts, and asking for 5 leaves room for both chunks.
        List<VectorResult> results = service.searchAnswerTop(Collections.singletonList("hraic_platformcorpus"), ids,
                "年假天数与加班", 5, "BGE_LARGE_ZH");

        assertEquals(2, results.size());
        // The leave chunk comes first, with rank 1.
        assertEquals(leave.getLong("id"), (long) results.get(0).getChunk().getKnowledgeId());
        assertEquals(1, results.get(0).getRank());
        assertEquals(overtime.getLong("id"), (long) results.get(1).getChunk().getKnowledgeId());

        Map<String, Object> leaveFile = ImmutableMap.of("name", "leave.txt", "url", "/files/leave.txt");
        Map<String, Object> overtimeFile = ImmutableMap.of("name", "overtime.txt", "url", "/files/overtime.txt");
        Map<String, List<Map<String, Object>>> files = new HashMap<>();
        files.put(String.valueOf(leave.getPkValue()), Collections.singletonList(leaveFile));
        files.put(String.valueOf(overtime.getPkValue()), Collections.singletonList(overtimeFile));
        // With a top count of 1 only the leave chunk is kept, and its file URL alone is collected
        // in item2.
        Tuple<String, Set<String>> top1 = service.transferVectorResults(results, 1, 0f, files);
        JSONArray chunks = JSON.parseArray(top1.item1);
        assertEquals(1, chunks.size());
        // The chunk is named after the file of its knowledge.
        assertEquals("leave.txt", chunks.getJSONObject(0).getString("knowledgeName"));
        assertEquals("年假：入职满一年享受5天带薪年假。", chunks.getJSONObject(0).getString("content"));
        assertEquals(Collections.singleton("/files/leave.txt"), top1.item2);

        files.remove(String.valueOf(leave.getPkValue()));
        // With no file list for the leave knowledge, its chunk is dropped despite room for five,
        // leaving only the overtime chunk and its URL.
        Tuple<String, Set<String>> withoutLeave = service.transferVectorResults(results, 5, 0f, files);
        assertEquals(1, JSON.parseArray(withoutLeave.item1).size());
        assertEquals(Collections.singleton("/files/overtime.txt"), withoutLeave.item2);
    }

    @Test
    void corpusOperationsMoveRecordsThroughTheirStatuses() {
        DynamicObject knowledge = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        // A corpus record at status A and upload status I, not yet submitted.
        DynamicObject fresh = TestData.save("hraic_platformcorpus", "bizknowledge", knowledge, "status", "A",
                "uploadstatus", "I", "inputcontent_tag", "新语料");
        service.submitAndAuditCorpus("hraic_platformcorpus", new DynamicObject[]{fresh});
        // submitAndAuditCorpus takes it straight to status C.
        assertEquals("C", TestData.load("hraic_platformcorpus", fresh.getPkValue()).getString("status"));

        DynamicObject failed = TestData.save("hraic_platformcorpus", "bizknowledge", knowledge, "status", "C",
                "uploadstatus", "F", "inputcontent_tag", "补上的内容");
        DynamicObject saved = TestData.save("hraic_platformcorpus", "bizknowledge", knowledge, "status", "A",
                "uploadstatus", "I", "inputcontent_tag", "暂存的内容");
        // A failed upload and an unsubmitted record both end at status C with upload status S.
        service.reSubmitAndAuditCorpus("hraic_platformcorpus", Arrays.asList(failed, saved));
        for (DynamicObject corpus : Arrays.asList(failed, saved)) {
            DynamicObject stored = TestData.load("hraic_platformcorpus", corpus.getPkValue());
            assertEquals("C", stored.getString("status"));
            assertEquals("S", stored.getString("uploadstatus"));
        }

        // An empty id list counts as success.
        assertTrue(service.executeDeletePlatFormCorpus(Collections.emptyList(), "hraic_platformcorpus"));
        DynamicObject submitted = TestData.save("hraic_platformcorpus", "bizknowledge", knowledge, "status", "B");
        // Records at status C, status B and the resubmitted one are deleted in one call.
        List<Long> toDelete = Arrays.asList(fresh.getLong("id"), submitted.getLong("id"), saved.getLong("id"));
        assertTrue(service.executeDeletePlatFormCorpus(toDelete, "hraic_platformcorpus"));
        // Every deleted id now loads as null.
        toDelete.forEach(id -> assertNull(TestData.load("hraic_platformcorpus", id)));
    }
}
