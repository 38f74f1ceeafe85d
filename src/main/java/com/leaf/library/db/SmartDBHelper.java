package com.leaf.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Key;
import com.leaf.library.db.annotation.Table;
import com.leaf.library.util.BeanTools;
import com.leaf.library.util.CommonUtil;

import java.lang.reflect.Field;

/**
 * Creates a table for each model class from its @Table, @Column and @Key annotations, and drops and
 * creates them again when the version rises.
 */
public class SmartDBHelper extends SQLiteOpenHelper {
    private Class<?>[] models;

    public SmartDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] models) {
        super(context, name, factory, version);
        this.models = models;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS lets this run again from onUpgrade without failing on a table
        // that is still there.
        for (Class<?> model : models) {
            db.execSQL(createTableSql(model));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows in these tables do not survive a version change, whatever oldVersion was.
        for (Class<?> model : models) {
            db.execSQL("DROP TABLE IF EXISTS " + model.getAnnotation(Table.class).name());
        }
        onCreate(db);
    }

    private static String createTableSql(Class<?> model) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(model.getAnnotation(Table.class).name()).append(" (");
        boolean first = true;
        // Inherited fields are included, so their columns follow the class's own.
        for (Field field : BeanTools.getAllFieldsArr(model)) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            // An empty @Column name gives the field name split at capitals: showType gives
            // show_type.
            String name = TextUtils.isEmpty(column.name()) ? CommonUtil.getSplitString(field.getName()) : column.name();
            sql.append(first ? "" : ", ").append(name).append(' ').append(sqlType(field.getType()));
            Key key = field.getAnnotation(Key.class);
            if (key != null) {
                // @Key on a field without @Column has no effect, since that field was skipped
                // above.
                sql.append(key.autoIncrease() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == Character.class) {
            return "TEXT";
        }
        if (type == java.sql.Blob.class || type == byte[].class) {
            return "BLOB";
        }
        // Any other type, boolean, long and Date included, is declared INTEGER.
        return "INTEGER";
    }
}
