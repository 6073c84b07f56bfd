/*
 * Checks Widevine support on the given device and returns the SDK instance, or throws if the
 * device is not supported.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;

public class WelmelixWVMSDKFactory {
	private static final String factoryName = "welmelix_wvm_factory";
	
	public static WelmelixWVMSDK getInstance(Context context) throws WelmelixDrmException, UnAuthorizedDeviceException {
		// A new checker is made on every call, so support is checked each time.
		WidevineChecker widevineConnection = new WidevineChecker(context);
		// Status codes: 0 means supported, 1 means the device is unavailable, 2 means no response,
		// and any other value is an unknown error.
		int isSupported = widevineConnection.checkSupport();
		if(isSupported != 0) {
			if(isSupported == 1) {
				throw new UnAuthorizedDeviceException("This device is not available for WideVine DRM");
			} else if(isSupported == 2) {
				throw new UnAuthorizedDeviceException("WideVine DRM is not responding. Try again later.");
			} else {
				throw new UnAuthorizedDeviceException("Unknown WideVine DRM Error. Try again later.");
			}
		}
		return WelmelixWVMSDKImpl.getInstance();
	}
	
}
