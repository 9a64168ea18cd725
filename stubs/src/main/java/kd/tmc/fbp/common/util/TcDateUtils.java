/*
 * Platform-library replacement: the current time.
 */
package kd.tmc.fbp.common.util;

import java.util.Date;

public class TcDateUtils {

    public static Date getCurrentTime() {
        return new Date();
    }
}
