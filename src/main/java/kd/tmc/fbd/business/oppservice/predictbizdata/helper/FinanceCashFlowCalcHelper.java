/*
 * Builds the interest cash-flow rows of a liability forecast record and, separately, its list of
 * rate-change records. calcFinanceInst gets interest settlement dates from callIntPlan. genIntPlan
 * then computes one interest bill per settlement date through the interest strategy, using
 * repayment rows from capcashflowentry and rates from rateadjustentry. fillInstEntry rewrites
 * incashflowtentry and its sub-entries from those bills. calcRateAdjustRecord works on its own: a
 * fixed rate yields one record at the start date, while a floating rate yields records on cycle
 * dates priced from reference-rate quotes. Rate-change lists are kept unique by effective date
 * through appendOrSwapElement.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbd.business.oppservice.predictbizdata.bean.FloatRateCalcBean;
import kd.tmc.fbd.business.oppservice.predictbizdata.bean.InterestCalcParam;
import kd.tmc.fbd.business.oppservice.predictbizdata.bean.RateAdjustBean;
import kd.tmc.fbd.common.enums.CashFlowTypeEnum;
import kd.tmc.fbd.common.enums.RateAdjustCycleTypeEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateExtInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.plan.IntPlanCallStragety;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 负债现金流预测计算
 */
public class FinanceCashFlowCalcHelper {

    /**
     * Clears and rebuilds incashflowtentry on every call. When the interest settlement plan's
     * period type is custom, it returns first, so the record's entries stay untouched.
     */
    public static void calcFinanceInst(final DynamicObject predictBizData) {
        DynamicObject intSchema = predictBizData.getDynamicObject("interestsettledplan");
        if (intSchema != null) {
           String schemaType = intSchema.getString("intereststpd");
           if (RepaySchemeEnum.isCustom(schemaType)) {
               return;
           }
        }

        Date beginDate = predictBizData.getDate("startdate");
        Date endDate = predictBizData.getDate("enddate");

        // Settlement dates run up to the record's enddate, and each one closes one interest period
        // in genIntPlan.
        List<PlanCallResult> intPlanList = callIntPlan(predictBizData, endDate);

        // 1. 生成利息计划
        List<IntBillExtInfo> intBills = genIntPlan(predictBizData, intPlanList, beginDate);
        // 2. 结算利息填充
        fillInstEntry(intBills, predictBizData);
    }

    /**
     * The first period starts at startDate. Each later period starts the day after the previous
     * bill's end date, so the periods follow each other without a gap.
     */
    private static List<IntBillExtInfo> genIntPlan(DynamicObject predictData, List<PlanCallResult> intPlanList, Date startDate) {
        List<IntBillExtInfo> list = new ArrayList<>(10);
        RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf(predictData.getString("repaymentway"));
        IntHTRuleEnum intHTRule = IntHTRuleEnum.headnotail;
        BigDecimal principle = predictData.getBigDecimal("amount");
        // The objects in rateList are changed by getFloatRateList below, which sets their rate to
        // the normal rate. From then on, rateList holds rates with the basis point taken out.
        List<RateExtInfo> rateList = getRateSet(predictData);
        List<PlanCallResult> repayPlanList = getAllRepayPlanList(predictData);
        // For the debx way, the principal of every repayment row starts at zero. Each period then
        // writes in its computed principal (see below), so later periods see the principal already
        // set by earlier ones.
        boolean isDebx = RepaymentWayEnum.debx.getValue().equals(predictData.getString("repaymentway"));
        if (isDebx) {
            for (PlanCallResult repayPlan : repayPlanList) {
                repayPlan.setPrinciple(BigDecimal.ZERO);
            }
        }
        // 构造浮动利率列表：按确认日期单独列出浮动点，利率列表改用扣除浮动点后的正常利率
        List<RateExtInfo> floatRateList = getFloatRateList(predictData, rateList);

        // Sorts the caller's list in place. Date order is needed because startDate moves forward
        // from one period to the next.
        intPlanList.sort(Comparator.comparing(PlanCallResult::getBizDate));
        int size = intPlanList.size();
        for (int index = 0; index < size; index++) {
            PlanCallResult intPlan = intPlanList.get(index);
            Date beginDate = startDate;
            Date endDate = intPlan.getBizDate();
            // The period number is index + 1. The last total interest is zero for every period,
            // and prepaid interest is off.
            InterestCalcParam calcParam = InterestCalcParam.build(repayPlanList, RateExtInfo.convertRateInfo(rateList), beginDate, endDate,
                    principle, index + 1, repayWay, intHTRule, false)
                    .setLastTotalInt(BigDecimal.ZERO)
                    .setFloatRateList(floatRateList);
            IntBillExtInfo intBillExt = callLoanInt(predictData, calcParam);
            if (null != intBillExt) {
                List<IntBillDetailExtInfo> details = intBillExt.getExtDetails();
                // Forces the bill onto the settlement date, so the cash-flow row lands on the
                // planned date even when the strategy dated it differently.
                if (endDate.compareTo(intBillExt.getBizDate()) != 0) {
                    intBillExt.setBizDate(endDate);
                }
                // Assumes repayPlanList has a row at each settlement index, in the same order. The
                // principal of the first detail becomes that row's principal.
                if (isDebx && EmptyUtil.isNoEmpty(details)) {
                    // 等额本息，需要把还款计划的本金更新为实际计算中的本金
                    repayPlanList.get(index).setPrinciple(details.get(0).getPrinciple());
                }
                BigDecimal amount = intBillExt.getAmount();
                // A bill whose amount EmptyUtil reports as empty gets no row, but it still moves
                // the next period's start forward below.
                if (EmptyUtil.isNoEmpty(amount)) {
                    list.add(intBillExt);
                }
                // Example: a bill ending on day D moves the start to D + 1. A settlement date on
                // or before the current start leaves the start as it is.
                if (intPlan.getBizDate().after(startDate)) {
                    startDate = DateUtils.getNextDay(intBillExt.getEndDate(), 1);
                }
            }
        }
        return list;
    }

