// Stand-in for the platform's form data model; not the platform's code.
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    /** Sets a field and raises the property-changed event. */
    void setValue(String key, Object value);
}
