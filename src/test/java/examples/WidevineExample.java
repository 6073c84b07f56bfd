package examples;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.util.MimeTypes;
import com.landelia.app.TestServer;
import com.landelia.app.retrofit.ApiConstants;
import com.welmelix.widevinelibrary.WelmelixDrmException;
import com.welmelix.widevinelibrary.WelmelixWVMSDK;
import com.welmelix.widevinelibrary.WelmelixWVMSDKFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of the Widevine DRM SDK (README): the SDK instance after the device check, a streaming
 * session manager asking for keys, and an offline licence download. Both stop at the SDK's site
 * check (the SDK key this build carries cannot prepare it), so the example shows the SDK's error
 * path, and no request reaches the licence server.
 */
@RunWith(RobolectricTestRunner.class)
public class WidevineExample {

    @Test
    public void run() throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String licenseUrl = ApiConstants.BASE_URL + "drm/license";
        Uri manifest = Uri.parse(ApiConstants.BASE_URL + "media/dash/protected.mpd");

        WelmelixWVMSDK sdk = WelmelixWVMSDKFactory.getInstance(context);
        sdk.init(context, null, "SITE01", "0123456789abcdef0123456789abcdef");
        System.out.println("SDK ready: " + sdk.isInitialized());

        DrmSessionManager manager = sdk.createDrmSessionManager(C.WIDEVINE_UUID, licenseUrl, manifest, "user7", "cid-1", "order-1", false);
        manager.prepare();
        Format format = new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264)
                .setDrmInitData(new DrmInitData(new DrmInitData.SchemeData(C.WIDEVINE_UUID, MimeTypes.VIDEO_MP4, new byte[] {1}))).build();
        DrmSession session = manager.acquireSession(Looper.getMainLooper(), null, format);
        TestServer.await(() -> session.getState() == DrmSession.STATE_ERROR);
        System.out.println("Streaming licence stopped at the site check: " + session.getError().getCause());
        session.release(null);
        manager.release();

        try {
            sdk.downloadLicense(C.WIDEVINE_UUID, licenseUrl, manifest, "user7", "cid-1", "order-1");
        } catch (WelmelixDrmException stopped) {
            System.out.println("Offline licence stopped at the site check: " + stopped.getCause().getCause());
        }
        System.out.println("Offline licence stored: " + sdk.existDownloadedLicense("cid-1"));
        System.out.println("Requests that reached the licence server: " + TestServer.server.licenceRequests.size());
        sdk.release();
    }
}
