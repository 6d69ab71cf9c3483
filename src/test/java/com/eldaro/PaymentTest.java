/*
 * Runs the package purchase flow against the test server: picking a package, which creates an
 * order; choosing a pay type; confirming payment with and without a paid answer; and the list of
 * the user's own packages. Rows are checked through views built from the unwrapped adapter, so
 * indices count data items only. Orders are read back from the server to compare order numbers and
 * statuses.
 */
package com.eldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldaro.activity.MyPackageActivity;
import com.eldaro.activity.PackageActivity;
import com.eldaro.activity.PayActivity;
import com.eldaro.activity.PayConfirmActivity;
import com.eldaro.app.App.WsMethod;
import com.eldaro.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTest {

	@Test
	public void packagesBuyTheTappedOne() throws Exception {
		signIn("13840000001");
		PackageActivity activity = Robolectric.buildActivity(PackageActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lstData);
		// Three packages load, and saving before one is chosen only shows a toast.
		waitFor(count(list, 3));
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("请先选择您要购买的套餐", ShadowToast.getTextOfLatestToast());
		// Position 1, the second package, is chosen; its row shows the selected checkbox, and
		// saving creates an order and opens the pay screen with package id 2 and that order's
		// number.
		list.performItemClick(null, 1, 1);
		View row = row(list, 1);
		assertEquals("季度会员", text(row, R.id.lblTitle));
		assertEquals(R.drawable.icon_checkbox_selected,
				shadowOf(((ImageView) row.findViewById(R.id.chkSelect)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.btnSave).performClick();
		Intent next = waitForNext(activity);
		assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("id"));
		assertEquals(orders().getJSONObject(0).getString("orderNo"), next.getStringExtra("orderno"));
	}

	@Test
	public void payNeedsAPayType() throws Exception {
		// Started for package 1 with an order number that is only passed through; it waits for the
		// amount to load from the server.
		final PayActivity activity = Robolectric.buildActivity(PayActivity.class,
				new Intent().putExtra("id", "1").putExtra("orderno", "X1")).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity.getWindow().getDecorView(), R.id.lblAmount).equals("98.00");
			}
		});
		assertEquals("月度会员", text(activity.getWindow().getDecorView(), R.id.lblTitle));
		activity.findViewById(R.id.btnPay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		((View) activity.findViewById(R.id.chkAlipay).getParent()).performClick();
		activity.findViewById(R.id.btnPay).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("X1", next.getStringExtra("orderno"));
		assertEquals(1, next.getIntExtra("paytype", 0));
		assertEquals("98.00", next.getStringExtra("amount"));
	}

	@Test
	public void payConfirmFailsUnpaidThenPays() throws Exception {
		String phone = "13840000002";
		signIn(phone);
		String orderNo = order("1");
		Intent intent = new Intent().putExtra("orderno", orderNo).putExtra("paytype", 1).putExtra("amount", "98.00");
		// Without a paid answer, the confirm screen shows its failure panel, seen by its
		// background colour, and the order stays at status 0.
		final View failure = Robolectric.buildActivity(PayConfirmActivity.class, intent).setup().get()
				.findViewById(R.id.layFailure);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ColorDrawable) failure.getBackground()).getColor() == Color.parseColor("#C8E9FB");
			}
		});
		assertEquals("0", orders().getJSONObject(0).getString("status"));
		// A second confirm screen runs with answerPaid set; the finally block turns it off again,
		// so later tests get unpaid answers.
		PayTask.answerPaid(true);
		try {
			Robolectric.buildActivity(PayConfirmActivity.class, intent).setup();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "支付成功！".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			PayTask.answerPaid(false);
		}
		// The order is now at status 1, and a fresh login reports power 1.
		assertEquals("1", orders().getJSONObject(0).getString("status"));
		assertEquals("1", login(phone, "secret1", "g").getJSONObject("data").getString("power"));
	}

	@Test
	public void myPackagesPayAndCancel() throws Exception {
		signIn("13840000003");
		// The server's clock is moved 40 days on after the first paid order, so that order has
		// ended by the time the list is read; finally moves the clock back.
		pay(order("1"));
		server.advanceDays(40);
		final MyPackageActivity activity;
		final ListView list;
		try {
			pay(order("1"));
			order("2");
			activity = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
			list = ((PullToRefreshListView) activity.findViewById(R.id.lstData)).getRefreshableView();
			waitFor(count(list, 3));
		} finally {
			server.advanceDays(-40);
		}
		// Newest first: the unpaid order for package 2, the running second order, then the ended
		// first one.
		View unpaid = row(list, 0), running = row(list, 1), ended = row(list, 2);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btnCancel).getVisibility());
		assertEquals("使用中", text(running, R.id.lblStatus2));
		assertEquals(View.GONE, running.findViewById(R.id.imgStatus).getVisibility());
		assertEquals("已过期", text(ended, R.id.lblStatus2));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.imgStatus).getVisibility());
		unpaid.findViewById(R.id.btnPay).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("id"));
		assertEquals(orders().getJSONObject(0).getString("orderNo"), next.getStringExtra("orderno"));
		// Cancelling asks for confirmation; after it, the first row reads cancelled and no longer
		// offers payment.
		unpaid.findViewById(R.id.btnCancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(list, 0), R.id.lblStatus1).equals("已取消");
			}
		});
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnPay).getVisibility());
	}

	/**
	 * A waitFor condition that holds once the unwrapped adapter has n items.
	 */
	private static Callable<Boolean> count(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list).getCount() == n;
			}
		};
	}

	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	private static ListAdapter adapter(ListView list) {
		// Unwraps a HeaderViewListAdapter, so positions index data items rather than header rows.
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String order(String vipID) throws Exception {
		return asUser(WsMethod.addTOrder, "vipID", vipID).getString("id");
	}

	private static void pay(String orderNo) throws Exception {
		asUser(WsMethod.updateTOrderStatus, "orderNo", orderNo);
	}

	/** The signed-in user's orders, newest first. */
	private static org.json.JSONArray orders() throws Exception {
		return asUser(WsMethod.getTOrder, "pagesize", "10", "pageno", "1").getJSONObject("data").getJSONArray("datalist");
	}
}
