/*
 * Decides whether a record's field values satisfy a rule condition that is stored as JSON. `match`
 * parses the JSON into `ConditionInfo` entries and evaluates each one with the matcher that
 * `matchMethodMap` registers for its operator. Each matcher gets the entry and the params value
 * under the entry's param key, and returns a boolean. `match` then combines the named results by
 * AND, by OR, or through a custom 1/0 expression that `calculate` evaluates with two stacks. The
 * relational and relative-date matchers all share `compareDateOrNumber` or the same "yyyy-MM-dd"
 * date normalisation.
 */
package kd.hros.hraic.business.service;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Stack;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hros.hraic.util.DateUtils;
import kd.hros.hraic.util.ObjectUtils;

/**
 * 规则条件
 *
 */
public class RuleConditionService {

    /**
     * Shared by every method to log the rewritten custom expression and any swallowed date
     * `ParseException`.
     */
    private static final Log LOGGER = LogFactory.getLog(RuleConditionService.class);

    /**
     * 单例模式
     *
     */
    private static class InstanceHolder {
        /**
         * 规则条件服务
         */
        private static final RuleConditionService INSTANCE = new RuleConditionService();
    }

    /**
     * 获取单例
     *
     * @return 规则条件服务
     */
    public static RuleConditionService getInstance() {
        // The holder class is only initialised on the first call, so the single instance and its
        // operator map are built lazily and once, through JVM class-initialisation guarantees.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 条件匹配
     */
    private Map<String, ConditionMatch> matchMethodMap = ImmutableMap.<String, ConditionMatch>builder()
            .put("contains", this::contains)
            .put("not_contains", this::notContains)
            .put("in", this::inScope)
            .put("not_in", this::notInScope)
            .put("is_null", this::isNull)
            .put("is_not_null", this::isNotNull)
            .put("==", this::equal)
            .put("!=", this::notEqual)
            .put("startsWith", this::startsWith)
            .put("endsWith", this::endsWith)
            .put(">", this::large)
            .put(">=", this::largeEqual)
            .put("<", this::less)
            .put("<=", this::lessEqual)
            .put(">=0d", this::largeEqualToday)
            .put("<=0d", this::lessEqualToday)
            .put("0d", this::compareOtherTime)
            .put("-1d", this::compareOtherTime)
            .put("1d", this::compareOtherTime)
            .put("0w", this::compareOtherTime)
            .put("-1w", this::compareOtherTime)
            .put("1w", this::compareOtherTime)
            .put("0m", this::compareOtherTime)
            .put("-1m", this::compareOtherTime)
            .put("1m", this::compareOtherTime)
            .put("-3~0m", this::compareOtherTime)
            .put("0~3m", this::compareOtherTime)
            .put("0q", this::compareOtherTime)
            .put("-1q", this::compareOtherTime)
            .put("1q", this::compareOtherTime)
            .put("0y", this::compareOtherTime)
            .put("-1y", this::compareOtherTime)
            .put("1y", this::compareOtherTime)
            .build();

    /**
     * Params are field key to value; returns true when the conditions hold under the configured
     * expression type.
     */
    public boolean match(String conditionStr, Map<String, Object> params) {
        // With no business data the result is false, even if `conditionStr` is empty as well; this
        // check runs first.
        if (ObjectUtils.isEmpty(params)) {
            return false;
        }
        // An empty condition imposes nothing, so it always matches.
        if (ObjectUtils.isEmpty(conditionStr)) {
            return true;
        }

        // A malformed JSON string or a null condition list fails here or in `getConditionResult`;
        // nothing catches it.
        RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(conditionStr, RuleConditionInfo.class);
        List<ConditionInfo> list = conditionInfo.getConditionList();
        Map<String, Boolean> conditionMap = getConditionResult(list, params);
        // This also covers an empty condition list, because `getConditionResult` then returns an
        // empty map.
        if (ObjectUtils.isEmpty(conditionMap)) {
            LOGGER.info("conditionMap isEmpty, conditionStr:{}", conditionStr);
            // 若无条件, 则默认为成立
            return true;
        }

        // 与 或 自定义
        String conditionExpressType = conditionInfo.getConditionExpressType();

        // Expression type "0" needs every condition to be true, "1" needs at least one, and any
        // other value uses the custom expression.
        if ("0".equals(conditionExpressType)) {
            // AND 表达式处理
            return conditionMap.values().stream().allMatch(isMatch -> isMatch);
        } else if ("1".equals(conditionExpressType)) {
            // OR 表达式处理
            return conditionMap.values().stream().anyMatch(isMatch -> isMatch);
        } else {
            // 自定义表达式处理
            String conditionExpressStr = conditionInfo.getConditionExpressStr();
            // Example: with conditions named c1=true, c2=false and c3=true, "(c1 and c2) or c3"
            // becomes "(1 and 0) or 1" and then "(1 & 0) | 1".
            String expstr = conditionExpressStr;
            for (Map.Entry<String, Boolean> en : conditionMap.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey(Comparator.comparingInt(String::length).reversed()))
                    .collect(Collectors.toList())) {
                // Names are replaced by 1/0 before the keywords, so a condition name that contains
                // "and" or "or" is consumed whole. Longer names go first, so "c10" is replaced
                // whole before "c1".
                expstr = expstr.replace(en.getKey(), en.getValue() ? "1" : "0");
            }
            // After this step only 1, 0, &, |, brackets and spaces should remain, because
            // `calculate` treats any other character as an operator.
            expstr = expstr.replace("and", "&");
            expstr = expstr.replace("or", "|");
            LOGGER.info("conditionExpressStr:{}, expstr:{}", conditionExpressStr, expstr);
            // 'and' binds tighter than 'or': "0 & 0 | 1" evaluates as (0 & 0) | 1, which gives
            // true.
            return calculate(expstr);
        }
    }

