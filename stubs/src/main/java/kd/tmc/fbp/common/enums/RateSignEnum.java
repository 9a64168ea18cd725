/*
 * Platform-library replacement: the sign of a rate's basis points ("+" adds, "-" subtracts).
 */
package kd.tmc.fbp.common.enums;

public enum RateSignEnum {
    ADD("+"), SUBTRACT("-");

    private final String value;

    RateSignEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isSubtract(String value) {
        return SUBTRACT.value.equals(value);
    }
}
