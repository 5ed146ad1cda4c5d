/*
 * Fetches advertising for one ad type in two HTTP steps and keeps the result in preferences for
 * later exposure reporting. fetchAdImageUrl first obtains a JSON config object. It does this once
 * per process, keeps it in memory and also stores it under advert_config. It then looks up the
 * deliver address for the requested type, requests the ad list from it and stores only the first
 * ad through saveAdCache. reportViewMonitors later works from that stored copy alone, reading
 * advert_json back and passing each qualifying view monitor to MonitorReporter, so it reports
 * nothing until a fetch has saved an ad.
 */
package tv.fun.advert.a;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.UUID;

import tv.fun.advert.bean.AdItemBean;
import tv.fun.advert.bean.DeliverBean;
import tv.fun.advert.bean.MonitorBean;
import tv.fun.advert.bean.MonitorViewBean;
import tv.fun.advert.b.HttpRequester;
import tv.fun.advert.c.AdvertPreferences;
import tv.fun.advert.c.DeviceInfo;
import tv.fun.advert.c.QueryBuilder;

/**
 * 这个类是去
 * 1、获取到广告配置信息，
 * 2、然后根据配置信息去请求当前所需要的广告信息，
 * 3、如果得到广告信息，把广告 bean 类转为json字符串和广告开始时间、结束时间、图片地址字段写到preference文件中，
 * 4、根据preference文件中的广告信息上报曝光监控。
 */
public final class AdvertManager  {
	
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdvertManager instance = null;
    /**
     * Raw config response. Once it is non-empty, every later fetch reuses it and this class never
     * clears or refreshes it, so the config is requested again only while it is null or empty.
     */
    private String cachedConfig = null;

