/*
 * Platform-library replacement: the interest engine of a repayment way; equal instalments (debx)
 * have their own, every other way the common one. An empty way has no engine.
 */
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.interest.IntCallStragety;

public class IntCallFactory {

    public static IIntCallStragety getInstance(RepaymentWayEnum repayWay) {
        if (repayWay == null) {
            throw new IllegalArgumentException("No interest engine for an empty repayment way.");
        }
        return new IntCallStragety(repayWay == RepaymentWayEnum.debx);
    }
}
