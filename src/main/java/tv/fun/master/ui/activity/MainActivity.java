/*
 * Builds and runs the home screen: a horizontal row of tiles, a wide one-key-optimise tile
 * followed by six feature tiles, with an invisible spacer at each end. onCreate lays out the
 * tiles, sets up the scan-score animator, registers a package receiver and a local broadcast
 * receiver, posts AfterEnterRunnable and queues StartupReportTask. Later broadcasts rewrite tile
 * status texts through setItemStatus, or insert an app-store tile. Score changes flow through the
 * shared OptimizeState and MasterApplication counters into refreshScanResult, which runs on each
 * resume. Helper classes reach this activity's fields through the static accessors.
 */
package tv.fun.master.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.receiver.BootReceiver;
import tv.fun.master.receiver.LocalAppsObserver;
import tv.fun.master.scanner.ScanManager;
import tv.fun.master.ui.view.MainHorizontalScrollView;
import tv.fun.master.ui.view.MainItemView;
import tv.fun.master.ui.view.OneKeyOptView;

import unnamed.AfterEnterRunnable;
import unnamed.AppInfoUtils;
import unnamed.AppManager;
import unnamed.BootReportTask;
import unnamed.DeviceUtils;
import unnamed.EventReporter;
import unnamed.ExitRunnable;
import unnamed.MainItemClickListener;
import unnamed.MainScanListener;
import unnamed.MainTab;
import unnamed.NetworkChecker;
import unnamed.OneKeyOptListener;
import unnamed.OptimizeState;
import unnamed.PackageUtils;
import unnamed.PreferenceHelper;
import unnamed.ResultHolder;
import unnamed.ScanAnimatorListener;
import unnamed.ScanHelper;
import unnamed.ScanScoreUpdateListener;
import unnamed.ScoreAnimatorListener;
import unnamed.ScoreProgressHolder;
import unnamed.ScoreUpdateListener;
import unnamed.SelfStartManager;
import unnamed.StartupReportTask;
import unnamed.StateHolder;
import unnamed.StorageUtils;
import unnamed.SystemInfo;
import unnamed.UpdateHelper;
import unnamed.UploadDirsTask;
import unnamed.UploadManager;
import unnamed.UploadRunnable;

