package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends the CDM's requests to the licence server: a key request is POSTed to the licence URL with
 * the key request properties as headers (the "welmelix-customdata-v2" custom data), once the server
 * has validated the SDK's site (LicenseSession). A site check that fails or is refused stops the key
 * request: with the SDK key this build carries, LicenseSession cannot be prepared, so every key
 * request stops there. A JSON error reply ({message, errorCode}) raises a
 * WelmelixServerResponseException; that and a failed site check are what the DRM session keeps as
 * the cause of its error.
 */
class LicenseDrmCallback implements MediaDrmCallback {

    private final Context context;
    private final String licenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties;
    /** The last refusal or failed site check, for a caller whose session lost it (see WelmelixWVMSDKImpl.downloadLicense). */
    volatile Exception refusal;

    public LicenseDrmCallback(Context context, String licenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this(context, licenseUrl, dataSourceFactory, null);
    }

    public LicenseDrmCallback(Context context, String licenseUrl, HttpDataSource.Factory dataSourceFactory,
                              Map<String, String> keyRequestProperties) {
        this.context = context;
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
        this.keyRequestProperties = keyRequestProperties == null ? Collections.emptyMap() : keyRequestProperties;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        return post(url, null, Collections.emptyMap());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        String url = licenseUrl == null || licenseUrl.isEmpty() ? request.getLicenseServerUrl() : licenseUrl;
        validateSite(url);
        Map<String, String> headers = new HashMap<>(keyRequestProperties);
        headers.put("Content-Type", "application/octet-stream");
        byte[] response = post(url, request.getData(), headers);
        WelmelixServerResponseException refusal = refusal(response);
        if (refusal != null) {
            this.refusal = refusal;
            // the session keeps what the callback throws as the cause of its error
            throw LicenseDrmCallback.<RuntimeException>sneakyThrow(refusal);
        }
        return response;
    }

    /** Asks the licence server to validate this app's site; a check that fails or is refused stops the key request. */
    private void validateSite(String url) {
        LicenseSession session = new LicenseSession(context, keyRequestProperties);
        try {
            session.prepare();
            if (!session.isSiteIdMissing()) {
                session.requestSiteValidation(url, dataSourceFactory.createDataSource());
            }
        } catch (Exception e) {
            WelmelixLog.log(" Site validation failed \n reason = " + e);
            refusal = e;
            throw LicenseDrmCallback.<RuntimeException>sneakyThrow(e);
        } finally {
            session.close();
        }
    }

    private byte[] post(String url, byte[] body, Map<String, String> headers) throws MediaDrmCallbackException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            dataSource.setRequestProperty(header.getKey(), header.getValue());
        }
        DataSpec dataSpec = new DataSpec.Builder().setUri(Uri.parse(url)).setHttpMethod(DataSpec.HTTP_METHOD_POST)
                .setHttpBody(body).setFlags(DataSpec.FLAG_ALLOW_GZIP).build();
        DataSourceInputStream in = new DataSourceInputStream(dataSource, dataSpec);
        try {
            return Util.toByteArray(in);
        } catch (HttpDataSource.InvalidResponseCodeException e) {
            if (refusal(e.responseBody) != null) {
                return e.responseBody;
            }
            throw new MediaDrmCallbackException(dataSpec, Uri.parse(url), e.headerFields, 0, e);
        } catch (IOException e) {
            throw new MediaDrmCallbackException(dataSpec, Uri.parse(url), Collections.emptyMap(), 0, e);
        } finally {
            Util.closeQuietly(in);
        }
    }

    /** The server's refusal when the reply is a JSON error, else null. */
    private static WelmelixServerResponseException refusal(byte[] response) {
        try {
            JSONObject error = new JSONObject(new String(response, StandardCharsets.UTF_8));
            return new WelmelixServerResponseException(error.optInt("errorCode", -1), error.optString("message", error.toString()));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
