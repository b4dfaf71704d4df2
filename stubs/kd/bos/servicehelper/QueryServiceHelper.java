/*
 * Stand-in for the platform: queries the in-memory store for flat rows, each referenced record
 * reduced to its id.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityNumber, String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(ORM.select(entityNumber, selectProperties, filters, null, true));
        return rows;
    }

    public static DynamicObject queryOne(String entityNumber, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = query(entityNumber, selectProperties, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityNumber, QFilter[] filters) {
        return queryOne(entityNumber, "id", filters) != null;
    }
}
