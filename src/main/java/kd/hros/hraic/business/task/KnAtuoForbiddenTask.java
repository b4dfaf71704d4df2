/*
 * Scheduled task that disables enabled knowledge records whose expiry date has passed. It selects
 * records with loseeffectivedate before midnight of the current day and enable equal to '1',
 * collects their ids, and runs the disable operation on hraic_knowledge for all of them in one
 * call. Because the date is truncated, a record expiring on the current day stays enabled until a
 * run on a later day.
 */
package kd.hros.hraic.business.task;

import java.util.Date;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.util.ObjectUtils;

public class KnAtuoForbiddenTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(KnAtuoForbiddenTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 失效日期小于当前日期
        QFilter qFilter = new QFilter("loseeffectivedate", "<", HRDateTimeUtils.truncateDate(new Date()));

        // 已启用的知识
        qFilter.and(new QFilter("enable", "=", '1'));

        // 查询知识
        DynamicObject[] knowledgeDys = KnowledgeRepository.getInstance().queryKnowledges("id",
                new QFilter[]{ qFilter });
        // Returns early so the disable operation is never called with an empty id array.
        if (ObjectUtils.isEmpty(knowledgeDys)) {
            return;
        }

        // 执行操作禁用
        Long[] ids = Stream.of(knowledgeDys)
                .map(knowledgeDy -> knowledgeDy.getLong("id"))
                .toArray(Long[]::new);
        // The result is only logged; any record the operation does not disable still matches the
        // filter and is selected again on the next run.
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                "disable", "hraic_knowledge", ids,
                OperateOption.create());
        LOGGER.info("operationResult:{}", operationResult);
    }
}
