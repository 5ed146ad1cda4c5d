/*
 * Checks the packages from PackageUtils.getNonSystemPackages against a remote blacklist in the
 * background. doInBackground posts all their names with 10-second timeouts, then walks the apps
 * one by one. For each app it publishes the previous and current icon, the label and the position,
 * and keeps the app if it is not whitelisted and has a matching record. onPostExecute passes the
 * matches and the app count to the activity if it is still alive. execute needs the whitelist
 * database as its first argument and the per-app delay in milliseconds as its second.
 */
package tv.fun.master.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obrilor.net.DownloadPostRequest;
import com.obrilor.http.HttpTask;
import com.obrilor.db.ResidueDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.master.util.AppInfo;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.util.ViewUtil;

@SuppressLint({"NewApi"})
final class SecurityScanTask extends HttpTask
{

    public SecurityScanTask(SecurityActivity activity)
    {
        super(activity);
        this.packageManager = activity.getPackageManager();
    }

    private int appCount;
    private final PackageManager packageManager;
    private final List results = new ArrayList();

    // Linear search for a record whose pkgName equals the package. A null array counts as empty
    // and non-object entries are skipped, so no match gives null.
    private static JSONObject findAppRecord(JSONArray records, String packageName)
    {
        int count = records != null ? records.length() : 0;
        JSONObject record;
        for (int i = 0; i < count; i++)
        {
            record = records.optJSONObject(i);
            if ((record != null) && (packageName.equals(record.optString("pkgName"))))
                return record;
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        List packages = PackageUtils.getNonSystemPackages(this.packageManager);
        // With no packages, nothing is sent and onPostExecute reports empty results with a count
        // of 0.
        if (packages.size() > 0)
        {
            DownloadPostRequest request = super.createRequest("https://blacklist.example/outgoing/master/blacklist/v1", DownloadPostRequest.class);
            int size = packages.size();
            ArrayList packageNames = new ArrayList(size);
            for (int i = 0; i < size; i++)
                packageNames.add(((PackageInfo)packages.get(i)).packageName);
            request.setBody(packageNames).setConnectTimeout(10000).setReadTimeout(10000).setContentType("application/json");
            // appCount is set before the walk because collectResults loops up to it and publishes
            // it as the total.
            this.appCount = packages.size();
            ResidueDatabase whitelistChecker = (ResidueDatabase)params[0];
            // When the response is null, records stays null and every app is still walked, but
            // none can match.
            JSONObject response = (JSONObject)super.doInBackground(params);
            JSONArray records = response != null ? response.optJSONArray("result") : null;
            collectResults(packages, records, whitelistChecker, ((Integer)params[1]).intValue());
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        SecurityActivity activity = (SecurityActivity)getActivity();
        if (activity != null)
        {
            if (!ViewUtil.isActivityDestroyed(activity))
            {
                activity.showUnhealthResult(results, appCount);
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values)
    {
        SecurityActivity activity = (SecurityActivity)getActivity();
        if (activity != null)
        {
            if (!ViewUtil.isActivityDestroyed(activity))
            {
                Drawable lastIcon = (Drawable)values[0];
                Drawable currentIcon = (Drawable)values[1];
                String label = (String)values[2];
                int progress = ((Integer)values[3]).intValue();
                int total = ((Integer)values[4]).intValue();
                activity.scanView.showAppTransition(lastIcon, currentIcon, label, progress, total);
            }
        }
    }

    private void collectResults(List items, JSONArray records, ResidueDatabase whitelistChecker, int delayMs)
    {
        // A transparent colour stands in for the previous icon before the first app.
        ColorDrawable emptyIcon = new ColorDrawable(Color.TRANSPARENT);
        int currentIndex = 0;
        Drawable previousIcon = emptyIcon;
        // Cancellation is checked before each app, so a cancelled task stops early with the
        // matches found so far.
        while ((currentIndex < this.appCount) && (!isCancelled()))
        {
            PackageInfo packageInfo = (PackageInfo)items.get(currentIndex);
            Drawable currentIcon = packageInfo.applicationInfo.loadIcon(this.packageManager);
            CharSequence label = packageInfo.applicationInfo.loadLabel(this.packageManager);
            Object[] progressData = new Object[5];
            progressData[0] = previousIcon;
            progressData[1] = currentIcon;
            progressData[2] = label.toString();
            progressData[3] = Integer.valueOf(currentIndex);
            progressData[4] = Integer.valueOf(this.appCount);
            publishProgress(progressData);
            // whitelisted packages are not matched against the blacklist
            if (!whitelistChecker.isWhitelisted(packageInfo.packageName))
            {
                JSONObject record = findAppRecord(records, packageInfo.packageName);
                if (record != null)
                {
                    this.results.add(new AppInfo(packageInfo, currentIcon, label, record));
                }
            }
            try
            {
                // Sleeping delayMs after each app spaces out the progress updates; for example,
                // 100 ms per app makes 30 apps take at least 3 seconds. An interrupted sleep is
                // ignored and the walk continues.
                Thread.sleep(delayMs);
            }
            catch (InterruptedException e)
            {
            }
            currentIndex++;
            // The current icon becomes the next update's previous icon, so the view gets each
            // app-to-app transition.
            previousIcon = currentIcon;
        }
    }
}
