/*
 * Platform-library replacement: a piece of an interest period with its floating part.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

public class IntBillDetailExtInfo extends IntBillDetailInfo {

    private BigDecimal floatInt;

    private BigDecimal floatRate;

    private Date beginConfirmDate;

    private Date endConfirmDate;

    private Integer confirmDays;

    public BigDecimal getFloatInt() {
        return floatInt;
    }

    public void setFloatInt(BigDecimal floatInt) {
        this.floatInt = floatInt;
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
    }

    public Date getBeginConfirmDate() {
        return beginConfirmDate;
    }

    public Date getEndConfirmDate() {
        return endConfirmDate;
    }

    public Integer getConfirmDays() {
        return confirmDays;
    }

}
