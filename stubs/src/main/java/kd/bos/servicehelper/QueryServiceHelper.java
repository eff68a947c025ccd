// Stand-in for the platform's query service; not the platform's code.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.StandInDb;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Runs entity queries on the stand-in database. Select items and filters are SQL over the
 * entity's table; each {@code p.x} name joins the entry {@code p} (table {@code <entity>_p}) or
 * the basedata that column {@code p} references, under the alias {@code p}.
 */
public class QueryServiceHelper {

    private static final Pattern DOTTED = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*)\\.([A-Za-z_][A-Za-z0-9_]*)\\b");

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        List<Object> params = new ArrayList<>();
        String sql = buildSql(entityName, selectFields, filters, orderBys, params);
        try (Connection connection = StandInDb.getConnection();
                PreparedStatement statement = prepare(connection, sql, params);
                ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            Field[] fields = new Field[meta.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(meta.getColumnLabel(i + 1).toLowerCase(), dataType(meta.getColumnType(i + 1)));
            }
            DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(fields));
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = value(rs, i + 1);
                }
                builder.append(row);
            }
            return builder.build();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static boolean exists(String entityName, Object pk) {
        return pk != null && exists(entityName, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        String sql = buildSql(entityName, "1", filters, null, params);
        try (Connection connection = StandInDb.getConnection();
                PreparedStatement statement = prepare(connection, sql, params)) {
            statement.setMaxRows(1);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    /** The column value as Long, Integer, BigDecimal, String, Boolean or java.util.Date. */
    static Object value(ResultSet rs, int column) throws SQLException {
        Object value = rs.getObject(column);
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Double || value instanceof Float) {
            value = BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof BigDecimal) {
            // Drops the column's padding zeros: 1130.0000000000 reads 1130, 0E-10 reads 0.
            BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
            return number.scale() < 0 ? number.setScale(0) : number;
        }
        return value;
    }

    private static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return DataType.LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DataType.IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return DataType.BigDecimalType;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return DataType.StringType;
            case Types.BOOLEAN:
            case Types.BIT:
                return DataType.BooleanType;
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.DateType;
            default:
                return DataType.AnyType;
        }
    }

    private static String buildSql(String entityName, String selectFields, QFilter[] filters, String orderBys,
            List<Object> params) {
        List<String> conditions = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    conditions.add("(" + filter.toSql(params) + ")");
                }
            }
        }
        String where = String.join(" AND ", conditions);
        StringBuilder sql = new StringBuilder("SELECT ").append(selectFields).append(" FROM ").append(entityName);
        sql.append(joins(entityName, selectFields + " " + where + " " + (orderBys == null ? "" : orderBys)));
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            sql.append(" ORDER BY ").append(orderBys);
        }
        return sql.toString();
    }

    /** One LEFT JOIN per prefix p of the dotted names, exposing only the columns named through p. */
    private static String joins(String entityName, String text) {
        Map<String, Set<String>> prefixes = new LinkedHashMap<>();
        Matcher matcher = DOTTED.matcher(text.replaceAll("'[^']*'", "''"));
        while (matcher.find()) {
            String prefix = matcher.group(1).toLowerCase();
            if (!prefix.equalsIgnoreCase(entityName)) {
                prefixes.computeIfAbsent(prefix, p -> new LinkedHashSet<>()).add(matcher.group(2).toLowerCase());
            }
        }
        if (prefixes.isEmpty()) {
            return "";
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
        StringBuilder sql = new StringBuilder();
        for (Map.Entry<String, Set<String>> entry : prefixes.entrySet()) {
            String p = entry.getKey();
            String columns = String.join(", ", entry.getValue());
            if (isEntry(type, p)) {
                sql.append(" LEFT JOIN (SELECT parentid AS ").append(p).append("__pid, ").append(columns)
                        .append(" FROM ").append(entityName).append('_').append(p).append(") ").append(p)
                        .append(" ON ").append(p).append('.').append(p).append("__pid = ").append(entityName).append(".id");
            } else {
                String baseEntity = baseEntity(type, p);
                sql.append(" LEFT JOIN (SELECT id AS ").append(p).append("__pk, ").append(columns)
                        .append(" FROM ").append(baseEntity).append(") ").append(p)
                        .append(" ON ").append(p).append('.').append(p).append("__pk = ").append(entityName).append('.').append(p);
            }
        }
        return sql.toString();
    }

    private static boolean isEntry(MainEntityType type, String name) {
        for (EntryType entryType : type.getEntryTypes()) {
            if (entryType.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String baseEntity(MainEntityType type, String name) {
        for (DynamicProperty property : type.getProperties()) {
            if (property.getName().equals(name) && property instanceof BasedataProp) {
                return ((BasedataProp) property).getBaseEntityId();
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no entry or basedata field " + name + ".");
    }
}
