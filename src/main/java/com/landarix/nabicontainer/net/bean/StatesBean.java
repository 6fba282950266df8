/*
 * Parses a JSON reply into a country's name and key plus an array of states, each with a code, a
 * name and a display format. parse reads "status" and, only when it is 0, the other fields,
 * handing the "states" array to parseArray.
 */
package com.landarix.nabicontainer.net.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatesBean extends BaseBean {
	private static final String STATES = "states";
	private static final String COUNTRY_NAME = "countryName";
	private static final String COUNTRY_KEY = "countryKey";
	private static final String STATE_CODE = "stateCode";
	private static final String STATE_NAME = "stateName";
	private static final String DISPLAY_FORMAT = "displayFormat";

	public String countryName;
	public String countryKey;
	public State[] states;

	public static StatesBean parse(String jsonString) throws JSONException {
		StatesBean bean = new StatesBean();
		JSONObject jRoot = null;

	    try { 
	        jRoot = new JSONObject(jsonString); 
	      } catch (Exception e) {
	        jRoot = null;
            e.printStackTrace();
	      } 
		
		if (jRoot != null) {
            bean.status = jRoot.getInt("status");
            if (bean.status == 0) {
    			// A missing countryName or countryKey is ignored silently, leaving the field null.
    			try {
    				bean.countryName = jRoot.getString(COUNTRY_NAME);
    			} catch (Exception e) {
    			}    			
    			try {
    				bean.countryKey = jRoot.getString(COUNTRY_KEY);
    			} catch (Exception e) {
    			}     	
    			try {
    				// A missing "states" key or a non-object element makes states null rather than
    				// empty.
    				bean.states = parseArray(jRoot.getJSONArray(STATES));
        		} catch (Exception e) {
        			bean.states = null;
                    e.printStackTrace();
        		}
            } 
        } 
		
		return bean;
	}

	private static State[] parseArray(JSONArray jArray) throws JSONException {
		// The result keeps the JSON array's length. An element lacking stateCode, stateName or
		// displayFormat leaves its slot null, so three elements with the second incomplete give
		// [s0, null, s2].
		State[] array = new State[jArray.length()];
		if (jArray != null && jArray.length() > 0) {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject obj = jArray.getJSONObject(i);
				State state = new State();
				try {
					state.stateCode =  obj.getString(STATE_CODE);
					state.stateName = obj.getString(STATE_NAME);
					state.displayFormat = obj.getString(DISPLAY_FORMAT);
					array[i] = state;
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		}
		return array;
	}

	public static class State {
		public String stateCode;
		public String stateName;
		public String displayFormat;
	}
}
