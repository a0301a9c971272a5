/*
 * Opens or creates the SQLite database file and defines the single Express table, with an
 * auto-numbered ID plus ExpNo and ExpName columns, that DBManager reads and writes. The schema is
 * at version 1, and onUpgrade changes nothing.
 */
package com.obnorio.hanetong.web_service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the table as it is.
	 */
	private static final int DB_VERSION = 1; // 版本
	public static final String DB_NAME = "HanEGou.db"; // 数据库名称
	public static final String DB_TABLE_NAME = "Express"; // 表名
	
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("CREATE TABLE ").append("IF NOT EXISTS ")
				.append(DB_TABLE_NAME + "(").append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ").append("ExpNo STRING,")
				.append("ExpName STRING")
				.append(")");
		
		// Both statements define the same table; IF NOT EXISTS makes the second one a no-op.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, ExpNo STRING,ExpName STRING)");
		
		db.execSQL(sBuilder.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
