/*
 * Platform-library replacement: the bill statuses that the plug-ins test (saved bills are "A").
 */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
