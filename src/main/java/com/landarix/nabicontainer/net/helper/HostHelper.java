/*
 * Chooses a server host name for three groups of hosts (user management, app store, billing) by
 * combining the device's default country code with the "server" value in the app's manifest
 * meta-data. Each protected getter sends the codes US, CN and HK to their regional method and any
 * other code to the US one. Each regional method then maps the meta-data mode to a production,
 * staging, dev or fallback host, and falls back to production if reading the meta-data fails. The
 * "prod1" mode also sets the static flag CURLClient.showlog, which this class never resets.
 */
package com.landarix.nabicontainer.net.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.landarix.nabicontainer.net.CURLClient;
import com.landarix.nabicontainer.util.NabiFunction;

public class HostHelper {


	/**
	 * US hosts: one staging host and one dev host serve all three services.
	 */
	private static String USERMANAGEMENT_PRODUCTION_SERVER_US = "account.vendor.example";
	private static String APPSTORE_PRODUCTION_SERVER_US = "appstore.vendor.example";
	private static String BILLING_PRODUCTION_SERVER_US = "billing.vendor.example";
	private static String STAGING2_SERVER_US = "stg-stable2.vendor-staging.example";
	private static String DEV_SERVER_US = "stg-dev.vendor-staging.example";

	/**
	 * CN hosts: user management and app store have their own staging hosts.
	 * BILLING_PRODUCTION_SERVER_CN and BILLING_STAGING2_SERVER_CN hold the same strings as the US
	 * billing production and US staging hosts, so editing a US constant does not change these
	 * copies.
	 */
	private static String USERMANAGEMENT_PRODUCTION_SERVER_CN = "account.tablet-cn.example";
	private static String APPSTORE_PRODUCTION_SERVER_CN = "appstore.tablet-cn.example";
    private static String BILLING_PRODUCTION_SERVER_CN = "billing.vendor.example";
	private static String USERMANAGEMENT_STAGING2_SERVER_CN = "stg-account.tablet-cn.example";
	private static String APPSTORE_STAGING2_SERVER_CN = "stg-appstore.tablet-cn.example";
	private static String BILLING_STAGING2_SERVER_CN = "stg-stable2.vendor-staging.example";
	private static String DEV_SERVER_CN = "stg-dev.vendor-staging.example";	

	/**
	 * HK hosts: all three production hosts are regional, but the staging and dev strings are the
	 * same as the US ones.
	 */
	private static String USERMANAGEMENT_PRODUCTION_SERVER_HK = "account.tablet-hk.example";
	private static String APPSTORE_PRODUCTION_SERVER_HK = "appstore.tablet-hk.example";
	private static String BILLING_PRODUCTION_SERVER_HK = "billing.tablet-hk.example";
	private static String STAGING2_SERVER_HK = "stg-stable2.vendor-staging.example";
	private static String DEV_SERVER_HK = "stg-dev.vendor-staging.example";
	
	/**
	 * The comparison is exact and null-safe: a null code, "GB" or a lowercase "us" all take the
	 * final branch and get the US host.
	 */
	protected static String getUserManagementHost(Context context) {
		if ("US".equals(NabiFunction.getDefaultCountryCode()))
			return getUserManagementUSHost(context);
		else if ("CN".equals(NabiFunction.getDefaultCountryCode()))
			return getUserManagementCNHost(context);
		else if ("HK".equals(NabiFunction.getDefaultCountryCode()))
			return getUserManagementHKHost(context);
		else
			return getUserManagementUSHost(context);
	}

	/**
	 * Same country dispatch as getUserManagementHost, for the app store hosts.
	 */
	protected static String getAppStoreHost(Context context) {
		if ("US".equals(NabiFunction.getDefaultCountryCode()))
			return getAppStoreUSHost(context);
		else if ("CN".equals(NabiFunction.getDefaultCountryCode()))
			return getAppStoreCNHost(context);
		else if ("HK".equals(NabiFunction.getDefaultCountryCode()))
			return getAppStoreHKHost(context);
		else
			return getAppStoreUSHost(context);
	}

	/**
	 * Same country dispatch as getUserManagementHost, for the billing hosts.
	 */
	protected static String getBillingHost(Context context) {
		if ("US".equals(NabiFunction.getDefaultCountryCode()))
			return getBillingUSHost(context);
		else if ("CN".equals(NabiFunction.getDefaultCountryCode()))
			return getBillingCNHost(context);
		else if ("HK".equals(NabiFunction.getDefaultCountryCode()))
			return getBillingHKHost(context);
		else
			return getBillingUSHost(context);
	}
	
