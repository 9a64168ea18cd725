/*
 * Platform-library replacement: creates the plan strategies.
 */
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.service.inst.plan.IntPlanCallStragety;
import kd.tmc.fbp.service.inst.plan.RepayPlanCallStragety;
import kd.tmc.fbp.service.inst.plan.RevenuePlanCallStragety;

public class PlanCallStragetyFactory {

    public static RepayPlanCallStragety createRepayPlanCallStragety() {
        return new RepayPlanCallStragety();
    }

    public static IntPlanCallStragety createIntPlanCallStragety() {
        return new IntPlanCallStragety();
    }

    public static RevenuePlanCallStragety createRevenuePlanCallStragety() {
        return new RevenuePlanCallStragety();
    }
}
