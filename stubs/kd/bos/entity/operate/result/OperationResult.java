/*
 * Stand-in for the platform: what an operation did, the ids it succeeded on and one message for
 * each record it refused.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final String operation;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    /** Stand-in: built by the operation helper. */
    public OperationResult(String operation) {
        this.operation = operation;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Stand-in: records one refused record. */
    public void addError(String error) {
        errors.add(error);
    }

    @Override
    public String toString() {
        return operation + (isSuccess() ? " succeeded" : " failed " + errors) + ", successPkIds=" + successPkIds;
    }
}