    /**
     * 计算利息（截止日不超过到期日），并更新利息期初、期末日
     */
    private static IntBillExtInfo callLoanInt(DynamicObject predictData, InterestCalcParam calcParam) {
        // Caps the calculation end at the record's enddate. A settlement date after the expiry is
        // computed only up to the expiry.
        Date endDate = calcParam.getEndDate();
        Date expireDate = predictData.getDate("enddate");
        Date callDate = endDate.after(expireDate) ? expireDate : endDate;
        // Works on a clone, so the caller's parameter keeps its own end date.
        IntBillInfo normalInt = calcLoanBillInt(predictData, calcParam.clone().setEndDate(callDate));
        if (EmptyUtil.isNoEmpty(normalInt)) {
            setCallIntDate(normalInt);
        }
        // Returns null when the strategy produced no bill; genIntPlan skips such periods.
        if (EmptyUtil.isEmpty(normalInt)) return null;
        return IntBillExtInfo.clone(normalInt);
    }

    /**
     * Validation runs before a strategy is chosen, so a missing start rate fails before any
     * interest is computed. The strategy is picked by the bill's repayment way.
     */
    private static IntBillInfo calcLoanBillInt(DynamicObject predictData, InterestCalcParam param) {
        IntCalRequest request = new IntCalRequest();
        // 还款计划
        request.setRepayList(param.getRepayPlanList());
        // 利息计算参数
        BizBillInfo bizBill = getBizBill(predictData, param);
        request.setBizBill(bizBill);
        // 利率集合
        request.setRateList(param.getRateList());
        // 预收息标识
        request.setPreInt(param.isPreInt());
        // 校验数据
        verifyInput(request);
        IIntCallStragety strategy = IntCallFactory.getInstance(bizBill.getRepayWay());
        return strategy.callInt(request);
    }

    /**
     * Widens the bill to the earliest begin date and the latest end date among its details. With
     * no details, both dates stay as the strategy set them.
     */
    private static void setCallIntDate(IntBillInfo intBill){
        List<IntBillDetailInfo> detailList = intBill.getDetails();
        IntBillDetailInfo detail = detailList.stream().min(Comparator.comparing(IntBillDetailInfo::getBeginDate)).orElse(null);
        if(EmptyUtil.isNoEmpty(detail)){
            intBill.setBeginDate(detail.getBeginDate());
        }
        detail = detailList.stream().max(Comparator.comparing(IntBillDetailInfo::getEndDate)).orElse(null);
        if(EmptyUtil.isNoEmpty(detail)){
            intBill.setEndDate(detail.getEndDate());
        }
    }

