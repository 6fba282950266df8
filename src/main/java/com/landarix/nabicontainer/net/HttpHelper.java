/*
 * Sends form-style HTTP requests carrying device identification headers and returns the response
 * body as a string. POSTs go through HttpURLConnection, with the body written by setPostData. GETs
 * go through a new Apache DefaultHttpClient, with any parameters appended by getQueryString. Each
 * execute method first stores its URL in the static requestURL, which showLog reads on every
 * logging call, so the latest request's URL decides whether output is printed. postJSONEncoder
 * stands apart from the request path and hand-builds JSON text from nested maps, lists, strings
 * and booleans.
 */
package com.landarix.nabicontainer.net;

import android.content.Context;

import com.landarix.nabicontainer.util.NabiFunction;
import com.landarix.nabicontainer.util.Out;
import com.landarix.nabicontainer.util.Utils;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	private static final String METHOD_POST = "POST";
	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
	/**
	 * Milliseconds, so 60 seconds; it is applied only as the read timeout of the POST connection,
	 * not to connecting or to the GET requests.
	 */
	private static final int TIME_OUT = 60000;
	/**
	 * Shared by every request method and overwritten on each call, so the value a log call sees is
	 * the URL of the most recent request.
	 */
	private static String requestURL;

	/**
	 * Logging is on whenever CURLClient.showlog is set. Otherwise it is off only for URLs on the
	 * three nabitablet hosts. Throws NullPointerException if no request has assigned requestURL yet.
	 */
	private static boolean showLog() {

		if (CURLClient.showlog) {
			return true;
		}
		if (requestURL.contains("www.nabitablet.com") || requestURL.contains("www.nabitablet.cn") || requestURL.contains("www.nabitablet.hk")) {
			return false;
		}
		return true;
	}

	public static String executePostForm(Context context, final String targetURL, final List<NameValuePair> formData)
			throws Exception {
		
		// Must be set before the first showLog call below, which dereferences requestURL.
		requestURL = targetURL;

		HttpURLConnection connection = null;
		DataOutputStream output = null;
		InputStreamReader input = null;
		
		String result = null;
		try {
			// Create connection
			URL url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();
			Out.println("target URL " + targetURL, showLog());
			// Both branches set the same timeout, method and headers except the Connection header.
			// The HTTPS branch also installs a socket factory from a fresh TLS context initialised
			// with null arguments, which selects the default key managers, trust managers and
			// random source.
			if (connection instanceof HttpsURLConnection) {

				HttpsURLConnection httpConn = (HttpsURLConnection) connection;
				// TLS context using the platform's default trust managers
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, null);

				SSLSocketFactory factory = sc.getSocketFactory();
				httpConn.setSSLSocketFactory(factory);

				connection.setReadTimeout(TIME_OUT);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod(METHOD_POST);
				connection.setRequestProperty("Connection", "Closed");
				connection.setRequestProperty("Accept-Charset", DEFAULT_ENCODING);
				connection.setRequestProperty("Content-Type", CONTENT_TYPE_FORM);
				// Add the headers
				connection.setRequestProperty("DeviceType", Utils.getMODELID());
				connection.setRequestProperty("DeviceKey", Utils.getSerialId());
				connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
				connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
				connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));

				// getOutputStream connects, so every request property has to be set before it;
				// setting one afterwards throws IllegalStateException.
				output = new DataOutputStream(connection.getOutputStream());

			} else {

				connection.setReadTimeout(TIME_OUT);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod(METHOD_POST);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Accept-Charset", DEFAULT_ENCODING);
				connection.setRequestProperty("Content-Type", CONTENT_TYPE_FORM);
				// Add the headers
				connection.setRequestProperty("DeviceType", Utils.getMODELID());
				connection.setRequestProperty("DeviceKey", Utils.getSerialId());
				connection.setRequestProperty("NABI_VERSION", NabiFunction.getNabiVersion());
				connection.setRequestProperty("deviceEdition", NabiFunction.getEdition());
				connection.setRequestProperty("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));

				output = new DataOutputStream(connection.getOutputStream());

			}

			if (showLog()) {
				System.out.println("Method : " + METHOD_POST);
				System.out.println("Connection : Closed");
				System.out.println("Accept-Charset : " + DEFAULT_ENCODING);
				System.out.println("Content-Type : " + CONTENT_TYPE_FORM);
				System.out.println("DeviceType : " + Utils.getMODELID());
				System.out.println("DeviceKey : " + Utils.getSerialId());
				System.out.println("NABI_VERSION : " + NabiFunction.getNabiVersion());
				System.out.println("NABI_APPNAME : " + NabiFunction.getNABIAPPNAME(context));
			}

			setPostData(formData, output);

			output.flush();

			// Reading the status code completes the request and waits for the response, bounded by
			// the read timeout.
			int responseCode = connection.getResponseCode();

			// Only 200 counts as success: any other code, 201 and 204 included, throws a
			// RuntimeException naming the code, and the body is not read.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				input = new InputStreamReader(connection.getInputStream(), DEFAULT_ENCODING);
				// Reads eight chars at a time until read returns -1, decoding as UTF-8 whatever
				// charset the server declares.
				char[] buffer = new char[8];
				int count = -1;
				StringWriter sw = new StringWriter();
				while ((count = input.read(buffer)) > 0) {
					sw.write(buffer, 0, count);
				}

				result = sw.toString();

			} else {

				throw new RuntimeException("http response code:" + responseCode);
			}

		} finally {
			// Runs whether the request succeeded or threw, so the connection is released before
			// any exception reaches the caller.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		Out.println("[Result] " + result, showLog());
		return result;
	}

	/**
	 * Writes pairs as name=value joined by &, each side URL-encoded as UTF-8; for example ("a","x
	 * y") and ("b","1") give a=x+y&b=1. With null or empty formData nothing is written, and a null
	 * name or value makes URLEncoder throw NullPointerException.
	 */
	protected static void setPostData(List<NameValuePair> formData, DataOutputStream output) throws Exception {

		if (formData != null) {

			boolean first = true;

			for (int i = 0; i < formData.size(); i++) {
				String param = formData.get(i).getName();
				if (first) {
					first = false;
				} else {
					output.writeBytes("&");
				}
				output.writeBytes(URLEncoder.encode(param, DEFAULT_ENCODING) + "="
						+ URLEncoder.encode(formData.get(i).getValue(), DEFAULT_ENCODING));
				Out.println("in set PostData " + param + " / " + formData.get(i).getValue(), showLog());
			}

		}

	}

	/**
	 * Dispatches on the exact runtime class name. A String that Integer.parseInt accepts becomes a
	 * bare number ("007" gives 7, "3.5" stays quoted); any other String is quoted without
	 * escaping. A non-empty HashMap recurses with its key as title, an ArrayList becomes an array
	 * of objects, and a Boolean is written bare. Other classes, subclasses such as LinkedHashMap
	 * included, are skipped. Key order follows HashMap iteration.
	 */
	@SuppressWarnings("unchecked")
	public static String postJSONEncoder(HashMap<String, Object> m, String title) {

		StringBuffer result = new StringBuffer("");

		if (title != null)
			result.append("\"").append(title).append("\"").append(":");

		result.append("{");

		for (String s : m.keySet()) {

			Object obj = m.get(s);

			if (obj.getClass().getName().equals("java.lang.String")) {

				try {
					int i = Integer.parseInt((String) obj);
					result.append("\"").append(s).append("\":").append(i).append(",");
				} catch (NumberFormatException nfe) {
					result.append("\"").append(s).append("\":\"").append(m.get(s)).append("\",");
				}

			} else if (obj.getClass().getName().equals("java.util.HashMap")) {

				// An empty nested map is dropped along with its key.
				if (!((HashMap<String, Object>) obj).isEmpty())
					result.append(postJSONEncoder((HashMap<String, Object>) obj, s)).append(",");

			} else if (obj.getClass().getName().equals("java.util.ArrayList")) {

				// The key takes an array; each non-empty map becomes an untitled object in it.
				result.append("\"").append(s).append("\":[");

				// Unchecked cast: an element that is not a HashMap throws ClassCastException in
				// the loop, and empty maps are skipped.
				ArrayList<HashMap<String, Object>> l = (ArrayList<HashMap<String, Object>>) obj;
				for (HashMap<String, Object> h : l)
					if (!h.isEmpty())
						result.append(postJSONEncoder(h, null)).append(",");
				// Strips the comma after the last element, so an empty list gives "key":[].
				if (result.charAt(result.length() - 1) == ',')
					result.setLength(result.length() - 1);
				result.append("],");

			} else if (obj.getClass().getName().equals("java.lang.Boolean")) {
				result.append("\"").append(s).append("\":").append(m.get(s)).append(",");
			}
		}

		// Turns the trailing comma into the closing brace. If no entry was written and the title
		// holds no comma, lastIndexOf returns -1 and setCharAt throws
		// StringIndexOutOfBoundsException.
		result.setCharAt(result.lastIndexOf(","), '}');

		return result.toString();
	}

	/**
	 * Appends names and values raw, not URL-encoded; for example ("id","7") and ("q","ab") give
	 * ?id=7&q=ab. Null or empty formData gives the empty string.
	 */
	public static String getQueryString(final List<NameValuePair> formData) throws UnsupportedEncodingException {

		StringBuffer queryString = new StringBuffer();
		if (formData != null) {
			boolean first = true;
			for (int i = 0; i < formData.size(); i++) {

				if (first) {
					queryString.append("?");
					first = false;

				} else {
					queryString.append("&");
				}
				queryString.append(formData.get(i).getName());
				queryString.append("=");
				queryString.append(formData.get(i).getValue());

			}
		}

		return queryString.toString();
	}

	/**
	 * Returns the body whatever the status code, so an error page comes back as the result rather
	 * than as an exception.
	 */
	public static String executeGetForm(Context context, String targetURL, String authkey, String sesskey, String userkey) throws Exception {
		
		requestURL = targetURL;
		String result = null;

		Out.println("--------- API get URL -----------------" + targetURL, showLog());

		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(targetURL);
		request.setHeader("AuthKey", authkey);
		request.setHeader("SessKey", sesskey);
		request.setHeader("UserKey", userkey);
		request.setHeader("DeviceType", Utils.getMODELID());
		request.setHeader("DeviceKey", Utils.getSerialId());
		request.setHeader("NABI_VERSION", NabiFunction.getNabiVersion());
		request.setHeader("deviceEdition", NabiFunction.getEdition());
		request.setHeader("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		HttpResponse response = client.execute(request);
		result = EntityUtils.toString(response.getEntity());

		Out.println("--------------------------" + result, showLog());
		return result;
	}

	public static String executeGetForm(Context context, String targetURL, List<NameValuePair> formData) throws Exception {
		
		requestURL = targetURL;

		String result = null;
		// getQueryString always starts with "?", so targetURL should not already carry a query,
		// and values must already be URL-safe since they are not encoded.
		String target = targetURL + getQueryString(formData);

		Out.println("--------- API get URL -----------------" + target, showLog());
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(target);
		request.setHeader("DeviceType", Utils.getMODELID());
		request.setHeader("DeviceKey", Utils.getSerialId());
		request.setHeader("NABI_VERSION", NabiFunction.getNabiVersion());
		request.setHeader("deviceEdition", NabiFunction.getEdition());
		request.setHeader("NABI_APPNAME", NabiFunction.getNABIAPPNAME(context));
		HttpResponse response = client.execute(request);
		result = EntityUtils.toString(response.getEntity());

		Out.println("--------------------------" + result, showLog());
		return result;
	}

}
