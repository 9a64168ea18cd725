/*
 * The kinds of a predicted cash flow: principal or interest.
 */
package kd.tmc.fbd.common.enums;

public enum CashFlowTypeEnum {
    CAPITAL("capital"), INTEREST("interest");

    private final String value;

    CashFlowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