    public static AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }


    
	/**
	 * 通过http请求到广告图片的Url地址，并返回
	 * @param adType  请求的广告类型，即配置信息中投放地址的键
	 * @param info 里面已经有了基本的请求数据，mac地址，版本号，渠道号等
	 * @return 广告图片地址，没有得到时为null
	 */
    public final String fetchAdImageUrl(Context context , String adType,DeviceInfo info) {
    	// Stays null unless the deliver response yields a non-null first ad; every other path
    	// returns null.
    	String imageUrl=null;
    	String configJson = cachedConfig;
		// A failed config request leaves cachedConfig null, so the next call tries the config
		// request again.
		if (TextUtils.isEmpty(configJson)) {
			// 内存中还没有广告配置信息，先请求配置
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("client", info.client);  // 当前客户端应用标识
			params.put("ver", Build.VERSION.INCREMENTAL);  //系统构建版本号
			params.put("file", info.file);
			params.put("sdkVer", info.sdkVer);    //客户端SDK版本号
			params.put("oc", info.oc);
			params.put("screen", info.screen);    //客户端显示分辨率
			params.put("dev", Build.MODEL.replaceAll(" ", ""));  //客户端产品型号
			String mac = info.mac;
			if (!TextUtils.isEmpty(mac)) {
				params.put("mac", mac.replaceAll(":", "")); //客户端网卡的mac地址
			}
			String mac1 = info.mac1;
			if (!TextUtils.isEmpty(mac1)) {
				params.put("mac1", mac1.replaceAll(":", ""));
			}
			params.put("osver", Build.VERSION.RELEASE);   //客户端操作系统版本号
			params.put("os", "android");				//客户端操作系统类型
			params.put("clientReqId", UUID.randomUUID().toString());   //客户端请求id，getUUID
			
			
			StringBuilder sb = new StringBuilder();
			sb.append("http://conf.advert.example/interface/config").append("?").append(QueryBuilder.buildQuery(params));
			String requestUrl = sb.toString();
			Log.i("Advert","requestConfig url: "+requestUrl);
			cachedConfig = HttpRequester.requestGet(requestUrl);
			// Only a non-empty answer is persisted; MonitorReporter reads advert_config back to
			// find its mma_config entry.
			if(!TextUtils.isEmpty(cachedConfig))
				AdvertPreferences.getInstance(context).putString("advert_config", cachedConfig);
			configJson=cachedConfig;
		}
		// configJson is null here only when the config request failed, and then no ad is
		// requested.
		if(configJson!=null){
			 String url = null;   // 配置信息中该广告类型对应的投放地址
				try
				{
					JSONObject jsonObject = JSON.parseObject(configJson);
					// The config is a JSON object keyed by ad type, with each value a deliver
					// address; an unknown type or an unparsable config leaves url null and ends
					// the fetch.
					url = jsonObject !=null? jsonObject.getString(adType):null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			if (url == null) {
				Log.e("Advert", "config fromJson error!");
			} else {
				 
				 	HashMap<String, String> params = new HashMap<String, String>();
					params.put("client", "YOUR_CLIENT_ID");   //当前客户端应用标识id
					params.put("ver", Build.VERSION.INCREMENTAL);		//系统构建版本号
					params.put("dev", Build.MODEL.replaceAll(" ", ""));		//客户端产品型号
					params.put("clientReqId", UUID.randomUUID().toString());		//客户端请求id，getUUID
					params.put("deliver_ver", "v1");			//投放接口版本
					params.put("os", "android");					//客户端操作系统类型
					params.put("osver", Build.VERSION.RELEASE);				//客户端操作系统版本号
					String mac=info.mac;
					// Unlike the config request, the mac values go out with their colons kept, and
					// an empty value is still sent; only null is left out.
					if(mac!=null)
						params.put("mac", mac);   // 客户端网卡地址
					String mac1= info.mac1;
					if(mac1!=null)
						params.put("mac1", mac1);
					// access is 1 when accessFlag is set and 2 otherwise.
					params.put("access", info.accessFlag?"1":"2");  //值：1 或 2
					params.put("sdkVer", info.sdkVer);   //客户端SDK版本号
					params.put("screen", info.screen);  //客户端显示分辨率
					params.put("oc", info.oc);
					// Parameters are joined with '&', so the configured deliver address must
					// already contain a query part.
					String deliverUrl = new StringBuilder().append(url).append("&").append(QueryBuilder.buildQuery(params)).toString();
					Log.i("Advert","deliverUrl: "+deliverUrl);
					String msg = HttpRequester.requestGet(deliverUrl);
					if (msg != null) {
						JSONArray jsonArray=null;  //json数组
						try{
							// The deliver answer is a JSON array; only its first element is read
							// as the DeliverBean.
							jsonArray = JSON.parseArray(msg);
						}catch(Exception e){
							e.printStackTrace();
						}
						DeliverBean deliverBean = null;
						if (jsonArray != null && jsonArray.size()!=0) {   
							 try{
									deliverBean =JSON.parseObject(jsonArray.getString(0),DeliverBean.class);
									
								}catch(Exception e){
									e.printStackTrace();
								}
						} 
						
						// A missing bean or a null ad_list leaves the stored ad untouched; only an
						// empty ad_list clears it.
						if(deliverBean!=null&&deliverBean.getAd_list()!=null){
							if (deliverBean.getAd_list().length==0) {  
							    //没有得到广告信息，删除所有广告缓存数据
								saveAdCache( context, null,0,0, null,0);
							} else {
								// Only the first ad of the list is used; the rest are ignored.
								AdItemBean item = deliverBean.getAd_list()[0];
								if (item != null) {
									imageUrl =item.getMaterial();
									// The item is serialized back to JSON so reportViewMonitors
									// can rebuild it without the network; its material field is
									// also the image address this method returns.
									saveAdCache(context, JSON.toJSONString(item),item.getStartDate(),item.getEndDate(), imageUrl,item.getTime());
									Log.i("Advert","imgUrl: "+imageUrl);
								}
							}
						}
					}
			}
		}
		
		
		return imageUrl;
	}
    
    /**
     * Writes all five ad keys together so a new ad replaces every part of the previous one;
     * passing nulls and zeros, as the empty-list case does, clears them.
     */
    private static void  saveAdCache(Context context,String adJson,long startDate,long endDate,String imageUrl,int time){
    	AdvertPreferences.getInstance(context).putString("advert_json", adJson);
    	AdvertPreferences.getInstance(context).putLong("start_date", startDate);
    	AdvertPreferences.getInstance(context).putLong("end_date", endDate);
    	AdvertPreferences.getInstance(context).putString("advert_img_url", imageUrl);
    	AdvertPreferences.getInstance(context).putInt("ad_time", time);
    }
    
    /**
     * 从preference文件中读取保存的广告信息，对其中point为0的曝光监控地址进行上报
	 */
   public static void reportViewMonitors(Context context) {
	    String adJson = null;
        AdItemBean info = null;
        // Only the copy stored by saveAdCache is used; an empty or missing entry means nothing is
        // reported.
        adJson=AdvertPreferences.getInstance(context).getString("advert_json");   
		if (!TextUtils.isEmpty(adJson)) {
			try
			{
				info=JSON.parseObject(adJson,AdItemBean.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if (info != null) {  //得到广告信息实体
			    MonitorBean monitorBean = info.getMonitor();
                // Only view monitors are reported here; click monitors in the same bean are not
                // touched.
                if ((monitorBean != null) && (monitorBean.getView() != null) && (monitorBean.getView().length > 0)) {
                	MonitorViewBean view;
                	for (int i = 0; i < monitorBean.getView().length; i++) {
                		view = monitorBean.getView()[i];
                		// Only entries whose point is 0 are reported; other entries are skipped,
                		// as are entries lacking a provider or url.
                		if (view.getPoint() == 0) {
                			final String provider = view.getProvider();
                			final String url = view.getUrl();
                			if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(url)) {
                				Log.i("Advert","provider = " + provider + ": url = " + url);
                				// MonitorReporter picks the sending method from the provider
                				// value.
                				MonitorReporter.getInstance(context).sendMonitor(url, provider);
                			}
                		}
                	}
                }
			}
		}
	}
   
}
