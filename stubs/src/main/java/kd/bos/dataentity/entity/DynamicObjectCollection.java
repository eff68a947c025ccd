// Stand-in for the platform's collection of dynamic objects; not the platform's code.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<? extends DynamicObject> rows) {
        super(rows);
    }
}
