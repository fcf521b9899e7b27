package com.gardebex.prtripsland_android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.entity.Entity;
import com.gardebex.prtripsland_android.entity.anotation.Ignore;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Alarm;
import com.gardebex.prtripsland_android.entity.base.Category;
import com.gardebex.prtripsland_android.entity.base.CategoryHeader;
import com.gardebex.prtripsland_android.entity.base.Flag;
import com.gardebex.prtripsland_android.entity.base.Flagship;
import com.gardebex.prtripsland_android.entity.base.Friend;
import com.gardebex.prtripsland_android.entity.base.GardeBexUser;
import com.gardebex.prtripsland_android.entity.base.Group;
import com.gardebex.prtripsland_android.entity.base.GroupUser;
import com.gardebex.prtripsland_android.entity.base.ImageNote;
import com.gardebex.prtripsland_android.entity.base.Images;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.MyCity;
import com.gardebex.prtripsland_android.entity.base.Nation;
import com.gardebex.prtripsland_android.entity.base.Note;
import com.gardebex.prtripsland_android.entity.base.Notification;
import com.gardebex.prtripsland_android.entity.base.PathRoute;
import com.gardebex.prtripsland_android.entity.base.Privilege;
import com.gardebex.prtripsland_android.entity.base.Request;
import com.gardebex.prtripsland_android.entity.base.SharedActivity;
import com.gardebex.prtripsland_android.entity.base.SharedLocation;
import com.gardebex.prtripsland_android.entity.base.SharedNote;
import com.gardebex.prtripsland_android.entity.base.Tag;
import com.gardebex.prtripsland_android.entity.base.TagCategory;
import com.gardebex.prtripsland_android.entity.base.Tools;
import com.gardebex.prtripsland_android.entity.base.TripBuddy;
import com.gardebex.prtripsland_android.entity.base.TripTown;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class Wrapper
 * Maps entities to SQLite tables by reflection: table "base_" + lower-case class name, one column
 * per field of the class and its superclasses, named as the field. @Ignore and static fields are
 * not columns. Dates are stored as "yyyy-MM-dd HH:mm:ss" text so SQLite's DATE() reads them.
 */
public class Wrapper extends SQLiteOpenHelper {
    private static final String DB_NAME = "travel.db";
    private static final int DB_VERSION = 1;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Every mapped entity; onCreate makes one table for each.
     */
    private static final Class<?>[] ENTITIES = {Activity.class, Alarm.class, Category.class,
            CategoryHeader.class, Flag.class, Flagship.class, Friend.class, GardeBexUser.class,
            Group.class, GroupUser.class, ImageNote.class, Images.class, Journey.class,
            MyCity.class, Nation.class, Note.class, Notification.class, PathRoute.class,
            Privilege.class, Request.class, SharedActivity.class, SharedLocation.class,
            SharedNote.class, Tag.class, TagCategory.class, Tools.class, TripBuddy.class,
            TripTown.class};

    /**
     * Reference rows nothing else writes, one raw file per table, named as the table: a header
     * line of column names, then one row a line, values separated by ';'.
     */
    private static final int[] SEEDS = {R.raw.base_nation, R.raw.base_category, R.raw.base_tools};

    /**
     * One connection for the whole application, whichever DAO and thread asks; a new application
     * (as each Robolectric test makes) opens its own.
     */
    private static Context sharedOwner;
    private static SQLiteDatabase sharedDb;

    protected Context context;
    private SQLiteDatabase db;

    public Wrapper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public Wrapper(Context context, SQLiteDatabase db) {
        this(context);
        this.db = db;
    }

    public SQLiteDatabase getConnection() {
        if (db != null) {
            return db;
        }
        synchronized (Wrapper.class) {
            if (sharedDb == null || sharedOwner != context.getApplicationContext()) {
                sharedDb = getWritableDatabase();
                sharedOwner = context.getApplicationContext();
            }
            return sharedDb;
        }
    }

