/*
 * Platform-library replacement: the error codes of business exceptions.
 */
package kd.tmc.fbp.common.errorcode;

public enum TmcErrorCode {
    COMMON
}
