/*
 * Does the host's part for the plug-ins: loads a JSON data file into the in-memory store, runs the
 * named validators on the bills of one entity and prints their messages; when none gave an error,
 * runs each service's process, saves the bills, runs each service's beforeCommit and prints the
 * store as JSON (dates as yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss with a time). Arguments:
 * <data.json> <entity> <plug-in class>... [key=value...], the pairs being the operation's
 * variables. A top-level key "operate", when present, holds the bills to operate on as the user
 * changed them; else every stored bill of the entity is operated on.
 */
package example;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidationMessage;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * All methods are static and share the process-wide DataStore, so storeAsJson shows whatever the
 * last call of run left there; run clears the store before it loads anything.
 */
public class Runner {

    /**
     * A date alone has ten characters and a date with a time has nineteen; toValue tells the two
     * apart by length.
     */
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?";

    public static void main(String[] args) throws Exception {
        List<String> classNames = new ArrayList<>();
        Map<String, String> variables = new LinkedHashMap<>();
        // Arguments start at index 2 because args[0] is the data file and args[1] the entity. A
        // text that has '=' after its first character is a variable, and the split is at the first
        // '=', so "a=b=c" gives key a and value "b=c"; a repeated key keeps its last value. Any
        // other text, including one that starts with '=', is a class name.
        for (int index = 2; index < args.length; index++) {
            int equals = args[index].indexOf('=');
            if (equals > 0) {
                variables.put(args[index].substring(0, equals), args[index].substring(equals + 1));
            } else {
                classNames.add(args[index]);
            }
        }
        // The file is read outside the try, so a read failure leaves main as an exception and not
        // as an ERROR line.
        String json = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
        try {
            // Validator messages are already printed by the time run returns, so the store is
            // printed only when no validator reported an error.
            if (run(json, args[1], classNames, variables, System.out)) {
                System.out.println(storeAsJson());
            }
        } catch (KDException | IllegalArgumentException error) {
            System.out.println("ERROR: " + error.getMessage());
            System.exit(1);
        }
    }

