/*
 * Host stand-in: the one in-memory store behind the query, load and save helpers. It keeps a
 * copy of each saved object by entity and id, gives a new id to an object saved without one, and
 * hands out copies, so a change reaches the store only when it is saved.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new LinkedHashMap<>();

    private static long nextId = 1_000_000L;

    public static void clear() {
        ENTITIES.clear();
        nextId = 1_000_000L;
    }

    public static Set<String> entityNames() {
        return ENTITIES.keySet();
    }

    public static void save(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            pk = nextId++;
            object.set("id", pk);
        }
        ENTITIES.computeIfAbsent(object.getDataEntityType().getName(), name -> new LinkedHashMap<>())
                .put(pk.toString(), object.copy());
    }

    public static void delete(String entityName, QFilter[] filters) {
        find(entityName, filters, null).forEach(found -> ENTITIES.get(entityName).remove(found.getPkValue().toString()));
    }

    /** Copies of the stored objects that pass every filter, sorted by "field [asc|desc], ..." when given. */
    public static List<DynamicObject> find(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject stored : ENTITIES.getOrDefault(entityName, Map.of()).values()) {
            boolean passes = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                passes = passes && (filter == null || filter.test(stored));
            }
            if (passes) {
                found.add(stored.copy());
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            found.sort(comparator(orderBy));
        }
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = Comparator.comparing(row -> (Comparable) row.get(words[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return result;
    }
}
