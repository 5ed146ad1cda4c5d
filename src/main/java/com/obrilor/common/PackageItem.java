/*
 * Plain value holder for one package file found on storage. Only installedVersionCode can be
 * changed after construction, and the other three fields stay fixed.
 */
package com.obrilor.common;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * An installation package found on storage: its archive info, label and icon, and the version
 * code installed on the device (-1 when the package is not installed).
 */
public final class PackageItem {

	public final PackageInfo packageInfo;
	public final CharSequence label;
	public final Drawable icon;
	/**
	 * Not final, so a caller can update it on the same item instead of building a new one.
	 */
	public int installedVersionCode;

	public PackageItem(PackageInfo packageInfo, CharSequence label, Drawable icon, int installedVersionCode) {
		this.packageInfo = packageInfo;
		this.label = label;
		this.icon = icon;
		this.installedVersionCode = installedVersionCode;
	}
}
