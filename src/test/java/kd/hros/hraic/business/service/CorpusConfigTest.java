package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.hros.hraic.business.TestData;
import kd.hros.hraic.business.service.impl.KnowledgeSyncServiceImpl;

import org.junit.jupiter.api.Test;

/**
 * The split configuration is shared by every index method of one corpus form, so it has a JVM of
 * its own.
 */
class CorpusConfigTest {

    @Test
    void defaultConfigIsSavedThenRewrittenWhenTheIndexMethodChanges() {
        PlatformCorpusService service = PlatformCorpusService.getInstance();
        assertNull(service.getCorpusConfig("hraic_platformcorpus", null));
        DynamicObject knowledge = TestData.knowledge("BGE_LARGE_ZH", "20", "1");
        TestData.attach(knowledge, "rc-upload-config-0001", "rule.txt", "考勤规则");
        KnowledgeSyncServiceImpl.getInstance().doSyncFileHandleStatus(new DynamicObject[]{knowledge});

        SplitConfig saved = KMConfigService.create().getSplitConfig("hraic_platformcorpus");
        assertEquals(500, saved.getChunkSize());
        assertEquals(50, saved.getChunkover());
        assertEquals("\n", saved.getSeparators());
        assertEquals("BGE_LARGE_ZH", service.getCorpusConfig("hraic_platformcorpus", "indexmethod").getString("indexmethod"));
        assertEquals("C", TestData.corpus("rc-upload-config-0001").getString("status"));

        service.checkAndSetCorpusConfig("M3E_BASE");

        assertEquals("A", TestData.corpus("rc-upload-config-0001").getString("status"));
        DynamicObject stored = TestData.load("hraic_knowledge", knowledge.getPkValue());
        assertEquals("M3E_BASE", stored.getString("indexmethod"));
        assertEquals("20", stored.getString("filehandlestatus"));
        assertEquals("M3E_BASE", service.getCorpusConfig("hraic_platformcorpus", "indexmethod").getString("indexmethod"));
        assertEquals(375, KMConfigService.create().getSplitConfig("hraic_platformcorpus").getChunkSize());
    }
}
