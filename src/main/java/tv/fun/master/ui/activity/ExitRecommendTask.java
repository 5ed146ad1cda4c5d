/*
 * Fetches the quit-screen recommendation list over HTTP and hands it to the launcher.
 * fetchRecommend builds a JSON body of channel, package name and version code, sets up a POST with
 * 20-second timeouts and runs the task on the shared application executor; onPostExecute then
 * stores the response's data array in the launcher's pendingAdverts.
 */
package tv.fun.master.ui.activity;

import android.app.Activity;

import com.obrilor.http.HttpTask;
import com.obrilor.net.DownloadPostRequest;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.JsonUtils;
import tv.fun.master.util.ViewUtil;

final class ExitRecommendTask extends HttpTask
{
  public ExitRecommendTask(Activity activity)
  {
    // A weak reference, so a pending request does not keep a closed activity from being collected.
    this.activityRef = new WeakReference(activity);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    JSONObject response = (JSONObject)result;
    LauncherActivity activity = (LauncherActivity)getActivity();
    if (activity != null)
    {
      // Skipped when the activity is destroyed or the response is null, which leaves any earlier
      // pendingAdverts untouched.
      if ((!ViewUtil.isActivityDestroyed(activity)) && (response != null))
      {
        JSONArray data = response.optJSONArray("data");
        if (data != null)
          activity.pendingAdverts = data;
      }
    }
  }

  public final void fetchRecommend()
  {
    JSONObject body = new JSONObject();
    JsonUtils.putOptValue(body, "channel", MasterApplication.getInstance().sourceChannel);
    JsonUtils.putOptValue(body, "pkgName", MasterApplication.getInstance().getPackageName());
    JsonUtils.putOptValue(body, "verCode", Integer.valueOf(MasterApplication.getInstance().versionCode));
    super.createRequest("https://recommend.example/outgoing/quit/recommend/v1", DownloadPostRequest.class).setBody(body).setConnectTimeout(20000).setReadTimeout(20000).setContentType("application/json");
    executeOnExecutor(MasterApplication.executor, null);
  }
}
