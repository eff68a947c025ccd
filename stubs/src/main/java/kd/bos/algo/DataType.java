// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

public enum DataType {
    IntegerType, LongType, BigDecimalType, StringType, BooleanType, DateType, AnyType
}
