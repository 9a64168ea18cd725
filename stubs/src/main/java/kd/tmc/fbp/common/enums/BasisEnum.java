/*
 * Platform-library replacement: the day-count bases of interest; the value is the constant's name.
 */
package kd.tmc.fbp.common.enums;

public enum BasisEnum {
    Actual_365, Actual_360, DEP_30_360;

    public String getValue() {
        return name();
    }

    public static BasisEnum getEnum(String value) {
        for (BasisEnum basis : values()) {
            if (basis.name().equals(value)) {
                return basis;
            }
        }
        return null;
    }
}
