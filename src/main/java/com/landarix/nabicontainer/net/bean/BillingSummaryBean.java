/*
 * Parses a billing-summary JSON response whose status may be a number or a word, mapping words to
 * status codes and keeping the word in condition. A non-zero status yields only errorMsg, taken
 * from the server's message or from the shared error table. Status 0 copies the userPurchaseDetail
 * object into the public fields.
 */
package com.landarix.nabicontainer.net.bean;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingSummaryBean extends BaseBean {

	private static String MESSAGE = "message";
	private static String DETAIL = "userPurchaseDetail";
	private static String FIRST_NAME = "billToFirstName";
	private static String LAST_NAME = "billToLastName";
	private static String STREET1 = "billToStreet1";
	private static String STREET2 = "billToStreet2";
	private static String CITY = "billToCity";
	private static String STATE = "billToState";
	private static String ZIP_CODE = "billToPostalCode";
	private static String COUNTRY = "billToCountry";
	private static String PHONE = "billToPhoneNumber";
	private static String CARD_NUMBER = "accountSuffix";
	private static String PAYMENT_TYPE = "paymentMethod";
	
	private static String EMAIL = "contactEMail";
	private static String CYBERSOURCE = "cyberSourceSessionKey";
	private static String EXPIRE = "creditCarExpDate";
	private static String NAME_ON_CARD = "nameOnCreditCard";
	private static String ACCOUNT_STATUS = "accountStatus";
	private static String CODE = "responseCode";
	private static String DESC = "responseDesc";
	private static String CURRENCY = "currency";
	private static String REASONCODE = "reasonCode";
	
	
	public String firstName;
	public String lastName;
	public String street1;
	public String street2;
	public String city;
	public String state;
	public String zipCode;
	public String country;
	public String phone;
	public String currency ;
	public String cardNumber;
	public String paymentType;
	public String contactEMail;
	public String cyberSourceSessionKey;
	public String creditCarExpDate ;
	public String nameOnCreditCard;
	public String accountStatus ;
	public String responseCode;
	public String responseDesc;
	public String reasonCode;

	public static BillingSummaryBean parse(String jsonString)
			throws JSONException {

		BillingSummaryBean bean = new BillingSummaryBean();
		JSONObject jRoot = null;
		try {
			jRoot = new JSONObject(jsonString);
		} catch (Exception e) {
			jRoot = null;
			// Unparseable input is printed and the bean returns with status 1 and an empty
			// condition.
			e.printStackTrace();
		}

		if (jRoot != null) {
			try {
				// getString also returns numbers as text, so 0 and "0" both give status 0; a
				// non-numeric word falls through to the catch.
				bean.status = Integer.parseInt(jRoot.getString(STATUS));
			} catch (Exception e) {
				// If status is missing, this second getString throws JSONException out of parse.
				// For example, "REJECT" sets condition to REJECT and status to 21, and any word
				// other than ACCEPT or REJECT gives 22.
				bean.condition = jRoot.getString(STATUS);
				if (bean.condition.equals("ACCEPT")) {
					bean.status = 0;
				} else if (bean.condition.equals("REJECT")) {
					bean.status = 21;
				} else {
					bean.status = 22;
				}
			}

			if (bean.status != 0) {

				// A numeric 21 or 22 from the server also takes this branch and uses the server's
				// message; for example, message "Card%20declined" becomes "Card declined".
				if (bean.status == 21 || bean.status == 22) {

					try {
						bean.errorMsg = URLDecoder.decode(
								jRoot.getString(MESSAGE), "UTF-8");
					} catch (Exception e) {
						bean.errorMsg = null;
						e.printStackTrace();
					}

				} else {
					// Other codes look up a local message and URL-decode it; if the lookup returns
					// null, decode throws and errorMsg stays null.
					try {
						bean.errorMsg = URLDecoder.decode(
								getErrorMessage(bean.status), "UTF-8");
					} catch (Exception e) {
						bean.errorMsg = null;
						e.printStackTrace();
					}
				}

			} else {

				try {
					// A missing or non-object detail throws here and is caught at the end, leaving
					// every detail field null.
					JSONObject detail = jRoot
							.getJSONObject(DETAIL);
					if (detail != null) {

						// From here through cardNumber a failed read sets the field to "" and
						// prints the stack trace; the fields after cardNumber stay null on failure
						// instead.
						try {
							bean.firstName = URLDecoder.decode(
									detail.getString(FIRST_NAME), "UTF-8");
						} catch (Exception e) {
							bean.firstName = "";
							e.printStackTrace();
						}

						try {
							bean.lastName = URLDecoder.decode(
									detail.getString(LAST_NAME), "UTF-8");
						} catch (Exception e) {
							bean.lastName = "";
							e.printStackTrace();
						}

						try {
							bean.street1 = URLDecoder.decode(
									detail.getString(STREET1), "UTF-8");
						} catch (Exception e) {
							bean.street1 = "";
							e.printStackTrace();
						}

						try {
							bean.street2 = URLDecoder.decode(
									detail.getString(STREET2), "UTF-8");
						} catch (Exception e) {
							bean.street2 = "";
							e.printStackTrace();
						}
						
						try {
							bean.city = URLDecoder.decode(
									detail.getString(CITY), "UTF-8");
						} catch (Exception e) {
							bean.city = "";
							e.printStackTrace();
						}
						
						try {
							bean.state = URLDecoder.decode(
									detail.getString(STATE), "UTF-8");
						} catch (Exception e) {
							bean.state = "";
							e.printStackTrace();
						}
						
						
						// country, paymentType, phone and cardNumber are stored as received,
						// without URL decoding.
						try {
							bean.country = detail.getString(COUNTRY);
						} catch (Exception e) {
							bean.country = "";
							e.printStackTrace();
						}
						
						try {
							bean.zipCode = URLDecoder.decode(
									detail.getString(ZIP_CODE), "UTF-8");
						} catch (Exception e) {
							bean.zipCode = "";
							e.printStackTrace();
						}
						
						try {
							bean.paymentType = detail.getString(PAYMENT_TYPE);
						} catch (Exception e) {
							bean.paymentType = "";
							e.printStackTrace();
						}
						
						
						
						try {
							bean.phone = detail.getString(PHONE);
						} catch (Exception e) {
							bean.phone = "";
							e.printStackTrace();
						}
						
						
						try {
							bean.cardNumber = detail.getString(CARD_NUMBER);
						} catch (Exception e) {
							bean.cardNumber = "";
							e.printStackTrace();
						}
						
						try {
							bean.contactEMail = detail.getString(EMAIL);
						} catch (Exception e) {
						}
						
						try {
							bean.cyberSourceSessionKey = detail.getString(CYBERSOURCE);
						} catch (Exception e) {
						}
						
						try {
							bean.creditCarExpDate = detail.getString(EXPIRE);
						} catch (Exception e) {
						}
						
						try {
							// Only the name on the card is URL-decoded in this null-on-failure
							// group.
							bean.nameOnCreditCard = URLDecoder.decode(detail.getString(NAME_ON_CARD), "UTF-8");
						} catch (Exception e) {
						}
						
						try {
							bean.accountStatus = detail.getString(ACCOUNT_STATUS);
						} catch (Exception e) {
						}
						
						try {
							bean.responseCode = detail.getString(CODE);
						} catch (Exception e) {
						}
						
						try {
							bean.responseDesc = detail.getString(DESC);
						} catch (Exception e) {
						}
						
						try {
							bean.reasonCode = detail.getString(REASONCODE);
						} catch (Exception e) {
						}
						
						try {
							bean.currency = detail.getString(CURRENCY);
						} catch (Exception e) {
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		// Reached in every case except a missing status, which throws above.
		return bean;

	}

}
