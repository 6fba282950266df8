/*
 * Runs the login, account creation, agreement and status calls of BillingApiHelper against
 * VendorStub through VendorHost. Each test makes its own account under a fresh email, so the tests
 * share no account. Answers are parsed as JSON for their status, and sent() is read right after
 * each call because it holds only the latest request.
 */
package com.landarix.nabicontainer.net.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landarix.nabicontainer.VendorHost;
import com.landarix.nabicontainer.net.bean.StatusCheckBean;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 8-12: log in, create a user, agreements, service status, server check. */
public class BillingApiHelperTest extends VendorHost {

	/**
	 * Reads the integer status of a raw answer; org.json throws if the key is missing or not a
	 * number.
	 */
	private static int status(String answer) throws Exception {
		return new JSONObject(answer).getInt("status");
	}

	@Test
	public void logInLeavesOutEmptyVerifyFields() throws Exception {
		String email = newAccount("pw").getString("email");
		// With "" as the address and null as the code, neither verify key goes into the body; with
		// both given, both are sent.
		JSONObject login = new JSONObject(BillingApiHelper.logInAPI(context, API_KEY, email, "pw", "", null));
		assertEquals(0, login.getInt("status"));
		assertFalse(login.getString("sessionKey").isEmpty());
		assertEquals("/usermanagement/v3/session", sent().path);
		assertFalse(sent().params.containsKey("emailVerifyAddress"));
		assertFalse(sent().params.containsKey("emailVerifyCode"));

		BillingApiHelper.logInAPI(context, API_KEY, email, "pw", email, "1234");
		assertEquals(email, sent().params.get("emailVerifyAddress"));
		assertEquals("1234", sent().params.get("emailVerifyCode"));
		// A wrong password answers status 3.
		assertEquals(3, status(BillingApiHelper.logInAPI(context, API_KEY, email, "wrong", null, null)));
	}

	@Test
	public void bothCreatePathsSendTheSameBody() throws Exception {
		String email = "create-" + System.nanoTime() + "@example.com";
		// Names go form-encoded inside the JSON body, so spaces arrive as +, and the widevine key
		// travels as a header rather than in the body.
		JSONObject created = new JSONObject(BillingApiHelper.createUserAPI(context, API_KEY, email, "pw", "Mary Ann",
				"Smith", "F", "2", "widevine", "kid one", "2015-01-01", "M", null, null));
		assertEquals(0, created.getInt("status"));
		assertEquals("widevine", sent().headers.get("widevinekey"));
		Map<String, Object> body = sent().params;
		assertEquals("Mary+Ann", body.get("firstName"));
		assertEquals("kid+one", body.get("displayName"));

		// The parallel path posts an identical body to /usermanagement/v3/userpar; reusing the
		// same email answers status 2, the already-registered code.
		assertEquals(2, status(BillingApiHelper.createUserParallelAPI(context, API_KEY, email, "pw", "Mary Ann",
				"Smith", "F", "2", "widevine", "kid one", "2015-01-01", "M", null, null)));
		assertEquals("/usermanagement/v3/userpar", sent().path);
		assertEquals(body, sent().params);
	}

	@Test
	public void agreementsAreSetForAKnownUser() throws Exception {
		JSONObject login = newAccount("pw");
		String userKey = login.getString("userKey");
		assertEquals(0, status(BillingApiHelper.setAgreementCompliant(context, API_KEY, userKey)));
		assertEquals(userKey, sent().headers.get("userkey"));
		// The bind call goes to the billing host, and a null last name is sent as an empty string.
		assertEquals(0, status(BillingApiHelper.bindAgreementComplydatatouserkeyBillproxy(context, API_KEY, userKey,
				"tablet-1", "Mary", null, login.getString("email"))));
		assertEquals("billing.vendor.example", sent().host);
		assertEquals("", sent().params.get("lastName"));
		// An unknown user key answers status 4 on both agreement calls.
		assertEquals(4, status(BillingApiHelper.setAgreementCompliant(context, API_KEY, "nobody")));
		assertEquals(4, status(BillingApiHelper.bindAgreementComplydatatouserkeyBillproxy(context, API_KEY, "nobody",
				null, null, null, null)));
	}

	@Test
	public void statusOfBillingAndUserManagement() throws Exception {
		// statusCheck asks the billing host and statusCheckAPI the account host, each on its own
		// status path.
		assertEquals(0, StatusCheckBean.parse(BillingApiHelper.statusCheck(context)).status);
		assertEquals("billing.vendor.example /billingproxy/status", sent().host + " " + sent().path);
		assertEquals(0, StatusCheckBean.parse(BillingApiHelper.statusCheckAPI(context)).status);
		assertEquals("account.vendor.example /usermanagement/status", sent().host + " " + sent().path);
	}

	@Test
	public void checkServerNeedsEveryCheckToSayOk() throws Exception {
		// The apikey goes as a form parameter to the service-status host; with an empty key the
		// checks fail and the result is false.
		assertTrue(BillingApiHelper.checkServer(context, API_KEY));
		assertEquals("service-status.vendor.example", sent().host);
		assertEquals(API_KEY, sent().params.get("apikey"));
		assertFalse(BillingApiHelper.checkServer(context, ""));
	}
}
