/*
 * Stand-in for the platform: a rule's conditions and how they combine ("0" all, "1" any, else the
 * custom expression), read from its JSON.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleConditionInfo {
    private List<ConditionInfo> conditionList;
    private String conditionExpressType;
    private String conditionExpressStr;

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }
}
