/*
 * Drives knowledge records whose attached files are still being processed toward a finished
 * file-handling status. Records are grouped by their indexmethod value, and the corpus
 * configuration for each group is checked first. Every record's attachments are then synced into
 * the corpus entity mapped to that group, falling back to hraic_platformcorpus. Unfinished corpus
 * entries are resubmitted, and a record's filehandlestatus becomes "30" only when every entry
 * shows uploadstatus "S". All changes are made on the passed objects and written back in one batch
 * update at the end, so callers must supply id, indexmethod and filehandlestatus.
 */
package kd.hros.hraic.business.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hros.hraic.business.service.IKnowledgeSyncService;
import kd.hros.hraic.business.service.KnowledgeService;
import kd.hros.hraic.business.service.PlatformCorpusService;
import kd.hros.hraic.util.ObjectUtils;

public class KnowledgeSyncServiceImpl implements IKnowledgeSyncService {
    private static final Log LOG = LogFactory.getLog(KnowledgeSyncServiceImpl.class);
    private KnowledgeService knowledgeService = KnowledgeService.getInstance();
    private PlatformCorpusService platformCorpusService = PlatformCorpusService.getInstance();

    /**
     * Returns the single shared instance, created by the holder class when this method is first
     * called.
     */
    public static IKnowledgeSyncService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void doSyncFileHandleStatus(DynamicObject[] knowledgeDys) {
        if (ObjectUtils.isEmpty(knowledgeDys)) {
            LOG.info("doSyncFileHandleStatus, knowledgeDys is empty!");
            return;
        }

        LOG.info("doSyncFileHandleStatus, knowledgeDys:{}",
                Arrays.stream(knowledgeDys)
                        .map(dy -> dy.getLong("id"))
                        .collect(Collectors.toList()));
        // Grouping lets checkAndSetCorpusConfig run once per index method instead of once per
        // record.
        Map<String, List<DynamicObject>> bizKnowledgeDyMap = Stream.of(knowledgeDys)
                .collect(Collectors.groupingBy(dy -> dy.getString("indexmethod")));
        Map<String, String> indexmethodEntityMap = knowledgeService.getIndexmethodEntityMap();

        for (Map.Entry<String, List<DynamicObject>> entry : bizKnowledgeDyMap.entrySet()) {
            // 确保边界表数据存在且状态正常
            String currentIndexmethod = entry.getKey();
            platformCorpusService.checkAndSetCorpusConfig(currentIndexmethod);

            // 处理对应的知识库文件
            String corpusEntityNumber = indexmethodEntityMap.getOrDefault(currentIndexmethod, "hraic_platformcorpus");
            entry.getValue().forEach(dy -> handleKnowledgeFileSync(corpusEntityNumber, dy));
        }

        LOG.info("doSyncFileHandleStatus, update knowledge filehandlestatus.data:{}",
                Arrays.stream(knowledgeDys)
                        .collect(Collectors.toMap(dy -> dy.getLong("id"),
                                dy -> dy.getString("filehandlestatus")))
        );

        // 更新状态
        SaveServiceHelper.update(knowledgeDys);
    }

    private void handleKnowledgeFileSync(String corpusEntityNumber, DynamicObject bizKnowledgeDy) {
        // 获取业务知识库文件
        List<Map<String, Object>> attachmentInfos = AttachmentServiceHelper.getAttachments(
                "hraic_knowledge", bizKnowledgeDy.getPkValue(), "attachmentpanelap");
        // 业务侧文件信息同步边界表
        knowledgeService.synchPlatformCorpus(bizKnowledgeDy, attachmentInfos);

        // 对未提交成功的文档，重新提交&审核
        String filehandlestatus = "30";
        Map<String, DynamicObject> platformCorpusDyMap = platformCorpusService.getPlatformCorpusMap(
                corpusEntityNumber, bizKnowledgeDy.getLong("id"));
        // Stops when the attachment count and the corpus entry count differ, for example 3
        // attachments but 2 entries; filehandlestatus is then left as it was for a later sync.
        if (attachmentInfos.size() != platformCorpusDyMap.size()) {
            return;
        }

        List<DynamicObject> corpusDys = new ArrayList<>(platformCorpusDyMap.size());
        for (DynamicObject platformCorpus: platformCorpusDyMap.values()) {
            // Entries already at "S" count as finished and are not resubmitted.
            if ("S".equals(platformCorpus.getString("uploadstatus"))) {
                continue;
            }

            // 存在文件异常状态，流程未结束，需要继续同步
            filehandlestatus = "20";
            corpusDys.add(platformCorpus);
        }
        platformCorpusService.reSubmitAndAuditCorpus(corpusEntityNumber, corpusDys);

        // 流程全部结束，更新文件处理状态
        if ("30".equals(filehandlestatus)) {
            bizKnowledgeDy.set("filehandlestatus", filehandlestatus);
        }
    }

    /**
     * Holder idiom: the JVM initialises this nested class only on first access, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class InstanceHolder {
        private static final IKnowledgeSyncService INSTANCE = new KnowledgeSyncServiceImpl();
    }
}
