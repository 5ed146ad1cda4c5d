/*
 * Background task that sends the installed non-system package names to the server and takes back
 * the list of packages to protect. It stops early when that JSON equals the last one sent,
 * ignoring case, and otherwise encrypts and posts it. On retCode 200 it records the sent data,
 * parses the returned string with parseWhiteList and, if the result is non-empty, replaces the
 * manager's whiteList and saves the string to the list file. Any exception is printed and the task
 * returns null.
 */
package tv.fun.master.b;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import tv.fun.master.util.CryptUtil;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.HttpUtils;

final class FetchWhiteListTask extends AsyncTask {

	FetchWhiteListTask(WhiteListManager wm) {
		this.wm = wm;
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		return fetchWhiteList();
	}

	private Void fetchWhiteList() {
		try {

			String originData = wm.collectLocalPackages();

			// An unchanged package set makes no network call. With no user packages the JSON is
			// "[]", which is not empty, so it is still posted.
			if (TextUtils.isEmpty(originData)
					|| originData.equalsIgnoreCase(wm.lastOriginData)) {
				return null;
			}
			Log.e(WhiteListManager.TAG, "originData=" + originData);

			String enData = CryptUtil.encrypt(originData);
			String backData = HttpUtils.postJson("http://service.example/master-service/api/v1/white-list",
					enData);
			Log.e(WhiteListManager.TAG, "decryptData=" + backData);

			JSONObject data = JSONObject.parseObject(backData);

			if (data != null) {

				int retCode = data.getInteger("retCode");

				if (retCode != 200) {
					Log.d(WhiteListManager.TAG, "no update");
				} else {
					// This is set before the reply is parsed, so the same package set is not
					// posted again even when the returned data is empty or unparseable.
					wm.lastOriginData = originData;
					JSONObject resultObj = data.getJSONObject("result");
					String residueStr = resultObj.getString("data");

					if (!FormatUtil.isEmpty(residueStr)) {
						Log.d(WhiteListManager.TAG,
								"get residue data from server");
						List<String> list = wm.parseWhiteList(residueStr);
						if (list != null && list.size() > 0) {

							wm.whiteList.clear();
							wm.whiteList.addAll(list);

							// dataLock keeps this write from overlapping the delete and read of
							// the same file in loadWhiteListFromLocal.
							synchronized (wm.dataLock) {
								FileUtils.writeToFile(FileUtils
										.joinWithVersion(residueStr,
												"traffic_protection_list"),
										"traffic_protection_list");
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	final WhiteListManager wm;
	
}
