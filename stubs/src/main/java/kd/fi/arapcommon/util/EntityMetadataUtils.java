// Replacement for the shared AR/AP module's metadata look-ups; not the module's code.
package kd.fi.arapcommon.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

public class EntityMetadataUtils {

    /**
     * The header property of that name, else the first entry property of that name; null if
     * neither has it.
     */
    public static DynamicProperty getProperty(MainEntityType entityType, String name) {
        DynamicProperty property = find(entityType.getProperties(), name);
        for (int i = 0; property == null && i < entityType.getEntryTypes().size(); i++) {
            property = find(entityType.getEntryTypes().get(i).getProperties(), name);
        }
        return property;
    }

    public static DynamicProperty getProperty(String entity, String name) {
        return getProperty(MetadataServiceHelper.getDataEntityType(entity), name);
    }

    private static DynamicProperty find(Iterable<? extends DynamicProperty> properties, String name) {
        for (DynamicProperty property : properties) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }
}