    /**
     * Safe to run again on a built database: tables are made only if missing and seed rows go
     * only into empty tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> type : ENTITIES) {
            List<String> columns = new ArrayList<>();
            for (Field field : fields(type)) {
                Class<?> t = field.getType();
                columns.add(field.getName() + (t == Double.class || t == double.class ? " REAL"
                        : Number.class.isAssignableFrom(t) || t.isPrimitive() || t == Boolean.class ? " INTEGER" : " TEXT"));
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table(type) + " (" + TextUtils.join(", ", columns) + ")");
        }
        for (int seed : SEEDS) {
            String table = context.getResources().getResourceEntryName(seed);
            if (DatabaseUtils.queryNumEntries(db, table) > 0) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(seed), StandardCharsets.UTF_8))) {
                String[] columns = reader.readLine().split(";");
                String sql = "INSERT INTO " + table + " (" + TextUtils.join(", ", columns) + ") VALUES ("
                        + TextUtils.join(", ", Collections.nCopies(columns.length, "?")) + ")";
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.isEmpty()) {
                        db.execSQL(sql, line.split(";", -1));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Runs any statement; moveToFirst steps it, so DELETE and UPDATE take effect here too. The
     * prototype is filled from the first row, or comes back unchanged (id 0) when there is none.
     */
    protected Entity get(String sql, Entity prototype) {
        Cursor cursor = getConnection().rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                fill(prototype, cursor);
            }
        } finally {
            cursor.close();
        }
        return prototype;
    }

    /**
     * One new instance of the prototype's class per row; an empty list when there is no row.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Entity> List<T> list(String sql, T prototype) {
        List<T> entities = new ArrayList<>();
        Cursor cursor = getConnection().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                entities.add(fill((T) prototype.getClass().newInstance(), cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return entities;
    }

    /**
     * Insert writes every column, id as it is; Update and Delete find rows by id; None does
     * nothing. Returns false when nothing was written.
     */
    protected boolean save(Entity entity) {
        String table = table(entity.getClass());
        String[] id = {String.valueOf(entity.getId())};
        switch (entity.getAction()) {
            case Insert:
                return getConnection().insert(table, null, values(entity)) != -1;
            case Update:
                return getConnection().update(table, values(entity), "id = ?", id) > 0;
            case Delete:
                return getConnection().delete(table, "id = ?", id) > 0;
            default:
                return true;
        }
    }

    /**
     * Deletes every row of the prototype's table.
     */
    public void clean(Entity prototype) {
        getConnection().delete(table(prototype.getClass()), null, null);
    }

    private static String table(Class<?> type) {
        String name = type.getSimpleName().toLowerCase(Locale.US);
        // The user's rows live in the table its DAO's SQL reads.
        return "base_" + (name.equals("gardebexuser") ? "tripslanduser" : name);
    }

    /**
     * Superclass fields first, so every table starts with id.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    private ContentValues values(Entity entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Date) {
                    values.put(name, new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value));
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Columns with no field are skipped, fields with no column keep their value. When a join
     * repeats a column name (id), the first one counts.
     */
    private <T extends Entity> T fill(T entity, Cursor cursor) {
        List<String> columns = Arrays.asList(cursor.getColumnNames());
        try {
            for (Field field : fields(entity.getClass())) {
                int i = columns.indexOf(field.getName());
                Class<?> t = field.getType();
                if (i < 0) {
                    continue;
                } else if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == Long.class || t == long.class) {
                    field.set(entity, cursor.getLong(i));
                } else if (t == Integer.class || t == int.class) {
                    field.set(entity, cursor.getInt(i));
                } else if (t == Double.class || t == double.class) {
                    field.set(entity, cursor.getDouble(i));
                } else if (t == Boolean.class || t == boolean.class) {
                    field.set(entity, cursor.getInt(i) != 0);
                } else if (t == Date.class) {
                    field.set(entity, new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(cursor.getString(i)));
                } else {
                    field.set(entity, cursor.getString(i));
                }
            }
        } catch (IllegalAccessException | ParseException e) {
            throw new IllegalStateException(e);
        }
        return entity;
    }
}
