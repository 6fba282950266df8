package com.landarix.nabicontainer.net.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.landarix.nabicontainer.VendorHost;
import com.landarix.nabicontainer.net.bean.AccountDetailBean;
import com.landarix.nabicontainer.net.bean.CountryBean;
import com.landarix.nabicontainer.net.bean.EmailBean;
import com.landarix.nabicontainer.net.bean.SaltBean;
import com.landarix.nabicontainer.net.bean.StatesBean;
import com.landarix.nabicontainer.net.bean.UpdateUserBean;
import com.landarix.nabicontainer.util.Profile;
import com.landarix.nabicontainer.util.Utils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 1-7: user management. */
public class UserApiHelperTest extends VendorHost {

	private String update(JSONObject login, String oldMail, String email, String oldPassword, String newPassword,
			Profile profile) throws Exception {
		return UserApiHelper.updateUser(context, API_KEY, login.getString("authorizationKey"),
				login.getString("sessionKey"), login.getString("userKey"), oldMail, email, null, null, oldPassword,
				newPassword, null, profile);
	}

	@Test
	public void countryListComesInOrderWithTheDevicesCountryAsDefault() throws Exception {
		SystemProperties.set("ro.fuhu.product.country_id", "CN");
		CountryBean bean = CountryBean.parse(UserApiHelper.getCountryList(context, API_KEY));
		assertEquals(0, bean.status);
		assertArrayEquals(new Object[] { "US", "CA", "GB", "IE", "CN", "HK" }, bean.countries.keySet().toArray());
		assertEquals("CN", bean.defaultCountryKey);
		assertEquals("account.tablet-cn.example", sent().host);
		assertEquals(API_KEY, sent().headers.get("apikey"));
		assertEquals(Utils.getDeviceQueryParam(context), sent().query);
	}

	@Test
	public void statesOfACountry() throws Exception {
		StatesBean bean = StatesBean.parse(UserApiHelper.listStatesByCountry(context, API_KEY, "CA"));
		assertEquals("Canada", bean.countryName);
		assertEquals("Quebec", bean.states[1].stateName);
		assertEquals(7, StatesBean.parse(UserApiHelper.listStatesByCountry(context, API_KEY, "ZZ")).status);
	}

	@Test
	public void saltIsMadeByPutAndReadByGet() throws Exception {
		String email = newAccount("pw").getString("email");
		assertEquals(8, SaltBean.parse(UserApiHelper.getSalt(context, API_KEY, email)).status);
		SaltBean made = SaltBean.parse(UserApiHelper.establishSalt(context, API_KEY, email));
		assertEquals("PUT", sent().method);
		assertFalse(made.salt.isEmpty());
		assertEquals(made.salt, SaltBean.parse(UserApiHelper.getSalt(context, API_KEY, email)).salt);
		assertEquals("GET", sent().method);
		assertEquals("/usermanagement/user/email/" + email.replace("@", "%40") + "/salt", sent().path);

		SaltBean unknown = SaltBean.parse(UserApiHelper.getSalt(context, API_KEY, "nobody@example.com"));
		assertEquals(4, unknown.status);
		assertEquals("", unknown.salt);
	}

	@Test
	public void sessionKeyIsCheckedInThePath() throws Exception {
		JSONObject login = newAccount("pw");
		String answer = UserApiHelper.validateSessionAPI(context, API_KEY, login.getString("authorizationKey"),
				login.getString("sessionKey"), login.getString("userKey"));
		assertEquals(0, new JSONObject(answer).getInt("status"));
		assertEquals("/usermanagement/v3/sessionverification/" + login.getString("sessionKey"), sent().path);
		answer = UserApiHelper.validateSessionAPI(context, API_KEY, "a", "unknown", "u");
		assertEquals(5, new JSONObject(answer).getInt("status"));
	}

