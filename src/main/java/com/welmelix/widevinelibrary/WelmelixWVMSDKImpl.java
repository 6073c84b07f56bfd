/*
 * Implements the SDK's Widevine entry points on top of ExoPlayer. It builds DRM session managers
 * for streaming, downloads offline licenses for DASH content, and keeps their key set ids and
 * durations in a local license database keyed by content id and site id. init must run first
 * because it fixes the site id, site key and database, and most public methods throw until it has.
 * Custom data is a Base64 JSON envelope whose data field is encrypted with the site key;
 * createCustomData writes it, getCidFromCustomData reads it back, and it reaches the license
 * server in a request header. The download methods share one path: check the database, and on a
 * miss load the manifest, fetch a license through OfflineLicenseHelper, free the DRM objects and
 * store the record.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the state set by init and cleared by release; callers reach one shared object through
 * getInstance, and every database call passes the current siteId, so records stored under a
 * different site id are neither found nor removed.
 */
class WelmelixWVMSDKImpl implements WelmelixWVMSDK {

    private static final String LOG_TAG = "welmelix_wvm_manager";

    /**
     * Written into the drm_type field of every custom data envelope that createCustomData builds.
     */
    private static final String DRM_TYPE_WIDEVINE = "WideVine";
    /**
     * Passed together with the site key to each WelmelixEncrypter created here; encryption in
     * createCustomData and decryption in getCidFromCustomData use the same pair, so data written
     * by one can be read by the other.
     */
    private static final String HEX_DIGITS = "0123456789abcdef";
    /**
     * isL1WidevineAvailable returns true only when the device reports exactly this value; any
     * other reported level gives false.
     */
    private static final String SECURITY_LEVEL_L1 = "L1";
    private static final String SECURITY_LEVEL_L3 = "L3";

    /**
     * MediaDrm property name that isL1WidevineAvailable queries to read the device's Widevine
     * security level.
     */
    private static final String SECURITY_LEVEL_PROPERTY = "securityLevel";

    /**
     * Created lazily on the first getInstance call and kept afterwards; release clears the
     * object's fields but not this reference, so a later init reuses the same object.
     */
    private static WelmelixWVMSDK instance;
    /**
     * Set by init and nulled by release; used for HTTP user agents, the database, cleanup threads
     * and each LicenseDrmCallback.
     */
    private Context context;
    /**
     * Handed unchanged to every WelmelixDrmSessionManager built while it is set.
     */
    private Handler handler;
    /**
     * Becomes true only as the last step of init, so an init that throws leaves it false; the
     * session and license methods check it first.
     */
    private boolean initialized = false;

    /**
     * Opened by init and closed by release; every lookup, insert and delete goes through it with
     * the pair (cid, siteId).
     */
    private LicenseDatabase licenseDatabase;

    /**
     * Read at the moment a session manager is built, so a listener set afterwards does not reach
     * managers that already exist.
     */
    private WelmelixEventListener eventListener;

    /**
     * Every database query and every custom data envelope uses this value; init replaces null or
     * empty input with a fixed fallback value.
     */
    private String siteId = "";
    /**
     * Key for the data field of custom data; init stores it exactly as given, and the log masks
     * it.
     */
    private String siteKey = "";
    /**
     * When neither null nor empty, it is set as the Cookie header on each HTTP data source factory
     * created after setCookie; factories built earlier keep their own headers.
     */
    private String cookie = "";

    /**
     * Creates the object on first use; init must still be called before most methods work.
     */
    public static WelmelixWVMSDK getInstance() {
        if (instance == null)
            instance = new WelmelixWVMSDKImpl();
        return instance;
    }

    @Override
    public void init(Context context, Handler handler, String siteId, String siteKey)
            throws WelmelixDrmException {
        Log.e(LOG_TAG, "-------------------------------------");
        Log.e(LOG_TAG, "-- WELMELIX WideVine SDK version : 1.10.2");
        Log.e(LOG_TAG, "-------------------------------------");
        WelmelixLog.log(" Parameter\n siteId = " + siteId + "\n siteKey = ****");
        // The context is stored before the database and cleanup thread are created, because both
        // receive it.
        this.context = context;

        // A null or empty siteId falls back to a fixed default, so siteId is never empty after
        // init; for example, "" becomes the fallback and "S1" stays "S1".
        if (siteId != null && !siteId.equals("")) {
            this.siteId = siteId;
        } else {
            this.siteId = "FIXD";
        }
        this.siteKey = siteKey;
        this.handler = handler;
        try {
            // A failure to open the database is wrapped as WelmelixDrmException, and initialized
            // stays false.
            licenseDatabase = new LicenseDatabase(context);
        } catch (Exception e) {
            throw new WelmelixDrmException(e);
        }

        // Starts a background CleanupThread on the context at each init; a failure to start it is
        // also wrapped, and it also leaves initialized false.
        CleanupThread licenseDbCleanupThread = new CleanupThread(context, null);
        try {
            licenseDbCleanupThread.start();
        } catch (Exception e) {
            throw new WelmelixDrmException(e);
        }

        // Set last so that only a fully completed init marks the object usable.
        this.initialized = true;
    }

