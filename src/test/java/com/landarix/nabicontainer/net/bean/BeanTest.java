/*
 * Feeds literal JSON strings to each bean's static parse method and checks the fields it fills,
 * with no network involved. The cases pin down how parse treats missing keys, bad entries inside
 * arrays, unparseable text and URL-encoded names. They also fix how status codes or status words
 * map to status and errorMsg, which the helper tests rely on when they parse live answers.
 */
package com.landarix.nabicontainer.net.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parse rules that the network jobs' answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class BeanTest {

	@Test
	public void countriesKeepTheirOrderAndSkipIncompleteEntries() throws JSONException {
		// The entry without currencyISO is skipped. The key order US then GB shows that countries
		// keeps the answer's order rather than sorting it.
		CountryBean bean = CountryBean.parse("{\"status\":0,\"defaultCountryKey\":\"GB\",\"countries\":["
				+ "{\"countryKey\":\"US\",\"countryName\":\"United States\",\"currencyISO\":\"USD\"},"
				+ "{\"countryKey\":\"XX\",\"countryName\":\"No currency\"},"
				+ "{\"countryKey\":\"GB\",\"countryName\":\"United Kingdom\",\"currencyISO\":\"GBP\"}]}");
		assertEquals(0, bean.status);
		assertEquals("GB", bean.defaultCountryKey);
		assertArrayEquals(new Object[] { "US", "GB" }, bean.countries.keySet().toArray());
		assertEquals("GBP", bean.countries.get("GB").currency);

		// A missing countries key leaves the map null, while an empty array gives an empty map;
		// text that is not JSON sets status 1.
		assertNull(CountryBean.parse("{\"status\":0}").countries);
		assertTrue(CountryBean.parse("{\"status\":4,\"countries\":[]}").countries.isEmpty());
		assertEquals(1, CountryBean.parse("not json").status);
	}

	@Test
	public void statesLeaveANullSlotForABadEntry() throws JSONException {
		// Unlike countries, a bad state entry keeps its slot as null, so states has length 2 with
		// states[1] null, and callers must null-check each element.
		StatesBean bean = StatesBean.parse("{\"status\":0,\"countryKey\":\"US\",\"states\":["
				+ "{\"stateCode\":\"CA\",\"stateName\":\"California\",\"displayFormat\":\"CA\"},{\"stateCode\":\"NY\"}]}");
		assertEquals("US", bean.countryKey);
		assertNull(bean.countryName);
		assertEquals(2, bean.states.length);
		assertEquals("California", bean.states[0].stateName);
		assertNull(bean.states[1]);
		assertNull(StatesBean.parse("{\"status\":0}").states);
	}

	@Test
	public void saltIsNeverNull() throws JSONException {
		assertEquals("s4lt", SaltBean.parse("{\"status\":0,\"salt\":\"s4lt\"}").salt);
		assertEquals("", SaltBean.parse("{\"status\":4,\"salt\":\"s4lt\"}").salt);
		assertEquals("", SaltBean.parse("{\"status\":0}").salt);
		assertEquals("", SaltBean.parse("").salt);
	}

	@Test
	public void accountDetailDecodesNamesAndProfile() throws JSONException {
		// firstName, lastName and attribute values are URL-decoded, with + becoming a space and
		// %C3%A9 read as UTF-8 into é, but email is kept as sent, so a%40b stays encoded.
		AccountDetailBean bean = AccountDetailBean.parse("{\"status\":0,\"email\":\"a%40b\",\"firstName\":\"Mary+Ann\","
				+ "\"lastName\":\"L%C3%A9a\",\"userName\":\"kid\",\"countryKey\":\"US\","
				+ "\"attributes\":{\"zipCode\":\"90210\",\"shippingCity\":\"Los+Angeles\"}}");
		assertEquals("a%40b", bean.email);
		assertEquals("Mary Ann", bean.firstName);
		assertEquals("L\u00e9a", bean.lastName);
		assertEquals("Los Angeles", bean.attributes.getShippingCity());
		assertEquals("90210", bean.attributes.getZipCode());
		assertNull(bean.attributes.getShippingName());
		// isVerified is true when verifyTokenDateCreated is absent, and false in the second case,
		// where it is an empty string.
		assertTrue(bean.isVerified);

		bean = AccountDetailBean.parse("{\"status\":0,\"verifyTokenDateCreated\":\"\"}");
		assertFalse(bean.isVerified);
		assertNull(bean.attributes);
		assertNull(bean.firstName);
	}

	@Test
	public void billingSummaryReadsWordsAndNumbers() throws JSONException {
		// A word status is mapped: ACCEPT gives 0 and is kept in condition, while REJECT gives 21
		// and REVIEW 22, with the decoded message as errorMsg. A numeric status goes through
		// ErrorCode, so 6 gets its text and 99 gets null. A missing bill-to field such as street1
		// reads as "", while contactEMail stays null.
		BillingSummaryBean bean = BillingSummaryBean.parse("{\"status\":\"ACCEPT\",\"userPurchaseDetail\":"
				+ "{\"billToFirstName\":\"Mary+Ann\",\"billToCountry\":\"US\",\"accountSuffix\":\"1111\"}}");
		assertEquals(0, bean.status);
		assertEquals("ACCEPT", bean.condition);
		assertEquals("Mary Ann", bean.firstName);
		assertEquals("1111", bean.cardNumber);
		assertEquals("", bean.street1);
		assertNull(bean.contactEMail);

		bean = BillingSummaryBean.parse("{\"status\":\"REJECT\",\"message\":\"Card+declined\"}");
		assertEquals(21, bean.status);
		assertEquals("Card declined", bean.errorMsg);
		assertEquals(22, BillingSummaryBean.parse("{\"status\":\"REVIEW\",\"message\":\"x\"}").status);

		bean = BillingSummaryBean.parse("{\"status\":6}");
		assertEquals(6, bean.status);
		assertEquals("No billing information is on file.", bean.errorMsg);
		assertNull(BillingSummaryBean.parse("{\"status\":99}").errorMsg);
		assertEquals(0, BillingSummaryBean.parse("{\"status\":0}").status);
	}

	@Test
	public void statusOnlyBeansAndErrorText() throws JSONException {
		// Status-only beans keep the number and take errorMsg from ErrorCode only for a known
		// non-zero code; each gives status 1 for unparseable text.
		UpdateUserBean update = UpdateUserBean.parse("{\"status\":2}");
		assertEquals("This email address is already registered.", update.errorMsg);
		assertNull(UpdateUserBean.parse("{\"status\":0}").errorMsg);
		assertNull(UpdateUserBean.parse("{\"status\":99}").errorMsg);

		assertEquals(4, EmailBean.parse("{\"status\":4}").status);
		assertEquals(1, EmailBean.parse("?").status);
		assertEquals(1, StatusCheckBean.parse("?").status);
		assertEquals(1, UpdateSubscriberBillingInfoBean.parse("?").status);
		assertEquals(1, BillingClearSubscriberBillingInfoBean.parse("?").status);
		assertEquals(1, SetUpUpdateBillingInformationSessionBean.parse("?").status);
		assertEquals(5, StatusCheckBean.parse("{\"status\":5}").status);
		assertEquals(6, UpdateSubscriberBillingInfoBean.parse("{\"status\":6}").status);
		assertEquals(6, BillingClearSubscriberBillingInfoBean.parse("{\"status\":6}").status);

		// authorizationKey is read into authKey, and a missing sessionKey stays null; with a
		// non-zero status, userKey is not read even when present.
		SetUpUpdateBillingInformationSessionBean session = SetUpUpdateBillingInformationSessionBean
				.parse("{\"status\":0,\"userKey\":\"u\",\"authorizationKey\":\"a\"}");
		assertEquals("a", session.authKey);
		assertEquals("u", session.userKey);
		assertNull(session.sessionKey);
		assertNull(SetUpUpdateBillingInformationSessionBean.parse("{\"status\":3,\"userKey\":\"u\"}").userKey);
	}
}
