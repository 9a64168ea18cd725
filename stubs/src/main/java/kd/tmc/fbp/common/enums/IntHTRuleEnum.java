/*
 * Platform-library replacement: the head and tail day rule of an interest period (count the first day, not the last).
 */
package kd.tmc.fbp.common.enums;

public enum IntHTRuleEnum {
    headnotail;

    public String getValue() {
        return name();
    }
}
