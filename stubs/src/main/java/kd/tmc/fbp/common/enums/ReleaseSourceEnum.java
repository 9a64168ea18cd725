/*
 * Platform-library replacement: where a release bill comes from; "surety" for a surety bill.
 */
package kd.tmc.fbp.common.enums;

public enum ReleaseSourceEnum {
    SURETY("surety");

    private final String value;

    ReleaseSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isSurety(String value) {
        return SURETY.value.equals(value);
    }
}
