/*
 * Scheduled task that retries file synchronisation for enabled knowledge records still at
 * filehandlestatus "20" and created no later than the moment of the run. It loads only id,
 * indexmethod and filehandlestatus, the fields the sync service reads and updates, and passes the
 * whole array to it.
 */
package kd.hros.hraic.business.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.business.service.IKnowledgeSyncService;
import kd.hros.hraic.business.service.impl.KnowledgeSyncServiceImpl;

public class KnExceptionHandleTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(KnExceptionHandleTask.class);
    private IKnowledgeSyncService knowledgeSyncService = KnowledgeSyncServiceImpl.getInstance();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 待同步文件 + 创建时间 <= 当前时间 + 启用状态
        QFilter qFilter = new QFilter("filehandlestatus", "=",
                "20");
        qFilter.and(new QFilter("createtime", "<=", new Date()));
        qFilter.and(new QFilter("enable", "=", '1'));

        // 查询知识
        DynamicObject[] knowledgeDys = KnowledgeRepository.getInstance().queryKnowledges(
                "id,indexmethod,filehandlestatus", new QFilter[] { qFilter });

        // An empty result is handled inside the service; records it moves to "30" drop out of this
        // query, while the rest are retried on later runs.
        knowledgeSyncService.doSyncFileHandleStatus(knowledgeDys);
    }
}