    /**
     * The scheme ids are set only when the record has a stage plan or an interest settlement plan.
     * The record must have a currency, because its id is read with no null check.
     */
    private static BizBillInfo getBizBill(DynamicObject predictData, InterestCalcParam param) {
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setLoanAmount(param.getPrinciple());
        bizBill.setBeginDate(param.getBeginDate());
        bizBill.setEndDate(param.getEndDate());
        DynamicObject stagePlan = predictData.getDynamicObject("stageplan");
        if(EmptyUtil.isNoEmpty(stagePlan)){
            bizBill.setRepaySchemeId(stagePlan.getLong("id"));
        }
        DynamicObject instSettledPlan = predictData.getDynamicObject("interestsettledplan");
        if(EmptyUtil.isNoEmpty(instSettledPlan)){
            bizBill.setIntSchemeId(instSettledPlan.getLong("id"));
        }
        bizBill.setRepayWay(param.getRepayWay());
        bizBill.setBasis(BasisEnum.getEnum(predictData.getString("basis")));
        bizBill.setCurrencyId(predictData.getDynamicObject("currency").getLong("id"));
        bizBill.setPeriod(param.getPeriod());
        //Sofr利息计算规则采用总积数法计息
        IntCalMethodEnum intCalMethod = IntCalMethodEnum.valueOf(predictData.getString("intcalmethod"));
        bizBill.setIntCalMethod(param.isSofrFloatInt() ? IntCalMethodEnum.totalcallint : intCalMethod);
        bizBill.setHtRule(param.getIntHTRule());
        bizBill.setLastTotalInt(param.getLastTotalInt());
        bizBill.setScale(param.getScale());
        return bizBill;
    }

    /**
     * Passes as soon as any rate takes effect on or before the begin date. Example: with begin day
     * 10, rates effective on days 5 and 20 pass; a rate effective only on day 20 throws. An empty
     * rate list always throws.
     */
    private static void verifyInput(IntCalRequest request) {
        Date beginDate = request.getBizBill().getBeginDate();
        for (RateInfo rate : request.getRateList()) {
            // 开始日要有用的利率
            if (rate.getEffectiveDate().compareTo(beginDate) <= 0) {
                return;
            }
        }
        throw new TmcBizException(TmcErrorCode.COMMON, ResManager.loadKDString("利息计算开始日必须要有可用利率。", "FinanceCashFlowCalcHelper_0",
                "tmc-fbd-business"));
    }

    /**
     * Rows flagged isinitcashflow are left out. The remaining rows, in entry order, become
     * repayment rows with capdate as date and capamount as principal.
     */
    private static List<PlanCallResult> getAllRepayPlanList(DynamicObject predictData) {
        List<PlanCallResult> repayPlanList = new ArrayList<>(10);
        DynamicObjectCollection cashFlowEntry = predictData.getDynamicObjectCollection("capcashflowentry");
        // 构建还款计划列表
        for (DynamicObject repayPlan : cashFlowEntry) {
            if (repayPlan.getBoolean("isinitcashflow")) {
                continue;
            }
            PlanCallResult info = new PlanCallResult();
            info.setBizDate(repayPlan.getDate("capdate"));
            info.setPrinciple(repayPlan.getBigDecimal("capamount"));
            repayPlanList.add(info);
        }
        return repayPlanList;
    }

    /**
     * Returns one float-point entry per rate, carrying the same confirm date and the divided
     * basepoint as its rate. It also switches each input rate to its normal rate, so every rate is
     * split into a normal part and a float part.
     */
    private static List<RateExtInfo> getFloatRateList(DynamicObject predictData, List<RateExtInfo> rateList) {
        List<RateExtInfo> floatRateList = new ArrayList<>(rateList.size());
        BigDecimal rateFloatPoint = predictData.getBigDecimal("basepoint");
        // Basepoint is divided by 100 to ten decimal places, e.g. 50 becomes 0.5000000000. A
        // missing basepoint counts as zero.
        rateFloatPoint = rateFloatPoint != null ? rateFloatPoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        for (RateExtInfo rateInfo : rateList) {
            RateExtInfo floatRate = RateExtInfo.clone(rateInfo);
            floatRate.setConfirmDate(rateInfo.getConfirmDate());
            floatRate.setRate(rateFloatPoint);
            floatRateList.add(floatRate);
            rateInfo.setRate(rateInfo.getNormalRate());
        }
        return floatRateList;
    }

