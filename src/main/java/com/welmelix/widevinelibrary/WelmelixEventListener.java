/*
 * Callback interface for DRM key load, restore and removal, and for session manager errors.
 */
package com.welmelix.widevinelibrary;

import java.util.Map;

public interface WelmelixEventListener {
	void onDrmKeysLoaded(Map<String, String> licenseProperties);
	void onDrmKeysRestored();
	void onDrmKeysRemoved();
	void onDrmSessionManagerError(Exception e);
}