    /**
     * 计算由 1/0、&、|、括号组成的表达式，空格被忽略
     *
     */
    private boolean calculate(String expstr) {
        // Operands and operators go on separate stacks. Before an operator is pushed, the
        // operators on top that bind at least as tightly are applied, so '&' goes before '|' and
        // equal operators go left to right. A closing bracket reduces back to its matching '('.
        Stack<Character> stackNum = new Stack<>();
        Stack<Character> stackSyn = new Stack<>();
        Character num1;
        Character num2;
        Character syn;

        for (int i = 0; i < expstr.length(); i++) {
            char c = expstr.charAt(i);
            // Spaces are skipped, so "1&0" and "1 & 0" give the same result.
            if (c == ' ') {
                continue;
            } else if (c == ')') {
                // Each pass pops one operator. If that operator is '(', the operand popped with it
                // is pushed back and the bracket is closed. Otherwise the top two operands are
                // combined into one.
                while (!stackNum.isEmpty() && !stackSyn.isEmpty()) {
                    syn = stackSyn.pop();
                    num1 = stackNum.pop();
                    // Trace for "(1 & 0)": ')' pops '&' with '0' and '1', which pushes '0'. It
                    // then pops '(' with '0', pushes '0' back, and stops.
                    if (syn == '(') {
                        stackNum.push(num1);
                        break;
                    }
                    num2 = stackNum.pop();
                    if (syn == '&') {
                        num1 = (num1 == '1' && num2 == '1') ? '1' : '0';
                    } else {
                        num1 = (num1 == '0' && num2 == '0') ? '0' : '1';
                    }
                    stackNum.push(num1);
                }
            } else if (c == '1' || c == '0') {
                stackNum.push(c);
            } else {
                // '(' and both operators share this stack; '(' acts as the marker that the ')'
                // branch stops at.
                while ((c == '&' || c == '|') && !stackSyn.isEmpty()
                        && (stackSyn.peek() == '&' || stackSyn.peek() == '|' && c == '|')) {
                    applyTopOperator(stackNum, stackSyn);
                }
                stackSyn.push(c);
            }
        }

        // Continuing the "(1 & 0) | 1" example, the stacks here hold '0','1' and '|', which
        // reduces to '1'.
        while (!stackSyn.isEmpty()) {
            applyTopOperator(stackNum, stackSyn);
        }
        // The one remaining operand is the result. An empty expression leaves nothing to pop, and
        // `pop` then throws `EmptyStackException`.
        return stackNum.pop() == '1';
    }

