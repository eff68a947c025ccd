// Stand-in for the platform's entity type; not the platform's code.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entity: its header fields and its entries. */
public class MainEntityType implements IDataEntityType {

    private final String name;
    private final List<DynamicProperty> properties = new ArrayList<>();
    private final List<EntryType> entryTypes = new ArrayList<>();

    public MainEntityType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The header fields. */
    public List<DynamicProperty> getProperties() {
        return properties;
    }

    public List<EntryType> getEntryTypes() {
        return entryTypes;
    }
}
