/*
 * Stores saved places and their weather text in the SQLite table WeatherForecast, reached through
 * a DatabaseHelper. A caller constructs the adapter, may call createDatabase, and must call open
 * before any other method, because open is the only place that assigns the database handle mDb.
 * That handle is static, so every adapter instance shares the one most recently opened. Rows are
 * keyed by wId: inserts leave it out of the values, and updates and deletes match it as a bound
 * string. getAllData returns the current-location row ahead of the saved places.
 */
package com.ixnevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixnevik.model.Weather_Model;

import java.io.IOException;
import java.util.ArrayList;

public class MainDBAdapter {

	private DatabaseHelper mDbHelper;
	/**
	 * Static and shared by all instances. It stays null until open runs, so every query method
	 * needs open called first.
	 */
	private static SQLiteDatabase mDb;
	private final Context mContext;
	private static String TAG = "TAG";
	private static final String TABLE_WEATHER_NEW = "WeatherForecast";
	private static final String WEATHER_NEW_ID = "wId";
	private static final String WEATHER_NEW_ADDRESS = "formattedAddress";
	private static final String WEATHER_NEW_DESC = "weatherDescription";
	private static final String WEATHER_NEW_LAT = "latitude";
	private static final String WEATHER_NEW_LON = "longitude";
	private static final String WEATHER_NEW_UPDATED_DATE = "updatedDate";
	private static final String WEATHER_ISCURRENTLOCATION = "isCurrentLocation";