    /**
     * 弹出栈顶运算符及两个操作数，把运算结果压回操作数栈
     */
    private void applyTopOperator(Stack<Character> stackNum, Stack<Character> stackSyn) {
        Character syn = stackSyn.pop();
        Character num1 = stackNum.pop();
        Character num2 = stackNum.pop();
        if (syn == '&') {
            num1 = (num1 == '1' && num2 == '1') ? '1' : '0';
        } else {
            num1 = (num1 == '0' && num2 == '0') ? '0' : '1';
        }
        stackNum.push(num1);
    }

    /**
     * 获取规则条件解析结果
     *
     * @param list   规则条件
     * @param params 业务数据，key字段标识，value数据值
     * @return 解析结果，key规则条件，value解析结果(true/false)
     */
    private Map<String, Boolean> getConditionResult(List<ConditionInfo> list, Map<String, Object> params) {
        // Keyed by condition name, because custom expressions refer to conditions by name.
        Map<String, Boolean> result = new HashMap<>(list.size());
        for (ConditionInfo conditionInfo : list) {
            boolean isMatch = false;
            String operators = conditionInfo.getOperators();
            // The key is the configured operator string. It is exact and case-sensitive, so the
            // relative-date codes are separate keys even though they share one matcher.
            ConditionMatch conditionMatch = matchMethodMap.get(operators);
            // An operator that is not registered leaves the condition false and does not raise an
            // error.
            if (conditionMatch != null) {
                String paramKey = conditionInfo.getParam();
                // Each condition reads its own field, so a field that is missing from params
                // reaches the matcher as null.
                isMatch = conditionMatch.calculate(conditionInfo, params.get(paramKey));
            }
            String name = conditionInfo.getName();
            // If two conditions share a name, the later one overwrites the earlier result.
            result.put(name, isMatch);
        }
        return result;
    }

    /**
     * 包含
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否包含
     */
    private boolean contains(ConditionInfo conditionInfo, Object bizValue) {
        // 包含的值多选
        String[] singleValList = conditionInfo.getValue().split(",");
        // 单值单选数据格式为string
        // 业务数据为多选基础资料类型时，数据格式为多个基础资料ID的List
        if (bizValue instanceof List) {
            // 多选的基础资料的ID结合 包含一个即满足
            List<String> mulCol = (List<String>) bizValue;
            // A multi-select value matches when any element contains any configured fragment as a
            // substring. Example: the list ["1001","2002"] with value "00" gives true.
            for (String longNum : mulCol) {
                for (String s : singleValList) {
                    if (longNum.contains(s)) {
                        return true;
                    }
                }
            }
        } else if (bizValue != null) {
            // A scalar value is compared through `toString`, again by substring. For example,
            // "XAY" with value "A,B" gives true.
            for (String s : singleValList) {
                if (bizValue.toString().contains(s)) {
                    return true;
                }
            }
        }
        // A null business value never contains anything, so `notContains` returns true for null.
        return false;
    }

    /**
     * 不包含
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否不包含
     */
    private boolean notContains(ConditionInfo conditionInfo, Object bizValue) {
        // This is the exact inverse of `contains`, including the null case.
        return !contains(conditionInfo, bizValue);
    }

