/*
 * Exercises CURLClient and HttpHelper against the VendorStub server that VendorHost starts, and
 * against a one-shot socket server on loopback port 8080 where a raw HTTP reply is needed. Each
 * test sends through the library, then checks either the answer string or what sent() reports the
 * server received: method, path, query, lower-cased header names and decoded parameters. serveRaw
 * must be called before the CURLClient call it serves, because it binds the port at once and
 * accepts one connection on a background thread.
 */
package com.landarix.nabicontainer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.landarix.nabicontainer.VendorHost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 21-22: CURLClient and HttpHelper. */
public class HttpLayerTest extends VendorHost {

	/**
	 * Takes the arguments two at a time as name then value, so form("a", "x y", "b", "1") gives
	 * [a=x y, b=1]; no arguments give an empty list, as the 404 case uses.
	 */
	private static List<NameValuePair> form(String... namesAndValues) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return form;
	}

	/** A bare HTTP server on port 8080 that answers one request with the raw answer; gives the request line. */
	private static List<String> serveRaw(final String answer) throws IOException {
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		// Binding happens here, before the thread starts, so the port is already listening when
		// the caller's client connects; a backlog of 0 lets the platform choose the queue length.
		final ServerSocket server = new ServerSocket(8080, 0, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				// Closing the listening socket right after the first accept frees port 8080 for a
				// later serveRaw call, while the accepted socket stays open for this exchange.
				server.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				requests.add(in.readLine());
				int length = 0;
				// Reads header lines up to the blank line that ends them, keeping Content-Length
				// so the request body can be drained before the answer is written; substring(15)
				// skips the 15 characters of "content-length:".
				for (String header; !(header = in.readLine()).isEmpty();) {
					if (header.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(header.substring(15).trim());
					}
				}
				// Drains up to length characters of body; with no Content-Length the length stays
				// 0 and nothing is read.
				in.read(new char[length]);
				// The answer is written verbatim, status line and headers included, and the
				// try-with-resources close ends the body, since the 201 answer carries no
				// Content-Length.
				socket.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		return requests;
	}

	@Test
	public void curlClientTakesA201WithLocationAsItsAnswer() throws Exception {
		List<String> requests = serveRaw("HTTP/1.1 201 Created\r\nLocation: http://localhost:8080/items/7\r\n\r\n{\"id\":7}");
		// A 201 with a Location header must still yield its own body rather than a followed
		// location, and the captured request line shows the POST method and path passed through
		// unchanged.
		CURLClient curl = new CURLClient("localhost", 8080, "/items");
		curl.send("{\"name\":\"a\"}", CURLClient.POST);
		assertEquals(201, curl.getResponseCode());
		assertEquals("{\"id\":7}", curl.getResponse());
		assertEquals("[POST /items HTTP/1.1]", requests.toString());
	}

	@Test
	public void curlClientFollowsARedirectToHttps() throws Exception {
		// Starts on port 80 of the billing host; the 200 answer and the recorded APIKey header
		// show the redirect to HTTPS was followed with the headers kept. A null header value is
		// not sent at all, so the server sees no "ignored" header.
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
		// The countries answer arrives chunked, and all six entries must survive reassembly.
		CURLClient curl = new CURLClient("account.vendor.example", 443, "/usermanagement/v2/countries");
		curl.send(null, CURLClient.GET);
		JSONObject chunked = new JSONObject(curl.getResponse());
		assertEquals(6, chunked.getJSONArray("countries").length());

		curl = new CURLClient("netcheck1.vendor.example", 80, "/netcheck.json?deviceType=T&deviceKey=K");
		// An empty string body on a GET still yields the plain answer.
		curl.send("", CURLClient.GET);
		assertEquals("{\"status\":\"ok\",\"deviceType\":\"T\"}", curl.getResponse());

		// Chunk sizes are hex: c is 12 characters, {"a":\n1,\r\n"b, counting the newline and the
		// CRLF inside the data, and 6 covers ":"x"}. The client must keep those line breaks inside
		// chunk data for the joined text to stay valid JSON.
		serveRaw("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
				+ "c\r\n{\"a\":\n1,\r\n\"b\r\n6\r\n\":\"x\"}\r\n0\r\n\r\n");
		// A null path is accepted here; the bare server answers whatever request line arrives.
		curl = new CURLClient("localhost", 8080, null);
		curl.send(null, CURLClient.GET);
		JSONObject lines = new JSONObject(curl.getResponse());
		assertEquals(1, lines.getInt("a"));
		assertEquals("x", lines.getString("b"));
	}

	@Test
	public void postFormAnswersOn200AndThrowsOtherwise() throws Exception {
		// The form is URL-encoded into the body, so the space becomes + and & becomes %26, and a
		// fixed application-name header is added; the raw 200 body is returned.
		String answer = HttpHelper.executePostForm(context, "http://service-status.vendor.example/services/status",
				form("apikey", "a key", "nabi_version", "2&3"));
		assertEquals("{\"status\":\"ok\",\"nabi_version\":\"2&3\"}", answer);
		assertEquals("POST", sent().method);
		assertEquals("apikey=a+key&nabi_version=2%263", sent().body);
		assertEquals("application/x-www-form-urlencoded", sent().headers.get("content-type"));
		assertEquals("NabiContainer_1.0", sent().headers.get("nabi_appname"));
		try {
			// A non-200 status surfaces as a RuntimeException whose message carries the code, here
			// 404 for an unknown path.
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

		// The three-string overload sends its values as the authkey, sesskey and userkey headers,
		// in that order.
		HttpHelper.executeGetForm(context, "https://www.tablet.example/oobe/next-step", "A", "S", "U");
		assertEquals("A S U", sent().headers.get("authkey") + " " + sent().headers.get("sesskey") + " "
				+ sent().headers.get("userkey"));
		// getQueryString gives "" for null, and otherwise a leading ? with the values left
		// unencoded, as "x y" shows.
		assertEquals("", HttpHelper.getQueryString(null));
		assertEquals("?a=x y&b=1", HttpHelper.getQueryString(form("a", "x y", "b", "1")));
	}

	@Test
	public void postJsonEncoderTurnsNumbersAndDropsEmptyMaps() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("expiredate", "072025");
		map.put("empty", new HashMap<String, Object>());
		// A numeric-looking string is written as a JSON number, so "072025" loses its leading zero
		// and becomes 72025, and an empty nested map is dropped entirely. With a name, the object
		// is written as "t":{...} with no outer braces, in the HashMap's iteration order.
		assertEquals("{\"expiredate\":72025}", HttpHelper.postJSONEncoder(map, null));
		map.put("name", "Ann");
		assertEquals("\"t\":{\"name\":\"Ann\",\"expiredate\":72025}", HttpHelper.postJSONEncoder(map, "t"));

		// In a list of maps an empty map is dropped, so the three entries item, {}, item encode as
		// two, and index 1 holds the second item.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("sku", "box");
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		items.add(item);
		items.add(new HashMap<String, Object>());
		items.add(item);
		map.put("items", items);
		JSONObject json = new JSONObject(HttpHelper.postJSONEncoder(map, null));
		assertEquals("box", json.getJSONArray("items").getJSONObject(1).getString("sku"));
		assertEquals(2, json.getJSONArray("items").length());
		assertEquals("Ann", json.getString("name"));
	}
}