public final class MainActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	
	/**
	 * Log tag built from the class's simple name.
	 */
	static final String	 TAG	   = MainActivity.class.getSimpleName();
	
	private MainHorizontalScrollView  mScrollView;		//  滚动视图
	public FrameLayout				  mItemContainer;
	/**
	 * Tab models in on-screen order; index 0 is always the wide first tile, and an item's list
	 * index is also its slot number in the margin arithmetic of buildItemViews.
	 */
	ArrayList<MainTab>				  mItemList  = new ArrayList<MainTab>();
	private LocalAppsObserver		  mObserver;			//  本地应用监听器
	private BroadcastReceiver		  mLocalReceiver;
	
	/**
	 * Id of the tile that the two top icons send focus down to; onFocusChange reads it, and other
	 * classes reach it through getFocusId.
	 */
	private AtomicInteger			  mFocusId	 = new AtomicInteger();
	/**
	 * These layout sizes are only placeholders until onCreate loads them from dimension resources,
	 * before buildItemViews runs.
	 */
	int								  mFirstItemWidth = 1;
	int								  mItemWidth = 1;
	int								  mItemHeight = 101;
	int								  mFirstSpace = 1;
	int								  mItemSpace = 1;
	/**
	 * Percentages computed in refreshMemAndGarbage and exposed through the static getters.
	 */
	private int						  mMemUsedStatus;
	private int						  mGarbageStatus;
	LayoutInflater  mInflater;
	private MainItemClickListener 	  mListener;
	
	private ScoreProgressHolder		  mProgressView;			 //  进度条
	private TextView				  mScoreView;				 //  分数
	private ImageView				  mScanningImage;			 //  正在扫描
	private TextView				  mResultTextView;
	private ValueAnimator			  mAnimator;
	
	private Handler					  mHandler;
	public   ScanHelper	    		  mScanHelper;
	/**
	 * Set and read through setBusy/isBusy; volatile so a write made on one thread is seen by reads
	 * on another.
	 */
	private volatile   boolean		  mBusy		 = false;		 //  是否繁忙
	private		       boolean		  mEnabled	 = true;
	private  ResultHolder     		  mHolder;
	private String					  mChannelId;
	private  StateHolder	      	  mStateHolder;
	/**
	 * App-store download URL and checksum, stored from the app_market_open broadcast and read
	 * through getApkUrl/getApkMd5.
	 */
	String apkUrl;
	String apkMd5;

	/**
	 * These static accessors give helper classes (listeners, runnables, tasks) read or write
	 * access to fields that are otherwise private or package-private.
	 */
	public static FrameLayout getItemContainer(MainActivity activity) {
		return activity.mItemContainer;
	}

	public static ScoreProgressHolder getProgressView(MainActivity activity) {
		return activity.mProgressView;
	}

	public static AtomicInteger getFocusId(MainActivity activity) {
		return activity.mFocusId;
	}

	public static ScanHelper getScanHelper(MainActivity activity) {
		return activity.mScanHelper;
	}

	public static ValueAnimator getAnimator(MainActivity activity) {
		return activity.mAnimator;
	}

	public static TextView getScoreView(MainActivity activity) {
		return activity.mScoreView;
	}

	public static Handler getHandler(MainActivity activity) {
		return activity.mHandler;
	}

	public static int getMemUsedStatus(MainActivity activity) {
		return activity.mMemUsedStatus;
	}

	public static int getGarbageStatus(MainActivity activity) {
		return activity.mGarbageStatus;
	}

	public static void setBusy(MainActivity activity, boolean busy) {
		activity.mBusy = busy;
	}

	public static boolean isBusy(MainActivity activity) {
		return activity.mBusy;
	}

	public static void setEnabled(MainActivity activity, boolean enabled) {
		activity.mEnabled = enabled;
	}

	public static boolean isEnabled(MainActivity activity) {
		return activity.mEnabled;
	}

	public static void setHolder(MainActivity activity, ResultHolder holder) {
		activity.mHolder = holder;
	}

	public static ResultHolder getHolder(MainActivity activity) {
		return activity.mHolder;
	}

	public static String getApkUrl(MainActivity activity) {
		return activity.apkUrl;
	}

	public static String getApkMd5(MainActivity activity) {
		return activity.apkMd5;
	}

	public static void setStateHolder(MainActivity activity, StateHolder stateHolder) {
		activity.mStateHolder = stateHolder;
	}

	public static StateHolder getStateHolder(MainActivity activity) {
		return activity.mStateHolder;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Request a 32-bit window surface before the content view is inflated.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.activity_home);
		
		mHandler = new Handler();
		// The scan helper must exist before mAnimator is built, because the animator's end value
		// comes from its score.
		mScanHelper = new ScanHelper(this);
		initItems();
		Resources resources = getResources();
		mFirstItemWidth = resources.getDimensionPixelSize(R.dimen.home_item_first_width);
		mItemWidth = resources.getDimensionPixelSize(R.dimen.home_item_width);
		// Item height is derived from the first tile's width, e.g. a 300 px first tile gives 400
		// px rows.
		mItemHeight = mFirstItemWidth + 100;
		mFirstSpace = resources.getDimensionPixelSize(R.dimen.home_item_first_left_margin);
		mItemSpace = resources.getDimensionPixelSize(R.dimen.home_item_left_margin);
		// The inflater and click listener must be set before buildItemViews, which uses both for
		// every tile.
		mInflater = LayoutInflater.from(this);
		mListener = new MainItemClickListener(this, (byte) 0);
		findViewById(R.id.iv_device_info).setOnClickListener(this);
		findViewById(R.id.iv_settings).setOnClickListener(this);
		findViewById(R.id.iv_settings).setOnFocusChangeListener(this);
		findViewById(R.id.iv_device_info).setOnFocusChangeListener(this);

		mScrollView = (MainHorizontalScrollView) findViewById(R.id.scrollview);
		mItemContainer = (FrameLayout) findViewById(R.id.view_container);

		// buildItemViews needs the container found above and the sizes read from resources, so it
		// must run after both.
		buildItemViews();
		// Child 0 is the leading spacer, so index 1 is the wide first tile; it takes initial focus
		// and anchors the progress holder.
		View firstTab = mItemContainer.getChildAt(1);
		firstTab.requestFocus();
		mProgressView = new ScoreProgressHolder(this, firstTab);
		
		mScoreView = (TextView) findViewById(R.id.tv_result_score);
		mResultTextView = (TextView) findViewById(R.id.tv_result_text);
		mScanningImage = (ImageView) findViewById(R.id.iv_scanning);
		// Scan animation counts from 0 up to the score ScanHelper reports, over a resource-defined
		// duration; its listeners update the score text and react to its end.
		mAnimator = ValueAnimator.ofInt(0, mScanHelper.getScore());
		mAnimator.setDuration(getResources().getInteger(R.integer.home_scan_duration));
		mAnimator.addUpdateListener(new ScanScoreUpdateListener(this));
		mAnimator.addListener(new ScanAnimatorListener(this));

		// Deferred until the enter animation's duration has passed, so that work starts after the
		// transition.
		mHandler.postDelayed(new AfterEnterRunnable(this),
				getResources().getInteger(R.integer.activity_animation_duration));

		// Status texts are filled once here and refreshed again on every onResume.
		refreshMemAndGarbage();

		// The null checks pair with onDestroy, which unregisters and clears both receivers.
		if (mObserver == null) {
			mObserver = new LocalAppsObserver();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
			intentFilter.addDataScheme("package");
			// Registered on the application context, so onDestroy must unregister through that
			// same context.
			getApplicationContext().registerReceiver(mObserver, intentFilter);
		}
		if (mLocalReceiver == null) {
			mLocalReceiver = new MainLocalBroadcastReceiver(this);
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("local.app.changed");
			localIntentFilter.addAction("self.start.changed");
			localIntentFilter.addAction("network.state.changed");
			localIntentFilter.addAction("app_market_open");
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
					mLocalReceiver, localIntentFilter);
		}
		 mChannelId = AppInfoUtils.getChannelId(getApplicationContext());
		 new StringBuilder("channelid").append(mChannelId);
		 // The channel id read from app info is also given to the analytics SDK before the startup
		 // report is queued.
		 AnalyticsConfig.setChannel(mChannelId);
		 // Startup reporting runs on the shared executor, off the UI thread.
		 MasterApplication.executor.execute(new StartupReportTask(this));
	}

	/**
	 * Adds the seven fixed tabs. Each tab's id comes from MainTab.ITEM_IDS, and the status methods
	 * find tiles by those same ids, e.g. ITEM_IDS[4] for memory and ITEM_IDS[6] for garbage, so
	 * ids and tabs must stay paired.
	 */
	private void initItems() {
		// The first tab has icon 0; buildItemViews gives it the first-item layout, which has no
		// icon binding.
		mItemList.add(new MainTab(0, R.string.main_tab_onekeyopt_scanning,
				getString(R.string.blank), R.drawable.activity_main_item_bg_green_selector,
				R.drawable.activity_main_item_bg_green_shadow,
				MainTab.ITEM_IDS[0]));
		mItemList.add(new MainTab(R.drawable.icon_home_memory, R.string.main_tab_memoryspeedup,
				getString(R.string.blank), R.drawable.activity_main_item_bg_yellow_selector,
				R.drawable.activity_main_item_bg_yellow_shadow,
				MainTab.ITEM_IDS[4]));
		mItemList.add(new MainTab(R.drawable.icon_home_garbage, R.string.main_tab_garbage_clean,
				getString(R.string.blank), R.drawable.activity_main_item_bg_red_selector,
				R.drawable.activity_main_item_bg_red_shadow, MainTab.ITEM_IDS[6]));
		mItemList.add(new MainTab(R.drawable.icon_home_2speedup, R.string.main_tab_networktest,
				getString(R.string.main_tab_test_network),
				R.drawable.activity_main_item_bg_blue_selector,
				R.drawable.activity_main_item_bg_blue_shadow,
				MainTab.ITEM_IDS[1]));
		mItemList.add(new MainTab(R.drawable.icon_home_3uninstall, R.string.main_tab_appuninstall,
				getString(R.string.main_tab_appuninstall_subtitle_default),
				R.drawable.activity_main_item_bg_purple_selector,
				R.drawable.activity_main_item_bg_purple_shadow,
				MainTab.ITEM_IDS[2]));
		mItemList.add(new MainTab(R.drawable.icon_home_4start, R.string.main_tab_selfstartmanage,
				getString(R.string.main_tab_test), R.drawable.activity_main_item_bg_yellow_selector,
				R.drawable.activity_main_item_bg_yellow_shadow,
				MainTab.ITEM_IDS[3]));
		mItemList.add(new MainTab(R.drawable.icon_home_6restart, R.string.main_tab_reboot,
				getString(R.string.main_tab_reboot_subtitle),
				R.drawable.activity_main_item_bg_red_selector,
				R.drawable.activity_main_item_bg_red_shadow, MainTab.ITEM_IDS[5]));
	}

	/**
	 * Spacer view, invisible and not focusable, so D-pad focus skips it while its width still pads
	 * the scrollable row.
	 */
	private View createEmptyItem() {
		View v = getLayoutInflater().inflate(R.layout.activity_home_empty_item, null);
		v.setVisibility(View.INVISIBLE);
		v.setFocusable(false);
		return v;
	}

	@SuppressLint("InflateParams")
	private void buildItemViews() {
		// Layout is absolute: every child of the FrameLayout is placed by its leftMargin. Leading
		// spacer at 0, width mFirstSpace.
		int first = 0;
		FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(mFirstSpace, mItemHeight);

		p1.leftMargin = first;
		View empty = createEmptyItem();
		mItemContainer.addView(empty, p1);
		int size = mItemList.size();
		for (int i = 0; i < size; i++) {
			MainTab tab = mItemList.get(i);
			MainItemView itemView = null;
			FrameLayout.LayoutParams p = null;

			// Only slot 0 gets the first-item layout, its circle view wired to a
			// OneKeyOptListener, and the score and result text views.
			if (i == 0) {
				itemView = (MainItemView) mInflater.inflate(R.layout.activity_home_first_item, null);
				OneKeyOptListener listener = new OneKeyOptListener(this, itemView);
				itemView.isFirstItem = true;
				itemView.circleView = (OneKeyOptView) itemView.findViewById(R.id.home_circle);
				itemView.circleView.listener = listener;
				itemView.scoreView = (TextView) itemView.findViewById(R.id.tv_result_score);
				itemView.resultTextView = (TextView) itemView.findViewById(R.id.tv_result_text);
				itemView.bindFirstItem(tab.titleRes, tab.subtitle, tab.bgRes, tab.shadowRes);
				p = new FrameLayout.LayoutParams(mFirstItemWidth, mItemHeight);
				p.leftMargin = mFirstSpace;
			} else {
				itemView = (MainItemView) mInflater.inflate(R.layout.activity_home_item, null);
				itemView.bind(tab.iconRes, tab.titleRes, tab.subtitle, tab.bgRes, tab.shadowRes);
				p = new FrameLayout.LayoutParams(mItemWidth, mItemHeight);
				// Tile i sits after the first tile plus i gaps and i-1 normal tiles. With
				// firstSpace 40, first width 300, gap 20, width 200: i=1 gives 360, i=2 gives 580.
				p.leftMargin = mFirstSpace + mFirstItemWidth + mItemSpace * i + (i - 1) * mItemWidth;
			}
			p.gravity = Gravity.CENTER_VERTICAL;
			mItemContainer.addView(itemView, p);
			bindItem(itemView, tab.id);
		}

		// Trailing spacer starts where the last tile ends; with the numbers above and 7 tabs,
		// 40+300+6*220 = 1660, which is the end of tile 6 at 1460+200.
		int last = mFirstSpace + mFirstItemWidth + (size - 1) * (mItemWidth + mItemSpace);

		FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(mFirstSpace, mItemHeight);
		p2.leftMargin = last;
		empty = createEmptyItem();
		// Fixed id 100 lets the app-store insertion find this spacer again and move it right.
		empty.setId(100);
		mItemContainer.addView(empty, p2);
	}

	/**
	 * Ids that are not positive leave the view without an id or listeners, so it gets no clicks or
	 * focus callbacks from mListener.
	 */
	void bindItem(MainItemView itemView, int itemId) {
		if (itemView != null && itemId > 0) {
			itemView.setId(itemId);
			itemView.setOnClickListener(mListener);
			itemView.setOnFocusChangeListener(mListener);
		}
	}

	/**
	 * Moves a view one slot right (gap plus tile width) by editing its existing layout params in
	 * place; a null view is ignored.
	 */
	void shiftItemMargin(View view) {
		if (view == null) {
			return;
		}
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
		p.leftMargin = p.leftMargin + mItemSpace + mItemWidth;
	}

	/**
	 * Handles focus only for the two top icons; tiles use mListener instead.
	 */
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// Focus on a top icon re-enables the scroll view's scroll computation.
			mScrollView.skipScrollCompute = false;
			int nextId = mFocusId.get();
			// Pressing down, or right from settings or left from device info, moves focus to the
			// tile whose id is stored in mFocusId.
			view.setNextFocusDownId(nextId);
			if (view.getId() == R.id.iv_settings) {
				view.setNextFocusRightId(nextId);
			} else if (view.getId() == R.id.iv_device_info) {
				view.setNextFocusLeftId(nextId);
			}
		}
	}

	/**
	 * Looks up a tile by id and writes its status line; a tile that is not in the container is
	 * silently skipped.
	 */
	private void setItemStatus(int itemId, String status) {
		View view = mItemContainer.findViewById(itemId);
		if (view != null) {
			TextView statusView = (TextView) view.findViewById(R.id.home_item_status);
			statusView.setText(status);
		}
	}

	/**
	 * Only the settings and device-info icons are handled here; any other id does nothing.
	 */
	@Override
	public final void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_settings: // 设置
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(getApplicationContext(), "settings");
			break;
		case R.id.iv_device_info: // 机器信息
			intent = new Intent(this, DeviceInfoActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(getApplicationContext(), "deviceInfo");
			break;
		default:
			break;
		}
	}

	@Override
	public final void onBackPressed() {
		// Clearing the shared OptimizeState here means a new launch starts with no pending score
		// refresh.
		OptimizeState state = OptimizeState.INSTANCE;
		state.pendingRefresh = false;
		state.scanDone = false;
		state.stage = 0;
		super.onBackPressed();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		UpdateHelper.setActivity(this);
		
		// Scan result first, then the memory and storage percentages, on every return to this
		// screen.
		refreshScanResult();
		refreshMemAndGarbage();
	}
	
	private void refreshMemAndGarbage() {
		// Ratio to whole percent by truncation, e.g. 0.637 used becomes 63.
		mMemUsedStatus = (int) (SystemInfo.getMemoryUsedRatio(getApplicationContext()) * 100.0F);
		setItemStatus(MainTab.ITEM_IDS[4], getString(
				R.string.main_tab_onekeyopt_mem_used, mMemUsedStatus));
		String garbageStatus = getString(R.string.main_tab_garbage_storage_unknow);
		// Storage used percent from the free ratio, e.g. free 0.35 gives 65. Only values above 1
		// are shown as a percentage; 0 or 1 keeps the unknown text.
		mGarbageStatus = (int) ((1.0F - StorageUtils.getFreeRatio()) * 100.0F);
		if (mGarbageStatus > 1) {
			garbageStatus = getString(R.string.main_tab_garbage_storage_ratio, mGarbageStatus);
		}
		setItemStatus(MainTab.ITEM_IDS[6], garbageStatus);
	}
	

	public static void refreshScanResultOf(MainActivity activity) {
		activity.refreshScanResult();
	}

	/**
	 * The score only animates when a refresh is pending, a scan has finished and stage is at most
	 * 1. The pending flag is reset on every pass, and scoreIncrement on every pass that the score
	 * animator is not running, so each increment is used once and none is lost to the animator.
	 */
	private void refreshScanResult() {
		// Reads the pending flag, then the block below clears it, so a pending refresh is consumed
		// by exactly this pass.
		boolean needRefresh = OptimizeState.INSTANCE.pendingRefresh;

		OptimizeState state = OptimizeState.INSTANCE;
		if (state.pendingRefresh) {
			state.pendingRefresh = false;
			needRefresh = true;
		}
		if ((needRefresh) && (state.scanDone) && (state.stage <= 1)) {
			MasterApplication app = MasterApplication.getInstance();
			int progress = app.scoreIncrement.get();
			if ((mAnimator == null) || (!mAnimator.isRunning())) {
				app.scoreIncrement.set(0);
			}
			if (progress > 0 && ((mAnimator == null) || (!mAnimator.isRunning()))) {
				int currentProgress = app.currentScore.get();
				// The new score is the stored increment added to the current score, then clamped:
				// below 90 it becomes a random 90–99, above 100 it becomes 100. E.g. 70+5=75 gives
				// 90–99; 85+20=105 gives 100.
				progress += currentProgress;
				if (progress < 90) {
					progress = 90 + new Random().nextInt(10);
				} else if (progress > 100) {
					progress = 100;
				}
				// Animates only upward and never from 100. If current is 95 and the random value
				// is 92, no animation runs and the scan tile shows the best-state text instead.
				if ((progress > currentProgress) && (currentProgress != 100)) { // 不能回退，进度满了不修改
					// The score is stored before animating, so a later refresh starts from the new
					// value.
					app.setCurrentScore(progress);
					// A one-second score counter and the progress ring are animated over the same
					// range and duration.
					ValueAnimator animator = ValueAnimator.ofInt(currentProgress, progress);
					animator.setDuration(1000);
					animator.addUpdateListener(new ScoreUpdateListener(this));
					animator.addListener(new ScoreAnimatorListener(this));
					animator.start();
					mProgressView.progressView.animateProgress(currentProgress, progress, 1000);
				} else if (mItemContainer != null) {
					View scanView = mItemContainer.findViewById(MainTab.ITEM_IDS[0]);
					if (scanView != null) {
						TextView resultView = (TextView) scanView.findViewById(R.id.home_item_status);
						resultView.setText(R.string.main_scan_result_best_state);
					}
				}
			}
		}
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Unregister and clear both receivers so onCreate's null checks hold if this object is
		// used again.
		if (mObserver != null) {
			getApplicationContext().unregisterReceiver(mObserver);
			mObserver = null;
		}
		if (mLocalReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
					mLocalReceiver);
			mLocalReceiver = null;
		}
	}

	/**
	 * Low system space overrides the app-count text; a null app list counts as zero and shows the
	 * no-apps text.
	 */
	static void refreshAppUninstallStatus(MainActivity activity) {
		if (DeviceUtils.isSystemSpaceLow()) {
			activity.setItemStatus(MainTab.ITEM_IDS[2], activity.getString(R.string.app_no_system_space_not_enough));
			return;
		}
		List list = AppManager.INSTANCE.getApps();
		int size = list == null ? 0 : list.size();
		if(size!= 0){
			activity.setItemStatus(MainTab.ITEM_IDS[2],
					activity.getString(R.string.main_tab_appuninstall_subtitle, Integer.toString(size)));
		}else{
			activity.setItemStatus(MainTab.ITEM_IDS[2], activity.getString(R.string.app_no_app));
		}
	}

	/**
	 * Shows the total count when none are allowed, the allowed count otherwise, and the
	 * no-auto-start text for a null or empty list.
	 */
	static void refreshSelfStartStatus(MainActivity activity) {
		String status;
		if (SelfStartManager.INSTANCE.apps != null
				&& SelfStartManager.INSTANCE.apps.size() != 0) {
			int allowedCount = SelfStartManager.INSTANCE.allowedCount;
			if (allowedCount == 0) {
				status = activity.getString(
						R.string.main_tab_selfstartmanage_all_forbid,
						String.valueOf(SelfStartManager.INSTANCE.apps
								.size()));
			} else {
				status = activity.getString(R.string.main_tab_selfstartmanage_subtitle,
						String.valueOf(allowedCount));
			}
		} else {
			status = activity.getString(R.string.no_auto_start_app);
		}

		activity.setItemStatus(MainTab.ITEM_IDS[3], status);
	}

	/**
	 * State 1 shows the testing text and starts a new check; 2 and 4 show not connected; 3 names
	 * the connection type. Any other state, such as the default 0 from a missing extra, leaves the
	 * tile unchanged.
	 */
	static void refreshNetworkStatus(MainActivity activity, int networkState) {
		int networkStatusRes = R.string.main_tab_network_no_connect;

		switch (networkState) {
		case 2:
			activity.setItemStatus(MainTab.ITEM_IDS[1],
					activity.getString(networkStatusRes));
			break;
		case 1:
			activity.setItemStatus(MainTab.ITEM_IDS[1],
					activity.getString(R.string.main_tab_test));
			NetworkChecker.INSTANCE.check();
			break;
		case 3:
			int networkType = DeviceUtils.getNetworkType(activity.getApplicationContext());
			// A connected network of a type other than mobile, Wi-Fi or Ethernet keeps the
			// not-connected text.
			switch (networkType) {
			  case ConnectivityManager.TYPE_MOBILE:
				networkStatusRes = R.string.speed_network_mobile;
				break;
			  case ConnectivityManager.TYPE_WIFI:
				networkStatusRes = R.string.main_tab_network_wifi;
				break;
			  case ConnectivityManager.TYPE_ETHERNET:
				networkStatusRes = R.string.main_tab_network_wired;
			  break;
			}
			activity.setItemStatus(MainTab.ITEM_IDS[1],
					activity.getString(networkStatusRes));
			break;
		case 4:
			activity.setItemStatus(MainTab.ITEM_IDS[1],
					activity.getString(networkStatusRes));
			break;
		}
	}

	@Override
	public final void finish() {
		// Custom exit animation; the exit tip is posted only if any exit-clean option is on and
		// the tip is enabled.
		super.finish();
		overridePendingTransition(0, R.anim.anim_back_to_toast);

		if (((PreferenceHelper.isExitCleanMemory()) || (PreferenceHelper.isExitCleanCache())
				|| (PreferenceHelper.isExitCleanGarbage())) && (PreferenceHelper
						.isExitTipEnabled())) {
			// A new Handler is used because finish runs on the UI thread; the task runs after the
			// exit animation delay.
			new Handler().postDelayed(new ExitRunnable(this),
					getResources().getInteger(R.integer.exit_anim_delay));
		}
	}

	/**
	 * Runs the startup chain: update check, uploads, a scan reported to MainScanListener, network
	 * check, app and self-start loading, system-app check, version checks, boot and alive events,
	 * root event, weekly disk report and boot receiver setup.
	 */
	public static void reportStartup(MainActivity activity) {
		Context context = activity.getApplicationContext();
		boolean isBootCompleted = DeviceUtils.isBootCompleted(context);
		// The update check and all boot-related reports run only once boot has completed.
		if (isBootCompleted) {
			UpdateHelper.checkUpdate(activity, false, false);
		}

		UploadManager instance = UploadManager.INSTANCE;
		MasterApplication.executor.execute(new UploadRunnable(instance));
		ArrayList uploadDirs = ScanManager.INSTANCE.getUploadDirs();
		// Uploads the directory list from ScanManager on the shared executor, alongside the
		// UploadRunnable above.
		new UploadDirsTask(instance, (byte)0).executeOnExecutor(MasterApplication.executor, uploadDirs);
		
		ScanManager.INSTANCE.scan(new MainScanListener(activity));

		NetworkChecker.INSTANCE.check();
		AppManager.INSTANCE.load();
		SelfStartManager.INSTANCE.load();
		MasterApplication app = MasterApplication.getInstance();
		MasterApplication.isSystemApp = PackageUtils.isSystemApp(app, app.getPackageName());
		new StringBuilder("checkIsSystemApp:").append(MasterApplication.isSystemApp);

		DeviceUtils.checkVersion(Integer.valueOf(AppInfoUtils.getVersionCode(activity)).intValue(),
				context);
		MasterApplication.checkNewVersion();
		if (isBootCompleted) {
			EventReporter.report(context, "boot", "success");
			long previousTimeStamp = PreferenceHelper.getLong("report_alive_timestamp");
			long boottime = System.currentTimeMillis();
			// Daily alive report: the stored time is the next midnight after the current time, so
			// it fires at most once per calendar day. At 14:30 the stored time becomes 00:00
			// tomorrow, and later calls today are skipped.
			if (boottime > previousTimeStamp) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(boottime);
				// 时间戳设为第二天零点
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				previousTimeStamp = calendar.getTimeInMillis();
				PreferenceHelper.putLong("report_alive_timestamp", previousTimeStamp);
				EventReporter.report(context, "alive", "success");
			}
			MasterApplication.executor.execute(new BootReportTask(activity, context));
		}

		boolean isRooted = SystemInfo.isRooted();
		if (isRooted) {
			MobclickAgent.onEvent(context.getApplicationContext(),
					"systemRooted");
		} else {
			MobclickAgent.onEvent(context.getApplicationContext(),
					"systemUnroot");
		}

		long currentTime = System.currentTimeMillis();
		// 每周上报一次磁盘信息
		if (currentTime - PreferenceHelper.getLong("last_report_device_info_time") > DateUtils.WEEK_IN_MILLIS) {
			long totalMem = StorageUtils.getTotalSize();
			long freeMem = StorageUtils.getFreeSize();
			if (totalMem > 0) {
				Context appContext = context.getApplicationContext();
				// Sizes are divided by 1048576 (2^20). Usage is in hundredths of a percent: total
				// 8192, free 2048 gives 10000*6144/8192 = 7500.
				MobclickAgent.onEventValue(appContext, "diskTotalSize", null, (int) (totalMem / 1048576));
				MobclickAgent.onEventValue(appContext, "diskUsedSize", null, (int) ((totalMem - freeMem) / 1048576));
				MobclickAgent.onEventValue(appContext, "diskUsage", null,
						(int) ((10000 * (totalMem - freeMem)) / totalMem));
			}
			DeviceUtils.reportDeviceInfo(context);
			PreferenceHelper.putLong("last_report_device_info_time", currentTime);
		}

		BootReceiver.init(context);
	}

	public static void showResultViews(MainActivity activity) {
		activity.mScoreView.setVisibility(View.VISIBLE);
		activity.mResultTextView.setVisibility(View.VISIBLE);
		activity.mScanningImage.setVisibility(View.GONE);
	}

	/**
	 * The activity parameter is unused; this delegates to the private overload.
	 */
	public static JSONObject buildLargeFolderReport(MainActivity activity, Context context, File folder) {
		return buildLargeFolderReport(context, folder);
	}

	/**
	 * Returns null when the folder cannot be listed, is empty, or has no subdirectory over the
	 * size limit.
	 */
	private static JSONObject buildLargeFolderReport(Context context, File folder) {
		JSONObject jsonObj = null;
		File[] files = folder.listFiles();
		int fileLength = files == null ? 0 : files.length;
		if (fileLength > 0) {
			JSONArray jsonArr = new JSONArray();
			for (int i = 0; i < fileLength; i++) {
				File file = files[i];
				String name = file.getName();
				// Only direct subdirectories are measured, and one named "Android" is skipped.
				if (file.isDirectory() && !"Android".equals(name)) {
					long folderSize = StorageUtils.getDirSize(file);
					// Folders whose size reported by getDirSize is more than 10 * 1048576 are
					// listed.
					if (folderSize > 10 * 1048576L) {
						JSONObject pathName = new JSONObject();
						try {
							pathName.put("pathName", name);
							pathName.put("size", folderSize);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonArr.put(pathName);
					}
				}
			}
			if (jsonArr.length() != 0) {
				jsonObj = new JSONObject();
				String userId = AppInfoUtils.getUserId(context);
				try {
					jsonObj.put("userId", userId);
					jsonObj.put("paths", jsonArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObj;
	}

	/**
	 * Receives the local broadcasts registered in onCreate and routes each action to the matching
	 * static refresh method on the activity it holds.
	 */
	static final class MainLocalBroadcastReceiver extends BroadcastReceiver {

		private MainActivity activity;
		
		MainLocalBroadcastReceiver(MainActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("local.app.changed".equals(action)) {
				MainActivity.refreshAppUninstallStatus(this.activity);
			} else if ("self.start.changed".equals(action)) {
				MainActivity.refreshSelfStartStatus(this.activity);
			} else if ("network.state.changed".equals(action)) {
				// A missing extra reads as 0, which refreshNetworkStatus ignores.
				int networkState = intent.getIntExtra("network_state", 0);
				MainActivity.refreshNetworkStatus(this.activity, networkState);
			} else if ("app_market_open".equals(action)) {
				MainActivity mainActivity = this.activity;
				MainTab appStore = new MainTab(R.drawable.icon_home_install,
						R.string.appstore, mainActivity.getString(R.string.appstore_description),
						R.drawable.activity_main_item_bg_blue_selector,
						R.drawable.activity_main_item_bg_blue_shadow,
						MainTab.ITEM_IDS[7]);
				List<MainTab> localTabs2 = mainActivity.mItemList;
				int size2 = localTabs2.size();
				// The app-store tab goes at slot 7, just past the seven fixed tabs. It is inserted
				// only if the list has at least 7 entries and no view with its id is there yet (it is
				// never added to mItemList), so a second broadcast adds nothing.
				int start = 7;
				if (start <= size2 && mainActivity.mItemContainer.findViewById(appStore.id) == null) {
					MainItemView itemView = (MainItemView) mainActivity.mInflater.inflate(R.layout.activity_home_item, null);
					itemView.bind(appStore.iconRes, appStore.titleRes, appStore.subtitle,
							appStore.bgRes, appStore.shadowRes);
					mainActivity.bindItem(itemView, appStore.id);
					FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
							mainActivity.mItemWidth, mainActivity.mItemHeight);
					// Same slot formula as buildItemViews with i = 7, so with the earlier numbers
					// the tile lands at 40+300+140+1200 = 1680.
					p.leftMargin = mainActivity.mFirstSpace
							+ mainActivity.mFirstItemWidth 
							+ mainActivity.mItemSpace * start
							+ mainActivity.mItemWidth * (start - 1);
					p.gravity = Gravity.CENTER_VERTICAL;
					mainActivity.mItemContainer.addView(itemView, p);
					// initItems adds exactly seven tabs, so size2 is normally 7 and this branch
					// and the loop below run only if more tabs follow slot 7.
					if (start < size2) {
						appStore = localTabs2.get(start);
						itemView.setBackgrounds(appStore.bgRes, appStore.shadowRes);
					}
					// 应用商店之后的条目右移一格
					for (int i = start; i < size2; i++) {
						appStore = localTabs2.get(i);
						itemView = (MainItemView) mainActivity.mItemContainer
								.findViewById(appStore.id);
						// Each later tile switches to its alternate background and moves one slot
						// right to make room.
						itemView.setBackgrounds(MainTab.alternateRes(appStore.bgRes, false),
								MainTab.alternateRes(appStore.shadowRes, true));
						mainActivity.shiftItemMargin(itemView);
					}
					// Moves the trailing spacer one slot right, e.g. from 1660 to 1880, the new
					// end of the app-store tile.
					mainActivity.shiftItemMargin(mainActivity.mItemContainer
							.findViewById(100));
				}
				// The URL and checksum are stored on every app_market_open broadcast, even when no
				// tile is inserted.
				mainActivity.apkUrl = intent.getStringExtra("apkUrl");
				mainActivity.apkMd5 = intent.getStringExtra("apkMd5");
			}
		}
	}
}
