/*
 * Test support: runs plug-ins through the runner on data written with single quotes, and reads
 * the store afterwards.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class RunSupport {

    /** The messages that the validators printed, one a line. */
    public static String run(String data, String entity, Map<String, String> variables, Class<?>... plugins) throws Exception {
        List<String> names = new ArrayList<>();
        for (Class<?> plugin : plugins) {
            names.add(plugin.getName());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Runner.run(data.replace('\'', '"'), entity, names, variables, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    public static String run(String data, String entity, Class<?>... plugins) throws Exception {
        return run(data, entity, Map.of(), plugins);
    }

    /** Runs the plug-ins on a data file of example/data. */
    public static String runFile(String file, String entity, Class<?>... plugins) throws Exception {
        return run(Files.readString(Path.of("example/data", file)).replace('"', '\''), entity, plugins);
    }

    /** The operation keys of a form's rule set, or null when it has none. */
    public static String ruleSet(String formNumber, String ruleKey) {
        return DataStore.find("bos_opbizruleset", null, null).stream()
                .filter(set -> formNumber.equals(set.getString("formnumber")) && ruleKey.equals(set.getString("rulekey")))
                .map(set -> set.getString("opkeys")).findFirst().orElse(null);
    }

    public static DynamicObject stored(String entity, long id) {
        return DataStore.find(entity, null, null).stream().filter(object -> object.getLong("id") == id).findFirst().orElse(null);
    }
}
