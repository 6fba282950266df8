/*
 * Turns an account-detail JSON response into public fields, reading them only when the root status
 * is 0. Each field sits in its own try, so a missing key or failed decode nulls just that field.
 * Names are URL-decoded while email and countryKey are kept raw, and the nested attributes object
 * is mapped onto a Profile by parseProfile.
 */
package com.landarix.nabicontainer.net.bean;

import com.landarix.nabicontainer.util.Profile;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailBean extends BaseBean {

	private static final String EMAIL = "email";
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String COUNTRY_KEY = "countryKey";
	private static final String ATTRIBUTES = "attributes";
	private static final String USERNAME = "userName";
	private static final String ZIPCODE = "zipCode";
	private static final String TOKEN = "verifyTokenDateCreated";
	public String email;
	public String firstName;
	public String lastName;
	public String userName;
	public String countryKey;
	public boolean isVerified;
	/**
	 * Replaced by null during parse when the attributes key is missing or not an object, so
	 * callers cannot assume a status-0 bean has one.
	 */
	public Profile attributes= new Profile();

	/**
	 * Each property is URL-decoded as UTF-8 in its own try; a missing key or bad escape skips that
	 * setter, so the Profile keeps its own default for it.
	 */
	private static Profile parseProfile(JSONObject attributes) throws JSONException {
		
		Profile profile= new Profile();
		
		try{
			profile.setUserName(URLDecoder.decode(attributes.getString(USERNAME), "UTF-8"));
		}catch (Exception e) {
			
		}
		
		try{
			profile.setZipCode(URLDecoder.decode(attributes.getString(ZIPCODE), "UTF-8"));
		}catch (Exception e) {
			
		}
		try{
			profile.setShippingAddress(URLDecoder.decode(attributes.getString("shippingAddress"), "UTF-8"));
		}catch (Exception e) {
			
		}
		try{
			profile.setShippingCity(URLDecoder.decode(attributes.getString("shippingCity"), "UTF-8"));
		}catch (Exception e) {
			
		}
		try{
			profile.setShippingCountry(URLDecoder.decode(attributes.getString("shippingCountry"), "UTF-8"));
		}catch (Exception e) {
			
		}
		try{
			profile.setShippingName(URLDecoder.decode(attributes.getString("shippingName"), "UTF-8"));
		}catch (Exception e) {
			
		}
		try{
			profile.setShippingState(URLDecoder.decode(attributes.getString("shippingState"), "UTF-8"));
		}catch (Exception e) {
			
		}
		try{
			profile.setShippingZipCode(URLDecoder.decode(attributes.getString("shippingZipCode"), "UTF-8"));
		}catch (Exception e) {
			
		}
				
		return profile;
	}

	public static AccountDetailBean parse(String jsonString) throws JSONException {

		AccountDetailBean bean = new AccountDetailBean();

		JSONObject jRoot = null;
		try {
			// Unparseable input leaves jRoot null and returns the bean with the status 1 it starts
			// with.
			jRoot = new JSONObject(jsonString);
		} catch (Exception e) {
			jRoot = null;
		}

		if (jRoot != null) {

			// A missing or non-numeric status throws JSONException out of parse.
			bean.status = jRoot.getInt(STATUS);

			if (bean.status == 0) {

				try {
					bean.email = jRoot.getString(EMAIL);
				} catch (Exception e) {
					bean.email = null;
				}

				try {
					bean.firstName = URLDecoder.decode(jRoot.getString(FIRST_NAME), "UTF-8");
				} catch (Exception e) {
					bean.firstName = null;
				}

				try {
					bean.lastName = URLDecoder.decode(jRoot.getString(LAST_NAME), "UTF-8");
				} catch (Exception e) {
					bean.lastName = null;
				}

				try {
					bean.userName = URLDecoder.decode(jRoot.getString(USERNAME), "UTF-8");
				} catch (Exception e) {
					bean.userName = null;
				}
				
				try {
					bean.countryKey = jRoot.getString(COUNTRY_KEY);
				} catch (Exception e) {
					bean.countryKey = null;
				}

				try {
					bean.attributes = parseProfile(jRoot.getJSONObject(ATTRIBUTES));
				} catch (Exception e) {
					bean.attributes = null;
				}
				
				 String token = null;
				 try {
					 token = jRoot.getString(TOKEN);
				} catch (Exception e) {
				}
				// Verification is read from the presence of the token key: absent gives true, and
				// any string value gives false.
				if (token == null) {
					bean.isVerified = true;
				}else {
					bean.isVerified = false;
				}

			}

		}
		return bean;
	}

}
