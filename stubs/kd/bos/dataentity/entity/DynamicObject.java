// Stands in for the host platform's API: a plain in-memory record, not the platform's own class.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One record of a named entity, its properties in a map.
 */
public class DynamicObject {
    private final DataEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();
    DynamicObject parent;

    public DynamicObject(String entityName) {
        this.dataEntityType = new DataEntityType(entityName);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        return (String) get(name);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        return (BigDecimal) get(name);
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * The entry rows under name; an entry that holds no rows yet starts as an empty collection of this record.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicObjectCollection rows = (DynamicObjectCollection) get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection(this);
            set(name, rows);
        }
        return rows;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    public DataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object getParent() {
        return parent;
    }
}