    /**
     * 属于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否属于
     */
    private boolean inScope(ConditionInfo conditionInfo, Object bizValue) {

        // Unlike `contains`, this compares whole values, not substrings.
        List<String> singleValList = Arrays.asList(conditionInfo.getValue().split(","));
        String valueDataType = conditionInfo.getValueDataType();
        // For "bd" and "org" fields, the business value is a single ID or a list of IDs, and each
        // ID must equal one configured value exactly.
        if ("bd".equals(valueDataType) || "org".equals(valueDataType)) {
            //当为基础资料时
            if (bizValue instanceof List) {
                List<Object> mulCol = (List<Object>) bizValue;
                // True when any selected ID, as a string, appears in the configured list.
                Optional<Object> optional = mulCol.stream().filter(mc -> singleValList.contains(mc.toString())).findAny();
                return optional.isPresent();
            } else {
                // A null value becomes `contains(null)`, which is false on the configured list.
                bizValue = bizValue == null ? null : bizValue.toString();
                return singleValList.contains(bizValue);
            }
        } else {
            if (bizValue != null) {
                // Other types may hold comma-joined multi-select values. For example, "3,2" with
                // the configured value "1,2" is in scope because of the "2".
                String[] comboValueSplit = bizValue.toString().split(",");
                for (String s : comboValueSplit) {
                    if (singleValList.contains(s)) {
                        // 满足一个则返回true
                        return true;
                    }
                }
            }
            // Null or no shared piece gives false, so `notInScope` returns true for null.
            return false;
        }
    }

    /**
     * 不属于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否不属于
     */
    private boolean notInScope(ConditionInfo conditionInfo, Object bizValue) {
        // Negates `inScope` as it is, so an empty or missing value counts as "not in".
        return !inScope(conditionInfo, bizValue);
    }

    /**
     * 是null
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否是null
     */
    private boolean isNull(ConditionInfo conditionInfo, Object bizValue) {
        // The emptiness check is `ObjectUtils.isEmpty`, not only null; the condition itself is
        // ignored.
        return ObjectUtils.isEmpty(bizValue);
    }

    /**
     * 是非null
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否非null
     */
    private boolean isNotNull(ConditionInfo conditionInfo, Object bizValue) {
        // This is the exact complement of `isNull`.
        return !isNull(conditionInfo, bizValue);
    }

    /**
     * 等于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否相等
     */
    private boolean equal(ConditionInfo conditionInfo, Object bizValue) {

        String value = conditionInfo.getValue();
        String valueDataType = conditionInfo.getValueDataType();

        // An empty value never equals anything, so `notEqual` reports true for it.
        if (ObjectUtils.isEmpty(bizValue)) {
            return false;
        }

        // Both sides are reduced to day precision, so any time of day on the business value is
        // ignored.
        if ("date".equals(valueDataType)) {
            try {
                Date date;
                Date bizDate;

                // If the configured value or a string business value is not "yyyy-MM-dd", the
                // error is logged and the result is false.
                date = HRDateTimeUtils.parseDate(value, "yyyy-MM-dd");
                if (bizValue instanceof Date) {
                    bizDate = HRDateTimeUtils.truncateDate((Date) bizValue);
                } else {
                    bizDate = HRDateTimeUtils.parseDate(bizValue.toString(), "yyyy-MM-dd");
                }
                return bizDate.equals(date);
            } catch (ParseException exception) {
                LOGGER.error(exception);
            }
            return false;
        }

        // For "bd" and "org" fields, a single selected ID equal to the value is enough; the
        // configured value is one ID here, not a list.
        if ("bd".equals(valueDataType) || "org".equals(valueDataType)) {
            //当为基础资料时
            if (bizValue instanceof List) {
                List<Object> mulCol = (List<Object>) bizValue;
                for (Object baseDataId : mulCol) {
                    // `toString` on each element lets Long IDs compare against the string value.
                    if (Objects.equals(baseDataId.toString(), value)) {
                        // 多选的基础资料的ID结合 包含一个即满足
                        return true;
                    }
                }
                return false;
            } else {
                // For example, the Long 1001 equals the configured value "1001".
                return Objects.equals(bizValue.toString(), value);
            }
        }

        // 有多选的类型，目前统一处理
        String[] split = bizValue.toString().split(",");
        // Multi-select values of other types are split on commas, and empty pieces are dropped.
        // For example, "a,,b" gives [a, b], which matches the value "b".
        List<String> singleValList = Lists.newArrayListWithExpectedSize(split.length);
        for (String s : split) {
            if (HRStringUtils.isNotEmpty(s)) {
                singleValList.add(s);
            }
        }
        // 包含一个即满足
        return singleValList.contains(value);
    }

