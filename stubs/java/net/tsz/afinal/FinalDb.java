// Stand-in for afinal's FinalDb (net.tsz.afinal): the members FinalDbHelper calls, on the
// platform SQLiteDatabase. Objects are stored by class, one table per class (named after the class,
// one column per field of a plain type: String, numbers, boolean), keyed by the field "id" (or
// "_id"); a whole-number id of 0 is assigned on save. Values always go in as parameters; where and
// orderBy are the caller's SQL over the field names. DaoConfig's name and version open the
// database; a version change calls its DbUpdateListener.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private Context context;
        private String dbName = "afinal.db";
        private int dbVersion = 1;
        private boolean debug;
        private DbUpdateListener dbUpdateListener;
        private FinalDb finalDb;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setDbUpdateListener(DbUpdateListener listener) {
            this.dbUpdateListener = listener;
        }
    }

    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<String> tables = new HashSet<String>();

    /** One FinalDb per config: later calls with the same config reuse its open database. */
    public static synchronized FinalDb create(DaoConfig config) {
        // afinal itself keeps one FinalDb per database name across configs, whereas here two
        // configs with the same name open two instances.
        if (config.finalDb == null || !config.finalDb.db.isOpen()) {
            config.finalDb = new FinalDb(config);
        }
        return config.finalDb;
    }

    private FinalDb(final DaoConfig config) {
        debug = config.debug;
        db = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener the tables stay as they are, while afinal's own helper drops
                // every table on a version change that has no listener.
                if (config.dbUpdateListener != null) {
                    config.dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public void save(Object entity) {
        String table = table(entity.getClass());
        Field id = idField(entity.getClass());
        boolean assignId = isWhole(id.getType()) && ((Number) get(id, entity)).longValue() == 0;
        ContentValues values = values(entity, assignId ? id : null);
        long row = db.insertOrThrow(table, null, values);
        if (assignId) {
            set(id, entity, row);
        }
    }

    public void update(Object entity) {
        Field id = idField(entity.getClass());
        db.update(table(entity.getClass()), values(entity, id), id.getName() + "=?",
                new String[]{String.valueOf(get(id, entity))});
    }

    public <T> T findById(Object idValue, Class<T> clazz) {
        List<T> found = query(clazz, idField(clazz).getName() + "=?", new String[]{String.valueOf(idValue)}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public void deleteById(Class<?> clazz, Object idValue) {
        db.delete(table(clazz), idField(clazz).getName() + "=?", new String[]{String.valueOf(idValue)});
    }

    public void deleteAll(Class<?> clazz) {
        db.delete(table(clazz), null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        return query(clazz, where, null, orderBy);
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor c = db.query(table(clazz), null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                T entity = newInstance(clazz);
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        set(f, entity, read(c, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The class's table, created on first use. */
    private String table(Class<?> clazz) {
        String table = clazz.getName().replace('.', '_').replace('$', '_');
        if (tables.add(table)) {
            Field id = idField(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            sql.append(id.getName()).append(isWhole(id.getType()) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            for (Field f : fields(clazz)) {
                if (!f.equals(id)) {
                    sql.append(", ").append(f.getName());
                }
            }
            sql.append(")");
            // Only table creation is logged here, while afinal's debug mode logs each statement it
            // runs.
            if (debug) {
                Log.d("FinalDb", sql.toString());
            }
            db.execSQL(sql.toString());
        }
        return table;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && isPlain(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no id field");
    }

    private static ContentValues values(Object entity, Field skip) {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (f.equals(skip)) {
                continue;
            }
            Object v = get(f, entity);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) return c.getString(i);
        if (type == int.class || type == Integer.class) return c.getInt(i);
        if (type == long.class || type == Long.class) return c.getLong(i);
        if (type == double.class || type == Double.class) return c.getDouble(i);
        if (type == float.class || type == Float.class) return c.getFloat(i);
        return c.getInt(i) != 0;
    }

    private static boolean isWhole(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /**
     * java.util.Date fields are left out here, though afinal stores them too.
     */
    private static boolean isPlain(Class<?> t) {
        return t == String.class || isWhole(t) || t == double.class || t == Double.class
                || t == float.class || t == Float.class || t == boolean.class || t == Boolean.class;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            if (value instanceof Long && (f.getType() == int.class || f.getType() == Integer.class)) {
                value = (int) (long) (Long) value;
            }
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }
}