	public MainDBAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DatabaseHelper(mContext);
		Log.d(TAG, "done");
	}

	public MainDBAdapter createDatabase() throws SQLException {

		try {
			Log.d(TAG, "create database");
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			// The IOException is rethrown as an Error, which a catch (Exception) block in the
			// caller does not catch.
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	public MainDBAdapter open() throws SQLException {
		try {

			Log.d(TAG, "Open");
			// The helper's own open is closed again before the writable handle is fetched, so mDb
			// holds the handle that getWritableDatabase returns.
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getWritableDatabase();

		} catch (SQLException mSQLException) {
			Log.e(TAG, mSQLException.toString());
			// Rethrown after logging so the caller still sees the failure; mDb keeps whatever it
			// held before, since the assignment never ran.
			throw mSQLException;
		}
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Inserts one row with the address, description and current-location flag. Latitude, longitude
	 * and updatedDate start as empty strings, and wId is left out of the values. Returns the new
	 * row ID, or -1 when SQLiteDatabase.insert fails.
	 */
	public long addWeather(Weather_Model m_Weather_Model) {

		ContentValues initialValues = new ContentValues();

		initialValues.put(WEATHER_NEW_ADDRESS, 
				m_Weather_Model.getFormattedAddressId());
		initialValues.put(WEATHER_NEW_DESC,m_Weather_Model.getWeatherDescription());
		initialValues.put(WEATHER_NEW_LAT, "");
		initialValues.put(WEATHER_NEW_LON,"");
		initialValues.put(WEATHER_NEW_UPDATED_DATE, "");
		initialValues.put(WEATHER_ISCURRENTLOCATION,m_Weather_Model.getIsCurrentLocation());

		return mDb.insert(TABLE_WEATHER_NEW, null, initialValues);

	}
	/**
	 * Overwrites all six data columns of the row whose wId equals _id. The result is true only
	 * when at least one row changed, so an unknown id gives false.
	 */
	public boolean updateWeather(Weather_Model m_Weather_Model, String _id) {
		Log.e("", "_id " + _id);
		ContentValues initialValues = new ContentValues();
		initialValues.put(WEATHER_NEW_ADDRESS, m_Weather_Model.getFormattedAddressId());
		initialValues.put(WEATHER_NEW_DESC,m_Weather_Model.getWeatherDescription());
		initialValues.put(WEATHER_NEW_LAT, m_Weather_Model.getLatitude());
		initialValues.put(WEATHER_NEW_LON,m_Weather_Model.getLongitude());
		initialValues.put(WEATHER_NEW_UPDATED_DATE, m_Weather_Model.getUpdatedDate());
		initialValues.put(WEATHER_ISCURRENTLOCATION,m_Weather_Model.getIsCurrentLocation());

		return mDb.update(TABLE_WEATHER_NEW, initialValues, WEATHER_NEW_ID
				+ "=?", new String[] { String.valueOf(_id) }) > 0;

	}
	/**
	 * Changes only the description and current-location flag, leaving address, coordinates and
	 * updatedDate as stored.
	 */
	public boolean updateWeatherResponse(Weather_Model m_Weather_Model,String _id) {
		Log.e("", "_id " + _id);
		ContentValues initialValues = new ContentValues();
		initialValues.put(WEATHER_NEW_DESC,m_Weather_Model.getWeatherDescription());
		initialValues.put(WEATHER_ISCURRENTLOCATION,m_Weather_Model.getIsCurrentLocation());
		
		 
		return mDb.update(TABLE_WEATHER_NEW, initialValues, WEATHER_NEW_ID
				+ "=?", new String[] { String.valueOf(_id) }) > 0;

	}
	/**
	 * True when a row with this wId was removed, false when none matched.
	 */
	public boolean delete(String id) {

		return mDb.delete(TABLE_WEATHER_NEW, WEATHER_NEW_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public ArrayList<Weather_Model> getAllData() {
		ArrayList<Weather_Model> list = new ArrayList<Weather_Model>();
		Weather_Model m_Location_Model;
		// Rows come newest wId first, and the reordering below keeps that order within each group.
		Cursor mCursor = mDb.query(TABLE_WEATHER_NEW, null, null, null, null, null,
				WEATHER_NEW_ID+" DESC");

		mCursor.moveToFirst();

		// moveToFirst above and moveToNext at the end of each pass walk the cursor once. With no
		// rows the count is 0 and the list stays empty.
		for (int i = 0; i < mCursor.getCount(); i++) {
			m_Location_Model = new Weather_Model();
			
			m_Location_Model.setFormattedAddressId(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_ADDRESS)));
			m_Location_Model.setWeatherDescription(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_DESC)));
			m_Location_Model.setIsCurrentLocation(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_ISCURRENTLOCATION)));
			m_Location_Model.setLatitude(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_LAT)));
			m_Location_Model.setLongitude(mCursor.getString(mCursor.getColumnIndex(WEATHER_NEW_LON)));
			m_Location_Model.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex(WEATHER_NEW_UPDATED_DATE)));
			m_Location_Model.setWeather_id(mCursor.getString(mCursor.getColumnIndex(WEATHER_NEW_ID)));
			list.add(m_Location_Model);
			mCursor.moveToNext();
		}
		mCursor.close();
		
		// current location first, then the saved places
		ArrayList<Weather_Model> newlist=new ArrayList<Weather_Model>();
	    
        // Only the first row flagged 1 is taken, because of the break. Every row flagged 0 follows
        // in wId-descending order, and rows with any other flag are left out. Example: rows wId 3
        // flag 0, wId 2 flag 1, wId 1 flag 0 come back as 2, 3, 1.
        for(int i=0;i<list.size();i++){
        	if(list.get(i).getIsCurrentLocation().equalsIgnoreCase("1")){
        		newlist.add(list.get(i));
        		break;
        	}
        }
       
        
        for(int i=0;i<list.size();i++){
        	if(list.get(i).getIsCurrentLocation().equalsIgnoreCase("0")){
        		newlist.add(list.get(i));
        	}
        }

		
		return newlist;
	}

	public ArrayList<Weather_Model> getAllData_positionwise(int position) {
		ArrayList<Weather_Model> list = new ArrayList<Weather_Model>();
		Weather_Model m_Location_Model;
		// There is no ORDER BY here, so rows come in whatever order SQLite returns them. The flag
		// and wId are not copied into the models.
		Cursor mCursor = mDb.query(TABLE_WEATHER_NEW, null, null, null, null, null,
				null);

		mCursor.moveToFirst();

		for (int i = 0; i < mCursor.getCount(); i++) {
			m_Location_Model = new Weather_Model();
			m_Location_Model.setFormattedAddressId(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_ADDRESS)));
			m_Location_Model.setWeatherDescription(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_DESC)));
			m_Location_Model.setLatitude(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_LAT)));
			m_Location_Model.setLongitude(mCursor.getString(mCursor.getColumnIndex(WEATHER_NEW_LON)));
			m_Location_Model.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex(WEATHER_NEW_UPDATED_DATE)));
		
			list.add(m_Location_Model);
			mCursor.moveToNext();
		}
		mCursor.close();
		return list;
	}
	
	public Weather_Model getAllDatapositionwise(String name) {
		Weather_Model m_Location_Model = new Weather_Model();
		// Matches the address exactly through a bound argument. Only the first matching row is
		// read, and with no match an empty Weather_Model comes back rather than null.
		String Query="Select * from "+TABLE_WEATHER_NEW+" where "+WEATHER_NEW_ADDRESS+"=?";
		Cursor mCursor = mDb.rawQuery(Query,new String[] { String.valueOf(name) });
		System.out.println("Get Data" +Query);

		if (mCursor.moveToFirst()) {
			m_Location_Model.setFormattedAddressId(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_ADDRESS)));
			m_Location_Model.setWeatherDescription(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_DESC)));
			m_Location_Model.setLatitude(mCursor.getString(mCursor
					.getColumnIndex(WEATHER_NEW_LAT)));
			m_Location_Model.setLongitude(mCursor.getString(mCursor.getColumnIndex(WEATHER_NEW_LON)));
			m_Location_Model.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex(WEATHER_NEW_UPDATED_DATE)));
			
		}
		mCursor.close();
		return m_Location_Model;
	}
	
	
	public boolean CheckIsDataAlreadyInDBorNot(String fieldValue) {
		// True when at least one row has this wId.
		String Query = "Select * from " + TABLE_WEATHER_NEW + " where " + WEATHER_NEW_ID + "=?";

		Cursor cursor = mDb.rawQuery(Query, new String[] { String.valueOf(fieldValue) });
		cursor.moveToFirst();
		boolean exist ;
		if(cursor.getCount()<=0)
		{
			exist=false;
		}
		else {
			
			exist=true;
		}
		cursor.close();
		return exist;
	}

	//Delete Check
	public boolean DeleteCheckIsDataAlreadyInDBorNot(String fieldValue) {
		// Runs the same wId lookup as CheckIsDataAlreadyInDBorNot and also prints the query text.
		String Query = "Select * from " + TABLE_WEATHER_NEW + " where " + WEATHER_NEW_ID + "=?";
		System.out.println("Query"+Query);
		Cursor cursor = mDb.rawQuery(Query, new String[] { String.valueOf(fieldValue) });
		cursor.moveToFirst();
		boolean exist ;
		if(cursor.getCount()<=0)
		{
			exist=false;
		}
		else {
			
			exist=true;
		}
		cursor.close();
		return exist;
	}

	public boolean RecordAlreadyExist(String fieldValue1) {

		// A substring match: the value is wrapped in % wildcards and placed straight into the LIKE
		// literal, with single quotes stripped so the literal stays closed. Any % or _ in the
		// value also acts as a wildcard. Example: "Paris" finds a stored "Paris, France".
		Cursor cursor = mDb.query(TABLE_WEATHER_NEW,new String[] {WEATHER_NEW_ADDRESS},WEATHER_NEW_ADDRESS + " LIKE " + "'%"+fieldValue1.replaceAll("'","")+ "%'", null, null, null, null, null);
		cursor.moveToFirst();
		boolean exist ;
		if(cursor.getCount()<=0)
		{
			exist=false;
		}
		else {

			exist=true;
		}
		cursor.close();
		return exist;
	}
	
	public int countData() {
		// An empty column list is enough, since only the cursor's row count is used.
		Cursor mCoursor = mDb.query(TABLE_WEATHER_NEW, new String[] {  },

				null, null, null, null, null);
		int mReturnedCount = mCoursor.getCount();
		System.out.println("Count-->database"+mReturnedCount);
		mCoursor.close();
		return mReturnedCount;

	}
	
	
	
}