    @Override
    public void release() {
        // The thread is built before context is nulled below, because it captures the context at
        // construction.
        CleanupThread licenseDbCleanupThread = new CleanupThread(context, null);
        licenseDbCleanupThread.start();

        // After this line, the guarded methods throw until init is called again.
        this.initialized = false;
        this.context = null;
        this.siteId = "";
        this.siteKey = "";
        this.handler = null;
        this.eventListener = null;
        // The database is closed last, after the cleanup thread already holds the context it
        // needs.
        licenseDatabase.close();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setWelmelixEventListener(WelmelixEventListener welmelixEventListener) {
        this.eventListener = welmelixEventListener;
    }

    @Override
    public void setWelmelixLoggingListener(WelmelixLoggingListener welmelixLoggingListener) {
        // Passed straight to WelmelixLog; it affects the WelmelixLog calls throughout this class,
        // not the android Log calls.
        WelmelixLog.setLoggingListener(welmelixLoggingListener);
    }

    @Override
    public void setCookie(String cookie) throws WelmelixDrmException {
        WelmelixLog.log(" Parameter \n cookie = " + cookie);
        // Takes effect only for requests whose data source factory is built after this call.
        this.cookie = cookie;
    }

    @Override
    public boolean isL1WidevineAvailable(String mimeType) {
        try {
            WelmelixLog.log(" Parameter \n mimeType = " + mimeType);
            // Asks ExoPlayer for a secure (true), non-tunneling (false) decoder for the MIME type;
            // with none, L1 playback cannot work and the check stops here.
            if (null == MediaCodecUtil.getDecoderInfo(mimeType, true, false)) {
                return false;
            }

            // A temporary Widevine MediaDrm is opened only to read its security level and is
            // released right after.
            MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            String securityLevel = mediaDrm.getPropertyString(SECURITY_LEVEL_PROPERTY);
            mediaDrm.release();
            WelmelixLog.log(" SECURITY_LEVEL_PROPERTY for checking security level\n securityProperty = " + securityLevel);
            // Exact string match, so any level other than L1 gives false.
            return SECURITY_LEVEL_L1.equals(securityLevel);
        } catch (UnsupportedSchemeException e) {
            return false;
        } catch (MediaCodecUtil.DecoderQueryException e) {
            throw new IllegalStateException(e);
        }
    }

    // This method should be called after init
    @Override
    public DrmSessionManager createDrmSessionManager(UUID drmSchemeUuid, String drmLicenseUrl, Uri uri, String userId, String cid, String oid, boolean multiSession) throws WelmelixDrmException {
        // Returns null without an error when drmSchemeUuid is null, and also when
        // buildDrmSessionManager returns null on API levels below 18.
        if (this.initialized) {
            DrmSessionManager drmSessionManager = null;
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t  = " + uri + "\n userId\t  = " + userId + "\n cid\t\t  = " + cid + "\n oid\t\t  = " + oid + "\n multiSession  = " + multiSession);
            if (drmSchemeUuid != null) {
                String customData = null;
                try {
                    // multiSession sets the envelope's content_type to LIVE when true and VOD when
                    // false.
                    customData = createCustomData(userId, cid, oid, multiSession);
                    WelmelixLog.log(" Get custom data \n customData = " + customData);
                } catch (Exception e) {
                    throw new WelmelixDrmException(e);
                }

                // An empty envelope is refused here, so no session manager is built without custom
                // data.
                if (customData == null || customData.equals("")) {
                    throw new WelmelixDrmException("Custom data must not be empty.");
                }

                Map<String, String> keyRequestProperties = new HashMap<>();
                // The envelope travels to the license server under this request property on every
                // key request made by the session manager.
                keyRequestProperties.put("welmelix-customdata-v2", customData);
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, cid, keyRequestProperties,
                            uri, multiSession);
                } catch (UnsupportedDrmException e) {
                    // Maps UnsupportedDrmException to a message: the API-level check comes first,
                    // then an unsupported scheme, and any other reason becomes a generic error.
                    if (Util.SDK_INT < 18) {
                        throw new WelmelixDrmException("Protected content is not supported on API levels below 18");
                    } else if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                        throw new WelmelixDrmException("This device does not support the required DRM scheme");
                    } else {
                        throw new WelmelixDrmException("An unknown DRM error occurred");
                    }
                }
            }

