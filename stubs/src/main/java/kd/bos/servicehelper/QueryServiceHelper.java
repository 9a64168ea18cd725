/*
 * Host stand-in: flat queries on the in-memory store. Each row is keyed by the selected names as
 * written, dotted ones included; when a selected name lies in an entry, the object gives one row
 * per row of that entry.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        String[] fields = selectFields.split("\\s*,\\s*");
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        for (DynamicObject object : DataStore.find(entityName, filters, null)) {
            String entry = null;
            for (String field : fields) {
                int dot = field.indexOf('.');
                if (dot > 0 && object.get(field.substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = field.substring(0, dot);
                }
            }
            DynamicObjectCollection entryRows = entry == null ? null : object.getDynamicObjectCollection(entry);
            int count = entryRows == null || entryRows.isEmpty() ? 1 : entryRows.size();
            for (int index = 0; index < count; index++) {
                DynamicObject entryRow = entryRows == null || entryRows.isEmpty() ? null : entryRows.get(index);
                DynamicObject row = rows.addNew();
                for (String field : fields) {
                    boolean inEntry = entry != null && field.startsWith(entry + ".");
                    row.set(field, inEntry ? (entryRow == null ? null : entryRow.get(field.substring(entry.length() + 1))) : object.get(field));
                }
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.find(entityName, filters, null).isEmpty();
    }
}
