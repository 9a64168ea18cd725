/*
 * Platform-library replacement: the principal repayment plan. Equal principal (debj), equal
 * principal and interest (dbdx) and equal instalments (debx) repay the amount in even parts, at
 * the currency's amtprecision, on the dates of the stage plan (its period, day and month), the
 * last part taking the remainder; every other way repays the whole amount at expiry.
 */
package kd.tmc.fbp.service.inst.plan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanRequest;

public class RepayPlanCallStragety {

    private static final EnumSet<RepaymentWayEnum> STAGED = EnumSet.of(RepaymentWayEnum.debj, RepaymentWayEnum.dbdx, RepaymentWayEnum.debx);

    public List<PlanCallResult> callPlan(RepayPlanRequest request) {
        List<Date> dates = Collections.singletonList(request.getExpiredate());
        DynamicObject scheme = request.getRepayScheme();
        if (STAGED.contains(request.getRepayWay()) && scheme != null) {
            dates = PlanDates.ofScheme(request.getLoanDate(), request.getExpiredate(), scheme, "period");
        }
        int precision = request.getCurrency() == null ? 2 : request.getCurrency().getInt("amtprecision");
        BigDecimal part = request.getLoanAmount().divide(BigDecimal.valueOf(dates.size()), precision, RoundingMode.HALF_UP);
        BigDecimal left = request.getLoanAmount();
        List<PlanCallResult> plan = new ArrayList<>();
        for (int index = 0; index < dates.size(); index++) {
            PlanCallResult row = new PlanCallResult();
            row.setBizDate(dates.get(index));
            row.setPrinciple(index == dates.size() - 1 ? left : part);
            left = left.subtract(part);
            plan.add(row);
        }
        return plan;
    }
}
