/*
 * Platform-library replacement: the repayment ways; the value is the constant's name, as the stored text is read back with valueOf.
 */
package kd.tmc.fbp.common.enums;

public enum RepaymentWayEnum {
    bqhbdqhx, dbdx, debj, debx, dqhbdqhx, dqhblsbq, zdyhk;

    public String getValue() {
        return name();
    }
}
