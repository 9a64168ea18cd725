/*
 * Platform-library replacement: a scheme's period, its months and its day of month.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.List;

import kd.tmc.fbp.common.enums.RepaySchemeEnum;

public class RepaySchemeInfo {

    private RepaySchemeEnum repayScheme;

    private List<Integer> repayMonths;

    private Integer repayDay;

    private int offetDay;

    private int days;

    private boolean repayMonthSettle;

    public RepaySchemeEnum getRepayScheme() {
        return repayScheme;
    }

    public void setRepayScheme(RepaySchemeEnum repayScheme) {
        this.repayScheme = repayScheme;
    }

    public List<Integer> getRepayMonths() {
        return repayMonths;
    }

    public void setRepayMonths(List<Integer> repayMonths) {
        this.repayMonths = repayMonths;
    }

    public Integer getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(Integer repayDay) {
        this.repayDay = repayDay;
    }

    public void setOffetDay(int offetDay) {
        this.offetDay = offetDay;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setRepayMonthSettle(boolean repayMonthSettle) {
        this.repayMonthSettle = repayMonthSettle;
    }
}
