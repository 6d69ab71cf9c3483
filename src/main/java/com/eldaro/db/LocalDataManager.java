/*
 * Stores app data in the local SQLite database: settings and option lists in the sys table, keyed
 * by ID with the value in DATA, city rows in city, and received messages in mymsg. Option readers
 * turn DATA into ItemEntity lists headed by an unrestricted "不限" entry. Boolean settings are
 * stored as "1" or "0". getPrice, getCuisinet and the two setting setters close the database
 * afterwards, so such a call must be the last one on an instance; the other methods leave it open.
 */
package com.eldaro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldaro.entity.ItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataManager {
	public boolean HaveUpdate = false;
	private SQLiteDatabase db;
	private Context context;
	
	public LocalDataManager(Context context) {
		this.db = DbHelper.openDb();
		this.context = context;
	}
	
	public void Close() {
		db.close();
	}
	
	// 本地数据更新完成事件
	protected OnUpdateCompleteListener onUpdateCompleteListener;

	public interface OnUpdateCompleteListener {
		void onUpdateCompleteEvent();
	}

	public void setOnUpdateCompleteListener(OnUpdateCompleteListener onUpdateCompleteListener) {
		this.onUpdateCompleteListener = onUpdateCompleteListener;
	}
	
	/**
	 * Falls back to "000000" when there is no DATAVER row.
	 */
	private String getVer() {
		Cursor c = db.rawQuery("SELECT * FROM sys WHERE ID=?", new String[]{"DATAVER"});
		c.moveToFirst();
		if(!c.isAfterLast()) {
			String ver = c.getString(c.getColumnIndex("DATA"));
			c.close();
			return ver;
		}
		c.close();
		return "000000";
	}
	
	/**
	 * Empty json changes nothing. Otherwise every city row is deleted before parsing, so a
	 * malformed array or a missing key stops the loop and leaves only the rows already written.
	 * After the delete, isExsitCity is true only for a repeated city id. For example, two objects
	 * with "city":"1" insert a row and then update it.
	 */
	private void updateCityData(String json) {
		if(!json.equals("")) {
			db.execSQL("DELETE FROM city");
			try {
				JSONArray jsonArray = new JSONArray(json);
				if (jsonArray != null) { 
				    for (int i=0;i<jsonArray.length();i++){ 
				    	JSONObject jsonObj = (JSONObject)jsonArray.opt(i);
				    	if(isExsitCity(jsonObj.getString("city"))) {
				    		db.execSQL("UPDATE city SET name=?,ishot=?,dist=? WHERE ID=?",
				    				new Object[]{
					    				jsonObj.getString("name"),
					    				jsonObj.getString("ishot"),
					    				jsonObj.getString("dist"),
					    				jsonObj.getString("city")
				    				});
				    	} else {
				    		// Positional insert, so the values must follow the table's column
				    		// order: id, name, ishot, dist.
				    		db.execSQL("INSERT INTO city VALUES (?, ?, ?, ?)",
				    				new Object[]{
					    				jsonObj.getString("city"),
					    				jsonObj.getString("name"),
					    				jsonObj.getString("ishot"),
					    				jsonObj.getString("dist")
					    			});
				    	}
				    } 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * UPDATE only: a key with no sys row, or an empty value, leaves the table unchanged.
	 */
	private void updateSysData(String key, String value) {
		if(!value.equals("")) {
			db.execSQL("UPDATE sys SET DATA=? WHERE ID=?", new Object[]{value, key});
		}
	}
	
	private boolean isExsitCity(String city) {
		Cursor c = db.rawQuery("SELECT * FROM city WHERE ID=?", new String[]{city});
		c.moveToFirst();
		if(!c.isAfterLast()) {
			c.close();
			return true;
		}
		c.close();
		return false;
	}
	
	/**
	 * For example [{"min":"0","max":"50"},{"min":"50","max":"100"}] gives 不限, then id "0,50" /
	 * 0～50元, id "50,100" / 50～100元, and finally the open-ended id "100," / 100元以上. An empty array
	 * gives only 不限.
	 */
	public List<ItemEntity> getPrice() {
		Cursor c = db.rawQuery("SELECT * FROM sys WHERE ID=?", new String[]{"PRICE"});
		c.moveToFirst();
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		ItemEntity entity = new ItemEntity();
		entity.setName("不限");
		list.add(entity);
		while(!c.isAfterLast()) {
			String data = c.getString(c.getColumnIndex("DATA"));
			try {
				JSONArray jsonArray = new JSONArray(data);
			    for (int i=0;i<jsonArray.length();i++) {
			    	JSONObject jsonObj = (JSONObject)jsonArray.opt(i);
					ItemEntity entity1 = new ItemEntity();
			    	entity1.setId(jsonObj.getString("min") + "," + jsonObj.getString("max"));
					entity1.setName(jsonObj.getString("min") + "～" + 	jsonObj.getString("max") + "元");
					list.add(entity1);
					if(i==jsonArray.length()-1) {
						ItemEntity lastEntity = new ItemEntity();
				    	lastEntity.setId(jsonObj.getString("max") + ",");
				    	lastEntity.setName(jsonObj.getString("max") + "元以上");
						list.add(lastEntity);
					}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			c.moveToNext();
		}
		c.close();
		Close();
		return list;
	}
	
	/**
	 * 不限 first, then one name-only entry per comma-separated value in the CUISINE row.
	 */
	public List<ItemEntity> getCuisinet() {
		Cursor c = db.rawQuery("SELECT * FROM sys WHERE ID=?", new String[]{"CUISINE"});
		c.moveToFirst();
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		ItemEntity entity = new ItemEntity();
		entity.setName("不限");
		list.add(entity);
		while(!c.isAfterLast()) {
			String data = c.getString(c.getColumnIndex("DATA"));
			if(!data.equals("")) {
				String[] sarray = data.split(",");
				for(String s: sarray) {
					ItemEntity entity1 = new ItemEntity();
					entity1.setName(s);
					list.add(entity1);
				}
			}
			c.moveToNext();
		}
		c.close();
		Close();
		return list;
	}
	
	/**
	 * Returns the DATA of the AD row, or "" when there is none.
	 */
	public String getAdImageUrl() {
		Cursor c = db.rawQuery("SELECT * FROM sys WHERE ID=?", new String[]{"AD"});
		c.moveToFirst();
		if(!c.isAfterLast()) {
			String data = c.getString(c.getColumnIndex("DATA"));
			c.close();
			return data;
		}
		c.close();
		return "";
	}
	
	public String getOption() {
		Cursor c = db.rawQuery("SELECT * FROM sys WHERE ID=?", new String[]{"OPTION"});
		c.moveToFirst();
		if(!c.isAfterLast()) {
			String data = c.getString(c.getColumnIndex("DATA"));
			c.close();
			return data;
		}
		c.close();
		return "";
	}
	
	/**
	 * True only if a WIFI_DOWN row holds "1"; a missing row reads as false.
	 */
	public boolean getWifiDownloadSetting() {
		Cursor c = db.rawQuery("SELECT * FROM sys WHERE ID=?", new String[]{"WIFI_DOWN"});
		c.moveToFirst();
		boolean result = false;
		while(!c.isAfterLast()) {
			if(c.getString(c.getColumnIndex("DATA")).equals("1")) {
				result = true;
			}
			c.moveToNext();
		}
		c.close();
		return result;
	}
	
	public void setWifiDownloadSetting(boolean value) {
		// Updates an existing row only, then closes the database.
		db.execSQL("UPDATE sys SET DATA=? WHERE ID=?", new Object[]{value?"1":"0", "WIFI_DOWN"});
		Close();
	}
	
	public boolean getMsgRemindSetting() {
		Cursor c = db.rawQuery("SELECT * FROM sys WHERE ID=?", new String[]{"MSG_REMIND"});
		c.moveToFirst();
		boolean result = false;
		while(!c.isAfterLast()) {
			if(c.getString(c.getColumnIndex("DATA")).equals("1")) {
				result = true;
			}
			c.moveToNext();
		}
		c.close();
		return result;
	}
	
	public void setMsgRemindSetting(boolean value) {
		db.execSQL("UPDATE sys SET DATA=? WHERE ID=?", new Object[]{value?"1":"0", "MSG_REMIND"});
		Close();
	}
	
	//持久化存储信息
	public void saveMessage(String phone,String datetime,String title,String content)
	{
		// New messages start unread (READED 0); updateMessageStatus sets READED to 1.
		db.execSQL("insert into mymsg(MOBILE,RECIEVEDT,TITLE,CONTENT,READED) values (?,?,?,?,0)",new Object[]{phone,datetime,title,content});
	}
	
	//阅读后更新信息状态
	public void updateMessageStatus(String id)
	{
		db.execSQL("UPDATE mymsg SET READED=1 WHERE ID=?",new Object[]{id});
	}
	
	//清空信息
	public void clearMessage(String phone)
	{
		// Removes every message stored for that phone number.
		db.execSQL("delete from mymsg WHERE MOBILE=?",new Object[]{phone});
	}
	
	//删除信息
	public void deleteMessageStatus(String id)
	{
		db.execSQL("DELETE FROM mymsg WHERE ID=?",new Object[]{id});
	}
}
