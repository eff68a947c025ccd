// Stand-in for the platform's basedata property; not the platform's code.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A field that holds the id of a basedata entity. */
public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, IDataEntityType parent, String baseEntityId) {
        super(name, parent);
        this.baseEntityId = baseEntityId;
    }

    /** The referenced basedata entity, e.g. bd_currency. */
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
