/*
 * Lists the user's purchased packages with title, contents, amount, start and end dates, and a
 * status area chosen by the status code. Unpaid orders, status "0", get pay and cancel buttons.
 * Pay opens PayActivity with the VIP id and order number. Cancel asks for confirmation in an
 * InfoDialog, then sends cancelTOrder with the entry id. On the response it shows a toast, reloads
 * through MyPackageActivity.loadData and closes the dialog, so the context must be a
 * MyPackageActivity.
 */
package com.eldaro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.activity.MyPackageActivity;
import com.eldaro.activity.PayActivity;
import com.eldaro.app.App;
import com.eldaro.entity.MyPackageEntity;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.UIHelper;
import com.eldaro.view.InfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyPackageAdapter extends BaseAdapter {

	private Context context;
	private List<MyPackageEntity> entitys;

	public MyPackageAdapter(Context context, List<MyPackageEntity> news) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		if (news == null) {
			entitys = new ArrayList<MyPackageEntity>();
		} else {
			entitys = news;
		}
	}

	public void addList(List<MyPackageEntity> list) {
		entitys.addAll(list);
	}

	public List<MyPackageEntity> getList() {
		return entitys;
	}

	public void Clear() {
		entitys.clear();
	}

	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyPackageEntity entity = entitys.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_package, null);
		}
		TextView lblTitle = (TextView) convertView.findViewById(R.id.lblPackageName);
		lblTitle.setText(entity.getVipTitle());

		TextView lblContent = (TextView) convertView.findViewById(R.id.lblContent);
		lblContent.setText(entity.getVipContents());

		TextView lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);
		lblAmount.setText(entity.getVipAmount());

		TextView lblBuyTime = (TextView) convertView.findViewById(R.id.lblBuyTime);
		lblBuyTime.setText(entity.getStartDate());

		TextView lblExpireTime = (TextView) convertView.findViewById(R.id.lblExpireTime);
		lblExpireTime.setText(entity.getEndDate());

		LinearLayout layStatus1 = (LinearLayout) convertView.findViewById(R.id.layStatus1);
		LinearLayout layStatus2 = (LinearLayout) convertView.findViewById(R.id.layStatus2);

		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
		TextView lblStatus2 = (TextView) convertView.findViewById(R.id.lblStatus2);
		TextView lblStatus1 = (TextView) convertView.findViewById(R.id.lblStatus1);
		Button btnPay = (Button) convertView.findViewById(R.id.btnPay);
		Button btnCancel = (Button) convertView.findViewById(R.id.btnCancel);

		// Status "0" shows both buttons and status "2" hides them; status "1" leaves the buttons'
		// visibility as it was.
		if (entity.getStatus().equals("0")) {
			layStatus1.setVisibility(View.VISIBLE);
			layStatus2.setVisibility(View.GONE);
			imgStatus.setVisibility(View.GONE);
			btnPay.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			lblStatus1.setText(entity.getStatusStr());
		} else if (entity.getStatus().equals("1")) {
			// Only the exact status text "已过期" (expired) shows the imgStatus badge; any other text
			// under status "1" shows the label alone.
			if (entity.getStatusStr().equals("已过期")) {
				imgStatus.setVisibility(View.VISIBLE);
				layStatus1.setVisibility(View.GONE);
				layStatus2.setVisibility(View.VISIBLE);
				lblStatus2.setText(entity.getStatusStr());
			} else {
				layStatus1.setVisibility(View.GONE);
				layStatus2.setVisibility(View.VISIBLE);
				imgStatus.setVisibility(View.GONE);
				lblStatus2.setText(entity.getStatusStr());
			}
		} else if (entity.getStatus().equals("2")) {
			layStatus1.setVisibility(View.VISIBLE);
			layStatus2.setVisibility(View.GONE);
			imgStatus.setVisibility(View.GONE);
			btnPay.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			lblStatus1.setText(entity.getStatusStr());
		}

		// Listeners are set again on every call, and they capture the final entity, so a recycled
		// row acts on the package it now shows.
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayActivity.class);
				intent.putExtra("id", entity.getVipID());
				intent.putExtra("orderno", entity.getOrderNo());
				context.startActivity(intent);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog title reads "提示" (notice), and the message asks the user to confirm
				// cancelling the purchased package.
				InfoDialog infoDialog = new InfoDialog(context, "提示", "确定要取消购买的套餐吗？");
				infoDialog.setCancelButtonClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

				infoDialog.setConfirmButtonClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", entity.getId()));
						// Only the package entry id is sent; the response listener does not read
						// the list it receives.
						BaseHandler handler = new BaseHandler(context, App.WsMethod.cancelTOrder, params);
						handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {

							@Override
							public void onPushDataEvent(List<JSONObject> list) {
								// The cast throws ClassCastException if the adapter was built with
								// any context other than a MyPackageActivity. The dialog is kept
								// as a final parameter so it can be dismissed after the
								// asynchronous response.
								UIHelper.shoToastMessage(context, "您已经成功取消订单。");
								((MyPackageActivity) context).loadData(App.ACTION_UP);
								dialog.dismiss();
							}
						});
						handler.Start();
					}
				});

				infoDialog.show();
			}

		});

		return convertView;
	}
}