    /**
     * Builds one rate per distinct confirm date, with effective date equal to confirm date. A
     * later row with the same date replaces an earlier one in the map, and the returned list
     * follows HashMap order, not date order.
     */
    private static List<RateExtInfo> getRateSet(DynamicObject predictData) {
        Date endDate = predictData.getDate("enddate");
        BigDecimal rateFloatPoint = predictData.getBigDecimal("basepoint");
        rateFloatPoint = rateFloatPoint != null ? rateFloatPoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        // 对于同一天的利率变更，后面覆盖前面的
        Pair<Date, BigDecimal> endRate = null;
        Map<Date, RateExtInfo> rateMap = new HashMap<>(16);
        // 构建利率调整列表
        DynamicObjectCollection rates = predictData.getDynamicObjectCollection("rateadjustentry");
        for (DynamicObject rateInfo : rates) {
            RateExtInfo info = new RateExtInfo();
            Date confirmDate = rateInfo.getDate("raconfirmdate");
            info.setEffectiveDate(confirmDate);
            info.setConfirmDate(confirmDate);
            info.setRate(rateInfo.getBigDecimal("rarate"));
            info.setFloatRate(rateFloatPoint);
            // The normal rate is the row rate minus the float point, floored at zero. Example:
            // rate 4.35 with basepoint 50 gives 4.35 − 0.5 = 3.85; rate 0.3 gives 0.
            BigDecimal rate = info.getRate().subtract(rateFloatPoint);
            rate = rate.compareTo(BigDecimal.ZERO) >= 0 ? rate : BigDecimal.ZERO;
            info.setNormalRate(rate);
            rateMap.put(confirmDate, info);
            if (endRate == null) {
                endRate = Pair.of(info.getEffectiveDate(), rate);
                continue;
            }
            // 利率要在截止日之前，同时用结束的利率用最后的
            if (info.getEffectiveDate().compareTo(endDate) <= 0 && endRate.getKey()
                    .before(info.getEffectiveDate())) {
                endRate = Pair.of(info.getEffectiveDate(), rate);
            }
        }
       return new ArrayList<>(rateMap.values());
    }

    /**
     * 计算付息计划
     */
    public static List<PlanCallResult> callIntPlan(DynamicObject predictBizData, Date endDate) {
        // Builds a request like calcLoanBillInt does, but without verifyInput. The rates here come
        // straight from getRateSet, without the normal/float split that genIntPlan applies.
        RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf(predictBizData.getString("repaymentway"));
        List<RateExtInfo> rateList = getRateSet(predictBizData);
        BigDecimal balance = predictBizData.getBigDecimal("amount");
        List<PlanCallResult> repayPlanList = getAllRepayPlanList(predictBizData);
        // 构造利息计算对象
        // 1. 还款计划
        IntCalRequest request = new IntCalRequest();
        request.setRepayList(repayPlanList);
        // 2. 计算参数
        Date beginDate = predictBizData.getDate("startdate");
        // Period, head/tail rule, scale and last total interest are left at the defaults of a new
        // InterestCalcParam.
        InterestCalcParam param = new InterestCalcParam().setPrinciple(balance).setBeginDate(beginDate).setEndDate(endDate).setRepayWay(repayWay);
        request.setBizBill(getBizBill(predictBizData, param));
        // 3. 利率信息
        request.setRateList(RateExtInfo.convertRateInfo(rateList));

        IntPlanCallStragety intPlanCallStragety = PlanCallStragetyFactory.createIntPlanCallStragety();
        return intPlanCallStragety.callPlan(request);
    }

