/*
 * Static helpers that call a user-management web service and return its raw response text. Each
 * method resolves the host through HostHelper, builds a request path under "/usermanagement" (all
 * but validateSessionAPI append the device query string from Utils), opens a new CURLClient on
 * port 443, sets the API key, any session headers and the same device and app-version headers,
 * then sends a GET or PUT and returns getResponse(). No state is shared between calls, since each
 * one creates its own client. updateUser is the only method with a JSON body, and when changing a
 * password it first calls establishSalt to hash both passwords.
 */
package com.landarix.nabicontainer.net.helper;

import android.content.Context;
import android.os.Build;

import com.landarix.nabicontainer.net.CURLClient;
import com.landarix.nabicontainer.net.JSONEncoder;
import com.landarix.nabicontainer.net.bean.SaltBean;
import com.landarix.nabicontainer.util.NabiFunction;
import com.landarix.nabicontainer.util.Profile;
import com.landarix.nabicontainer.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class UserApiHelper {
	
	/**
	 * Port shared by every request in this class.
	 */
	private static final int PORT = 443;
	
	private static final String USER_MANAGEMENT = "/usermanagement";

	private static final String PATH_COUNTRIES = USER_MANAGEMENT + "/v2/countries";
	private static final String PATH_USER = USER_MANAGEMENT + "/user";
	private static final String PATH_EMAIL = PATH_USER + "/email/";
	
	/**
	 * Header names sent with requests; the public ones are the credential headers.
	 */
	public static final String API_KEY 		= "APIKey";
	public static final String SESSION_KEY 	= "SessKey";
	public static final String AUTH_KEY 	= "AuthKey";
	public static final String USER_KEY 	= "UserKey";


	private static final String OS_VERSION  = "androidVersion";
	private static final String DEVICE_KEY 	= "deviceKey";
	private static final String DEVICE_TYPE = "deviceType";
	/**
	 * Charset for every URLEncoder call here; trimming it has no effect on this value.
	 */
	private static final String encodingCharset = "UTF-8";

	/**
	 * Fetches the country list with a body-less GET; APIKEY must be non-null because it is trimmed
	 * before use.
	 */
	public static String getCountryList( Context context, String APIKEY ) throws UnknownHostException, IOException {
		String host = HostHelper.getUserManagementHost( context );
		CURLClient curl = new CURLClient( host, PORT, PATH_COUNTRIES +"?"+ Utils.getDeviceQueryParam( context ));
		// All headers are set before send, and getResponse is read only after send.
		curl.setRequestProperty( API_KEY, APIKEY.trim() );
		curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
		curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
		curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
		curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

		curl.send( null, "GET" );
		
		return curl.getResponse();
	}
	
	/**
	 * Fetches the states of one country; countryKey is concatenated into the path as given,
	 * without URL encoding.
	 */
	public static String listStatesByCountry(  Context context, String APIKEY, String countryKey ) 
																throws UnknownHostException, IOException {
		String host = HostHelper.getUserManagementHost( context );
		CURLClient curl = new CURLClient( host, PORT, USER_MANAGEMENT +"/country/"+countryKey+"/states"+
												"?"+ Utils.getDeviceQueryParam( context ) );
		curl.setRequestProperty( API_KEY, APIKEY.trim() );
		curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
		curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
		curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
		curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

		curl.send( null, "GET" );

		return curl.getResponse();
	}
	
	/**
	 * Asks the service for the salt of a user name with a body-less PUT on the same path that
	 * getSalt reads with GET; updateUser parses this response with SaltBean.parse.
	 */
	public static String establishSalt( Context context, String APIKEY, String userName ) 
			throws UnknownHostException, IOException {
		String host = HostHelper.getUserManagementHost( context );
		String encodedMail = "";
		// UTF-8 is always supported, so the catch should not run; if it did, encodedMail would
		// stay empty and the path would contain "/email//salt".
		try {
			encodedMail = URLEncoder.encode( userName.trim(), encodingCharset.trim() );
		} catch (UnsupportedEncodingException e) {

		}

		CURLClient curl = new CURLClient( host, PORT, PATH_EMAIL +encodedMail+"/salt" + "?"+ Utils.getDeviceQueryParam( context ) );
		curl.setRequestProperty( API_KEY, APIKEY.trim() );
		curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
		curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
		curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
		curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

		curl.send( null, "PUT" );

		return curl.getResponse();
	}
	
	/**
	 * Reads the salt for a user name with a GET on the path that establishSalt uses with PUT; the
	 * user name is trimmed and URL-encoded first.
	 */
	public static String getSalt( Context context, String APIKEY, String userName ) 
			throws UnknownHostException, IOException {
		String host = HostHelper.getUserManagementHost( context );
		String encodedUserName = "";
		try {
			encodedUserName = URLEncoder.encode( userName.trim(), encodingCharset.trim() );
		} catch (UnsupportedEncodingException e) {

		}

		CURLClient curl = new CURLClient( host, PORT, PATH_EMAIL +encodedUserName+"/salt" + "?"+ Utils.getDeviceQueryParam( context ) );
		curl.setRequestProperty( API_KEY, APIKEY.trim() );
		curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
		curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
		curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
		curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

		curl.send( null, "GET" );

		return curl.getResponse();
	}

	/**
	 * Verifies a session: the session key travels in the path rather than a header, no device
	 * query string is appended, and AuthKey and UserKey are both sent as headers on a body-less
	 * PUT.
	 */
	public static String validateSessionAPI( Context context, String APIKEY, String AUTHKEY, String SESSKEY, String USERKEY ) 
																throws UnknownHostException, IOException {
		String host = HostHelper.getUserManagementHost( context );

		CURLClient curl = new CURLClient( host, PORT, USER_MANAGEMENT+"/v3/sessionverification/"+SESSKEY );
		curl.setRequestProperty( API_KEY, APIKEY.trim() );
		curl.setRequestProperty( AUTH_KEY, AUTHKEY.trim() );
		curl.setRequestProperty( USER_KEY, USERKEY.trim()  );
		curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
		curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
		curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
		curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

		curl.send( null, "PUT" );

		return curl.getResponse();
	}

	/**
	 * Sends a PUT with a JSON body holding only the fields that were supplied. A non-blank
	 * userName becomes "email" and takes priority, so the password fields are then ignored even if
	 * given. Any exception inside, including a host lookup failure, is rethrown as a new
	 * IOException without message or cause.
	 */
	public static String updateUser( Context context, String APIKEY, String AUTHKEY, String SESSKEY, String USERKEY,
			String oldMail, String userName, String firstName, String lastName, String oldPassword, String newPassword, 
			String countryKey, Profile profile ) throws UnknownHostException, IOException {
		try
		{
			String host = HostHelper.getUserManagementHost( context );
			// The user key goes into the path, and the session key is sent separately under the
			// SessKey header.
			String path = PATH_USER+"/"+USERKEY+"?"+ Utils.getDeviceQueryParam( context );
			CURLClient curl = new CURLClient( host, PORT, path );
			curl.setRequestProperty( API_KEY, APIKEY.trim() );
			curl.setRequestProperty( AUTH_KEY, AUTHKEY.trim() );
			curl.setRequestProperty( SESSION_KEY, SESSKEY.trim() );
			curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
			curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
			curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
			curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
			curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
			curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

			JSONEncoder json = new JSONEncoder();
			
			if( userName != null && userName.trim().length() > 0 )
				json.put( "email", userName.trim() );
			else if( oldPassword != null && newPassword != null && oldPassword.trim().length() > 0 && newPassword.trim().length() > 0 ){
				// oldMail must be non-null here; otherwise b stays null, the hashing below throws,
				// and the catch turns that into an IOException.
				SaltBean b = null;
				if( oldMail != null )
					b = SaltBean.parse( establishSalt( context, APIKEY.trim(), oldMail.trim() ) );
				// Each password is hashed together with the trimmed salt, e.g. old password " pw "
				// and salt "s1" give getSHA256("pws1"); the same salt is used for the new
				// password.
				json.put( "password", Utils.getSHA256( oldPassword.trim()+ b.salt.trim() ) );
				json.put( "newPassword", Utils.getSHA256( newPassword.trim()+ b.salt.trim() ) );
			}
			// First and last names are URL-encoded before they go into the JSON, so "Ann Lee" is
			// stored as "Ann+Lee"; email and countryKey are sent unencoded.
			if( firstName != null && firstName.trim().length() > 0 )
				json.put( "firstName", URLEncoder.encode( firstName.trim(), encodingCharset ) );
			if( lastName != null && lastName.trim().length() > 0 )
				json.put( "lastName", URLEncoder.encode( lastName.trim(), encodingCharset ) );
			if( countryKey != null && countryKey.trim().length() > 0 )
				json.put( "countryKey", countryKey.trim() );
			// The profile user name is added only when it is non-blank, and it is URL-encoded like
			// the other names.
			if( profile != null && profile.getUserName() != null && profile.getUserName().trim().length() > 0 )
				json.put( "userName", URLEncoder.encode( profile.getUserName().trim(), encodingCharset ) );
			
			// The nested attributes object is added whenever a profile is given, even if it ends
			// up empty. Its fields only need to be non-null, so blank strings are sent, and
			// zipCode is the only one that is not URL-encoded.
			if( profile != null) {
				JSONEncoder attributes = new JSONEncoder();
				if( profile.getZipCode() != null )
					attributes.put( "zipCode", profile.getZipCode().trim() );
				if( profile.getShippingAddress() != null )
					attributes.put( "shippingAddress", URLEncoder.encode( profile.getShippingAddress().trim(), encodingCharset ) );
				if( profile.getShippingCity() != null )
					attributes.put( "shippingCity", URLEncoder.encode( profile.getShippingCity().trim(), encodingCharset ) );
				if( profile.getShippingCountry() != null )
					attributes.put( "shippingCountry", URLEncoder.encode( profile.getShippingCountry().trim(), encodingCharset ) );
				if( profile.getShippingName() != null )
					attributes.put( "shippingName", URLEncoder.encode( profile.getShippingName().trim(), encodingCharset ) );
				if( profile.getShippingState() != null )
					attributes.put( "shippingState", URLEncoder.encode( profile.getShippingState().trim(), encodingCharset ) );
				if( profile.getShippingZipCode() != null )
					attributes.put( "shippingZipCode", URLEncoder.encode( profile.getShippingZipCode().trim(), encodingCharset ) );
				json.put( "attributes", attributes );
			}

			// The encoded JSON string is the request body; getResponse returns the service's reply
			// text unchanged.
			curl.send( json.encode(), "PUT" );

			return curl.getResponse();
		} catch ( Exception e ) {
			throw new IOException( );
		}
	}
	
	/**
	 * Looks up a user by user name with a GET; the SESSKEY argument is sent under the AuthKey
	 * header name, not SessKey.
	 */
	public static String findUserByUserName( Context context, String APIKEY, String SESSKEY, String USERNAME ) 
																				throws UnknownHostException, IOException {
		String host = HostHelper.getUserManagementHost( context );
		String encodedMail = "";
		try {
			// If encoding failed, the path would end in "/username/" followed directly by the
			// query string.
			encodedMail = URLEncoder.encode( USERNAME.trim(), encodingCharset.trim() );
		} catch (UnsupportedEncodingException e) {

		}
		
		CURLClient curl = new CURLClient( host, PORT, PATH_USER+"/username/"+encodedMail + "?"+ Utils.getDeviceQueryParam( context ) );
		curl.setRequestProperty( API_KEY, APIKEY.trim() );
		curl.setRequestProperty( AUTH_KEY, SESSKEY.trim() );
		curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
		curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
		curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
		curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

		curl.send( null, "GET" );

		return curl.getResponse();
	}
	
	/**
	 * Reads account details with a GET on the same path that updateUser writes with PUT; the
	 * SESSKEY argument is sent under the AuthKey header name, and the argument order is USERKEY
	 * before SESSKEY.
	 */
	public static String retrieveAccountDetail( Context context, String APIKEY, String USERKEY, String SESSKEY ) 
																			throws UnknownHostException, IOException {
		String host = HostHelper.getUserManagementHost( context );
		
		CURLClient curl = new CURLClient( host, PORT, PATH_USER+"/"+USERKEY + "?"+ Utils.getDeviceQueryParam( context ) );
		curl.setRequestProperty( API_KEY, APIKEY.trim() );
		curl.setRequestProperty( AUTH_KEY, SESSKEY.trim() );
		curl.setRequestProperty( OS_VERSION, Build.VERSION.RELEASE.trim() );
		curl.setRequestProperty( DEVICE_TYPE, Utils.getMODELID().trim() );
		curl.setRequestProperty( DEVICE_KEY, Utils.getSerialId().trim() );
		curl.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		curl.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		curl.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME( context ));

		curl.send( null, "GET" );

		return curl.getResponse();
	}

}
