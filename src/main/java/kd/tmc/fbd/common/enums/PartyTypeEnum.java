/*
 * The kinds of counterparty of a surety bill; fbd_other is one entered by name only.
 */
package kd.tmc.fbd.common.enums;

public enum PartyTypeEnum {
    fbd_other("fbd_other");

    private final String value;

    PartyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
