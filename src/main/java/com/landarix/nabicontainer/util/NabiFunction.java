/*
 * Reads device properties for country, version and edition, and builds a URL-encoded app name and
 * version string from resources and package info. When a value is missing, a fallback is returned:
 * US for the country, an empty string otherwise.
 */
package com.landarix.nabicontainer.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.util.Log;

import java.net.URLEncoder;

public class NabiFunction {

	public static String getDefaultCountryCode(){
		String countrycode = "US";
		try {
			countrycode = SystemProperties.get("ro.fuhu.product.country_id", "US");
		} catch (Exception e) {
			Log.w("getDefaultCountryCode","Model ID not match, return default "+countrycode+".");
		}
		return countrycode;
	}
	public static String getNABIAPPNAME(Context ctx) {
		String v = "";
		try{
			Resources appR = ctx.getResources();
			CharSequence txt = appR.getText(appR.getIdentifier("project_name", "string",ctx.getPackageName()));
			// For example, project_name "My App" with versionName "1.2" gives "My App_1.2",
			// encoded as "My+App_1.2". If encoding fails, v keeps the unencoded text.
			v = (String)txt +"_"+ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			v = URLEncoder.encode(v.trim(),"UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}

	public static String getNabiVersion(){
		String tmp = "";

		tmp = SystemProperties.get("ro.fuhu.product.version", "");
		// Tries two more sources in turn: DeviceInfo's snapshot taken at class load, then a second
		// version property. The result is empty when all three are empty.
		if (tmp == null || tmp.equals("")) {
			tmp = DeviceInfo.getOSVersion();
			if (tmp == null || tmp.equals("")) { //just in case.
				tmp = SystemProperties.get("ro.nj5.productversion", "");
			}
		}

		return tmp;
	}

	public static String getEdition(){
		String tmp = "";
		try {
			tmp = SystemProperties.get("ro.fuhu.product.device_edition", "");
		} catch (Exception e) {
			Log.w("getProjectName","Fail in get Edition.");
		}
		return tmp;
	}


}