    /**
     * 不等于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否不等
     */
    private boolean notEqual(ConditionInfo conditionInfo, Object bizValue) {

        // Inverts `equal` in full, including its false results for an empty value and for
        // unparsable dates.
        return !equal(conditionInfo, bizValue);
    }

    /**
     * 以条件值开头
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否以条件值开头
     */
    private boolean startsWith(ConditionInfo conditionInfo, Object bizValue) {

        String value = conditionInfo.getValue();
        // An empty configured prefix returns false instead of matching everything, as
        // `String.startsWith("")` would.
        if (ObjectUtils.isEmpty(value) || ObjectUtils.isEmpty(bizValue)) {
            return false;
        } else {
            return bizValue.toString().startsWith(value);
        }
    }

    /**
     * 以条件值结尾
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否以条件值结尾
     */
    private boolean endsWith(ConditionInfo conditionInfo, Object bizValue) {

        String value = conditionInfo.getValue();
        // An empty suffix likewise returns false rather than matching every value.
        if (ObjectUtils.isEmpty(value) || ObjectUtils.isEmpty(bizValue)) {
            return false;
        } else {
            return bizValue.toString().endsWith(value);
        }
    }

    /**
     * 比较日期
     * 规则目前适用 日期  数字
     * 返回业务值与条件值的比较结果，业务值为空或类型不支持时返回0，日期解析失败时返回null
     *
     * @param conditionInfo 配置条件
     * @param targetValue   条件的值
     * @param bizValue      业务值
     * @return 比较结果
     */
    private Integer compareDateOrNumber(ConditionInfo conditionInfo, String targetValue, Object bizValue) {

        String valueDataType = conditionInfo.getValueDataType();
        // Zero is also the result for an empty value and an unsupported type. A date that fails to
        // parse gives null, which no caller counts as a match.
        if (ObjectUtils.isEmpty(bizValue)) {
            return 0;
        }

        // The sign compares the business value to the target, so positive means the business value
        // is later or larger.
        if ("date".equals(valueDataType)) {
            try {
                Date date;
                Date bizDate;

                date = HRDateTimeUtils.parseDate(targetValue, "yyyy-MM-dd");
                if (bizValue instanceof Date) {
                    bizDate = HRDateTimeUtils.truncateDate((Date) bizValue);
                } else {
                    bizDate = HRDateTimeUtils.parseDate(bizValue.toString(), "yyyy-MM-dd");
                }
                // Both dates are truncated to the day, so a value of "2020-05-01" compares equal
                // to any time on that day.
                return bizDate.compareTo(date);
            } catch (ParseException exception) {
                LOGGER.error(exception);
                return null;
            }
        } else if ("number".equals(valueDataType)) {/*数字*/

            // A non-numeric value throws `NumberFormatException` out of the matcher.
            // `BigDecimal.compareTo` ignores scale, so "10" and "10.00" compare equal.
            BigDecimal vBigDecimal = new BigDecimal(targetValue);
            BigDecimal bBigDecimal = new BigDecimal(bizValue.toString());
            return bBigDecimal.compareTo(vBigDecimal);
        }
        // Reached for a type other than date or number.
        return 0;
    }

    /**
     * 大于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否大于
     */
    private boolean large(ConditionInfo conditionInfo, Object bizValue) {
        if (ObjectUtils.isEmpty(bizValue)) {
            return false;
        }
        // For example, the target "10" and the business value 12 compare to 1, which gives true.
        Integer result = compareDateOrNumber(conditionInfo, conditionInfo.getValue(), bizValue);
        return result != null && result > 0;
    }

    /**
     * 大于等于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否大于等于
     */
    private boolean largeEqual(ConditionInfo conditionInfo, Object bizValue) {
        if (ObjectUtils.isEmpty(bizValue)) {
            return false;
        }
        // Also true when `compareDateOrNumber` returns 0 because the type is not date or number.
        Integer result = compareDateOrNumber(conditionInfo, conditionInfo.getValue(), bizValue);
        return result != null && result >= 0;
    }

