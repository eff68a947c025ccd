// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT, RIGHT, FULL
}
