package com.landarix.nabicontainer;

import android.content.Context;

import com.landarix.nabicontainer.net.HttpHelper;
import com.landarix.nabicontainer.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCheck {

    private Context context;

    /**
     * Instantiates a new server check.
     * 
     * @param context
     *            the context
     */
    public ServerCheck(Context context) {
        this.context = context;

    }

    /**
     * Checks all three net check servers.
     * 
     * @return true if every server reported "ok"
     * @throws IOException
     *             the IO exception
     * @throws Exception
     *             the exception
     */
    public Boolean execute() throws IOException, Exception {
        boolean result = false, netCheck1 = false, netCheck2 = false, netCheck3 = false;

        netCheck1 = parse(netCheck1(context));
        netCheck2 = parse(netCheck2(context));
        netCheck3 = parse(netCheck3(context));
        
        if(netCheck1 && netCheck2 && netCheck3){
            result = true;
        }else{
            result = false;
        }
        
        return result;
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
     * Access netcheck1.
     * 
     * @param ctx
     *            the ctx
     * @return the string
     * @throws Exception
     *             the exception
     */
    private String netCheck1(Context ctx) throws Exception {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("deviceType", Utils.getMODELID()));
        formParams.add(new BasicNameValuePair("deviceKey", Utils.getSerialId()));
        return HttpHelper.executeGetForm(ctx, "http://netcheck1.vendor.example/netcheck.json", formParams);
    }

    /**
     * Access netcheck2.
     * 
     * @param ctx
     *            the ctx
     * @return the string
     * @throws Exception
     *             the exception
     */
    private String netCheck2(Context ctx) throws Exception {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("deviceType", Utils.getMODELID()));
        formParams.add(new BasicNameValuePair("deviceKey", Utils.getSerialId()));
        return HttpHelper.executeGetForm(ctx, "http://netcheck2.vendor.example/netcheck.json", formParams);
    }

    /**
     * Access netcheck3.
     * 
     * @param ctx
     *            the ctx
     * @return the string
     * @throws Exception
     *             the exception
     */
    private String netCheck3(Context ctx) throws Exception {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("deviceType", Utils.getMODELID()));
        formParams.add(new BasicNameValuePair("deviceKey", Utils.getSerialId()));
        return HttpHelper.executeGetForm(ctx, "http://netcheck3.vendor.example/netcheck.json", formParams);
    }
}
