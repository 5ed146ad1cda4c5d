/*
 * Runs a security scan of packages and shows either a list of unhealthy apps or a healthy result,
 * with a description line that tracks the counts. startScan starts a SecurityScanTask on the
 * application's executor, passing it the whitelist store, and plays the scan animation.
 * showUnhealthResult takes a scan's findings and picks the view to show. Item actions uninstall a
 * package or toggle its whitelist entry, keeping unhealthCount and the description in step. A
 * package-removed receiver is registered in onCreate and unregistered in onDestroy, where the scan
 * is also stopped and the whitelist closed.
 */
package tv.fun.master.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.db.ResidueDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.ui.widget.SecurityItemListener;
import tv.fun.master.ui.widget.SecurityScanView;
import tv.fun.master.ui.widget.SecurityUnhealthView;
import tv.fun.master.util.AppInfo;
import tv.fun.master.util.PackageUtils;

public class SecurityActivity extends Activity implements OnClickListener, SecurityItemListener
{
    /**
     * Whitelist store opened in onCreate, passed to each scan task, and closed in onDestroy.
     */
    ResidueDatabase whiteList;
    
    SecurityUnhealthView unhealthView;
    
    private View healthResultView;
    private TextView descriptionView;
    private ViewGroup container;
    SecurityScanView scanView;

    /**
     * Items still counted as unhealthy; whitelisting an item lowers it and removing an item from
     * the whitelist raises it.
     */
    private int unhealthCount;
    /**
     * Number of packages scanned; reset to 0 when each new scan starts.
     */
    private int totalCount;
    private BroadcastReceiver packageRemovedReceiver;
	private SecurityScanTask scanTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_security);
        this.descriptionView = (TextView) this.findViewById(R.id.security_description);
        this.container = (ViewGroup) this.descriptionView.getParent();
        this.scanView = (SecurityScanView) this.findViewById(R.id.security_scan_container);
        
        this.whiteList = new ResidueDatabase(this.getApplicationContext());
        
		// Listens for removed packages through the package data scheme, at high priority.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		this.packageRemovedReceiver = new PackageRemovedReceiver(this);
		registerReceiver(this.packageRemovedReceiver, filter);
        this.startScan();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
		unregisterReceiver(this.packageRemovedReceiver);
        this.scanView.stopScan();
        // Passing false marks the task cancelled without interrupting a worker thread that is
        // already running; the whitelist is closed right after.
        this.scanTask.cancel(false);
        this.whiteList.close();
    }

    /**
     * 启动扫描任务
     */
    private void startScan()
    {
		int scanDuration = this.getResources().getInteger(R.integer.security_scan_duration);
    	this.scanTask = new SecurityScanTask(this);
        // The whitelist and the duration from resources are the task's two arguments.
        this.scanTask.executeOnExecutor(MasterApplication.executor, this.whiteList, scanDuration);
        this.scanView.setVisibility(View.VISIBLE);
        this.scanView.startScan();
        // The count and the text are cleared so nothing from an earlier scan shows while scanning.
        this.totalCount = 0;
        this.descriptionView.setText(null);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.security_scan_rescan:
                this.getHealthView().setVisibility(View.GONE);
                this.startScan();
                StatisticsReporter.reportClick("securityClick", "", "", "rescan");
                break;
            case R.id.security_scan_finish:
                this.finish();
                StatisticsReporter.reportClick("securityClick", "", "", "finsh");
                break;
        }
    }
    
    @Override
    public final void onAllRemoved()
    {
        // Every listed item is gone, so the health result replaces the list.
        this.unhealthCount = 0;
        this.showHealthResult();
    }

    @Override
    public final void onItemAction(View v, AppInfo info)
    {
        switch (v.getId())
        {
            case R.id.unhealth_uninstall:
            {
                // This only asks for the uninstall; the unhealthy count is not changed here.
                PackageUtils.uninstallPackage(this, info.packageInfo.packageName);
                break;
            }
            case R.id.unhealth_add_whitelist:
            {
            	String packageName = info.packageInfo.packageName;
                String action = "";
            	// Toggles the package: a whitelisted one goes back to unhealthy and raises the
            	// count, while an unlisted one is whitelisted and lowers it.
            	if (this.whiteList.contains(packageName))
                {
                    action = "remove";
                    this.whiteList.remove(packageName);
                    // Called only so the view is inflated and attached if needed;
                    // setItemWhitelisted is static and works on v.
                    this.getUnhealthView();
                    SecurityUnhealthView.setItemWhitelisted(false, v);
                    this.unhealthCount++;
                    this.updateDescription();
                }
                else
                {
                    action = "add";
                    this.whiteList.add(packageName);
                    this.getUnhealthView();
                    SecurityUnhealthView.setItemWhitelisted(true, v);
                    this.decrementUnhealth();
                }
                StatisticsReporter.reportClick("securityClick", packageName, info.label, action);
                break;
            }
        }
    }
    
    /**
     * 非法项总数减1
     */
    final void decrementUnhealth()
    {
        --this.unhealthCount;
        this.updateDescription();
    }
    
    final SecurityUnhealthView getUnhealthView()
    {
        if (this.unhealthView == null)
        {
            // Inflated with the container as parent for layout params but attached by hand, and
            // only on first use.
            this.unhealthView = (SecurityUnhealthView) this.getLayoutInflater().inflate(R.layout.security_unhealth_result, this.container, false);
            this.container.addView(this.unhealthView);
        }
        return this.unhealthView;
    }
    
    /**
     * 显示不健康检查结果
     */
    final void showUnhealthResult(List<AppInfo> unhealthyPkgs, int totalCount)
    {
        this.unhealthCount = unhealthyPkgs.size();
        this.totalCount = totalCount;
        this.scanView.stopScan();
        this.scanView.setVisibility(View.GONE);
        // A scan with no findings shows the health result instead of an empty list.
        if (this.unhealthCount <= 0)
        {
            this.showHealthResult();
        }
        else
        {
            this.descriptionView.setText(this.getString(R.string.security_unhealth, this.totalCount, this.unhealthCount));
            SecurityUnhealthView unhealthView = this.getUnhealthView();
            unhealthView.addItems(unhealthyPkgs, this);
            unhealthView.setVisibility(View.VISIBLE);
        }
    }
    
    private View getHealthView()
    {
        if (this.healthResultView == null)
        {
            // Built once; its rescan and finish buttons are wired to this activity's onClick at
            // that point.
            this.healthResultView = this.getLayoutInflater().inflate(R.layout.security_health_result, this.container, false);
            this.healthResultView.findViewById(R.id.security_scan_rescan).setOnClickListener(this);
            this.healthResultView.findViewById(R.id.security_scan_finish).setOnClickListener(this);
            this.container.addView(this.healthResultView);
        }
        return this.healthResultView;
    }
    
    /**
     * 显示健康检查结果
     * 
     */
    private void showHealthResult()
    {
        this.updateDescription();
        View view = this.getHealthView();
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.security_scan_finish).requestFocus();
    }
    
    private void updateDescription()
    {
        // Three texts are possible: healthy with the total when nothing is left unhealthy, the
        // total and unhealthy counts when the total is positive, and an empty-scan text otherwise.
        if (this.unhealthCount <= 0)
        {
            this.descriptionView.setText(this.getString(R.string.security_health, this.totalCount));
        }
        else if (this.totalCount > 0)
        {
            this.descriptionView.setText(this.getString(R.string.security_unhealth, this.totalCount, this.unhealthCount));
        }
        else
        {
            this.descriptionView.setText(this.getString(R.string.security_health_empty));
        }
    }

}
