/*
 * Validates the app's site against a license server. prepare opens the license database and builds
 * an encrypted request body from the SDK code and package name. requestSiteValidation posts that
 * body and treats any plain-JSON reply as a server error. Otherwise it decrypts the reply, checks
 * its valid_site_id against the site_id in the Base64 JSON of the "welmelix-customdata-v2" header,
 * and saves the site and SDK code to the database. prepare must run before requestSiteValidation,
 * and close releases the database.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LicenseSession {

    private String logTag = "welmelix_wvm_core";
    private WelmelixEncrypter encrypter = null;
    private String sdkKey = "<SDK_KEY>";
    private String iv = "zxasqw12cvdfer34";
    private String sdkCode = "";
    private String packageName = "";
    /**
     * Encrypted request body; null until prepare runs.
     */
    private byte[] requestData;

    public LicenseDatabase database = null;
    private Context context;
    public Map<String, String> headers;

    public LicenseSession(Context context, Map<String, String> headers) {
        this.context = context;
        this.headers = headers;
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Must run before requestSiteValidation, which reads requestData and encrypter; any failure
     * here is rethrown unchanged.
     */
    public void prepare() throws Exception {
        database = new LicenseDatabase(context);
        packageName = context.getPackageName();
        sdkCode = "SV004004";

        try {
            encrypter = new WelmelixEncrypter(sdkKey, iv);
        } catch (WelmelixEncrypterException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("sdk_code", sdkCode);
            json.put("app_package_name", packageName);
        } catch (JSONException ex) {
            throw ex;
        }

        try {
            // encrypt returns Base64 text, so the body sent is that text as UTF-8 bytes, not raw
            // cipher bytes.
            requestData = encrypter.encrypt(json.toString()).getBytes("UTF-8");
        } catch (WelmelixEncrypterException ex) {
            throw ex;
        } catch (UnsupportedEncodingException ex) {
            throw ex;
        }
    }

    /**
     * Returns true when the header is absent or empty; otherwise, if the decoded JSON lacks
     * site_id, get throws JSONException rather than returning true.
     */
    public boolean isSiteIdMissing() throws Exception {
        String customData = headers.get("welmelix-customdata-v2");
        if (customData == null || customData.equals("")) return true;

        // decode customData
        byte[] customDataBytes;

        customDataBytes = Base64.decode(customData, Base64.NO_WRAP);

        String decodedCustomDataJsonString;
        try {
            decodedCustomDataJsonString = new String(customDataBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw ex;
        }

        String siteId = new JSONObject(decodedCustomDataJsonString).get("site_id").toString();

        return siteId == null || siteId.equals("");
    }

    public boolean requestSiteValidation(String licenseServerUrl, HttpDataSource httpDataSource) throws Exception {
        // Posts requestData from position 0 with length -1, so the whole response is read, and
        // gzip is allowed.
        DataSpec dataSpec =
                new DataSpec(
                        Uri.parse(licenseServerUrl),
                        requestData,
                        0,
                        0,
                        -1L,
                        null,
                        DataSpec.FLAG_ALLOW_GZIP);

        DataSourceInputStream inputStream = new DataSourceInputStream(httpDataSource, dataSpec);
        try {
            byte[] responseData = Util.toByteArray(inputStream);

            String responseString = new String(responseData, "UTF-8");

            // check server error response
            JSONObject serverErrorResult = null;
            // A successful reply is encrypted Base64 text, which fails JSON parsing, so only an
            // unencrypted JSON reply gets past this step and is taken as an error.
            try {
                serverErrorResult = new JSONObject(responseString);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (serverErrorResult != null) {
                // server response error
                String errorMessage = serverErrorResult.toString(4);
                int errorCode = -1;
                Log.d(logTag, "server response (json) : " + errorMessage);

                // Without a message key, the error carries the whole reply indented by four spaces
                // and code -1; with it, a missing errorCode throws JSONException instead.
                if (serverErrorResult.has("message")) {
                    Log.d(logTag, "server response contains a messages");

                    errorMessage = serverErrorResult.get("message").toString();
                    errorCode = serverErrorResult.getInt("errorCode");
                }

                throw new WelmelixServerResponseException(errorCode, errorMessage);
            }

            JSONObject json;

            try {
                String responseJsonString = encrypter.decrypt(responseString);

                try {
                    json = new JSONObject(responseJsonString);
                } catch (JSONException ex) {
                    throw ex;
                }
            } catch (WelmelixEncrypterException ex) {
                throw ex;
            }

            // Verifying before storing keeps a mismatched site id out of the database.
            this.verifySiteId(json);
            this.storeValidSiteId(json);

        } finally {
            inputStream.close();
        }

        // Only reached on success; every failure leaves by an exception, so the result is always
        // true.
        return true;
    }

    /**
     * Saves one pair with the valid site id as key and the validated SDK code as value; the local
     * sdkCode hides the field, so the server's value is the one stored.
     */
    private void storeValidSiteId(JSONObject json) throws Exception {
        String validSiteId = json.get("valid_site_id").toString();
        if (validSiteId == null || validSiteId.equals("")) throw new Exception("Invalid site id");

        String sdkCode = json.get("valid_sdk_code").toString();
        if (sdkCode == null || sdkCode.equals("")) throw new Exception("Invalid sdk code");

        StringPair pair = new StringPair();
        pair.key = validSiteId;
        pair.value = sdkCode;

        database.saveSiteInfo(pair);
    }

    /**
     * Compares the header's site_id with the stored one: stored "A" and header site_id "A" gives
     * true. An absent or empty header also gives true, while an empty argument throws.
     */
    public boolean matchesSiteId(String validSiteId) throws Exception {
        if (validSiteId == null || validSiteId.equals(""))
            throw new Exception("Invalid site id from db");

        String customData = headers.get("welmelix-customdata-v2");
        if (customData == null || customData.equals("")) return true;

        // decode customData
        byte[] customDataBytes;

        customDataBytes = Base64.decode(customData, Base64.NO_WRAP);

        String decodedCustomDataJsonString;
        try {
            decodedCustomDataJsonString = new String(customDataBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw ex;
        }

        JSONObject json = new JSONObject(decodedCustomDataJsonString);
        String siteId = json.get("site_id").toString();

        if(siteId.equals(validSiteId)) return true;
        else return false;
    }

    /**
     * Both server keys are read before the header, so a reply missing valid_site_id or
     * valid_sdk_code throws even when no header is sent.
     */
    private boolean verifySiteId(JSONObject json) throws Exception {
        String validSiteId = json.get("valid_site_id").toString();
        String sdkCode = json.get("valid_sdk_code").toString();

        // decode customData
        String customData = headers.get("welmelix-customdata-v2");
        if (customData == null || customData.equals("")) return true;

        byte[] customDataBytes;

        customDataBytes = Base64.decode(customData, Base64.NO_WRAP);

        String decodedCustomDataJsonString;
        try {
            decodedCustomDataJsonString = new String(customDataBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw ex;
        }

        JSONObject customDataJson = new JSONObject(decodedCustomDataJsonString);
        String siteId = customDataJson.get("site_id").toString();

        if (!validSiteId.equals(siteId)) throw new Exception("Invalid site id from server");

        return true;
    }
}
