/*
 * Stand-in for xUtils 2's DbUtils (the library is served by no registry here): maps annotated beans
 * to SQLite tables through the framework's SQLiteDatabase, values bound as parameters.
 * Mapping: the table is @Table(name) or the class's full name with '.' replaced by '_'; the primary
 * key is the @Id field, else a field named "id" or "_id" (an int/long key auto-increments: an entity
 * saved with id 0 gets a new id, written back into it); every other non-static, non-transient field
 * of a plain type (String, numbers, boolean), superclasses' included, is a column named after the
 * field unless @Column(column) names it. Identifiers are quoted.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (or creates) the app's database "xUtils.db". */
    public static DbUtils create(Context context) {
        // Each call in this stub opens a new database handle, while xUtils 2 keeps one DbUtils for
        // each database name and hands the same instance back.
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        sql.append(quote(table.id.name)).append(table.autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(table.id.field.getType()) + " PRIMARY KEY");
        for (ColumnInfo column : table.columns) {
            sql.append(", ").append(quote(column.name)).append(' ').append(sqlType(column.field.getType()));
        }
        execute(sql.append(')').toString());
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableOf(entityType).name})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity, creating its table when there is none yet. */
    public void save(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        createTableIfNotExist(entity.getClass());
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        Object id = get(table.id, entity);
        boolean newId = table.autoIncrement && (id == null || ((Number) id).longValue() == 0);
        if (!newId) {
            columns.add(table.id);
        }
        columns.addAll(table.columns);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (ColumnInfo column : columns) {
            names.append(names.length() == 0 ? "" : ", ").append(quote(column.name));
            marks.append(marks.length() == 0 ? "?" : ", ?");
            values.add(get(column, entity));
        }
        String sql = "INSERT INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")";
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, values);
                long rowId = statement.executeInsert();
                // This stub's save writes the new row id back into the entity. In xUtils 2, save
                // leaves the entity's id as it was, and saveBindingId is the call that sets it.
                if (newId) {
                    set(table.id, entity, rowId);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Writes the entity's columns (or only the named ones) into the row with its id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        List<Object> values = new ArrayList<Object>();
        for (ColumnInfo column : table.columns) {
            if (updateColumnNames.length > 0 && !contains(updateColumnNames, column.name)) {
                continue;
            }
            sql.append(values.isEmpty() ? "" : ", ").append(quote(column.name)).append(" = ?");
            values.add(get(column, entity));
        }
        if (values.isEmpty()) {
            return;
        }
        sql.append(" WHERE ").append(quote(table.id.name)).append(" = ?");
        // A null id is bound here as NULL and matches no row. xUtils 2 throws a DbException when
        // the entity's id value is null.
        values.add(get(table.id, entity));
        execute(sql.toString(), values);
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        List<Object> values = new ArrayList<Object>();
        // A null id is bound as NULL here, so nothing is deleted and no error follows. xUtils 2
        // throws a DbException for an entity whose id value is null.
        values.add(get(table.id, entity));
        execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.name) + " = ?", values);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            execute("DELETE FROM " + quote(tableOf(entityType).name));
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** All rows of the table; an empty list when there are none or no table yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    /** The first row that matches, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, boolean first) throws DbException {
        List<T> list = new ArrayList<T>();
        TableInfo table = tableOf(selector.getEntityType());
        if (!tableIsExist(selector.getEntityType())) {
            // With no table yet, this stub hands back an empty list, and findFirst then gives
            // null. xUtils 2's findAll returns null in that case instead of a list.
            return list;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        List<Object> values = new ArrayList<Object>();
        if (selector.getWhereColumn() != null) {
            sql.append(" WHERE ").append(quote(selector.getWhereColumn())).append(' ').append(selector.getWhereOp()).append(" ?");
            values.add(selector.getWhereValue());
        }
        if (first) {
            sql.append(" LIMIT 1");
        }
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = values.get(i);
            args[i] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value == null ? null : value.toString();
        }
        try (Cursor cursor = database.rawQuery(sql.toString(), args)) {
            while (cursor.moveToNext()) {
                Object entity = table.constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    ColumnInfo column = table.byName.get(cursor.getColumnName(i));
                    if (column != null) {
                        read(cursor, i, column.field, entity);
                    }
                }
                list.add((T) entity);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    private void execute(String sql) throws DbException {
        execute(sql, new ArrayList<Object>());
    }

    private void execute(String sql, List<Object> values) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, values);
                statement.execute();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof Boolean) {
                statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(i + 1, ((Number) value).longValue());
            } else {
                statement.bindString(i + 1, value.toString());
            }
        }
    }

    private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        }
    }

    private static Object get(ColumnInfo column, Object entity) throws DbException {
        try {
            return column.field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(ColumnInfo id, Object entity, long value) throws DbException {
        try {
            Class<?> type = id.field.getType();
            id.field.set(entity, type == int.class || type == Integer.class ? (Object) (int) value : (Object) value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /**
     * Only these types become columns in this stub, and fields of any other type are skipped.
     * xUtils 2 also converts types such as Date, byte[], byte and char to columns.
     */
    private static boolean supported(Class<?> type) {
        return type == String.class || type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == double.class || type == Double.class || type == float.class || type == Float.class;
    }

    private static TableInfo tableOf(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private static class ColumnInfo {
        final String name;
        final Field field;

        ColumnInfo(String name, Field field) {
            this.name = name;
            this.field = field;
            field.setAccessible(true);
        }
    }

    private static class TableInfo {
        final String name;
        final Constructor<?> constructor;
        ColumnInfo id;
        final boolean autoIncrement;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        final Map<String, ColumnInfo> byName = new LinkedHashMap<String, ColumnInfo>();

        TableInfo(Class<?> entityType) throws DbException {
            Table t = entityType.getAnnotation(Table.class);
            name = t != null && t.name().length() > 0 ? t.name() : entityType.getName().replace('.', '_');
            try {
                constructor = entityType.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(e);
            }
            List<Class<?>> classes = new ArrayList<Class<?>>();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                classes.add(0, c);
            }
            List<Field> fields = new ArrayList<Field>();
            Field idField = null;
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || !supported(field.getType())) {
                        continue;
                    }
                    fields.add(field);
                    if (field.getAnnotation(Id.class) != null) {
                        idField = field;
                    }
                }
            }
            if (idField == null) {
                for (Field field : fields) {
                    if (field.getName().equals("id") || field.getName().equals("_id")) {
                        idField = field;
                    }
                }
            }
            if (idField == null) {
                throw new DbException("no primary key (@Id, id or _id) in " + entityType.getName());
            }
            for (Field field : fields) {
                ColumnInfo column = new ColumnInfo(columnName(field), field);
                if (field == idField) {
                    id = column;
                } else {
                    columns.add(column);
                }
                byName.put(column.name, column);
            }
            Class<?> idType = idField.getType();
            autoIncrement = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        }

        private static String columnName(Field field) {
            Id id = field.getAnnotation(Id.class);
            if (id != null && id.column().length() > 0) {
                return id.column();
            }
            Column column = field.getAnnotation(Column.class);
            return column != null && column.column().length() > 0 ? column.column() : field.getName();
        }
    }
}
