/*
 * Stand-in for the platform: the data helpers of the in-memory store bound to one entity.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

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
        DynamicObject[] rows = query(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = ORM.select(entityName, null, filters, null, false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(new QFilter[]{new QFilter("id", "=", pk)});
    }
}
