// Stand-in for the platform's entity property view; not the platform's code.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
