/*
 * Stand-in for the platform: the data helpers of the in-memory store bound to one entity.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return ORM.select(entityName, selectProperties, filters, orderBy, true).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectProperties, filters);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(new QFilter[]{new QFilter("id", "=", pk)});
    }
}
