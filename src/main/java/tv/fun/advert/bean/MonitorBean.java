/*
 * Groups an ad's view and click monitor entries as parsed by fastjson; reportViewMonitors reads
 * only view, looking for entries with point 0.
 */
package tv.fun.advert.bean;

public class MonitorBean {
	private MonitorViewBean[] view;
	private MonitorViewBean[] click;

	/**
	 * @return the view
	 */
	public MonitorViewBean[] getView() {
		return view;
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public void setView(MonitorViewBean[] view) {
		this.view = view;
	}

	/**
	 * @return the click
	 */
	public MonitorViewBean[] getClick() {
		return click;
	}

	/**
	 * @param click
	 *            the click to set
	 */
	public void setClick(MonitorViewBean[] click) {
		this.click = click;
	}

}
