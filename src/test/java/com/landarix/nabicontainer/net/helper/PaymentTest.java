/*
 * Runs the billing, protection plan, billing information, product tour and billing sign-in calls
 * against VendorStub through VendorHost. Most tests first create and log in an account with
 * newAccount and keep the login answer in the login field, whose userKey, authorizationKey and
 * sessionKey are then passed to each call. The helpers below wrap the long argument lists. Checks
 * go through the response beans, or through sent() for the method, path, headers and parameters of
 * the latest request.
 */
package com.landarix.nabicontainer.net.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemProperties;

import com.landarix.nabicontainer.BillingSession;
import com.landarix.nabicontainer.VendorHost;
import com.landarix.nabicontainer.net.bean.BillingClearSubscriberBillingInfoBean;
import com.landarix.nabicontainer.net.bean.BillingSummaryBean;
import com.landarix.nabicontainer.net.bean.SetUpUpdateBillingInformationSessionBean;
import com.landarix.nabicontainer.net.bean.UpdateSubscriberBillingInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** Jobs 13-20: billing, protection plan, billing info, product tour and billing sign-in. */
public class PaymentTest extends VendorHost {

	/**
	 * Set at the start of each test that needs it; key(), storeCard() and summary() dereference
	 * it, so they need it set first.
	 */
	private JSONObject login;

	private String key(String name) throws Exception {
		return login.getString(name);
	}

	/**
	 * Stores a card for the logged-in account; year "27" and month "07" are sent as expiredate
	 * "0727", month first, and the card reads back by its last four digits, 1111.
	 */
	private String storeCard() throws Exception {
		return BillingApiHelper.updateSubscriberBillingInfo(context, API_KEY, key("userKey"), key("authorizationKey"),
				key("sessionKey"), "Mary Ann", "Smith", login.getString("email"), "555-0100", "1 Main St", null,
				"Los Angeles", "CA", "US", "90001", "Mary A Smith", "4111111111111111", "27", "07", "USD", "123");
	}

	private String summary() throws Exception {
		// The final true is sent as the needcybssess header value "true", and with it the parsed
		// summary carries a non-null session key.
		return BillingApiHelper.retrieveBillingSummary(context, API_KEY, key("authorizationKey"), key("sessionKey"),
				key("userKey"), true);
	}

	private String cardWithoutSession() throws Exception {
		// Bills a card with no user session, identified only by the device key "tablet-1"; year
		// 2027 and month 07 are sent as expiredate "072027". The currency actually sent is chosen
		// from the device model, as the test below shows.
		return BillingApiHelper.billingCOPPANoSession(context, API_KEY, "a@example.com", "Mary Ann", "Smith",
				"Mary A Smith", "1 Main St", "", "London", "", "N1 9GU", "GB", "555", "4000000000000002", "123",
				"2027", "07", "EUR", "tablet-1");
	}

	@Test
	public void billingSummaryOfStoredInfoIsUnpaid() throws Exception {
		login = newAccount("pw");
		// Before any card is stored the summary is a REJECT, status 21, with the server's own
		// message rather than the ErrorCode text for 6, which ends with a period.
		BillingSummaryBean none = BillingSummaryBean.parse(summary());
		assertEquals(21, none.status);
		assertEquals("No billing information is on file", none.errorMsg);

		storeCard();
		BillingSummaryBean bean = BillingSummaryBean.parse(summary());
		assertEquals(0, bean.status);
		assertEquals("Mary Ann", bean.firstName);
		assertEquals("Los Angeles", bean.city);
		assertEquals("1111", bean.cardNumber);
		// After storeCard, the summary reads back the decoded name and city, the card suffix and
		// an UNPAID account status.
		assertEquals("UNPAID", bean.accountStatus);
		assertNotNull(bean.cyberSourceSessionKey);
		assertEquals("true", sent().headers.get("needcybssess"));
	}

