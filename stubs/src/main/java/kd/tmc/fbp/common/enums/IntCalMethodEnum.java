/*
 * Platform-library replacement: the interest calculation methods (by pieces or over the whole period); the value is the name.
 */
package kd.tmc.fbp.common.enums;

public enum IntCalMethodEnum {
    periodcallint, totalcallint;

    public String getValue() {
        return name();
    }
}
