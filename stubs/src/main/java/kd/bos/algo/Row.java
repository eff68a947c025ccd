// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/** One row of a DataSet; names ignore case, number getters convert and give null for null. */
public interface Row {
    Object get(int index);

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Integer getInteger(String field);

    BigDecimal getBigDecimal(String field);

    Boolean getBoolean(String field);

    Date getDate(String field);
}
