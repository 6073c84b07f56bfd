/*
 * Declares the SDK surface. It is set up with init using a context, an event handler and site
 * credentials. It then builds ExoPlayer DrmSessionManager instances, downloads, checks and removes
 * licenses, and manages listeners and release.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.UUID;

public interface WelmelixWVMSDK {
	/**
	 * Used only by downloadLicenseByProxy. Its single method carries no data, so the call itself
	 * is the only signal.
	 */
	public interface DownloadLicenseResultCallback{
		void onDownloadLicenseComplete();
	}
	
	void init(Context context, Handler eventHandler, String siteId, String siteKey) throws WelmelixDrmException;
	/**
	 * The four session manager builders share the scheme UUID, cid, license Uri and an offline
	 * flag. They differ only in the extra strings they take.
	 */
	DrmSessionManager createDrmSessionManager(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String userId, String drmType, String opl, boolean offlineDrmSession) throws WelmelixDrmException;
	DrmSessionManager createDrmSessionManagerByToken(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String userId, String token, String drmType, boolean offlineDrmSession) throws WelmelixDrmException;
	DrmSessionManager createDrmSessionManagerByCustomData(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String custom_data, boolean offlineDrmSession) throws WelmelixDrmException;
	DrmSessionManager createDrmSessionManagerByProxy(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String customData, boolean offlineDrmSession) throws WelmelixDrmException;
	String getCustomData(String cid, String userId, String drmType) throws WelmelixDrmException;
	/**
	 * Only the proxy variant takes a completion callback. Every download variant can throw
	 * WelmelixServerResponseException.
	 */
	void downloadLicense(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String userId, String drmType, String token) throws WelmelixDrmException, WelmelixServerResponseException;
	void downloadLicenseByToken(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String userId) throws WelmelixDrmException, WelmelixServerResponseException;
	void downloadLicenseByCustomData(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String customData) throws WelmelixDrmException, WelmelixServerResponseException;
	void downloadLicenseByProxy(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String customData, DownloadLicenseResultCallback callback) throws WelmelixDrmException, WelmelixServerResponseException;
	/**
	 * Each removal variant can also throw NetworkConnectedException.
	 */
	void removeLicense(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String userId, String drmType, String token) throws WelmelixDrmException, NetworkConnectedException;
	void removeLicenseByCustomData(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String userId) throws WelmelixDrmException, NetworkConnectedException;
	void removeLicenseByProxy(UUID UUID_WIDEVINE_DRM, String cid, Uri licenseUrl, String userId) throws WelmelixDrmException, NetworkConnectedException;
	/**
	 * Takes no cid, unlike the other removal methods.
	 */
	void removeAllLicenseInDataBase() throws WelmelixDrmException;
	void setWelmelixLoggingListener(WelmelixLoggingListener logger);
	void setWelmelixEventListener(WelmelixEventListener listener);
	void setCookie(String cookie) throws WelmelixDrmException;
	boolean existDownloadedLicense(String cid) throws WelmelixDrmException;
	boolean isL1WidevineAvailable(String cid) throws WelmelixDrmException ;
	WelmelixTokenInfo getTokenInformation(String cid) throws WelmelixDrmException; 
	void release();
	boolean isInitialized();
}
