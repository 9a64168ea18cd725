/*
 * Platform-library replacement: a rate with its confirm date and its normal and floating parts.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RateExtInfo extends RateInfo {

    private Date confirmDate;

    private BigDecimal floatRate;

    private BigDecimal normalRate;

    public Date getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
    }

    public BigDecimal getNormalRate() {
        return normalRate;
    }

    public void setNormalRate(BigDecimal normalRate) {
        this.normalRate = normalRate;
    }

    public static RateExtInfo clone(RateExtInfo source) {
        RateExtInfo copy = new RateExtInfo();
        copy.setEffectiveDate(source.getEffectiveDate());
        copy.setRate(source.getRate());
        copy.setConfirmDate(source.getConfirmDate());
        copy.setFloatRate(source.getFloatRate());
        copy.setNormalRate(source.getNormalRate());
        return copy;
    }

    /** Copies of the rates, with their floating parts, as the engine's rate set. */
    public static Set<RateInfo> convertRateInfo(List<RateExtInfo> rates) {
        Set<RateInfo> converted = new HashSet<>();
        for (RateExtInfo rate : rates) {
            converted.add(clone(rate));
        }
        return converted;
    }
}
