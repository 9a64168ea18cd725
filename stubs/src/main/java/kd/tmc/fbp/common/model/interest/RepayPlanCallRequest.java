/*
 * Platform-library replacement: the input of a revenue plan.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;

public class RepayPlanCallRequest {

    private Date beginDate;

    private Date endDate;

    private RepaymentWayEnum repayWay;

    private RepaySchemeInfo schemeInfo;

    private List<PlanCallResult> balanceList;

    private SettleIntModeEnum settleIntMode;

    public Date getBeginDate() {
        return beginDate;
    }

    public RepayPlanCallRequest setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public RepayPlanCallRequest setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public RepayPlanCallRequest setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
        return this;
    }

    public RepaySchemeInfo getSchemeInfo() {
        return schemeInfo;
    }

    public RepayPlanCallRequest setSchemeInfo(RepaySchemeInfo schemeInfo) {
        this.schemeInfo = schemeInfo;
        return this;
    }

    public RepayPlanCallRequest setBalanceList(List<PlanCallResult> balanceList) {
        this.balanceList = balanceList;
        return this;
    }

    public RepayPlanCallRequest setSettleIntMode(SettleIntModeEnum settleIntMode) {
        this.settleIntMode = settleIntMode;
        return this;
    }
}
