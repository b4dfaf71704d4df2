/*
 * Declares the current user's attendance enquiries: daily detail and yearly quota as JSON text,
 * and period summary as a map.
 */
package kd.hros.hraic.business.enquiry;

import java.util.Date;
import java.util.Map;

public interface IMyAttEnquiryService {

    /**
     * 我的考勤户口
     */
    String askMyDailyDetail(Date queryDetailDate);

    /**
     * 我的假期额度
     */
    String askMyQuota(int year);

    /**
     * 我的期间合计
     */
    Map<String, Object> askMyPeriodSummary(Date startDate, Date endDate);


}
