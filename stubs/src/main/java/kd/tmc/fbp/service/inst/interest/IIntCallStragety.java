/*
 * Platform-library replacement: computes the interest of one period of a bill.
 */
package kd.tmc.fbp.service.inst.interest;

import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

public interface IIntCallStragety {

    IntBillInfo callInt(IntCalRequest request);
}
