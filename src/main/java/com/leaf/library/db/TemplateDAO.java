/*
 * Maps the annotated fields of an entity class to the columns of one SQLite table, using
 * reflection. The constructor works out the entity class, the table name and the key column once.
 * Reads run through find or rawQuery into getListFromCursor, which builds one entity per row.
 * Writes run through setContentValues, which turns an entity into ContentValues according to a
 * mode string. Each public operation opens a database from the helper and closes it in finally.
 * Exceptions are logged and swallowed, so callers see an empty or partial list, -1, or nothing.
 */
package com.leaf.library.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Key;
import com.leaf.library.db.annotation.Table;
import com.leaf.library.util.BeanTools;
import com.leaf.library.util.CommonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Must be used through a subclass that fixes T concretely, such as class UserDao extends
 * TemplateDAO<User, Integer>. Instantiating TemplateDAO directly makes getGenericSuperclass return
 * Object, which is not a ParameterizedType, so the constructor throws ClassCastException.
 */
public class TemplateDAO<T, ID> {
    /**
     * Booleans are stored as 0 or 1. On read, only the value 1 becomes true, so any other integer
     * reads as false.
     */
    private static final int BOOLEAN_VALUE_FALSE = 0;
    private static final int BOOLEAN_VALUE_TURE = 1;
    /**
     * In create mode, null fields and the auto-increment key are left out. Update mode leaves out
     * only null fields. update_with_null writes null fields as SQL NULL.
     */
    protected static final String TYPE_CREATE = "create";
    protected static final String TYPE_UPDATE = "update";
    protected static final String TYPE_UPDATE_WITH_NULL ="update_with_null";
    /** 日志输出标志 **/
    private String TAG = "TemplateDAO";
    /** 数据库操作类 **/
    private SQLiteOpenHelper dbHelper;
    /** 表名 **/
    private String tableName;
    /** domain.class **/
    private Class<T> clazz;
    /** 主键column **/
    private String idColumn;

    public TemplateDAO(SQLiteOpenHelper comDbHelper) {
        this.dbHelper = comDbHelper;
        // Reads the first type argument of the direct superclass. A subclass of a subclass would
        // see that intermediate class's generic superclass instead.
        clazz = (Class<T>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        debug("clazz:"+clazz);
        // 表名
        if(clazz.isAnnotationPresent(Table.class)) {
            Table table = clazz.getAnnotation(Table.class);
            tableName = table.name();
            debug("tableName:"+tableName);
        }

        // The key field is expected to carry Column as well, because its name is read from that
        // annotation. If several fields carry Key, the last one scanned sets idColumn.
        Field[] fields = BeanTools.getAllFieldsArr(clazz);
        for(Field field : fields) {
            if(field.isAnnotationPresent(Key.class)) {
                debug("### get idColumn");
                Column column = field.getAnnotation(Column.class);
                this.idColumn = column.name();
                if(TextUtils.isEmpty(idColumn)){
                    // Uses the same getSplitString fallback as reading and writing, so the key
                    // name matches the column names derived for the other fields.
                    idColumn = CommonUtil.getSplitString(field.getName());
                }
            }
        }
    }

    /**
     * Looks up by idColumn = ? with id.toString() as the argument and returns the first row. It
     * returns null when nothing matches, and also when find swallowed an error. A null id throws
     * before any database call is made.
     */
    public T get(ID id) {
        debug("get by "+idColumn);
        String where = idColumn + " = ?";
        String[] whereValue = {id.toString()};
        debug("id:" + id);
        debug("where:" + where);

        List<T> list = this.find(null, where, whereValue, null, null, null, null);
        if(list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * The SQL should select columns named like the mapped columns. Result columns with no matching
     * field are ignored. Mapped fields with no matching column are logged and left at their
     * defaults.
     */
    public List<T> rawQuery(String sql, String[] args) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);

            this.getListFromCursor(list, cursor);
        } catch(Exception e) {
            Log.i(TAG, e.getMessage(), e);
        } finally {
            if(cursor  != null) cursor.close();
            // The database is closed after every call, so returned entities hold no open
            // resources.
            if(db != null) db.close();
        }

        return list;
    }

    public List<T> find() {
        return this.find(null, null, null, null, null, null, null);
    }

