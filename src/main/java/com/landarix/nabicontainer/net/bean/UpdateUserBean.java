/*
 * Reads "status" from a JSON reply and, for any non-zero value, fills errorMsg from BaseBean's
 * getErrorMessage.
 */
package com.landarix.nabicontainer.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserBean extends BaseBean {

	public static UpdateUserBean parse(String jsonString) throws JSONException {
		UpdateUserBean bean = new UpdateUserBean();
		JSONObject jRoot = null;
		
	    try { 
	        jRoot = new JSONObject(jsonString); 
	      } catch (Exception e) {
	        jRoot = null;
            e.printStackTrace();
	      } 
		
		if (jRoot != null) {
            // A missing or non-numeric "status" throws JSONException to the caller.
            bean.status = jRoot.getInt("status");
            // Status 0 leaves errorMsg untouched. If the lookup throws, errorMsg is set to null
            // and the error is printed.
            if (bean.status != 0) {
                try {
                    bean.errorMsg = getErrorMessage(bean.status);
                } catch (Exception e) {
                    bean.errorMsg = null;
                    e.printStackTrace();
                }
            }
        } 
		return bean;
	}

}
