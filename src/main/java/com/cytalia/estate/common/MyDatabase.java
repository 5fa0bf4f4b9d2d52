/*
 * Keeps local SQLite copies of buildings, group buys, promotions, collections, reservations and
 * news, reached through the shared DatabaseHelper. Most methods fetch the helper with
 * DatabaseHelper.getInstance, run one statement or a loop of statements, map each cursor row into
 * a bean by column name, and close the helper before returning. Inserts go through
 * executeWriteSQL, which binds every value as text, while lookups and deletes by id put the id
 * straight into the statement text. The static clear and clean methods take their context from
 * ContextUtil, so they can run without an instance.
 */
package com.cytalia.estate.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytalia.estate.bean.BuildingDetail;
import com.cytalia.estate.bean.BuildingItem;
import com.cytalia.estate.bean.Collection;
import com.cytalia.estate.bean.GroupBuyDetail;
import com.cytalia.estate.bean.GroupBuyItem;
import com.cytalia.estate.bean.NewsItem;
import com.cytalia.estate.bean.Promotion;
import com.cytalia.estate.bean.ReservationsOrder;

import java.util.ArrayList;
import java.util.List;

public class MyDatabase {
	/**
	 * Context from the constructor; the instance methods pass it to DatabaseHelper.getInstance,
	 * while the static methods, cleanOneCollection and cleanOneReservation use ContextUtil
	 * instead.
	 */
	private Context context;
	/**
	 * Set in the constructor and set again by the news methods, deleteAll and getRowCount; most
	 * other methods declare a local of the same name that hides this field.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Holds the cursor most recently returned by executeSQL; no other method reads it.
	 */
	private Cursor cursor;
	/**
	 * Handle opened on demand by writeDatabase or readDatabase and reused by executeSQL until it
	 * is closed.
	 */
	private SQLiteDatabase database;
	@SuppressWarnings("unchecked")
	public MyDatabase(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
	}

