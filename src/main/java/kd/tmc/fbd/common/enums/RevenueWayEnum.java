/*
 * The revenue ways of a surety bill: no revenue, or revenue at the dates of a stage plan.
 */
package kd.tmc.fbd.common.enums;

public enum RevenueWayEnum {
    NOREVENUE("norevenue"), STAGE("stage");

    private final String value;

    RevenueWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
