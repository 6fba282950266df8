package com.landarix.nabicontainer;

import android.content.Context;

import com.landarix.nabicontainer.net.helper.BillingApiHelper;

import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendorstub.VendorStub;

/** The host's part for the network tests: the stand-in of the vendor's services and the hostname verifier. */
@RunWith(RobolectricTestRunner.class)
public abstract class VendorHost {

	protected static final String API_KEY = "test-api-key";

	protected final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startHost() throws Exception {
		VendorStub.start();
		HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());
	}

	/** What the library last sent to the stand-in. */
	protected static VendorStub.Request sent() {
		return VendorStub.last;
	}

	/** A new account, created and logged in through the library: the login answer, with its email. */
	protected JSONObject newAccount(String password) throws Exception {
		String email = "parent-" + UUID.randomUUID() + "@example.com";
		BillingApiHelper.createUserAPI(context, API_KEY, email, password, "Mary Ann", "Smith", "F", "1", "wv",
				"kid " + email, "2015-01-01", "M", null, null);
		JSONObject login = new JSONObject(BillingApiHelper.logInAPI(context, API_KEY, email, password, null, null));
		return login.put("email", email);
	}
}
