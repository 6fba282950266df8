/*
 * Static helpers: a SHA-256 hex digest, an email check through Linkify, connectivity status, date
 * formatting, the auto-rotation setting, and a device query string. The query string's model and
 * serial come from getMODELID and getSerialId, which read NabiFunction and DeviceInfo while
 * hasMODELID is true. Two private helpers read and write an installation file holding a UUID
 * derived from device identifiers.
 */
package com.landarix.nabicontainer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * <p>Utils class</p>
 * 
 */
public class Utils {

	public Utils() { }
	
	private static String uuid = null;
	private static final String INSTALLATION = "INSTALLATION";
	
	/**
	 * <p>Gets a SHA-256 hex digest</p>
	 * @param password
	 * @return String
	 */
	public static String getSHA256(String password) {
		
		try{
	        MessageDigest md = MessageDigest.getInstance("SHA-256");
	        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
	        // encoding.
	        md.update(password.getBytes());
	  
	        byte byteData[] = md.digest();
	        StringBuffer sb = new StringBuffer();
	        
	        for (byte b : byteData) {
	        	// Adding 0x100 forces three hex digits, and substring(1) keeps the last two with
	        	// any leading zero. For example, byte 0x0A gives 10+256=266, then "10a", then
	        	// "0a".
	        	sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
	        }

            return sb.toString(); 
        }
        catch(NoSuchAlgorithmException noSuchAlgorithmException){
            // An unavailable algorithm yields an empty string instead of an exception.
            return "";
        }
    }
    

	/**
	 * <p>Tests a email validate</p>
	 * @param context
	 * @param email
	 * @return boolean
	 */
	public static boolean isEmailValid(Context context, EditText email) {
		TextView display;
		display = new TextView(context);
		display.setText(email.getText());
		
		// Passes when Linkify finds at least one email address anywhere in the text, so extra
		// surrounding text does not make it fail.
		if(Linkify.addLinks(display, Linkify.EMAIL_ADDRESSES)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * <p>Reads the device ID stored in the installation file</p>
	 * @param installation
	 * @return String
	 * @throws IOException
	 */	
	private static String readInstallationFile(File installation) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(installation, "r");
	    // Reads the whole file into one buffer sized from its length and decodes it with the
	    // default charset.
	    byte[] bytes = new byte[(int) f.length()];
	    f.readFully(bytes);
	    f.close();
	    return new String(bytes);
	}
	
	/**
	 * <p>Writes a device ID to the installation file</p>
	 * @param context
	 * @param installation
	 * @throws IOException
	 */
	private static void writeInstallationFile(Context context, File installation) throws IOException {
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    // The "" + prefix turns a null identifier into the text "null" instead of throwing.
	    String tmDevice = "" + tm.getDeviceId();
	    String macAddress = "" + wm.getConnectionInfo().getMacAddress();
	    String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
	    // The high 64 bits are the Android ID hash, sign-extended from int. The low 64 bits pack
	    // the telephony ID hash into the top 32 bits and the MAC hash, masked to avoid sign
	    // extension, into the bottom 32.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (macAddress.hashCode() & 0xffffffffL));
	    
	    FileOutputStream out = new FileOutputStream(installation);
	    out.write(deviceUuid.toString().getBytes());
	    out.close();
	}
	
	/**
	 * <p>Tests if is deviece online </p>
	 * @param context
	 * @return boolean
	 */
	public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // No active network counts as offline; otherwise that network's connected state decides.
        if(connectivityManager.getActiveNetworkInfo() == null) {
        	return false;
        } 
        else {
        	return connectivityManager.getActiveNetworkInfo().isConnected();
        }      
	}
	
	/**
	 * <p>Gets device query params </p>
	 * @param context
	 * @return device
	 */
	public static String getDeviceQueryParam(Context context) {
		String device = "";
		try {
			// For example, model "NV7A" and serial "AB 1" give deviceType=NV7A&deviceKey=AB+1.
			device = "deviceType=" + URLEncoder.encode(getMODELID().trim(),"UTF-8") + "&"
			       + "deviceKey=" + URLEncoder.encode(getSerialId(),"UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			// This fallback strips spaces instead of URL-encoding the other characters.
			device = "deviceType=" + getMODELID().trim().replaceAll(" ", "") + "&"
				   + "deviceKey=" + getSerialId().replaceAll(" ", "");
		}
		return device;
	}
	
	
	/**
	 * When false, getMODELID and getSerialId return fixed values instead of reading the device.
	 */
	private static boolean hasMODELID = true;
	public static String getMODELID(){
	    if(hasMODELID){
	    	// A US country code leaves the model name unchanged. Any other code is appended after
	    	// a dash, so model M with CA gives "M-CA".
	    	String country = NabiFunction.getDefaultCountryCode();
	    	if(country=="" || country.equals("US")){
	    		return Build.MODEL;
	    	}else{
	    		return Build.MODEL+"-"+country;
	    	}
		} else {
			return "NABI2-NV7A";
		}
	}
	
	public static String getSerialId(){
		if(hasMODELID){
			return DeviceInfo.getSerialId();
		}else{
		    return "015d24a7f44ffa02";
		}
	}

	/**
	 * <p>Convert a date type to String type.</p>
	 * @param date - the date to format.
	 * @return String in format of MM-dd-yyyy
	 */
	public static String convertDatetoStr(Date date){
		// A new formatter is made on each call, using the default locale and time zone, so the
		// printed day follows the device's zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		return sdf.format(date);
	}
	
	public static boolean getAutoRotation (Context context) {
		int rotation = android.provider.Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		// The setting stores 1 for enabled. A missing setting defaults to 0 and reads as disabled.
		if (rotation == 1) {
			return true; // auto rotation is enabled
		}
		else {
			return false; // auto rotation is disabled
		}
	}
}
