/*
 * Stand-in for the platform: one condition of a rule, read from its JSON.
 */
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionInfo {
    private String name;
    private String param;
    private String operators;
    private String value;
    private String valueDataType;

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public String getOperators() {
        return operators;
    }

    public String getValue() {
        return value;
    }

    public String getValueDataType() {
        return valueDataType;
    }
}
