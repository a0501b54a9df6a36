// Stands in for the host platform's API: the entity type of a record, reduced to its name.
package kd.bos.dataentity.entity;

public class DataEntityType {
    private final String name;

    public DataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
