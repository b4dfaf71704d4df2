/*
 * Static wrapper over the wtc cloud's wtp personal attendance period service. It passes an
 * employee id and a date range through HRMServiceHelper.invokeBizService and casts the untyped
 * answer to a list of maps.
 */
package kd.hros.hraic.business.rpc.wtc;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class WTPService {
    private static final Log LOG = LogFactory.getLog(WTPService.class);

        //服务所属云
        private static final String WTC_CLOUD_ID = "wtc";
        //服务所属应用
        private static final String APP_ID_WTP = "wtp";
        //个人考勤期间服务
        private static final String IPER_ATT_PERIOD_SERVICE = "IPerAttPeriodService";
        //获取历史考勤期间
        private static final String GET_PER_ATT_PERIODS = "getPerAttPeriods";

        //个人考勤期间服务
        private static final String SERVICE_NAME_PAP = "IPerAttPeriodService";
        //获取人员在日期所在的考勤期间
        private static final String FUN_NAME_PAP_BY_DATE = "getOnePerAttPeriodByDate";


    /**
     * The generic cast is unchecked, so an answer of a different shape fails only where its
     * elements are read. The arguments go in the order employee id, start date, end date.
     */
    public static List<Map<String, Object>> getPerAttPeriod(long employeeId, Date startDate, Date endDate){
        return (List<Map<String, Object>>) HRMServiceHelper.invokeBizService(WTC_CLOUD_ID, APP_ID_WTP,
                IPER_ATT_PERIOD_SERVICE, GET_PER_ATT_PERIODS, new Object[]{employeeId,startDate, endDate});
    }
}
