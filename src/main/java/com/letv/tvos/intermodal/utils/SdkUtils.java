/*
 * Reads one meta-data entry from the calling package's manifest and returns it as a string.
 */
package com.letv.tvos.intermodal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SdkUtils {

	/**
	 * Callers run one at a time because the method is synchronized on the class. Returns null if
	 * there is no meta-data, the key is absent, or the lookup fails; String.valueOf turns an
	 * integer 5 into "5".
	 */
	public static synchronized String getMetaData(Context context, String key) {
		String value = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).applicationInfo;
			Bundle metaData = applicationInfo.metaData;
			if (metaData != null) {
				if (metaData != null) {
					Object metaValue = metaData.get(key);
					if (metaValue != null) {
						value = String.valueOf(metaValue);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

}
