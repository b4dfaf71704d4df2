/*
 * Single-method contract deciding whether a rule-engine condition holds for one parameter value.
 */
package kd.hros.hraic.business.service;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;

/**
 * 条件与参数进行匹配
 */
@FunctionalInterface
public interface ConditionMatch {

    boolean calculate(ConditionInfo condition, Object paramValue);

}
