/*
 * Wraps calls to the user-management, billing-proxy and app-store HTTPS services as static
 * methods, each opening one CURLClient on port 443 to a host that HostHelper picks from the
 * Context. Each request method follows the same order: build the path, set the device headers and
 * any key headers, optionally build a JSON body with JSONEncoder, call send with an HTTP verb,
 * then return getResponse() as a raw string for the caller to parse. The device headers are the OS
 * release, model id, serial id, app version, edition and app name. checkServer is the one
 * exception: it returns a boolean combined from ServerCheck and ServiceCheck instead of making a
 * request here.
 */
package com.landarix.nabicontainer.net.helper;

import android.content.Context;
import android.os.Build;

import com.landarix.nabicontainer.ServerCheck;
import com.landarix.nabicontainer.ServiceCheck;
import com.landarix.nabicontainer.net.CURLClient;
import com.landarix.nabicontainer.net.JSONEncoder;
import com.landarix.nabicontainer.util.NabiFunction;
import com.landarix.nabicontainer.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * All members are static, and the header-name constants below are shared by the request methods,
 * so renaming one changes the header sent by every method that uses it.
 */
public class BillingApiHelper
{
	/**
	 * Every CURLClient built in this class uses this port, the standard HTTPS port.
	 */
	private static final int PORT = 443;
	public static String HOST_BILLING = "";
	/**
	 * These three names are HTTP header names. Their values come from the callers' keys and are
	 * trimmed before they are set.
	 */
	public static final String API_KEY = "APIKey";
	public static final String SESSION_KEY = "SessKey";
	public static final String AUTH_KEY = "AuthKey";
	/**
	 * Header names for the device serial id, model id and Android release, which every request
	 * method sends.
	 */
	private static final String DEVICE_KEY = "deviceKey";
	private static final String DEVICE_TYPE = "deviceType";
	private static final String OS_VERSION = "androidVersion";

	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String CURRENCY = "purchaseCurrency";

	/**
	 * Header name for the flag in retrieveBillingSummary. The boolean goes out as the text "true"
	 * or "false".
	 */
	public static final String NEED_CYBS_SESS = "needCybsSess";

    /**
     * Fetches the user's billing summary from the app-store host with a GET. The response string
     * is returned unparsed.
     */
    public static String retrieveBillingSummary(final Context context, String apiKey, String authKey, String sessKey, String userKey,
                                                boolean needCybsSess) throws UnknownHostException, IOException
    {
        // userKey is inserted untrimmed between "/user/" and "/billing", and the device query
        // string from Utils follows the "?".
        String path = "/appstore/v2/user/" + userKey + "/billing" + "?"
                + Utils.getDeviceQueryParam(context);

        CURLClient connection = new CURLClient(HostHelper.getAppStoreHost(context), PORT, path);
        // String.valueOf turns the flag into "true" or "false" for the header value.
        connection.setRequestProperty(NEED_CYBS_SESS, String.valueOf(needCybsSess));
        // trim() is called on each key, so apiKey, authKey and sessKey must be non-null or a
        // NullPointerException is thrown before any request is sent.
        connection.setRequestProperty(API_KEY, apiKey.trim());
        connection.setRequestProperty(AUTH_KEY, authKey.trim());
        connection.setRequestProperty(SESSION_KEY, sessKey.trim());
        connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
        connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
        connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
        connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
        connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
        connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
        // A GET carries no body, so null is passed as the payload.
        connection.send(null, "GET");

        return connection.getResponse();
    }

