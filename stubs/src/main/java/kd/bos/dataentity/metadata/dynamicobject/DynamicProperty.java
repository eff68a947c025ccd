// Stand-in for the platform's entity property; not the platform's code.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

/** A field of an entity or of one of its entries. */
public class DynamicProperty {

    private final String name;
    private final IDataEntityType parent;

    public DynamicProperty(String name, IDataEntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** The entity or entry that holds this field. */
    public IDataEntityType getParent() {
        return parent;
    }
}
