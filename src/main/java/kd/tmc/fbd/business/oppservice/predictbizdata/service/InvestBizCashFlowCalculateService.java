/*
 * Computes investment cash flows. The principal plan and the writing of interest results share the
 * invest helper, while rate adjustments are cleared through the deposit helper, as for deposits.
 * Interest uses a revenue plan with custom repayment and no balance list. Principal rows get
 * "outcashitem" for the initial row and "inwardcashitem" for the rest.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbd.business.oppservice.predictbizdata.helper.DepositCashFlowCalcHelper;
import kd.tmc.fbd.business.oppservice.predictbizdata.helper.InvestCashFlowCalcHelper;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.service.inst.plan.RevenuePlanCallStragety;

public class InvestBizCashFlowCalculateService extends AbstractCashFlowCalculateService {

    @Override
    protected void calculatePrincipalCashFlow(DynamicObject predictBizData) {
        InvestCashFlowCalcHelper.calcPrincipalPlan(predictBizData);
    }

    @Override
    protected void calculateRateAdjustRecord(DynamicObject predictBizData) {
        DepositCashFlowCalcHelper.clearRateAdjust(predictBizData);
    }

    @Override
    protected void calculateInterestCashFlow(DynamicObject predictBizData) {
        // Unlike the deposit service, this one fixes the repay way to zdyhk and the settle mode to
        // gdpljx, and passes an empty balance list. It also creates RevenuePlanCallStragety
        // directly rather than through PlanCallStragetyFactory.
        RepayPlanCallRequest request = new RepayPlanCallRequest();
        request.setBeginDate(predictBizData.getDate("startdate"))
                .setEndDate(predictBizData.getDate("enddate"))
                .setRepayWay(RepaymentWayEnum.zdyhk)
                .setBalanceList(Collections.emptyList())
                .setSettleIntMode(SettleIntModeEnum.gdpljx)
                .setSchemeInfo(DepositCashFlowCalcHelper.getRepaySchemeInfo(predictBizData));

        List<PlanCallResult> planCallResults = new RevenuePlanCallStragety().createPlan(request);
        InvestCashFlowCalcHelper.calcInstPlan(predictBizData,planCallResults);
    }

    @Override
    protected String getCapCashItemFieldName(DynamicObject predictBizData) {
        // Used for principal rows whose isinitcashflow flag is false.
        return "inwardcashitem";
    }

    @Override
    protected String getInitCapCashItemFieldName(DynamicObject predictBizData) {
        // Used for the principal row flagged isinitcashflow.
        return "outcashitem";
    }
}
