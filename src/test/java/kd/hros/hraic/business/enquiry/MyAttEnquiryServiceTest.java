/*
 * Checks that MyAttEnquiryService resolves the current user to an employee and a person through
 * the person service. It then passes those, with the asked date, year or period, to the attendance
 * statistics services. The services are registered by name before each test. The statistics ones
 * return the received query as their single row and record each call in statsCalls. The period
 * service returns two periods whose ids are built from the employee id and whose start dates are
 * the given start and end.
 */
package kd.hros.hraic.business.enquiry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The person service answers with the ids the test gives it; the attendance services answer with
 * the query they received, so the assertions see what the enquiry sent.
 */
class MyAttEnquiryServiceTest {
    private static final long USER_ID = 50001L;
    private static final long EMPLOYEE_ID = 60001L;
    private static final long PERSON_ID = 70001L;

    private final MyAttEnquiryService service = new MyAttEnquiryService();
    private final List<String> statsCalls = new ArrayList<>();

    /**
     * Returns a mutable one-row list holding a copy of the query, so getPeriodSummary can add rows
     * to it.
     */
    private List<Map<String, Object>> echo(String call, Map<String, Object> query) {
        statsCalls.add(call);
        return new ArrayList<>(Collections.singletonList(new HashMap<>(query)));
    }

    @BeforeEach
    void registerServices() {
        RequestContext.getOrCreate().setCurrUserId(USER_ID);
        // Only USER_ID has a person entry; the person service drops any other id from its data
        // map.
        Map<Long, Object> people = Collections.singletonMap(USER_ID, ImmutableMap.of("employee", EMPLOYEE_ID, "person", PERSON_ID));
        DispatchServiceHelper.registerService("IHRPIPersonService", new Object() {
            public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
                Map<Long, Object> data = new HashMap<>();
                userIds.stream().filter(people::containsKey).forEach(userId -> data.put(userId, people.get(userId)));
                return ImmutableMap.of("success", true, "data", data);
            }
        });
        DispatchServiceHelper.registerService("IPersonHomePCStats", new Object() {
            public List<Map<String, Object>> getDateDetail(Map<String, Object> query) {
                return echo("getDateDetail", query);
            }

            public List<Map<String, Object>> getQuotaStats(Map<String, Object> query) {
                return echo("getQuotaStats", query);
            }

            public List<Map<String, Object>> getPeriodSummary(Map<String, Object> query) {
                List<Map<String, Object>> rows = echo("getPeriodSummary", query);
                // These extra rows test display filtering: the test below expects the row with
                // display true to be removed and the one with display false to be kept.
                rows.add(new HashMap<>(ImmutableMap.of("item", "hidden", "display", true)));
                rows.add(new HashMap<>(ImmutableMap.of("item", "shown", "display", false)));
                return rows;
            }
        });
        DispatchServiceHelper.registerService("IPerAttPeriodService", new Object() {
            public List<Map<String, Object>> getPerAttPeriods(long employeeId, Date start, Date end) {
                // Ids carry the employee id the service was called with, so the test can see which
                // employee was sent and which period was picked.
                return Arrays.asList(ImmutableMap.of("id", "P-" + employeeId + "-1", "startdate", start),
                        ImmutableMap.of("id", "P-" + employeeId + "-2", "startdate", end));
            }
        });
    }

    @Test
    void dailyDetailAndQuotaAreAskedForTheUsersEmployee() {
        // A fixed instant; the echoed queryDate must equal its millisecond value exactly.
        Date day = new Date(1765843200000L);
        // askMyDailyDetail returns JSON text, and its first array element is the echoed query.
        JSONObject detail = JSON.parseArray(service.askMyDailyDetail(day)).getJSONObject(0);
        assertEquals(EMPLOYEE_ID, detail.getLongValue("employeeId"));
        assertEquals(PERSON_ID, detail.getLongValue("personId"));
        assertEquals(day.getTime(), detail.getLongValue("queryDate"));

        JSONObject quota = JSON.parseArray(service.askMyQuota(2026)).getJSONObject(0);
        assertEquals(EMPLOYEE_ID, quota.getLongValue("employeeId"));
        assertEquals(2026, quota.getIntValue("year"));
        statsCalls.clear();
        // Year 0 returns "[]" without calling the statistics service. statsCalls was cleared just
        // before, so its staying empty proves no call was made.
        assertEquals("[]", service.askMyQuota(0));
        assertTrue(statsCalls.isEmpty());
    }

    @Test
    void periodSummaryUsesTheFirstPeriodAndDropsDisplayedRows() {
        // From the epoch to now; the period service returns two periods, and the summary is built
        // on the first.
        Map<String, Object> summary = service.askMyPeriodSummary(new Date(0L), new Date());

        assertEquals("P-" + EMPLOYEE_ID + "-1", ((Map<?, ?>) summary.get("attPeriod")).get("id"));
        List<Map<String, Object>> data = (List<Map<String, Object>>) summary.get("data");
        // Two rows: the echoed query plus the row with display false.
        assertEquals(2, data.size());
        assertEquals("P-" + EMPLOYEE_ID + "-1", data.get(0).get("perAttPeriodId"));
        assertEquals(PERSON_ID, data.get(0).get("personId"));
        assertEquals("shown", data.get(1).get("item"));
        // A null start gives an empty map.
        assertTrue(service.askMyPeriodSummary(null, new Date()).isEmpty());
    }
}
