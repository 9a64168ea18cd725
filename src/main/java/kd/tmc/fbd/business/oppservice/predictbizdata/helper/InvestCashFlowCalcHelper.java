/*
 * Builds the principal and interest cash flows of an investment record. calcPrincipalPlan replaces
 * the capital entry with two CAPITAL rows for the amount, one at the start date and one at the end
 * date. calcInstPlan fetches the rate set once for the whole span through
 * DepositCashFlowCalcHelper.getRateSet and sorts the plan dates. It then computes each period with
 * the custom-repayment strategy, numbering periods from 1, and writes the results through
 * DepositCashFlowCalcHelper.setRevenueEntry. verifyInput requires every period to have a rate
 * effective on or before its start.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbd.business.oppservice.predictbizdata.bean.InterestCalcParam;
import kd.tmc.fbd.common.enums.CashFlowTypeEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;

/**
 * 根据投资账户进行收益测算
 *
 */
public class InvestCashFlowCalcHelper {

    public static String BIZ_INFO_FIELDS = "biztype,currency,amount,startdate,term,enddate,ratetype,fixrate,planrevenue,referencerate,symbol,basepoint,rateadjustcycletype,rateadjustcycle,rateadjustdate,intcalmethod,basis,repaymentway,stageplan,interestsettledplan,profitscheme";


    /**
     * 初始化本金计划
     * @param predictBizData 基础数据
     */
    public static void calcPrincipalPlan(DynamicObject predictBizData) {
        // Any earlier capital rows, including edits, are discarded on every call.
        DynamicObjectCollection capCashFlows = predictBizData.getDynamicObjectCollection("capcashflowentry");
        capCashFlows.clear();
        // The start-date row is flagged as the initial cash flow. The end-date row carries the
        // same amount unflagged, and both are stamped with the current time.
        DynamicObject initRow = capCashFlows.addNew();
        initRow.set("capdate", predictBizData.getDate("startdate"));
        initRow.set("capamount", predictBizData.getBigDecimal("amount"));
        initRow.set("capmodifydate", TcDateUtils.getCurrentTime());
        initRow.set("capcashtype", CashFlowTypeEnum.CAPITAL.getValue());
        initRow.set("isinitcashflow", true);

        DynamicObject capCashFlow = capCashFlows.addNew();
        capCashFlow.set("capdate", predictBizData.getDate("enddate"));
        capCashFlow.set("capamount", predictBizData.getBigDecimal("amount"));
        capCashFlow.set("capmodifydate", TcDateUtils.getCurrentTime());
        capCashFlow.set("capcashtype", CashFlowTypeEnum.CAPITAL.getValue());
        capCashFlow.set("isinitcashflow", false);

    }

    /**
     * 根据投资信息计算付息计划，并写入收益现金流
     * @param predictBizData 投资信息
     * @param intPlanList 计息计划
     */
    public static void calcInstPlan(DynamicObject predictBizData, List<PlanCallResult> intPlanList) {
        // The principal is the same for every period.
        BigDecimal principle = predictBizData.getBigDecimal("amount");
        Date startDate = predictBizData.getDate("startdate");
        Date endDate = predictBizData.getDate("enddate");
        List<IntBillInfo> intBillList = new ArrayList<>();
        // 获取利率集合——固定利率返回计划收益率，浮动利率返回基准利率+利率调整后的利率列表
        Set<RateInfo> rateSet = DepositCashFlowCalcHelper.getRateSet(predictBizData, startDate, endDate);
        // 按日期从小到大排序
        intPlanList = intPlanList.stream()
                .sorted(Comparator.comparing(PlanCallResult::getBizDate))
                .collect(Collectors.toList());
        // Periods are numbered by sorted position, so the third earliest plan date becomes period
        // 3.
        for (int index = 0; index < intPlanList.size(); index++) {
            PlanCallResult intPlan = intPlanList.get(index);
            //计算参数
            InterestCalcParam calcParam = InterestCalcParam.build(null, rateSet, startDate, intPlan.getBizDate(), principle).setPeriod(index + 1);
            // 得到本次利息金额
            IntBillInfo intBill = calcFinSubBillInt(predictBizData, calcParam);

            // Null bills or bills without an amount are skipped.
            if (EmptyUtil.isNoEmpty(intBill) && EmptyUtil.isNoEmpty(intBill.getAmount())) {
                intBillList.add(intBill);
            }

            // The next period starts at this plan date; the sort above guarantees it never moves
            // backward.
            if (intPlan.getBizDate().after(startDate)) {
                startDate = intPlan.getBizDate();
            }
            
        }
        DepositCashFlowCalcHelper.setRevenueEntry(predictBizData, intBillList);
    }


    /**
     * 计算一期收益
     * @param predictBizData 投资账户
     * @param param 计算参数
     * @return IntBillInfo结构体
     */
    public static IntBillInfo calcFinSubBillInt(DynamicObject predictBizData, InterestCalcParam param) {
        IntCalRequest request = new IntCalRequest();
        BizBillInfo bizBill = getBizBill(predictBizData, param);
        request.setBizBill(bizBill);
        // Copies the rates into a new set, so the request does not share the parameter's
        // collection.
        request.setRateList(new HashSet<>(param.getRateList()));
        // Validation runs before the strategy, so a period with no applicable rate fails early.
        verifyInput(request);
        // Always uses the custom-repayment strategy; the record's own repayment way is not
        // consulted here.
        IIntCallStragety strategy = IntCallFactory.getInstance(RepaymentWayEnum.zdyhk);
        // May return null, which calcInstPlan filters out.
        return strategy.callInt(request);
    }

    /**
     * 返回计息时的单据基础数据
     * @param finBill 投资信息
     * @param param 计算参数
     * @return BizBillInfo 业务单据信息
     */
    private static BizBillInfo getBizBill(DynamicObject finBill, InterestCalcParam param) {
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setLoanAmount(param.getPrinciple());// 使用金额
        bizBill.setBeginDate(param.getBeginDate());
        bizBill.setEndDate(param.getEndDate());
        bizBill.setIntSchemeId(finBill.getDynamicObject("profitscheme").getLong("id"));// 计息方案
        bizBill.setRepayWay(param.getRepayWay());
        bizBill.setBasis(BasisEnum.getEnum(finBill.getString("basis")));
        bizBill.setCurrencyId(finBill.getDynamicObject("currency").getLong("id"));
        // Interest accumulates across segments, amounts are rounded half-up, and the whole period
        // is calculated as one span.
        bizBill.setSettleIntMode(SettleIntModeEnum.gdpljx); //隔段累计计息
        bizBill.setHtRule(param.getIntHTRule());
        bizBill.setRound(RoundRuleEnum.rounded); //四舍五入
        bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
        bizBill.setPeriod(param.getPeriod());
        return bizBill;
    }

    private static void verifyInput(IntCalRequest request) {
        boolean hasEffectiveRate = false;
        for (RateInfo rate : request.getRateList()) {
            // A rate qualifies when it takes effect on or before the period's start. If the only
            // rates take effect after that start, the exception below is thrown.
            if (rate.getEffectiveDate().compareTo(request.getBizBill().getBeginDate()) <= 0) {
                hasEffectiveRate = true;
                break;
            }
        }
        if (!hasEffectiveRate) {
            throw new TmcBizException(TmcErrorCode.COMMON, ResManager.loadKDString("收益计算开始日必须要有可用利率。",
                    "InvestCashFlowCalcHelper_0", "tmc-fbd-business"));
        }
    }


}
