/*
 * Platform-library replacement: the interest engine. The period from the bill's begin date up to,
 * not including, its end date is cut at each rate's effective date and each repayment date inside
 * it. Each piece takes the rate in force at its start (its normal part plus, for a rate with a
 * floating part, that part) and the loan amount less the repayments dated on or before its start;
 * its interest is principal x rate / 100 x days / year days of the basis, rounded half up to the
 * scale (2 when none), and the interest of the floating part is worked out the same way. For
 * equal instalments the one piece of a period holds the principal repaid in it: the instalment
 * over the periods left less the interest.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntTypeEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateExtInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;

public class IntCallStragety implements IIntCallStragety {

    private static final MathContext PRECISION = MathContext.DECIMAL128;

    private final boolean equalInstalment;

    public IntCallStragety(boolean equalInstalment) {
        this.equalInstalment = equalInstalment;
    }

    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        BizBillInfo bill = request.getBizBill();
        Date begin = bill.getBeginDate();
        Date end = bill.getEndDate();
        if (!end.after(begin)) {
            return null;
        }
        int scale = bill.getScale() == null ? 2 : bill.getScale();
        List<PlanCallResult> repayments = request.getRepayList() == null ? Collections.emptyList() : request.getRepayList();
        TreeSet<Date> cuts = new TreeSet<>();
        cuts.add(begin);
        cuts.add(end);
        if (!equalInstalment) {
            request.getRateList().forEach(rate -> addInside(cuts, rate.getEffectiveDate(), begin, end));
            repayments.forEach(repayment -> addInside(cuts, repayment.getBizDate(), begin, end));
        }
        int yearDays = TermHelper.getBasis_YearDay(begin, end, bill.getBasis());
        BigDecimal total = bill.getLastTotalInt() == null ? BigDecimal.ZERO : bill.getLastTotalInt();
        BigDecimal sum = BigDecimal.ZERO;
        List<IntBillDetailInfo> details = new ArrayList<>();
        Date pieceBegin = null;
        for (Date cut : cuts) {
            if (pieceBegin != null) {
                int days = days(pieceBegin, cut, bill.getBasis());
                BigDecimal principal = balance(bill.getLoanAmount(), repayments, pieceBegin);
                RateInfo inForce = rateAt(request, pieceBegin);
                BigDecimal floatRate = inForce instanceof RateExtInfo ? ((RateExtInfo) inForce).getFloatRate() : null;
                BigDecimal rate = inForce == null || inForce.getRate() == null ? BigDecimal.ZERO : inForce.getRate();
                rate = floatRate == null ? rate : rate.add(floatRate);
                BigDecimal amount = interest(principal, rate, days, yearDays, scale);
                IntBillDetailExtInfo detail = new IntBillDetailExtInfo();
                if (floatRate != null) {
                    detail.setFloatRate(floatRate);
                    detail.setFloatInt(interest(principal, floatRate, days, yearDays, scale));
                }
                detail.setBeginDate(pieceBegin);
                detail.setEndDate(addDays(cut, -1));
                detail.setDays(days);
                detail.setPrinciple(equalInstalment ? repaid(principal, amount, repayments.size() - bill.getPeriod() + 1, scale) : principal);
                detail.setRate(rate);
                detail.setAmount(amount);
                detail.setIntType(IntTypeEnum.normal);
                detail.setYearDays(yearDays);
                detail.setLastTotalInt(total);
                total = total.add(amount);
                detail.setCurTotalInt(total);
                details.add(detail);
                sum = sum.add(amount);
            }
            pieceBegin = cut;
        }
        IntBillInfo intBill = new IntBillInfo();
        intBill.setAmount(sum);
        intBill.setBeginDate(begin);
        intBill.setEndDate(addDays(end, -1));
        intBill.setBizDate(end);
        intBill.setDetails(details);
        return intBill;
    }

    private static void addInside(TreeSet<Date> cuts, Date date, Date begin, Date end) {
        if (date != null && date.after(begin) && date.before(end)) {
            cuts.add(date);
        }
    }

    private static BigDecimal balance(BigDecimal loanAmount, List<PlanCallResult> repayments, Date at) {
        BigDecimal balance = loanAmount;
        for (PlanCallResult repayment : repayments) {
            if (!repayment.getBizDate().after(at) && repayment.getPrinciple() != null) {
                balance = balance.subtract(repayment.getPrinciple());
            }
        }
        return balance;
    }

    private static BigDecimal interest(BigDecimal principal, BigDecimal rate, int days, int yearDays, int scale) {
        return principal.multiply(rate).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(100L * yearDays), scale, RoundingMode.HALF_UP);
    }

    private static RateInfo rateAt(IntCalRequest request, Date at) {
        RateInfo inForce = null;
        for (RateInfo rate : request.getRateList()) {
            if (!rate.getEffectiveDate().after(at)
                    && (inForce == null || rate.getEffectiveDate().after(inForce.getEffectiveDate()))) {
                inForce = rate;
            }
        }
        return inForce;
    }

    /** The principal that the instalment repaying the balance over the periods left holds beside the interest. */
    private static BigDecimal repaid(BigDecimal balance, BigDecimal interest, int periodsLeft, int scale) {
        if (periodsLeft <= 1) {
            return balance;
        }
        if (interest.signum() == 0) {
            return balance.divide(BigDecimal.valueOf(periodsLeft), scale, RoundingMode.HALF_UP);
        }
        BigDecimal periodRate = interest.divide(balance, PRECISION);
        BigDecimal growth = BigDecimal.ONE.add(periodRate).pow(periodsLeft, PRECISION);
        BigDecimal instalment = balance.multiply(periodRate).multiply(growth)
                .divide(growth.subtract(BigDecimal.ONE), PRECISION);
        return instalment.subtract(interest).setScale(scale, RoundingMode.HALF_UP);
    }

    /** Actual days, or 30/360 days for the 30/360 basis. */
    private static int days(Date begin, Date end, BasisEnum basis) {
        if (basis != BasisEnum.DEP_30_360) {
            return (int) Math.round((end.getTime() - begin.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        }
        Calendar from = Calendar.getInstance();
        from.setTime(begin);
        Calendar to = Calendar.getInstance();
        to.setTime(end);
        return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 360
                + (to.get(Calendar.MONTH) - from.get(Calendar.MONTH)) * 30
                + Math.min(to.get(Calendar.DAY_OF_MONTH), 30) - Math.min(from.get(Calendar.DAY_OF_MONTH), 30);
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }
}
