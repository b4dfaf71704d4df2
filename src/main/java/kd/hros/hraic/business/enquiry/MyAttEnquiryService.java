/*
 * Answers attendance enquiries for the user of the current request. Each method builds a
 * MyAttAndLeaveStatsQuery and calls fillEmployeeInfo to put the user's employee and person ids
 * into it. It then calls WTSSService, and for the period summary it first calls WTPService.
 * fillEmployeeInfo must run before the remote calls, because they read the ids it sets. Daily
 * detail and quota come back as JSON strings. The period summary comes back as a map holding the
 * period under "attPeriod" and the filtered rows under "data".
 */
package kd.hros.hraic.business.enquiry;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hros.hraic.business.rpc.wtc.WTPService;
import kd.hros.hraic.business.rpc.wtc.WTSSService;
import kd.hros.hraic.business.service.HrpiService;
import kd.hros.hraic.inquiry.wtc.dto.MyAttAndLeaveStatsQuery;

public class MyAttEnquiryService implements IMyAttEnquiryService {
    private static final Log LOG = LogFactory.getLog(MyAttEnquiryService.class);

    @Override
    public String askMyDailyDetail(Date queryDetailDate) {
        LOG.info("askMyDailyDetail begin,queryDetailDate:{}", queryDetailDate);
        MyAttAndLeaveStatsQuery myDailyQuery = new MyAttAndLeaveStatsQuery();
        myDailyQuery.setQueryDetailDate(queryDetailDate);
        fillEmployeeInfo(myDailyQuery);
        List<Map<String, Object>> dateDetails = WTSSService.getDateDetail(myDailyQuery);
        return JSON.toJSONString(dateDetails);
    }

    @Override
    public String askMyQuota(int year) {
        LOG.info("askMyQuota begin,year:{}", year);
        MyAttAndLeaveStatsQuery myQuotaQuery = new MyAttAndLeaveStatsQuery();
        List<Map<String, Object>> results = new ArrayList<>(10);
        // A year of 0 returns "[]" at once, with no user lookup and no remote call.
        if (year == 0) {
            return JSON.toJSONString(results);
        }
        fillEmployeeInfo(myQuotaQuery);
        myQuotaQuery.setQueryQuotaYear(year);
        results = WTSSService.getQuotaStats(myQuotaQuery);
        return JSON.toJSONString(results);

    }

    @Override
    public Map<String, Object> askMyPeriodSummary(Date startDate, Date endDate) {
        LOG.info("askMyPeriodSummary begin，startDate:{}, endDate:{}", startDate, endDate);
        Map<String, Object> resMap = new HashMap<>(4);

        // If either date is null, the result is an empty map with neither "attPeriod" nor "data".
        if (startDate == null || endDate == null) {
            return resMap;
        }
        List<Map<String, Object>> results = new ArrayList<>(10);
        MyAttAndLeaveStatsQuery periodSummaryQuery = new MyAttAndLeaveStatsQuery();
        fillEmployeeInfo(periodSummaryQuery);
        List<Map<String, Object>> perAttPeriods = WTPService.getPerAttPeriod(
                periodSummaryQuery.getEmployeeId(), startDate, endDate);
        LOG.warn("askMyPeriodSummary rpc result {}", null == perAttPeriods ? "null" : JSON.toJSONString(perAttPeriods));
        if (perAttPeriods != null && perAttPeriods.size() > 0) {
            // Only the first period returned for the range is used, even when the range covers
            // several. It is stored under "attPeriod" even if that entry is null.
            Map<String, Object> perAttPeriod = perAttPeriods.get(0);
            resMap.put("attPeriod", perAttPeriod);
            if (perAttPeriod != null) {
                // The period's "id" entry is cast to String; any other type throws
                // ClassCastException.
                periodSummaryQuery.setQueryPeriodId((String) perAttPeriod.get("id"));
                results.addAll(WTSSService.getPeriodSummary(periodSummaryQuery));
            }
        }
        // 排除display为true的项
        if (!results.isEmpty()) {
            // Rows whose "display" is true are removed; rows where it is missing or false stay.
            // Example: [{display:true},{display:false},{}] keeps the last two. A non-Boolean
            // "display" value fails the cast.
            results.removeIf((map) -> null != map.get("display") && (boolean) map.get("display"));
        }
        // Once both dates are given, "data" is always present, possibly as an empty list.
        resMap.put("data", results);
        return resMap;
    }

    /**
     * Looks up the current user's person info and copies the user, person and employee ids into
     * the query. Person and employee stay 0 when the answer is null, unsuccessful, has no "data",
     * or has no entry for this user. The "success" value is unboxed, so a missing key throws.
     */
    private void fillEmployeeInfo(MyAttAndLeaveStatsQuery statsQuery) {
        //当前用户信息
        long currUserId = RequestContext.get().getCurrUserId();
        List<Long> userIds = new ArrayList<>(2);
        userIds.add(currUserId);
        Map<String, Object> userInfo = HrpiService.queryPersonInfoByUserIds(userIds);
        Long employeeId = 0L;
        Long personId = 0L;
        if (userInfo != null && (boolean) userInfo.get("success")) {
            if (userInfo.get("data") != null) {
                Map<Long, Object> userData = (Map<Long, Object>) userInfo.get("data");
                Map data = (Map) userData.get(currUserId);
                if (data != null) {
                    // Both values are cast to Long. A missing key sets null here instead of the 0
                    // default.
                    employeeId = (Long) data.get("employee");
                    personId = (Long) data.get("person");
                }
            }
        }

        statsQuery.setUserId(currUserId);
        statsQuery.setPersonId(personId);
        statsQuery.setEmployeeId(employeeId);
    }

}
