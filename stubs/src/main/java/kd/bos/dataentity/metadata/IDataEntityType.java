// Stand-in for the platform's entity type interface; not the platform's code.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
