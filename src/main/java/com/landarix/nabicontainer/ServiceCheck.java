/*
 * Asks a service-status server whether the service is up for this device and returns the answer as
 * a Boolean. execute builds a GET form with the API key, edition, version, model id and serial id,
 * and sends it through HttpHelper. getServerCheckHost picks the URL from the default country code
 * and, for CN, from the app's "server" meta-data; parse then reads the "status" field of the JSON
 * reply. The context and API key are fixed at construction and reused on every call.
 */
package com.landarix.nabicontainer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.landarix.nabicontainer.net.HttpHelper;
import com.landarix.nabicontainer.util.NabiFunction;
import com.landarix.nabicontainer.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCheck {

    /**
     * Used both for the package-manager lookup of meta-data and as the context passed to
     * HttpHelper.
     */
    private Context context;

    /**
     * Sent unchanged as the "apikey" form parameter.
     */
    private String apiKey;

    /**
     * Instantiates a new service check.
     * 
     * @param context
     *            the context
     * @param apikey
     *            the apikey
     */
    public ServiceCheck(Context context, String apikey) {
        this.context = context;
        this.apiKey = apikey;
    }

    /**
     * Execute.
     * 
     * @throws IOException
     *             the IO exception
     * @throws Exception
     *             the exception
     */
    public Boolean execute() throws IOException, Exception {
        // Network and JSON failures are not caught here; they reach the caller as exceptions
        // instead of a false result.
        return parse(serviceCheck(context, apiKey));
    }

    /**
     * Parses the status of a JSON response.
     * 
     * @param str
     *            the JSON response
     * @return true if the status is "ok"
     * @throws JSONException
     *             the JSON exception
     */
    private boolean parse(String str) throws JSONException {
        // Stays false for any status other than "ok", for example "maintenance"; a reply without a
        // "status" key makes getString throw JSONException.
        boolean result = false;
        JSONObject json = new JSONObject(str);
        String status = json.getString("status");

        if (status.equals("error")) {
            result = false;
        } else if (status.equals("ok")) {
            result = true;
        }

        return result;
    }

    /**
     * Access Service Check Server.
     * 
     * @param ctx
     *            the ctx
     * @param apikey
     *            the apikey
     * @return the string
     * @throws Exception
     *             the exception
     */
    private String serviceCheck(Context ctx, String apikey) throws Exception {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("apikey", apikey));
        formParams.add(new BasicNameValuePair("deviceedition", NabiFunction.getEdition()));
        formParams.add(new BasicNameValuePair("nabi_version", NabiFunction.getNabiVersion()));
        formParams.add(new BasicNameValuePair("devicetype", Utils.getMODELID()));
        formParams.add(new BasicNameValuePair("devicekey", Utils.getSerialId()));
        // The host is resolved on each call, so a change in the country code between calls changes
        // the target server.
        return HttpHelper.executeGetForm(ctx, getServerCheckHost(ctx), formParams);
    }

    protected String getServerCheckHost(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // Meta-data is read before the country check, although only the CN branch uses it; if
            // the package is not found, control jumps to the US default URL at the end.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The constant is on the left of equals, so a null country code matches no branch and
            // falls through to the US URL.
            if("US".equals(NabiFunction.getDefaultCountryCode())){
               return "http://service-status.vendor.example/services/status";
            }else if ("CN".equals(NabiFunction.getDefaultCountryCode())){
                // the "server" meta-data selects production or staging
                String mode = ai.metaData.getString("server");
                // "prod", and any value other than "staging", selects the CN production URL.
                if( mode.equals("prod") ){
                    return "http://service-status.vendor-cn.example/services/status";
                }else if(mode.equals("staging")){
                    return "http://stg-service-status.vendor-cn.example/services/status";
                }else{
                    return "http://service-status.vendor-cn.example/services/status";
                }
            }else if ("HK".equals(NabiFunction.getDefaultCountryCode())){
                return "http://service-status.vendor-hk.example/services/status";
            }
            // Covers every other country code, including null.
            return "http://service-status.vendor.example/services/status";
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Reached only after a NameNotFoundException.
        return "http://service-status.vendor.example/services/status";
    }
}
