/*
 * Computes financing and corporate lending cash flows. The principal entry is rebuilt from a
 * repayment plan generated from the record's amount, dates, stage plan, repayment way and
 * currency. Rate adjustment rows are rebuilt from the finance helper's list, and interest is left
 * entirely to that helper. The initial principal row is inward and the repayment rows are outward,
 * which the two field-name methods reflect.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.service;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbd.business.oppservice.predictbizdata.bean.RateAdjustBean;
import kd.tmc.fbd.business.oppservice.predictbizdata.helper.FinanceCashFlowCalcHelper;
import kd.tmc.fbd.common.enums.CashFlowTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanRequest;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;
import kd.tmc.fbp.service.inst.plan.RepayPlanCallStragety;

public class FinanceBizCashFlowCalculateService extends AbstractCashFlowCalculateService {

    @Override
    protected void calculatePrincipalCashFlow(DynamicObject predictBizData) {
        // 计划生成
        RepayPlanCallStragety repayPlanCallStragety = PlanCallStragetyFactory.createRepayPlanCallStragety();
        List<PlanCallResult> planCallResultList = repayPlanCallStragety.callPlan(genRepayPlanRequest(predictBizData));
        DynamicObjectCollection entry = predictBizData.getDynamicObjectCollection("capcashflowentry");
        // Clearing first makes each run replace the entry rather than append to it, so repeated
        // executes do not duplicate rows.
        entry.clear();
        // The first row always stands for the full amount received on the start date. Its
        // isinitcashflow flag tells fillCashItem to give it "inwardcashitem".
        DynamicObject initRow = entry.addNew();
        initRow.set("capdate", predictBizData.getDate("startdate"));
        initRow.set("capamount", predictBizData.getBigDecimal("amount"));
        initRow.set("capmodifydate", DateUtils.getCurrentTime());
        initRow.set("capcashtype", CashFlowTypeEnum.CAPITAL.getValue());
        initRow.set("isinitcashflow", true);

        // With an empty plan, the entry holds only the initial row; otherwise one row is added for
        // each plan result, using its business date and principal.
        if(!EmptyUtil.isEmpty(planCallResultList)){
            for (PlanCallResult repayPlan : planCallResultList) {
                DynamicObject newRow = entry.addNew();
                newRow.set("capdate", repayPlan.getBizDate());
                newRow.set("capamount", repayPlan.getPrinciple());
                newRow.set("capmodifydate", DateUtils.getCurrentTime());
                newRow.set("capcashtype", CashFlowTypeEnum.CAPITAL.getValue());
                newRow.set("isinitcashflow", false);
            }
        }
    }

    @Override
    protected void calculateRateAdjustRecord(DynamicObject predictBizData) {
        // The rows are sorted by effect date, but only the confirm date, year rate and modify date
        // are copied into each row.
        List<RateAdjustBean> rateAdjustList = FinanceCashFlowCalcHelper.calcRateAdjustRecord(predictBizData);

        DynamicObjectCollection rateAdjustEntry = predictBizData.getDynamicObjectCollection("rateadjustentry");
        // Cleared even when the helper returns nothing, so stale adjustment rows never survive a
        // recalculation.
        rateAdjustEntry.clear();
        if(!EmptyUtil.isEmpty(rateAdjustList)){
            //进行生效日期排序
            rateAdjustList.sort(Comparator.comparing(RateAdjustBean::getEffectDate));
            for (RateAdjustBean rateAdjustBean : rateAdjustList) {
                DynamicObject row = rateAdjustEntry.addNew();
                row.set("raconfirmdate", rateAdjustBean.getConfirmDate());
                row.set("rarate", rateAdjustBean.getYearRate());
                row.set("ramodifydate", rateAdjustBean.getModifyDate());
            }
        }
    }

    @Override
    protected void calculateInterestCashFlow(DynamicObject predictBizData) {
        FinanceCashFlowCalcHelper.calcFinanceInst(predictBizData);
    }

    /**
     * Enum valueOf throws IllegalArgumentException if "repaymentway" does not match a
     * RepaymentWayEnum constant name exactly, and NullPointerException if it is null.
     */
    private static RepayPlanRequest genRepayPlanRequest(DynamicObject predictBizData) {
        RepayPlanRequest request = new RepayPlanRequest();
        request.setLoanAmount(predictBizData.getBigDecimal("amount"));
        request.setLoanDate(predictBizData.getDate("startdate"));
        request.setExpiredate(predictBizData.getDate("enddate"));
        request.setRepayScheme(predictBizData.getDynamicObject("stageplan"));
        request.setRepayWay(RepaymentWayEnum.valueOf(predictBizData.getString("repaymentway")));
        request.setCurrency(predictBizData.getDynamicObject("currency"));
        return request;
    }

    @Override
    protected String getCapCashItemFieldName(DynamicObject predictBizData) {
        // Repayments leave the borrower, so non-initial principal rows take the outward item.
        return "outcashitem";
    }

    @Override
    protected String getInitCapCashItemFieldName(DynamicObject predictBizData) {
        // The initial drawdown arrives, so the flagged initial row takes the inward item.
        return "inwardcashitem";
    }
}
