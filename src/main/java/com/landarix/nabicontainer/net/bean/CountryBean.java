/*
 * Parses a JSON reply into a CountryBean. parse reads "status" and, only when it is 0, the default
 * country key and an insertion-ordered map that parseArray builds from the "countries" array,
 * keyed by each entry's countryKey. Errors are printed and swallowed field by field, so callers
 * must check status and null fields.
 */
package com.landarix.nabicontainer.net.bean;

import com.landarix.nabicontainer.util.Country;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryBean extends BaseBean {
	private static final String DEFAULT_COUNTRY_KEY = "defaultCountryKey";
	private static final String COUNTRIES = "countries";
	private static final String COUNTRY_KEY = "countryKey";
	private static final String CURRENCY = "currencyISO";
	private static final String NAME = "countryName";

	public String defaultCountryKey;	
	/**
	 * Keyed by Country.key in array order. It is empty after a failed or non-zero parse, but null
	 * when the "countries" array is missing or malformed.
	 */
	public LinkedHashMap<String, Country> countries;

	public CountryBean() {
		countries = new LinkedHashMap<String, Country>();
	}



	/**
	 * Returns an empty map for a null or empty array and skips any entry missing one of the three
	 * keys. A non-object element throws out of here, and parse then sets countries to null.
	 */
	private static LinkedHashMap<String, Country> parseArray(JSONArray jArray) throws JSONException {
        LinkedHashMap<String, Country> countries = new LinkedHashMap<String, Country>();
		if (jArray != null && jArray.length() > 0) {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject obj = jArray.getJSONObject(i);	
				
				try {					
					Country country = new Country();
					country.key = obj.getString(COUNTRY_KEY);
					country.name = obj.getString(NAME);
					country.currency = obj.getString(CURRENCY);
					// A repeated countryKey replaces the earlier Country but keeps its first
					// position: keys A, B, A give the order A, B, with the second A's values.
					countries.put(country.key, country);
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		}
		return countries;
	}

	public static CountryBean parse(String jsonString) throws JSONException {
		CountryBean bean = new CountryBean();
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
            	
    			try {
    				bean.defaultCountryKey = jRoot.getString(DEFAULT_COUNTRY_KEY);
    			} catch (Exception e) {
    				bean.defaultCountryKey = null;
                    e.printStackTrace();
    			}    			
    			
    			try {
    				bean.countries = parseArray(jRoot.getJSONArray(COUNTRIES));
        		} catch (Exception e) {
        			bean.countries = null;
                    e.printStackTrace();
        		}
            } 
        } 
		
		return bean;
	}

}
