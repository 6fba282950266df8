/*
 * Describes the running device by splitting Build.MODEL on dashes into a kind, a model, a country
 * and a 3D flag. It also snapshots the Java system properties, plus a product-version property and
 * the build serial, into a static map. current() builds one descriptor on first use through
 * acquire() and keeps it in a static field. acquire() rejects names with no known kind or model,
 * and falls back to US when no country appears. The static getters read from the property map,
 * which is filled once by the static initializer.
 */
package com.landarix.nabicontainer.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class DeviceInfo {
	/**
	 * Parses system environment to get more information about current device
	 * Defines common information about device
	 * 
	 * Getting information about current nabi(TM) device is simple and lightweight, thanks to
	 * {@link android.os.Build#MODEL}
	 */
	
	/**
	 * Defines information about nabi(TM) family
	 */
	public final static class Nabi {

		/**
		 * Each constant holds a locale token, matched against model-name chunks, and a code
		 * returned by getCode. The two are the same except for UK, whose code is GB.
		 */
		public static enum Country {
			// 添加国家就行该下面表格

			US("US"), // United States
			CA("CA"), // Canada
			UK("UK", "GB"), // United Kingdom
			IE("IE");  // Ireland

			private String mLocale = null;
			private String mCode = null;

			private Country(String locale) {
				mCode = locale;
				mLocale = locale;
			}
			private Country(String locale, String countryCode) {
				mCode = countryCode;
				mLocale = locale;
			}

			public String getLocale() {
				return mLocale;
			}

			public String getCode() {
				return mCode;
			}

			/**
			 * Exact, case-sensitive match. It returns null when nothing matches, which lets
			 * acquire() test the same chunk against the next field.
			 */
			private static Country findByLocale(String locale) {
				for (Country country : values()) {
					if (country.mLocale.equals(locale)) {
						return country;
					}
				}

				return null;
			}
		}

		public static enum Model {
			NV7A("NV7A"), NV5A("NV5A"), NV10A("NV10A");

			private String mId;

			private Model(String id) {
				mId = id;
			}

			private static Model findById(String id) {
				for (Model model : values()) {
					if (model.mId.equals(id)) {
						return model;
					}
				}

				return null;
			}
		}

		public static enum Kind {
			NABI2("NABI2"), NABIJR("NABIJR"), NABIXD("NABIXD");

			private String mId;

			private Kind(String id) {
				mId = id;
			}

			private static Kind findById(String id) {
				for (Kind kind : values()) {
					if (kind.mId.equals(id)) {
						return kind;
					}
				}

				return null;
			}
		}

		private Kind mKind;
		private Model mModel;
		private Country mCountry;
		/**
		 * Bit flags. Only MODE_3D (bit 0) is ever set, by acquire() when a chunk equals "3D".
		 */
		private int mMode;

		private static final int MODE_3D = 1;

		private static final int EXTRA_MODE_INVALID = 0;
		private static final int EXTRA_MODE_KID = 1;

		private static Nabi mCurrent;

		private Nabi(Kind kind, Model model, Country country, int mode) {
			mKind = kind;
			mModel = model;
			mCountry = country;
			mMode = mode;
		}

		public Kind getKind() {
			return mKind;
		}

		public Model getModel() {
			return mModel;
		}

		public Country getCountry() {
			return mCountry;
		}

		public boolean is3D() {
			return (mMode & MODE_3D) != 0;
		}

		public boolean isInNabiMode() {
			// Reads the property anew on each call. A missing property gives EXTRA_MODE_INVALID
			// (0), so only a value of exactly 1 counts.
			return SystemProperties.getInt("sys.keenhi.kit_mode", EXTRA_MODE_INVALID) == EXTRA_MODE_KID;
		}

		private static String getDeviceId() {
			if ("NABI2-NV3D".equals(Build.MODEL)) {
				// The 3D nabi2 reports its own model name; map it to the NV7A 3D form
				return "NABI2-NV7A-3D";
			} else {
				return Build.MODEL;
			}
		}

		private static Nabi acquire() {
			String deviceId = getDeviceId();

			Kind kind = null;
			Model model = null;
			Country country = null;

			int mode = 0;

			// Each chunk fills the first still-empty slot it matches, in the order kind, model,
			// country, then the 3D flag. For example, "NABI2-NV7A-3D" gives NABI2, NV7A, no
			// country and mode 1. Chunks matching nothing are ignored. A chunk for a slot that is
			// already filled skips straight to the later checks.
			for (String chunk : deviceId.split("-")) {
				if (kind == null && ((kind = Kind.findById(chunk)) != null)) {
					continue;
				}

				if (model == null && ((model = Model.findById(chunk)) != null)) {
					continue;
				}

				if (country == null && ((country = Country.findByLocale(chunk)) != null)) {
					continue;
				}

				if ("3D".equals(chunk)) {
					mode |= MODE_3D;
				}
			}

			if (kind == null || model == null) {
				throw new IllegalStateException("Unknown nabi(TM) model was found");
			}

			if (country == null) {
				country = Country.US;
				Log.w("Nabi", "Country is not specified. US is choosed by default");
			}

			return new Nabi(kind, model, country, mode);
		}

		/**
		 * If acquire throws, mCurrent stays null. Each later call then parses again and throws
		 * again for the same model.
		 */
		public static Nabi current() {
			if (mCurrent == null) {
				mCurrent = acquire();
			}

			return mCurrent;
		}
	}

	/**
	 * Filled only during class initialization, so system properties set later do not appear here.
	 */
	private final static Map<String, String> PROPERTIES = new HashMap<String, String>();

	static {
		Properties props = System.getProperties();
		Enumeration<?> e = props.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = props.getProperty(name);
			PROPERTIES.put(name, value);
		}
		// With a null default, an absent property stores null under this key, and getOSVersion
		// then returns null.
		PROPERTIES.put("nabi.version", SystemProperties.get("ro.fuhu.product.version", null));
		PROPERTIES.put("nabi.serial", Build.SERIAL);
	}

	/**
	 * Not instantiable
	 */
	private DeviceInfo() {
	}
	
	/**
	 * Gets OS version of current nabiTM device
	 * 
	 * @return version
	 */
	
	public static String getOSVersion() {
		return PROPERTIES.get("nabi.version");
	}

	/**
	 * Gets serial ID of current nabiTM device
	 */
	public static String getSerialId(){
		return PROPERTIES.get("nabi.serial");
	}

	/**
	 * Gets proportional system/environment information
	 */
	public static String getProperty(String name) {
		// Returns null for any name not in the snapshot.
		return PROPERTIES.get(name);
	}
	
	/**
	 * Gets all propertise information of current nabiTM
	 */
	public static Map<String, String> getAllProperties() {
		// Returns the backing map itself, so a caller's changes show up in later getProperty,
		// getOSVersion and getSerialId results.
		return PROPERTIES;
	}

}
