/*
 * Parses a JSON reply into a status plus three keys, which are read only when status is 0. Each
 * key is read on its own, so a missing one becomes null without affecting the others.
 */
package com.landarix.nabicontainer.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does not extend BaseBean, so it carries its own status field.
 */
public class SetUpUpdateBillingInformationSessionBean {

	/**
	 * Starts at 1 so that unparseable input does not read as 0, which means success.
	 */
	public int status = 1;
	public String userKey;
	public String authKey;
	public String sessionKey;

	public static SetUpUpdateBillingInformationSessionBean parse(String jsonString) throws JSONException {
		SetUpUpdateBillingInformationSessionBean bean = new SetUpUpdateBillingInformationSessionBean();
		JSONObject jRoot = null;

	    try { 
	        jRoot = new JSONObject(jsonString); 
	      } catch (Exception e) {
	        jRoot = null;
            e.printStackTrace();
	      } 
		
		if (jRoot != null) {
            // A missing or non-numeric "status" throws JSONException past the per-key catches
            // below.
            bean.status = jRoot.getInt("status");
            if (bean.status == 0) {
            	try {
                	bean.userKey = jRoot.getString("userKey");
    			} catch (Exception e) {
    				bean.userKey = null;
    			}
            	try {
                	// The JSON name "authorizationKey" fills authKey, while the other two JSON
                	// names match their fields.
                	bean.authKey = jRoot.getString("authorizationKey");
    			} catch (Exception e) {
    				bean.authKey = null;
    			}
            	try {
                	bean.sessionKey = jRoot.getString("sessionKey");
    			} catch (Exception e) {
    				bean.sessionKey = null;
    			}
            } 
		}
		
		return bean;
	}
}
