/*
 * Query of the current user's attendance and leave statistics: whose (user, person, employee) and
 * for what (a day, a quota year or an attendance period).
 */
package kd.hros.hraic.inquiry.wtc.dto;

import java.util.Date;

/**
 * A plain mutable carrier with no validation or defaults of its own; userId can be set but has no
 * getter in this class.
 */
public class MyAttAndLeaveStatsQuery {
    /**
     * Primitive long, so an instance that was never given a user holds 0 rather than null.
     */
    private long userId;
    /**
     * Boxed, unlike userId, so personId and employeeId read back as null until they are set.
     */
    private Long personId;
    private Long employeeId;
    private Date queryDetailDate;
    /**
     * Primitive int, so a query that never sets a quota year carries 0.
     */
    private int queryQuotaYear;
    private String queryPeriodId;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Date getQueryDetailDate() {
        return queryDetailDate;
    }

    public void setQueryDetailDate(Date queryDetailDate) {
        this.queryDetailDate = queryDetailDate;
    }

    public int getQueryQuotaYear() {
        return queryQuotaYear;
    }

    public void setQueryQuotaYear(int queryQuotaYear) {
        this.queryQuotaYear = queryQuotaYear;
    }

    public String getQueryPeriodId() {
        return queryPeriodId;
    }

    public void setQueryPeriodId(String queryPeriodId) {
        this.queryPeriodId = queryPeriodId;
    }
}
