// Stand-in for the platform's entry type; not the platform's code.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entry of an entity, named by its key (e.g. entry, inventry). */
public class EntryType implements IDataEntityType {

    private final String name;
    private final List<DynamicProperty> properties = new ArrayList<>();

    public EntryType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<DynamicProperty> getProperties() {
        return properties;
    }
}
