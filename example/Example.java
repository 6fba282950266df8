/*
 * The example: what an app calls on its first run, against the stand-in of the vendor's services,
 * with Robolectric as the Android host. Run it with: mvn -q test -Dtest=Example
 */
import android.content.Context;

import com.landarix.nabicontainer.net.helper.BillingApiHelper;
import com.landarix.nabicontainer.net.helper.UserApiHelper;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendorstub.VendorStub;

@RunWith(RobolectricTestRunner.class)
public class Example {

	private static String print(String call, Object answer) {
		System.out.println(call + " -> " + answer);
		return String.valueOf(answer);
	}

	@Test
	public void firstRun() throws Exception {
		// The host's part: the stand-in and Android's hostname verifier.
		VendorStub.start();
		HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());

		Context context = RuntimeEnvironment.getApplication();
		String apiKey = "example-api-key";
		String email = "parent@example.com";

		print("checkServer", BillingApiHelper.checkServer(context, apiKey));
		print("getCountryList", UserApiHelper.getCountryList(context, apiKey));
		print("createUserAPI", BillingApiHelper.createUserAPI(context, apiKey, email, "secret", "Mary Ann", "Smith",
				"F", "1", "widevine-key", "Kid One", "2015-06-01", "M", null, null));
		JSONObject login = new JSONObject(print("logInAPI",
				BillingApiHelper.logInAPI(context, apiKey, email, "secret", null, null)));
		String userKey = login.getString("userKey");
		String sessionKey = login.getString("sessionKey");
		print("retrieveAccountDetail", UserApiHelper.retrieveAccountDetail(context, apiKey, userKey, sessionKey));
		print("retrieveBillingSummary", BillingApiHelper.retrieveBillingSummary(context, apiKey,
				login.getString("authorizationKey"), sessionKey, userKey, false));
	}
}
