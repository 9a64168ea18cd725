/*
 * Platform-library replacement: the dates of a plan. They end with the end date and otherwise
 * hold the scheme's dates strictly between begin and end: on the scheme's day of month, else the
 * begin date's day, cut to the month's length; every month, three, six or twelve after begin, or
 * only in the months that the scheme lists. A custom or unknown scheme has no date between.
 */
package kd.tmc.fbp.service.inst.plan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;

class PlanDates {

    static List<Date> between(Date begin, Date end, RepaySchemeEnum scheme, Integer day, List<Integer> months) {
        List<Date> dates = new ArrayList<>();
        boolean listed = months != null && !months.isEmpty();
        if (scheme != null && scheme.getMonths() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(begin);
            int dayOfMonth = day == null ? calendar.get(Calendar.DAY_OF_MONTH) : day;
            int step = listed ? 1 : scheme.getMonths();
            for (int count = step; ; count += step) {
                calendar.setTime(begin);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, count);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                Date date = calendar.getTime();
                if (!date.before(end)) {
                    break;
                }
                if (date.after(begin) && (!listed || months.contains(calendar.get(Calendar.MONTH) + 1))) {
                    dates.add(date);
                }
            }
        }
        dates.add(end);
        return dates;
    }

    /** The dates of a scheme object: its period in the given field, its "day" and its "month" list. */
    static List<Date> ofScheme(Date begin, Date end, DynamicObject scheme, String periodField) {
        String day = scheme.getString("day");
        return between(begin, end, RepaySchemeEnum.getByValue(scheme.getString(periodField)),
                EmptyUtil.isNotBlank(day) ? Integer.valueOf(day) : null, ListUtils.strToIntList(scheme.getString("month")));
    }

    /** One plan row, without principal, per date. */
    static List<PlanCallResult> toPlan(List<Date> dates) {
        List<PlanCallResult> plan = new ArrayList<>();
        for (Date date : dates) {
            PlanCallResult row = new PlanCallResult();
            row.setBizDate(date);
            plan.add(row);
        }
        return plan;
    }
}
