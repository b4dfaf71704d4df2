/*
 * Walks one knowledge record through a change of its index method. The first sync saves a default
 * split config and corpus config. checkAndSetCorpusConfig with a new method then rewrites both and
 * rolls the corpus back. The exception task re-uploads the corpus and finishes the knowledge. The
 * steps share stored state, so their order matters.
 */
package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.VectorResult;
import kd.hros.hraic.business.TestData;
import kd.hros.hraic.business.service.impl.KnowledgeSyncServiceImpl;
import kd.hros.hraic.business.task.KnExceptionHandleTask;

import org.junit.jupiter.api.Test;

/**
 * The split configuration is shared by every index method of one corpus form, so it has a JVM of
 * its own.
 */
class CorpusConfigTest {

    @Test
    void defaultConfigIsSavedThenRewrittenWhenTheIndexMethodChangesAndTheCorpusIsIndexedAgain() {
        PlatformCorpusService service = PlatformCorpusService.getInstance();
        // Before any sync there is no stored corpus config for the form.
        assertNull(service.getCorpusConfig("hraic_platformcorpus", null));
        DynamicObject knowledge = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        TestData.attach(knowledge, "rc-upload-config-0001", "rule.txt", "考勤规则");
        KnowledgeSyncServiceImpl.getInstance().doSyncFileHandleStatus(new DynamicObject[]{knowledge});

        SplitConfig saved = KMConfigService.create().getSplitConfig("hraic_platformcorpus");
        // Defaults written for BGE_LARGE_ZH: chunk size 500, overlap 50, newline separator.
        assertEquals(500, saved.getChunkSize());
        assertEquals(50, saved.getChunkover());
        assertEquals("\n", saved.getSeparators());
        assertEquals("BGE_LARGE_ZH", service.getCorpusConfig("hraic_platformcorpus", "indexmethod").getString("indexmethod"));
        assertEquals("C", TestData.corpus("rc-upload-config-0001").getString("status"));

        service.checkAndSetCorpusConfig("M3E_BASE");

        // After the method change the corpus is back at status A. The knowledge is switched to
        // M3E_BASE but keeps filehandlestatus 20 until it is reprocessed.
        assertEquals("A", TestData.corpus("rc-upload-config-0001").getString("status"));
        DynamicObject stored = TestData.load("hraic_knowledge", knowledge.getPkValue());
        assertEquals("M3E_BASE", stored.getString("indexmethod"));
        assertEquals("20", stored.getString("filehandlestatus"));
        assertEquals("M3E_BASE", service.getCorpusConfig("hraic_platformcorpus", "indexmethod").getString("indexmethod"));
        // The new method's chunk size, 375, replaces 500 in the shared split config.
        assertEquals(375, KMConfigService.create().getSplitConfig("hraic_platformcorpus").getChunkSize());
        assertEquals("I", TestData.corpus("rc-upload-config-0001").getString("uploadstatus"));

        // The first run resubmits the rolled-back corpus, the second finds it done.
        new KnExceptionHandleTask().execute(RequestContext.getOrCreate(), new HashMap<>());
        DynamicObject corpus = TestData.corpus("rc-upload-config-0001");
        assertEquals("C", corpus.getString("status"));
        assertEquals("S", corpus.getString("uploadstatus"));
        // After this second run the knowledge reaches filehandlestatus 30 under the new method.
        new KnExceptionHandleTask().execute(RequestContext.getOrCreate(), new HashMap<>());
        stored = TestData.load("hraic_knowledge", knowledge.getPkValue());
        assertEquals("M3E_BASE", stored.getString("indexmethod"));
        assertEquals("30", stored.getString("filehandlestatus"));
        // A search limited to this knowledge id and the new index method returns the one chunk,
        // tied to the stored corpus id.
        List<VectorResult> results = service.searchAnswerTop(Collections.singletonList("hraic_platformcorpus"),
                Collections.singletonList(knowledge.getLong("id")), "考勤", 3, "M3E_BASE");
        assertEquals(1, results.size());
        assertEquals(corpus.getLong("id"), results.get(0).getChunk().getEntityId());
    }
}
