/*
 * Host stand-in: string helpers that the plug-ins call.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }
}
