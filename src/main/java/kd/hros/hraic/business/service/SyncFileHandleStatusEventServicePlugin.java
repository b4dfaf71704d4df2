/*
 * Handles an entity event whose business keys are knowledge-record IDs. It waits three seconds,
 * loads those records, and picks the ones whose `filehandlestatus` is "20". It passes them to the
 * knowledge sync service, then checks the same in-memory objects again. Any that still show "20"
 * are reported through a `KDBizException` with code `HRAIC_SYNC_ERR_01`. Otherwise it returns the
 * interface's default result.
 */
package kd.hros.hraic.business.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.business.service.impl.KnowledgeSyncServiceImpl;

/**
 * SyncFileHandleStatusEventServicePlugin
 *
 */
public class SyncFileHandleStatusEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(SyncFileHandleStatusEventServicePlugin.class);

    private final KnowledgeRepository knowledgeRepository = KnowledgeRepository.getInstance();

    private final IKnowledgeSyncService knowledgeSyncService = KnowledgeSyncServiceImpl.getInstance();

    /**
     * 同步平台知识库上传状态
     *
     * @param evt EntityEvent
     * @return Object
     */
    @Override
    public Object handleEvent(KDBizEvent evt) {
        EntityEvent entityEvent = (EntityEvent) evt;
        // 业务主键
        List<String> businessKeys = entityEvent.getBusinesskeys();
        LOG.info("sync bizKnowledges filehandlestatus begin businessKeys：{}", businessKeys);
        try {
            // Waits before querying. If interrupted, the wait ends early and the exception is
            // ignored.
            Thread.sleep(3000L);
        } catch (InterruptedException ignored) {

        }
        // Every key must parse as a long; a non-numeric key throws `NumberFormatException` before
        // any query runs.
        List<Long> bizKnowledgeIds = businessKeys.stream().map(Long::parseLong).collect(Collectors.toList());
        DynamicObject[] bizKnowledges = this.knowledgeRepository.queryKnowledges("id,number,createtime,modifytime,filehandlestatus,indexmethod",
                new QFilter[]{new QFilter("id", "in", bizKnowledgeIds)});

        // Only records whose status string is exactly "20" are sent for syncing; IDs with no
        // stored record drop out silently.
        DynamicObject[] toSyncBizKnowledges = Arrays.stream(bizKnowledges)
                .filter(dy -> "20".equals(dy.getString("filehandlestatus")))
                .toArray(DynamicObject[]::new);

        // 同步文件处理状态到平台知识库
        if (toSyncBizKnowledges.length > 0) {
            this.knowledgeSyncService.doSyncFileHandleStatus(toSyncBizKnowledges);
        }

        // 再次验证
        List<Long> unSuccessBizKnowledgeIds = Arrays.stream(toSyncBizKnowledges)
                .filter(dy -> "20".equals(dy.getString("filehandlestatus")))
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(unSuccessBizKnowledgeIds)) {
            LOG.info("sync bizKnowledges filehandlestatus fail businessKeys：{}, unSuccessBizKnowledgeIds:{}",
                    businessKeys, unSuccessBizKnowledgeIds);
            String msg = ResManager.loadKDString("同步平台知识库文档上传状态失败，平台知识库未同步完成ID：%1$s，知识库ID：%2$s。",
                    "SyncFileHandleStatusEventServicePlugin_1", "hros-hraic-business",
                    new Object[]{unSuccessBizKnowledgeIds, unSuccessBizKnowledgeIds});
            // 文件处理状态同步失败
            throw new KDBizException(new ErrorCode("HRAIC_SYNC_ERR_01", msg));
        }

        // Reached only when every selected record no longer shows "20", or when none were
        // selected.
        return IEventServicePlugin.super.handleEvent(evt);
    }
}
