/*
 * Platform-library replacement: the kind of interest of a piece (normal interest).
 */
package kd.tmc.fbp.common.enums;

public enum IntTypeEnum {
    normal;

    public String getValue() {
        return name();
    }
}
