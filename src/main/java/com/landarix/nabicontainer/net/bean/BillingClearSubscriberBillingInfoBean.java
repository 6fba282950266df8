package com.landarix.nabicontainer.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClearSubscriberBillingInfoBean {

	public int status = 1; 


	/**
	 * Unparseable input is printed and leaves status at 1, as in BaseBean, so it does not read as
	 * success; this class does not extend BaseBean. A root without "status" throws JSONException.
	 */
	public static BillingClearSubscriberBillingInfoBean parse(String jsonString)
			throws JSONException {

		BillingClearSubscriberBillingInfoBean bean = new BillingClearSubscriberBillingInfoBean();
		JSONObject jRoot = null;
		try {
			jRoot = new JSONObject(jsonString);
		} catch (Exception e) {
			jRoot = null;
			e.printStackTrace();
		}

		if (jRoot != null) {
			
			bean.status = jRoot.getInt("status");

		}
		
		return bean;

	}

}
