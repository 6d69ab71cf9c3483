/*
 * Drives MainActivity and the screens around it under Robolectric against the inherited test
 * server: the news feed's paging, row styling, polling and move-to-top bar, the date strip and
 * popup calendar, the side drawer, leaving with back, the version check and download, the tone
 * picker and the push receiver. Feed tests sign a phone number in, then open the activity through
 * open(), which waits for the first page of twelve rows and records the activity in started so
 * that stopPolls can end its background poll afterwards. Asynchronous replies are met with waitFor
 * loops rather than fixed sleeps, except where a timed window is itself under test.
 */
package com.eldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eldaro.activity.CueToneActivity;
import com.eldaro.activity.LoginActivity;
import com.eldaro.activity.MainActivity;
import com.eldaro.activity.MyInfoActivity;
import com.eldaro.activity.MyPackageActivity;
import com.eldaro.activity.MyPwdActivity;
import com.eldaro.activity.PackageActivity;
import com.eldaro.activity.WebViewActivity;
import com.eldaro.adapter.LjplAdapter;
import com.eldaro.app.App;
import com.eldaro.entity.DayEntity;
import com.eldaro.entity.VipInfoEntity;
import com.eldaro.service.ApkUpdateService;
import com.eldaro.view.DragLayout;
import com.eldaro.view.InfoDialog;
import com.eldaro.view.calendarView.CalendarView;
import com.eldaro.view.pulltorefresh.PullToRefreshBase.Mode;
import com.eldaro.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's feed, calendar and drawer, leaving it, the update check, the tones and push. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
	/**
	 * Every MainActivity opened through open(), so that stopPolls can press back twice on each
	 * after the test; activities built directly, as in the HaveExit case, are not added here.
	 */
	private List<MainActivity> started = new ArrayList<MainActivity>();

	/** Back twice is what stops the feed's poll. */
	@After
	public void stopPolls() {
		// Runs after every test, including a failing one, so that no activity's scheduled poll
		// keeps running into the next test.
		for (MainActivity a : started) {
			back(a);
			back(a);
		}
	}

	@Test
	public void feedPagesColoursRemarksOpensFreeLinksAndMovesToTop() throws Exception {
		signIn("13820000001");
		// The user orders package 3 and the order is marked paid before the screen opens, so the
		// rows below are drawn for a paying user; the polling test, which has no order, sees the
		// VIP hint on row 23 instead.
		asUser(App.WsMethod.updateTOrderStatus, "orderNo", asUser(App.WsMethod.addTOrder, "vipID", "3").getString("id"));
		MainActivity a = open();
		PullToRefreshListView feed = a.findViewById(R.id.lstData);
		ListView lv = feed.getRefreshableView();
		// Twelve rows are the header at position 0, a first page of ten items and the footer last,
		// which is why item and pos start at 1.
		assertEquals(12, lv.getCount());
		String first = item(lv, 1).getId();
		// row builds a fresh view from the adapter, so these checks do not depend on which rows
		// are laid out on screen.
		View r = row(lv, "25");
		assertEquals(0xffff0000, remark(r).getCurrentTextColor());
		assertEquals(5f, ((RatingBar) r.findViewById(R.id.ratingBarGood)).getRating(), 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.imgPic).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.lblTitle).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.layVipHint).getVisibility());
		assertEquals(0xff017f04, remark(row(lv, "23")).getCurrentTextColor());
		r = row(lv, "24");
		assertEquals(View.GONE, remark(r).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.layLevel).getVisibility());
		// Tapping row 25 starts nothing, while row 23 opens the web screen with action 3 and its
		// news link.
		lv.performItemClick(null, pos(lv, "25"), 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		lv.performItemClick(null, pos(lv, "23"), 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("3", web.getStringExtra("action"));
		assertEquals("https://example.com/news/23", web.getStringExtra("url"));

		final View top = a.findViewById(R.id.layMoveTop);
		// Each pull-up adds ten items: 12 rows become 22, and the feed still allows pulling both
		// ways.
		pullUp(feed);
		assertEquals(22, lv.getCount());
		assertEquals(Mode.BOTH, ReflectionHelpers.getField(feed, "mMode"));
		assertEquals(Color.BLACK, remark(row(lv, "10")).getCurrentTextColor());
		// The second pull-up reaches the last item, id 1, just before the footer, and the feed
		// then allows only pulling down.
		pullUp(feed);
		assertEquals("1", item(lv, lv.getCount() - 2).getId());
		assertEquals(Mode.PULL_DOWN_TO_REFRESH, ReflectionHelpers.getField(feed, "mMode"));
		assertEquals(View.VISIBLE, top.getVisibility());
		final View move = a.findViewById(R.id.imgMoveTop);
		// Taps the move-to-top image for as long as the bar shows, so that a tap lost before
		// layout is repeated, until the bar is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (top.getVisibility() == View.VISIBLE)
					move.performClick();
				return top.getVisibility() == View.GONE;
			}
		});
		// Dragging down from y 20 to 300 at the top refreshes the feed, which falls back to a
		// single first page that starts with the item seen at the start.
		drag(feed, 0, 20, 0, 300);
		waitCount(lv, 12);
		assertEquals(first, item(lv, 1).getId());
	}

	@Test
	public void feedPollsNewItemsWithToneAndBannerAndShowsVipHintToPower2() throws Exception {
		signIn("13820000002");
		// The shake tone is chosen so that the poll's sound can be checked against that resource.
		prefs().setTone(R.raw.shake_sound);
		MainActivity a = open();
		// The new item is added on the server after the first page is in, so only the poll can
		// bring it.
		server.addNews("新消息一");
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lstData)).getRefreshableView();
		// Without a paid order, row 23 hides its remark and rating and shows the VIP hint, whose
		// buy button leads to the package list.
		View r = row(lv, "23");
		assertEquals(View.GONE, remark(r).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.layLevel).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.layVipHint).getVisibility());
		r.findViewById(R.id.layBugPackage).performClick();
		assertEquals(PackageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The banner is looked up under the list's grandparent view.
		View top = a.findViewById(R.id.layMoveTop), bar = ((View) lv.getParent().getParent()).findViewById(R.id.layNotify);
		toEnd(lv);
		assertEquals(View.VISIBLE, top.getVisibility());
		// The poll puts the new item at position 1, shows a banner counting one new message and
		// plays the chosen tone.
		waitShown(bar, View.VISIBLE);
		assertEquals("发现1条新消息", ((TextView) bar.findViewById(R.id.lblNotify)).getText().toString());
		assertEquals("新消息一", item(lv, 1).getTitle());
		SoundPool sp = ReflectionHelpers.getField(a, "sp");
		assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.shake_sound));
		// Tapping the banner hides it, and the move-to-top bar then goes as well.
		bar.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		waitShown(top, View.GONE);

		// The voice switch off: the next poll, 10 s on, shows the banner without a sound.
		a.findViewById(R.id.chkVoice).performClick();
		// Forgets earlier plays, so the check below sees only what the second poll does.
		shadowOf(sp).clearPlayed();
		server.addNews("新消息二");
		waitShown(bar, View.VISIBLE);
		assertEquals("发现1条新消息", ((TextView) bar.findViewById(R.id.lblNotify)).getText().toString());
		assertEquals("新消息二", item(lv, 1).getTitle());
		assertFalse(shadowOf(sp).wasResourcePlayed(R.raw.shake_sound));
	}

	@Test
	public void ratingHiddenUnlessZeroToFive() {
		prefs().setPower("1");
		// With power set to 1, a star level that is empty or 6 still shows the remark but hides
		// the rating row; the adapter is driven directly with one item and no parent view.
		for (String star : new String[] { "", "6" }) {
			VipInfoEntity e = new VipInfoEntity();
			e.setTitle("");
			e.setAddDate("2026/01/01 09:00:00");
			e.setPicurl("");
			e.setRemarks("r");
			e.setDirection("3");
			e.setStarLevel(star);
			List<VipInfoEntity> list = new ArrayList<VipInfoEntity>();
			list.add(e);
			View r = new LjplAdapter(RuntimeEnvironment.getApplication(), list).getView(0, null, null);
			assertEquals(View.VISIBLE, remark(r).getVisibility());
			assertEquals(View.GONE, r.findViewById(R.id.layLevel).getVisibility());
		}
	}

	@Test
	public void calendarLoadsTheTappedScrolledOrPickedDay() throws Exception {
		MainActivity a = start("13820000003");
		ViewGroup strip = a.findViewById(R.id.naviga_view);
		View page = (View) strip.getParent().getParent(), loading = page.findViewById(R.id.layLoading);
		ListView lv = ((PullToRefreshListView) page.findViewById(R.id.lstData)).getRefreshableView();
		ImageView btn = a.findViewById(R.id.imgCalendar);
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		// On the second page the calendar button shows, and the date strip runs from this day six
		// months back to nine days ahead, with today selected and the button's icon set for
		// today's month.
		assertEquals(View.VISIBLE, btn.getVisibility());
		assertEquals(day(0, -6), ((DayEntity) strip.getChildAt(0).getTag()).getDate());
		assertEquals(day(9, 0), ((DayEntity) strip.getChildAt(strip.getChildCount() - 1).getTag()).getDate());
		assertTrue(cell(strip, day(0, 0)).isSelected());
		assertIcon(a, day(0, 0));

		// Tapping a cell selects it, switches the icon to that day's month and loads that day's
		// items: four for two days ago.
		View c = cell(strip, day(-2, 0));
		c.performClick();
		assertTrue(c.isSelected());
		assertIcon(a, day(-2, 0));
		waitShown(loading, View.GONE);
		assertDay(lv, day(-2, 0), 4);

		c = cell(strip, day(-3, 0));
		View sv = (View) strip.getParent();
		// Scrolls so that the cell three days back sits 50 px past the left edge, then drags 40
		// px; the cell counts as chosen once its day label turns white, and it loads three items.
		sv.scrollTo(c.getLeft() - 50, 0);
		drag(sv, 200, 10, 160, 10);
		final TextView lbl = c.findViewById(R.id.lblDay);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lbl.getCurrentTextColor() == Color.WHITE;
			}
		});
		waitShown(loading, View.GONE);
		assertDay(lv, day(-3, 0), 3);

		// The popup opens on the month of the day now chosen, three days back, which m tracks as
		// the first of that month.
		btn.performClick();
		PopupWindow pop = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View pv = pop.getContentView();
		TextView ym = pv.findViewById(R.id.show_year_view);
		Calendar m = Calendar.getInstance();
		m.add(Calendar.DAY_OF_MONTH, -3);
		m.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy年M月").format(m.getTime()), ym.getText().toString());
		// Each arrow tap turns one month; after right and then left, m is back at the chosen day's
		// month.
		arrow(pv, R.id.imgRightArrow);
		m.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy年M月").format(m.getTime()), ym.getText().toString());
		arrow(pv, R.id.imgLeftArrow);
		m.add(Calendar.MONTH, -1);
		// Tapping that month's first day closes the popup and selects its cell in the strip; any
		// item count is accepted for that day.
		tapFirstDay(a, pv, m);
		assertFalse(pop.isShowing());
		String first = new SimpleDateFormat("yyyy-MM-dd").format(m.getTime());
		assertTrue(cell(strip, first).isSelected());
		waitShown(loading, View.GONE);
		assertDay(lv, first, -1);

		// Three months on from that first day lies past the strip's last day, nine days ahead, so
		// the tap is refused with a toast and the current date stays as it was.
		btn.performClick();
		for (int i = 0; i < 3; i++)
			arrow(pv, R.id.imgRightArrow);
		m.add(Calendar.MONTH, 3);
		tapFirstDay(a, pv, m);
		assertEquals("日期超出可选择的范围，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(first, a.getCurrentDate());
	}

	@Test
	public void drawerShowsProfileSwitchesVoiceAndOpensItsScreens() throws Exception {
		signIn("13820000004");
		prefs().setNickName("小明");
		// The picture URL points at the server's files folder, so the head image can be seen to
		// change from the default icon once it is fetched.
		prefs().setPicUrl(server.base().replace("api/", "files/picture.png"));
		MainActivity a = open();
		assertEquals("小明", ((TextView) a.findViewById(R.id.lblName)).getText().toString());
		assertEquals("13820000004", ((TextView) a.findViewById(R.id.lblPhone)).getText().toString());
		final ImageView head = a.findViewById(R.id.imgHead);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon_head;
			}
		});
		DragLayout dl = a.findViewById(R.id.dl);
		View content = dl.getChildAt(1);
		// Dragging the pager 230 px to the right opens the drawer, seen as a positive shift of the
		// content view; a tap on the shifted content closes it, and the menu button opens it to
		// the same offset.
		drag(a.findViewById(R.id.viewpager), 20, 100, 250, 100);
		float open = content.getTranslationX();
		assertTrue(open > 0);
		drag(dl, open + 10, 100, open + 10, 100);
		assertEquals(0, content.getTranslationX(), 0);
		a.findViewById(R.id.btnMenu).performClick();
		assertEquals(open, content.getTranslationX(), 0);
		// Each tap of the voice switch flips the stored tone flag.
		a.findViewById(R.id.chkVoice).performClick();
		assertFalse(prefs().IsTone());
		a.findViewById(R.id.chkVoice).performClick();
		assertTrue(prefs().IsTone());
		// Menu children from index 4 onward open these screens in order; the last two both open
		// the web screen and differ only in action 1 and 2.
		Class<?>[] next = { MyPackageActivity.class, MyInfoActivity.class, MyPackageActivity.class, MyPwdActivity.class,
				CueToneActivity.class, WebViewActivity.class, WebViewActivity.class };
		String[] action = { null, null, null, null, null, "1", "2" };
		ViewGroup menu = (ViewGroup) dl.getChildAt(0);
		for (int i = 0; i < next.length; i++) {
			menu.getChildAt(4 + i).performClick();
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(next[i].getName(), in.getComponent().getClassName());
			assertEquals(action[i], in.getStringExtra("action"));
		}
	}

	@Test
	public void backTwiceLeavesAndHaveExitOpensLogin() throws Exception {
		MainActivity a = start("13820000005");
		// Back twice over the calendar popup only closes it: the feed's poll goes on.
		a.findViewById(R.id.imgCalendar).performClick();
		back(a);
		back(a);
		assertFalse(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(a.isFinishing());
		assertFalse(poll(a).isShutdown());
		// Waits over 2 s after the presses that closed the popup; of the next two presses, the
		// first only shows the press-again toast and the second finishes the screen and shuts its
		// poll down.
		Thread.sleep(2100);
		back(a);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
		assertTrue(poll(a).isShutdown());

		// Finished by HaveExit, the screen's poll ends when it is destroyed.
		App.HaveExit = true;
		// Built directly and so not in started; with HaveExit set, it still loads its first page,
		// then starts the login screen and finishes.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		waitCount(((PullToRefreshListView) a.findViewById(R.id.lstData)).getRefreshableView(), 12);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		assertTrue(poll(a).isShutdown());
	}

	/**
	 * The feed's poll executor, read from the activity's field by name.
	 */
	private static ScheduledExecutorService poll(MainActivity a) {
		return ReflectionHelpers.getField(a, "scheduledExecutorService");
	}

	@Test
	public void newerVersionOffersTheUpdateAnEqualOneNothing() throws Exception {
		// No server there, or a page that answers 404: the check ends in the network-error toast.
		Runnable check = () -> new ApkUpdateService(RuntimeEnvironment.getApplication()).checkUpdateInfo();
		failsAt(closedBase(), check);
		failsAt(server.base().replace("api/", "files/"), check);
		// With the server at 1.0, the first screen shows no dialog; the finally block restores 2.0
		// even if start fails.
		server.setVersion("1.0");
		try {
			start("13820000006");
		} finally {
			server.setVersion("2.0");
		}
		MainActivity a = open();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof InfoDialog;
			}
		});
		// The test has shown one dialog in all, the second screen's update offer, so the first
		// screen showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog d = ShadowDialog.getLatestDialog();
		// The folder the code saves to, as a device's storage has it.
		File dir = new File("/sdcard/eldaro"), apk = new File(dir, "eldaro.apk");
		assertTrue(dir.isDirectory() || dir.mkdirs());
		try {
			// Confirming replaces the offer with a download dialog; by the time the install intent
			// is started, progress has moved and that dialog is closed.
			d.findViewById(R.id.btnDialogConfirm).performClick();
			assertFalse(d.isShowing());
			d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			ProgressBar bar = d.findViewById(R.id.progress);
			Intent install = waitForNext(a);
			assertTrue(bar.getProgress() > 0);
			assertFalse(d.isShowing());
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("file://" + apk, install.getDataString());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The saved file has the size of the server's stub file.
			assertEquals(new File("stubs/server/files/eldaro.apk").length(), apk.length());
		} finally {
			// The apk is removed even on failure, so a later run starts without it.
			apk.delete();
		}
		// A check with a listener reports true for the newer version; the one-slot array lets the
		// lambda store the answer.
		final Boolean[] hasUpdate = new Boolean[1];
		ApkUpdateService listened = new ApkUpdateService(a);
		listened.setOnVerCheckCompleteListener(u -> hasUpdate[0] = u);
		listened.checkUpdateInfo();
		waitFor(() -> Boolean.TRUE.equals(hasUpdate[0]));
	}

	@Test
	public void toneTapChecksPlaysAndStoresIt() {
		// Tapping the third item's row checks it, unchecks the first, stores notice2 as the tone
		// and plays it.
		CueToneActivity t = Robolectric.buildActivity(CueToneActivity.class).setup().get();
		ImageView chk = t.findViewById(R.id.chkItem3);
		((View) chk.getParent()).performClick();
		assertEquals(R.drawable.icon_checkbox_selected, shadowOf(chk.getDrawable()).getCreatedFromResId());
		chk = t.findViewById(R.id.chkItem1);
		assertEquals(R.drawable.icon_checkbox_unselected, shadowOf(chk.getDrawable()).getCreatedFromResId());
		assertEquals(R.raw.notice2, prefs().getTone());
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(t, "sp")).wasResourcePlayed(R.raw.notice2));
	}

	@Test
	public void openedNotificationStartsMain() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		// Idling the main looper delivers the broadcast before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private MainActivity start(String phone) throws Exception {
		signIn(phone);
		return open();
	}

	/** MainActivity once its feed's first page is in, which starts its poll. */
	private MainActivity open() throws Exception {
		// As on a phone that a finger taps: a list's selection then goes to the header row too.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		started.add(a);
		waitCount(((PullToRefreshListView) a.findViewById(R.id.lstData)).getRefreshableView(), 12);
		return a;
	}

	private static void back(MainActivity a) {
		// Both the down and the up event are sent, as a real key press gives.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Scrolls the feed to its end and pulls it up until the next page is in. */
	private static void pullUp(PullToRefreshListView feed) throws Exception {
		final ListView lv = feed.getRefreshableView();
		final int count = lv.getCount();
		toEnd(lv);
		// A drag from y 300 up to 20 at the list's end starts the pull-up load.
		drag(feed, 0, 300, 0, 20);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() > count;
			}
		});
	}

	/** Scrolls to the list's end; a poll's reply may come before the layout that a selection waits for, so it selects until it holds. */
	private static void toEnd(final ListView lv) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Selecting the last item, count minus 2 because of the footer, brings the footer
				// into view: with 22 rows the selection is 20, and the wait ends once position 21
				// is the last visible.
				lv.setSelection(lv.getCount() - 2);
				return lv.getLastVisiblePosition() == lv.getCount() - 1;
			}
		});
	}

	private static void waitCount(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() == count;
			}
		});
	}

	private static void waitShown(final View v, final int visibility) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == visibility;
			}
		});
	}

	private static VipInfoEntity item(ListView lv, int position) {
		return (VipInfoEntity) lv.getItemAtPosition(position);
	}

	private static int pos(ListView lv, String id) {
		// Searches from 1, past the header; the id must be in the list.
		int i = 1;
		while (!item(lv, i).getId().equals(id))
			i++;
		return i;
	}

	private static View row(ListView lv, String id) {
		// Builds a new row view for that item with no view to recycle, so it works for rows that
		// are off screen.
		return lv.getAdapter().getView(pos(lv, id), null, lv);
	}

	private static TextView remark(View row) {
		return row.findViewById(R.id.lblRemark);
	}

	/** yyyy-MM-dd, days and months from today. */
	private static String day(int days, int months) {
		Calendar c = Calendar.getInstance();
		// Months are added before days, so day(0, -6) is the same day six months back; Calendar
		// clamps at month ends, so 31 March with -1 month gives 28 or 29 February.
		c.add(Calendar.MONTH, months);
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static View cell(ViewGroup strip, String date) {
		// Each strip cell carries its DayEntity as its tag; the date must be in the strip.
		int i = 0;
		while (!((DayEntity) strip.getChildAt(i).getTag()).getDate().equals(date))
			i++;
		return strip.getChildAt(i);
	}

	private static void assertIcon(MainActivity a, String date) {
		// Characters 5 and 6 of yyyy-MM-dd are the month, so a March date, MM 03, maps to the
		// drawable date_btn3.
		int id = a.getResources().getIdentifier("date_btn" + Integer.parseInt(date.substring(5, 7)), "drawable", a.getPackageName());
		assertEquals(id, shadowOf(((ImageView) a.findViewById(R.id.imgCalendar)).getDrawable()).getCreatedFromResId());
	}

	/** The calendar list holds count items (any when -1), all of date's day. */
	private static void assertDay(ListView lv, String date, int count) {
		// The header and footer add two rows; the loop checks every row between them, turning
		// yyyy-MM-dd into the items' yyyy/MM/dd form for a prefix match.
		if (count >= 0)
			assertEquals(count + 2, lv.getCount());
		for (int i = 1; i < lv.getCount() - 1; i++)
			assertTrue(item(lv, i).getAddDate().startsWith(date.replace('-', '/')));
	}

	/** An arrow's tap, and the page turn it starts. */
	private static void arrow(View pv, int id) {
		pv.findViewById(id).performClick();
		// Advances the main looper by 500 ms, so the page turn has finished before the month label
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A tap on the first day of month m in the popup's calendar page now shown. */
	private static void tapFirstDay(MainActivity a, View pv, Calendar m) {
		ViewPager vp = pv.findViewById(R.id.viewpager);
		// Pager positions cycle through the activity's views array by modulo 5, so position 7 uses
		// view 2.
		CalendarView cv = ((CalendarView[]) ReflectionHelpers.getField(a, "views"))[vp.getCurrentItem() % 5];
		// The column comes from the weekday, Sunday 1 to Saturday 7: a month starting on a
		// Wednesday, 4, puts x at 3.5/7 of the width, and y is the middle of the second of seven
		// rows.
		float x = (m.get(Calendar.DAY_OF_WEEK) - 0.5f) * cv.getWidth() / 7, y = 1.5f * cv.getHeight() / 7;
		// A down and an up 100 ms apart at the same point make a tap.
		long t = SystemClock.uptimeMillis();
		cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}
}
