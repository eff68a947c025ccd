// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

import java.util.Iterator;

/**
 * Rows held in memory. Every operation reads all rows and returns a new set; only hasNext/next
 * (and iterating, which uses the set itself as iterator) move the cursor.
 */
public interface DataSet extends Iterable<Row>, Iterator<Row> {
    RowMeta getRowMeta();

    /** Items are `expr`, `expr alias` or `expr as alias`; one string may hold several, comma separated. */
    DataSet select(String... items);

    DataSet filter(String expr);

    DataSet addField(String expr, String alias);

    DataSet addNullField(String... names);

    /** Rows of this set then of the other, by position; names from this set. */
    DataSet union(DataSet other);

    /** Items are `f`, `f asc` or `f desc`; null sorts as the smallest value. */
    DataSet orderBy(String[] items);

    GroupbyDataSet groupBy(String[] fields);

    JoinDataSet join(DataSet other);

    JoinDataSet join(DataSet other, JoinType type);

    JoinDataSet leftJoin(DataSet other);

    /** The same rows with a fresh cursor. */
    DataSet copy();

    void close();
}
