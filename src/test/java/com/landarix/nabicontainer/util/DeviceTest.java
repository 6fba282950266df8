package com.landarix.nabicontainer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.SystemProperties;

import com.landarix.nabicontainer.util.DeviceInfo.Nabi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** Job 24: device identity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@After
	public void forgetDevice() {
		ReflectionHelpers.setStaticField(Nabi.class, "mCurrent", null);
	}

	private static Nabi deviceOf(String model) {
		ShadowBuild.setModel(model);
		ReflectionHelpers.setStaticField(Nabi.class, "mCurrent", null);
		return Nabi.current();
	}

	@Test
	public void identifiesTheDeviceAsAnAppAsksForIt() {
		Context context = RuntimeEnvironment.getApplication();
		SystemProperties.set("ro.fuhu.product.country_id", "CN");
		SystemProperties.set("ro.fuhu.product.version", "2.1.5");
		SystemProperties.set("ro.fuhu.product.device_edition", "edu");
		Nabi nabi = deviceOf("NABI2-NV7A-UK-3D");

		assertEquals(Nabi.Kind.NABI2, nabi.getKind());
		assertEquals(Nabi.Model.NV7A, nabi.getModel());
		assertEquals("GB", nabi.getCountry().getCode());
		assertTrue(nabi.is3D());
		assertFalse(nabi.isInNabiMode());
		SystemProperties.set("sys.keenhi.kit_mode", "1");
		assertTrue(nabi.isInNabiMode());

		assertEquals("CN", NabiFunction.getDefaultCountryCode());
		assertEquals("NabiContainer_1.0", NabiFunction.getNABIAPPNAME(context));
		assertEquals("2.1.5", NabiFunction.getNabiVersion());
		assertEquals("edu", NabiFunction.getEdition());
		assertEquals("NABI2-NV7A-UK-3D-CN", Utils.getMODELID());
		assertEquals(DeviceInfo.getSerialId(), Utils.getSerialId());
		assertEquals("deviceType=NABI2-NV7A-UK-3D-CN&deviceKey=" + Utils.getSerialId(),
				Utils.getDeviceQueryParam(context));
		assertEquals(System.getProperty("java.version"), DeviceInfo.getProperty("java.version"));
	}

	@Test
	public void modelChunksMatchInAnyOrderAndCountryFallsBackToUs() {
		Nabi nabi = deviceOf("NV10A-NABIXD-IE");
		assertEquals(Nabi.Kind.NABIXD, nabi.getKind());
		assertEquals(Nabi.Model.NV10A, nabi.getModel());
		assertEquals("IE", nabi.getCountry().getCode());
		assertFalse(nabi.is3D());

		nabi = deviceOf("NABIJR-NV5A-XX");
		assertEquals(Nabi.Country.US, nabi.getCountry());

		nabi = deviceOf("NABI2-NV3D");
		assertEquals(Nabi.Model.NV7A, nabi.getModel());
		assertTrue(nabi.is3D());
	}

	@Test
	public void unknownModelIsRefusedAndTriedAgainLater() {
		ShadowBuild.setModel("NABI2-XYZ");
		try {
			deviceOf("NABI2-XYZ");
			fail();
		} catch (IllegalStateException expected) {
		}
		ShadowBuild.setModel("NABI2-NV7A");
		assertEquals(Nabi.Model.NV7A, Nabi.current().getModel());
	}

	@Test
	public void usModelIdHasNoCountrySuffix() {
		SystemProperties.set("ro.fuhu.product.country_id", "US");
		ShadowBuild.setModel("NABI2-NV7A");
		assertEquals("NABI2-NV7A", Utils.getMODELID());
	}
}
