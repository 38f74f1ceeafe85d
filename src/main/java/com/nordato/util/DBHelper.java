/*
 * Keeps string values keyed by string id in one SQLite table, t_dict, inside nordato.db. The
 * constructor opens a writable database at once and stores it in the db field, which every query
 * and change method then uses; close() closes that same handle. isExist and getValById read by id,
 * add inserts a new pair, update rewrites the value of an existing id, and delete removes one id
 * or every row. A version change drops and recreates the table.
 */
package com.nordato.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "nordato.db";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 表名
	 */
	private static final String DATABASE_TABLE = "t_dict";

	// ******************************表******************************

	/*
	 * 表字段
	 */
	private static final String ID = "id";
	private static final String VAL = "val";

	SQLiteDatabase db = null;

	/**
	 * 创建表信息
	 */
	private final String CREATE_TABLE = "create table if not exists "
			+ DATABASE_TABLE + "(" + ID + " varchar  PRIMARY KEY," + VAL
			+ " text )";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here makes SQLiteOpenHelper run onCreate on first use, so the table exists
		// before any other method runs; no method reopens db after close().
		db = this.getWritableDatabase();
	}

	// 创建一个数据库第一次被创建的时候调用的方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE); // 执行创建表结构的语句创建表结构
	}

	// 当更新数据库的时候执行的方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists " + DATABASE_TABLE;
		// Dropping the table discards every stored pair, so an upgrade starts from an empty table.
		db.execSQL(sql); // 升级数据库版本就把原来的数据库删除在创建一个新的
		onCreate(db);
	}

	/**
	 * 列表中是否已经添加此条记录
	 * 
	 * @param Id
	 * @return
	 */
	public boolean isExist(String Id) {
		boolean result = false;
		// The id is passed as a bound "?" argument instead of being joined into the SQL text.
		Cursor cursor = db.query(DATABASE_TABLE, null, ID + " = ?",
				new String[] { Id }, null, null, null);
		// cursor在调用的时候返回一个数据库中的结果的或者叫做事件（游标）
		// 下面的语句确认数据库中时候有数据，有数据就返回true，没有就返回false
		if (cursor.moveToFirst()) {
			result = true;
		} else {
			result = false;
		}
		cursor.close();
		return result;
	}

	/**
	 * 根据ID获取数据信息
	 * 
	 * @param id
	 * @return
	 */
	public String getValById(String Id) {
		String val = null;
		Cursor cursor = null;
		try {
			cursor = db.query(DATABASE_TABLE, null, ID + " = ?",
					new String[] { Id }, null, null, null);
			// 有多条记录时取最后一条的值
			if (cursor.moveToFirst()) {
				int idxVal = cursor.getColumnIndex(VAL);
				// id is the primary key, so at most one row matches and the loop reads that row's
				// value.
				do {
					val = cursor.getString(idxVal);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failed query returns null, the same result as an id that is not stored.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return val;
	}

	/**
	 * 删除某条记录
	 * 
	 * @param id
	 */
	public void delete(String Id) {
		db.delete(DATABASE_TABLE, ID + " = ?", new String[] { Id });
	}

	/**
	 * 删除所有记录
	 */
	public void delete() {
		db.delete(DATABASE_TABLE, null, null);
	}

	/**
	 * 添加数据信息
	 * 
	 * @param Id
	 * @param val
	 */
	public void add(String Id, String val) {
		ContentValues values = new ContentValues();
		values.put(ID, Id);
		values.put(VAL, val);
		// An id that already exists breaks the primary key, so insert returns -1 and keeps the old
		// value; use update for existing ids.
		db.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * 更新数据信息
	 * 
	 * @param id
	 * @param val
	 */
	public void update(String id, String val) {
		ContentValues values = new ContentValues();
		values.put(VAL, val);
		// An id that is not stored changes zero rows and adds nothing.
		db.update(DATABASE_TABLE, values, ID + " = ?", new String[] { id });
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}
}
