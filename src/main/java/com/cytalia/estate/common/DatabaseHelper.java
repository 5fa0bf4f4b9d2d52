/*
 * SQLite helper for the Estate database, with one shared instance and one cached connection.
 * onCreate makes eight tables with CREATE TABLE IF NOT EXISTS, and onUpgrade only runs it again,
 * so an upgrade adds missing tables but leaves existing ones and their columns as they are.
 * Callers pass raw SQL to executeWriteSQL or executeReadSQL, which open the cached connection on
 * first use. close shuts the last cursor and the connection and clears the shared instance, so the
 * next getInstance builds a new helper.
 */
package com.cytalia.estate.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABSE_NAME="Estate";
	/**
	 * Raising this number makes SQLite call onUpgrade on a device with an older database file.
	 */
	private static final int DATABASE_VERSION=22;
	
	/**
	 * Set by getInstance and reset to null by close.
	 */
	private static DatabaseHelper dbHelper=null;
	/**
	 * Cached connection shared by reads and writes; null until first use and again after close.
	 */
	private SQLiteDatabase database;
	/**
	 * Latest cursor from executeReadSQL with arguments, closed by close.
	 */
	private Cursor cursor;
	
	public DatabaseHelper(Context context) {
		super(context, DATABSE_NAME, null, DATABASE_VERSION);
	}
	
	public static DatabaseHelper getInstance(Context context){
		if(dbHelper==null){
			// The application context keeps the shared helper from holding on to an activity.
			dbHelper=new DatabaseHelper(context.getApplicationContext());
		}
		return dbHelper;
	}
	
	/**
	 * Each table's Id integer primary key aliases the rowid, so an insert that leaves out Id gets
	 * a new number.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		//ReservationsOrder is a table for the order customer
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "ReservationsOrder"+
                " (Id integer primary key,"+
                "BuildingId integer,"+
                "ShowRoomId integer,"+
                "CustomerName String,"+
                "CustomerCellphone String,"+
                "BuildingName String,"+
                "City String,"+
                "Province String,"+
                "ReserveName String,"+
                "ReserveAddress String,"+
                "FirmName String)"
				);
		
		//AllBuilding is a table for on sale building
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "AllBuilding"+
                " (Id integer primary key,"+
                "BuildingId integer,"+
                "BuildingName String,"+
                "PictureUrl String,"+
                "BuildingArea String,"+
                "Promotion String,"+
                "BuildingProvince String,"+
                "BuildingPrice String,"+
                "ShowYuyue String)"
				);
		
		//GroupBuy is a table for the group buy list
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "GroupBuy"+
                " (Id integer primary key,"+
                "PromId integer,"+
                "BuildingId integer,"+
                "GroupImagePath String,"+
                "GroupTitle String,"+
                "PromEndTime String,"+
                "PromDetail String)"
				);
		//GroupBuyInfo is a table for the group buy detail
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "GroupBuyInfo"+
                " (Id integer primary key,"+
                "PromId integer,"+
                "BuildingId integer,"+
                "GroupTitle String,"+
                "GroupEnrollTotal String,"+
                "PromEndTime String,"+
                "PromDetail String,"+
                "OriginalPrice String,"+
                "BuildingName String,"+
                "BuildingArea String,"+
                "Promotion String,"+
                "PictureUrl String,"+
                "GroupPhone String)"
				);
		
		//BuildingInfo is a table for the single building detail
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "BuildingInfo"+
                " (Id integer primary key,"+
                "BuildingId integer,"+
                "PictureUrl String,"+
                "BuildingName String,"+
                "BuildingArea String,"+
                "BuildingPosition String,"+
                "Remark String,"+
                "HouseCount String,"+
                "BuildingPictures String,"+
                "BuildingInfo String,"+
                "BuildingPrice String,"+
                "BuildingNumber String,"+
                "BuildingAddress String)"
				);
		
		//Promotion is a table for the promotion in the single building detail
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "Promotion"+
                " (Id integer primary key,"+
                "BuildingId integer,"+
                "PromotionName String,"+
                "PromotionId integer)"
				);
		
		//Collection is a table for the collection
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "Collection"+
                " (Id integer primary key,"+
                "BuildingId integer,"+
                "BuildingName String,"+
                "PictureUrl String,"+
                "BuildingArea String,"+
                "Promotion String,"+
                "BuildingProvince String,"+
                "BuildingPrice String,"+
                "ShowYuyue String)"
		);
		// Unlike the other tables, News has no BuildingId column; its rows are keyed by Id alone.
		database.execSQL("CREATE TABLE IF NOT EXISTS "+
                "News"+
                " (Id integer primary key,"+
                "PictureUrl String,"+
                "NewsTitle String,"+
                "Description String,"+
                "AddTime String,"+
                "Type String,"+
                "AppPictureTop String,"+
                "NewsContent String)"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// IF NOT EXISTS skips tables that already exist, so their rows survive but column changes
		// to them are not applied.
		onCreate(database);
	}
	
	private void writeDatabase(){
		// Opens through the shared dbHelper rather than this object, and only when nothing is
		// cached; a connection opened for reading is reused for writes.
		if(dbHelper!=null&&database==null){
			database=dbHelper.getWritableDatabase();
		}
	}
	
	private void readDatabase(){
		// getReadableDatabase normally returns the same writable connection, which is why one
		// field serves both reads and writes.
		if(dbHelper!=null&&database==null){
			database=dbHelper.getReadableDatabase();
		}
	}
	
	/**
	 * The elements of bindArgs bind to the ? placeholders in order.
	 */
	public void executeWriteSQL(String SQL,Object bindArgs[]){
		writeDatabase();
		// e.g. "DELETE FROM Collection WHERE BuildingId=?" with new Object[]{5} deletes the rows
		// for building 5.
		database.execSQL(SQL,bindArgs);
	}
	public void executeWriteSQL(String SQL){
		writeDatabase();
		database.execSQL(SQL);
	}
	public Cursor executeReadSQL(String SQL,String selectionArgs[]){
		readDatabase();
		// Each call replaces cursor, so close shuts only the most recent one.
		cursor=database.rawQuery(SQL, selectionArgs);
		return cursor;
	}
	public Cursor executeReadSQL(String SQL) {
		// Unlike the other methods, this opens through this object itself and reopens when the
		// cached connection was closed; the cursor is not tracked, so the caller owns it.
		if(database==null||!database.isOpen()){
			database=getReadableDatabase();
		}
		return database.rawQuery(SQL, null);
	}
	@Override
	public void close() {
		// The cursor is closed before its connection, then the connection before the helper
		// itself.
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
			cursor=null;
		}
		if(database!=null&&database.isOpen()){
			database.close();
			database=null;
		}
		super.close();
		// Cleared so the next getInstance builds a new helper instead of returning this closed
		// one.
		dbHelper=null;
	}
	
}
