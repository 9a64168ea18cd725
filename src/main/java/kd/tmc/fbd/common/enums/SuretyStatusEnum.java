/*
 * The states of a guaranteed debt on a surety append bill.
 */
package kd.tmc.fbd.common.enums;

public enum SuretyStatusEnum {
    GUARANTING("guaranting");

    private final String value;

    SuretyStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
