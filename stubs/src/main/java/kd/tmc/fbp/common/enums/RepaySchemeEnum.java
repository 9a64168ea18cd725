/*
 * Platform-library replacement: the periods of a repayment, interest or revenue scheme and the
 * months between two of their dates (0 for the custom period).
 */
package kd.tmc.fbp.common.enums;

public enum RepaySchemeEnum {
    MONTH("month", 1), QUARTER("quarter", 3), HALFYEAR("halfyear", 6), YEAR("year", 12), CUSTOM("custom", 0);

    private final String value;

    private final int months;

    RepaySchemeEnum(String value, int months) {
        this.value = value;
        this.months = months;
    }

    public String getValue() {
        return value;
    }

    public int getMonths() {
        return months;
    }

    public static RepaySchemeEnum getByValue(String value) {
        for (RepaySchemeEnum scheme : values()) {
            if (scheme.value.equals(value)) {
                return scheme;
            }
        }
        return null;
    }

    public static boolean isCustom(String value) {
        return CUSTOM.value.equals(value);
    }
}