	@Test
	public void updateUserChangesTheAccount() throws Exception {
		JSONObject login = newAccount("pw");
		Profile profile = new Profile();
		profile.setUserName("Kid One");
		profile.setShippingCity("Los Angeles");
		String answer = UserApiHelper.updateUser(context, API_KEY, login.getString("authorizationKey"),
				login.getString("sessionKey"), login.getString("userKey"), null, null, "Ann", "Lee", null, null, "GB",
				profile);
		assertEquals(0, UpdateUserBean.parse(answer).status);

		AccountDetailBean detail = AccountDetailBean.parse(UserApiHelper.retrieveAccountDetail(context, API_KEY,
				login.getString("userKey"), login.getString("sessionKey")));
		assertEquals("Ann", detail.firstName);
		assertEquals("GB", detail.countryKey);
		assertEquals("Kid One", detail.userName);
		assertEquals("Los Angeles", detail.attributes.getShippingCity());
	}

	@Test
	public void emailChangeGoesBeforeAPasswordChange() throws Exception {
		JSONObject login = newAccount("pw");
		String email = "new-" + login.getString("email");
		assertEquals(0, UpdateUserBean.parse(update(login, login.getString("email"), email, "pw", "pw2", null)).status);
		Map<String, Object> body = sent().params;
		assertEquals(email, body.get("email"));
		assertFalse(body.containsKey("password"));
		assertFalse(body.containsKey("attributes"));
		assertEquals(email, AccountDetailBean.parse(UserApiHelper.retrieveAccountDetail(context, API_KEY,
				login.getString("userKey"), login.getString("sessionKey"))).email);

		UpdateUserBean taken = UpdateUserBean.parse(update(newAccount("pw"), null, email, null, null, null));
		assertEquals(2, taken.status);
		assertEquals("This email address is already registered.", taken.errorMsg);
	}

	@Test
	public void passwordChangeSendsBothPasswordsSalted() throws Exception {
		JSONObject login = newAccount("old pw");
		String email = login.getString("email");
		assertEquals(0, UpdateUserBean.parse(update(login, email, null, "old pw", "new pw", new Profile())).status);
		Map<String, Object> body = sent().params;
		String salt = SaltBean.parse(UserApiHelper.getSalt(context, API_KEY, email)).salt;
		assertEquals(Utils.getSHA256("old pw" + salt), body.get("password"));
		assertEquals(Utils.getSHA256("new pw" + salt), body.get("newPassword"));
		assertTrue(((Map<?, ?>) body.get("attributes")).isEmpty());

		JSONObject relogin = new JSONObject(BillingApiHelper.logInAPI(context, API_KEY, email, "new pw", null, null));
		assertEquals(0, relogin.getInt("status"));
		UpdateUserBean wrong = UpdateUserBean.parse(update(relogin, email, null, "old pw", "x", null));
		assertEquals(3, wrong.status);
		assertEquals("The email address or password is incorrect.", wrong.errorMsg);
	}

	@Test
	public void findUserByUserName() throws Exception {
		String kid = "kid " + newAccount("pw").getString("email");
		assertEquals(0, EmailBean.parse(UserApiHelper.findUserByUserName(context, API_KEY, "s", kid)).status);
		assertEquals(4, EmailBean.parse(UserApiHelper.findUserByUserName(context, API_KEY, "s", "nobody")).status);
	}

	@Test
	public void accountDetailOfANewAccount() throws Exception {
		JSONObject login = newAccount("pw");
		AccountDetailBean detail = AccountDetailBean.parse(UserApiHelper.retrieveAccountDetail(context, API_KEY,
				login.getString("userKey"), login.getString("sessionKey")));
		assertEquals(0, detail.status);
		assertEquals(login.getString("email"), detail.email);
		assertEquals("Mary Ann", detail.firstName);
		assertEquals("kid " + login.getString("email"), detail.userName);
		assertNull(detail.attributes.getZipCode());
		assertFalse(detail.isVerified);
		assertNotEquals(0, AccountDetailBean.parse(UserApiHelper.retrieveAccountDetail(context, API_KEY,
				login.getString("userKey"), "not-the-session")).status);
	}
}
