/*
 * Reads "status" and, when it is 0, the "salt" string from a JSON reply.
 */
package com.landarix.nabicontainer.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SaltBean extends BaseBean {
	private static final String SALT = "salt";

	public String salt;

	public static SaltBean parse(String jsonString) throws JSONException {
		SaltBean bean = new SaltBean();
		// Preset to an empty string, so a failed parse, a non-zero status and a missing "salt" all
		// leave "" instead of null.
		bean.salt = "";
		JSONObject jRoot = null;

	    try { 
	        jRoot = new JSONObject(jsonString); 
	      } catch (Exception e) {
	        jRoot = null;
            e.printStackTrace();
	      } 
		
		if (jRoot != null) {
            // A missing "status" throws JSONException out of parse.
            bean.status = jRoot.getInt("status");
            if (bean.status == 0) {
    			try {
    				bean.salt = jRoot.getString(SALT);
    			} catch (Exception e) {
    				bean.salt = "";
                    e.printStackTrace();
    			}            	
            } 
		}
		
		return bean;
	}

}
