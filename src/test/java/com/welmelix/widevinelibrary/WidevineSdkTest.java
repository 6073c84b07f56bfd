/*
 * Tests the Widevine SDK's public calls under Robolectric, against the local test server that
 * setUp starts, with the SDK's site check in force. Each test gets the SDK from its factory
 * already initialized with a site id and SITE_KEY, and tearDown releases it. The tests cover
 * custom data, streaming and offline licence requests that all stop at the site check, restoring a
 * stored licence into sessions, removing licences from the database, the download task and the
 * device clock check. Helpers write licence rows straight into LicenseDatabase, run a download
 * task until it finishes, and answer HTTP from a loopback socket.
 */
package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.landelia.app.TestServer;
import com.landelia.app.retrofit.ApiConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Widevine SDK's public calls, against the stand-in device, with its site check in force. */
@RunWith(RobolectricTestRunner.class)
public class WidevineSdkTest {

    private static final String SITE_KEY = "0123456789abcdef0123456789abcdef";

    /**
     * One application context is shared by the SDK, every LicenseDatabase opened here and the
     * external files folders the downloads write to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WelmelixWVMSDK sdk;
    private String licenseUrl;

    @Before
    public void setUp() throws Exception {
        // The server must be up first, because licenseUrl and every media URI are built on
        // ApiConstants.BASE_URL and point at it.
        TestServer.start();
        licenseUrl = ApiConstants.BASE_URL + "drm/license";
        sdk = WelmelixWVMSDKFactory.getInstance(context);
        // Every test starts from this initialized SDK; the null second argument and site "SITE01"
        // are also what the licence rows stored by the tests are matched against.
        sdk.init(context, null, "SITE01", SITE_KEY);
    }

    @After
    public void tearDown() {
        // The release expects an initialized SDK, which is why the test that releases early
        // initializes it again before it ends.
        sdk.release();
        // Only the device-time test sets this property; clearing it keeps its time-server override
        // from reaching later tests.
        System.clearProperty("welmelix.timeServer");
    }

    private Uri media(String name) {
        return Uri.parse(ApiConstants.BASE_URL + "media/" + name);
    }

    @Test
    public void initMakesCustomDataAndReleaseEndsTheSdk() throws Exception {
        assertTrue(sdk.isInitialized());
        // getCustomData returns Base64 (NO_WRAP) of a JSON object, so it is decoded and parsed
        // before its fields are checked.
        JSONObject customData = new JSONObject(new String(Base64.decode(sdk.getCustomData("user7", "cid-1", "order-9"), Base64.NO_WRAP)));
        assertEquals("SITE01", customData.getString("site_id"));
        assertEquals("VOD", customData.getString("content_type"));
        // The "data" field is itself ciphertext: decrypting it with the site key and the second
        // argument given here yields JSON holding the cid and user id passed to getCustomData.
        JSONObject data = new JSONObject(new WelmelixEncrypter(SITE_KEY, "0123456789abcdef").decrypt(customData.getString("data")));
        assertEquals("cid-1", data.getString("cid"));
        assertEquals("user7", data.getString("user_id"));

        // After release, isInitialized is false and calls are refused with WelmelixDrmException.
        // The first call that throws ends the try block, so fail is reached only if both calls
        // return.
        sdk.release();
        assertFalse(sdk.isInitialized());
        try {
            sdk.getTokenInformation("e30=");
            sdk.existDownloadedLicense("cid-1");
            fail("a released SDK refuses");
        } catch (WelmelixDrmException expected) {
        }
        // Re-initializes so that tearDown's release acts on an initialized SDK, as it does after
        // every other test.
        sdk.init(context, null, "SITE01", SITE_KEY);
    }

    /**
     * An H.264 format whose DrmInitData holds one Widevine scheme entry of three bytes; it is
     * handed to acquireSession so the manager has init data to open a session with.
     */
    private static final Format FORMAT = new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264)
            .setDrmInitData(new DrmInitData(new DrmInitData.SchemeData(C.WIDEVINE_UUID, MimeTypes.VIDEO_MP4, new byte[] {1, 2, 3}))).build();

    /** A player's dispatcher and the SDK's listener, each writing what it hears to the list. */
    private DrmSessionEventListener.EventDispatcher listenBoth(List<String> heard) {
        // The SDK's listener prefixes each line with "sdk:" and the player's with "player:", so a
        // test can check that both heard the same event. Keys-loaded lines also carry the licence
        // properties.
        sdk.setWelmelixEventListener(new WelmelixEventListener() {
            public void onDrmKeysLoaded(Map<String, String> licenseProperties) { heard.add("sdk: keys loaded " + licenseProperties); }
            public void onDrmKeysRestored() { heard.add("sdk: keys restored"); }
            public void onDrmKeysRemoved() { heard.add("sdk: keys removed"); }
            public void onDrmSessionManagerError(Exception e) { heard.add("sdk: error " + e.getClass().getSimpleName()); }
        });
        // Events reach this dispatcher through a main-looper Handler, so the player's lines land
        // in the list only when the main looper runs.
        DrmSessionEventListener.EventDispatcher player = new DrmSessionEventListener.EventDispatcher();
        player.addEventListener(new Handler(Looper.getMainLooper()), new DrmSessionEventListener() {
            public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) { heard.add("player: keys restored"); }
            public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception e) { heard.add("player: error " + e.getClass().getSimpleName()); }
        });
        return player;
    }

    @Test
    public void licenceRequestsStopAtTheSiteCheck() throws Exception {
        List<String> heard = new ArrayList<>();
        DrmSessionEventListener.EventDispatcher player = listenBoth(heard);
        // The count taken before any request is compared at the end to show that none of the three
        // calls below sent a key request.
        int before = TestServer.server.licenceRequests.size();
        // The last argument is false here; the stored-licence test passes true together with a cid
        // that has a stored licence.
        DrmSessionManager manager = sdk.createDrmSessionManager(C.WIDEVINE_UUID, licenseUrl, media("dash/protected.mpd"), "user7", "cid-2", "order-1", false);
        manager.prepare();
        DrmSession session = manager.acquireSession(Looper.getMainLooper(), player, FORMAT);
        // Waits for the session's error state and for two lines, one expected from each listener.
        TestServer.await(() -> session.getState() == DrmSession.STATE_ERROR && heard.size() == 2);
        // The session error's direct cause is WelmelixEncrypterException, which is how the site
        // check failing shows up.
        assertTrue(session.getError().getCause() instanceof WelmelixEncrypterException);
        assertTrue(heard.toString(), heard.containsAll(List.of("player: error WelmelixEncrypterException", "sdk: error WelmelixEncrypterException")));
        session.release(player);
        manager.release();

        try {
            // Offline downloads wrap the failure two levels deep: the WelmelixDrmException's cause
            // has the encrypter exception as its own cause.
            sdk.downloadLicense(C.WIDEVINE_UUID, licenseUrl, media("dash/protected.mpd"), "user7", "cid-3", "order-2");
            fail("the site check stops the download");
        } catch (WelmelixDrmException stopped) {
            assertTrue(String.valueOf(stopped.getCause()), stopped.getCause().getCause() instanceof WelmelixEncrypterException);
        }
        // A failed download stores nothing under its cid.
        assertFalse(sdk.existDownloadedLicense("cid-3"));
        try {
            // The proxy variant takes no user or order id and gets null as its last argument, but
            // it fails at the same check with the same nesting.
            sdk.downloadLicenseByProxy(C.WIDEVINE_UUID, licenseUrl, media("dash/protected.mpd"), "cid-4", null);
            fail("the site check stops the proxy's download too");
        } catch (WelmelixDrmException stopped) {
            assertTrue(String.valueOf(stopped.getCause()), stopped.getCause().getCause() instanceof WelmelixEncrypterException);
        }
        // The count is unchanged because all three requests stopped before anything was sent.
        assertEquals("no key request reached the licence server", before, TestServer.server.licenceRequests.size());
        // each download's licence helper is released with its thread
        TestServer.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ExoPlayer:OfflineLicenseHelper")));
    }

    @Test
    public void storedLicencePlaysInEachSessionAndBothListenersHearIt() throws Exception {
        // Builds a stored licence on the device itself: an offline key request and a key response
        // on a directly opened MediaDrm session give a key set id, which is written under cid-5
        // and SITE01.
        MediaDrm device = new MediaDrm(C.WIDEVINE_UUID);
        byte[] deviceSession = device.openSession();
        device.getKeyRequest(deviceSession, new byte[] {1, 2, 3}, MimeTypes.VIDEO_MP4, MediaDrm.KEY_TYPE_OFFLINE, null);
        store("cid-5", "SITE01", device.provideKeyResponse(deviceSession, new byte[] {1}));
        List<String> heard = new ArrayList<>();
        DrmSessionEventListener.EventDispatcher player = listenBoth(heard);
        // With the last argument true and cid-5 stored, the manager restores the stored keys
        // instead of asking the licence server.
        DrmSessionManager manager = sdk.createDrmSessionManager(C.WIDEVINE_UUID, licenseUrl, media("dash/protected.mpd"), "user7", "cid-5", "order-1", true);
        manager.prepare();
        // Two sessions for the same format; the wait below watches the second, and the key status
        // query shows that the first holds the keys too.
        DrmSession first = manager.acquireSession(Looper.getMainLooper(), player, FORMAT);
        DrmSession second = manager.acquireSession(Looper.getMainLooper(), player, FORMAT);
        // Two lines are expected, and the containsAll check below requires that one of them comes
        // from each listener.
        TestServer.await(() -> second.getState() == DrmSession.STATE_OPENED_WITH_KEYS && heard.size() == 2);
        assertEquals("True", first.queryKeyStatus().get("PlayAllowed"));
        assertTrue(heard.toString(), heard.containsAll(List.of("player: keys restored", "sdk: keys restored")));
        first.release(player);
        second.release(player);
        manager.release();
    }

    private void store(String cid, String siteId) {
        store(cid, siteId, new byte[] {9, 8, 7});
    }

    private void store(String cid, String siteId, byte[] keySetId) {
        LicenseDatabase database = new LicenseDatabase(context);
        ContentLicense license = new ContentLicense();
        license.cid = cid;
        license.siteId = siteId;
        license.setKeySetId(keySetId);
        license.playbackDuration = "3600";
        license.licenseDuration = "86400";
        license.registeredDate = "202612181200";
        // Each store opens and closes its own database, so no connection stays open across SDK
        // calls.
        database.insertLicense(license);
        database.close();
    }

    @Test
    public void licencesAreListedAndRemovedFromTheDatabase() throws Exception {
        for (String cid : new String[] {"a", "b", "c", "d"}) {
            store(cid, "SITE01");
        }
        store("a", "OTHER");
        assertTrue(sdk.existDownloadedLicense("a"));
        // Three removal paths, each for one cid: by user, cid and order; by custom data made with
        // getCustomData for "b"; and by proxy with only the cid. Only "d" should remain
        // afterwards.
        sdk.removeLicense(C.WIDEVINE_UUID, licenseUrl, null, "user7", "a", "o");
        sdk.removeLicenseByCustomData(C.WIDEVINE_UUID, licenseUrl, null, sdk.getCustomData("user7", "b", "o"));
        sdk.removeLicenseByProxy(C.WIDEVINE_UUID, licenseUrl, null, "c");
        assertFalse(sdk.existDownloadedLicense("a"));
        assertFalse(sdk.existDownloadedLicense("b"));
        assertFalse(sdk.existDownloadedLicense("c"));
        assertTrue(sdk.existDownloadedLicense("d"));
        sdk.removeAllLicenseInDataBase();
        assertFalse(sdk.existDownloadedLicense("d"));
        LicenseDatabase database = new LicenseDatabase(context);
        assertArrayEquals("another site's licence stays", new byte[] {9, 8, 7}, database.getLicense("a", "OTHER").getKeySetId());
        database.close();
    }

    /** Runs a download task to its end and returns the folder of the downloaded content. */
    private File download(String name, String contentName) throws Exception {
        return download(media(name), contentName);
    }

    /**
     * Runs with no callback and requires "done" as the first event. The finished content is
     * expected under getExternalFilesDir(null); partial files are seeded under DIRECTORY_DOWNLOADS
     * instead.
     */
    private File download(Uri uri, String contentName) throws Exception {
        List<String> events = run(uri, contentName, null);
        assertEquals("done", events.get(0));
        return new File(context.getExternalFilesDir(null), contentName);
    }

    /** Runs a download task until its listener hears the first event, and returns what it heard. */
    private List<String> run(Uri uri, String contentName, WelmelixDownloadTask.WelmelixDownloadCallback callback) throws Exception {
        List<String> events = new ArrayList<>();
        // Only terminal events are recorded; pre-execute and both progress callbacks do nothing.
        WelmelixDownloadTask task = new WelmelixDownloadTask(context, uri, contentName, new WelmelixDownloadTask.WelmelixDownloadEventListener() {
            public void onCancelled() { events.add("cancelled"); }
            public void onNetworkError(NetworkConnectedException e) { events.add("network error " + e); }
            public void onWelmelixDownloadError(WelmelixDownloadException e) { events.add("error " + e); }
            public void onPostExecute() { events.add("done"); }
            public void onPreExecute() { }
            public void onProgressUpdate(String contentName, int totalCount, int currentCount, int percent) { }
            public void onProgressUpdate(String contentName, long downloadedBytes, long totalBytes, int percent, int totalCount, int currentCount) { }
        }, new Handler(Looper.getMainLooper()), callback);
        task.execute();
        // Waits for the AsyncTask to finish, then checks that isDownloadCompleted is true exactly
        // when the first event heard was "done".
        TestServer.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(events.get(0).equals("done"), task.isDownloadCompleted());
        return events;
    }

    /** A server that answers each request with the given head and body, as a server that ignores Range would. */
    private static Uri serve(ServerSocket socket, String head, byte[] body) {
        // Each connection gets one read of up to 4096 bytes that is never parsed, so a Range
        // header has no effect and the full head and body are always sent. Once the socket closes,
        // accept throws, the exception is swallowed and the loop ends.
        new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write(head.getBytes());
                    client.getOutputStream().write(body);
                } catch (java.io.IOException ignored) {
                }
            }
        }).start();
        // The path ends in movie.wav, which is the file name the callers then read from the
        // download folder.
        return Uri.parse("http://127.0.0.1:" + socket.getLocalPort() + "/movie.wav");
    }

    @Test
    public void aServerThatSendsTheWholeFileOrNoLengthStillGivesTheWholeFile() throws Exception {
        byte[] movie = served("movie.wav");
        // Seeds the first 1000 bytes as a partial file so the task resumes; since the server
        // answers 200 with the whole file, the result must equal the movie exactly and not the
        // partial bytes followed by the whole file.
        File partial = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "whole/movie.wav");
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(movie, 0, 1000);
        }
        // Port 0 takes a free port, bound to loopback only; closing the socket at the end of the
        // block also stops the serving thread.
        try (ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Uri uri = serve(socket, "HTTP/1.1 200 OK\r\nContent-Length: " + movie.length + "\r\nConnection: close\r\n\r\n", movie);
            assertArrayEquals(movie, Files.readAllBytes(new File(download(uri, "whole"), "movie.wav").toPath()));
        }
        try (ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // With no Content-Length the body ends only when the connection closes, and "unsized"
            // has no partial file, so this case starts from zero.
            Uri uri = serve(socket, "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n", movie);
            assertArrayEquals(movie, Files.readAllBytes(new File(download(uri, "unsized"), "movie.wav").toPath()));
        }
    }

    @Test
    public void aDownloadTheCallbackFailsIsReportedAndNotMoved() throws Exception {
        // The callback refuses every file. The task then reports exactly one event, a network
        // error, and never creates the content's final folder.
        List<String> events = run(media("movie.wav"), "refused", (url, totalCount, currentCount, filePath) -> false);
        assertEquals(1, events.size());
        assertTrue(events.toString(), events.get(0).startsWith("network error"));
        assertFalse(new File(context.getExternalFilesDir(null), "refused").exists());
    }

    private static byte[] served(String name) throws Exception {
        // Reads the expected bytes from the media folder next to the server's default data file,
        // the same files the server sends.
        return Files.readAllBytes(new File(server.StandInServer.DEFAULT_DATA).getParentFile().toPath().resolve("media/" + name));
    }

    @Test
    public void downloadTaskFetchesADashStreamAndResumesAFileWithRange() throws Exception {
        File dash = download("dash/stream.mpd", "trailer-dash");
        for (String file : new String[] {"stream.mpd", "init.mp4", "seg-0.m4s", "seg-1.m4s", "seg-2.m4s"}) {
            assertArrayEquals(file, served("dash/" + file), Files.readAllBytes(new File(dash, file).toPath()));
        }
        assertFalse("segments start at 0: there is no fourth", new File(dash, "seg-3.m4s").exists());

        // Same 1000-byte partial file as above, but this server honours Range, so the task fetches
        // only the rest and the two parts must join into the whole file.
        File partial = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "movie/movie.wav");
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(served("movie.wav"), 0, 1000);
        }
        File single = download("movie.wav", "movie");
        assertArrayEquals(served("movie.wav"), Files.readAllBytes(new File(single, "movie.wav").toPath()));
    }

    @Test
    public void deviceTimeBehindTheTimeServerIsDetected() throws Exception {
        // Against the test server the clock check passes and leaves a time window labelled "admin"
        // in the database.
        System.setProperty("welmelix.timeServer", ApiConstants.BASE_URL);
        UrlUtils.checkDeviceTime(context);
        LicenseDatabase database = new LicenseDatabase(context);
        assertEquals("admin", database.getTimeWindow().label);
        database.close();

        // a time server two days ahead of this device's clock
        try (ServerSocket ahead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Answers a single request with a Date header two days after the current UTC time, in
            // RFC 1123 form; the backlog of 1 is enough for that one connection.
            Thread answer = new Thread(() -> {
                try (Socket client = ahead.accept()) {
                    client.getInputStream().read(new byte[1024]);
                    String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(2));
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 0\r\n\r\n").getBytes());
                } catch (java.io.IOException ignored) {
                }
            });
            answer.start();
            // The clock check must throw DetectedDeviceTimeModifiedException here; fail is reached
            // only if it returns. Because the catch belongs to the try-with-resources, the socket
            // is closed before the catch runs.
            System.setProperty("welmelix.timeServer", "http://127.0.0.1:" + ahead.getLocalPort() + "/");
            UrlUtils.checkDeviceTime(context);
            fail("a clock two days behind the time server is detected");
        } catch (DetectedDeviceTimeModifiedException expected) {
        }
    }
}
