/*
 * Stand-in for the platform: writes records to the in-memory store. A record without an id gets a
 * new one and is inserted; otherwise the fields it holds are merged into the stored row.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getLong("id") == 0L) {
                dataEntity.set("id", ORM.create().genLongId(dataEntity.getDataEntityType().getName()));
            }
            ORM.store(dataEntity);
        }
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
