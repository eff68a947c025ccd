// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

/** sum and count add a column to this same object; finish gives the group fields then those columns. */
public interface GroupbyDataSet {
    GroupbyDataSet sum(String field);

    GroupbyDataSet sum(String field, String alias);

    /** Adds the column `count`. */
    GroupbyDataSet count();

    DataSet finish();
}
