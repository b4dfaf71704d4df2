/*
 * Tests RuleConditionService.match, which takes a rule as a JSON string and a map of business
 * values, and HrpiService.buildParamsForMatch, which builds such a map for the current user. The
 * helpers turn condition fields into a rule whose conditions each compare the value found under
 * their param key, and the rule's express type says how the conditions combine. The operator tests
 * run one condition at a time through matches, with each expected result written beside its
 * inputs. The last test saves person records, registers fake dispatch services and sets the
 * current user before building the params it checks.
 */
package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hros.hraic.business.TestData;

import org.junit.jupiter.api.Test;

class RuleConditionServiceTest {
    /**
     * Shared singleton that every test calls match on.
     */
    private final RuleConditionService service = RuleConditionService.getInstance();

    /**
     * Keys as the rule JSON expects them: name is what an expression string refers to, and param
     * is the key looked up in the business-value map.
     */
    private static Map<String, String> condition(String name, String param, String operators, String value, String type) {
        Map<String, String> condition = new HashMap<>();
        condition.put("name", name);
        condition.put("param", param);
        condition.put("operators", operators);
        condition.put("value", value);
        condition.put("valueDataType", type);
        return condition;
    }

    /**
     * Serialises to a string because match takes the rule as JSON; with no conditions the
     * conditionList is empty, a case the tests expect to match.
     */
    private static String rule(String expressType, String expressStr, Map<?, ?>... conditions) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("conditionList", Arrays.asList(conditions));
        rule.put("conditionExpressType", expressType);
        rule.put("conditionExpressStr", expressStr);
        return JSON.toJSONString(rule);
    }

    /**
     * Wraps one condition on key "p" in an express-type "0" rule; the extra "other" entry keeps
     * params non-empty even when bizValue is null.
     */
    private boolean matches(String operators, String type, String value, Object bizValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("p", bizValue);
        params.put("other", "present");
        return service.match(rule("0", null, condition("c", "p", operators, value, type)), params);
    }

    @Test
    void expressionTypesCombineConditions() {
        // With these values c1 is true, c2 false and c3 true.
        Map<String, Object> params = ImmutableMap.of("a", "yes", "b", "no");
        Map<?, ?>[] conditions = {condition("c1", "a", "==", "yes", "text"), condition("c2", "b", "==", "yes", "text"),
                condition("c3", "b", "==", "no", "text")};
        // Type "0" expects every condition to hold (true, false, true gives false), while type "1"
        // expects any one to do.
        assertFalse(service.match(rule("0", null, conditions), params));
        assertTrue(service.match(rule("1", null, conditions), params));
        assertTrue(service.match(rule("2", "(c1 and c2) or c3", conditions), params));
        assertFalse(service.match(rule("2", "c1 and (c2 or c2)", conditions), params));
        // True only if "and" binds tighter than "or": c1 or (c2 and c2) is true, whereas
        // left-to-right (c1 or c2) and c2 would be false.
        assertTrue(service.match(rule("2", "c1 or c2 and c2", conditions), params));
        assertTrue(service.match(rule("2", "c2 and c2 or c3", conditions), params));
        // Here c1 is false and c10 true, so the expected true shows names are matched whole and c1
        // does not take over the start of c10.
        assertTrue(service.match(rule("2", "c10 or c1", condition("c1", "b", "==", "yes", "text"),
                condition("c10", "a", "==", "yes", "text")), params));

        // An empty map fails a rule that has conditions, while an empty rule string or empty
        // condition list still matches.
        assertFalse(service.match(rule("0", null, conditions), Collections.emptyMap()));
        assertTrue(service.match("", params));
        assertTrue(service.match(rule("0", null), params));
        // An operator the service does not know gives false instead of an error.
        assertFalse(service.match(rule("1", null, condition("c1", "a", "~=", "yes", "text")), params));
    }

    @Test
    void operatorsCompareTheBusinessValue() {
        // ISO date string for today, compared below against a java.util.Date, so "date"
        // comparisons are expected to go by day.
        String today = LocalDate.now().toString();
        // Each row is expected result, operator, value type, rule value and business value. Comma
        // lists are taken as any-of: "A,B" contains-matches "XAY", and "a,,b" equals "b" while
        // "ab" does not. Numbers compare by value (10.00 is not > 10 but is >= 10), and business
        // dates written with slashes fail every date operator.
        Object[][] cases = {
                {true, "contains", "text", "A,B", "XAY"}, {false, "contains", "text", "A,B", "XYZ"},
                {true, "contains", "bd", "y", Arrays.asList("x1", "y2")}, {true, "not_contains", "text", "A", null},
                {true, "in", "bd", "2,3", Arrays.asList(1L, 2L)}, {false, "in", "org", "2,3", 5L},
                {true, "in", "combo", "1,2", "3,2"}, {false, "in", "combo", "1,2", null}, {true, "not_in", "combo", "1,2", "4"},
                {true, "is_null", "text", null, ""}, {false, "is_null", "text", null, "v"}, {true, "is_not_null", "text", null, "v"},
                {true, "==", "date", today, new Date()}, {false, "==", "date", "2020-01-01", "2020-01-02"},
                {true, "==", "bd", "1001", Collections.singletonList(1001L)}, {true, "==", "org", "1001", 1001L},
                {true, "==", "text", "b", "a,,b"}, {false, "==", "text", "b", "ab"},
                {true, "!=", "text", "b", "a"}, {true, "!=", "text", "b", null},
                {true, "startsWith", "text", "HR", "HR-001"}, {false, "startsWith", "text", "", "HR-001"},
                {true, "endsWith", "text", "001", "HR-001"}, {false, "endsWith", "text", "002", "HR-001"},
                {true, ">", "number", "10", 12}, {false, ">", "number", "10", "10.00"}, {true, ">=", "number", "10", "10.00"},
                {true, "<", "date", "2020-06-01", "2020-01-01"}, {false, "<=", "number", "10", 11}, {true, "<=", "date", today, new Date()},
                {true, ">=0d", "date", null, today}, {false, ">=0d", "date", null, LocalDate.now().minusDays(1).toString()},
                {true, "<=0d", "date", null, LocalDate.now().minusDays(1).toString()},
                {false, "<=0d", "date", null, LocalDate.now().plusDays(1).toString()},
                {false, ">=", "date", "2020-01-01", "2020/06/01"}, {false, "<=", "date", "2020-01-01", "2019/06/01"},
                {false, "<=0d", "date", null, "2020/06/01"},
        };
        for (Object[] c : cases) {
            // Printing the row as the message shows which case failed.
            assertEquals(c[0], matches((String) c[1], (String) c[2], (String) c[3], c[4]), Arrays.toString(c));
        }
    }

    @Test
    void relativeDateOperatorsTakeRangesAroundToday() {
        LocalDate today = LocalDate.now();
        LocalDate monthStart = today.withDayOfMonth(1);
        // First month of the quarter: for May, (5 - 1) / 3 * 3 + 1 = 4, so April 1.
        LocalDate quarterStart = monthStart.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
        LocalDate yearStart = today.withDayOfYear(1);
        // Each row holds a relative-date operator, a date expected inside its range and one just
        // outside. The count is relative to today in days, weeks from Monday, calendar months,
        // quarters or years; "-3~0m" and "0~3m" span from three months back to today and from
        // today to three months ahead.
        Object[][] inAndOut = {
                {"0d", today, today.minusDays(1)}, {"-1d", today.minusDays(1), today}, {"1d", today.plusDays(1), today},
                {"0w", today.with(DayOfWeek.MONDAY), today.with(DayOfWeek.MONDAY).plusDays(7)},
                {"-1w", today.minusDays(7), today}, {"1w", today.plusDays(7), today},
                {"0m", monthStart, monthStart.plusMonths(1)}, {"-1m", monthStart.minusMonths(1), monthStart},
                {"1m", monthStart.plusMonths(2).minusDays(1), monthStart.plusMonths(2)},
                {"-3~0m", today.minusMonths(3), today.minusMonths(3).minusDays(1)},
                {"0~3m", today.plusMonths(3), today.plusMonths(3).plusDays(1)},
                {"0q", quarterStart, quarterStart.plusMonths(3)}, {"-1q", quarterStart.minusDays(1), quarterStart},
                {"1q", quarterStart.plusMonths(3), quarterStart.plusMonths(6)},
                {"0y", today.with(TemporalAdjusters.lastDayOfYear()), yearStart.plusYears(1)},
                {"-1y", yearStart.minusDays(1), yearStart}, {"1y", yearStart.plusYears(1), yearStart.plusYears(2)},
        };
        for (Object[] c : inAndOut) {
            assertTrue(matches((String) c[0], "date", null, c[1].toString()), c[0] + " " + c[1]);
            assertFalse(matches((String) c[0], "date", null, c[2].toString()), c[0] + " " + c[2]);
        }
        // Relative operators apply only to the "date" type; on "text" the same value fails.
        assertFalse(matches("0d", "text", null, today.toString()));
    }

    @Test
    void paramsForMatchGatherTheCurrentUsersPersonRecords() {
        long userId = 20001L;
        long employeeId = 30001L;
        DynamicObject empentrel = TestData.save("hrpi_empentrel", "name", new LocaleString("张三"), "number", "E0001");
        DynamicObject position = TestData.save("hbjm_position", "number", "HR-BP");
        DynamicObject adminorg = TestData.save("haos_adminorgdetail", "number", "ORG-HR");
        // Primary, current-version position and organisation relation; its position and adminorg
        // are read back through dotted paths.
        TestData.save("hrpi_empposorgrel", "employee", employeeId, "isprimary", "1", "iscurrentversion", "1",
                "position", position, "adminorg", adminorg);
        TestData.save("hrpi_empjobrel", "employee", employeeId, "iscurrentversion", "1", "businessstatus", "1", "joblevel", "M2");
        // Two cadre records differ only in version; only the current one ("中层") is expected in
        // params, the older "基层" is not.
        TestData.save("hrpi_empcadre", "employee", employeeId, "iscurrentversion", "0", "businessstatus", "1", "cadrelevel", "基层");
        TestData.save("hrpi_empcadre", "employee", employeeId, "iscurrentversion", "1", "businessstatus", "1", "cadrelevel", "中层");
        Map<Long, Long> employeeByUser = Collections.singletonMap(userId, employeeId);
        // Fake person service: a known user gives {"data": {"employee": id}}, an unknown one gives
        // a null data, the path taken for user 99 at the end.
        DispatchServiceHelper.registerService("IHRPIPersonService", new Object() {
            public Map<String, Object> getPersonModelIdByUserId(long user) {
                Long employee = employeeByUser.get(user);
                return Collections.singletonMap("data", employee == null ? null : Collections.singletonMap("employee", employee));
            }
        });
        DispatchServiceHelper.registerService("IHRPIEmployeeService", new Object() {
            public Map<String, Object> getEmpentrel(Long employee) {
                // Known employees get the saved employee record's id, anyone else 0.
                return Collections.singletonMap("id", employeeByUser.containsValue(employee) ? empentrel.getPkValue() : 0L);
            }

            // Restricts the entity's rows to the given employees, combined with the caller's
            // filter, and returns each as an id/employee map.
            public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employees, QFilter filter, String entity) {
                return QueryServiceHelper.query(entity, "employee", new QFilter[]{new QFilter("employee", "in", employees), filter})
                        .stream().map(row -> ImmutableMap.of("id", row.getPkValue(), "employee", row.get("employee")))
                        .collect(Collectors.toCollection(ArrayList::new));
            }
        });

        // buildParamsForMatch works from the current user in the request context, so it is set
        // first.
        RequestContext.getOrCreate().setCurrUserId(userId);
        Map<String, Object> params = HrpiService.getInstance().buildParamsForMatch();

        // The entity key holds the record itself, and "entity.entity.field" keys hold single
        // values, following references as in "position.id".
        assertEquals(empentrel.getPkValue(), ((DynamicObject) params.get("hrpi_empentrel")).getPkValue());
        assertEquals("张三", params.get("hrpi_empentrel.hrpi_empentrel.name"));
        assertEquals(position.getPkValue(), params.get("hrpi_empposorgrel.hrpi_empposorgrel.position.id"));
        assertEquals("M2", params.get("hrpi_empjobrel.hrpi_empjobrel.joblevel"));
        assertEquals("中层", params.get("hrpi_empcadre.hrpi_empcadre.cadrelevel"));
        // The built params feed straight into a rule: the organisation check uses the "org" type
        // with the saved org's id.
        assertTrue(service.match(rule("0", null,
                condition("org", "hrpi_empposorgrel.hrpi_empposorgrel.adminorg.id", "in", String.valueOf(adminorg.getPkValue()), "org"),
                condition("cadre", "hrpi_empcadre.hrpi_empcadre.cadrelevel", "==", "中层", "text")), params));

        // A user with no person record gives null params instead of an empty map.
        RequestContext.getOrCreate().setCurrUserId(99L);
        assertNull(HrpiService.getInstance().buildParamsForMatch());
    }
}
