/*
 * Day-precision date ranges relative to today, as used by the relative-date rule operators. Every
 * date is midnight in the default time zone, and every range includes both ends; weeks run Monday
 * to Sunday.
 */
package kd.hros.hraic.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import kd.bos.dataentity.Tuple;

public class DateUtils {

    /**
     * Midnight at the start of the current day, in the default time zone.
     */
    public static Date getTodayTruncate() {
        return toDate(LocalDate.now());
    }

    /**
     * 日期所在周的周一和周日
     */
    public static Tuple<Date, Date> getWeekInfo(Date date) {
        // The instant is turned into a local date in the default zone. with(DayOfWeek.MONDAY) then
        // moves to the Monday of that ISO week, so a Sunday maps to the Monday six days earlier,
        // and the range ends on that Sunday.
        LocalDate monday = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().with(DayOfWeek.MONDAY);
        return range(monday, monday.plusDays(6));
    }

    public static Date getLastDayOfCurrentMonth() {
        return toDate(LocalDate.now().with(TemporalAdjusters.lastDayOfMonth()));
    }

    public static Date getLastMonthStartDate() {
        // minusMonths runs before withDayOfMonth(1), which keeps the year right in month 1: the
        // result is the first day of month 12 of the previous year.
        return toDate(LocalDate.now().minusMonths(1).withDayOfMonth(1));
    }

    public static Date getLastMonthEndDate() {
        // The first of this month minus one day is the last day of the previous month, whatever
        // its length. This also holds across a year change.
        return toDate(LocalDate.now().withDayOfMonth(1).minusDays(1));
    }

    public static Date getNextMonthStartDate() {
        return toDate(LocalDate.now().plusMonths(1).withDayOfMonth(1));
    }

    public static Date getNextMonthEndDate() {
        return toDate(LocalDate.now().plusMonths(1).with(TemporalAdjusters.lastDayOfMonth()));
    }

    /**
     * 近三个月：三个月前的今天至今天
     */
    public static Tuple<Date, Date> getLastThreeMonthInfo() {
        // minusMonths clamps to the last valid day of the target month. On day 31 of a month, the
        // range can start on day 28, 29 or 30 of the month three back.
        return range(LocalDate.now().minusMonths(3), LocalDate.now());
    }

    /**
     * 未来三个月：今天至三个月后的今天
     */
    public static Tuple<Date, Date> getNextThreeMonthInfo() {
        return range(LocalDate.now(), LocalDate.now().plusMonths(3));
    }

    public static Tuple<Date, Date> getCurrentQuarterInfo() {
        return quarter(0);
    }

    public static Tuple<Date, Date> getLastQuarterInfo() {
        return quarter(-1);
    }

    public static Tuple<Date, Date> getNextQuarterInfo() {
        return quarter(1);
    }

    public static Date getLastDayOfCurrentYear() {
        return toDate(LocalDate.now().with(TemporalAdjusters.lastDayOfYear()));
    }

    public static Date getLastYearStartDate() {
        return toDate(LocalDate.now().minusYears(1).withDayOfYear(1));
    }

    public static Date getThisYearBeginDate() {
        return toDate(LocalDate.now().withDayOfYear(1));
    }

    public static Date getNextYearStartDate() {
        return toDate(LocalDate.now().plusYears(1).withDayOfYear(1));
    }

    public static Date getNextYearEndDate() {
        return toDate(LocalDate.now().plusYears(1).with(TemporalAdjusters.lastDayOfYear()));
    }

    /**
     * 相对本季度偏移 offset 个季度的首日和末日
     */
    private static Tuple<Date, Date> quarter(int offset) {
        LocalDate today = LocalDate.now();
        // Integer division finds the first month of the quarter: month 8 gives (8-1)/3*3+1 = 7.
        // withDayOfMonth(1) runs first, so changing the month never meets an invalid day.
        // plusMonths(3*offset) then shifts whole quarters across year ends: offset -1 in month 2
        // gives month 10 of the previous year.
        LocalDate start = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).plusMonths(3L * offset);
        // Three months on, minus one day, is the last day of the quarter: a start in month 7 ends
        // on the last day of month 9.
        return range(start, start.plusMonths(3).minusDays(1));
    }

    private static Tuple<Date, Date> range(LocalDate start, LocalDate end) {
        return Tuple.create(toDate(start), toDate(end));
    }

    private static Date toDate(LocalDate date) {
        // Every returned Date goes through here, so all results depend on the JVM's default zone.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
