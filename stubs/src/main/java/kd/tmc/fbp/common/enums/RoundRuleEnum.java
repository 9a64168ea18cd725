/*
 * Platform-library replacement: the rounding rule of interest amounts (half up).
 */
package kd.tmc.fbp.common.enums;

public enum RoundRuleEnum {
    rounded;

    public String getValue() {
        return name();
    }
}
