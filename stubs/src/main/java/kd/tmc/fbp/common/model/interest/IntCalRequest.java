/*
 * Platform-library replacement: one interest calculation: the bill, its rates and its repayments.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.List;
import java.util.Set;

public class IntCalRequest {

    private BizBillInfo bizBill;

    private Set<RateInfo> rateList;

    private List<PlanCallResult> repayList;

    private boolean preInt;

    public BizBillInfo getBizBill() {
        return bizBill;
    }

    public void setBizBill(BizBillInfo bizBill) {
        this.bizBill = bizBill;
    }

    public Set<RateInfo> getRateList() {
        return rateList;
    }

    public void setRateList(Set<RateInfo> rateList) {
        this.rateList = rateList;
    }

    public List<PlanCallResult> getRepayList() {
        return repayList;
    }

    public void setRepayList(List<PlanCallResult> repayList) {
        this.repayList = repayList;
    }

    public void setPreInt(boolean preInt) {
        this.preInt = preInt;
    }
}