    /**
     * 填充利息现金流明细利息分录
     */
    private static void fillInstEntry(List<IntBillExtInfo> instBills, DynamicObject predictBizData) {
        String basis = predictBizData.getString("basis");
        Date startDate = predictBizData.getDate("startdate");
        Date endDate = predictBizData.getDate("enddate");
        // The day-count year length is worked out once from basis over the whole start–end span,
        // and every sub-row gets this same value.
        int yearDay = TermHelper.getBasis_YearDay(startDate,endDate,BasisEnum.getEnum(basis));

        DynamicObjectCollection interestEntryDC = predictBizData.getDynamicObjectCollection("incashflowtentry");
        interestEntryDC.clear();
        // 遍历计息单列表，并填充明细分录
        for (IntBillExtInfo intBill : instBills) {
            // 填充利息分录
            DynamicObject instEntry = interestEntryDC.addNew();
            Date interestDate = intBill.getBizDate();
            BigDecimal interestAmount = intBill.getAmount();
            instEntry.set("indate", interestDate);
            instEntry.set("inamount", interestAmount);
            instEntry.set("incashtype", CashFlowTypeEnum.INTEREST.getValue());
            fillInstSubEntry(intBill, instEntry, yearDay);
        }
    }

    /**
     * 填充现金流明细利息分录的具体利息分段信息
     */
    private static void fillInstSubEntry(IntBillExtInfo intBill, DynamicObject instEntry,int yearDay) {
        List<IntBillDetailExtInfo> details = intBill.getExtDetails();
        DynamicObjectCollection instSubEntry = instEntry.getDynamicObjectCollection("incashflowtsubentry");
        if (null == instSubEntry) return;
        instSubEntry.clear();
        for (IntBillDetailExtInfo detail : details) {
            Date instBeginDate = detail.getBeginDate();
            Date instEndDate = detail.getEndDate();
            int days = detail.getDays();
            BigDecimal principle = detail.getPrinciple();
            BigDecimal yearRate = detail.getRate();
            BigDecimal rateAmount = detail.getAmount();
            DynamicObject newInstSubRow = instSubEntry.addNew();
            newInstSubRow.set("intereststartdate", instBeginDate);
            newInstSubRow.set("interestenddate", instEndDate);
            newInstSubRow.set("interestdates", days);
            newInstSubRow.set("interestbalance", principle);
            newInstSubRow.set("interestrate", yearRate);
            newInstSubRow.set("interestdays", yearDay);
            newInstSubRow.set("interestamount", rateAmount);
            newInstSubRow.set("interestway", detail.getIntType().getValue());
            newInstSubRow.set("floatint", detail.getFloatInt());
            newInstSubRow.set("floatrate", detail.getFloatRate());
            newInstSubRow.set("lasttotalint", detail.getLastTotalInt());
            newInstSubRow.set("curtotalint", detail.getCurTotalInt());
            Date beginConfirmDate = detail.getBeginConfirmDate();
            Date endConfirmDate = detail.getEndConfirmDate();
            // The confirm-rate date and lookback days are written only when both confirm dates
            // exist. The end confirm date is used only as part of this check.
            if (beginConfirmDate != null && endConfirmDate != null) {
                Integer lookDays = detail.getConfirmDays();
                newInstSubRow.set("confirmratedate", beginConfirmDate);
                newInstSubRow.set("lookdays", lookDays);
            }
        }
    }


    /**
     * 计算利率变更记录
     */
    public static List<RateAdjustBean> calcRateAdjustRecord(DynamicObject predictBizData) {
        List<RateAdjustBean> rateAdjustList = null;
        String rateType = predictBizData.getString("ratetype");
        if (InterestTypeEnum.isFloat(rateType)) { // 浮动利率
            rateAdjustList = adjustRateByFloatRate(predictBizData);
        }else if (InterestTypeEnum.isFixed(rateType)) { // 固定利率
            rateAdjustList = adjustRateByFixedRate(predictBizData);
        }
        return rateAdjustList;
    }

