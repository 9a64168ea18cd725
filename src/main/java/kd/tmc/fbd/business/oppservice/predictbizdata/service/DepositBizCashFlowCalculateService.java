/*
 * Computes deposit cash flows. The principal plan uses the invest helper, just as the invest
 * service does, and rate adjustment records are cleared rather than calculated. Interest comes
 * from the revenue plan strategy between the start and end dates. Principal rows get cash items
 * with directions opposite to financing: "outcashitem" for the initial row and "inwardcashitem"
 * for the others.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbd.business.oppservice.predictbizdata.helper.DepositCashFlowCalcHelper;
import kd.tmc.fbd.business.oppservice.predictbizdata.helper.InvestCashFlowCalcHelper;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;

public class DepositBizCashFlowCalculateService extends AbstractCashFlowCalculateService{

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
        // The repay way is fixed to dqhbdqhx instead of being read from the record, and the scheme
        // info comes from the deposit helper; the resulting plan rows are written into the record
        // by DepositCashFlowCalcHelper.
        RepayPlanCallRequest callRequest = new RepayPlanCallRequest();
        callRequest.setBeginDate(predictBizData.getDate("startdate"))
                .setEndDate(predictBizData.getDate("enddate"))
                .setRepayWay(RepaymentWayEnum.dqhbdqhx)
                .setSchemeInfo(DepositCashFlowCalcHelper.getRepaySchemeInfo(predictBizData));

        List<PlanCallResult> callResults = PlanCallStragetyFactory.createRevenuePlanCallStragety().createPlan(callRequest);

        DepositCashFlowCalcHelper.calcInstPlan(predictBizData,callResults);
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
