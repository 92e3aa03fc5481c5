// Stand-in for org.litepal.LitePal (the LitePal ORM, served by no registry here), written from the
// app's calls: initialize, getDatabase, findAll, delete, deleteAll and min. Each record class is a
// table named after the class, one column per instance field (an "id" field is the row id); rows
// are kept in SQLite through SQLiteOpenHelper, values passed as parameters.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context appContext) {
        if (helper != null) {
            helper.close();
        }
        context = appContext;
        tables.clear();
        // The database name and version are fixed in this stub, litepal.xml in assets is not read,
        // and tables are made on first use of each class; LitePal takes the name, version and
        // mapped classes from that file.
        helper = new SQLiteOpenHelper(appContext, "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made on first use of each record class
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static <T> List<T> findAll(Class<T> type) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = table(type).query(type.getSimpleName(), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == String.class) {
                        field.set(row, cursor.getString(i));
                    } else if (field.getType() == long.class) {
                        field.setLong(row, cursor.getLong(i));
                    } else {
                        // Fields other than String and long are read as int in this stub; LitePal
                        // maps more field types, such as boolean, float, double and Date.
                        field.setInt(row, cursor.getInt(i));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public static int delete(Class<?> type, long id) {
        return table(type).delete(type.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    /** conditions: a where clause with ? marks, then its values; none deletes every row. */
    public static int deleteAll(Class<?> type, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return table(type).delete(type.getSimpleName(), where, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T min(Class<?> type, String column, Class<T> resultType) {
        SQLiteDatabase db = table(type);
        if (columnNames(type).indexOf(column) < 0) {
            throw new IllegalArgumentException("no column " + column);
        }
        try (Cursor cursor = db.rawQuery("SELECT MIN(" + column + ") FROM " + type.getSimpleName(), null)) {
            cursor.moveToFirst();
            // The app asks for an int (the smallest row id).
            return (T) Integer.valueOf(cursor.getInt(0));
        }
    }

    /** Inserts the record as a new row and gives it the row id; used by LitePalSupport.save(). */
    public static boolean insert(Object record) {
        Class<?> type = record.getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                if (!field.getName().equals("id")) {
                    Object value = field.get(record);
                    values.put(field.getName(), value == null ? null : value.toString());
                }
            }
            long id = table(type).insert(type.getSimpleName(), null, values);
            for (Field field : columns(type)) {
                if (field.getName().equals("id") && id != -1) {
                    field.setInt(record, (int) id);
                }
            }
            return id != -1;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = getDatabase();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static List<String> columnNames(Class<?> type) {
        List<String> names = new ArrayList<>();
        for (Field field : columns(type)) {
            names.add(field.getName());
        }
        return names;
    }
}
