/*
 * Runs the main screen: a drag-open side menu with the user's profile and a two-page ViewPager
 * holding two pull-to-refresh lists filled by VipInfoHandler requests. Page 0 shows a paged feed;
 * after its first response a background executor polls every 10 seconds for items newer than
 * mMaxID and shows them with a banner and an optional sound. Page 1 lists items for one day,
 * mDate, picked from a horizontal strip of day cells or from a popup month calendar. mDate is the
 * shared selection: it is sent as the day parameter, matched against the strip cells and pushed
 * into the calendar. initViewPager must run before the list and day-strip setup, because those
 * read views it inflates.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.eldaro.R;
import com.eldaro.adapter.DayAdapter;
import com.eldaro.adapter.LjplAdapter;
import com.eldaro.adapter.ViewPagerAdapter;
import com.eldaro.app.App;
import com.eldaro.entity.DayEntity;
import com.eldaro.entity.VipInfoEntity;
import com.eldaro.handler.BaseHandler.OnPushDataListener;
import com.eldaro.handler.VipInfoHandler;
import com.eldaro.service.ApkUpdateService;
import com.eldaro.tool.AsyncTaskGetBitmap;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.ScreenSizeUtil;
import com.eldaro.tool.UIHelper;
import com.eldaro.tool.UtilHelper;
import com.eldaro.view.CircleImageView;
import com.eldaro.view.ColumnHorizontalScrollView;
import com.eldaro.view.ColumnHorizontalScrollView.ScrollType;
import com.eldaro.view.ColumnHorizontalScrollView.ScrollViewListener;
import com.eldaro.view.DragLayout;
import com.eldaro.view.DragLayout.DragListener;
import com.eldaro.view.calendarView.CalendarView;
import com.eldaro.view.calendarView.CalendarViewBuilder;
import com.eldaro.view.calendarView.CalendarViewPagerLisenter;
import com.eldaro.view.calendarView.CustomDate;
import com.eldaro.view.calendarView.CustomViewPagerAdapter;
import com.eldaro.view.pulltorefresh.PullToRefreshBase;
import com.eldaro.view.pulltorefresh.PullToRefreshBase.Mode;
import com.eldaro.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.eldaro.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity implements OnClickListener,CalendarView.CallBack{	
	/**
	 * Side drawer, opened by the menu button and by a drag that ends on page 0 without settling.
	 */
	private DragLayout dl;
	/**
	 * Day strip scroller and its row; each child is an inflated item_day cell tagged with its
	 * DayEntity.
	 */
	private ColumnHorizontalScrollView mNaviga_scroll;
	private LinearLayout mNavigation;
	private View viewLayout1,viewLayout2;
	/**
	 * listView1 is the feed on page 0, listView2 the per-day list on page 1.
	 */
	private PullToRefreshListView listView1,listView2;
	private ImageView imgPoint01,imgPoint02,btnMenu,imgCalendar;
	private LjplAdapter adapter1,adapter2;
	private DayAdapter dayAdapter;
	/**
	 * 1-based page numbers, reset to 1 on pull-down or a new day and increased by one on pull-up.
	 */
	private int page1 = 1,page2 = 1;
	private ViewPager viewPager;
	private PopupWindow popupWindow;
	/**
	 * layNotify is the new-items banner on page 0; layMoveTop is the scroll-to-top bar shown once
	 * the feed is scrolled.
	 */
	private LinearLayout layNotify,layMoveTop;
	private TextView lblNotify,lblTitle = null;
	/**
	 * Sound pool plus a map from keys 1 to 5 to the sound IDs that load() returned.
	 */
	private SoundPool sp; 
	private HashMap<Integer, Integer> spMap;
	/**
	 * Builds the five CalendarView pages that the calendar ViewPager cycles through.
	 */
	private CalendarViewBuilder builder=new CalendarViewBuilder();
	private CalendarView[] views;
	private TextView showYearView;
	private ViewPager calendarViewPager;
	private View calendarView,todayView;
	/**
	 * Selected day in yyyy-MM-dd form, the same pattern as DayEntity dates, so cells can be found
	 * by string equality.
	 */
	private String mDate="";
	private CustomDate mClickDate;
	/**
	 * First and last day placed in the strip; clickDate rejects calendar picks outside this range.
	 */
	private Date mMinDate,mMaxDate;
	/**
	 * ID of the newest feed item; empty until a refresh returns items, and sent as maxID when
	 * polling.
	 */
	private String mMaxID="";
	/**
	 * Lets initNotify start the polling executor after the first feed response and at no later
	 * point.
	 */
	private boolean firstload = true;
	private int columnSelectIndex = 0;  
	//屏幕的宽
    private int mScreenWidth = 0;
    /**
     * Time of the last back press that showed the exit toast, used for the 2000 ms double-press
     * window.
     */
    private long mExitTime;
    //标记viewpager当前切换到的页面
  	private int viewPagerCurrentIndex;  
  	//viewPagerState标记viewpager的滑动状态
  	private int viewPagerState;
	/**
	 * Polling executor created in initNotify and shut down on back exit and in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Push notifications are set up only when enabled in preferences; builder ID 1 gets the
		// default sound, vibration and lights, then push is resumed.
		if(PreferencesManager.getInstance(getApplicationContext()).IsPush())
		{
			BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
			builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			JPushInterface.setPushNotificationBuilder(1, builder);
			JPushInterface.resumePush(getApplicationContext());
		}
		checkVer();
		//初始化声音
		initSound();	
		// Today's date in the same pattern the strip cells use, so setDate(String) can highlight
		// today's cell.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		mDate = df.format(new Date());
		// Runs before initView because page-change and scroll callbacks set up there use dl,
		// lblTitle and layMoveTop.
		initDragLayout();
		initView();
		// Built after initView; the popup content is only shown later, when the calendar icon is
		// tapped.
		loadCalendarView();
	}
	/**
	 * Finds the drawer and attaches a listener with empty callbacks, then caches the title and
	 * move-to-top views used by later callbacks.
	 */
	private void initDragLayout(){
		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragListener() {
			@Override
			public void onOpen() {
			}
			@Override
			public void onDrag(float percent) {
			}
			@Override
			public void onClose() {

			}
		});
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		layMoveTop = (LinearLayout)findViewById(R.id.layMoveTop);
	}
	/**
	 * Hands the update check to ApkUpdateService.
	 */
	private void checkVer(){
		ApkUpdateService mUpdateManager = new ApkUpdateService(this);
		mUpdateManager.checkUpdateInfo();
	}
	/**
	 * Inflates the two pages, installs them in the main ViewPager and ties page changes to the
	 * indicator dots, the title and the calendar icon.
	 */
	private void initViewPager(){
		LayoutInflater inflater = LayoutInflater.from(this);
		viewLayout1 = inflater.inflate(R.layout.layout_listview, null);
		viewLayout2 = inflater.inflate(R.layout.layout_listview_cjrl, null);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ArrayList<View> views = new ArrayList<View>();
		views.add(viewLayout1);
		views.add(viewLayout2);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Page 1 is the day list, so the calendar icon is shown only there; the dot images
			// swap to mark the current page.
			public void onPageSelected(int page) {
				switch(page){
				case 0:{
					imgPoint01.setBackgroundResource(R.drawable.icon_ljdp_point);
					imgPoint02.setBackgroundResource(R.drawable.icon_ljdp_point2);
					lblTitle.setText("张华评论");
					imgCalendar.setVisibility(View.GONE);
				}break;
				case 1:{
					imgPoint01.setBackgroundResource(R.drawable.icon_ljdp_point2);
					imgPoint02.setBackgroundResource(R.drawable.icon_ljdp_point);
					lblTitle.setText("财经日历");
					imgCalendar.setVisibility(View.VISIBLE);
				}break;
				}
				viewPagerCurrentIndex = page;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// The previous state must be DRAGGING, so a swipe that goes DRAGGING, SETTLING,
				// IDLE does not match; only a drag that ends straight at idle while page 0 is
				// selected opens the drawer.
				if (viewPagerState == ViewPager.SCROLL_STATE_DRAGGING  && state == ViewPager.SCROLL_STATE_IDLE 
						&& viewPagerCurrentIndex == 0) { 
					dl.open();
				}				 
				// Kept for the next state change, which compares against it.
				viewPagerState = state;
			}
		});
		// The banner lives inside the page 0 layout, so it is looked up in viewLayout1 rather than
		// in the activity's content view.
		layNotify = (LinearLayout)viewLayout1.findViewById(R.id.layNotify);
		layNotify.setOnClickListener(this);
		lblNotify = (TextView)viewLayout1.findViewById(R.id.lblNotify);
	}
	/**
	 * Wires the header buttons and the voice checkbox, then builds the pager, both lists, the
	 * profile header and the day strip in that order.
	 */
	private void initView(){
		btnMenu = (ImageView)findViewById(R.id.btnMenu);
		imgPoint01 = (ImageView)findViewById(R.id.imgPoint01);
		imgPoint02 = (ImageView)findViewById(R.id.imgPoint02);
		imgCalendar = (ImageView)findViewById(R.id.imgCalendar);
		btnMenu.setOnClickListener(this);
		imgCalendar.setOnClickListener(this);
		ImageView imgMoveTop = (ImageView)findViewById(R.id.imgMoveTop);
		imgMoveTop.setOnClickListener(this);
		imgPoint01.setBackgroundResource(R.drawable.icon_ljdp_point); 
		CheckBox chkVoice = (CheckBox)findViewById(R.id.chkVoice);
		chkVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				PreferencesManager.getInstance(getApplicationContext()).setTone(isChecked);
			}
		});
		// The listener is attached first, so this call runs it and writes back the tone setting it
		// just read.
		chkVoice.setChecked(PreferencesManager.getInstance(getApplicationContext()).IsTone());
		// Must come before loadLayoutView1, loadLayoutView2 and loadDay, which look up views
		// inside the two inflated pages.
		initViewPager();
		loadLayoutView1();
		loadLayoutView2();
		loadData();
		loadDay();
	}
	//加载财经日历视图
	private void loadCalendarView(){
		// Inflates the calendar popup content once; showCalendar reuses this view every time it
		// opens the popup.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		calendarView = inflater.inflate(R.layout.layout_calendar, null);
		View layBackground=calendarView.findViewById(R.id.layBackground);
		layBackground.setBackgroundColor(getResources().getColor(R.color.popup_main_background));
		layBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the dim background acts like back, and onBackPressed dismisses the popup
				// first.
				onBackPressed();
			}
		});
		ImageView imgLeft=(ImageView) calendarView.findViewById(R.id.imgLeftArrow);
		ImageView imgRight=(ImageView) calendarView.findViewById(R.id.imgRightArrow);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		calendarViewPager=(ViewPager) calendarView.findViewById(R.id.viewpager);
		showYearView = (TextView)calendarView.findViewById(R.id.show_year_view);
		// Five CalendarView pages, with this activity as their callback for clicks, month changes
		// and the current date.
		views = builder.createMassCalendarViews(MainActivity.this,5,this);
		setViewPager();
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setViewPager(){
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter(views);
		calendarViewPager.setAdapter(viewPagerAdapter);
		// Starts far into the adapter so the user can page backwards; a position maps to
		// views[position % 5], e.g. 498 to views[3].
		calendarViewPager.setCurrentItem(498);
		calendarViewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(viewPagerAdapter));
	}
	/**
	 * Year Y and month M become "Y年M月", with the month not zero-padded.
	 */
	public void setShowDateViewText(int year, int month){
		showYearView.setText(new StringBuilder().append(year).append("年").append(month).append("月").toString());
	}
    /**
     * Sets up the feed on page 0: pull down reloads page 1, pull up loads the next page, taps open
     * free linked items, and scrolling toggles the move-to-top bar.
     */
    private void loadLayoutView1(){
        listView1 = (PullToRefreshListView) viewLayout1.findViewById(R.id.lstData);  
        listView1.setMode(Mode.BOTH);
        adapter1 = new LjplAdapter(this,null);
        listView1.setAdapter(adapter1);
		listView1.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Header shown means a pull-down, which restarts from page 1; otherwise it is a
				// pull-up for the next page.
				if (refreshView.isHeaderShown()) {
					page1 = 1;
					loadData1(App.ACTION_UP,false);
				} else {
					page1++;
					loadData1(App.ACTION_DOWN,false);
				}
			}
		});
        listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions count the list's header row, so position - 1 indexes the adapter's
				// list.
				VipInfoEntity entity = adapter1.getList().get(position-1);
				// Opens the item in WebViewActivity with action "3" only when it has a non-empty
				// link and its free flag is "1".
				if(!entity.getLinkUrl().equals("") && entity.getIsFree().equals("1")){
					Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
	        		intent.putExtra("action", "3");
	        		intent.putExtra("url", entity.getLinkUrl());
	        		startActivity(intent);
				}
			}
		});
        listView1.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
        	}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The bar appears as soon as the first row scrolls off and hides again at the top.
				if(firstVisibleItem == 0)
					layMoveTop.setVisibility(View.GONE);
				if (firstVisibleItem > 0)
					layMoveTop.setVisibility(View.VISIBLE);
			}
		});
        // First load of the feed, done as a pull-down refresh.
        loadData1(App.ACTION_UP,false);
    }
    
    /**
     * Fills the drawer header from stored preferences; it runs at setup and on every onResume so
     * profile changes show on return.
     */
    private void loadData(){
		String path = PreferencesManager.getInstance(getApplicationContext()).getPicUrl();
		// With no stored picture URL the head image keeps whatever the layout gives it; otherwise
		// a placeholder shows until the async fetch sets the bitmap.
		if(!path.equals("")){
			CircleImageView imgView = (CircleImageView)findViewById(R.id.imgHead);
			imgView.setImageResource(R.drawable.icon_head);
	        if (!TextUtils.isEmpty(path)) {
	    		imgView.setTag(path);
	    		Map<String,SoftReference<Bitmap>> imageCache= new HashMap<String,SoftReference<Bitmap>>();
	    		if(imageCache.get(path) != null && imageCache.get(path).get() != null){
	    			imgView.setImageBitmap(imageCache.get(path).get());
	    		}else{
	    			AsyncTaskGetBitmap myAsyncTaskGetBitmap = new AsyncTaskGetBitmap(imageCache);
	    			myAsyncTaskGetBitmap.targetUrl = path;
	    			myAsyncTaskGetBitmap.imageView = imgView;
	    			myAsyncTaskGetBitmap.execute("");
	    		}
	        }			
		}
		// Nickname and user name come straight from preferences.
		TextView lblName = (TextView)findViewById(R.id.lblName);
		lblName.setText(PreferencesManager.getInstance(getApplicationContext()).getNickName());
		TextView lblPhone = (TextView)findViewById(R.id.lblPhone);
		lblPhone.setText(PreferencesManager.getInstance(getApplicationContext()).getUserName());
    }
    /**
     * Requests one feed page; isNew marks a poll, which sends maxID so the server can return only
     * items newer than mMaxID.
     */
    private void loadData1(final String action , final boolean isNew){
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID",PreferencesManager.getInstance(getApplicationContext()).getUserId()));
		params.add(new BasicNameValuePair("pagesize",App.PAGE_SIZE));
		params.add(new BasicNameValuePair("pageno",Integer.toString(page1)));
		params.add(new BasicNameValuePair("itype","android"));
		if(isNew)
			params.add(new BasicNameValuePair("maxID",mMaxID));
		final VipInfoHandler handler = new VipInfoHandler(this,params);
		handler.hintInfo = "";
		handler.setOnPushDataListener(new OnPushDataListener<VipInfoEntity>() {
			@Override
			public void onPushDataEvent(List<VipInfoEntity> list) {
				LinearLayout layLoading = (LinearLayout)viewLayout1.findViewById(R.id.layLoading);
				layLoading.setVisibility(View.GONE);
				listView1.onRefreshComplete();
				if(isNew){
					// A poll counts only when items came back and a newest ID is already known;
					// the banner shows the count, e.g. 3 items gives "发现3条新消息".
					if(list.size()>0 &&!mMaxID.equals("")){
						//如果有新消息需要声音提示
						if(PreferencesManager.getInstance(getApplicationContext()).IsTone())
							//播放提示音
							playSound(PreferencesManager.getInstance(getApplicationContext()).getTone(),0);
						lblNotify.setText(String.format("发现%1$d条新消息", list.size()));
						layNotify.setVisibility(View.VISIBLE);
						// The first item of a response is taken as the newest, so it becomes the
						// new mMaxID before the items go to the top of the list.
						mMaxID = list.get(0).getId();
						//添加到数据集中
						adapter1.insert(list);
					}
				}else{
					// A pull-down refresh replaces the list and resets mMaxID to the newest item
					// it returned.
					if(action == App.ACTION_UP){
						adapter1.Clear();
						if(list.size()>0)
							mMaxID = list.get(0).getId();
					}
					// On the last page pull-up is turned off; e.g. PageTotal 3 and page1 3 leaves
					// only pull-down.
					if(handler.PageTotal == page1)
						listView1.setMode(Mode.PULL_DOWN_TO_REFRESH);
					else
						listView1.setMode(Mode.BOTH);
					adapter1.addList(list);
				}
				adapter1.notifyDataSetChanged();	
				// Polling starts after the first response, whatever it contained, so it follows
				// the initial load.
				if(firstload){
					initNotify();
					firstload = false;
				}
			}
		});
		handler.Start();
    }
    						
    /**
     * Sets up the per-day list on page 1 the same way as the feed, but without polling or a
     * scroll-to-top bar.
     */
    private void loadLayoutView2(){
        listView2 = (PullToRefreshListView) viewLayout2.findViewById(R.id.lstData);  
        listView2.setMode(Mode.BOTH);
        adapter2 = new LjplAdapter(this,null);
        listView2.setAdapter(adapter2);
		listView2.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (refreshView.isHeaderShown()) {
					page2 = 1;
					loadData2(App.ACTION_UP);
				} else {
					page2++;
					loadData2(App.ACTION_DOWN);
				}
			}
		});	
        listView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				VipInfoEntity entity = adapter2.getList().get(position-1);
				if(!entity.getLinkUrl().equals("") && entity.getIsFree().equals("1")){
					Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
	        		intent.putExtra("action", "3");
	        		intent.putExtra("url", entity.getLinkUrl());
	        		startActivity(intent);
				}
			}
		});
        // First load for mDate, which is today at this point.
        loadData2(App.ACTION_UP);
    }
    /**
     * Builds the day strip from six months back to ten days ahead and reacts when it stops
     * scrolling.
     */
    private void loadDay(){
		// Screen width is used to center the selected cell in the strip.
		mScreenWidth = ScreenSizeUtil.getScreenWidth(this);
    	mNaviga_scroll = (ColumnHorizontalScrollView) viewLayout2.findViewById(R.id.naviga_scroll);
		mNavigation = (LinearLayout) viewLayout2.findViewById(R.id.naviga_view);	
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		mNaviga_scroll.setHandler(handler);
		mNaviga_scroll.setOnScrollStateChangedListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollType scrollType,int scrollX) {
				//滚动停止处理
				if(scrollType == ScrollType.IDLE){
					boolean isSelect = false;
					for (int i = 0; i < mNavigation.getChildCount(); i++) {
						View localView = mNavigation.getChildAt(i);
						DayEntity entity = (DayEntity)localView.getTag();
						ImageView imgBackground = (ImageView)localView.findViewById(R.id.imgBackground);
						TextView lblDay = (TextView)localView.findViewById(R.id.lblDay);
						TextView lblWeek = (TextView)localView.findViewById(R.id.lblWeek);
						if(localView.getLeft()>scrollX && !isSelect){
							imgBackground.setBackgroundResource(R.drawable.day_circle_yes);
					        lblDay.getPaint().setFakeBoldText(true);
					        lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					        lblDay.setTextColor(Color.parseColor("#FFFFFF"));	
					        lblWeek.setTextColor(Color.parseColor("#FFFFFF")); 	
					        int width = localView.getMeasuredWidth();  
					        int left = localView.getLeft();  
					        // Centers the cell on screen; e.g. width 100, left 500, screen 720
					        // gives 50 + 500 - 360 = 190.
					        int offset = width / 2 + left - mScreenWidth / 2;  							
							mNaviga_scroll.smoothScrollTo(offset, 0);  			
							mDate = entity.getDate();
							LinearLayout layLoading = (LinearLayout)viewLayout2.findViewById(R.id.layLoading);
							layLoading.setVisibility(View.VISIBLE);
							page2 = 1;
							loadData2(App.ACTION_UP);
							isSelect = true;
						}else{
							imgBackground.setBackgroundResource(R.drawable.day_circle_nomal);
					        lblDay.getPaint().setFakeBoldText(false);
					        lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					        lblDay.setTextColor(Color.parseColor("#6891a6")); 
					        lblWeek.setTextColor(Color.parseColor("#888689"));
						}
					}
				}
			}
		});

		// Both ends start from the current moment, so mMinDate and mMaxDate carry the current time
		// of day.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MONTH, -6);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 10);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		List<DayEntity> list = new ArrayList<DayEntity>();
		int index = 1;
		// Stops when start reaches end's day, so the end day itself is left out; the last cell is
		// nine days ahead.
		while(!UtilHelper.isSameDay(end.getTime(), start.getTime())){
			DayEntity entity = new DayEntity();
			// Day of month padded to two digits, e.g. 5 becomes "05".
			entity.setDay(String.format("%02d", start.get(Calendar.DAY_OF_MONTH)));
			entity.setWeek(UtilHelper.getWeekOfDate(start.getTime()));
			entity.setDate(df.format(start.getTime()));
			// Calendar.MONTH is 0-based, so 1 is added to store months 1 to 12, which the month
			// icon switches use.
			entity.setMonth(start.get(Calendar.MONTH)+1);
			if(df.format(start.getTime()).equals(df.format(new Date())))
				entity.setSelect(true);
			list.add(entity);
			// Each pass moves mMaxDate to the latest day, while mMinDate is set only on the first
			// pass.
			mMaxDate = start.getTime();
			if(index == 1)
				mMinDate = start.getTime();
			index ++;
			start.add(Calendar.DAY_OF_MONTH, 1);
		}
		setNavigation(list);
    }
    /**
     * Requests one page of the day list for mDate; a pull-down refresh clears the adapter before
     * adding the result.
     */
    private void loadData2(final String action){
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID",PreferencesManager.getInstance(getApplicationContext()).getUserId()));
		params.add(new BasicNameValuePair("day",mDate));
		params.add(new BasicNameValuePair("pagesize",App.PAGE_SIZE));
		params.add(new BasicNameValuePair("pageno",Integer.toString(page2)));
		params.add(new BasicNameValuePair("itype","android"));
		final VipInfoHandler handler = new VipInfoHandler(this,params);
		handler.setOnPushDataListener(new OnPushDataListener<VipInfoEntity>() {
			@Override
			public void onPushDataEvent(List<VipInfoEntity> list) {
				LinearLayout layLoading = (LinearLayout)viewLayout2.findViewById(R.id.layLoading);
				layLoading.setVisibility(View.GONE);
				listView2.onRefreshComplete();
				if(action == App.ACTION_UP)
					adapter2.Clear();
				// As in the feed, reaching PageTotal leaves only pull-down enabled.
				if(handler.PageTotal == page2)
					listView2.setMode(Mode.PULL_DOWN_TO_REFRESH);
				else
					listView2.setMode(Mode.BOTH);
				adapter2.addList(list);
				adapter2.notifyDataSetChanged();
			}
		});
		handler.Start();
    }
	
	/**
	 * Syncs the visible calendar page to mDate, then shows the shared calendar view in a
	 * full-height popup under the clicked view.
	 */
	private void showCalendar(View v){
		setDate();
		if (popupWindow == null) {
			// Created once and reused; on reuse any showing instance is dismissed before the
			// content is set again.
			popupWindow = new PopupWindow(calendarView, LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getHeight());
		} else {
			if(popupWindow.isShowing())
				popupWindow.dismiss();
			popupWindow.setContentView(calendarView);
		}
		// Not focusable but outside-touchable, so taps outside can reach the popup's dismissal
		// while key events stay with the activity.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		
		//设置需要显示的位置  
		popupWindow.showAsDropDown(v,0,0);
		// On dismiss the window's alpha is set back to fully opaque.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			//在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
		
	/**
	 * Public methods taking a View, in the form used for click handlers bound from a layout; each
	 * starts one screen.
	 */
	public void onItem1Click(View v)
	{
		Intent intent = new Intent(getApplicationContext(),MyPackageActivity.class);
		startActivity(intent);
	}
	public void onItem3Click(View v)
	{
		Intent intent = new Intent(getApplicationContext(),MyInfoActivity.class);
		startActivity(intent);
	}
	public void onItem4Click(View v)
	{
		Intent intent = new Intent(getApplicationContext(),MyPackageActivity.class);
		startActivity(intent);
	}
	public void onItem5Click(View v)
	{
		Intent intent = new Intent(getApplicationContext(),MyPwdActivity.class);
		startActivity(intent);
	}
	public void onItem6Click(View v)
	{
		Intent intent = new Intent(getApplicationContext(),CueToneActivity.class);
		startActivity(intent);
	}
	public void onItem7Click(View v)
	{
		// WebViewActivity receives an action code and a title; action "1" is the help page and "2"
		// the about page.
		Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
		intent.putExtra("action", "1");
		intent.putExtra("title", "使用帮助");
		startActivity(intent);
	}
	public void onItem8Click(View v)
	{
		Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
		intent.putExtra("action", "2");
		intent.putExtra("title", "关于我们");
		startActivity(intent);
	}	

	@Override
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// Leaving the screen stops the polling executor.
			if(scheduledExecutorService!=null){
				scheduledExecutorService.shutdown();
			}
			super.onBackPressed();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(App.HaveExit){
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent);
			finish();
		}else
			loadData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(scheduledExecutorService!=null){
			scheduledExecutorService.shutdown();
		}
		sp.release();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnMenu : 
			// The calendar popup is closed before the drawer opens so it does not stay above it.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			dl.open();
			break;
		case R.id.imgCalendar:
			showCalendar(v); 
			break;
		case R.id.imgMoveTop:
			listView1.getRefreshableView().setSelection(0);
			break;
		case R.id.imgLeftArrow:
			// Arrows move the calendar one month page; changeDate then updates the header text.
			calendarViewPager.setCurrentItem(calendarViewPager.getCurrentItem()-1);
			break;
		case R.id.imgRightArrow:
			calendarViewPager.setCurrentItem(calendarViewPager.getCurrentItem()+1);
			break;
		// New items are inserted at the top, so the banner hides itself and jumps the feed to the
		// first row.
		case R.id.layNotify:
			layNotify.setVisibility(View.GONE);
			adapter1.notifyDataSetChanged();
			listView1.getRefreshableView().setSelection(0);
			break;
		}
	}
	@Override
	public void clickDate(CustomDate date) {
		mClickDate = date;
		if (popupWindow != null) {
			popupWindow.dismiss();
			Date selectDate = date.getTime();
			if(selectDate.getTime()<mMinDate.getTime())
				UIHelper.shoToastMessage(getApplicationContext(),"日期超出可选择的范围，请重试");
			else if(selectDate.getTime()>mMaxDate.getTime())
				UIHelper.shoToastMessage(getApplicationContext(),"日期超出可选择的范围，请重试");
			else{
				if(mClickDate != null){
					// Zero padding keeps the yyyy-MM-dd form, e.g. year Y, month 3, day 7 gives
					// "Y-03-07", so setDate(String) can match a strip cell.
					mDate = String.format("%02d",mClickDate.getYear())+"-"+String.format("%02d",mClickDate.getMonth())+"-"+String.format("%02d",mClickDate.getDay());
				}
				// Highlights and centers the matching cell before list 2 is reloaded for the new
				// day from page 1.
				setDate(mDate);
				LinearLayout layLoading = (LinearLayout)viewLayout2.findViewById(R.id.layLoading);
				layLoading.setVisibility(View.VISIBLE);
				page2 = 1;
				loadData2(App.ACTION_UP);
			}
		}
	}
	@Override
	public void onMesureCellHeight(int cellSpace) {
		
	}
	@Override
	public void changeDate(CustomDate date) {
		setShowDateViewText(date.year,date.month);
	}
	
	  @Override  
	    public boolean dispatchKeyEvent(KeyEvent event) {  
	        // Only a back key-down is handled here; every other key goes to the default dispatch.
	        if ( (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) && (event.getAction() == KeyEvent.ACTION_DOWN) )  
	        {  
	            // The first back press only shows a toast and records the time. A second press
	            // within 2000 ms lets the back key through to onBackPressed.
	            if((System.currentTimeMillis()-mExitTime) < 2000){
	                    return super.dispatchKeyEvent(event);
	            }
	            else
	            {
	            	UIHelper.shoToastMessage(this,"再按一次退出");
	            	mExitTime = System.currentTimeMillis();
	            }
		    
	            // Consuming the press means onBackPressed, which also closes the calendar popup,
	            // runs only on a second press inside the window.
	            return true;  
	        }  
	        return super.dispatchKeyEvent(event);  
	   }
	  /**
	   * Adds one square cell per day to the strip, each tagged with its DayEntity and given its
	   * index as view ID.
	   */
	  private void setNavigation(List<DayEntity> naviga) {  
	        int count = naviga.size();  
	        int numItemWidth = ScreenSizeUtil.Dp2Px(this, 20);
	          
	        // Cell side in pixels; e.g. width 720 and 20 dp at density 2 (40 px) gives (720 - 120
	        // - 4 - 40 - 19) / 5 = 107.
	        int colWidth = ( (ScreenSizeUtil.getScreenWidth(this)-120-4-numItemWidth-19)/5);  
	        for (int i = 0; i < count; i++) {  
	           LayoutParams params = new LayoutParams(colWidth,colWidth);  
	           params.topMargin = 5;  
	           
	            params.leftMargin = 20;  
	            params.rightMargin = 20;  
	            final View dayView = getLayoutInflater().inflate(R.layout.item_day,null); 
	            dayView.setTag(naviga.get(i));
	            dayView.setPadding(0,5,0,5);
	            dayView.setId(i);  
	            TextView lblDay = (TextView)dayView.findViewById(R.id.lblDay);
	            lblDay.setText(naviga.get(i).getDay());
	            TextView lblWeek = (TextView)dayView.findViewById(R.id.lblWeek);
	            lblWeek.setText(naviga.get(i).getWeek());
	            // A tap restyles every cell: others get the normal style, the tapped one is
	            // selected, centered, sets mDate and reloads list 2 from page 1.
	            dayView.setOnClickListener(new OnClickListener() {  
	            	@Override
	                public void onClick(View v) {  
	            		for (int i = 0; i < mNavigation.getChildCount(); i++) {
	    					View localView = mNavigation.getChildAt(i);
	    					DayEntity entity = (DayEntity)localView.getTag();
	    					ImageView imgBackground = (ImageView)localView.findViewById(R.id.imgBackground);
	    					TextView lblDay = (TextView)localView.findViewById(R.id.lblDay);
	    					TextView lblWeek = (TextView)localView.findViewById(R.id.lblWeek);
	    					if(localView != v){
	    						localView.setSelected(false);
	    						imgBackground.setBackgroundResource(R.drawable.day_circle_nomal);
	    						lblDay.getPaint().setFakeBoldText(false);
				    	        lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				    	        lblDay.setTextColor(Color.parseColor("#6891a6")); 	    
	    						lblWeek.setTextColor(Color.parseColor("#888689"));
	    					}else{
	    						localView.setSelected(true);
	    						// The calendar icon shows the selected day's month, 1 to 12.
	    						switch(entity.getMonth()){
		    					case 1:
		    						imgCalendar.setImageResource(R.drawable.date_btn1);
		    						break;
		    					case 2:
		    						imgCalendar.setImageResource(R.drawable.date_btn2);
		    						break;
		    					case 3:
		    						imgCalendar.setImageResource(R.drawable.date_btn3);
		    						break;
		    					case 4:
		    						imgCalendar.setImageResource(R.drawable.date_btn4);
		    						break;
		    					case 5:
		    						imgCalendar.setImageResource(R.drawable.date_btn5);
		    						break;
		    					case 6:
		    						imgCalendar.setImageResource(R.drawable.date_btn6);
		    						break;
		    					case 7:
		    						imgCalendar.setImageResource(R.drawable.date_btn7);
		    						break;
		    					case 8:
		    						imgCalendar.setImageResource(R.drawable.date_btn8);
		    						break;
		    					case 9:
		    						imgCalendar.setImageResource(R.drawable.date_btn9);
		    						break;
		    					case 10:
		    						imgCalendar.setImageResource(R.drawable.date_btn10);
		    						break;
		    					case 11:
		    						imgCalendar.setImageResource(R.drawable.date_btn11);
		    						break;
		    					case 12:
		    						imgCalendar.setImageResource(R.drawable.date_btn12);
		    						break;
		    				}
	    						imgBackground.setBackgroundResource(R.drawable.day_circle_yes);
	    				        lblDay.getPaint().setFakeBoldText(true);
	    				        lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    				        lblDay.setTextColor(Color.parseColor("#FFFFFF"));	
	    				        lblWeek.setTextColor(Color.parseColor("#FFFFFF")); 	
	    				        int width = localView.getMeasuredWidth();  
	    		                int left = localView.getLeft();  
	    		                int offset = width / 2 + left - mScreenWidth / 2;  							
	    						mNaviga_scroll.smoothScrollTo(offset, 0);  			
	    						mDate = entity.getDate();
	    						LinearLayout layLoading = (LinearLayout)viewLayout2.findViewById(R.id.layLoading);
	    						layLoading.setVisibility(View.VISIBLE);
	    						page2 = 1;
	    						loadData2(App.ACTION_UP);
	    					}
	    				}
	                }  
	            });
	            
	            mNavigation.addView(dayView, params);  
	        }  
	          
	    } 
	  @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setDate(mDate);
		}
	}
	/**
	 * Selects, styles and centers the cell whose date equals the given string; with no match every
	 * cell keeps the normal style.
	 */
	private void setDate(String date){
		for (int i = 0; i < mNavigation.getChildCount(); i++) {
			View localView = mNavigation.getChildAt(i);
			DayEntity entity = (DayEntity)localView.getTag();
			ImageView imgBackground = (ImageView)localView.findViewById(R.id.imgBackground);
			TextView lblDay = (TextView)localView.findViewById(R.id.lblDay);
			TextView lblWeek = (TextView)localView.findViewById(R.id.lblWeek);
			if(entity.getDate().equals(date)){
				localView.setSelected(true);
				switch(entity.getMonth()){
				case 1:
					imgCalendar.setImageResource(R.drawable.date_btn1);
					break;
				case 2:
					imgCalendar.setImageResource(R.drawable.date_btn2);
					break;
				case 3:
					imgCalendar.setImageResource(R.drawable.date_btn3);
					break;
				case 4:
					imgCalendar.setImageResource(R.drawable.date_btn4);
					break;
				case 5:
					imgCalendar.setImageResource(R.drawable.date_btn5);
					break;
				case 6:
					imgCalendar.setImageResource(R.drawable.date_btn6);
					break;
				case 7:
					imgCalendar.setImageResource(R.drawable.date_btn7);
					break;
				case 8:
					imgCalendar.setImageResource(R.drawable.date_btn8);
					break;
				case 9:
					imgCalendar.setImageResource(R.drawable.date_btn9);
					break;
				case 10:
					imgCalendar.setImageResource(R.drawable.date_btn10);
					break;
				case 11:
					imgCalendar.setImageResource(R.drawable.date_btn11);
					break;
				case 12:
					imgCalendar.setImageResource(R.drawable.date_btn12);
					break;
				}
				imgBackground.setBackgroundResource(R.drawable.day_circle_yes);
		        lblDay.getPaint().setFakeBoldText(true);
		        lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		        lblDay.setTextColor(Color.parseColor("#FFFFFF"));	
		        lblWeek.setTextColor(Color.parseColor("#FFFFFF")); 	
		        int width = localView.getMeasuredWidth();  
		        int left = localView.getLeft();  
		        // Same centering formula as the scroll and tap handlers.
		        int offset = width / 2 + left - mScreenWidth / 2;  							
				mNaviga_scroll.smoothScrollTo(offset, 0);  
			}else{
				imgBackground.setBackgroundResource(R.drawable.day_circle_nomal);
		        lblDay.getPaint().setFakeBoldText(false);
		        lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		        lblDay.setTextColor(Color.parseColor("#6891a6")); 
		        lblWeek.setTextColor(Color.parseColor("#888689"));
			}
		}
	}
	/**
	 * Marks child 2 * tabPosition as the only selected cell and centers it; e.g. tabPosition 3
	 * selects child 6.
	 */
	private void selectTab(int tabPosition) {  
		columnSelectIndex = tabPosition*2;  
		View checkView = mNavigation.getChildAt(tabPosition*2);  
		int width = checkView.getMeasuredWidth();  
		int left = checkView.getLeft();  
		int offset = left + width / 2 - mScreenWidth / 2;  
		mNaviga_scroll.smoothScrollTo(offset, 0);  
		for (int j = 0; j < mNavigation.getChildCount(); j++) {  
			View checkView1 = mNavigation.getChildAt(j);  
			boolean ischeck;  
			if (j == tabPosition*2) {  
				ischeck = true;  
			} else {  
				ischeck = false;   
			}  
			checkView1.setSelected(ischeck);  
		}  
	}
	@Override
	public CustomDate initDate() {
		return null;
	}
	/**
	 * Passes mDate to the calendar page now shown, found by position modulo the five views.
	 */
	private void setDate(){
		views[calendarViewPager.getCurrentItem()%views.length].setDate(mDate);
	}
	@Override
	public String getCurrentDate() {
		return mDate;
	}
	//初始化提示音
	public void initSound() {
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM,0);
		spMap = new HashMap<Integer, Integer>();		
		spMap.put(1, sp.load(this, R.raw.notice, 1));
		spMap.put(2, sp.load(this, R.raw.notice1, 1));
		spMap.put(3, sp.load(this, R.raw.notice2, 1));
		spMap.put(4, sp.load(this, R.raw.notice3, 1));
		spMap.put(5, sp.load(this, R.raw.shake_sound, 1));
	}

	/**
	 * sound is a raw resource ID, such as the stored tone, mapped to its pool key; number is the
	 * loop count, 0 playing once; an ID not listed plays nothing.
	 */
	public void playSound(int sound, int number) {  
		if(sp==null){
			initSound();
		}
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// E.g. current level 5 of maximum 7 gives a volume of about 0.71 for both channels.
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		// The volume is scaled to the system stream's current level, giving a value from 0 to 1.
		float volumnRatio = volumnCurrent / audioMaxVolumn;
		switch(sound){
		case R.raw.notice:
			sp.play(spMap.get(1), volumnRatio, volumnRatio, 1, number, 1);
			break;
		case R.raw.notice1:
			sp.play(spMap.get(2), volumnRatio, volumnRatio, 2, number, 1);
			break;
		case R.raw.notice2:
			sp.play(spMap.get(3), volumnRatio, volumnRatio, 3, number, 1);
			break;
		case R.raw.notice3:
			sp.play(spMap.get(4), volumnRatio, volumnRatio, 4, number, 1);
			break;
		case R.raw.shake_sound:
			sp.play(spMap.get(5), volumnRatio, volumnRatio, 5, number, 1);
			break;
		} 
	} 
	/**
	 * Created with the activity, so its messages run on the main thread, where a poll calls
	 * loadData1 as a refresh with isNew set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadData1(App.ACTION_UP,true);
		}
	};
	/**
	 * Runs on the executor thread and only posts a message, so the request and list changes happen
	 * on the main thread.
	 */
	private class RefreshTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	/**
	 * First poll one second after the first feed response, then one every 10 seconds until shut
	 * down.
	 */
	private void initNotify(){
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new RefreshTask(), 1, 10, TimeUnit.SECONDS);	
	}
}
