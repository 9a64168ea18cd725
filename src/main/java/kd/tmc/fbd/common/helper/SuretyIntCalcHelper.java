/*
 * Computes the interest of surety bills ("fbd_suretybill") through the interest engine: the rate
 * is interestrate (fixed) or the quotes of referencerate (floating) when the bill has an expiry
 * date, else demandrate; the day count follows the bill's basis.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;

public class SuretyIntCalcHelper {

    /** The interest of the bill's surplusamount from begin up to, not including, end; null when end is not after begin. */
    public static IntBillInfo callInt(Long suretyBillId, Date begin, Date end) {
        DynamicObject suretyBill = BusinessDataServiceHelper.loadSingle(suretyBillId, "fbd_suretybill",
                "surplusamount,expiredate,interesttype,interestrate,referencerate,demandrate,basis");
        return calcInt(suretyBill, suretyBill.getBigDecimal("surplusamount"), begin, end);
    }

    /** The interest of the amount from begin up to, not including, end at the surety bill's rate. */
    public static IntBillInfo calcInt(DynamicObject suretyBill, BigDecimal amount, Date begin, Date end) {
        if (begin == null || end == null || !end.after(begin)) {
            return null;
        }
        Set<RateInfo> rates = new HashSet<>();
        if (suretyBill.getDate("expiredate") == null) {
            rates.add(rate(begin, suretyBill.getBigDecimal("demandrate")));
        } else if (InterestTypeEnum.isFloat(suretyBill.getString("interesttype"))) {
            DynamicObject referRate = suretyBill.getDynamicObject("referencerate");
            Map<Date, BigDecimal> quotes = MarketDataServiceHelper.referRate(referRate == null ? "" : referRate.getString("number"), begin, end);
            quotes.forEach((date, value) -> rates.add(rate(date, value)));
        } else {
            rates.add(rate(begin, suretyBill.getBigDecimal("interestrate")));
        }
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setLoanAmount(amount);
        bizBill.setBeginDate(begin);
        bizBill.setEndDate(end);
        bizBill.setBasis(BasisEnum.getEnum(suretyBill.getString("basis")));
        IntCalRequest request = new IntCalRequest();
        request.setBizBill(bizBill);
        request.setRateList(rates);
        return IntCallFactory.getInstance(RepaymentWayEnum.dqhbdqhx).callInt(request);
    }

    /** The bill's lastreleasedate when it is fully released before end, else end. */
    public static Date getEndIntDate(DynamicObject suretyRow, Date end) {
        if (suretyRow == null || EmptyUtil.isNoEmpty(suretyRow.getBigDecimal("surplusamount"))) {
            return end;
        }
        Date lastReleaseDate = suretyRow.getDate("lastreleasedate");
        return lastReleaseDate != null && lastReleaseDate.before(end) ? lastReleaseDate : end;
    }

    /** One interest detail row per piece of this calculation, in place of the rows that the entry held. */
    public static void addDetail(DynamicObjectCollection entrys, List<IntBillDetailInfo> details) {
        entrys.clear();
        for (IntBillDetailInfo detail : details) {
            DynamicObject row = entrys.addNew();
            row.set("inststartdate", detail.getBeginDate());
            row.set("instenddate", detail.getEndDate());
            row.set("instdays", detail.getDays());
            row.set("instprincipalamt", detail.getPrinciple());
            row.set("rate", detail.getRate());
            row.set("ratetrandays", detail.getYearDays());
            row.set("instamt", detail.getAmount());
            row.set("instctg", detail.getIntType().getValue());
        }
    }

    private static RateInfo rate(Date effectiveDate, BigDecimal value) {
        RateInfo rate = new RateInfo();
        rate.setEffectiveDate(effectiveDate);
        rate.setRate(value);
        return rate;
    }
}
