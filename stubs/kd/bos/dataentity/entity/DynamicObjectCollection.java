// Stands in for the host platform's API: a plain in-memory list, not the platform's own class.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * The entry rows of one bill; adding a row makes that bill its parent.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObject parent;

    public DynamicObjectCollection(DynamicObject parent) {
        this.parent = parent;
    }

    @Override
    public boolean add(DynamicObject row) {
        row.parent = parent;
        return super.add(row);
    }
}