    /**
     * Needs referencerate to be set, since its number is read with no null check. The confirm date
     * and the start date are both the record's startdate, and the adjustment style is always
     * cycle.
     */
    private static List<RateAdjustBean> adjustRateByFloatRate(DynamicObject predictBizData) {
        Date startIntDate = predictBizData.getDate("startdate");
        Date endDate = predictBizData.getDate("enddate");

        Date rateAdjustDate = predictBizData.getDate("rateadjustdate");
        DynamicObject referenceRate = predictBizData.getDynamicObject("referencerate");

        FloatRateCalcBean floatRate = FloatRateCalcBean.newInstance()
                .setConfirmDate(startIntDate)
                .setStartDate(startIntDate)
                .setEndDate(endDate)
                .setRefRateNum(referenceRate.getString("number"))
                .setRateAdjustStyle("cycle")
                .setFirstAdjustDate(rateAdjustDate)
                .setFirstAdjust(true)
                .setRateAdjustType(predictBizData.getString("rateadjustcycletype"))
                .setRateAdjustCycle(predictBizData.getInt("rateadjustcycle"))
                .setRateSign(predictBizData.getString("symbol"))
                .setRateBasePoint(predictBizData.getBigDecimal("basepoint"));
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(10);
        //按起息日确定利率
        List<RateAdjustBean> rateAdjustBeans = dealRowAdjustRate(floatRate);
        rateAdjustBeans.forEach(v -> appendOrSwapElement(rateAdjustBeanList, v));
        return rateAdjustBeanList;
    }

    /**
     * Produces a single record that takes effect and is confirmed on startdate, with fixrate as
     * the year rate.
     */
    private static List<RateAdjustBean> adjustRateByFixedRate(DynamicObject predictBizData) {
        Date startIntDate = predictBizData.getDate("startdate");
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(10);
        RateAdjustBean rateAdjustBean = RateAdjustBean.newInstance()
                .setEffectDate(startIntDate)
                .setConfirmDate(startIntDate)
                .setYearRate(predictBizData.getBigDecimal("fixrate"));
        appendOrSwapElement(rateAdjustBeanList, rateAdjustBean);
        return rateAdjustBeanList;
    }