	@Test
	public void cardBillingBeforeASessionIsDeclinedInTheModelsCurrency() throws Exception {
		// The currency follows Build.MODEL: a model ending in -UK gives GBP and one with no
		// country suffix gives USD, although EUR is passed every time.
		ShadowBuild.setModel("NABI2-NV7A-UK");
		BillingSummaryBean bean = BillingSummaryBean.parse(cardWithoutSession());
		assertEquals(21, bean.status);
		assertEquals("The card ending 0002 was declined (GBP)", bean.errorMsg);
		// The no-session call is a PUT to a path ending in the device key, and names go out
		// form-encoded.
		assertEquals("/billingproxy/v3/agreement/comply/agreement/nosession/tabletuniquekey/tablet-1", sent().path);
		assertEquals("PUT", sent().method);
		assertEquals("072027", sent().params.get("expiredate"));
		assertEquals("Mary+Ann", sent().params.get("firstname"));

		ShadowBuild.setModel("NABI2-NV7A-IE");
		cardWithoutSession();
		assertEquals("EUR", sent().params.get("currency"));
		ShadowBuild.setModel("NABIJR-NV5A");
		cardWithoutSession();
		assertEquals("USD", sent().params.get("currency"));
	}

	@Test
	public void cardBillingInASessionIsDeclined() throws Exception {
		login = newAccount("pw");
		BillingSummaryBean bean = BillingSummaryBean.parse(BillingApiHelper.billingCOPPAWithSession(context, API_KEY,
				key("authorizationKey"), key("sessionKey"), key("userKey"), "a@example.com", "Mary", "Smith", "M S",
				"1 Main St", "", "LA", "CA", "90001", "US", "555", "4111111111111111", "123", "2027", "07", "GBP"));
		// With a session the decline message reports USD although GBP is passed in, and this call
		// carries the userKey in its path.
		assertEquals("The card ending 1111 was declined (USD)", bean.errorMsg);
		assertEquals("/billingproxy/v3/agreement/subscriber/user/" + key("userKey"), sent().path);

		// The duplicate1 variant goes to a fixed comply path and carries the userKey as a header
		// instead.
		bean = BillingSummaryBean.parse(BillingApiHelper.billingCOPPAWithSessionduplicate1(context, API_KEY,
				key("authorizationKey"), key("sessionKey"), key("userKey"), "a@example.com", "Mary", "Smith", "M S",
				"1 Main St", "", "LA", "CA", "90001", "US", "555", "4111111111111111", "123", "2027", "07", "GBP"));
		assertEquals(21, bean.status);
		assertEquals("/billingproxy/v3/agreement/subscriber/comply", sent().path);
		assertEquals(key("userKey"), sent().headers.get("userkey"));
	}

	@Test
	public void protectionPlanIsPricedAndItsPurchaseDeclined() throws Exception {
		login = newAccount("pw");
		JSONObject price = new JSONObject(BillingApiHelper.getNabiProtectionPrice(context, API_KEY,
				key("authorizationKey"), key("sessionKey")));
		// The first plan's price is reused to check the decline message of its purchase, and an
		// unknown plan id gets its own message.
		JSONObject plan = price.getJSONArray("plans").getJSONObject(0);
		assertEquals("NP1Y", plan.getString("planId"));

		BillingSummaryBean bean = BillingSummaryBean.parse(BillingApiHelper.purchaseNabiProtection(context, API_KEY,
				key("authorizationKey"), key("sessionKey"), key("userKey"), "NP1Y"));
		assertEquals(21, bean.status);
		assertEquals("Payment of " + plan.getString("price") + " USD for plan NP1Y was declined", bean.errorMsg);
		bean = BillingSummaryBean.parse(BillingApiHelper.purchaseNabiProtection(context, API_KEY,
				key("authorizationKey"), key("sessionKey"), key("userKey"), "NP9Y"));
		assertEquals("Unknown plan NP9Y", bean.errorMsg);
	}

