/*
 * Platform-library replacement: the interest settlement dates of a bill, from its interest
 * settlement scheme ("fbp_intsettlescheme": intereststpd, day, month) when it has one, else its
 * repayment dates.
 */
package kd.tmc.fbp.service.inst.plan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;

public class IntPlanCallStragety {

    public static final String SCHEME_ENTITY = "fbp_intsettlescheme";

    public List<PlanCallResult> callPlan(IntCalRequest request) {
        BizBillInfo bill = request.getBizBill();
        DynamicObject scheme = bill.getIntSchemeId() == null ? null
                : BusinessDataServiceHelper.loadSingle(bill.getIntSchemeId(), SCHEME_ENTITY, "intereststpd,day,month");
        List<Date> dates;
        if (scheme != null) {
            dates = PlanDates.ofScheme(bill.getBeginDate(), bill.getEndDate(), scheme, "intereststpd");
        } else {
            TreeSet<Date> repayDates = new TreeSet<>();
            for (PlanCallResult repayment : request.getRepayList()) {
                if (repayment.getBizDate().after(bill.getBeginDate()) && repayment.getBizDate().before(bill.getEndDate())) {
                    repayDates.add(repayment.getBizDate());
                }
            }
            repayDates.add(bill.getEndDate());
            dates = new ArrayList<>(repayDates);
        }
        return PlanDates.toPlan(dates);
    }
}
