/*
 * Static wrappers over the IPersonHomePCStats service of the wtc cloud's wtss app. Each method
 * copies the employee and person ids, plus one value specific to its query, from
 * MyAttAndLeaveStatsQuery into a map. It passes that map as the only argument to invokeBizService
 * and returns the list it gets back after a debug log. Callers must fill the query's ids first.
 */
package kd.hros.hraic.business.rpc.wtc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hros.hraic.inquiry.wtc.dto.MyAttAndLeaveStatsQuery;

public class WTSSService {
    private static final Log LOG = LogFactory.getLog(WTSSService.class);

    //服务所属云
    private static final String WTC_CLOUD_ID = "wtc";
    //服务所属应用
    private static final String APP_ID = "wtss";

    //我的考勤户口服务
    private static final String MY_ATT_AND_LEAVE_SERVICE = "IPersonHomePCStats";
    //按天查询日账户明细服务
    private static final String DAILY_STATS = "getDateDetail";
    /**
     * Remote method name for the per-period summary.
     */
    private static final String PERIODSUMMARY_STATS = "getPeriodSummary";
    //假勤定额统计
    private static final String QUOTA_STATS = "getQuotaStats";


    /**
     * 查询我的假勤日明细
     */
    public static List<Map<String, Object>> getDateDetail(MyAttAndLeaveStatsQuery queryData){
        // The map keys are the parameter names sent to the remote method. The map is wrapped in a
        // one-element Object[] so it travels as a single argument.
        Map<String,Object> queryMap = new HashMap<>(16);
        queryMap.put("employeeId", queryData.getEmployeeId());
        queryMap.put("personId", queryData.getPersonId());
        queryMap.put("queryDate", queryData.getQueryDetailDate());
        List<Map<String, Object>> result= (List<Map<String, Object>>) HRMServiceHelper.invokeBizService(WTC_CLOUD_ID,
                APP_ID,
                MY_ATT_AND_LEAVE_SERVICE,
                DAILY_STATS,
                new Object[]{queryMap}
        );
        // The raw result is logged only when debug is on and is returned unchanged, including
        // null.
        if(LOG.isDebugEnabled()){
            LOG.debug("【查询我的假勤日明细统计】结束：result:{}",result);
        }
        return result;
    }

    /**
     * 按周期返回日账户汇总
     */
    public static List<Map<String, Object>> getPeriodSummary(MyAttAndLeaveStatsQuery queryData){
        Map<String,Object> queryMap = new HashMap<>(16);
        queryMap.put("employeeId", queryData.getEmployeeId());
        queryMap.put("personId", queryData.getPersonId());
        // The period is identified by the id the caller copied from the WTP period result before
        // this call.
        queryMap.put("perAttPeriodId", queryData.getQueryPeriodId());

        List<Map<String, Object>> result= (List<Map<String, Object>>) HRMServiceHelper.invokeBizService(WTC_CLOUD_ID,
                APP_ID,
                MY_ATT_AND_LEAVE_SERVICE,
                PERIODSUMMARY_STATS,
                new Object[]{queryMap}
        );
        if(LOG.isDebugEnabled()){
            LOG.debug("【查询我的假勤期间汇总】结束：result:{}",result);
        }
        return result;
    }

    /**
     * 查询我的假勤额度统计
     */
    public static List<Map<String, Object>> getQuotaStats(MyAttAndLeaveStatsQuery queryData){
        Map<String,Object> queryMap = new HashMap<>(16);
        queryMap.put("employeeId", queryData.getEmployeeId());
        queryMap.put("personId", queryData.getPersonId());
        // The quota year is sent as given; callers skip the call for year 0.
        queryMap.put("year", queryData.getQueryQuotaYear());

        List<Map<String, Object>> result= (List<Map<String, Object>>) HRMServiceHelper.invokeBizService(WTC_CLOUD_ID,
                APP_ID,
                MY_ATT_AND_LEAVE_SERVICE,
                QUOTA_STATS,
                new Object[]{queryMap}
        );
        if(LOG.isDebugEnabled()){
            LOG.debug("【查询我的假勤定额汇总】结束：result:{}",result);
        }
        return result;
    }
}
