/*
 * Fetches the region-specific oobe/next-step URL through HttpHelper.executeGetForm. The caller's
 * auth, session and user keys are passed along, and the String result is returned as it comes
 * back.
 */
package com.landarix.nabicontainer.net.helper;

import android.content.Context;

import com.landarix.nabicontainer.net.HttpHelper;
import com.landarix.nabicontainer.util.NabiFunction;

public class NabiTourApiHelper {
    private static final int PORT = 443;
    public static final String API_KEY = "APIKey";
    public static final String SESSION_KEY = "SessKey";
    public static final String AUTH_KEY = "AuthKey";
    public static final String USER_KEY = "UserKey";

    private static final String DEVICE_KEY = "deviceKey";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String OS_VERSION = "androidVersion";




    /**
     * US, CN and HK each get their own host, and any other code, or null, falls back to the US
     * URL. The keys are passed in the order auth, session, user, and any exception from
     * executeGetForm propagates to the caller.
     */
    public static String productTour(Context context, String authkey,
                                     String sesskey, String userkey) throws Exception {
    	if ("US".equals(NabiFunction.getDefaultCountryCode())) {
	    	return HttpHelper.executeGetForm(context,
	                "https://www.tablet.example/oobe/next-step",
	                authkey, sesskey, userkey);
    	} else if ("CN".equals(NabiFunction.getDefaultCountryCode())) {
	    	return HttpHelper.executeGetForm(context,
	                "https://www.tablet-cn.example/oobe/next-step",
	                authkey, sesskey, userkey);
    	} else if ("HK".equals(NabiFunction.getDefaultCountryCode())) {
	    	return HttpHelper.executeGetForm(context,
	                "https://www.tablet-hk.example/oobe/next-step",
	                authkey, sesskey, userkey);
    	} else {
	    	return HttpHelper.executeGetForm(context,
	                "https://www.tablet.example/oobe/next-step",
	                authkey, sesskey, userkey);
    	}
    }
}
