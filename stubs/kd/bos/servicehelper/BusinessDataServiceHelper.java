/*
 * Stand-in for the platform: loads records of an entity from the in-memory store as detached
 * copies holding the selected fields and id.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return ORM.select(entityNumber, selectProperties, filters, null, false).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityNumber, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = ORM.select(entityNumber, selectProperties, filters, null, false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(String entityNumber, QFilter[] filters) {
        return loadSingle(entityNumber, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityNumber, String selectProperties, QFilter[] filters) {
        return loadSingle(entityNumber, selectProperties, filters);
    }
}
