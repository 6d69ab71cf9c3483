package com.eldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.eldaro.adapter.ItemAdapter;
import com.eldaro.db.CityManager;
import com.eldaro.db.DbHelper;
import com.eldaro.db.LocalDataManager;
import com.eldaro.entity.ItemEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest extends AppTest {
	@Before
	public void initDb() {
		DbHelper.initDb(RuntimeEnvironment.getApplication());
	}

	/** Runs each statement with its parameters on a connection of its own. */
	private static void sql(String statement, Object[]... rows) {
		SQLiteDatabase db = DbHelper.openDb();
		for (Object[] row : rows)
			db.execSQL(statement, row);
		db.close();
	}

	private static String items(List<ItemEntity> list) {
		StringBuilder s = new StringBuilder();
		for (ItemEntity item : list)
			s.append(item.getId()).append(':').append(item.getName()).append(' ');
		return s.toString().trim();
	}

	private LocalDataManager data() {
		return new LocalDataManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void cities() {
		sql("INSERT INTO city VALUES (?, ?, ?, ?)", new Object[] { "2", "天津", "0", "" }, new Object[] { "1", "北京", "1", "东城,西城" });
		sql("INSERT INTO S_City VALUES (?, ?)", new Object[] { "10", "北京" }, new Object[] { "11", "天津" });
		sql("INSERT INTO S_District VALUES (?, ?, ?)", new Object[] { "100", "朝阳", "10" }, new Object[] { "101", "和平", "11" },
				new Object[] { "102", "无主", "12" });
		assertEquals("1:北京 2:天津", items(new CityManager().getCity()));
		assertEquals("null:东城 null:西城", items(new CityManager().getDistrict("1")));
		assertEquals("", items(new CityManager().getDistrict("2")));
		assertEquals("100:朝阳", items(new CityManager().getDistrictByCityName("北京")));
		assertEquals("1:北京", items(new CityManager().getHotCity()));
		CityManager cities = new CityManager();
		assertEquals("2", cities.getCityId("天津"));
		assertEquals("", cities.getCityId("上海"));
	}

	@Test
	public void settingsAndLists() {
		sql("UPDATE sys SET DATA=? WHERE ID=?", new Object[] { "[{\"min\":0,\"max\":50},{\"min\":50,\"max\":100}]", "PRICE" },
				new Object[] { "川菜,粤菜", "CUISINE" }, new Object[] { "http://ad/1.png", "AD" }, new Object[] { "opt", "OPTION" });
		assertEquals("null:不限 0,50:0～50元 50,100:50～100元 100,:100元以上", items(data().getPrice()));
		assertEquals("null:不限 null:川菜 null:粤菜", items(data().getCuisinet()));
		assertEquals("http://ad/1.png", data().getAdImageUrl());
		assertEquals("opt", data().getOption());
		assertFalse(data().getWifiDownloadSetting() || data().getMsgRemindSetting());
		data().setWifiDownloadSetting(true);
		assertTrue(data().getWifiDownloadSetting());
		assertFalse(data().getMsgRemindSetting());
		data().setMsgRemindSetting(true);
		data().setWifiDownloadSetting(false);
		assertTrue(data().getMsgRemindSetting());
		assertFalse(data().getWifiDownloadSetting());
	}

	private static String messages() {
		SQLiteDatabase db = DbHelper.openDb();
		Cursor c = db.rawQuery("SELECT ID, MOBILE, TITLE, READED FROM mymsg ORDER BY ID", null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getInt(0)).append(c.getString(1)).append(c.getString(2)).append(c.getInt(3)).append(' ');
		db.close();
		return s.toString().trim();
	}

	@Test
	public void messagesStored() {
		LocalDataManager data = data();
		data.saveMessage("13830000001", "2024-03-15 10:00", "a", "x");
		data.saveMessage("13830000001", "2024-03-15 11:00", "b", "y");
		data.saveMessage("13830000002", "2024-03-15 12:00", "c", "z");
		data.saveMessage("13830000002", "2024-03-15 13:00", "d", "w");
		data.updateMessageStatus("2");
		assertEquals("113830000001a0 213830000001b1 313830000002c0 413830000002d0", messages());
		data.deleteMessageStatus("3");
		data.clearMessage("13830000001");
		assertEquals("413830000002d0", messages());
		data.Close();
	}

	@Test
	public void itemAdapterShowsNames() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ItemEntity a = new ItemEntity(), b = new ItemEntity();
		a.setName("不限");
		b.setName("川菜");
		ItemAdapter adapter = new ItemAdapter(activity, Arrays.asList(a, b), null);
		TextView row = (TextView) adapter.getView(0, null, null).findViewById(R.id.lblText);
		assertEquals("不限", row.getText().toString());
		adapter.getView(1, row, null);
		assertEquals("川菜", row.getText().toString());
	}
}