	/**
	 * Status probe for the billing-proxy host. Only device headers are sent, with no API, auth or
	 * session key.
	 */
	public static String statusCheck(final Context context) throws UnknownHostException, IOException
	{
		String path = "/billingproxy/status";
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(context), PORT, path);
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		connection.send(null, "GET");
		return connection.getResponse();

	}

	/**
	 * Same probe as statusCheck, but sent to the user-management host at its own status path.
	 */
	public static String statusCheckAPI(final Context context) throws UnknownHostException, IOException
	{
		String path = "/usermanagement/status";
		CURLClient connection = new CURLClient(HostHelper.getUserManagementHost(context), PORT, path);
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		connection.send(null, "GET");

		return connection.getResponse();
	}

	/**
	 * Sends a full billing profile for a device that has no user session, addressed by the device
	 * identifier in the path. The body is sent with PUT, and the response is returned as a string.
	 */
	public static String billingCOPPANoSession(final Context context, String apiKey, String email, String firstName, String lastName,
			String creditCardName, String addr1, String addr2, String city, String state, String zip, String country, String phone,
			String creditCardId, String cvs, String year, String month, String currency, String identifier) throws UnknownHostException,
			IOException
	{
		// identifier is trimmed, so it must be non-null. Surrounding spaces, as in " abc ", become
		// "abc" in the path.
		String path = "/billingproxy/v3/agreement/comply/agreement/nosession/tabletuniquekey/" + identifier.trim();
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(context), PORT, path);

		connection.setRequestProperty(API_KEY, apiKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));

		// The body is built field by field, and encode() serializes it just before send.
		JSONEncoder jsonRequest = new JSONEncoder();
		
		// Names, address lines, city, state, zip and card name are URL-encoded before they are
		// put, so each must be non-null on entry. UTF-8 form encoding turns a space into '+', so
		// "Mary Ann" is stored as "Mary+Ann".
		firstName = URLEncoder.encode(firstName, "UTF-8");
		jsonRequest.put("firstname", (firstName == null ? "" : firstName));
		
		lastName = URLEncoder.encode(lastName, "UTF-8");
		jsonRequest.put("lastname", (lastName == null ? "" : lastName));

	    // Email, phone, country, card number and cvs are put as given, without URL encoding, with
	    // null replaced by an empty string.
	    jsonRequest.put("email", (email == null ? "" : email));
		jsonRequest.put("phonenum", (phone == null ? "" : phone));
		
		addr1 = URLEncoder.encode(addr1, "UTF-8");
		jsonRequest.put("billingAddress", (addr1 == null ? "" : addr1));
		
		addr2 = URLEncoder.encode(addr2, "UTF-8");
		jsonRequest.put("billingAddress2", (addr2 == null ? "" : addr2));
		
		city = URLEncoder.encode(city, "UTF-8");
		jsonRequest.put("billingCity", (city == null ? "" : city));
		
		state = URLEncoder.encode(state, "UTF-8");
		jsonRequest.put("billingState", (state == null ? "" : state));

		jsonRequest.put("billingCountry", (country == null ? "" : country));
		
		zip = URLEncoder.encode(zip, "UTF-8");
		jsonRequest.put("zipcode", (zip == null ? "" : zip));
		
		creditCardName = URLEncoder.encode(creditCardName, "UTF-8");
		jsonRequest.put("nameoncard", (creditCardName == null ? "" : creditCardName));
		
		jsonRequest.put("creditCard", (creditCardId == null ? "" : creditCardId));

		// Month comes first and year second, joined without a separator: month "07" and year
		// "2025" give "072025".
		jsonRequest.put("expiredate", (month + year) == null ? "" : (month + year));

		jsonRequest.put("cvs", (cvs == null ? "" : cvs));


		// This flag is always sent as the string "true" in the billing bodies.
		jsonRequest.put("needhalfdollar", "true");

		// The currency is chosen by device model, not by the passed value
		currency = "USD";
		// The table is rebuilt on each call. A model id missing from it keeps the "USD" default
		// set above.
		HashMap<String, String> currencyByModel = new HashMap<String, String>();
		currencyByModel.put("NABI2-NV7A", "USD");
		currencyByModel.put("NABI2-NV7A-CA", "USD");
		currencyByModel.put("NABI2-NV7A-UK", "GBP");
		currencyByModel.put("NABI2-NV7A-IE", "EUR");
		currencyByModel.put("NABI2-NV7A-KR", "KRW");
		// The lookup uses the untrimmed model id, while the headers use the trimmed one. For
		// example, "NABI2-NV7A-UK" gives "GBP", and "NABI2-NV7A-UK " with a trailing space is not
		// found, so it stays "USD".
		if(currencyByModel.containsKey(Utils.getMODELID()))
				currency = currencyByModel.get(Utils.getMODELID());
		jsonRequest.put("currency", currency);

		// PUT is the verb the billing-proxy agreement paths are called with here.
		connection.send(jsonRequest.encode(), "PUT");

		return connection.getResponse();
	}

	/**
	 * Opens a user session by POSTing credentials to the user-management host. The raw response is
	 * returned for the caller to read the keys from.
	 */
	public static String logInAPI(final Context context, String apiKey, String email, String pw, String emailVerifyAddress, String emailVerifyCode) throws UnknownHostException,
			IOException
	{
		String path = "/usermanagement/v3/session";
		CURLClient connection = new CURLClient(HostHelper.getUserManagementHost(context), PORT, path);
		connection.setRequestProperty(API_KEY, apiKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));

		JSONEncoder jsonRequest = new JSONEncoder();
		// Email and password go into the body as given, with no URL encoding and no null-to-empty
		// replacement.
		jsonRequest.put("email", email);
		jsonRequest.put("password", pw);
		// The serial id is sent twice: as the deviceKey header and again as deviceKey in the body.
		jsonRequest.put("deviceKey", Utils.getSerialId().trim());
		if(emailVerifyAddress != null && !emailVerifyAddress.equals(""))
			jsonRequest.put("emailVerifyAddress", emailVerifyAddress);
		if(emailVerifyCode != null && !emailVerifyCode.equals(""))
			jsonRequest.put("emailVerifyCode", emailVerifyCode);

		connection.send(jsonRequest.encode(), "POST");

		return connection.getResponse();
	}

	/**
	 * Creates a user account with a POST to the user-management host. The device, license and
	 * child details travel in one JSON body.
	 */
	public static String createUserAPI(final Context context, final String apiKey, final String email, final String pw, String firstname,
			String lastname, final String parentgender, final String licence, final String serialid, String username,
			final String birth, final String kidgender, String emailVerifyAddress, String emailVerifyCode) throws UnknownHostException, IOException
	{
		String path = "/usermanagement/v3/user";
		CURLClient connection = new CURLClient(HostHelper.getUserManagementHost(context), PORT, path);
		connection.setRequestProperty(API_KEY, apiKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		// The wideVineKey header takes the caller's serialid untrimmed, separately from the
		// deviceKey header, which comes from Utils.getSerialId().
		connection.setRequestProperty("wideVineKey", serialid);

		JSONEncoder jsonRequest = new JSONEncoder();
		jsonRequest.put("email", email);
		
		// firstname, lastname and username are URL-encoded, so they must be non-null. Email,
		// password, gender, license and birthday are sent as given.
		firstname = URLEncoder.encode(firstname, "UTF-8");
		jsonRequest.put("firstName", firstname);
		
		lastname = URLEncoder.encode(lastname, "UTF-8");
		jsonRequest.put("lastName", lastname);
		
		jsonRequest.put("password", pw);
		jsonRequest.put("parentGender", parentgender);
		// deviceKey and deviceType in the body repeat the trimmed serial and model id already sent
		// as headers.
		jsonRequest.put("deviceKey", Utils.getSerialId().trim());
		jsonRequest.put("deviceType", Utils.getMODELID().trim());
		jsonRequest.put("licenseVersion", licence);

		username = URLEncoder.encode(username, "UTF-8");
		jsonRequest.put("displayName", username);
		jsonRequest.put("birthday", birth);
		jsonRequest.put("gender", kidgender);
		// The same optional rule as in logInAPI applies: a null or empty value omits the field
		// entirely.
		if(emailVerifyAddress != null && !emailVerifyAddress.equals(""))
			jsonRequest.put("emailVerifyAddress", emailVerifyAddress);
		if(emailVerifyCode != null && !emailVerifyCode.equals(""))
			jsonRequest.put("emailVerifyCode", emailVerifyCode);
		connection.send(jsonRequest.encode(), "POST");

		return connection.getResponse();
		
	}

	/**
	 * Sends the same headers and body as createUserAPI, and differs only in the path ending
	 * "/userpar". Any field added to one method must also be added to the other to keep them in
	 * step.
	 */
	public static String createUserParallelAPI(final Context context, final String apiKey, final String email, final String pw, String firstname,
			String lastname, final String parentgender, final String licence, final String serialid, String username,
			final String birth, final String kidgender, String emailVerifyAddress, String emailVerifyCode) throws UnknownHostException, IOException
	{
		String path = "/usermanagement/v3/userpar";
		CURLClient connection = new CURLClient(HostHelper.getUserManagementHost(context), PORT, path);
		connection.setRequestProperty(API_KEY, apiKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		connection.setRequestProperty("wideVineKey", serialid);

		JSONEncoder jsonRequest = new JSONEncoder();
		jsonRequest.put("email", email);
		
		// These three values are URL-encoded, so a null name or username throws before the request
		// is built.
		firstname = URLEncoder.encode(firstname, "UTF-8");
		jsonRequest.put("firstName", firstname);
		
		lastname = URLEncoder.encode(lastname, "UTF-8");
		jsonRequest.put("lastName", lastname);
		
		jsonRequest.put("password", pw);
		jsonRequest.put("parentGender", parentgender);
		jsonRequest.put("deviceKey", Utils.getSerialId().trim());
		jsonRequest.put("deviceType", Utils.getMODELID().trim());
		jsonRequest.put("licenseVersion", licence);

		username = URLEncoder.encode(username, "UTF-8");
		jsonRequest.put("displayName", username);
		jsonRequest.put("birthday", birth);
		jsonRequest.put("gender", kidgender);

		// The verification fields are omitted when null or empty, as in createUserAPI.
		if(emailVerifyAddress != null && !emailVerifyAddress.equals(""))
			jsonRequest.put("emailVerifyAddress", emailVerifyAddress);
		if(emailVerifyCode != null && !emailVerifyCode.equals(""))
			jsonRequest.put("emailVerifyCode", emailVerifyCode);

		connection.send(jsonRequest.encode(), "POST");

		return connection.getResponse();
	}

	/**
	 * Sends a billing profile for a signed-in user, with the user key in the path and the API,
	 * auth and session keys as headers, using PUT.
	 */
	public static String billingCOPPAWithSession(final Context context, String apiKey, String authKey, String sessionKey, String usrKey,
			String email, String firstName, String lastName, String creditCardName, String addr1, String addr2, String city, String state,
			String zip, String country, String phone, String creditCardId, String cvs, String year, String month, String currencyCode)
			throws UnknownHostException, IOException
	{
		// usrKey is trimmed into the path, so it must be non-null, like the three key arguments
		// trimmed below.
		String path = "/billingproxy/v3/agreement/subscriber/user/" + usrKey.trim();

		CURLClient connection = new CURLClient(HostHelper.getBillingHost(context), PORT, path);

		connection.setRequestProperty(API_KEY, apiKey.trim());
		connection.setRequestProperty(AUTH_KEY, authKey.trim());
		connection.setRequestProperty(SESSION_KEY, sessionKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		JSONEncoder jsonRequest = new JSONEncoder();

		// The field handling matches billingCOPPANoSession: the same fields are URL-encoded, and
		// the same fields are put raw with null replaced by an empty string.
		firstName = URLEncoder.encode(firstName, "UTF-8");
		jsonRequest.put("firstname", (firstName == null ? "" : firstName));
		
		lastName = URLEncoder.encode(lastName, "UTF-8");
		jsonRequest.put("lastname", (lastName == null ? "" : lastName));

	    jsonRequest.put("email", (email == null ? "" : email));
		jsonRequest.put("phonenum", (phone == null ? "" : phone));
		
		addr1 = URLEncoder.encode(addr1, "UTF-8");
		jsonRequest.put("billingAddress", (addr1 == null ? "" : addr1));
		
		addr2 = URLEncoder.encode(addr2, "UTF-8");
		jsonRequest.put("billingAddress2", (addr2 == null ? "" : addr2));
		
		city = URLEncoder.encode(city, "UTF-8");
		jsonRequest.put("billingCity", (city == null ? "" : city));
		
		state = URLEncoder.encode(state, "UTF-8");
		jsonRequest.put("billingState", (state == null ? "" : state));

		jsonRequest.put("billingCountry", (country == null ? "" : country));
		
		zip = URLEncoder.encode(zip, "UTF-8");
		jsonRequest.put("zipcode", (zip == null ? "" : zip));
		
		creditCardName = URLEncoder.encode(creditCardName, "UTF-8");
		jsonRequest.put("nameoncard", (creditCardName == null ? "" : creditCardName));
		
		jsonRequest.put("creditCard", (creditCardId == null ? "" : creditCardId));

		// The month is written before the year, as in the no-session method.
		jsonRequest.put("expiredate", (month + year) == null ? "" : (month + year));

		jsonRequest.put("cvs", (cvs == null ? "" : cvs));

		jsonRequest.put("needhalfdollar", "true");

		// The currency comes only from the model table. For example, "NABI2-NV7A-KR" gives "KRW",
		// and an unlisted model keeps "USD".
		String currency = "USD";
		HashMap<String, String> currencyByModel = new HashMap<String, String>();
		currencyByModel.put("NABI2-NV7A", "USD");
		currencyByModel.put("NABI2-NV7A-CA", "USD");
		currencyByModel.put("NABI2-NV7A-UK", "GBP");
		currencyByModel.put("NABI2-NV7A-IE", "EUR");
		currencyByModel.put("NABI2-NV7A-KR", "KRW");
		if(currencyByModel.containsKey(Utils.getMODELID()))
			currency = currencyByModel.get(Utils.getMODELID());

		jsonRequest.put("currency", currency);

		connection.send(jsonRequest.encode(), "PUT");

		return connection.getResponse();
	}

    /**
     * Reads the protection plan price from the app-store host with a GET that carries the session
     * headers and no body.
     */
    public static String getNabiProtectionPrice(final Context context, String apiKey,
                                                String authKey, String sessionKey) throws UnknownHostException, IOException
    {
        String path = "/appstore/v3/nabiprotection/price";

        CURLClient connection = new CURLClient(HostHelper.getAppStoreHost(context), PORT, path);

        connection.setRequestProperty(API_KEY, apiKey.trim());
        connection.setRequestProperty(AUTH_KEY, authKey.trim());
        connection.setRequestProperty(SESSION_KEY, sessionKey.trim());
        connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
        connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
        connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
        connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
        connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
        connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
        connection.send(null, "GET");

        return connection.getResponse();
    }

    /**
     * Buys a protection plan for a user. Both ids form the path, and the request is a PUT with no
     * body.
     */
    public static String purchaseNabiProtection(final Context context, String apiKey,
                                                String authKey, String sessionKey, String usrKey,
                                                String planID) throws UnknownHostException, IOException
    {
        // Neither id is trimmed. For example, usrKey "u1" and planID "p2" give
        // "/appstore/v3/nabiprotection/purchase/user/u1/planId/p2".
        String path = "/appstore/v3/nabiprotection/purchase/user/" + usrKey + "/planId/" + planID;

        CURLClient connection = new CURLClient(HostHelper.getAppStoreHost(context), PORT, path);

        connection.setRequestProperty(API_KEY, apiKey.trim());
        connection.setRequestProperty(AUTH_KEY, authKey.trim());
        connection.setRequestProperty(SESSION_KEY, sessionKey.trim());
        connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
        connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
        connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
        connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
        connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
        connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
        connection.send(null, "PUT");

        return connection.getResponse();
    }

	/**
	 * POSTs email and password to the billing-proxy host to start a session for changing billing
	 * details. The response is returned unparsed.
	 */
	public static String setUpUpdateBillingInformationSession(final Context context, String apiKey, String email, String pw) throws UnknownHostException,
			IOException
	{
		String path = "/billingproxy/v3/subscriber/billinginfo/session";
		// The host string is trimmed before use, so whitespace around it never reaches CURLClient.
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(context).trim(), PORT, path.trim());
		connection.setRequestProperty(API_KEY.trim(), apiKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		JSONEncoder jsonRequest = new JSONEncoder();

        // A null email or password becomes an empty string in the body, so a null value does not
        // throw here.
        jsonRequest.put("email", (email == null ? "" : email));
        jsonRequest.put("password", (pw == null ? "" : pw));
		
		connection.send(jsonRequest.encode(), "POST");
		return connection.getResponse();
	}

	/**
	 * POSTs the device serial id, user key, names and email to the billing-proxy "newuser"
	 * agreement path, linking those details to the user key.
	 */
	public static String bindAgreementComplydatatouserkeyBillproxy(final Context context, String apiKey, String usrKey, String serialId,
			String firstName, String lastName, String email) throws UnknownHostException, IOException
	{
		String path = "/billingproxy/v3/agreement/subscriber/user/newuser";
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(context).trim(), PORT, path.trim());
		connection.setRequestProperty(API_KEY.trim(), apiKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		JSONEncoder jsonRequest = new JSONEncoder();

        // Unlike the billing forms, the names here are not URL-encoded, and each null becomes an
        // empty string, so no argument other than apiKey must be non-null.
        jsonRequest.put("email", (email == null ? "" : email));
        jsonRequest.put("tabletUniqueKey", (serialId == null ? "" : serialId));
		jsonRequest.put("userKey", (usrKey == null ? "" : usrKey));
		jsonRequest.put("firstName", (firstName == null ? "" : firstName));
		jsonRequest.put("lastName", (lastName == null ? "" : lastName));

		connection.send(jsonRequest.encode(), "POST");
		return connection.getResponse();
	}

	/**
	 * Same body and currency handling as billingCOPPAWithSession, but sent to the
	 * ".../subscriber/comply" path, with the user key moved into a header.
	 */
	public static String billingCOPPAWithSessionduplicate1(final Context context, String apiKey, String authKey, String sessionKey, String usrKey,
			String email, String firstName, String lastName, String creditCardName, String addr1, String addr2, String city, String state,
			String zip, String country, String phone, String creditCardId, String cvs, String year, String month, String currencyCode)
			throws UnknownHostException, IOException
	{
		String path = "/billingproxy/v3/agreement/subscriber/comply";
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(context), PORT, path);

		// The user key goes out untrimmed as the "UserKey" header, because this path carries no
		// user key.
		connection.setRequestProperty("UserKey", usrKey);
		connection.setRequestProperty(API_KEY, apiKey.trim());
		connection.setRequestProperty(AUTH_KEY, authKey.trim());
		connection.setRequestProperty(SESSION_KEY, sessionKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));

        JSONEncoder jsonRequest = new JSONEncoder();
		
		// As in the other billing forms, these values are URL-encoded before the null test, so
		// each must be non-null.
		firstName = URLEncoder.encode(firstName, "UTF-8");
		jsonRequest.put("firstname", (firstName == null ? "" : firstName));
		
		lastName = URLEncoder.encode(lastName, "UTF-8");
		jsonRequest.put("lastname", (lastName == null ? "" : lastName));

	    jsonRequest.put("email", (email == null ? "" : email));
		jsonRequest.put("phonenum", (phone == null ? "" : phone));
		
		addr1 = URLEncoder.encode(addr1, "UTF-8");
		jsonRequest.put("billingAddress", (addr1 == null ? "" : addr1));
		
		addr2 = URLEncoder.encode(addr2, "UTF-8");
		jsonRequest.put("billingAddress2", (addr2 == null ? "" : addr2));
		
		city = URLEncoder.encode(city, "UTF-8");
		jsonRequest.put("billingCity", (city == null ? "" : city));
		
		state = URLEncoder.encode(state, "UTF-8");
		jsonRequest.put("billingState", (state == null ? "" : state));

		jsonRequest.put("billingCountry", (country == null ? "" : country));
		
		zip = URLEncoder.encode(zip, "UTF-8");
		jsonRequest.put("zipcode", (zip == null ? "" : zip));
		
		creditCardName = URLEncoder.encode(creditCardName, "UTF-8");
		jsonRequest.put("nameoncard", (creditCardName == null ? "" : creditCardName));
		
		jsonRequest.put("creditCard", (creditCardId == null ? "" : creditCardId));

		jsonRequest.put("expiredate", (month + year) == null ? "" : (month + year));

		jsonRequest.put("cvs", (cvs == null ? "" : cvs));


		jsonRequest.put("needhalfdollar", "true");

		// The currency is taken from the device model table, with "USD" for any model not listed.
		String currency = "USD";
		HashMap<String, String> currencyByModel = new HashMap<String, String>();
		currencyByModel.put("NABI2-NV7A", "USD");
		currencyByModel.put("NABI2-NV7A-CA", "USD");
		currencyByModel.put("NABI2-NV7A-UK", "GBP");
		currencyByModel.put("NABI2-NV7A-IE", "EUR");
		currencyByModel.put("NABI2-NV7A-KR", "KRW");
		if(currencyByModel.containsKey(Utils.getMODELID()))
				currency = currencyByModel.get(Utils.getMODELID());
		jsonRequest.put("currency", currency);

		connection.send(jsonRequest.encode(), "PUT");

		return connection.getResponse();
	}

	/**
	 * Replaces a subscriber's stored billing details with a PUT. The parameter order is apiKey,
	 * usrKey, authKey, sessionKey, which differs from billingCOPPAWithSession, so callers must
	 * match positions carefully.
	 */
	public static String updateSubscriberBillingInfo(final Context ctx, String apiKey, String usrKey, String authKey, String sessionKey,
			String firstname, String lastname, String email, String phonenum, String billingAddress, String billingAddress2, String billingCity,
			String billingState, String billingCountry, String zipcode, String nameoncard, String creditCard, String expiredatey,
			String expiredatem, String currency, String cvs) throws UnknownHostException, IOException
	{

		// This path is shared with billingClearSubscriberBillingInfo and
		// billingLookupSubscriberAPI. Only the verb differs: PUT updates, DELETE clears, GET
		// reads.
		String path = "/billingproxy/v3/subscriber/subscriber/info/user/" + usrKey;
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(ctx).trim(), PORT, path.trim());
		connection.setRequestProperty(API_KEY.trim(), apiKey.trim());
		connection.setRequestProperty(AUTH_KEY.trim(), authKey.trim());
		connection.setRequestProperty(SESSION_KEY.trim(), sessionKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(ctx));

		JSONEncoder jsonRequest = new JSONEncoder();

		// Here the null test runs before URL encoding, so a null name, address, zip or card name
		// is sent as an empty string instead of throwing.
		jsonRequest.put("firstname", (firstname == null ? "" : URLEncoder.encode(firstname, "UTF-8")));
		jsonRequest.put("lastname", (lastname == null ? "" : URLEncoder.encode(lastname, "UTF-8")));
		jsonRequest.put("email", (email == null ? "" : email));
		jsonRequest.put("phonenum", (phonenum == null ? "" : phonenum));
		jsonRequest.put("billingAddress", (billingAddress == null ? "" : URLEncoder.encode(billingAddress, "UTF-8")));
		jsonRequest.put("billingAddress2", (billingAddress2 == null ? "" : URLEncoder.encode(billingAddress2, "UTF-8")));
		jsonRequest.put("billingCity", (billingCity == null ? "" : URLEncoder.encode(billingCity, "UTF-8")));
		jsonRequest.put("billingState", (billingState == null ? "" : URLEncoder.encode(billingState, "UTF-8")));
		jsonRequest.put("billingCountry", (billingCountry == null ? "" : billingCountry));
		jsonRequest.put("zipcode", (zipcode == null ? "" : URLEncoder.encode(zipcode, "UTF-8")));
		jsonRequest.put("nameoncard", (nameoncard == null ? "" : URLEncoder.encode(nameoncard, "UTF-8")));
		jsonRequest.put("creditCard", (creditCard == null ? "" : creditCard));
		// The month comes first, then the year. For example, expiredatem "03" and expiredatey
		// "2027" give "032027".
		jsonRequest.put("expiredate", (expiredatem + expiredatey) == null ? "" : (expiredatem + expiredatey));
		// Unlike the COPPA billing methods, this one sends the caller's currency, with null sent
		// as an empty string.
		jsonRequest.put("currency", (currency == null ? "" : currency));
		jsonRequest.put("cvs", (cvs == null ? "" : cvs));
		jsonRequest.put("needhalfdollar", "true");

		connection.send(jsonRequest.encode(), "PUT");
		
		return connection.getResponse();

	}

	/**
	 * Clears the subscriber's billing details with a DELETE to the shared subscriber-info path. No
	 * body is sent.
	 */
	public static String billingClearSubscriberBillingInfo(final Context ctx, String apiKey, String usrKey, String authKey, String sessionKey)
			throws UnknownHostException, IOException
	{
		String path = "/billingproxy/v3/subscriber/subscriber/info/user/" + usrKey;
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(ctx).trim(), PORT, path.trim());
		connection.setRequestProperty(API_KEY.trim(), apiKey.trim());
		connection.setRequestProperty(AUTH_KEY.trim(), authKey.trim());
		connection.setRequestProperty(SESSION_KEY.trim(), sessionKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(ctx));
		connection.send(null, "DELETE");

		return connection.getResponse();

	}

	/**
	 * Reads the subscriber's stored billing details with a GET on the shared subscriber-info path.
	 */
	public static String billingLookupSubscriberAPI(final Context ctx, String apiKey, String usrKey, String authKey, String sessionKey)
			throws UnknownHostException, IOException
	{
		String path = "/billingproxy/v3/subscriber/subscriber/info/user/" + usrKey;

		CURLClient connection = new CURLClient(HostHelper.getBillingHost(ctx).trim(), PORT, path.trim());
		connection.setRequestProperty(API_KEY.trim(), apiKey.trim());
		connection.setRequestProperty(AUTH_KEY.trim(), authKey.trim());
		connection.setRequestProperty(SESSION_KEY.trim(), sessionKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(ctx));
		connection.send(null, "GET");


		return connection.getResponse();

	}

	/**
	 * Asks the billing proxy whether a subscriber exists for the user key. The GET response string
	 * is returned as is.
	 */
	public static String billingCheckSubscriberExistence(final Context ctx, String apiKey, String usrKey, String authKey, String sessionKey)
			throws UnknownHostException, IOException
	{
		// usrKey is appended after "/exist/user/v2v3/", and the whole path is trimmed by the
		// constructor call below.
		String path = "/billingproxy/v3/subscriber/subscriber/exist/user/v2v3/" + usrKey;
		CURLClient connection = new CURLClient(HostHelper.getBillingHost(ctx).trim(), PORT, path.trim());
		connection.setRequestProperty(API_KEY.trim(), apiKey.trim());
		connection.setRequestProperty(AUTH_KEY.trim(), authKey.trim());
		connection.setRequestProperty(SESSION_KEY.trim(), sessionKey.trim());
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(ctx));
		connection.send(null, "GET");

		return connection.getResponse();

	}

	/**
	 * Marks a user as agreement-compliant with a POST to the user-management host. The user key is
	 * sent as a header rather than in the path or a body.
	 */
	public static String setAgreementCompliant(final Context ctx, String apiKey, String userKey) throws UnknownHostException, IOException
	{
		String path = "/usermanagement/v3/agreementcompliant";
		CURLClient connection = new CURLClient(HostHelper.getUserManagementHost(ctx), PORT, path);
		connection.setRequestProperty(API_KEY, apiKey.trim());
		// The user key is set untrimmed, unlike apiKey.
		connection.setRequestProperty("UserKey", userKey);
		connection.setRequestProperty(OS_VERSION, Build.VERSION.RELEASE.trim());
		connection.setRequestProperty(DEVICE_TYPE, Utils.getMODELID().trim());
		connection.setRequestProperty(DEVICE_KEY, Utils.getSerialId().trim());
		connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
		connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
		connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(ctx));
		// This POST sends no body, so null is passed, and all the data travels in the path and
		// headers.
		connection.send(null, "POST");

		return connection.getResponse();
	}

    /**
     * Returns true only when both the server check and the service check report success. Any
     * exception from either check propagates to the caller.
     */
    public static boolean checkServer(final Context context,String apiKey) throws Exception
    {
        boolean result = false;

        // Both checkers are constructed up front, but only the execute calls below contact
        // anything.
        ServerCheck sc = new ServerCheck(context);
        ServiceCheck sv = new ServiceCheck(context,apiKey);

        // && short-circuits, so ServiceCheck.execute runs only after ServerCheck.execute has
        // returned true. If the server check fails, the service check is skipped and the result
        // stays false.
        if(sc.execute() && sv.execute())
        {
            result = true;
        }

        return result;
    }
}
