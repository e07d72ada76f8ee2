// Stand-in for the host platform's database access: plain JDBC, one H2 database per route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DB {

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = connect(route); PreparedStatement statement = prepare(connection, sql, params)) {
            return handler.handle(statement.executeQuery());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection connection = connect(route); PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call opens a fresh connection and closes it when done, so no statement joins a
     * transaction; the platform's DB instead runs statements inside the scope that TX opens.
     */
    private static Connection connect(DBRoute route) throws SQLException {
        String key = route.getRouteKey();
        return DriverManager.getConnection(
                System.getProperty("db.url." + key, "jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1"));
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
