/*
 * The units of a rate-reset cycle: days, weeks or months.
 */
package kd.tmc.fbd.common.enums;

public enum RateAdjustCycleTypeEnum {
    D("D"), W("W"), M("M");

    private final String value;

    RateAdjustCycleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The lookup is a linear scan over the three constants and returns null for an unknown code,
     * including null itself, so callers must check the result.
     */
    public static RateAdjustCycleTypeEnum getByValue(String value) {
        for (RateAdjustCycleTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
