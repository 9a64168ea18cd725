/*
 * Platform-library replacement: list helpers.
 */
package kd.tmc.fbp.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /** The whole numbers of a comma-separated text ("1,4,7"); empty for null or blank text. */
    public static List<Integer> strToIntList(String text) {
        List<Integer> numbers = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.isBlank()) {
                    numbers.add(Integer.parseInt(part.trim()));
                }
            }
        }
        return numbers;
    }
}
