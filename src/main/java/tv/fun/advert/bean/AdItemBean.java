/*
 * Holds one ad as parsed from the deliver response and from the stored advert_json copy, with
 * fastjson mapping JSON keys through the getter and setter names. Besides the plain properties,
 * initCorShowTime turns set_time and playlength into a begin and an end second of the day.
 * compareTo orders ads by that begin second, so initCorShowTime must run before sorting.
 */
package tv.fun.advert.bean;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdItemBean implements Comparable<AdItemBean>{
	private int adId,matId;
	//开始时间、结束时间	
	private long startDate,endDate;
    private long resTime;
    //广告投放的素材资源URL	
    private String material ;
    //校验码	
    private String checksum ;    
    private String format;
    /**
     * Saved by AdvertManager as ad_time.
     */
    private int time;
    //监控点配置	
    private MonitorBean monitor;
    private String link;
    private String open_type;
    private String position;
    private   String des;
    private  String fs_desc;
    //背景颜色
    private String bgcolor;
    private String skip;
    private String nskip;  
   //定时开始时间，格式为HH:mm:ss
    private String set_time;
    //定时播放时长，单位是秒
    private int playlength ;
    //播放的广告宽度
    private int width;
    //播放的广告高度
    private int height;
    //定时开始时间，单位是s
    private int mCorBeginTime = -1;
    //定时结束时间，单位是s
    private int mCorEndTime = -1;
    
    
   
	public int getAdId() {
		return adId;
	}
	public void setAdId(int adId) {
		this.adId = adId;
	}
	/**
	 * @return the matId
	 */
	public int getMatId() {
		return matId;
	}
	/**
	 * @param matId the matId to set
	 */
	public void setMatId(int matId) {
		this.matId = matId;
	}
	/**
	 * @return the startDate
	 */
	public long getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	/**
	 * @return the endDate
	 */
	public long getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	/**
	 * @return the resTime
	 */
	public long getResTime() {
		return resTime;
	}
	/**
	 * @param resTime the resTime to set
	 */
	public void setResTime(long resTime) {
		this.resTime = resTime;
	}
	
    public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}
	/**
	 * @param checksum the checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}
	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	public int getTime() {
		return time;
	}
	

	public void setTime(int time) {
		this.time = time;
	}
	/**
	 * @return the monitor
	 */
	public MonitorBean getMonitor() {
		return monitor;
	}
	/**
	 * @param monitor the monitor to set
	 */
	public void setMonitor(MonitorBean monitor) {
		this.monitor = monitor;
	}
	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}
	/**
	 * @return the open_type
	 */
	public String getOpen_type() {
		return open_type;
	}
	/**
	 * @param open_type the open_type to set
	 */
	public void setOpen_type(String open_type) {
		this.open_type = open_type;
	}
	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}
	/**
	 * @param position the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}
	/**
	 * @return the des
	 */
	public String getDes() {
		return des;
	}
	/**
	 * @param des the des to set
	 */
	public void setDes(String des) {
		this.des = des;
	}
	/**
	 * @return the fs_desc
	 */
	public String getFs_desc() {
		return fs_desc;
	}
	/**
	 * @param fs_desc the fs_desc to set
	 */
	public void setFs_desc(String fs_desc) {
		this.fs_desc = fs_desc;
	}
	public String getBgcolor() {
		return bgcolor;
	}
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
	public String getSkip() {
		return skip;
	}
	public void setSkip(String skip) {
		this.skip = skip;
	}
	public String getNskip() {
		return nskip;
	}
	public void setNskip(String nskip) {
		this.nskip = nskip;
	}
	public String getSet_time() {
		return set_time;
	}
	public void setSet_time(String set_time) {
		this.set_time = set_time;
	}
	public int getPlaylength() {
		return playlength;
	}
	public void setPlaylength(int playlength) {
		this.playlength = playlength;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getCorBeginTime() {
        return mCorBeginTime;
    }

    public int getCorEndTime() {
        return mCorEndTime;
    }

    /**
     * Seconds since midnight are found by parsing set_time and the string 0:0:0 with the same
     * pattern and subtracting; both fall on the same default date in the same time zone, so the
     * zone offset cancels. For example, set_time 08:30:00 with playlength 60 gives begin 30600 and
     * end 30660. An empty or unparsable set_time leaves both values unchanged.
     */
    public void initCorShowTime() {
        if (!TextUtils.isEmpty(set_time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(set_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (null != date) {
                SimpleDateFormat beginSdf = new SimpleDateFormat("HH:mm:ss");
                Date zeroDate = null;
                try {
                    zeroDate = beginSdf.parse("0:0:0");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (null != zeroDate) {
                    mCorBeginTime = (int) ((date.getTime() - zeroDate.getTime()) / 1000);
                    // The end comes from playlength, so playlength must be set before this call.
                    mCorEndTime = mCorBeginTime + playlength;
                }
            }
        }
    }

    @Override
    public int compareTo(AdItemBean another) {
        return mCorBeginTime - another.mCorBeginTime;
    }
}
