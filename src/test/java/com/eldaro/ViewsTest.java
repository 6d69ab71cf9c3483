/*
 * Robolectric tests of the app's custom views. Each view is hosted in a bare Activity, sized and
 * laid out by show, then driven by synthetic drags from AppTest or by clicks. Listener callbacks
 * are recorded as strings in heard, and each test compares that list, in order, with the events it
 * expects. A drag whose start and end points are the same acts as a tap.
 */
package com.eldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaro.adapter.DayAdapter;
import com.eldaro.entity.DayEntity;
import com.eldaro.view.ColumnHorizontalScrollView;
import com.eldaro.view.ColumnHorizontalScrollView.ScrollType;
import com.eldaro.view.DragLayout;
import com.eldaro.view.InfoDialog;
import com.eldaro.view.TextViewLine;
import com.eldaro.view.calendarView.CalendarView;
import com.eldaro.view.calendarView.CalendarViewBuilder;
import com.eldaro.view.calendarView.CalendarViewPagerLisenter;
import com.eldaro.view.calendarView.CustomDate;
import com.eldaro.view.calendarView.CustomViewPagerAdapter;
import com.eldaro.view.pulltorefresh.PullToRefreshBase;
import com.eldaro.view.pulltorefresh.PullToRefreshBase.Mode;
import com.eldaro.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest extends AppTest {
	private Activity activity;
	/**
	 * JUnit creates a fresh instance for each test, so heard starts empty every time.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void startActivity() {
		// A plain Activity serves as the host, so no app layout gets in the way.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows view in the activity at width x height and lays it out. */
	private <V extends View> V show(V view, int width, int height) {
		activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
		// Measuring with EXACTLY specs and laying out at the origin fixes the view's size to width
		// by height, independent of the window.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		// Idling runs any work that was posted during layout before the test touches the view.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** A finger from (x0, y0) to (x1, y1) in ten steps, 10 ms apart, then lifted. */
	@Test
	public void pullToRefreshPullsBothEnds() {
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		// BOTH lets the list refresh from a pull at the top and from a pull at the bottom.
		list.setMode(Mode.BOTH);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				heard.add("header " + refreshView.isHeaderShown());
				// Completing the refresh inside the callback resets the view for the next drag.
				refreshView.onRefreshComplete();
			}
		});
		show(list, 480, 800);
		// Pulling down from the top triggers the header refresh, which records "header true".
		drag(list, 100, 20, 100, 300);
		// Pushing up from the bottom triggers the footer refresh, which records "header false".
		drag(list, 100, 300, 100, 20);
		list.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// With pull-down only, this upward drag refreshes nothing, so heard keeps just two
		// entries.
		drag(list, 100, 300, 100, 20);
		assertEquals(Arrays.asList("header true", "header false"), heard);
	}

	@Test
	public void drawerOpensAndCloses() {
		DragLayout drawer = new DragLayout(activity, null);
		drawer.addView(new View(activity));
		// The second child is the one that slides; its translationX shows whether the drawer is
		// open.
		drawer.addView(new View(activity));
		drawer.setDragListener(new DragLayout.DragListener() {
			public void onOpen() {
				heard.add("open");
			}

			public void onDrag(float percent) {
			}

			public void onClose() {
				heard.add("close");
			}
		});
		show(drawer, 400, 800);
		drag(drawer, 10, 100, 300, 100);
		assertTrue(drawer.getChildAt(1).getTranslationX() > 0);
		// A tap on the shifted main view closes the drawer and records the first "close".
		drag(drawer, 350, 100, 350, 100);
		// open() records the second "open" without any drag.
		drawer.open();
		drag(drawer, 350, 100, 50, 100);
		// A leftward drag closes the drawer again and brings the translation back to exactly 0.
		assertEquals(0, drawer.getChildAt(1).getTranslationX(), 0);
		assertEquals(Arrays.asList("open", "close", "open", "close"), heard);
	}

	@Test
	public void dayStripReportsWhereScrollingStops() throws Exception {
		final ColumnHorizontalScrollView strip = new ColumnHorizontalScrollView(activity, null);
		View days = new View(activity);
		// Content 3000 px wide inside a 400 px strip leaves room to scroll.
		days.setMinimumWidth(3000);
		strip.addView(days);
		// The strip's scroll-state reporting runs on this main-looper handler, which is why the
		// test waits for it below.
		strip.setHandler(new Handler(Looper.getMainLooper()));
		strip.setOnScrollStateChangedListener(new ColumnHorizontalScrollView.ScrollViewListener() {
			public void onScrollChanged(ScrollType scrollType, int scrollX) {
				heard.add(scrollType + " " + scrollX);
			}
		});
		show(strip, 400, 100);
		// Dragging from right to left scrolls the content, so scrollX ends up above 0.
		drag(strip, 350, 50, 50, 50);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.get(heard.size() - 1).startsWith("IDLE");
			}
		});
		assertTrue(strip.getScrollX() > 0);
		// The final IDLE event carries the position where the scroll came to rest.
		assertEquals("IDLE " + strip.getScrollX(), heard.get(heard.size() - 1));
	}

	@Test
	public void calendarPagesMonthsAndReportsTappedDate() {
		CalendarView.CallBack callBack = new CalendarView.CallBack() {
			public void clickDate(CustomDate date) {
				heard.add("click " + date.getYear() + "-" + date.getMonth() + "-" + date.getDay());
			}

			public void onMesureCellHeight(int cellSpace) {
			}

			public void changeDate(CustomDate date) {
				heard.add(date.getYear() + "-" + date.getMonth());
			}

			public CustomDate initDate() {
				return null;
			}

			public String getCurrentDate() {
				return null;
			}
		};
		// Only five views are built; page i of the pager shows views[i % 5], so page 498 uses
		// views[3] and page 497 uses views[2].
		CalendarView[] views = new CalendarViewBuilder().createMassCalendarViews(activity, 5, callBack);
		CustomViewPagerAdapter<CalendarView> adapter = new CustomViewPagerAdapter<CalendarView>(views);
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(adapter);
		// The current page is set before the listener is attached, so this move reports nothing.
		pager.setCurrentItem(498);
		pager.setOnPageChangeListener(new CalendarViewPagerLisenter(adapter));
		show(pager, 700, 700);
		// Sets the month of the visible page and records "2024-12".
		views[498 % 5].setDate("2024-12-15");
		// Moving forward one page records "2025-1"; the months are not zero-padded.
		pager.setCurrentItem(499, false);
		pager.setCurrentItem(498, false);
		// Moving back twice records "2024-12" and then "2024-11".
		pager.setCurrentItem(497, false);
		// 2024-11-01 is a Friday: the 20th sits in row 4, column 3 (Wednesday).
		drag(views[497 % 5], 350, 450, 350, 450);
		assertEquals(Arrays.asList("2024-12", "2025-1", "2024-12", "2024-11", "click 2024-11-20"), heard);
	}

	@Test
	public void infoDialogCallsTappedButtonsListener() {
		InfoDialog dialog = new InfoDialog(activity, "提示", "确定要取消购买的套餐吗？");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				heard.add("" + which);
			}
		};
		dialog.setConfirmButtonClickListener(listener);
		dialog.setCancelButtonClickListener(listener);
		dialog.show();
		// The same listener is attached to both buttons, so the which value is what tells them
		// apart: cancel records BUTTON_NEGATIVE and confirm records BUTTON_POSITIVE, in the order
		// tapped.
		dialog.findViewById(R.id.btnDialogCancel).performClick();
		dialog.findViewById(R.id.btnDialogConfirm).performClick();
		assertEquals(Arrays.asList("" + DialogInterface.BUTTON_NEGATIVE, "" + DialogInterface.BUTTON_POSITIVE), heard);
	}

	@Test
	public void dayAdapterStylesAndSelectsTheTappedDay() {
		List<DayEntity> days = new ArrayList<DayEntity>();
		for (int i = 14; i <= 16; i++) {
			DayEntity day = new DayEntity();
			day.setDate("2024-03-" + i);
			day.setDay("" + i);
			// Only the 15th, at index 1, starts out selected.
			day.setSelect(i == 15);
			days.add(day);
		}
		DayAdapter adapter = new DayAdapter(activity, days);
		LinearLayout strip = new LinearLayout(activity);
		for (int i = 0; i < 3; i++)
			strip.addView(adapter.getView(i, null, strip));
		for (int i = 0; i < 3; i++) {
			View row = strip.getChildAt(i);
			TextView lblDay = (TextView) row.findViewById(R.id.lblDay);
			boolean selected = i == 1;
			assertEquals(selected ? R.drawable.day_circle_yes : R.drawable.day_circle_nomal,
					shadowOf(row.findViewById(R.id.imgBackground).getBackground()).getCreatedFromResId());
			assertEquals(selected ? 0xFFFFFFFF : 0xFF6891A6, lblDay.getCurrentTextColor());
			// The size in px divided by scaledDensity gives sp: 20 for the selected day and 15 for
			// the others.
			assertEquals(selected ? 20f : 15f, lblDay.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		}
		// Tapping the third day's background moves the selection there, leaving only that day
		// selected.
		strip.getChildAt(2).findViewById(R.id.imgBackground).performClick();
		assertEquals(Arrays.asList(false, false, true), Arrays.asList(days.get(0).isSelect(), days.get(1).isSelect(), days.get(2).isSelect()));
	}

	@Test
	public void textViewLineUnderlinesWhenSelected() {
		TextViewLine tab = new TextViewLine(activity, null);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(tab, new FrameLayout.LayoutParams(310, 100));
		show(frame, 310, 100);
		Canvas canvas = new Canvas();
		tab.draw(canvas);
		// An unselected tab draws no line at all.
		assertEquals(0, shadowOf(canvas).getLinePaintHistoryCount());
		tab.Selected = true;
		tab.draw(canvas);
		// Height 100 makes the label 40 px a character from x 10: "全部" ends at 90.
		LinePaintHistoryEvent line = shadowOf(canvas).getDrawnLine(0);
		assertEquals(activity.getResources().getColor(R.color.bluelight), line.paint.getColor());
		// The underline runs along y 100, the tab's bottom edge.
		assertEquals(100, line.startY, 0);
		assertEquals(100, line.stopY, 0);
		// The line reaches past both ends of the label.
		assertTrue(line.startX < 10 && line.stopX > 90);
	}
}
