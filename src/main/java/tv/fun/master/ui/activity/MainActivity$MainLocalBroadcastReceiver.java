package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.ui.view.MainItemView;

import unnamed.MainTab;

/**
 * Updates tab subtitles from local broadcasts. It also inserts the app-store tab when told the
 * market is available.
 */
final class MainActivity$MainLocalBroadcastReceiver extends BroadcastReceiver {

	private MainActivity activity;
	
	MainActivity$MainLocalBroadcastReceiver(MainActivity activity) {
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
				p.leftMargin = mainActivity.mFirstSpace
						+ mainActivity.mFirstItemWidth 
						+ mainActivity.mItemSpace * start
						+ mainActivity.mItemWidth * (start - 1);
				p.gravity = Gravity.CENTER_VERTICAL;
				mainActivity.mItemContainer.addView(itemView, p);
				// The new tab takes the colours of the tab that was at its slot. Each later tab
				// switches to its alternate colour and moves one slot right, keeping the colours
				// alternating. With exactly seven tabs nothing moves except the trailing spacer.
				if (start < size2) {
					appStore = localTabs2.get(start);
					itemView.setBackgrounds(appStore.bgRes, appStore.shadowRes);
				}
				// 应用商店之后的条目右移一格
				for (int i = start; i < size2; i++) {
					appStore = localTabs2.get(i);
					itemView = (MainItemView) mainActivity.mItemContainer
							.findViewById(appStore.id);
					itemView.setBackgrounds(MainTab.alternateRes(appStore.bgRes, false),
							MainTab.alternateRes(appStore.shadowRes, true));
					mainActivity.shiftItemMargin(itemView);
				}
				mainActivity.shiftItemMargin(mainActivity.mItemContainer
						.findViewById(100));
			}
			// The extras are stored even when no tab was inserted. They may be null if the
			// broadcast lacks them.
			mainActivity.apkUrl = intent.getStringExtra("apkUrl");
			mainActivity.apkMd5 = intent.getStringExtra("apkMd5");
		}
	}
}