	@Test
	public void billingInformationSessionNeedsTheAccountsPassword() throws Exception {
		login = newAccount("pw");
		// Email plus the account's password open a billing-information session that returns the
		// same userKey and authorizationKey as the login; a null password answers status 3 with no
		// sessionKey.
		SetUpUpdateBillingInformationSessionBean bean = SetUpUpdateBillingInformationSessionBean.parse(BillingApiHelper
				.setUpUpdateBillingInformationSession(context, API_KEY, login.getString("email"), "pw"));
		assertEquals(0, bean.status);
		assertEquals(key("userKey"), bean.userKey);
		assertEquals(key("authorizationKey"), bean.authKey);
		bean = SetUpUpdateBillingInformationSessionBean.parse(BillingApiHelper
				.setUpUpdateBillingInformationSession(context, API_KEY, login.getString("email"), null));
		assertEquals(3, bean.status);
		assertNull(bean.sessionKey);
	}

	@Test
	public void subscriberInfoSharesOnePathForPutGetAndDelete() throws Exception {
		login = newAccount("pw");
		String userKey = key("userKey");
		String auth = key("authorizationKey");
		String sess = key("sessionKey");
		// Existence answers 6 before a card is stored and 0 after. The store is a PUT with
		// expiredate 0727 on the subscriber info path, lookup is a GET and clearing is a DELETE,
		// after which lookup answers 6 again.
		assertEquals(6, new JSONObject(BillingApiHelper.billingCheckSubscriberExistence(context, API_KEY, userKey,
				auth, sess)).getInt("status"));
		assertEquals(0, UpdateSubscriberBillingInfoBean.parse(storeCard()).status);
		assertEquals("PUT /billingproxy/v3/subscriber/subscriber/info/user/" + userKey, sent().method + " " + sent().path);
		assertEquals("0727", sent().params.get("expiredate"));
		JSONObject info = new JSONObject(BillingApiHelper.billingLookupSubscriberAPI(context, API_KEY, userKey, auth, sess));
		assertEquals("1111", info.getString("accountSuffix"));
		assertEquals("GET", sent().method);
		assertEquals(0, new JSONObject(BillingApiHelper.billingCheckSubscriberExistence(context, API_KEY, userKey,
				auth, sess)).getInt("status"));

		assertEquals(0, BillingClearSubscriberBillingInfoBean.parse(BillingApiHelper.billingClearSubscriberBillingInfo(
				context, API_KEY, userKey, auth, sess)).status);
		assertEquals("DELETE", sent().method);
		assertEquals(6, new JSONObject(BillingApiHelper.billingLookupSubscriberAPI(context, API_KEY, userKey, auth,
				sess)).getInt("status"));
	}

	@Test
	public void productTourAsksTheCountrysHostForTheNextStep() throws Exception {
		login = newAccount("pw");
		// For a new account the next step is agreement, asked of the default tour host with the
		// authorization key sent as the authkey header.
		JSONObject step = new JSONObject(NabiTourApiHelper.productTour(context, key("authorizationKey"),
				key("sessionKey"), key("userKey")));
		assertEquals("agreement", step.getString("nextStep"));
		assertEquals("www.tablet.example", sent().host);
		assertEquals(key("authorizationKey"), sent().headers.get("authkey"));

		// Once the agreement is set and the country is CN, the answer's url points at CN's tour
		// host. HK is sent to its own host, while GB falls back to the default host, where the
		// keys "a", "s", "u" answer status 5.
		BillingApiHelper.setAgreementCompliant(context, API_KEY, key("userKey"));
		SystemProperties.set("ro.fuhu.product.country_id", "CN");
		step = new JSONObject(NabiTourApiHelper.productTour(context, key("authorizationKey"), key("sessionKey"),
				key("userKey")));
		assertEquals("https://www.tablet-cn.example/oobe/billing", step.getString("url"));
		SystemProperties.set("ro.fuhu.product.country_id", "HK");
		NabiTourApiHelper.productTour(context, "a", "s", "u");
		assertEquals("www.tablet-hk.example", sent().host);
		SystemProperties.set("ro.fuhu.product.country_id", "GB");
		assertEquals(5, new JSONObject(NabiTourApiHelper.productTour(context, "a", "s", "u")).getInt("status"));
		assertEquals("www.tablet.example", sent().host);
	}

	@Test
	public void billingSignInIsAlwaysEmpty() {
		// BillingSession.logIn takes no arguments here and returns an empty string.
		assertEquals("", new BillingSession().logIn());
	}
}