    /**
     * 小于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否小于
     */
    private boolean less(ConditionInfo conditionInfo, Object bizValue) {
        if (ObjectUtils.isEmpty(bizValue)) {
            return false;
        }
        // For example, a business date of "2020-01-01" against the target "2020-06-01" is
        // negative, which gives true.
        Integer result = compareDateOrNumber(conditionInfo, conditionInfo.getValue(), bizValue);
        return result != null && result < 0;
    }

    /**
     * 小于等于
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否小于等于
     */
    private boolean lessEqual(ConditionInfo conditionInfo, Object bizValue) {
        if (ObjectUtils.isEmpty(bizValue)) {
            return false;
        }
        // Like `largeEqual`, this counts a 0 from an unsupported type as a match.
        Integer result = compareDateOrNumber(conditionInfo, conditionInfo.getValue(), bizValue);
        return result != null && result <= 0;
    }

    /**
     * 大于等于今天
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否大于等于今天
     */
    private boolean largeEqualToday(ConditionInfo conditionInfo, Object bizValue) {
        if (ObjectUtils.isEmpty(bizValue)) {
            return false;
        }
        // The target is today formatted as "yyyy-MM-dd", so with the "date" type this matches
        // today and later days.
        Integer result = compareDateOrNumber(conditionInfo, HRDateTimeUtils.format(new Date(), "yyyy-MM-dd"), bizValue);
        return result != null && result >= 0;
    }

    /**
     * 小于等于今天
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 是否小于等于今天
     */
    private boolean lessEqualToday(ConditionInfo conditionInfo, Object bizValue) {
        if (ObjectUtils.isEmpty(bizValue)) {
            return false;
        }
        // Matches today and earlier days when the type is "date"; the target string is built fresh
        // on every call.
        Integer result = compareDateOrNumber(conditionInfo, HRDateTimeUtils.format(new Date(), "yyyy-MM-dd"), bizValue);
        return result != null && result <= 0;
    }

