package com.landarix.nabicontainer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.landarix.nabicontainer.VendorHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 21-22: CURLClient and HttpHelper. */
public class HttpLayerTest extends VendorHost {

	private static List<NameValuePair> form(String... namesAndValues) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return form;
	}

	@Test
	public void curlClientFollowsARedirectToHttps() throws Exception {
		CURLClient curl = new CURLClient("billing.vendor.example", 80, "/billingproxy/status");
		curl.setRequestProperty("APIKey", "k");
		curl.setRequestProperty("Ignored", null);
		curl.send(null, CURLClient.GET);
		assertEquals(200, curl.getResponseCode());
		assertEquals("billingproxy", new JSONObject(curl.getResponse()).getString("service"));
		assertEquals("k", sent().headers.get("apikey"));
		assertEquals(null, sent().headers.get("ignored"));
	}

	@Test
	public void curlClientReadsPlainAndChunkedBodies() throws Exception {
		CURLClient curl = new CURLClient("account.vendor.example", 443, "/usermanagement/v2/countries");
		curl.send(null, CURLClient.GET);
		JSONObject chunked = new JSONObject(curl.getResponse());
		assertEquals(6, chunked.getJSONArray("countries").length());

		curl = new CURLClient("netcheck1.vendor.example", 80, "/netcheck.json?deviceType=T&deviceKey=K");
		curl.send("", CURLClient.GET);
		assertEquals("{\"status\":\"ok\",\"deviceType\":\"T\"}", curl.getResponse());
	}

	@Test
	public void postFormAnswersOn200AndThrowsOtherwise() throws Exception {
		String answer = HttpHelper.executePostForm(context, "http://service-status.vendor.example/services/status",
				form("apikey", "a key", "nabi_version", "2&3"));
		assertEquals("{\"status\":\"ok\",\"nabi_version\":\"2&3\"}", answer);
		assertEquals("POST", sent().method);
		assertEquals("apikey=a+key&nabi_version=2%263", sent().body);
		assertEquals("application/x-www-form-urlencoded", sent().headers.get("content-type"));
		assertEquals("NabiContainer_1.0", sent().headers.get("nabi_appname"));
		try {
			HttpHelper.executePostForm(context, "https://account.vendor.example/nowhere", form());
			fail();
		} catch (RuntimeException expected) {
			assertEquals("http response code:404", expected.getMessage());
		}
	}

	@Test
	public void getFormsSendQueryOrKeys() throws Exception {
		String answer = HttpHelper.executeGetForm(context, "http://netcheck2.vendor.example/netcheck.json",
				form("deviceType", "T", "deviceKey", ""));
		assertEquals("error", new JSONObject(answer).getString("status"));
		assertEquals("deviceType=T&deviceKey=", sent().query);

		HttpHelper.executeGetForm(context, "https://www.tablet.example/oobe/next-step", "A", "S", "U");
		assertEquals("A S U", sent().headers.get("authkey") + " " + sent().headers.get("sesskey") + " "
				+ sent().headers.get("userkey"));
		assertEquals("", HttpHelper.getQueryString(null));
		assertEquals("?a=x y&b=1", HttpHelper.getQueryString(form("a", "x y", "b", "1")));
	}

	@Test
	public void postJsonEncoderTurnsNumbersAndDropsEmptyMaps() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("expiredate", "072025");
		map.put("empty", new HashMap<String, Object>());
		assertEquals("{\"expiredate\":72025}", HttpHelper.postJSONEncoder(map, null));
		map.put("name", "Ann");
		assertEquals("\"t\":{\"name\":\"Ann\",\"expiredate\":72025}", HttpHelper.postJSONEncoder(map, "t"));
	}
}
