/*
 * Wraps a DefaultDrmSessionManager built from the given media DRM and callback. prepare, release
 * and the crypto type are forwarded unchanged; only acquireSession adds work. On the first
 * acquisition it looks up a stored licence for the cid and site and, if one exists, switches the
 * delegate to playback mode with its key set id before any session exists. Later acquisitions skip
 * the lookup. It also remembers the latest session so the keys-loaded event can report that
 * session's key status.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.HashMap;
import java.util.UUID;

/**
 * The SDK's DRM session manager: it plays the content's stored offline licence when the licence
 * database holds one for (cid, site) as its first session is acquired, and otherwise streams the
 * licence through the callback. DRM events reach the player's listeners and the
 * WelmelixEventListener, on the handler (the main thread without one).
 *
 * @param <T> the media crypto type of its sessions
 */
class WelmelixDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager {

    private final DefaultDrmSessionManager delegate;
    /**
     * Used in place of the player's dispatcher when acquireSession receives none. It holds only
     * the SDK listener.
     */
    private final DrmSessionEventListener.EventDispatcher events = new DrmSessionEventListener.EventDispatcher();
    private final Context context;
    private final String cid;
    private final String siteId;
    private final Handler handler;
    /** Hands the sessions' events to the WelmelixEventListener; null without one. */
    private final DrmSessionEventListener welmelixEvents;
    /**
     * Set on the first acquireSession call. It is a plain field, so the one-time check holds only
     * when acquisitions come from a single thread.
     */
    private boolean modeChosen;
    /**
     * Volatile because the SDK listener reads it on the handler's thread.
     */
    private volatile DrmSession lastSession;

    public WelmelixDrmSessionManager(UUID uuid, ExoMediaDrm mediaDrm, MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters,
                                     Handler handler, final WelmelixEventListener eventListener, boolean multiSession,
                                     Context context, Uri mediaUri, String cid, String siteId) {
        this.context = context;
        this.cid = cid;
        this.siteId = siteId;
        delegate = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(mediaDrm))
                .setKeyRequestParameters(optionalKeyRequestParameters)
                .setMultiSession(multiSession)
                .build(callback);
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        welmelixEvents = eventListener == null ? null : new DrmSessionEventListener() {
            @Override
            public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                // The status comes from lastSession, the session acquired most recently, because
                // the event itself does not identify its session.
                eventListener.onDrmKeysLoaded(lastSession.queryKeyStatus());
            }

            @Override
            public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                eventListener.onDrmKeysRestored();
            }

            @Override
            public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
                eventListener.onDrmKeysRemoved();
            }

            @Override
            public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
                eventListener.onDrmSessionManagerError(error);
            }
        };
        // Without an SDK listener the fallback dispatcher stays empty, so events from sessions
        // acquired through it reach no one.
        if (welmelixEvents != null) {
            events.addEventListener(this.handler, welmelixEvents);
        }
    }

    @Override
    public void prepare() {
        delegate.prepare();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public DrmSession acquireSession(Looper playbackLooper, DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        // the mode can only be set before the first session
        if (!modeChosen) {
            // Set before the lookup so that a failed database read is not retried on later
            // acquisitions.
            modeChosen = true;
            ContentLicense stored = null;
            // Any failure opening or reading the database is logged and treated as no stored
            // licence, so the licence is then streamed through the callback.
            try {
                LicenseDatabase database = new LicenseDatabase(context);
                stored = database.getLicense(cid, siteId);
                database.close();
            } catch (Exception e) {
                WelmelixLog.log(" Licence database unavailable \n reason = " + e);
            }
            if (stored != null) {
                // setMode is accepted only while the delegate holds no sessions. MODE_PLAYBACK
                // with the key set id restores the offline keys instead of requesting a licence.
                delegate.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, stored.getKeySetId());
            }
        }
        if (eventDispatcher == null) {
            eventDispatcher = events;
        } else if (welmelixEvents != null) {
            // the player's dispatcher carries the SDK's listener too, once
            eventDispatcher.removeEventListener(welmelixEvents);
            // EventDispatcher adds a second copy on a repeated add, so the listener is removed
            // first when the same dispatcher comes back.
            eventDispatcher.addEventListener(handler, welmelixEvents);
        }
        // The delegate's session goes straight to the player, and its events flow through
        // whichever dispatcher was chosen above.
        lastSession = delegate.acquireSession(playbackLooper, eventDispatcher, format);
        return lastSession;
    }

    @Override
    public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
        return delegate.getExoMediaCryptoType(format);
    }
}
