/*
 * Host stand-in: localized texts. The text given is the text shown, formatted with the arguments
 * when any are given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
