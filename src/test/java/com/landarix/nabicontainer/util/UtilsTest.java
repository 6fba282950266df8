package com.landarix.nabicontainer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 25: Utils; job 27: Out. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void utilsAnswerAsAnAppExpects() {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.getSHA256("abc"));
		assertEquals("12-16-2026", Utils.convertDatetoStr(new GregorianCalendar(2026, 11, 16).getTime()));

		EditText email = new EditText(context);
		email.setText("write to ann@example.com");
		assertTrue(Utils.isEmailValid(context, email));
		email.setText("ann at example");
		assertFalse(Utils.isEmailValid(context, email));

		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		assertTrue(Utils.getAutoRotation(context));
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		assertFalse(Utils.getAutoRotation(context));
	}

	@Test
	public void isOnlineFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Utils.isOnline(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utils.isOnline(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Utils.isOnline(context));
	}

	@Test
	public void outLogsOnlyWhenItsConditionHolds() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Out.println("p0", false);
			Out.println("p1", true);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("p1" + System.lineSeparator(), printed.toString());

		Out.e("T", "e0", false);
		Out.w("T", "w0", false);
		Out.d("T", "d0", false);
		Out.i("T", "i0", false);
		Out.v("T", "v0", false);
		Out.wtf("T", "f0", false);
		assertTrue(ShadowLog.getLogsForTag("T").isEmpty());

		Out.e("T", "e1", true);
		Out.w("T", "w1", true);
		Out.d("T", "d1", true);
		Out.i("T", "i1", true);
		Out.v("T", "v1", true);
		Out.wtf("T", "f1", true);
		int[] levels = { Log.ERROR, Log.WARN, Log.DEBUG, Log.INFO, Log.VERBOSE, Log.ASSERT };
		String[] messages = { "e1", "w1", "d1", "i1", "v1", "f1" };
		assertEquals(6, ShadowLog.getLogsForTag("T").size());
		for (int i = 0; i < 6; i++) {
			assertEquals(levels[i], ShadowLog.getLogsForTag("T").get(i).type);
			assertEquals(messages[i], ShadowLog.getLogsForTag("T").get(i).msg);
		}
	}
}
