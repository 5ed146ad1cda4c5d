/*
 * Queues statistic events and uploads them. enqueue packs service, func and a ContentValues map
 * into an intent; onHandleIntent, run one intent at a time on the IntentService worker, flattens
 * the map into a query string, stores it as a row, then hands all pending rows to
 * StatisticUploader once the row count reaches the threshold and a network is connected.
 */
package com.obrilor.statistic;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Map;

public class StatisticService extends IntentService {
	private StatisticDbHelper database;
    public StatisticService() {
        super("Statistic");
    }
    
    @Override
    public void onCreate(){
    	super.onCreate();
    	database = new StatisticDbHelper(this);
    }
    
    @Override 
    public void onDestroy(){
    	super.onDestroy();
    	database.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	if(intent == null) return;
    	
    	int count = intent.getIntExtra("count", 1);
        String service = intent.getStringExtra("service");
        String func = intent.getStringExtra("func");
        ContentValues values = intent.getParcelableExtra("values");
        if (values != null) {
            // Any caller-supplied mac is dropped because the uploader appends its own mac
            // parameter to every row.
            values.remove("mac");
        }
        if (!TextUtils.isEmpty(service) && !TextUtils.isEmpty(func) && values != null && values.size() > 0) {
            StringBuilder data = new StringBuilder();
            // Each entry adds "key=value&", so {a=1, b=x} stores "a=1&b=x&", in whatever order the
            // map yields.
            for (Map.Entry<String, Object> entry : values.valueSet()) {
            	StatisticUploader.appendParam(data, entry.getKey(), entry.getValue());
            }
            values = new ContentValues();
            values.put("_date", System.currentTimeMillis());
            values.put("service", service);
            values.put("func", func);
            values.put("_data", data.toString());
            database.getWritableDatabase().insert("statistics", null, values);
        }
        // Checked even when nothing was inserted, so an intent with missing fields still flushes
        // earlier rows; with count 1 any stored row triggers an upload.
        if (database.countRecords() >= count) {
        	ConnectivityManager connectivityManager  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        	boolean connected = (networkInfo != null && networkInfo.isConnected());
        	if (connected) {
        		StatisticUploader.uploadPending(this, database.getWritableDatabase());
        	}
        }
    }
    
    public static void enqueue(Context context, String service, String func, ContentValues values) {
        Intent intent = new Intent(context, StatisticService.class);
        intent.putExtra("service", service);
        intent.putExtra("func", func);
        intent.putExtra("values", values);
        intent.putExtra("count", 1);
        context.startService(intent);
    }
}
