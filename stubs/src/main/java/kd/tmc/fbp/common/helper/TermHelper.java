/*
 * Platform-library replacement: terms as text of years, months and days ("1y6m", "3m10d"), and
 * the days of a year of a day-count basis.
 */
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.tmc.fbp.common.enums.BasisEnum;

public class TermHelper {

    private static final Pattern TERM_PART = Pattern.compile("(\\d+)([ymd])");

    /** The term from start to end: whole years, then whole months, then the days left. */
    public static String getTerm_ymd(Date start, Date end) {
        int months = 0;
        while (!addMonths(start, months + 1).after(end)) {
            months++;
        }
        // Whole days, rounded: a day of a clock change is an hour shorter or longer.
        long days = Math.round((end.getTime() - addMonths(start, months).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        StringBuilder term = new StringBuilder();
        if (months / 12 > 0) {
            term.append(months / 12).append('y');
        }
        if (months % 12 > 0) {
            term.append(months % 12).append('m');
        }
        if (days > 0 || term.length() == 0) {
            term.append(days).append('d');
        }
        return term.toString();
    }

    /** The date that the term reaches from the base date. */
    public static Date getDateByBaseDate4ymd(String term, Date baseDate) {
        int months = 0;
        int days = 0;
        Matcher part = TERM_PART.matcher(term);
        while (part.find()) {
            int count = Integer.parseInt(part.group(1));
            switch (part.group(2)) {
                case "y":
                    months += 12 * count;
                    break;
                case "m":
                    months += count;
                    break;
                default:
                    days += count;
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(addMonths(baseDate, months));
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** 360 for the 360-day bases, 365 otherwise. */
    public static int getBasis_YearDay(Date start, Date end, BasisEnum basis) {
        return basis == BasisEnum.Actual_360 || basis == BasisEnum.DEP_30_360 ? 360 : 365;
    }

    private static Date addMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }
}