    /** Runs the plug-ins on the bills of the entity; true when the services ran, false when a validator gave an error. */
    public static boolean run(String json, String entity, List<String> classNames, Map<String, String> variables, PrintStream out)
            throws ReflectiveOperationException {
        // Clearing first lets repeated calls in one process, such as tests, start from the same
        // empty store.
        DataStore.clear();
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        // Every top-level key other than "operate" names an entity, and its value is one object or
        // an array of objects.
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (!"operate".equals(entry.getKey())) {
                for (JsonElement object : asArray(entry.getValue())) {
                    DataStore.save(toObject(entry.getKey(), object.getAsJsonObject()));
                }
            }
        }
        List<DynamicObject> bills = new ArrayList<>();
        if (data.has("operate")) {
            // The operated bills are built new from the JSON and are not looked up in the store,
            // so stored rows with the same id keep their loaded values until the save.
            asArray(data.get("operate")).forEach(object -> bills.add(toObject(entity, object.getAsJsonObject())));
        } else {
            bills.addAll(DataStore.find(entity, null, null));
        }
        // Validators and services all get this one array, so whatever process changes is exactly
        // what gets saved.
        DynamicObject[] dataEntities = bills.toArray(new DynamicObject[0]);
        List<AbstractTmcBizOppService> services = new ArrayList<>();
        boolean hasError = false;
        // A single option carrying the variables is shared by every validator.
        OperateOption option = new OperateOption();
        option.getVariables().putAll(variables);
        for (String className : classNames) {
            // Plug-ins are created in argument order through their no-argument constructor. Any
            // class that is not a validator is cast to a service, and the cast fails for any other
            // type.
            Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
            if (plugin instanceof AbstractTmcBizOppValidator) {
                AbstractTmcBizOppValidator validator = (AbstractTmcBizOppValidator) plugin;
                validator.setOption(option);
                // Each validator gets fresh wrappers around the same bills.
                List<ExtendedDataEntity> extended = new ArrayList<>();
                for (DynamicObject bill : dataEntities) {
                    extended.add(new ExtendedDataEntity(bill));
                }
                validator.validate(extended.toArray(new ExtendedDataEntity[0]));
                for (ValidationMessage message : validator.getMessages()) {
                    DynamicObject bill = message.getDataEntity().getDataEntity();
                    // A message is labelled with the bill's billno, or with its primary key when
                    // the bill has none.
                    Object name = bill.get("billno") != null ? bill.get("billno") : bill.getPkValue();
                    out.println(name + (message.isError() ? " ERROR: " : " WARNING: ") + message.getMessage());
                    // Later validators still run and print after an error; the error only stops
                    // the services.
                    hasError = hasError || message.isError();
                }
            } else {
                AbstractTmcBizOppService service = (AbstractTmcBizOppService) plugin;
                service.setOperationVariable(variables);
                services.add(service);
            }
        }
        if (hasError) {
            return false;
        }
        // Every service's process runs before the single save, and every beforeCommit runs after
        // it, so beforeCommit sees bills that are already stored.
        for (AbstractTmcBizOppService service : services) {
            service.process(dataEntities);
        }
        SaveServiceHelper.save(dataEntities);
        for (AbstractTmcBizOppService service : services) {
            service.beforeCommit(dataEntities);
        }
        return true;
    }

    /** The whole store: entity names to arrays of objects. */
    public static String storeAsJson() {
        JsonObject store = new JsonObject();
        for (String entity : DataStore.entityNames()) {
            JsonArray objects = new JsonArray();
            DataStore.find(entity, null, null).forEach(object -> objects.add(toJson(object)));
            store.add(entity, objects);
        }
        // Turning off HTML escaping keeps characters such as '<', '&' and '=' as written rather
        // than as unicode escapes.
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(store);
    }

    /**
     * Wrapping a lone element lets callers treat a single object and an array of objects alike.
     */
    private static JsonArray asArray(JsonElement element) {
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /**
     * A nested object becomes a child whose entity name is its member key, and an array becomes
     * rows of that key; each array element must itself be an object.
     */
    private static DynamicObject toObject(String entity, JsonObject json) {
        DynamicObject object = new DynamicObject(entity);
        for (Map.Entry<String, JsonElement> member : json.entrySet()) {
            JsonElement value = member.getValue();
            if (value.isJsonObject()) {
                object.set(member.getKey(), toObject(member.getKey(), value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                DynamicObjectCollection rows = new DynamicObjectCollection(member.getKey());
                value.getAsJsonArray().forEach(row -> rows.add(toObject(member.getKey(), row.getAsJsonObject())));
                object.set(member.getKey(), rows);
            } else {
                object.set(member.getKey(), value.isJsonNull() ? null : toValue(value.getAsJsonPrimitive()));
            }
        }
        return object;
    }

    private static Object toValue(JsonPrimitive value) {
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        String text = value.getAsString();
        if (value.isNumber()) {
            // Numbers with an optional sign and digits only become a Long, for example 12 becomes
            // 12L. Anything else becomes a BigDecimal, for example 12.50 keeps its scale and 1e3
            // is also accepted.
            return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : new BigDecimal(text);
        }
        // Only JSON strings reach this point, so the string "12" stays text; only strings in the
        // DATE shape become Dates.
        if (text.matches(DATE)) {
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException impossible) {
                throw new IllegalArgumentException(text, impossible);
            }
        }
        return text;
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof DynamicObject) {
            JsonObject object = new JsonObject();
            ((DynamicObject) value).getValues().forEach((name, member) -> object.add(name, toJson(member)));
            return object;
        }
        if (value instanceof DynamicObjectCollection) {
            JsonArray rows = new JsonArray();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
            return rows;
        }
        if (value instanceof Date) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            // A time of exactly midnight is printed as the date alone, so a date read without a
            // time is written back in the same form, and so is a true midnight time.
            return new JsonPrimitive(time.endsWith(" 00:00:00") ? time.substring(0, 10) : time);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        // Any other value is written as its toString text, and null is written as a JSON null.
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }
}
