/*
 * Platform-library replacement: the revenue dates of a scheme between the begin and end dates;
 * only the end date when there is no scheme.
 */
package kd.tmc.fbp.service.inst.plan;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;

public class RevenuePlanCallStragety {

    public List<PlanCallResult> createPlan(RepayPlanCallRequest request) {
        RepaySchemeInfo scheme = request.getSchemeInfo();
        List<Date> dates = scheme == null ? Collections.singletonList(request.getEndDate())
                : PlanDates.between(request.getBeginDate(), request.getEndDate(), scheme.getRepayScheme(), scheme.getRepayDay(), scheme.getRepayMonths());
        return PlanDates.toPlan(dates);
    }
}
