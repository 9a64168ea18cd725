/*
 * Platform-library replacement: the interest engine of a repayment way; equal instalments (debx)
 * have their own, every other way (a null one included) the common one.
 */
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.interest.IntCallStragety;

public class IntCallFactory {

    public static IIntCallStragety getInstance(RepaymentWayEnum repayWay) {
        return new IntCallStragety(repayWay == RepaymentWayEnum.debx);
    }
}
