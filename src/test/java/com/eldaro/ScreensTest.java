/*
 * Checks the smaller screens against the test server and local storage: editing profile fields,
 * changing the password and each of its refusals, the web screen's choice between a passed URL and
 * bundled asset pages, and the detail screen with and without content and image. Screens are
 * started through the inherited start helper with extras as key and value pairs, and asynchronous
 * results are awaited with waitFor.
 */
package com.eldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaro.activity.DetailActivity;
import com.eldaro.activity.MyInfoActivity;
import com.eldaro.activity.MyPwdActivity;
import com.eldaro.activity.WebViewActivity;
import com.eldaro.app.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the three password fields and submits, returning at once; the caller either waits for
	 * the screen to finish or reads the toast.
	 */
	private static MyPwdActivity changePassword(String old, String password1, String password2) {
		MyPwdActivity a = start(MyPwdActivity.class);
		type(a, R.id.txtOldPassword, old);
		type(a, R.id.txtNewPassword1, password1);
		type(a, R.id.txtNewPassword2, password2);
		a.findViewById(R.id.btnSubmit).performClick();
		return a;
	}

	@Test
	public void myInfoSavesEdits() throws Exception {
		signIn("13810000101");
		prefs().setRealName("王五");
		MyInfoActivity a = start(MyInfoActivity.class);
		assertEquals("13810000101", text(a, R.id.txtPhone));
		assertEquals("王五", text(a, R.id.txtRealName));
		type(a, R.id.txtNickName, "老王");
		a.findViewById(R.id.btnSave).performClick();
		// Saving finishes the screen, stores the nickname both locally and on the server, and
		// leaves the real name unchanged.
		waitFor(a::isFinishing);
		assertEquals("老王", prefs().getNickName());
		JSONObject user = login("13810000101", "secret1", "guid1").getJSONObject("data");
		assertEquals("老王", user.getString("nickname"));
		assertEquals("王五", user.getString("realname"));
	}

	@Test
	public void passwordChangeIsStored() throws Exception {
		signIn("13810000102");
		waitFor(changePassword("secret1", "secret2", "secret2")::isFinishing);
		assertEquals("secret2", prefs().getPassword());
		// The new password is kept locally, and a server login with it reports error code 0.
		assertEquals("0", login("13810000102", "secret2", "guid1").getString("errCode"));
	}

	@Test
	public void passwordChangeRefusals() throws Exception {
		signIn("13810000103");
		// An empty old password and two different new ones are refused at once with their string
		// resources; a wrong old password is refused by the server, which leaves the screen open
		// and the stored password as it was.
		assertEquals(changePassword("", "secret2", "secret2").getString(R.string.password_input), toast());
		assertEquals(changePassword("secret1", "secret2", "secret3").getString(R.string.reppassword_input), toast());
		MyPwdActivity a = changePassword("wrong1", "secret2", "secret2");
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		assertEquals("secret1", prefs().getPassword());
	}

	@Test
	public void webPagesLoad() throws Exception {
		String[] actions = { "3", "1", "2", "4" }, pages = { "http://example.com/news", "help.html", "about.html", "agreement.html" };
		// Action 3 loads the passed URL; actions 1, 2 and 4 load their own asset page instead, and
		// opening that asset checks that it exists.
		for (int i = 0; i < 4; i++) {
			Activity a = start(WebViewActivity.class, "action", actions[i], "title", "页" + i, "url", pages[0]);
			assertEquals("页" + i, text(a, R.id.lblCaption));
			String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
			if (i > 0) {
				assertEquals("file:///android_asset/" + pages[i], url);
				a.getAssets().open(pages[i]).close();
			} else
				assertEquals(pages[0], url);
		}
	}

	@Test
	public void detailShowsItem() throws Exception {
		// The item is fetched straight from the server, to know what the screen should show.
		JSONObject item = call(App.WsMethod.getTInformationByID, "id", "8").getJSONObject("data");
		final DetailActivity a = start(DetailActivity.class, "id", "8");
		waitFor(() -> text(a, R.id.lblTitle).equals(item.getString("title")));
		assertEquals(item.getString("addDate"), text(a, R.id.lblDate));
		assertEquals(item.getString("contents"), text(a, R.id.lblContent));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layContent).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layImage).getVisibility());
		ImageView image = a.findViewById(R.id.imageView);
		// The image counts as loaded once its bitmap is 32 px wide.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32);
		// For item 6, both the content and image sections stay hidden once its title is in.
		final DetailActivity bare = start(DetailActivity.class, "id", "6");
		waitFor(() -> text(bare, R.id.lblTitle).length() > 0);
		assertEquals(View.GONE, bare.findViewById(R.id.layContent).getVisibility());
		assertEquals(View.GONE, bare.findViewById(R.id.layImage).getVisibility());
	}
}
