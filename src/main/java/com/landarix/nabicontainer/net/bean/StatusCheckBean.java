package com.landarix.nabicontainer.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its own status instead of extending BaseBean.
 */
public class StatusCheckBean  {


	public int status = 1;
	
	/**
	 * Unparseable input leaves status at 1, so it does not read as success. A parsed body without
	 * "status" throws JSONException.
	 */
	public static StatusCheckBean parse(String jsonString) throws JSONException {
		StatusCheckBean bean = new StatusCheckBean();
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