    /**
     * The arguments go straight to SQLiteDatabase.query, and a null means that clause is omitted.
     * If mapping fails partway through, rows already added stay in the returned list.
     */
    public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            this.getListFromCursor(list, cursor);
        } catch(Exception e) {
            Log.i(TAG, "find:"+e.getMessage(), e);
        } finally {
            if(cursor  != null) cursor.close();
            if(db != null) db.close();
        }

        return list;
    }

    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * 返回数据库查询结果
     *
     * @param list
     * @param cursor
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    private void getListFromCursor(List<T> list, Cursor cursor) throws IllegalAccessException, InstantiationException {
        List<Field> fieldList = BeanTools.getAllFieldsList(clazz);
        // The cursor starts before the first row. With two rows, it moves to row 0, then to row 1,
        // and then isLast stops the loop. With no rows, isLast is false but moveToNext fails, so
        // the break exits.
        while(!cursor.isLast()) {
            if(!cursor.moveToNext()) {
                break;
            }
            // Requires an accessible no-argument constructor on the entity class. A failure here
            // propagates to the caller's catch block.
            T vo = clazz.newInstance();

            for(Field field : fieldList) {
                Column column = field.getAnnotation(Column.class);
                if(column != null) {
                    field.setAccessible(true);
                    Class<?> fieldClass = field.getType();
                    String columnName = column.name();
                    if(TextUtils.isEmpty(columnName)){
                        columnName = CommonUtil.getSplitString(field.getName());
                    }
                    // getColumnIndex returns -1 for a column the query did not project, so a
                    // narrower projection leaves those fields untouched.
                    int index = cursor.getColumnIndex(columnName);
                    if(index < 0) {
                        Log.i(TAG, "columnName:"+columnName+" is not exists");
                        continue;
                    }
                    // Types are matched by exact class. A primitive char field, or any other
                    // unlisted type, falls to the final branch and stays unset.
                    if(int.class == fieldClass || Integer.class == fieldClass) {
                        field.set(vo, cursor.getInt(index));
                    } else if(String.class == fieldClass) {
                        field.set(vo, cursor.getString(index));
                    } else if(long.class == fieldClass || Long.class == fieldClass) {
                        field.set(vo, cursor.getLong(index));
                    } else if(float.class == fieldClass || Float.class == fieldClass) {
                        field.set(vo, cursor.getFloat(index));
                    } else if(short.class == fieldClass || Short.class == fieldClass) {
                        field.set(vo, cursor.getShort(index));
                    } else if(double.class == fieldClass || Double.class == fieldClass) {
                        field.set(vo, cursor.getDouble(index));
                    } else if(byte[].class == fieldClass) {
                        field.set(vo, cursor.getBlob(index));
                    } else if(Character.class == fieldClass) {
                        String temp = cursor.getString(index);
                        // An empty or NULL string leaves a Character field as null instead of
                        // failing on charAt.
                        if(null != temp && temp.length() > 0) {
                            field.set(vo, temp.charAt(0));
                        }
                    } else if(boolean.class == fieldClass || Boolean.class == fieldClass) {
                        field.set(vo, cursor.getInt(index)==BOOLEAN_VALUE_TURE);
                    } else if(Date.class == fieldClass) {
                        // Dates are stored as epoch milliseconds. A value of 0 or less, which
                        // includes SQL NULL read through getLong, leaves the field null.
                        long datelong = cursor.getLong(index);
                        if(datelong > 0) {
                            field.set(vo, new Date(datelong));
                        }
                    } else if(java.sql.Date.class == fieldClass) {
                        long datelong = cursor.getLong(index);
                        if(datelong > 0) {
                            field.set(vo, new java.sql.Date(datelong));
                        }
                    } else {
                        Log.i(TAG, "列名:"+columnName+"类型不支持:"+fieldClass);
                    }
                }
            }
            list.add(vo);
        }
    }

    /**
     * Returns the new row id narrowed to int. A caught exception also returns -1, the same value
     * insert reports on failure, so callers cannot tell the two apart.
     */
    public int insert(T obj) {
        int id = -1;
        /** 日志 **/
        debug("inset####################");

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            this.setContentValues(obj, cv, TYPE_CREATE);
            id = (int)db.insert(tableName, null, cv);
        } catch(Exception e) {
            Log.i(TAG, "insert:"+e.getMessage(), e);
        } finally {
            if(db != null) db.close();
        }

        return id;
    }

    /**
     * Deletes rows whose key column equals id.toString(). A failure is only logged.
     */
    public void delete(ID id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String where = idColumn + " = ?";
            String[] whereValue = {id.toString()};
            debug("delelte where " + where + " " + whereValue);
            db.delete(tableName, where, whereValue);
        } catch(Exception e) {
            Log.i(TAG, "delelte all:"+e.getMessage(), e);
        } finally {
            if(db != null) db.close();
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            debug("delelte all");
            db.delete(tableName, null, null);
        } catch(Exception e) {
            Log.i(TAG, "delelte all:"+e.getMessage(), e);
        } finally {
            if(db != null) db.close();
        }
    }

    /**
     * The key is written into cv like any other field, because only create mode skips it. It is
     * read back and removed so that it forms the WHERE argument and not part of the SET list. If
     * the key field is null, it never enters cv, id.toString throws, and the error is logged
     * without updating anything.
     */
    public void update(T obj) {
        debug("update by "+idColumn);
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            this.setContentValues(obj, cv, TYPE_UPDATE);
            String where = idColumn + " = ?";
            // The stored value is usually the String made by toString, since the cast to ID is
            // unchecked and erased. Only its toString result is used, so the type makes no
            // difference here.
            ID id = (ID)cv.get(idColumn);
            cv.remove(idColumn);
            debug("id:" + id);
            debug("where:" + where);
            String[] whereValue = {id.toString()};
            db.update(tableName, cv, where, whereValue);
        } catch(Exception e) {
            Log.i(TAG, "update:"+e.getMessage(), e);
        } finally {
            if(db != null) db.close();
        }
    }
    
    /**
     * Like update, except that null fields are written as NULL, which clears those columns in the
     * stored row.
     */
    public void updateWithNull(T obj) {
        debug("update by "+idColumn);
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            this.setContentValues(obj, cv, TYPE_UPDATE_WITH_NULL);
            String where = idColumn + " = ?";
            ID id = (ID)cv.get(idColumn);
            cv.remove(idColumn);
            debug("id:" + id);
            debug("where:" + where);
            String[] whereValue = {id.toString()};
            db.update(tableName, cv, where, whereValue);
        } catch(Exception e) {
            Log.d(TAG, "updateWithNull:"+e.getMessage(), e);
        } finally {
            if(db != null) db.close();
        }
    }

    /**
     * Walks the same field list as the constructor and writes one entry per Column field under the
     * same name rules as reading, so whatever this writes, getListFromCursor maps back to the same
     * field.
     */
    private void setContentValues(T obj, ContentValues cv, String type) throws IllegalAccessException {
        Field[] fields = BeanTools.getAllFieldsArr(clazz);
        for(Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if(column != null) {
                field.setAccessible(true);
                Object value = field.get(obj);
                // Outside update_with_null, a null field is left out entirely, so update keeps the
                // stored value for that column.
                if(value == null && !TYPE_UPDATE_WITH_NULL.equals(type)) {
                    continue;
                }
                Key key = field.getAnnotation(Key.class);
                // 自增Key
                if(TYPE_CREATE.equals(type) && key != null && key.autoIncrease()) {
                    continue;
                }
                String columnName = column.name();
                if(TextUtils.isEmpty(columnName)){
                    columnName = CommonUtil.getSplitString(field.getName());
                }
                if(Boolean.class.isInstance(value)) {
                    if((Boolean)value) {
                        cv.put(columnName, BOOLEAN_VALUE_TURE);
                    } else {
                        cv.put(columnName, BOOLEAN_VALUE_FALSE);
                    }
                } else if(Date.class.isInstance(value)) {
                    Date temp = (Date)value;
                    // Stored as milliseconds, matching the getLong read in getListFromCursor.
                    cv.put(columnName, temp.getTime());
                } else if(java.sql.Date.class.isInstance(value)) {
                    java.sql.Date temp = (java.sql.Date)value;
                    cv.put(columnName, temp.getTime());
                } else if(byte[].class.isInstance(value)) {
                    cv.put(columnName, (byte[])value);
                } else {
                    // A null value, reached only under TYPE_UPDATE_WITH_NULL, is written as SQL
                    // NULL.
                    if(value == null) {
                        cv.putNull(columnName);
                        continue;
                    }
                    // Numbers and other values are stored as their toString text. For example,
                    // Integer 5 becomes "5", and the column's type affinity decides how SQLite
                    // keeps it.
                    cv.put(columnName, value.toString());
                }
            }
        }
    }

    /**
     * Logs at info level. A null message is dropped instead of being passed to Log.
     */
    private void debug(Object obj) {
        if(obj != null) {
            Log.i(TAG, obj.toString());
        }
    }
}
