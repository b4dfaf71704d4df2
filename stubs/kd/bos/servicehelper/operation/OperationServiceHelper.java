/*
 * Stand-in for the platform: runs an operation on records of the in-memory store. "save" stores
 * the records. Bill status (field "status") moves submit A->B, audit B->C, unaudit C->A,
 * unsubmit B->A; delete removes rows in A; disable turns enable "1" into "0". A record in the
 * wrong state is refused and stays as it was. Auditing a corpus record (one with uploadstatus)
 * marks its upload "S" when inputcontent_tag holds text and "F" when not; unauditing one sets it
 * back to "I", since its text has left the AI store and the next sync must resubmit it.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

public class OperationServiceHelper {
    private static final String[][] STATUS_MOVES = {
            {"submit", "A", "B"}, {"audit", "B", "C"}, {"unaudit", "C", "A"}, {"unsubmit", "B", "A"}};

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        if (!"save".equals(operationKey)) {
            Object[] ids = new Object[dataEntities.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = dataEntities[i].getPkValue();
            }
            return executeOperate(operationKey, entityNumber, ids, option);
        }
        SaveServiceHelper.save(dataEntities);
        OperationResult result = new OperationResult(operationKey);
        for (DynamicObject dataEntity : dataEntities) {
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        }
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
                                                 OperateOption option) {
        OperationResult result = new OperationResult(operationKey);
        for (Object id : ids) {
            DynamicObject row = ORM.row(entityNumber, Long.parseLong(String.valueOf(id)));
            String refused = row == null ? "not found" : operate(operationKey, entityNumber, row);
            if (refused == null) {
                result.getSuccessPkIds().add(id);
            } else {
                result.addError(id + ": " + refused);
            }
        }
        return result;
    }

    private static String operate(String operationKey, String entityNumber, DynamicObject row) {
        String status = row.getString("status");
        for (String[] move : STATUS_MOVES) {
            if (move[0].equals(operationKey)) {
                if (!move[1].equals(status)) {
                    return "status " + status + " can't " + operationKey;
                }
                row.set("status", move[2]);
                if ("audit".equals(operationKey) && row.containsProperty("uploadstatus")) {
                    String content = row.getString("inputcontent_tag");
                    row.set("uploadstatus", content == null || content.trim().isEmpty() ? "F" : "S");
                } else if ("unaudit".equals(operationKey) && row.containsProperty("uploadstatus")) {
                    row.set("uploadstatus", "I");
                }
                return null;
            }
        }
        if ("delete".equals(operationKey)) {
            if (!"A".equals(status)) {
                return "status " + status + " can't delete";
            }
            ORM.remove(entityNumber, row.getLong("id"));
            return null;
        }
        if ("disable".equals(operationKey)) {
            if (!"1".equals(row.getString("enable"))) {
                return "not enabled";
            }
            row.set("enable", "0");
            return null;
        }
        return "unknown operation " + operationKey;
    }
}
