/*
 * Holds one array of ad items. The getter and setter hand over the same array reference without
 * copying, and it is null until set.
 */
package tv.fun.advert.bean;

public class DeliverBean {
	private AdItemBean[] ad_list;

	/**
	 * @return the ad_list
	 */
	public AdItemBean[] getAd_list() {
		return ad_list;
	}

	/**
	 * @param ad_list
	 *            the ad_list to set
	 */
	public void setAd_list(AdItemBean[] ad_list) {
		this.ad_list = ad_list;
	}

}
