/*
 * Platform-library replacement: the interest settlement modes (interest accumulated across pieces).
 */
package kd.tmc.fbp.common.enums;

public enum SettleIntModeEnum {
    gdpljx;

    public String getValue() {
        return name();
    }
}
