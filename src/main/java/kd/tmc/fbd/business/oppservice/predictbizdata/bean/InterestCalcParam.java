/*
 * Gathers the inputs of one interest calculation: repayment plan, rate set, date range, principal,
 * term, repayment way, head/tail day rule, scale, prepaid-interest and SOFR floating options, and
 * a last total interest. build fills the core fields through chained setters, each of which
 * returns the same instance. The short build overload supplies defaults of period 0, repayment way
 * zdyhk, the headnotail rule and no prepaid interest. clone produces a new instance through build
 * and the remaining setters rather than Object.clone.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateExtInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;

/**
 * clone never calls super.clone, so Cloneable here does not rely on field-by-field copying by the
 * JVM.
 */
public class InterestCalcParam implements Cloneable{
    /**
     * 还本计划列表
     */
    private List<PlanCallResult> repayPlanList;
    /**
     * 基础利率、基础浮息
     */
    private Set<RateInfo> rateList;
    /**
     * 开始计算日期
     */
    private Date beginDate;
    /**
     * 结束计算日期
     */
    private Date endDate;
    /**
     * 本金,企业借款的还本计划里含本金
     */
    private BigDecimal principle;
    /**
     * 期限，起息日至到期日的期限，若非按月或按日，传0即可
     */
    private int period = 0;
    /**
     * 还款方式
     */
    private RepaymentWayEnum repayWay;
    /**
     * 算头不算尾，算尾不算头
     */
    private IntHTRuleEnum intHTRule;
    /**
     * 卡片精度、日均精度
     */
    private Integer scale;
    /**
     * 是否预收息、贴现类
     */
    private boolean isPreInt = false;
    /**
     * 当前SOFR浮息列表
     */
    private List<RateExtInfo> floatRateList;
    /**
     * 是否SOFR浮息
     */
    private boolean isSofrFloatInt = false;
    /**
     * 最后总收息/付息
     */
    private BigDecimal lastTotalInt;

    /**
     * The setters run in a different order from the parameters, but each one writes a separate
     * field, so the order has no effect. After build, scale, floatRateList and lastTotalInt are
     * still null and isSofrFloatInt is still false.
     */
    public static InterestCalcParam build(List<PlanCallResult> repayPlanList, Set<RateInfo> rateList, Date beginDate,
            Date endDate, BigDecimal principle, int period, RepaymentWayEnum repayWay, IntHTRuleEnum intHTRule,
            boolean isPreInt) {

        return new InterestCalcParam().setRepayPlanList(repayPlanList).setRateList(rateList).setBeginDate(beginDate)
                .setEndDate(endDate).setPrinciple(principle).setRepayWay(repayWay).setPeriod(period)
                .setIntHTRule(intHTRule).setPreInt(isPreInt);
    }

    public static InterestCalcParam build(List<PlanCallResult> repayPlanList, Set<RateInfo> rateList, Date beginDate,
            Date endDate, BigDecimal principle) {

        // For callers that only have a plan, rates, dates and principal; a period of 0 matches the
        // field note for terms that are not counted by month or by day.
        return build(repayPlanList, rateList, beginDate, endDate, principle, 0, RepaymentWayEnum.zdyhk, IntHTRuleEnum.headnotail, false);
    }

    public List<PlanCallResult> getRepayPlanList() {
        return repayPlanList;
    }

    public InterestCalcParam setRepayPlanList(List<PlanCallResult> repayPlanList) {
        this.repayPlanList = repayPlanList;
        return this;
    }

    public Set<RateInfo> getRateList() {
        return rateList;
    }

    public InterestCalcParam setRateList(Set<RateInfo> rateList) {
        this.rateList = rateList;
        return this;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public InterestCalcParam setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public InterestCalcParam setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public InterestCalcParam setPrinciple(BigDecimal principle) {
        this.principle = principle;
        return this;
    }

    public int getPeriod() {
        return period;
    }

    public InterestCalcParam setPeriod(int period) {
        this.period = period;
        return this;
    }

    public RepaymentWayEnum getRepayWay() {
        return repayWay;
    }

    public InterestCalcParam setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
        return this;
    }

    public IntHTRuleEnum getIntHTRule() {
        return intHTRule;
    }

    public InterestCalcParam setIntHTRule(IntHTRuleEnum intHTRule) {
        this.intHTRule = intHTRule;
        return this;
    }

    /**
     * Returns an Integer that stays null until set, unlike period, which starts at 0.
     */
    public Integer getScale() {
        return scale;
    }

    public InterestCalcParam setScale(Integer scale) {
        this.scale = scale;
        return this;
    }

    /**
     * False unless set through build or setPreInt.
     */
    public boolean isPreInt() {
        return isPreInt;
    }

    public InterestCalcParam setPreInt(boolean preInt) {
        isPreInt = preInt;
        return this;
    }

    public List<RateExtInfo> getFloatRateList() {
        return floatRateList;
    }

    public InterestCalcParam setFloatRateList(List<RateExtInfo> floatRateList) {
        this.floatRateList = floatRateList;
        return this;
    }

    /**
     * False unless setSofrFloatInt is called, since neither build overload takes this flag.
     */
    public boolean isSofrFloatInt() {
        return isSofrFloatInt;
    }

    public InterestCalcParam setSofrFloatInt(boolean sofrFloatInt) {
        isSofrFloatInt = sofrFloatInt;
        return this;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public InterestCalcParam setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
        return this;
    }

    /**
     * The copy is shallow: the plan list, rate set, floating rate list, dates and amounts are the
     * same objects as the original's, so changing one of these objects affects both instances.
     */
    @Override
    public InterestCalcParam clone() {
        // Reuses the full build overload so that the core fields come from one place, then chains
        // scale, the SOFR flag, its floating rate list and lastTotalInt onto the result.
        return InterestCalcParam.build(this.repayPlanList, this.rateList, this.beginDate, this.endDate,
                this.principle, this.period, this.repayWay, this.intHTRule, this.isPreInt)
                .setScale(this.scale)
                .setSofrFloatInt(this.isSofrFloatInt)
                .setFloatRateList(this.floatRateList)
                .setLastTotalInt(this.lastTotalInt);
    }
}