            return drmSessionManager;
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public DrmSessionManager createDrmSessionManagerByProxy(UUID drmSchemeUuid, String drmLicenseUrl, Uri uri, String cid, boolean multiSession) throws WelmelixDrmException {
        if (this.initialized) {
            // A null or empty cid is refused, because the cid is the only content identifier
            // handed to the session manager in this variant.
            if (cid != null && cid.length() >= 1) {
                DrmSessionManager drmSessionManager = null;
                WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t  = " + uri + "\n cid\t\t  = " + cid + "\n multiSession  = " + multiSession);
                if (drmSchemeUuid != null) {
                    try {
                        // Passes null key request properties, so no custom data header is added;
                        // requests carry only the callback's own defaults and any cookie.
                        drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, cid, null,
                                uri, multiSession);
                    } catch (UnsupportedDrmException e) {
                        if (Util.SDK_INT < 18) {
                            throw new WelmelixDrmException("Protected content is not supported on API levels below 18");
                        } else if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            throw new WelmelixDrmException("This device does not support the required DRM scheme");
                        } else {
                            throw new WelmelixDrmException("An unknown DRM error occurred");
                        }
                    }
                }

                return drmSessionManager;
            } else {
                throw new WelmelixDrmException("WelmelixWVMSDK cid must be provided.");
            }
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }

    }

    @Override
    public DrmSessionManager createDrmSessionManagerByCustomData(UUID drmSchemeUuid, String drmLicenseUrl, Uri uri, String customData, boolean multiSession) throws WelmelixDrmException {
        if (this.initialized) {
            DrmSessionManager drmSessionManager = null;
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri           = " + uri + "\n customData\t= " + customData + "\n multiSession  = " + multiSession);
            if (drmSchemeUuid != null) {
                String cid = null;

                try {
                    // The cid is decrypted out of the envelope only to tag the session manager;
                    // the envelope itself is forwarded unchanged below.
                    cid = getCidFromCustomData(customData);
                } catch (Exception e) {
                    throw new WelmelixDrmException(e);
                }

                Map<String, String> keyRequestProperties = new HashMap<>();
                // The caller's envelope is sent as-is, without checking or re-encrypting it.
                keyRequestProperties.put("welmelix-customdata-v2", customData);
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, cid, keyRequestProperties,
                            uri, multiSession);
                    WelmelixLog.log(" drmSessionManager \n drmSessionManager = " + drmSessionManager);
                } catch (UnsupportedDrmException e) {
                    if (Util.SDK_INT < 18) {
                        throw new WelmelixDrmException("Protected content is not supported on API levels below 18");
                    } else if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                        throw new WelmelixDrmException("This device does not support the required DRM scheme");
                    } else {
                        throw new WelmelixDrmException("An unknown DRM error occurred");
                    }
                }
            }

            return drmSessionManager;
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public DrmSessionManager createDrmSessionManagerByToken(UUID drmSchemeUuid, String drmLicenseUrl, Uri uri, String userId, String cid, String token, boolean multiSession) throws WelmelixDrmException {
        if (this.initialized) {
            DrmSessionManager drmSessionManager = null;
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t  = " + uri + "\n userId\t  = " + userId + "\n cid\t\t  = " + cid + "\n token\t\t  = " + token + "\n multiSession  = " + multiSession);
            if (drmSchemeUuid != null) {

                Map<String, String> keyRequestProperties = new HashMap<>();
                // The token goes out unchanged under the custom data property name; the cid comes
                // from the caller and is not read from the token.
                keyRequestProperties.put("welmelix-customdata-v2", token);
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, cid, keyRequestProperties,
                            uri, multiSession);
                    WelmelixLog.log(" drmSessionManager \n drmSessionManager = " + drmSessionManager);
                } catch (UnsupportedDrmException e) {
                    if (Util.SDK_INT < 18) {
                        throw new WelmelixDrmException("Protected content is not supported on API levels below 18");
                    } else if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                        throw new WelmelixDrmException("This device does not support the required DRM scheme");
                    } else {
                        throw new WelmelixDrmException("An unknown DRM error occurred");
                    }
                }
            }

            return drmSessionManager;
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void downloadLicenseByCustomData(UUID drmSchemeUuid, String drmLicenseUrl,
                                            Uri uri, String customData) throws WelmelixServerResponseException, WelmelixDrmException {
        if (this.initialized) {
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n customData\t= " + customData);
            if (drmSchemeUuid != null) {
                // Unlike the session variant, an empty envelope is refused before any decoding.
                if (customData == null || customData.equals("")) {
                    throw new WelmelixDrmException("Custom data must not be empty.");
                }

                String cid = null;
                try {
                    cid = getCidFromCustomData(customData);
                } catch (Exception e) {
                    throw new WelmelixDrmException(e);
                }
                ContentLicense contentLicense;

                // The cid decrypted from the envelope and the current siteId form the lookup key.
                contentLicense = licenseDatabase.getLicense(cid, siteId);

                // An existing record ends the call without contacting the license server.
                if (contentLicense != null) {
                    Log.d(LOG_TAG, "License information already exists in the database");
                    WelmelixLog.log(" License record found in the database \n content info\t\n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());
                } else {
                    downloadAndStoreLicense(drmSchemeUuid, drmLicenseUrl, uri, customData, cid);
                }
            }
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void downloadLicenseByToken(UUID drmSchemeUuid, String drmLicenseUrl,
                                       Uri uri, String token) throws WelmelixServerResponseException, WelmelixDrmException {
        if (this.initialized) {
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n customData\t= " + token);
            if (drmSchemeUuid != null) {
                if (token == null || token.equals("")) {
                    throw new WelmelixDrmException("Token must not be empty.");
                }

                WelmelixTokenInfo tokenInfo = null;
                try {
                    // The token is decoded only to learn its cid; any failure while decoding or
                    // parsing it is wrapped as WelmelixDrmException.
                    tokenInfo = getTokenInformation(token);
                } catch (Exception e) {
                    throw new WelmelixDrmException(e);
                }
                ContentLicense contentLicense;

                contentLicense = licenseDatabase.getLicense(tokenInfo.getCid(), siteId);

                if (contentLicense != null) {
                    Log.d(LOG_TAG, "License information already exists in the database");
                    WelmelixLog.log(" License record found in the database \n content info\t\n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());
                } else {
                    // The raw token, not the token field parsed out of it, is what the license
                    // request carries.
                    downloadAndStoreLicense(drmSchemeUuid, drmLicenseUrl, uri, token, tokenInfo.getCid());
                }
            }
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void downloadLicenseByProxy(UUID drmSchemeUuid, String drmLicenseUrl,
                                       Uri uri, String cid, DownloadLicenseResultCallback downloadLicenseResultCallback) throws WelmelixServerResponseException, WelmelixDrmException {
        if (this.initialized) {
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n cid\t\t\t= " + cid);
            if (drmSchemeUuid != null) {
                ContentLicense contentLicense;

                // A stored record for (cid, siteId) means nothing is downloaded and the callback
                // is not invoked.
                contentLicense = licenseDatabase.getLicense(cid, siteId);

                if (contentLicense != null) {
                    Log.d(LOG_TAG, "License information already exists in the database");
                    WelmelixLog.log(" License record found in the database \n content info\t\n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());
                } else {
                    HttpDataSource.BaseFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayerSample"));
                    if (this.cookie != null && !this.cookie.equals("")) {
                        dataSourceFactory.getDefaultRequestProperties().set("Cookie", this.cookie);
                    }
                    // Uses the callback constructor without key request properties, so no custom
                    // data header is sent in this variant.
                    LicenseDrmCallback drmCallback = new LicenseDrmCallback(context, drmLicenseUrl, dataSourceFactory);
                    OfflineLicenseHelper offlineLicenseHelper = null;
                    FrameworkMediaDrm mediaDrm = null;
                    byte[] keySetId = null;
                    Pair<Long, Long> playbackDurationAndLicenseDuration;
                    try {
                        // The DRM instance belongs to this method, through AppManagedProvider, and
                        // is released in the finally block below.
                        mediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
                        offlineLicenseHelper = new OfflineLicenseHelper(drmSchemeUuid,
                                new ExoMediaDrm.AppManagedProvider(mediaDrm),
                                drmCallback,
                                null, new DrmSessionEventListener.EventDispatcher());

                        // Only the first period of the manifest is read for DRM init data, so
                        // formats in later periods do not affect the license.
                        DashManifest dashManifest = DashUtil.loadManifest(dataSourceFactory.createDataSource(), uri);
                        keySetId = downloadLicense(offlineLicenseHelper, drmCallback,
                                DashUtil.loadFormatWithDrmInitData(dataSourceFactory.createDataSource(), dashManifest.getPeriod(0)));
                        // A null key set id means the helper returned nothing and no refusal was
                        // recorded; it becomes a plain WelmelixDrmException.
                        if (keySetId == null) {
                            throw new WelmelixDrmException("Failed to acquire license.");
                        } else {
                            // The completion callback fires before the durations are read and
                            // before the database insert, so an error in those later steps comes
                            // after the caller has already been told the download completed.
                            downloadLicenseResultCallback.onDownloadLicenseComplete();
                        }
                        // ExoPlayer's pair holds the remaining license time first and the
                        // remaining playback time second, both in seconds.
                        playbackDurationAndLicenseDuration = offlineLicenseHelper.getLicenseDurationRemainingSec(keySetId);
                    } catch (DrmSession.DrmSessionException e) {
                        // A server error wrapped inside the DRM session error is rebuilt with the
                        // same code and message, so callers see the server's code directly.
                        if (e.getCause() instanceof WelmelixServerResponseException) {
                            int errorCode = ((WelmelixServerResponseException) e.getCause()).getErrorCode();
                            String responseMessage = e.getCause().getMessage();
                            throw new WelmelixServerResponseException(errorCode, responseMessage);
                        } else {
                            throw new WelmelixDrmException(e);
                        }
                    } catch (UnsupportedDrmException e) {
                        throw new WelmelixDrmException(e);
                    } catch (IOException e) {
                        throw new WelmelixDrmException(e);
                    } finally {
                        // Runs on success and on every exception, so the helper's thread and the
                        // DRM instance are freed before the record is written.
                        release(offlineLicenseHelper, mediaDrm);
                    }

                    contentLicense = new ContentLicense();
                    SimpleDateFormat dateFormat =
                            new SimpleDateFormat("yyyyMMddHHmm");
                    contentLicense.siteId = siteId;
                    contentLicense.setKeySetId(keySetId);
                    contentLicense.cid = cid;
                    // The pair order is crossed here on purpose: second is the playback time and
                    // first is the license time, and both are stored as decimal strings such as
                    // "86400".
                    contentLicense.playbackDuration = String.valueOf(playbackDurationAndLicenseDuration.second);
                    contentLicense.licenseDuration = String.valueOf(playbackDurationAndLicenseDuration.first);
                    // The twelve-digit minute stamp ends in hour and minute, so 14:05 local time
                    // ends in "1405".
                    contentLicense.registeredDate = dateFormat.format(new Date());
                    Log.d(LOG_TAG, "Content cid to insert in database: " + contentLicense.cid);
                    licenseDatabase.insertLicense(contentLicense);
                    WelmelixLog.log(" Inserted license record \n content info\t\n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());
                }
            }
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void downloadLicense(UUID drmSchemeUuid, String drmLicenseUrl,
                                Uri uri, String userId, String cid, String oid) throws WelmelixServerResponseException, WelmelixDrmException {
        if (this.initialized) {
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n userId\t\t= " + userId + "\n cid\t        = " + cid + "\n oid\t        = " + oid);
            if (drmSchemeUuid != null) {
                ContentLicense contentLicense;

                // The database is checked before any custom data is built, so a stored license
                // costs no encryption or network call.
                contentLicense = licenseDatabase.getLicense(cid, siteId);

                if (contentLicense != null) {
                    Log.d(LOG_TAG, "License information already exists in the database");
                    WelmelixLog.log(" License record found in the database \n content info\t\n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());
                } else {
                    String customData = null;
                    try {
                        // getCustomData always builds a VOD envelope, because it passes
                        // multiSession as false.
                        customData = getCustomData(userId, cid, oid);
                        WelmelixLog.log(" Get custom data \n customData = " + customData);
                    } catch (Exception e) {
                        throw new WelmelixDrmException(e);
                    }

                    if (customData == null || customData.equals("")) {
                        throw new WelmelixDrmException("Custom data must not be empty.");
                    }

                    // The cid stored with the record is the one the caller passed in, which is
                    // also the one encrypted into the envelope.
                    downloadAndStoreLicense(drmSchemeUuid, drmLicenseUrl, uri, customData, cid);
                }
            }
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void removeLicense(UUID drmSchemeUuid, String drmLicenseUrl,
                              Uri uri, String userId, String cid, String oid) throws WelmelixDrmException, NetworkConnectedException {
        if (this.initialized) {
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t  = " + uri + "\n userId\t  = " + userId + "\n cid\t\t  = " + cid + "\n oid\t\t  = " + oid);
            // An empty cid is refused before the lookup; a cid with no stored record returns
            // silently below.
            if (cid == null || cid.equals("")) {
                throw new WelmelixDrmException("cid must not be empty.");
            }

            ContentLicense contentLicense;

            contentLicense = licenseDatabase.getLicense(cid, siteId);

            if (contentLicense == null) {
                return;
            }

            WelmelixLog.log(" Delete Content License \n License record info to be deleted \n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());

            // Only the database row is removed here; this method makes no DRM release call.
            licenseDatabase.deleteLicense(cid, siteId);
            Log.d(LOG_TAG, "license has been released!");
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void removeLicenseByCustomData(UUID drmSchemeUuid, String drmLicenseUrl,
                                          Uri uri, String customData) throws WelmelixDrmException, NetworkConnectedException {
        if (this.initialized) {
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n customData\t= " + customData);
            if (customData == null || customData.equals("")) {
                throw new WelmelixDrmException("Customdata must not be empty.");
            }
            String cid;
            try {
                // The cid is taken from the decrypted envelope, so the envelope must have been
                // built with the current site key.
                cid = getCidFromCustomData(customData);
            } catch (Exception e) {
                throw new WelmelixDrmException(e);
            }

            ContentLicense contentLicense;

            contentLicense = licenseDatabase.getLicense(cid, siteId);

            if (contentLicense == null) {
                return;
            }

            WelmelixLog.log(" Delete Content License \n License record info to be deleted \n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());

            // As with removeLicense, only the row keyed by (cid, siteId) is deleted.
            licenseDatabase.deleteLicense(cid, siteId);
            Log.d(LOG_TAG, "license has been released!");
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void removeLicenseByProxy(UUID drmSchemeUuid, String drmLicenseUrl,
                                     Uri uri, String cid) throws WelmelixDrmException, NetworkConnectedException {
        if (this.initialized) {
            WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n cid\t        = " + cid);
            if (cid == null || cid.equals("")) {
                throw new WelmelixDrmException("cid must not be empty.");
            }
            ContentLicense contentLicense;

            contentLicense = licenseDatabase.getLicense(cid, siteId);

            if (contentLicense == null) {
                return;
            }

            WelmelixLog.log(" Delete Content License \n License record info to be deleted \n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());

            // Deletes the row for (cid, siteId) after confirming that it exists.
            licenseDatabase.deleteLicense(cid, siteId);
            Log.d(LOG_TAG, "license has been released!");
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public void removeAllLicenseInDataBase() throws WelmelixDrmException {
        if (this.initialized) {
            // Removes every stored record for the current siteId only.
            licenseDatabase.deleteAllLicenses(siteId);
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public boolean existDownloadedLicense(String cid) throws WelmelixDrmException {
        if (this.initialized) {
            // Checks only whether a row exists; the stored durations and the registration date are
            // not compared with the current time.
            return licenseDatabase.getLicense(cid, siteId) != null;
        } else {
            throw new WelmelixDrmException("WelmelixWVMSDK must be initialized.");
        }
    }

    @Override
    public WelmelixTokenInfo getTokenInformation(String token) throws WelmelixDrmException {
        // Unlike the other public methods, this one does not require init, since it only decodes
        // the given string.
        WelmelixTokenInfo tokenInfo = new WelmelixTokenInfo();
        try {
            WelmelixLog.log(" Parameter \n token = " + token);
            // NO_WRAP decoding of malformed Base64 raises IllegalArgumentException from the
            // platform, which the catch blocks below do not wrap.
            byte[] decodedBytes = Base64.decode(token, Base64.NO_WRAP);
            String tokenString = new String(decodedBytes, "UTF-8");
            JSONObject jsonObject = new JSONObject(tokenString);
            // Each field goes through getJsonString, so a missing key becomes "" instead of an
            // error; a token decoding to {"cid":"c1"} yields cid "c1" and empty drm_type, site_id
            // and token.
            tokenInfo.setDrm_type(getJsonString(jsonObject, "drm_type"));
            tokenInfo.setSite_id(getJsonString(jsonObject, "site_id"));
            tokenInfo.setCid(getJsonString(jsonObject, "cid"));
            tokenInfo.setToken(getJsonString(jsonObject, "token"));
            WelmelixLog.log(" Token Info in Json format\n json \n\n" + jsonObject);
        } catch (JSONException e) {
            throw new WelmelixDrmException(e);
        } catch (UnsupportedEncodingException e) {
            throw new WelmelixDrmException(e);
        }
        return tokenInfo;
    }

    @Override
    public String getCustomData(String userId, String cid, String oid) throws WelmelixDrmException {
        // Always builds a VOD envelope, with multiSession set to false.
        return createCustomData(userId, cid, oid, false);
    }

    /** Ends a licence helper's thread and drops this SDK's hold on its DRM instance. */
    private static void release(OfflineLicenseHelper helper, FrameworkMediaDrm mediaDrm) {
        // Either argument is null when construction failed before it was assigned, so each is
        // checked on its own.
        if (helper != null) {
            helper.release();
        }
        if (mediaDrm != null) {
            mediaDrm.release();
        }
    }

    /**
     * ExoPlayer 2.14's helper asserts a key set id where 2.10's returned null, and it may read the
     * session before the session records its error: the callback's refusal then stands.
     */
    private static byte[] downloadLicense(OfflineLicenseHelper helper, LicenseDrmCallback callback, Format format)
            throws DrmSession.DrmSessionException {
        try {
            return helper.downloadLicense(format);
        } catch (NullPointerException e) {
            // A refusal recorded by the callback is rethrown as a session error, so callers handle
            // it through the same DrmSessionException branch as other session failures.
            if (callback.refusal != null) {
                throw new DrmSession.DrmSessionException(callback.refusal);
            }
            // With no recorded refusal, null is returned, and callers turn it into "Failed to
            // acquire license."
            return null;
        }
    }

    private void downloadAndStoreLicense(UUID drmSchemeUuid, String drmLicenseUrl,
                                         Uri uri, String customData, String cid) throws WelmelixDrmException, WelmelixServerResponseException {
        WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n customData\t= " + customData + "\n cid\t\t\t= " + cid);
        Map<String, String> keyRequestProperties = new HashMap<>();
        // The same map goes to the callback and, as optional key request parameters, to the
        // helper.
        keyRequestProperties.put("welmelix-customdata-v2", customData);
        HttpDataSource.BaseFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayerSample"));
        if (this.cookie != null && !this.cookie.equals("")) {
            dataSourceFactory.getDefaultRequestProperties().set("Cookie", this.cookie);
        }
        // Uses the four-argument callback, which carries the custom data header on each license
        // request.
        LicenseDrmCallback drmCallback = new LicenseDrmCallback(context, drmLicenseUrl, dataSourceFactory, keyRequestProperties);
        OfflineLicenseHelper offlineLicenseHelper = null;
        FrameworkMediaDrm mediaDrm = null;

        byte[] keySetId = null;
        Pair<Long, Long> playbackDurationAndLicenseDuration;
        try {
            mediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
            // The helper uses the caller's scheme UUID, while the DRM instance above is always
            // created for Widevine.
            offlineLicenseHelper = new OfflineLicenseHelper(drmSchemeUuid,
                    new ExoMediaDrm.AppManagedProvider(mediaDrm),
                    drmCallback,
                    keyRequestProperties, new DrmSessionEventListener.EventDispatcher());

            // The manifest and the media format below are each fetched with a fresh data source
            // from the same factory, so both requests carry the cookie.
            DashManifest dashManifest = DashUtil.loadManifest(dataSourceFactory.createDataSource(), uri);

            keySetId = downloadLicense(offlineLicenseHelper, drmCallback,
                    DashUtil.loadFormatWithDrmInitData(dataSourceFactory.createDataSource(), dashManifest.getPeriod(0)));
            // Thrown inside the try block, so the finally clause still releases the helper and DRM
            // instance.
            if (keySetId == null) {
                throw new WelmelixDrmException("Failed to acquire license.");
            }

            // Read while the helper is still open, because the finally clause releases it.
            playbackDurationAndLicenseDuration = offlineLicenseHelper.getLicenseDurationRemainingSec(keySetId);
        } catch (DrmSession.DrmSessionException e) {
            // A server error wrapped inside the session error keeps its error code and message;
            // any other cause becomes a generic WelmelixDrmException.
            if (e.getCause() instanceof WelmelixServerResponseException) {
                int errorCode = ((WelmelixServerResponseException) e.getCause()).getErrorCode();
                String responseMessage = e.getCause().getMessage();
                throw new WelmelixServerResponseException(errorCode, responseMessage);
            } else {
                throw new WelmelixDrmException(e);
            }
        } catch (UnsupportedDrmException e) {
            throw new WelmelixDrmException(e);
        } catch (IOException e) {
            throw new WelmelixDrmException(e);
        } finally {
            // Always runs, so no path leaves the DRM instance or the helper's thread open.
            release(offlineLicenseHelper, mediaDrm);
        }

        // A record is built only after a non-null key set id and its durations have been obtained.
        ContentLicense contentLicense = new ContentLicense();
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyyMMddHHmm");
        contentLicense.siteId = siteId;
        contentLicense.setKeySetId(keySetId);
        contentLicense.cid = cid;
        // As in the proxy path, the second element is stored as the playback duration and the
        // first as the license duration.
        contentLicense.playbackDuration = String.valueOf(playbackDurationAndLicenseDuration.second);
        contentLicense.licenseDuration = String.valueOf(playbackDurationAndLicenseDuration.first);
        contentLicense.registeredDate = dateFormat.format(new Date());
        Log.d(LOG_TAG, "Content cid to insert in database : " + contentLicense.cid);
        // The record is stored under the current siteId together with the cid the caller supplied.
        licenseDatabase.insertLicense(contentLicense);
        WelmelixLog.log(" Inserted license record \n content info\t\n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());
    }

    private String getCidFromCustomData(String customData) throws JSONException, WelmelixEncrypterException, UnsupportedEncodingException {
        byte[] decodedBytes = null;
        try {
            // Any decoding failure is turned into an UnsupportedEncodingException, so callers see
            // one checked exception type for bad input.
            decodedBytes = Base64Codec.decode(customData);
        } catch (Exception e) {
            throw new UnsupportedEncodingException("bad Base64");
        }

        String decodedData = new String(decodedBytes, "UTF-8");
        JSONObject jsonObject = new JSONObject(decodedData);

        // The outer JSON's data field holds the ciphertext; drm_type, site_id and content_type are
        // not read here.
        String data = jsonObject.get("data").toString();
        // Decryption uses the current site key, so an envelope made under another key fails here
        // or in the JSON parse below.
        String decryptedData = new WelmelixEncrypter(siteKey, HEX_DIGITS).decrypt(data);
        jsonObject = new JSONObject(decryptedData);
        WelmelixLog.log(" Base64 decoded custom data in Jason format \n jsonObject = " + jsonObject);
        // Only the cid of the decrypted inner JSON is returned; user_id and oid are ignored.
        return jsonObject.get("cid").toString();
    }

    private String createCustomData(String userId, String cid, String oid, boolean multiSession) throws WelmelixDrmException {
        WelmelixLog.log(" Parameter \n userId = " + userId + "\n cid\t = " + cid + "\n oid\t = " + oid + "\n multiSession  = " + multiSession);
        // The inner JSON is written by hand from a HashMap, so the field order follows the map's
        // iteration order, not the order of the put calls.
        Map<Object, Object> object = new HashMap<>();
        object.put("user_id", userId);
        object.put("cid", cid);
        object.put("oid", oid);

        String data = null;
        try {
            Iterator<Object> keys = object.keySet().iterator();
            StringBuffer stringBuffer = new StringBuffer("{");
            while (keys.hasNext()) {
                // A comma is written before every pair except the first, which is detected because
                // the buffer still holds only the opening brace.
                if (stringBuffer.length() > 1)
                    stringBuffer.append(',');
                Object key = keys.next();
                stringBuffer.append(JSONObject.quote(key.toString()));
                stringBuffer.append(':');
                // Null values become the literal null, and other values are quoted as strings;
                // userId "u1", cid "c1" and oid null give "user_id":"u1", "cid":"c1" and
                // "oid":null, in the map's order.
                stringBuffer.append(object.get(key) == null ? "null" : JSONObject.quote(object.get(key).toString()));
            }
            stringBuffer.append('}');
            data = stringBuffer.toString();
        } catch (Exception e) {
            data = null;
        }

        try {
            // The whole inner JSON text is encrypted, and only the ciphertext goes into the outer
            // envelope.
            String encryptedData = new WelmelixEncrypter(siteKey, HEX_DIGITS).encrypt(data);
            Map<String, String> customData = new HashMap<>();
            customData.put("drm_type", DRM_TYPE_WIDEVINE);
            customData.put("site_id", siteId);
            // LIVE marks an envelope for multi-session use; every other request is sent as VOD.
            if (multiSession) {
                customData.put("content_type", "LIVE");
            } else {
                customData.put("content_type", "VOD");
            }
            customData.put("data", encryptedData);

            JSONObject customDataJson = new JSONObject(customData);
            WelmelixLog.log(" Created custom data in Json format \n Json = " + customDataJson);

            String customDataJsonString = customDataJson.toString();

            // The outer JSON is encoded as UTF-8 and then as Base64 with NO_WRAP, giving one line
            // with no breaks that can be carried in a header value.
            String customeDataBase64 = Base64.encodeToString(customDataJsonString.getBytes("UTF-8"), Base64.NO_WRAP);

            return "" + customeDataBase64;
        } catch (Exception e) {
            throw new WelmelixDrmException(e);
        }
    }

    private DrmSessionManager buildDrmSessionManager(UUID uuid,
                                                                          String licenseUrl, String cid, Map<String, String> keyRequestProperties,
                                                                          Uri mediaUri, boolean multiSession) throws UnsupportedDrmException {
        Log.d(LOG_TAG, "buildWideVineDrmSessionManager");
        WelmelixLog.log(" Parameter \n uuid\t\t = " + uuid + "\n licenseUrl = " + licenseUrl + "\n cid\t\t = " + cid + "\n keyRequestProperties = " + keyRequestProperties + "\n uri\t\t = " + mediaUri + "\n multiSession = " + multiSession);
        // Below API 18, null is returned instead of an exception, and the public callers pass that
        // null through to their own callers.
        if (Util.SDK_INT < 18) {
            return null;
        }
        // The null second argument means the factory reports no transfer events.
        HttpDataSource.BaseFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayerSample"), null);
        if (this.cookie != null && !this.cookie.equals("")) {
            dataSourceFactory.getDefaultRequestProperties().set("Cookie", this.cookie);
        }
        LicenseDrmCallback drmCallback = new LicenseDrmCallback(context, licenseUrl, dataSourceFactory, keyRequestProperties);
        // Unlike the download paths, this DRM instance uses the caller's scheme UUID, and
        // ownership passes to the returned session manager.
        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        // The handler, event listener, cid and siteId are the current field values, captured when
        // the manager is built.
        return new WelmelixDrmSessionManager<>(uuid, mediaDrm, drmCallback, null, handler, eventListener, multiSession, context, mediaUri, cid, siteId);
    }

    private String getJsonString(JSONObject json, String key) {
        String value = "";
        try {
            // JSONObject.get throws for a missing key, so this returns "" in that case, and any
            // other value is turned into a string.
            value = json.get(key).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    private void deleteLicense(UUID drmSchemeUuid, String drmLicenseUrl, Uri uri, String customData, String cid) throws WelmelixDrmException {
        WelmelixLog.log(" Parameter \n drmSchemeUuid = " + drmSchemeUuid + "\n drmLicenseUrl = " + drmLicenseUrl + "\n uri\t\t\t= " + uri + "\n customData\t= " + customData + "\n cid\t\t\t= " + cid);
        Map<String, String> keyRequestProperties = new HashMap<>();
        keyRequestProperties.put("welmelix-customdata-v2", customData);
        HttpDataSource.BaseFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayerSample"));
        if (this.cookie != null && !this.cookie.equals("")) {
            dataSourceFactory.getDefaultRequestProperties().set("Cookie", this.cookie);
        }
        LicenseDrmCallback drmCallback = new LicenseDrmCallback(context, drmLicenseUrl, dataSourceFactory, keyRequestProperties);
        ContentLicense contentLicense = null;
        // Returns quietly when no row exists for (cid, siteId), before any DRM object is created.
        contentLicense = licenseDatabase.getLicense(cid, siteId);

        if (contentLicense == null) return;
        contentLicense.getKeySetId();
        WelmelixLog.log(" Delete Content License \n License record info to be deleted \n\n" + contentLicense.getInfo() + "\n KeySetId\t= " + contentLicense.getKeySetId());
        Log.d(LOG_TAG, "Content cid to be deleted : " + contentLicense.cid);

        // The row is deleted before the DRM release, so if releaseLicense fails, the database no
        // longer lists the license.
        licenseDatabase.deleteLicense(cid, siteId);

        OfflineLicenseHelper offlineLicenseHelper = null;
        FrameworkMediaDrm mediaDrm = null;
        try {
            mediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
            offlineLicenseHelper = new OfflineLicenseHelper(drmSchemeUuid,
                    new ExoMediaDrm.AppManagedProvider(mediaDrm),
                    drmCallback,
                    keyRequestProperties, new DrmSessionEventListener.EventDispatcher());
            // Asks the license server, through the callback and its custom data header, to release
            // the stored key set id.
            offlineLicenseHelper.releaseLicense(contentLicense.getKeySetId());
        } catch (UnsupportedDrmException e) {
            throw new WelmelixDrmException(e);
        } catch (DrmSession.DrmSessionException e) {
            throw new WelmelixDrmException(e);
        } finally {
            // Frees the helper and DRM instance even when the release request fails.
            release(offlineLicenseHelper, mediaDrm);
        }
        Log.d(LOG_TAG, "license has been released!");
    }

}
