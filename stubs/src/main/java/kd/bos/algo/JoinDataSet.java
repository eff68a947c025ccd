// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

/** on adds a key pair to this same object; all pairs must match. */
public interface JoinDataSet {
    JoinDataSet on(String leftField, String rightField);

    /** Names are looked up on the left set first, then the right. */
    JoinDataSet select(String[] items);

    /** Names of the left list are looked up on the left set first, of the right list on the right set first. */
    JoinDataSet select(String[] leftItems, String[] rightItems);

    DataSet finish();
}
