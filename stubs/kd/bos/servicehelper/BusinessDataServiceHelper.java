// Stands in for the host platform's API and its database: records kept in memory by entity name and id.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    private static final Map<String, DynamicObject> RECORDS = new HashMap<>();

    public static void save(DynamicObject record) {
        RECORDS.put(key(record.getPkValue(), record.getDataEntityType().getName()), record);
    }

    /**
     * The saved record of that entity and id, or null; every property is loaded, whatever is selected.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return RECORDS.get(key(pk, entityName));
    }

    private static String key(Object pk, String entityName) {
        return entityName + "#" + pk;
    }
}
