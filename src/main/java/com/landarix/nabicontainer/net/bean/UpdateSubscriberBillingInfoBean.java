package com.landarix.nabicontainer.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its own status instead of extending BaseBean.
 */
public class UpdateSubscriberBillingInfoBean  {


	public int status = 1;
	
	/**
	 * Unparseable input leaves status at 1, so it does not read as success. A missing "status" key
	 * throws JSONException.
	 */
	public static UpdateSubscriberBillingInfoBean parse(String jsonString) throws JSONException {
		UpdateSubscriberBillingInfoBean bean = new UpdateSubscriberBillingInfoBean();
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
