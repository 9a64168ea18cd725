/*
 * Computes the expected interest cash flows of a deposit record and writes them into its revenue
 * entry. calcInstPlan walks the interest plan dates, and for each period getBizBill and getRateSet
 * turn the record's fields into a request for the interest strategy that IntCallFactory returns.
 * Results that have an amount are collected, and setRevenueEntry then rebuilds the
 * "incashflowtentry" rows and their detail sub-rows from them. The rate set is either one fixed
 * rate from "planrevenue" or market reference rates shifted by the basis-point adjustment. Any
 * single result above RATE_MAX aborts with a business exception.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbd.common.enums.CashFlowTypeEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;

public class DepositCashFlowCalcHelper {

    /**
     * Upper bound of 10^13 on one computed interest amount, checked by validateIntMaxValue; 10^13
     * is exactly representable as a double, so the BigDecimal holds the exact value.
     */
    public static final BigDecimal RATE_MAX = BigDecimal.valueOf(Math.pow(10, 13));

    /**
     * 存款计息
     *
     * @param predictBizData 存款信息
     * @param intPlanList 计息计划
     */
    public static void calcInstPlan(DynamicObject predictBizData, List<PlanCallResult> intPlanList) {
        // Each period starts where the previous one ended, so only the first period starts at the
        // record's own start date.
        Date beginDate = predictBizData.getDate("startdate");
        List<IntBillInfo> instPlanList = new ArrayList<>();
        for (PlanCallResult intPlan : intPlanList) {
            // 得到本次利息金额
            IntBillInfo intBill = calcDepositBillInt(predictBizData, beginDate, intPlan.getBizDate());
            // Periods with no bill or no amount are dropped and produce no cash-flow row.
            if (EmptyUtil.isNoEmpty(intBill) && EmptyUtil.isNoEmpty(intBill.getAmount())) {
                instPlanList.add(intBill);
            }

            // The start only moves forward: a plan date on or before the current start leaves it
            // unchanged. The list is not sorted here, so its order is the caller's responsibility.
            if (intPlan.getBizDate().after(beginDate)) {
                beginDate = intPlan.getBizDate();
            }
        }
        // Replaces all existing revenue rows with the collected bills.
        setRevenueEntry(predictBizData, instPlanList);
    }

    public static IntBillInfo calcDepositBillInt(DynamicObject predictBizData, Date beginDate, Date endDate) {
        IntCalRequest request = new IntCalRequest();
        BizBillInfo bizBill = getBizBill(predictBizData, beginDate, endDate);
        request.setBizBill(bizBill);
        // The rate window ends at the bill's end date, which getBizBill sets to endDate.
        Set<RateInfo> rateSet = getRateSet(predictBizData, beginDate, bizBill.getEndDate());
        request.setRateList(rateSet);
        IIntCallStragety strategy = IntCallFactory.getInstance(bizBill.getRepayWay());
        IntBillInfo intBillInfo = strategy.callInt(request);
        // A null strategy result is turned into a zero-amount bill, so callers always receive a
        // non-null object.
        if (intBillInfo == null) {
            return buildEmptyIntBill();
        }
        // Only a non-null strategy result is checked against RATE_MAX.
        validateIntMaxValue(intBillInfo);
        return intBillInfo;
    }

    /**
     * 清空利率调整规则
     */
    public static void clearRateAdjust(DynamicObject predictBizData) {
        // Removes every rate adjustment row in place on the record itself.
        DynamicObjectCollection rateAdjustEntry = predictBizData.getDynamicObjectCollection("rateadjustentry");
        rateAdjustEntry.clear();
    }


    /**
     * 返回投资/存款基础数据的付息方案对象
     * @param predictBizData 基础数据
     * @return RepaySchemeInfo 付息方案对象
     */
    public static RepaySchemeInfo getRepaySchemeInfo(DynamicObject predictBizData) {
        // 获取付息方案
        DynamicObject schemeObj = predictBizData.getDynamicObject("profitscheme");
        // Returns null when the scheme's "period" value maps to no RepaySchemeEnum, so callers
        // must handle a null scheme.
        RepaySchemeEnum repaySchemeEnum = RepaySchemeEnum.getByValue(schemeObj.getString("period"));
        if (repaySchemeEnum == null) {
            return null;
        }
        RepaySchemeInfo schemeInfo = new RepaySchemeInfo();
        schemeInfo.setRepayScheme(repaySchemeEnum);
        schemeInfo.setRepayMonths(ListUtils.strToIntList(schemeObj.getString("month")));

        String day = schemeObj.getString("day");
        // The repay day is set only for non-blank text; Integer.parseInt throws
        // NumberFormatException on non-numeric text.
        if (EmptyUtil.isNotBlank(day)) {
            schemeInfo.setRepayDay(Integer.parseInt(day));
        }
        schemeInfo.setOffetDay(schemeObj.getInt("offetday"));
        // "days" is read only when the scheme object's type has that property, so schemes without
        // the field still load.
        if (schemeObj.containsProperty("days")) {
            schemeInfo.setDays(schemeObj.getInt("days"));
        }
        schemeInfo.setRepayMonthSettle(schemeObj.getBoolean("drawmonthsettle"));
        return schemeInfo;
    }

    /**
     * 返回计息时的单据基础数据
     * @param depositBill 存款单据
     * @param beginDate 计息开始日
     * @param endDate 计息结束日
     * @return BizBillInfo 业务单据信息
     */
    private static BizBillInfo getBizBill(DynamicObject depositBill, Date beginDate, Date endDate) {
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setBeginDate(beginDate);
        bizBill.setEndDate(endDate);
        bizBill.setRepayWay(RepaymentWayEnum.dqhbdqhx);// 还款方式：与付息计划相同
        BasisEnum basis = BasisEnum.getEnum(depositBill.getString("basis"));
        bizBill.setBasis(basis);
        bizBill.setLoanAmount(depositBill.getBigDecimal("amount"));
        DynamicObject currency = depositBill.getDynamicObject("currency");// 币种
        bizBill.setCurrencyId(currency.getLong("id"));
        // Actual/365 and Actual/360 use whole-period calculation and 30/360 uses segmented
        // calculation. Any other basis, or an unknown one, leaves the calculation method unset.
        if(basis == BasisEnum.Actual_365 || basis == BasisEnum.Actual_360) {
            bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);// 计息方式：整期计息
        } else if(basis == BasisEnum.DEP_30_360) {
            bizBill.setIntCalMethod(IntCalMethodEnum.periodcallint);// 计息方式：分段计息
        }

        bizBill.setIntSchemeId(depositBill.getDynamicObject("profitscheme").getLong("id"));// 计息方案

        return bizBill;
    }

    /**
     * 返回业务单据的利率集合
     * @param depositBill 存款单据
     * @param beginDate 计息开始日
     * @param endDate 计息结束日
     * @return Set<RateInfo> 利率集合
     */
    public static Set<RateInfo> getRateSet(DynamicObject depositBill, Date beginDate, Date endDate) {
        // Stays empty when the rate type is neither fixed nor floating.
        Set<RateInfo> rateSet = new HashSet<RateInfo>();
        String intType = depositBill.getString("ratetype");// 利率类型
        if (InterestTypeEnum.isFixed(intType)) {// 固定利率
            // A fixed rate becomes a single entry that takes effect on beginDate.
            addElementForSet(rateSet, beginDate, depositBill.getBigDecimal("planrevenue"));
        } else if (InterestTypeEnum.isFloat(intType)) {// 浮动利率
            rateSet = getRateInfoWhenFloat(depositBill, beginDate, endDate);
        }
        return rateSet;
    }

    /**
     * 集合中添加元素值
     * @param rateSet 利率集合
     * @param startDate 生效日
     * @param rate 利率
     */
    private static void addElementForSet(Set<RateInfo> rateSet, Date startDate, BigDecimal rate) {
        RateInfo rateInfo = new RateInfo();
        rateInfo.setEffectiveDate(startDate);
        rateInfo.setRate(rate);
        rateSet.add(rateInfo);
    }

    /**
     * 利率类型为“浮动利率”的，返回参考利率加上利率调整点数后的利率集合
     * @param deposit 存款单据
     * @param beginDate 计息开始日
     * @param endDate 计息结束日
     * @return 利率集合
     */
    private static Set<RateInfo> getRateInfoWhenFloat(DynamicObject deposit, Date beginDate, Date endDate) {
        // With no reference rate selected, an empty number is passed to the market data lookup.
        String referRateNumber = Optional.ofNullable(deposit.getDynamicObject("referencerate")).map(r -> r.getString("number")).orElse("");
        Map<Date, BigDecimal> rateDateVal = MarketDataServiceHelper.referRate(referRateNumber, beginDate, endDate);
        // An empty lookup result means no rate exists for the window, so calculation stops here.
        if (CollectionUtils.isEmpty(rateDateVal)) {
            throw new KDBizException(
                    ResManager.loadKDString("请维护基础资料应用下的参考利率数据。", "DepositCashFlowCalcHelper_0", "tmc-fbd-business"));
        }
        String rateSign = deposit.getString("symbol");// 利率调整符号
        BigDecimal rateFloatPoint = deposit.getBigDecimal("basepoint");// 利率调整点数
        // Basis points are divided by 100 at scale 10, half-up. For example, basepoint 25 gives
        // 0.25, which is negated for a subtract sign and then added to each reference rate: 3.10
        // becomes 2.85.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
        rateFloat = RateSignEnum.isSubtract(rateSign) ? rateFloat.negate() : rateFloat;
        // 重构时间-利率的map为rateSet
        Set<RateInfo> rateSet = new HashSet<RateInfo>(rateDateVal.size());
        // One RateInfo per market rate date, each carrying the adjusted rate.
        for (Map.Entry<Date, BigDecimal> entry : rateDateVal.entrySet()) {
            RateInfo info = new RateInfo();
            info.setEffectiveDate(entry.getKey());
            info.setRate(entry.getValue().add(rateFloat));
            rateSet.add(info);
        }
        return rateSet;
    }

    private static IntBillInfo buildEmptyIntBill() {
        IntBillInfo intBillInfo = new IntBillInfo();
        intBillInfo.setAmount(BigDecimal.ZERO);
        return intBillInfo;
    }

    private static void validateIntMaxValue(IntBillInfo intBillInfo) {
        BigDecimal rateAmt = intBillInfo.getAmount();
        // A null amount passes, and exactly 10^13 passes too, because only a strictly greater
        // value fails.
        if (EmptyUtil.isNoEmpty(rateAmt) && rateAmt.compareTo(RATE_MAX) > 0) {
            throw new KDBizException(
                    ResManager.loadKDString("测算未来收益值过大，请检查。", "DepositCashFlowCalcHelper_1", "tmc-fbd-business"));
        }
    }

    /**
     * Shared with the investment helper. The year-basis day count is computed once over the whole
     * record span and written into every detail row.
     */
    public static void setRevenueEntry(DynamicObject predictBizData, List<IntBillInfo> intBillList) {
        String basis = predictBizData.getString("basis");
        DynamicObjectCollection revenueEntry = predictBizData.getDynamicObjectCollection("incashflowtentry");
        Date startDate = predictBizData.getDate("startdate");
        Date endDate = predictBizData.getDate("enddate");
        int yearDay = TermHelper.getBasis_YearDay(startDate, endDate, BasisEnum.getEnum(basis));// 基准天数
        BigDecimal planAmt = BigDecimal.ZERO;
        // 清空现金流
        revenueEntry.clear();
        // Adds one INTEREST row per bill in list order, dated at the bill's business date.
        for (IntBillInfo intBill : intBillList) {
            DynamicObject instEntry = revenueEntry.addNew();
            Date interestDate = intBill.getBizDate();
            BigDecimal interestAmount = intBill.getAmount();
            instEntry.set("indate", interestDate);// 到期日
            instEntry.set("inamount", interestAmount);// 利息金额
            instEntry.set("incashtype", CashFlowTypeEnum.INTEREST.getValue());// 现金流类型
            planAmt = planAmt.add(interestAmount);
            // 利息明细信息-来自测算结果
            setRevenueSubEntry(intBill, instEntry, yearDay);
        }
    }

    /*
     * 把计算结果设置到表体
     */
    private static void setRevenueSubEntry(IntBillInfo intBill, DynamicObject instEntry, int yearDay) {
        List<IntBillDetailInfo> details = intBill.getDetails();
        DynamicObjectCollection interestSubEntry = instEntry.getDynamicObjectCollection("incashflowtsubentry");
        // A row without a sub-entry collection keeps only its header fields.
        if (null == interestSubEntry) {
            return;
        }
        // Clearing first keeps any existing detail rows from mixing with the new ones.
        interestSubEntry.clear();
        for (IntBillDetailInfo detail : details) {
            // 利息明细信息表体
            Date beginDate = detail.getBeginDate();// 开始日期
            Date instEndDate = detail.getEndDate();// 结束日期
            int days = detail.getDays(); // 天数
            BigDecimal principle = detail.getPrinciple();
            BigDecimal yearRate = detail.getRate();// 利率
            BigDecimal rateAmount = detail.getAmount();
            DynamicObject newInstSubRow = interestSubEntry.addNew();
            newInstSubRow.set("intereststartdate", beginDate);
            newInstSubRow.set("interestenddate", instEndDate);
            newInstSubRow.set("interestdates", days);
            newInstSubRow.set("interestbalance", principle);
            newInstSubRow.set("interestrate", yearRate);
            // Stores the year-basis day count (for example 365), while "interestdates" holds the
            // days in the segment.
            newInstSubRow.set("interestdays", yearDay);
            newInstSubRow.set("interestamount", rateAmount);
            newInstSubRow.set("interestway", detail.getIntType().getValue());
            newInstSubRow.set("lasttotalint", detail.getLastTotalInt());
            newInstSubRow.set("curtotalint", detail.getCurTotalInt());
        }
    }
}
