/*
 * Checks which host names HostHelper and ServiceCheck pick from two inputs: the country code
 * system property and the optional "server" string in the application's manifest meta-data. Both
 * are set through Robolectric before each lookup. CN and HK get their own production hosts while
 * US and GB share the default ones, and non-production modes switch to staging hosts. Each lookup
 * reads the inputs again, so a test can change them between calls.
 */
package com.landarix.nabicontainer.net.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;

import com.landarix.nabicontainer.ServiceCheck;
import com.landarix.nabicontainer.net.CURLClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23: host choice by country code and the manifest's "server" mode. */
@RunWith(RobolectricTestRunner.class)
public class HostHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void quiet() {
		// The prod1 mode turns on CURLClient's static showlog, which would otherwise carry over
		// into later tests in the same process.
		CURLClient.showlog = false;
	}

	private void setUp(String country, String mode) {
		SystemProperties.set("ro.fuhu.product.country_id", country);
		// Edits the meta-data Bundle that Robolectric keeps for this package, so later lookups
		// through the PackageManager see the new value; a null mode removes the key to model a
		// manifest without it.
		Bundle metaData = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
		if (mode == null) {
			metaData.remove("server");
		} else {
			metaData.putString("server", mode);
		}
	}

	private String hosts() {
		return HostHelper.getUserManagementHost(context) + " " + HostHelper.getAppStoreHost(context) + " "
				+ HostHelper.getBillingHost(context);
	}

	private String statusHost() {
		// An anonymous ServiceCheck subclass calls getServerCheckHost from inside, and host()
		// hands the result back to the test.
		return new ServiceCheck(context, "key") {
			String host() {
				return getServerCheckHost(context);
			}
		}.host();
	}

	@Test
	public void productionHostsFollowTheCountry() {
		setUp("US", "prod");
		assertEquals("account.vendor.example appstore.vendor.example billing.vendor.example", hosts());
		assertEquals("http://service-status.vendor.example/services/status", statusHost());
		// CN keeps the default billing host while moving account and appstore, HK moves all three,
		// and GB falls back to the same hosts as US.
		setUp("CN", "prod");
		assertEquals("account.tablet-cn.example appstore.tablet-cn.example billing.vendor.example", hosts());
		assertEquals("http://service-status.vendor-cn.example/services/status", statusHost());
		setUp("HK", "prod");
		assertEquals("account.tablet-hk.example appstore.tablet-hk.example billing.tablet-hk.example", hosts());
		assertEquals("http://service-status.vendor-hk.example/services/status", statusHost());
		setUp("GB", "prod");
		assertEquals("account.vendor.example appstore.vendor.example billing.vendor.example", hosts());
		assertEquals("http://service-status.vendor.example/services/status", statusHost());
	}

	@Test
	public void modesAreTestedInOrder() {
		// Modes are matched in order, so dev-staging gives the stable2 staging hosts rather than
		// the dev ones, while dev-spinlet gives the dev set. Under staging, CN keeps its own
		// account and appstore hosts but shares the staging billing host.
		setUp("US", "dev-staging");
		assertEquals("stg-stable2.vendor-staging.example stg-stable2.vendor-staging.example "
				+ "stg-stable2.vendor-staging.example", hosts());
		setUp("CN", "staging");
		assertEquals("stg-account.tablet-cn.example stg-appstore.tablet-cn.example "
				+ "stg-stable2.vendor-staging.example", hosts());
		assertEquals("http://stg-service-status.vendor-cn.example/services/status", statusHost());
		setUp("HK", "dev");
		assertEquals("stg-dev.vendor-staging.example stg-dev.vendor-staging.example "
				+ "stg-dev.vendor-staging.example", hosts());
		setUp("CN", "dev-spinlet");
		assertEquals("stg-dev.vendor-staging.example stg-dev.vendor-staging.example "
				+ "stg-dev.vendor-staging.example", hosts());
		// dev-spinlet leaves the status check on CN's production service, while staging switched
		// it to CN's staging one.
		assertEquals("http://service-status.vendor-cn.example/services/status", statusHost());
		setUp("US", "qa");
		assertEquals("stg-stable.vendor-staging.example stg-stable.vendor-staging.example "
				+ "stg-stable.vendor-staging.example", hosts());
	}

	@Test
	public void prod1LogsAndMissingModeMeansProduction() {
		// showlog is false before the lookup and true after, so the mode takes effect as a side
		// effect of resolving hosts, which stay the production ones.
		setUp("HK", "prod1");
		assertFalse(CURLClient.showlog);
		assertEquals("account.tablet-hk.example appstore.tablet-hk.example billing.tablet-hk.example", hosts());
		assertTrue(CURLClient.showlog);

		// Without the server key the mode counts as production.
		setUp("CN", null);
		assertEquals("account.tablet-cn.example appstore.tablet-cn.example billing.vendor.example", hosts());
	}
}
