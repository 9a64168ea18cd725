/*
 * Serializable record of one floating-rate adjustment: its confirm and effective dates, the annual
 * base rate, a remark, and who modified it and when. Setters return the same instance, so an entry
 * is built by chaining from newInstance().
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 浮动利率调整日期设定Bean
 */
public class RateAdjustBean implements Serializable {

    /**
     * Kept apart from effectDate; nothing in this class links the two dates or enforces an order
     * between them.
     */
    private Date confirmDate;
    /**
     * 生效日期
     */
    private Date effectDate;
    /**
     * 基准利率
     */
    private BigDecimal yearRate;
    /**
     * 备注
     */
    private String remark;
    /**
     * 修改人
     */
    private Long modifier;
    /**
     * 修改时间
     */
    private Date modifyDate;

    /**
     * Every field is null until its setter is called.
     */
    public static RateAdjustBean newInstance() {
        return new RateAdjustBean();
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public RateAdjustBean setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
        return this;
    }

    public BigDecimal getYearRate() {
        return yearRate;
    }

    /**
     * yearRate is stored exactly as given, with no scale or rounding applied here.
     */
    public RateAdjustBean setYearRate(BigDecimal yearRate) {
        this.yearRate = yearRate;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public RateAdjustBean setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public Long getModifier() {
        return modifier;
    }

    /**
     * modifier is a boxed Long, so an entry that was never modified can leave it null.
     */
    public RateAdjustBean setModifier(Long modifier) {
        this.modifier = modifier;
        return this;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public RateAdjustBean setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
        return this;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public RateAdjustBean setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
        return this;
    }
}
