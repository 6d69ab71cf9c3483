/*
 * Reads city and district lists from the local SQLite database opened through DbHelper. Each list
 * method builds ItemEntity objects from a cursor and then closes the database, so an instance
 * serves only one such call. getCityId leaves the database open, so it can come before one list
 * call on the same instance.
 */
package com.eldaro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldaro.entity.ItemEntity;

import java.util.ArrayList;
import java.util.List;

public class CityManager {
	/**
	 * Opened in the constructor and closed by getCity, getDistrict, getDistrictByCityName and
	 * getHotCity; any query after that on the same instance fails on the closed database.
	 */
	private SQLiteDatabase db;
	
	public CityManager() {
		this.db = DbHelper.openDb();
	}
	
	public void Close() {
		db.close();
	}
	
	public List<ItemEntity> getCity() {
		// Sorted by ID. On an empty table moveToFirst leaves the cursor after the last row, so the
		// list comes back empty.
		Cursor c = db.query("city", null, null, null, null, null, "ID");
		c.moveToFirst();
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		while(!c.isAfterLast()) {
			ItemEntity entity = new ItemEntity();
			entity.setId(c.getString(c.getColumnIndex("ID")));
			entity.setName(c.getString(c.getColumnIndex("NAME")));
			list.add(entity);
			c.moveToNext();
		}
		c.close();
		Close();
		return list;
	}

	// 城市下的地区
	public List<ItemEntity> getDistrict(String cityId) {
		// DIST holds comma-separated names, and the entities get only a name, no id. For example
		// "A,B," yields two entries, because split drops trailing empty strings.
		Cursor c = db.rawQuery("SELECT * FROM city WHERE ID=?", new String[]{cityId});
		c.moveToFirst();
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		while(!c.isAfterLast()) {
			String dist = c.getString(c.getColumnIndex("DIST"));
			if(!dist.equals("")) {
				String[] sarray = dist.split(",");
				for(String s : sarray) {
					ItemEntity entity = new ItemEntity();
					entity.setName(s);
					list.add(entity);
				}
			}
			c.moveToNext();
		}
		c.close();
		Close();
		return list;
	}
	
	//按城市名获取地区
	public List<ItemEntity> getDistrictByCityName(String cityname) {
		// Reads the S_District/S_City tables rather than city. The WHERE on c.CityName drops
		// districts whose CityID has no matching city, so the outer join gives the same rows as an
		// inner join.
		Cursor c = db.rawQuery("SELECT d.* FROM S_District as d left outer join S_City as c on d.CityID = c.CityID WHERE c.CityName=?", new String[]{cityname});
		c.moveToFirst();
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		while(!c.isAfterLast()) {
			ItemEntity entity = new ItemEntity();
			entity.setId(c.getString(c.getColumnIndex("DistrictID")));
			entity.setName(c.getString(c.getColumnIndex("DistrictName")));
			list.add(entity);
			c.moveToNext();
		}
		c.close();
		Close();
		return list;
	}	
	
	public List<ItemEntity> getHotCity() {
		Cursor c = db.rawQuery("SELECT * FROM city WHERE ISHOST=? ", new String[]{"1"});
		c.moveToFirst();
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		while(!c.isAfterLast()) {
			ItemEntity entity = new ItemEntity();
			entity.setId(c.getString(c.getColumnIndex("ID")));
			entity.setName(c.getString(c.getColumnIndex("NAME")));
			list.add(entity);
			c.moveToNext();
		}
		c.close();
		Close();
		return list;
	}

	/**
	 * Returns the first matching row's ID, or "" when no city has that name.
	 */
	public String getCityId(String city) {
		Cursor c = db.rawQuery("SELECT * FROM city WHERE NAME=?", new String[]{city});
		c.moveToFirst();
		if(!c.isAfterLast()) {
			String id = c.getString(c.getColumnIndex("ID"));
			c.close();
			return id;
		}
		c.close();
		return "";
	}
}