    /**
     * 按调整周期，根据起息日计算生息利率
     *
     * @param floatRateSegBean 当前区间信息
     * @return 利率调整记录
     */
    private static List<RateAdjustBean> dealRowAdjustRate(FloatRateCalcBean floatRateSegBean) {
        //本息重算的起息日
        Date effectBeginDate = floatRateSegBean.getStartDate();
        //计息期间结束日
        Date endDate = floatRateSegBean.getEndDate();
        Date beginConfirmDate = floatRateSegBean.getConfirmDate();
        // 取出这段时间的基准利率变化记录集合，起始日向前延长7天
        Map<Date, BigDecimal> rateDataMap = MarketDataServiceHelper.referRate(floatRateSegBean.getRefRateNum(), DateUtils.getLastDay(beginConfirmDate, 7),endDate);
        if (EmptyUtil.isEmpty(rateDataMap)) {
            throw new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据。", "FinanceCashFlowCalcHelper_1",
                    "tmc-fbd-business"));
        }
        // 参考利率 【利差的正负相符】
        BigDecimal ratePoint = floatRateSegBean.getRatePointWithSign().divide(Constants.ONE_HUNDRED, 10,
                RoundingMode.HALF_UP);
        //取起息日生息利率
        BigDecimal firstEffectYearRate = getEffectYearRate(rateDataMap, beginConfirmDate, ratePoint);
        if (EmptyUtil.isEmpty(firstEffectYearRate)) {
            throw new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据。", "FinanceCashFlowCalcHelper_2",
                    "tmc-fbd-business"));
        }
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(16);
        //首次调整日期不早于起息日时，先生成起息日的利率调整记录
        Date adjustDate = floatRateSegBean.getFirstAdjustDate();
        // When the first adjustment date falls before the start date, no start-date record is made
        // and the rate comes only from cycle dates.
        if (adjustDate.compareTo(effectBeginDate) >= 0) {
            RateAdjustBean rateAdjustBean = RateAdjustBean.newInstance()
                    .setEffectDate(effectBeginDate)
                    .setConfirmDate(beginConfirmDate)
                    .setYearRate(firstEffectYearRate);
            appendOrSwapElement(rateAdjustBeanList, rateAdjustBean);
        }
        //生成利率调整记录
        dealRowAdjustRateByCycle(rateAdjustBeanList, floatRateSegBean, endDate, rateDataMap, ratePoint);
        //按生效日去重并重算利率
        return updateEffectDateByRateResetAdjustRule(rateDataMap, ratePoint, rateAdjustBeanList);
    }

    /**
     * 根据调整周期，生成利率记录
     *
     * @param rateAdjustBeanList 利率记录集合
     * @param floatRateSegBean 利息计算参数
     * @param endDate 截止日
     * @param rateDataMap 参考利率
     * @param rateFloat 利差
     */
    private static void dealRowAdjustRateByCycle(List<RateAdjustBean> rateAdjustBeanList, FloatRateCalcBean floatRateSegBean,
                                                 Date endDate, Map<Date, BigDecimal> rateDataMap, BigDecimal rateFloat) {
        // 首次调整日期开始生成日期计划
        final Date rateAdjustDate = floatRateSegBean.getFirstAdjustDate();
        // 利率调整周期周期类型
        final String rateAdjustCycleType = floatRateSegBean.getRateAdjustType();
        // 利率调整周期
        final int rateAdjustCycle = floatRateSegBean.getRateAdjustCycle();
        // 利率日期调整计划
        final List<Date> cycleDateList = getCycleDateList(rateAdjustDate, endDate, rateAdjustCycleType, rateAdjustCycle);
        // An empty list means the first adjustment date lies after endDate, so only the start
        // record, if any, remains.
        if (EmptyUtil.isEmpty(cycleDateList)) return;
        // 计算利率并添加到集合
        for (Date effectDate : cycleDateList) {
            // Each cycle date is both the effective and the confirm date. Its rate is the latest
            // quote on or before that date plus the spread.
            BigDecimal confirmCurrRate = getEffectYearRate(rateDataMap, effectDate, rateFloat);
            RateAdjustBean rateAdjustBean = RateAdjustBean.newInstance()
                    .setEffectDate(effectDate).setConfirmDate(effectDate)
                    .setYearRate(confirmCurrRate);
            appendOrSwapElement(rateAdjustBeanList, rateAdjustBean);
        }
    }

    /**
     * 根据重算周期，获取实际生效日期集合
     *
     * @param beginDate 重算起始日期
     * @param endDate 重算到期日期
     * @param rateAdjustCycleType 利率调整周期类型
     * @param rateAdjustCycle 利率重算间隔
     * @return java.util.List
     */
    public static List<Date> getCycleDateList(Date beginDate, Date endDate, String rateAdjustCycleType, int rateAdjustCycle) {
        // Returns an empty list when beginDate is after endDate. When the cycle type is unknown or
        // the interval is empty, it returns only beginDate.
        if (beginDate.after(endDate)) return new ArrayList<>();
        RateAdjustCycleTypeEnum cycleTypeEnum = RateAdjustCycleTypeEnum.getByValue(rateAdjustCycleType);
        if (cycleTypeEnum == null || EmptyUtil.isEmpty(rateAdjustCycle)) {
            // 未维护，没有间隔日期，只有起始日期
            return Collections.singletonList(beginDate);
        }
        switch (cycleTypeEnum) {
            case D:
                return getDayCycList(beginDate, endDate, rateAdjustCycle);
            case W:
                return getWeekCycList(beginDate, endDate, rateAdjustCycle);
            case M:
                return getMonthCycList(beginDate, endDate, rateAdjustCycle);
            default:
                return Collections.singletonList(beginDate);
        }
    }

    /**
     * 按天间隔获取利率调整日
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param dayCycle 间隔
     * @return java.util.List
     */
    private static List<Date> getDayCycList(Date startDate, Date endDate, int dayCycle) {
        // Assumes a positive interval, because each pass must move the date forward for the loop
        // to end. Example: start day 1, interval 10, end day 25 gives days 1, 11 and 21.
        List<Date> cycleDateList = new ArrayList<>(10);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        while (startDate.compareTo(endDate) <= 0) {
            cycleDateList.add(startDate);
            cal.add(Calendar.DATE, dayCycle);
            startDate = cal.getTime();
        }
        return cycleDateList;
    }

    /**
     * 按周间隔获取利率调整日期
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param weekCycle 间隔
     * @return java.util.List
     */
    private static List<Date> getWeekCycList(Date startDate, Date endDate, int weekCycle) {
        List<Date> cycleDateList = new ArrayList<>(10);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        while (startDate.compareTo(endDate) <= 0) {
            cycleDateList.add(startDate);
            // Adds whole weeks, also across a year end. Every result keeps the start's weekday.
            cal.add(Calendar.WEEK_OF_YEAR, weekCycle);
            startDate = cal.getTime();
        }
        return cycleDateList;
    }

    /**
     * 按月计算重算日
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param monthCycle 间隔
     * @return java.util.List
     */
    public static List<Date> getMonthCycList(Date startDate, Date endDate, int monthCycle) {
        List<Date> cycleDateList = new ArrayList<>(10);
        // Checked again here because this method is public and can be called without going through
        // getCycleDateList.
        if (EmptyUtil.isEmpty(monthCycle)) {
            return cycleDateList;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Keeps the original day of month, so a short month does not shift later dates. Example:
        // starting on the 31st with interval 1 gives 31 Jan, then 28 or 29 Feb, then 31 Mar,
        // because each step is clamped to the month's last day.
        int dateNum = cal.get(Calendar.DAY_OF_MONTH);
        while (startDate.compareTo(endDate) <= 0) {
            cycleDateList.add(startDate);
            cal.add(Calendar.MONTH, monthCycle);
            //日期校正
            int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, Math.min(actualMaximum, dateNum));
            startDate = cal.getTime();
        }
        return cycleDateList;
    }

    /**
     * 更新利率调整日期、利率
     *
     * @param rateDataMap 根据基础利率计算生效利率
     * @param rateFloat 利差
     * @param rateAdjustList 利率变化记录
     */
    private static List<RateAdjustBean> updateEffectDateByRateResetAdjustRule(Map<Date, BigDecimal> rateDataMap, BigDecimal rateFloat,
                                                                              List<RateAdjustBean> rateAdjustList) {
        //已处理过相同调整日期的日期
        List<Date> list = new ArrayList<>(rateAdjustList.size());
        // Keeps the first record for each effective date and removes later duplicates. Every kept
        // record is confirmed on its effective date and priced again there.
        for (Iterator<RateAdjustBean> iterator = rateAdjustList.iterator(); iterator.hasNext(); ) {
            RateAdjustBean rateAdjustBean = iterator.next();
            Date effectDate = rateAdjustBean.getEffectDate();
            if (list.contains(effectDate)) {//处理过相同利率调整日的记录则移除
                iterator.remove();
                continue;
            }
            list.add(effectDate);
            rateAdjustBean.setConfirmDate(effectDate);
            rateAdjustBean.setYearRate(getEffectYearRate(rateDataMap, effectDate, rateFloat));
        }
        return rateAdjustList;
    }

    /**
     * Takes the quote with the latest date on or before the given date and adds the spread.
     * Example: quotes 3.45 on day 1 and 3.50 on day 20, spread 0.5, date day 15 gives 3.95. With
     * no such quote, it returns zero without the spread.
     */
    private static BigDecimal getEffectYearRate(Map<Date, BigDecimal> refRates, Date effectDate, BigDecimal rateFloatPoint) {
        // AtomicReference serves only as a mutable holder that the lambda below can set.
        AtomicReference<BigDecimal> rate = new AtomicReference<>(BigDecimal.ZERO);
        refRates.entrySet().stream()
                .filter(o -> o.getKey().compareTo(effectDate) <= 0)
                .max(Comparator.comparing(Map.Entry::getKey))
                .ifPresent(o -> rate.set(o.getValue().add(rateFloatPoint)));
        return rate.get();
    }

    /**
     * 添加利率变更记录
     * 根据日期去重，后添加的覆盖之前添加对象
     *
     * @param rateAdjustBeanList 利率变更记录
     * @param needAddObj 添加对象
     */
    private static void appendOrSwapElement(List<RateAdjustBean> rateAdjustBeanList, RateAdjustBean needAddObj) {
        // Removes every record with the same effective date, then appends the new one at the end.
        // A replaced date therefore moves to the end, and the list is ordered by insertion, not by
        // date.
        if (EmptyUtil.isNoEmpty(rateAdjustBeanList)) {
            List<RateAdjustBean> theSameRateAdjusts = rateAdjustBeanList.stream()
                    .filter(o -> o.getEffectDate().compareTo(needAddObj.getEffectDate()) == 0)
                    .collect(Collectors.toList());
            if (EmptyUtil.isNoEmpty(theSameRateAdjusts)) {
                rateAdjustBeanList.removeAll(theSameRateAdjusts);
            }
        }
        rateAdjustBeanList.add(needAddObj);
    }

}