	/**
	 * Mode table shared by all nine regional methods. "prod" and "prod1" give production, any mode
	 * containing "staging" gives staging, and "dev" and "dev-spinlet" give dev. Anything else gets
	 * a host written inline, the same string in every regional method.
	 */
	private static String getUserManagementHKHost(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// If the app declares no meta-data, metaData is null and this line throws. If "server"
			// is absent, mode is null and the first equals throws. Both cases land in the catch
			// and return the production host.
			String mode = ai.metaData.getString("server");

			if (mode.equals("prod")) {
				return USERMANAGEMENT_PRODUCTION_SERVER_HK;
			} else if (mode.equals("prod1")) {
				// Sets the static CURLClient.showlog flag as a side effect. Nothing here sets it
				// back, so it stays true for later calls.
				CURLClient.showlog = true;
				return USERMANAGEMENT_PRODUCTION_SERVER_HK;
			} else if (mode.contains("staging")) {
				return STAGING2_SERVER_HK;
			} else if (mode.equals("dev")) {
				return DEV_SERVER_HK;
			} else if (mode.equals("dev-spinlet")) {
				return DEV_SERVER_HK;
			} else {
				// Any unlisted mode, such as "qa", ends here.
				return "stg-stable.vendor-staging.example";
			}
		} catch (Exception e) {
			System.out.println("Get Meta Data Fail");
			return USERMANAGEMENT_PRODUCTION_SERVER_HK;
		}
	}

	/**
	 * Same mode table as getUserManagementHKHost, returning app store hosts; staging goes to the
	 * shared HK staging host.
	 */
	private static String getAppStoreHKHost(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			String mode = ai.metaData.getString("server");

			if (mode.equals("prod")) {
				return APPSTORE_PRODUCTION_SERVER_HK;
			} else if (mode.equals("prod1")) {
				CURLClient.showlog = true;
				return APPSTORE_PRODUCTION_SERVER_HK;
			} else if (mode.contains("staging")) {
				return STAGING2_SERVER_HK;
			} else if (mode.equals("dev")) {
				return DEV_SERVER_HK;
			} else if (mode.equals("dev-spinlet")) {
				return DEV_SERVER_HK;
			} else {
				return "stg-stable.vendor-staging.example";
			}
		} catch (Exception e) {
			System.out.println("Get Meta Data Fail");
			return APPSTORE_PRODUCTION_SERVER_HK;
		}
	}

	/**
	 * Same mode table, returning billing hosts; only the production host differs from the other HK
	 * services.
	 */
	private static String getBillingHKHost(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			String mode = ai.metaData.getString("server");

			if (mode.equals("prod")) {
				return BILLING_PRODUCTION_SERVER_HK;
			} else if (mode.equals("prod1")) {
				CURLClient.showlog = true;
				return BILLING_PRODUCTION_SERVER_HK;
			} else if (mode.contains("staging")) {
				return STAGING2_SERVER_HK;
			} else if (mode.equals("dev")) {
				return DEV_SERVER_HK;
			} else if (mode.equals("dev-spinlet")) {
				return DEV_SERVER_HK;
			} else {
				return "stg-stable.vendor-staging.example";
			}
		} catch (Exception e) {
			System.out.println("Get Meta Data Fail");
			return BILLING_PRODUCTION_SERVER_HK;
		}
	}
	
	/**
	 * CN version of the mode table; staging uses the user management CN staging host instead of a
	 * shared one.
	 */
	private static String getUserManagementCNHost(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			String mode = ai.metaData.getString("server");

			if (mode.equals("prod")) {
				return USERMANAGEMENT_PRODUCTION_SERVER_CN;
			} else if (mode.equals("prod1")) {
				CURLClient.showlog = true;
				return USERMANAGEMENT_PRODUCTION_SERVER_CN;
			} else if (mode.contains("staging")) {
				return USERMANAGEMENT_STAGING2_SERVER_CN;
			} else if (mode.equals("dev")) {
				return DEV_SERVER_CN;
			} else if (mode.equals("dev-spinlet")) {
				return DEV_SERVER_CN;
			} else {
				return "stg-stable.vendor-staging.example";
			}
		} catch (Exception e) {
			System.out.println("Get Meta Data Fail");
			return USERMANAGEMENT_PRODUCTION_SERVER_CN;
		}
	}

	/**
	 * Same mode table with the CN app store hosts.
	 */
	private static String getAppStoreCNHost(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			String mode = ai.metaData.getString("server");

			if (mode.equals("prod")) {
				return APPSTORE_PRODUCTION_SERVER_CN;
			} else if (mode.equals("prod1")) {
				CURLClient.showlog = true;				
				return APPSTORE_PRODUCTION_SERVER_CN;
			} else if (mode.contains("staging")) {
				return APPSTORE_STAGING2_SERVER_CN;
			} else if (mode.equals("dev")) {
				return DEV_SERVER_CN;
			} else if (mode.equals("dev-spinlet")) {
				return DEV_SERVER_CN;
			} else {
				return "stg-stable.vendor-staging.example";
			}
		} catch (Exception e) {
			System.out.println("Get Meta Data Fail");
			return APPSTORE_PRODUCTION_SERVER_CN;
		}
	}

	/**
	 * Same mode table with the CN billing hosts. Every branch, including the catch, yields the
	 * same string that getBillingUSHost returns for that mode.
	 */
	private static String getBillingCNHost(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			String mode = ai.metaData.getString("server");

			if (mode.equals("prod")) {
				return BILLING_PRODUCTION_SERVER_CN;
			} else if (mode.equals("prod1")) {
				CURLClient.showlog = true;
				return BILLING_PRODUCTION_SERVER_CN;
			} else if (mode.contains("staging")) {
				return BILLING_STAGING2_SERVER_CN;
			} else if (mode.equals("dev")) {
				return DEV_SERVER_CN;
			} else if (mode.equals("dev-spinlet")) {
				return DEV_SERVER_CN;
			} else {
				return "stg-stable.vendor-staging.example";
			}
		} catch (Exception e) {
			System.out.println("Get Meta Data Fail");
			return BILLING_PRODUCTION_SERVER_CN;
		}
	}

	/**
	 * US version of the mode table; the same staging and dev hosts serve every service.
	 */
	private static String getUserManagementUSHost(Context context) {
	    try {
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	 
	        String mode = ai.metaData.getString("server");
	        
	        if (mode.equals("prod")) {
		    	return USERMANAGEMENT_PRODUCTION_SERVER_US;
	        }
	        else if (mode.equals("prod1")) {
		    	CURLClient.showlog = true;
	        	return USERMANAGEMENT_PRODUCTION_SERVER_US;
	        }
	        else if (mode.contains("staging")) {	        	
		    	return STAGING2_SERVER_US;
	        }
	        else if (mode.equals("dev")) {
		    	return DEV_SERVER_US;
	        }
	        else if (mode.equals("dev-spinlet")) {
	        	return DEV_SERVER_US;
	        }
	        else {  
	        	return "stg-stable.vendor-staging.example";
	        }
	    } catch (Exception e) {
	        System.out.println("Get Meta Data Fail");	        
	    	return USERMANAGEMENT_PRODUCTION_SERVER_US;
	    }
	}
	/**
	 * Same mode table with the US app store hosts.
	 */
	private static String getAppStoreUSHost(Context context) {
	    try {
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	 
	        String mode = ai.metaData.getString("server");
	        
	        if (mode.equals("prod")) {
		    	return APPSTORE_PRODUCTION_SERVER_US;
	        }
	        else if (mode.equals("prod1")) {
		    	CURLClient.showlog = true;
		    	return APPSTORE_PRODUCTION_SERVER_US;
	        }
	        else if (mode.contains("staging")) {
		    	return STAGING2_SERVER_US;
	        }
	        else if (mode.equals("dev")) {
		    	return DEV_SERVER_US;
	        }
	        else if (mode.equals("dev-spinlet")) {	        	
	        	return DEV_SERVER_US;
	        }
	        else {  
	        	return "stg-stable.vendor-staging.example";
	        } 	       	
	    } catch (Exception e) {
	        System.out.println("Get Meta Data Fail");	
	    	return APPSTORE_PRODUCTION_SERVER_US;
	    }
	}
	
	/**
	 * Same mode table with the US billing hosts.
	 */
	private static String getBillingUSHost(Context context) {
	    try {
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	 
	        String mode = ai.metaData.getString("server");
	        
	        if (mode.equals("prod")) {
		    	return BILLING_PRODUCTION_SERVER_US;
	        }
	        else if (mode.equals("prod1")) {
		    	CURLClient.showlog = true;
	        	return BILLING_PRODUCTION_SERVER_US;
	        } 
	        else if (mode.contains("staging")) {
		    	return STAGING2_SERVER_US;
	        }
	        else if (mode.equals("dev")) {
		    	return DEV_SERVER_US;
	        }
	        else if (mode.equals("dev-spinlet")) {
	        	return DEV_SERVER_US;
	        }
	        else {  
	        	return "stg-stable.vendor-staging.example";
	        }
	    } catch (Exception e) {
	        System.out.println("Get Meta Data Fail");
	    	return BILLING_PRODUCTION_SERVER_US;
	    }
	}
}
