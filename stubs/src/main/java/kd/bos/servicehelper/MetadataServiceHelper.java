// Stand-in for the platform's metadata service; not the platform's code.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.StandInDb;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * Reads entity types from the schema: the table's columns are the header fields, each table
 * {@code <entity>_<entry>} with a parentid column is an entry, and a column with a reference is a
 * basedata field.
 */
public class MetadataServiceHelper {

    private static final String SCHEMA = "PUBLIC";

    public static MainEntityType getDataEntityType(String entityName) {
        String table = entityName.toUpperCase();
        try (Connection connection = StandInDb.getConnection()) {
            DatabaseMetaData meta = connection.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = meta.getTables(null, SCHEMA, pattern(meta, table) + "%", new String[] {"TABLE"})) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            if (!tables.contains(table)) {
                throw new IllegalArgumentException("Entity " + entityName + " does not exist.");
            }
            MainEntityType type = new MainEntityType(entityName.toLowerCase());
            addProperties(meta, table, type, type.getProperties());
            for (String other : tables) {
                if (other.startsWith(table + "_") && hasColumn(meta, other, "PARENTID")) {
                    EntryType entryType = new EntryType(other.substring(table.length() + 1).toLowerCase());
                    addProperties(meta, other, entryType, entryType.getProperties());
                    type.getEntryTypes().add(entryType);
                }
            }
            return type;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void addProperties(DatabaseMetaData meta, String table, IDataEntityType parent,
            List<DynamicProperty> properties) throws SQLException {
        Map<String, String> references = new HashMap<>();
        try (ResultSet rs = meta.getImportedKeys(null, SCHEMA, table)) {
            while (rs.next()) {
                references.put(rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME").toLowerCase());
            }
        }
        try (ResultSet rs = meta.getColumns(null, SCHEMA, pattern(meta, table), null)) {
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME");
                if ("PARENTID".equals(column) && parent instanceof EntryType) {
                    continue;
                }
                String name = column.toLowerCase();
                String baseEntity = references.get(column);
                properties.add(baseEntity == null ? new DynamicProperty(name, parent) : new BasedataProp(name, parent, baseEntity));
            }
        }
    }

    private static boolean hasColumn(DatabaseMetaData meta, String table, String column) throws SQLException {
        try (ResultSet rs = meta.getColumns(null, SCHEMA, pattern(meta, table), column)) {
            return rs.next();
        }
    }

    /** The table name as a search pattern: '_' taken literally. */
    private static String pattern(DatabaseMetaData meta, String table) throws SQLException {
        return table.replace("_", meta.getSearchStringEscape() + "_");
    }
}
