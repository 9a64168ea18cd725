/*
 * Platform-library replacement: one piece of an interest period.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.IntTypeEnum;

public class IntBillDetailInfo {

    private Date beginDate;

    private Date endDate;

    private int days;

    private BigDecimal principle;

    private BigDecimal rate;

    private BigDecimal amount;

    private IntTypeEnum intType;

    private BigDecimal lastTotalInt;

    private BigDecimal curTotalInt;

    private int yearDays;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public IntTypeEnum getIntType() {
        return intType;
    }

    public void setIntType(IntTypeEnum intType) {
        this.intType = intType;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public void setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
    }

    public BigDecimal getCurTotalInt() {
        return curTotalInt;
    }

    public void setCurTotalInt(BigDecimal curTotalInt) {
        this.curTotalInt = curTotalInt;
    }

    public int getYearDays() {
        return yearDays;
    }

    public void setYearDays(int yearDays) {
        this.yearDays = yearDays;
    }
}
