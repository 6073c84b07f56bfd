/*
 * Stand-in for the device's Widevine DRM module (android.media.MediaDrm), which Robolectric does
 * not have: a Robolectric shadow that answers as a Widevine device (software security level L3).
 * It opens sessions, builds key requests from the content's init data, and keeps the keys and
 * offline licences a licence server would grant in memory; it decrypts nothing. Registered for
 * the tests and examples in robolectric.properties.
 */
package device;

import android.media.MediaDrm;
import android.media.NotProvisionedException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowWidevineMediaDrm {

    public static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> OFFLINE_LICENCES = new HashSet<>();

    private final List<String> sessions = new ArrayList<>();
    private final HashMap<String, Integer> keyTypes = new HashMap<>();
    private final Set<String> licensedSessions = new HashSet<>();

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return WIDEVINE.equals(uuid);
    }

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid, String mimeType) {
        // The mime type is ignored, so any container type gives true for Widevine; MediaDrm also
        // checks that the scheme can handle that type.
        return WIDEVINE.equals(uuid);
    }

    @Implementation
    protected byte[] openSession() {
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        sessions.add(hex(id));
        return id;
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        sessions.remove(hex(sessionId));
        licensedSessions.remove(hex(sessionId));
    }

    /** A key request: "WIDEVINE:<key type>:" followed by the init data of the content. */
    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters)
            throws NotProvisionedException {
        if (keyType != MediaDrm.KEY_TYPE_RELEASE && !sessions.contains(hex(scope))) {
            throw new IllegalStateException("no such session");
        }
        keyTypes.put(hex(scope), keyType);
        byte[] prefix = ("WIDEVINE:" + keyType + ":").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[prefix.length + (init == null ? 0 : init.length)];
        System.arraycopy(prefix, 0, data, 0, prefix.length);
        if (init != null) {
            System.arraycopy(init, 0, data, prefix.length, init.length);
        }
        return newRequest(MediaDrm.KeyRequest.class, data, "", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
    }

    /** Keeps the granted keys; an offline licence hands back the id of its key set. */
    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        // The response bytes are never read, so any response grants the keys, where MediaDrm
        // parses the licence and throws DeniedByServerException on one it rejects.
        Integer keyType = keyTypes.get(hex(scope));
        if (keyType != null && keyType == MediaDrm.KEY_TYPE_OFFLINE) {
            byte[] keySetId = new byte[16];
            RANDOM.nextBytes(keySetId);
            OFFLINE_LICENCES.add(hex(keySetId));
            return keySetId;
        }
        if (keyType != null && keyType == MediaDrm.KEY_TYPE_RELEASE) {
            OFFLINE_LICENCES.remove(hex(scope));
        } else {
            licensedSessions.add(hex(scope));
        }
        return new byte[0];
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        if (!OFFLINE_LICENCES.contains(hex(keySetId))) {
            throw new IllegalArgumentException("no such offline licence");
        }
        licensedSessions.add(hex(sessionId));
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        HashMap<String, String> status = new HashMap<>();
        boolean licensed = licensedSessions.contains(hex(sessionId));
        // These are fixed values, unlike on a Widevine device: an offline or restored licence
        // still reports Streaming, and a licensed session always has 86400 seconds left.
        status.put("LicenseType", "Streaming");
        status.put("PlayAllowed", licensed ? "True" : "False");
        status.put("LicenseDurationRemaining", licensed ? "86400" : "0");
        status.put("PlaybackDurationRemaining", licensed ? "86400" : "0");
        return status;
    }

    @Implementation
    protected MediaDrm.ProvisionRequest getProvisionRequest() {
        return newRequest(MediaDrm.ProvisionRequest.class, new byte[0], "https://www.googleapis.com/certificateprovisioning/v1/devicecertificates/create?key=", -1);
    }

    @Implementation
    protected void provideProvisionResponse(byte[] response) {
    }

    @Implementation
    protected String getPropertyString(String name) {
        switch (name) {
            case "securityLevel":
                return "L3";
            case MediaDrm.PROPERTY_VENDOR:
                return "Google";
            case MediaDrm.PROPERTY_VERSION:
                return "16.0.0";
            case MediaDrm.PROPERTY_DESCRIPTION:
                return "Widevine CDM";
            case MediaDrm.PROPERTY_ALGORITHMS:
                return "AES/CBC/NoPadding,HmacSHA256";
            default:
                return "";
        }
    }

    /**
     * Every write is dropped, so getPropertyString keeps returning its fixed values.
     */
    @Implementation
    protected void setPropertyString(String name, String value) {
    }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        // The property's own name comes back as its value, not a device value such as a unique id.
        return name.getBytes(StandardCharsets.UTF_8);
    }

    private static <R> R newRequest(Class<R> type, byte[] data, String defaultUrl, int requestType) {
        try {
            Constructor<R> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            R request = constructor.newInstance();
            set(request, "mData", data);
            set(request, "mDefaultUrl", defaultUrl);
            if (requestType >= 0) {
                set(request, "mRequestType", requestType);
            }
            return request;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
