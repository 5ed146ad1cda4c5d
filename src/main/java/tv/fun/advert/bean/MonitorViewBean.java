/*
 * Holds three values for one monitor entry: an int point, a provider string and a URL. Each has a
 * getter and a setter with no checks, and the fields stay 0 and null until set.
 */
package tv.fun.advert.bean;

public class MonitorViewBean {
	private int point;
	private String provider;
	private String url;

	/**
	 * @return the point
	 */
	public int getPoint() {
		return point;
	}

	/**
	 * @param point
	 *            the point to set
	 */
	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * @param provider
	 *            the provider to set
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