    /**
     * 比较日期是否满足条件
     *
     * @param conditionInfo 配置条件
     * @param bizValue      业务值
     * @return 当前日期是否满足该时间条件
     */
    private boolean compareOtherTime(ConditionInfo conditionInfo, Object bizValue) {
        // Only "date" conditions take part, so any other type, or an empty value, makes every
        // relative-date operator false.
        if (ObjectUtils.isEmpty(bizValue) || !"date".equals(conditionInfo.getValueDataType())) {
            return false;
        }

        try {
            Date bizDate;
            if (bizValue instanceof Date) {
                bizDate = HRDateTimeUtils.truncateDate((Date) bizValue);
            } else {
                bizDate = HRDateTimeUtils.parseDate(bizValue.toString(), "yyyy-MM-dd");
            }
            // The operator is read again to choose the range; it is non-null here because it was
            // the key used to dispatch.
            String operators = conditionInfo.getOperators();
            switch (operators) {
                case "0d":
                    // Both sides are truncated dates, so equality compares calendar days.
                    return bizDate.equals(DateUtils.getTodayTruncate());
                case "-1d":
                    return bizDate.equals(HRDateTimeUtils.addDays(-1, DateUtils.getTodayTruncate()));
                case "1d":
                    return bizDate.equals(HRDateTimeUtils.addDays(1, DateUtils.getTodayTruncate()));
                // 周期
                case "0w": {
                    // A value matches if it falls on or between the start and end dates that
                    // `DateUtils.getWeekInfo` returns for today.
                    Tuple<Date, Date> thisweek = DateUtils.getWeekInfo(HRDateTimeUtils.truncateDate(new Date()));
                    Date startDate = thisweek.item1;
                    Date endDate = thisweek.item2;
                    return bizDate.compareTo(startDate) >= 0 && bizDate.compareTo(endDate) <= 0;
                }
                case "-1w": {
                    // Moving seven days back lands inside the previous week, whose bounds then
                    // come from the same week helper.
                    Date lastWeekDay = HRDateTimeUtils.addDays(-7, DateUtils.getTodayTruncate());
                    Tuple<Date, Date> lastWeek = DateUtils.getWeekInfo(HRDateTimeUtils.truncateDate(lastWeekDay));
                    return bizDate.compareTo(lastWeek.item1) >= 0 && bizDate.compareTo(lastWeek.item2) <= 0;
                }
                case "1w": {
                    Date nextWeekDay = HRDateTimeUtils.addDays(7, DateUtils.getTodayTruncate());
                    Tuple<Date, Date> nextWeek = DateUtils.getWeekInfo(HRDateTimeUtils.truncateDate(nextWeekDay));
                    return bizDate.compareTo(nextWeek.item1) >= 0 && bizDate.compareTo(nextWeek.item2) <= 0;
                }
                case "0m":
                    Date startDateCurrentMonth = HRDateTimeUtils.getFirstDayOfCurrentMonth();
                    Date endDateCurrentMonth = DateUtils.getLastDayOfCurrentMonth();
                    // The month ranges include both ends. The value was truncated to the day, so
                    // it compares against the bound dates.
                    return bizDate.compareTo(startDateCurrentMonth) >= 0 && bizDate.compareTo(endDateCurrentMonth) <= 0;
                case "-1m":
                    Date startDateLastMonth = DateUtils.getLastMonthStartDate();
                    Date endDateLastMonth = DateUtils.getLastMonthEndDate();
                    return bizDate.compareTo(startDateLastMonth) >= 0 && bizDate.compareTo(endDateLastMonth) <= 0;
                case "1m":
                    Date startDateNextMonth = DateUtils.getNextMonthStartDate();
                    Date endDateNextMonth = DateUtils.getNextMonthEndDate();
                    return bizDate.compareTo(startDateNextMonth) >= 0 && bizDate.compareTo(endDateNextMonth) <= 0;
                case "-3~0m":
                    Tuple<Date, Date> lastThreeMonthInfo = DateUtils.getLastThreeMonthInfo();
                    return bizDate.compareTo(lastThreeMonthInfo.item1) >= 0 && bizDate.compareTo(lastThreeMonthInfo.item2) <= 0;
                case "0~3m":
                    Tuple<Date, Date> nextThreeMonthInfo = DateUtils.getNextThreeMonthInfo();
                    return bizDate.compareTo(nextThreeMonthInfo.item1) >= 0 && bizDate.compareTo(nextThreeMonthInfo.item2) <= 0;
                case "0q": {
                    Tuple<Date, Date> quarter = DateUtils.getCurrentQuarterInfo();
                    return bizDate.compareTo(quarter.item1) >= 0 && bizDate.compareTo(quarter.item2) <= 0;
                }
                case "-1q": {
                    Tuple<Date, Date> quarterLast = DateUtils.getLastQuarterInfo();
                    return bizDate.compareTo(quarterLast.item1) >= 0 && bizDate.compareTo(quarterLast.item2) <= 0;
                }
                case "1q": {
                    Tuple<Date, Date> quarterNext = DateUtils.getNextQuarterInfo();
                    return bizDate.compareTo(quarterNext.item1) >= 0 && bizDate.compareTo(quarterNext.item2) <= 0;
                }
                case "0y":
                    Date startDateCurrentYear = HRDateTimeUtils.getFirstDayOfCurrentYear();
                    Date endDateCurrentYear = DateUtils.getLastDayOfCurrentYear();
                    return bizDate.compareTo(startDateCurrentYear) >= 0 && bizDate.compareTo(endDateCurrentYear) <= 0;
                case "-1y":
                    Date startDateLastYear = DateUtils.getLastYearStartDate();
                    Date thisYearBeginDate = DateUtils.getThisYearBeginDate();
                    // Unlike the other ranges, this one uses an exclusive upper bound: the start
                    // of this year.
                    return bizDate.compareTo(startDateLastYear) >= 0 && bizDate.compareTo(thisYearBeginDate) < 0;
                case "1y":
                    Date startDateNextYear = DateUtils.getNextYearStartDate();
                    Date endDateNextYear = DateUtils.getNextYearEndDate();
                    return bizDate.compareTo(startDateNextYear) >= 0 && bizDate.compareTo(endDateNextYear) <= 0;
            }
        } catch (ParseException exception) {
            LOGGER.error(exception);
        }
        // Reached after a date parse error, which is logged, or by an operator that no case lists.
        return false;
    }

}
