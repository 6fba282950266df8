/*
 * Reads only "status" from a JSON reply. Text that fails to parse leaves status as BaseBean sets
 * it, and a missing or non-numeric "status" throws JSONException to the caller.
 */
package com.landarix.nabicontainer.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBean extends BaseBean {

	public static EmailBean parse(String jsonString) throws JSONException {
		EmailBean bean = new EmailBean();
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