	@SuppressWarnings("unchecked")
	private void writeDatabase(){
		// The handle is cached in the field and opened again once another method has closed the
		// helper. Whichever of writeDatabase or readDatabase opens it decides which handle
		// executeSQL uses afterwards.
		if(dbHelper!=null && (database==null || !database.isOpen())){
			database = dbHelper.getWritableDatabase();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void readDatabase(){
		// Opens a handle only when none has been cached yet; unlike writeDatabase, it does not
		// check whether a cached handle is still open.
		if(dbHelper!=null &&  database==null){
			database = dbHelper.getReadableDatabase();
		}
	}
	
	/**
	 * Makes sure the cached handle is open, then runs the text as a query with no bind arguments
	 * and hands back the cursor, e.g. executeSQL("SELECT * FROM News") returns one row per news
	 * entry.
	 */
	public Cursor executeSQL(String SQL){
		writeDatabase();
		cursor = database.rawQuery(SQL, null);
		return cursor;
	}
	
	private static void executeWriteSQL(DatabaseHelper dbHelper, String sql, Object... values){
		// One bind argument per value, in the same order as the ? marks in sql; with no values the
		// array is empty.
		String[] args = new String[values.length];
		for(int i = 0; i < values.length; i++){
			// String.valueOf turns each value into text, e.g. the int 42 becomes "42" and a null
			// value becomes the text "null".
			args[i] = String.valueOf(values[i]);
		}
		// Each call asks the helper for a writable database, so a loop of inserts fetches it once
		// per row.
		dbHelper.getWritableDatabase().execSQL(sql, args);
	}
	
	@SuppressWarnings("unchecked")
	public static  void clearPurchaseCart(){
		// Empties PurchaseCartItem and then closes the helper.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		dbHelper.executeReadSQL("DELETE FROM PurchaseCartItem", null);
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public  void saveAllBuildingItems(List<BuildingItem> allBuildingList){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		for(BuildingItem item : allBuildingList){
			// The closing parenthesis lets VALUES follow with no space, giving
			// "...ShowYuyue)VALUES(...)", which SQLite accepts.
			String sql = "INSERT INTO AllBuilding (BuildingId, BuildingName, PictureUrl, BuildingArea, Promotion, BuildingProvince,BuildingPrice,ShowYuyue)"
				+"VALUES(?,?,?,?,?,?,?,?)";
			// Values follow the column list in order, so show_yuyue goes into ShowYuyue; changing
			// either list means changing both.
			executeWriteSQL(dbHelper, sql, item.buildingId, item.buildingName, item.pictureUrl, item.buildingArea,
				item.promotion, item.buildingProvince, item.buildingPrice, item.show_yuyue);
		}
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public static void clearAllBuildingItems(){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		String sql = "DELETE FROM AllBuilding";
		dbHelper.executeWriteSQL(sql);
		dbHelper.close();
	}
	
	
	@SuppressWarnings("unchecked")
	public Collection findOneBuildingItems(int buildingId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM AllBuilding where BuildingId ='"+buildingId+"'");
		Collection item = new Collection();
		if(cursor.moveToFirst()){
		    
		}
		cursor.close();
		dbHelper.close();
		return item;
	}
	
	@SuppressWarnings("unchecked")
	public  List<BuildingItem> findAllBuildingItems(){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM AllBuilding ");
		List<BuildingItem> itemList = new ArrayList<BuildingItem>();
		// The cursor starts before the first row, so moveToNext visits each row exactly once and
		// stops after the last.
		while(cursor.moveToNext()){
			BuildingItem item = new BuildingItem();
			// Columns are looked up by name, so the order of columns in the table does not matter.
			item.buildingId = cursor.getInt(cursor.getColumnIndex("BuildingId"));
			item.buildingName = cursor.getString(cursor.getColumnIndex("BuildingName"));
			item.pictureUrl = cursor.getString(cursor.getColumnIndex("PictureUrl"));
			item.buildingArea = cursor.getString(cursor.getColumnIndex("BuildingArea"));
			item.promotion = cursor.getString(cursor.getColumnIndex("Promotion"));
			item.buildingProvince = cursor.getString(cursor.getColumnIndex("BuildingProvince"));
			item.buildingPrice = cursor.getString(cursor.getColumnIndex("BuildingPrice"));
			item.show_yuyue = cursor.getString(cursor.getColumnIndex("ShowYuyue"));
			itemList.add(item);
		}
		cursor.close();
		dbHelper.close();
		return itemList;
	}
	
	@SuppressWarnings("unchecked")
	public void saveAllGroupBuyItems(List<GroupBuyItem> allGroupBuyItemList){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		for(GroupBuyItem groupBuyItem : allGroupBuyItemList){
			String sql = "INSERT INTO GroupBuy (PromId, BuildingId, GroupImagePath, GroupTitle, PromEndTime, PromDetail)"
					+"VALUES(?,?,?,?,?,?)";
			executeWriteSQL(dbHelper, sql, groupBuyItem.promId, groupBuyItem.buildingId, groupBuyItem.groupImagePath, groupBuyItem.groupTitle,
					groupBuyItem.promEndTime, groupBuyItem.promDetail);
		}
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public static void clearAllGroupBuyItems(){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		dbHelper.executeWriteSQL("DELETE FROM GroupBuy");
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public List<GroupBuyItem> findAllGroupBuyItems(){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM GroupBuy ");
		List<GroupBuyItem> groupBuyItemList = new ArrayList<GroupBuyItem>();
		while(cursor.moveToNext()){
			GroupBuyItem item = new GroupBuyItem();
			item.promId = cursor.getInt(cursor.getColumnIndex("PromId"));
			item.buildingId = cursor.getInt(cursor.getColumnIndex("BuildingId"));
			item.groupImagePath = cursor.getString(cursor.getColumnIndex("GroupImagePath"));
			item.groupTitle = cursor.getString(cursor.getColumnIndex("GroupTitle"));
			item.promEndTime =  cursor.getString(cursor.getColumnIndex("PromEndTime"));
			item.promDetail = cursor.getString(cursor.getColumnIndex("PromDetail"));
			groupBuyItemList.add(item);
		}
		cursor.close();
		dbHelper.close();
		return groupBuyItemList;
	}
	
	@SuppressWarnings("unchecked")
	public void saveOneBuildingInfoItem(BuildingDetail  buildingitem){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		String sql = "INSERT INTO BuildingInfo (BuildingId, PictureUrl, BuildingName, BuildingArea, BuildingPosition, Remark, HouseCount, BuildingPictures, BuildingInfo, BuildingPrice, BuildingNumber,BuildingAddress)"
				+"VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		executeWriteSQL(dbHelper, sql,
				buildingitem.buildingId,
				buildingitem.pictureUrl,
				buildingitem.buildingName,
				buildingitem.buildingArea,
				buildingitem.buildingPosition,
				"",
				buildingitem.houseCount,
				buildingitem.buildingPictures,
				buildingitem.buildingInfo,
				buildingitem.buildingPrice,
				buildingitem.buildingNumber,
				buildingitem.buildingAddress);
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public static void cleanOneBuildingInfoItem(int buildingId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		dbHelper.executeWriteSQL("DELETE FROM BuildingInfo where BuildingId ='"+buildingId+"'");
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public BuildingDetail findOneBuildingInfoItem(int buildingId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM BuildingInfo where BuildingId ='"+buildingId+"'");
		BuildingDetail item = new BuildingDetail();
		if(cursor.moveToFirst()){
			// The id comes from the argument rather than the row, and remark is set to an empty
			// string to match what saveOneBuildingInfoItem stores.
			item.buildingId = buildingId;
			item.pictureUrl = cursor.getString(cursor.getColumnIndex("PictureUrl"));
			item.buildingName = cursor.getString(cursor.getColumnIndex("BuildingName"));
			item.buildingArea = cursor.getString(cursor.getColumnIndex("BuildingArea"));
			item.buildingPosition = cursor.getString(cursor.getColumnIndex("BuildingPosition"));
			item.remark = "";
			item.houseCount =  cursor.getString(cursor.getColumnIndex("HouseCount"));
			item.buildingPictures =  cursor.getString(cursor.getColumnIndex("BuildingPictures"));
			item.buildingInfo = cursor.getString(cursor.getColumnIndex("BuildingInfo"));
			item.buildingPrice = cursor.getString(cursor.getColumnIndex("BuildingPrice"));
			item.buildingNumber = cursor.getString(cursor.getColumnIndex("BuildingNumber"));
			item.buildingAddress = cursor.getString(cursor.getColumnIndex("BuildingAddress"));
		}
		cursor.close();
		dbHelper.close();
		return item;
	}
	
	@SuppressWarnings("unchecked")
	public  void saveOneGroupBuyInfoItem(GroupBuyDetail groupBuyItem){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		String sql = "INSERT INTO GroupBuyInfo (PromId, BuildingId, GroupTitle, GroupEnrollTotal, PromEndTime, PromDetail, OriginalPrice, BuildingName, BuildingArea, Promotion, PictureUrl,GroupPhone)"
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		executeWriteSQL(dbHelper, sql,
				groupBuyItem.promId,
				groupBuyItem.buildingId,
				groupBuyItem.groupTitle,
				groupBuyItem.groupEnrollTotal,
				groupBuyItem.promEndTime,
				groupBuyItem.promDetail,
				groupBuyItem.originalPrice,
				groupBuyItem.buildingName,
				groupBuyItem.buildingArea,
				groupBuyItem.promotion,
				groupBuyItem.pictureUrl,
				groupBuyItem.groupPhone);
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public static  void cleanOneGroupBuyInfoItem(int promId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		dbHelper.executeWriteSQL("DELETE FROM GroupBuyInfo where PromId ='"+promId+"'"); 
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public GroupBuyDetail findOneGroupBuyInfoItem(int promId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM GroupBuyInfo where PromId ='"+promId+"'");
		GroupBuyDetail groupBuyInfo = new GroupBuyDetail();
		if(cursor.moveToFirst()){
			groupBuyInfo.buildingId = cursor.getInt(cursor.getColumnIndex("BuildingId"));
			// promId is copied from the argument, while buildingId is read from the row.
			groupBuyInfo.promId = promId;
			groupBuyInfo.groupTitle = cursor.getString(cursor.getColumnIndex("GroupTitle"));
			groupBuyInfo.groupEnrollTotal = cursor.getString(cursor.getColumnIndex("GroupEnrollTotal"));
			groupBuyInfo.promEndTime = cursor.getString(cursor.getColumnIndex("PromEndTime"));
			groupBuyInfo.promDetail = cursor.getString(cursor.getColumnIndex("PromDetail"));
			groupBuyInfo.originalPrice = cursor.getString(cursor.getColumnIndex("OriginalPrice"));
			groupBuyInfo.buildingName = cursor.getString(cursor.getColumnIndex("BuildingName"));
			groupBuyInfo.buildingArea = cursor.getString(cursor.getColumnIndex("BuildingArea"));
			groupBuyInfo.promotion = cursor.getString(cursor.getColumnIndex("Promotion"));
			groupBuyInfo.pictureUrl = cursor.getString(cursor.getColumnIndex("PictureUrl"));
			groupBuyInfo.groupPhone = cursor.getString(cursor.getColumnIndex("GroupPhone"));
		}
		cursor.close();
		dbHelper.close();
		return groupBuyInfo;
	}
	
	@SuppressWarnings("unchecked")
	public void saveOnePromotionItem(List<Promotion> PromotionList){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		for(Promotion item : PromotionList){
			String sql = "INSERT INTO Promotion (BuildingId, PromotionName, PromotionId)"
					+"VALUES(?,?,?)";
			executeWriteSQL(dbHelper, sql, item.buildingId, item.promotionName, item.promotionId);
		}
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public static void cleanOnePromotionItem(int buildingId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		dbHelper.executeWriteSQL("DELETE FROM Promotion where BuildingId ='"+buildingId+"'"); 
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public List<Promotion> findOnePromotionItem(int buildingId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM Promotion where BuildingId ='"+buildingId+"'");
		List<Promotion> buildingPromotionList = new ArrayList<Promotion>();
		while(cursor.moveToNext()){
			Promotion buildingPromotion = new Promotion();
			buildingPromotion.buildingId = buildingId;
			buildingPromotion.promotionId  = cursor.getInt(cursor.getColumnIndex("PromotionId"));
			buildingPromotion.promotionName = cursor.getString(cursor.getColumnIndex("PromotionName"));
			buildingPromotionList.add(buildingPromotion);
		}
		cursor.close();
		dbHelper.close();
		return buildingPromotionList;
	}
	
	@SuppressWarnings("unchecked")
	public void saveOneCollection(Collection item){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		String sql = "INSERT INTO Collection (BuildingId, BuildingName, PictureUrl, BuildingArea, Promotion, BuildingProvince,BuildingPrice,ShowYuyue)"
				+"VALUES(?,?,?,?,?,?,?,?)";
		executeWriteSQL(dbHelper, sql, item.buildingId, item.buildingName, item.pictureUrl, item.buildingArea,
				item.promotion, item.buildingProvince, item.buildingPrice, item.showyuyue);
		dbHelper.close();
	}
	
	/**
	 * An instance method, yet it gets the helper through ContextUtil rather than the stored
	 * context.
	 */
	public void cleanOneCollection(int buildingId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		dbHelper.executeWriteSQL("DELETE FROM Collection where BuildingId ='"+buildingId+"'"); 
		dbHelper.close();
	}
	
	/**
	 * True when at least one Collection row has the id, false when none does; duplicate rows still
	 * give true.
	 */
	public boolean findOneCollection(int  buildingId){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		boolean isCollection ;
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM Collection where BuildingId ='"+buildingId+"'");
		if(cursor.moveToFirst()){
			isCollection = true;
		}else{
			isCollection = false;
		}
		cursor.close();
		dbHelper.close();
		return isCollection;
	}
	
	@SuppressWarnings("unchecked")
	public List<Collection> findAllCollection(){
		Cursor cursor = DatabaseHelper.getInstance(context).executeReadSQL("SELECT * FROM Collection ");
		List<Collection> collectionList = new ArrayList<Collection>();
		while(cursor.moveToNext()){
			Collection item = new Collection();
			item.buildingId = cursor.getInt(cursor.getColumnIndex("BuildingId"));
			item.buildingName = cursor.getString(cursor.getColumnIndex("BuildingName"));
			item.pictureUrl = cursor.getString(cursor.getColumnIndex("PictureUrl"));
			item.buildingArea = cursor.getString(cursor.getColumnIndex("BuildingArea"));
			item.promotion = cursor.getString(cursor.getColumnIndex("Promotion"));
			item.buildingProvince = cursor.getString(cursor.getColumnIndex("BuildingProvince"));
			item.buildingPrice = cursor.getString(cursor.getColumnIndex("BuildingPrice"));
			item.showyuyue = cursor.getString(cursor.getColumnIndex("ShowYuyue"));
			collectionList.add(item);
		}
		cursor.close();
		return collectionList;
	}
	
	@SuppressWarnings("unchecked")
	public void saveOneReservation(ReservationsOrder reservationsOrders){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		String sql = "INSERT INTO ReservationsOrder (BuildingId, ShowRoomId,CustomerName,CustomerCellphone,BuildingName,City,Province,ReserveName,ReserveAddress,FirmName)"
				+"VALUES(?,?,?,?,?,?,?,?,?,?)";
		executeWriteSQL(dbHelper, sql, reservationsOrders.buildingId, reservationsOrders.showRoomId, reservationsOrders.customerName, reservationsOrders.customerCellphone,
				reservationsOrders.buildingName, reservationsOrders.city, reservationsOrders.province, reservationsOrders.reserveName, reservationsOrders.reserveAddress, reservationsOrders.firmName);
		dbHelper.close();
	}
	
	/**
	 * Removes the reservation whose Id matches, e.g. 5 gives Id ='5'.
	 */
	public void cleanOneReservation(int Id){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		dbHelper.executeWriteSQL("DELETE FROM ReservationsOrder where Id ='"+Id+"'"); 
		dbHelper.close();
	}
	
	@SuppressWarnings("unchecked")
	public List<ReservationsOrder> findAllReservation(){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM ReservationsOrder ");
		List<ReservationsOrder> reservationsOrdersList = new ArrayList<ReservationsOrder>();
		while(cursor.moveToNext()){
			ReservationsOrder item = new ReservationsOrder();
			item.id = cursor.getInt(cursor.getColumnIndex("Id"));
			item.buildingId = cursor.getInt(cursor.getColumnIndex("BuildingId"));
			item.showRoomId = cursor.getInt(cursor.getColumnIndex("ShowRoomId"));
			item.customerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
			item.customerCellphone = cursor.getString(cursor.getColumnIndex("CustomerCellphone"));
			item.buildingName = cursor.getString(cursor.getColumnIndex("BuildingName"));
			item.city = cursor.getString(cursor.getColumnIndex("City"));
			item.province = cursor.getString(cursor.getColumnIndex("Province"));
			item.reserveName = cursor.getString(cursor.getColumnIndex("ReserveName"));
			item.reserveAddress = cursor.getString(cursor.getColumnIndex("ReserveAddress"));
			item.firmName = cursor.getString(cursor.getColumnIndex("FirmName"));
			reservationsOrdersList.add(item);
		}
		cursor.close();
		dbHelper.close();
		return reservationsOrdersList;
	}
	
	//关于新闻的数据库操作
	public void savaAllNews(List<NewsItem> allNews){
		dbHelper = DatabaseHelper.getInstance(context);
	   for(NewsItem newitem : allNews){
			String sql = "INSERT INTO News (Id, PictureUrl,NewsTitle,Description,AddTime,Type,AppPictureTop,NewsContent)"
					+ "VALUES(?,?,?,?,?,?,?,?)";
			executeWriteSQL(dbHelper, sql, newitem.getNewsId(), newitem.getPictureUrl(), newitem.getNewsTitle(), newitem.getDescription(), newitem.getAddTime(), newitem.getType(), newitem.getAppPictureTop(), newitem.getNewsContent());
			}
	   dbHelper.close();
	}
	
	/**
	 * Same statement as savaAllNews, for a single item.
	 */
	public void savaOneNews(NewsItem onenew){
		dbHelper = DatabaseHelper.getInstance(context);
		String sql = "INSERT INTO News (Id, PictureUrl,NewsTitle,Description,AddTime,Type,AppPictureTop,NewsContent)"
				+ "VALUES(?,?,?,?,?,?,?,?)";
		executeWriteSQL(dbHelper, sql, onenew.getNewsId(), onenew.getPictureUrl(), onenew.getNewsTitle(), onenew.getDescription(), onenew.getAddTime(), onenew.getType(), onenew.getAppPictureTop(), onenew.getNewsContent());
		dbHelper.close();
	}

	/**
	 * Returns every News row in cursor order; an empty table gives an empty list.
	 */
	public List<NewsItem> findNews() {
		dbHelper = DatabaseHelper.getInstance(context);
		// The returned database is not kept; the query itself runs through executeReadSQL.
		dbHelper.getWritableDatabase();
		String sql = "Select * from News";
		 Cursor cursor = dbHelper.executeReadSQL(sql);
	    
	    List<NewsItem> newslist = new ArrayList<NewsItem>();
	    while(cursor.moveToNext()){
	    	NewsItem newItem = new NewsItem();
	    	newItem.setNewsId(cursor.getInt(cursor.getColumnIndex("Id")));
	    	newItem.setPictureUrl(cursor.getString(cursor.getColumnIndex("PictureUrl")));
	    	newItem.setNewsTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
	    	newItem.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
	    	newItem.setAddTime(cursor.getString(cursor.getColumnIndex("AddTime")));
	    	newItem.setType(cursor.getString(cursor.getColumnIndex("Type")));
	    	newItem.setAppPictureTop(cursor.getString(cursor.getColumnIndex("AppPictureTop")));
	    	newItem.setNewsContent(cursor.getString(cursor.getColumnIndex("NewsContent")));
	    	newslist.add(newItem);
	    }
	    cursor.close();
	    dbHelper.close();
	    return newslist;
	}

	/**
	 * For CurrentPartID 3 the lookups use the ids '30', '31', and so on up to '310'; matches are
	 * added in that order, and each cursor is closed before the next query.
	 */
	public List<NewsItem> findPartsNews(int CurrentPartID) {
		dbHelper = DatabaseHelper.getInstance(context);
		dbHelper.getWritableDatabase();
		int i = 0;
		List<NewsItem> newslist;
		// i is still 0 here, so this branch runs and the method returns a list.
		if(i<=10){
	    newslist = new ArrayList<NewsItem>();
		// Looks up the indexes 0 to 10 in turn; no matching row leaves an empty list.
		for(; i<=10; i++){
		// the id is the part id with the index appended as text
		String sql = "Select * from News where Id='"+CurrentPartID+i+"'";
		 Cursor cursor = dbHelper.executeReadSQL(sql);
	    
	    while(cursor.moveToNext()){
	    	NewsItem newItem = new NewsItem();
	    	newItem.setNewsId(cursor.getInt(cursor.getColumnIndex("Id")));
	    	newItem.setPictureUrl(cursor.getString(cursor.getColumnIndex("PictureUrl")));
	    	newItem.setNewsTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
	    	newItem.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
	    	newItem.setAddTime(cursor.getString(cursor.getColumnIndex("AddTime")));
	    	newItem.setType(cursor.getString(cursor.getColumnIndex("Type")));
	    	newItem.setAppPictureTop(cursor.getString(cursor.getColumnIndex("AppPictureTop")));
	    	newItem.setNewsContent(cursor.getString(cursor.getColumnIndex("NewsContent")));
	    	newslist.add(newItem);
	    }
	    cursor.close();
		}
	    dbHelper.close();
		}else{
			newslist = null;
		}
		return newslist;
	}

	/**
	 * Both branches close the cursor and the helper before returning.
	 */
	public boolean NewsIsFind(NewsItem newsItem) {
		boolean IsFind = false;
		dbHelper = DatabaseHelper.getInstance(context);
		dbHelper.getWritableDatabase();
		// Returns true as soon as one News row has the same Id as newsItem.
		Cursor cursor = dbHelper.executeReadSQL("SELECT * FROM News where Id ='"+newsItem.getNewsId()+"'");
		if(cursor.moveToNext()){
			IsFind = true;
			cursor.close();
			dbHelper.close();
			return IsFind;
		}else{
		cursor.close();
		dbHelper.close();
		return IsFind;
		}
	
	}
	
	/**
	 * Removes every News row; deleteAll does not touch News.
	 */
	public static  void clearAllNews(){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ContextUtil.getInstance());
		String sql="DELETE FROM News";
		dbHelper.executeWriteSQL(sql);
		dbHelper.close();
	}
	
	public void close(){

	}
	
	/**
	 * Empties the five tables listed in tables and closes the handle and then the helper;
	 * Collection, ReservationsOrder, News and PurchaseCartItem keep their rows.
	 */
	public void deleteAll(){
		dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		String[] tables = { "AllBuilding", "Promotion", "GroupBuyInfo","BuildingInfo", "GroupBuy"  };
		for (String table : tables) {
			// A delete with null where clause and null arguments removes every row of the table.
			sqLiteDatabase.delete(table, null, null);
		}
		sqLiteDatabase.close();
		dbHelper.close();
	}
	
	/**
	 * The table name is placed straight into the query, e.g. getRowCount("News") runs select
	 * count(*) from News.
	 */
	public int getRowCount(String tableName){
		dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from " + tableName, null);
		// count(*) with no GROUP BY always yields exactly one row, so this move succeeds and
		// getInt(0) is 0 for an empty table.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		dbHelper.close();
		return count;
	}
}
