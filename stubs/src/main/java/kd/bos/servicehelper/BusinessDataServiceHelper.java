// Stand-in for the platform's business data service; not the platform's code.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInDb;

public class BusinessDataServiceHelper {

    /** The header fields of the entity row with this id, or null when there is none. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        if (pk == null) {
            return null;
        }
        String sql = "SELECT * FROM " + entityName + " WHERE id = ?";
        try (Connection connection = StandInDb.getConnection();
                PreparedStatement statement = QueryServiceHelper.prepare(connection, sql, Collections.singletonList(pk));
                ResultSet rs = statement.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            ResultSetMetaData meta = rs.getMetaData();
            DynamicObject object = new DynamicObject(entityName);
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                object.set(meta.getColumnLabel(i).toLowerCase(), QueryServiceHelper.value(rs, i));
            }
            return object;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }
}
