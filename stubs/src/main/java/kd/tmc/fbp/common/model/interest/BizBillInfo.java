/*
 * Platform-library replacement: the business bill that an interest calculation runs on.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;

public class BizBillInfo {

    private BigDecimal loanAmount;

    private Date beginDate;

    private Date endDate;

    private BasisEnum basis;

    private Long currencyId;

    private Long intSchemeId;

    private Long repaySchemeId;

    private RepaymentWayEnum repayWay;

    private IntHTRuleEnum htRule;

    private IntCalMethodEnum intCalMethod;

    private int period;

    private BigDecimal lastTotalInt;

    private Integer scale;

    private SettleIntModeEnum settleIntMode;

    private RoundRuleEnum round;

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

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

    public BasisEnum getBasis() {
        return basis;
    }

    public void setBasis(BasisEnum basis) {
        this.basis = basis;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getIntSchemeId() {
        return intSchemeId;
    }

    public void setIntSchemeId(Long intSchemeId) {
        this.intSchemeId = intSchemeId;
    }

    public void setRepaySchemeId(Long repaySchemeId) {
        this.repaySchemeId = repaySchemeId;
    }

    public RepaymentWayEnum getRepayWay() {
        return repayWay;
    }

    public void setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
    }

    public void setHtRule(IntHTRuleEnum htRule) {
        this.htRule = htRule;
    }

    public void setIntCalMethod(IntCalMethodEnum intCalMethod) {
        this.intCalMethod = intCalMethod;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public void setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public void setSettleIntMode(SettleIntModeEnum settleIntMode) {
        this.settleIntMode = settleIntMode;
    }

    public void setRound(RoundRuleEnum round) {
        this.round = round;
    }
}
