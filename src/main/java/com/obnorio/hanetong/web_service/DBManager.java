/*
 * Wraps the Express table from DBHelper with query, insert, update and delete calls on one
 * writable connection, which is opened in the constructor and kept until closeDB. Queries run
 * through ExecSQLForCursor, and ExecSQLForMemberInfo turns each row into an ExpressInfo; the
 * manager cannot be used after closeDB.
 */
package com.obnorio.hanetong.web_service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	// 初始化数据库
	public DBManager(Context context) {
		helper = new DBHelper(context);
		// The first call creates the database file and runs DBHelper.onCreate to build the table.
		db = helper.getWritableDatabase();
	}
	
	// 按单号查询
	public ArrayList<ExpressInfo> searchData(String ExpNo) {
		String sql = "SELECT * FROM " + DBHelper.DB_TABLE_NAME + " WHERE ExpNo =?";
		// String.valueOf turns a null ExpNo into the text "null", so that search matches rows
		// storing that text, not SQL NULL.
		return ExecSQLForMemberInfo(sql, new String[] { String.valueOf(ExpNo) });
	}
	
	// 查询所有
	public ArrayList<ExpressInfo> searchAllData() {
		String sql = "SELECT * FROM " + DBHelper.DB_TABLE_NAME;
		return ExecSQLForMemberInfo(sql, null);
	}
	
	// 修改数据
	public void updateData(String ExpNo, String ExpName) {
		// Errors are swallowed, and an ExpNo with no row changes nothing without any signal.
		try {
			String sql = "UPDATE " + DBHelper.DB_TABLE_NAME + " SET ExpName=? WHERE ExpNo =?";
			ExecSQL(sql, new Object[] { String.valueOf(ExpName), String.valueOf(ExpNo) });
		} catch (Exception e) {
		}
	}
	
	/**
	 * execute SQL： update,insert,delete
	 * 
	 * @param sql
	 * @see 更改、删除、插入
	 */
	private void ExecSQL(String sql, Object[] args) {
		try {
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param sql
	 * @return 存放数据的集合
	 * @see 查找
	 */
	private ArrayList<ExpressInfo> ExecSQLForMemberInfo(String sql, String[] args) {
		ArrayList<ExpressInfo> list = new ArrayList<ExpressInfo>();
		Cursor c = ExecSQLForCursor(sql, args);
		// Columns are read by name, so the order of columns in the table does not matter.
		while (c.moveToNext()) {
			ExpressInfo item = new ExpressInfo();
			
			item.ID = c.getInt(c.getColumnIndex("ID"));
			item.ExpNo = c.getString(c.getColumnIndex("ExpNo"));
			item.ExpName = c.getString(c.getColumnIndex("ExpName"));
			
			list.add(item);
		}
		c.close();
		return list;
	}
	
	/**
	 * execute SQL： SELECT
	 * 
	 * @param sql
	 */
	private Cursor ExecSQLForCursor(String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		return c;
	}
	
	// 关闭数据库
	public void closeDB() {
		db.close();
	}
	
	public void add(List<ExpressInfo> expressInfo) {
		// All inserts share one transaction: if any insert throws, endTransaction runs without
		// setTransactionSuccessful and the whole list is rolled back.
		db.beginTransaction();
		try {
			for (ExpressInfo info : expressInfo) {
				// null for ID lets AUTOINCREMENT assign it, and the two values bind in column
				// order, ExpNo then ExpName.
				db.execSQL("INSERT INTO " + DBHelper.DB_TABLE_NAME + " VALUES(null,?,?)",
						new Object[] { info.ExpNo, info.ExpName });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	public void add(String ExpNo, String ExpName) {
		ContentValues cv = new ContentValues();
		cv.put("ExpNo", ExpNo);
		cv.put("ExpName", ExpName);
		db.insert(DBHelper.DB_TABLE_NAME, null, cv);
	}
	
	// 删除
	public void delData(int ID) {
		String TempID = String.valueOf(ID);
		String[] args = { TempID };
		// Deletes by primary key; an unknown ID removes nothing.
		db.delete(DBHelper.DB_TABLE_NAME, "ID=?", args);
	}
	
}
