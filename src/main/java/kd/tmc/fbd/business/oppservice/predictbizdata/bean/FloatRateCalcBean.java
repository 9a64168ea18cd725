/*
 * Serializable bean carrying the inputs of a floating-rate calculation: start, confirm and end
 * dates, loan rate, reference rate number, base point with its sign, and the interest-adjustment
 * schedule. Every setter returns the same instance, so a caller starts from newInstance() and
 * chains the fields it needs. getRatePointWithSign is the only derived value, and it combines
 * rateBasePoint with rateSign.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 浮动利率计算Bean
 */
public class FloatRateCalcBean implements Serializable {
    private String rateAdjustStyle;

    private Date startDate;

    private Date confirmDate;

    private Date endDate;

    /**
     * Stored as given; nothing in this class uses it to work out another value.
     */
    private BigDecimal loanRate;

    private String refRateNum;

    /**
     * Only the subtract case matters here: getRatePointWithSign negates the base point when this
     * sign counts as subtract.
     */
    private String rateSign;

    /**
     * Holds the base point without its direction; callers needing the signed value should use
     * getRatePointWithSign.
     */
    private BigDecimal rateBasePoint;
    /**
     * 首次调息日期（定期利率定调息）
     */
    private Date firstAdjustDate;

    /**
     * Read through isFirstAdjust() and written through setFirstAdjust; it defaults to false until
     * set.
     */
    private boolean isFirstAdjust;
    /**
     * 利率调息周期类型
     */
    private String rateAdjustType;
    /**
     * 调息周期，年/月/日
     */
    private Integer  rateAdjustCycle;

    /**
     * Returns a bean with every field null (isFirstAdjust false), ready for chained setters.
     */
    public static FloatRateCalcBean newInstance() {
        return new FloatRateCalcBean();
    }

    public String getRateAdjustStyle() {
        return rateAdjustStyle;
    }

    public FloatRateCalcBean setRateAdjustStyle(String rateAdjustStyle) {
        this.rateAdjustStyle = rateAdjustStyle;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public FloatRateCalcBean setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public FloatRateCalcBean setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public String getRefRateNum() {
        return refRateNum;
    }

    public FloatRateCalcBean setRefRateNum(String refRateNum) {
        this.refRateNum = refRateNum;
        return this;
    }

    public String getRateSign() {
        return rateSign;
    }

    public FloatRateCalcBean setRateSign(String rateSign) {
        this.rateSign = rateSign;
        return this;
    }

    public BigDecimal getRateBasePoint() {
        return rateBasePoint;
    }

    public FloatRateCalcBean setRateBasePoint(BigDecimal rateBasePoint) {
        this.rateBasePoint = rateBasePoint;
        return this;
    }

    public Date getFirstAdjustDate() {
        return firstAdjustDate;
    }

    public FloatRateCalcBean setFirstAdjustDate(Date firstAdjustDate) {
        this.firstAdjustDate = firstAdjustDate;
        return this;
    }

    public String getRateAdjustType() {
        return rateAdjustType;
    }

    public FloatRateCalcBean setRateAdjustType(String rateAdjustType) {
        this.rateAdjustType = rateAdjustType;
        return this;
    }

    public Integer getRateAdjustCycle() {
        return rateAdjustCycle;
    }

    public FloatRateCalcBean setRateAdjustCycle(Integer rateAdjustCycle) {
        this.rateAdjustCycle = rateAdjustCycle;
        return this;
    }

    public BigDecimal getLoanRate() {
        return loanRate;
    }

    public FloatRateCalcBean setLoanRate(BigDecimal loanRate) {
        this.loanRate = loanRate;
        return this;
    }

    public boolean isFirstAdjust() {
        return isFirstAdjust;
    }

    /**
     * The setter drops the "is" prefix of the field name, so bean-style tools see the property as
     * firstAdjust.
     */
    public FloatRateCalcBean setFirstAdjust(boolean firstAdjust) {
        isFirstAdjust = firstAdjust;
        return this;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public FloatRateCalcBean setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
        return this;
    }

    /**
     * Returns zero when no base point is set. Otherwise it returns the point negated when rateSign
     * is a subtract sign, or as stored in every other case, including an empty sign. For example,
     * 50 with a subtract sign gives -50, and 50 with no sign gives 50.
     */
    public BigDecimal getRatePointWithSign() {
        if (EmptyUtil.isEmpty(rateBasePoint)) {
            return BigDecimal.ZERO;
        }
        // 利率基点用正负号控制
        return EmptyUtil.isNoEmpty(rateSign) && RateSignEnum.isSubtract(rateSign) ? rateBasePoint.negate() : rateBasePoint;
    }

}
