// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

public final class Algo {
    private Algo() {
    }

    public static Algo create(String key) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
