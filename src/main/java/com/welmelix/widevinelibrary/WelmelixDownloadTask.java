/*
 * Downloads content into a staging folder under the app's external Downloads directory and, when
 * the task ends without cancellation or failure, moves that folder to a final location under the
 * app's external files root, optionally inside a subdirectory. The constructor picks a strategy
 * from the URL path. A DASH manifest is fetched first and parsed with ExoPlayer's DashUtil, then
 * each initialization, media or single-segment URL it lists is fetched in turn; any other URL is
 * fetched as one file. Every fetch goes through downloadUrl, which maps the URL to a local path
 * and resumes partial files with an HTTP Range request or hands the work to an optional callback.
 * It also publishes progress objects that onProgressUpdate forwards to the listener on the UI
 * thread. A volatile cancelled flag, set by terminate or by any failure, stops the copy loop and
 * keeps onPostExecute from moving the staging folder, while errors from the worker thread reach
 * the listener through the given Handler.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 콘텐츠를 다운로드하기 위한 {@link AsyncTask}.
 * mpd 콘텐츠는 DASH manifest 의 segment 단위로, 그 외에는 단일 파일로 다운로드함.
 */
public class WelmelixDownloadTask extends AsyncTask<Void, Object, Void> {
    private static final String LOG_TAG = "welmelix_download";
    /**
     * 원본 mpd 대신 사용할 수정된 mpd 파일 경로
     */
    private String modifiedMpdPath;
    /**
     * 다운로드 진행 상황과 결과를 전달받는 listener
     */
    private WelmelixDownloadEventListener eventListener;
    /**
     * When non-null, downloadUrl hands every transfer to this callback instead of opening its own
     * HTTP connection, and a false result aborts the task.
     */
    private WelmelixDownloadCallback downloadCallback;
    /**
     * Run on the worker thread after startDownload returns; only the two constructors that take a
     * finish callback set it, after the delegated constructor has reset it to null.
     */
    private WelmelixDownloadFinishCallback finishCallback;
    /**
     * 다운로드할 콘텐츠 url
     */
    private String contentUrl;
    /**
     * Base of contentUrl as computed by UrlUtils.getBaseUrl; with a modified manifest,
     * DashStrategy puts it in place of downloadDir inside resolved URLs before fetching them.
     */
    private String contentBaseUrl;

    /**
     * 다운로드 파일 경로를 만들 때 url 에서 제거되는 base url
     */
    private String baseUrl;
    /**
     * Sent as the Cookie header both by downloadUrl and by the ExoPlayer data source that loads
     * the manifest, so it has to be set before execute.
     */
    private String cookie;
    /**
     * 다운로드 트스크 진입 파라미터로 부터 전달받음.
     */
    private String subDirectory = null;
    /**
     * Names the folder used both under the staging directory and under the final directory.
     */
    private String contentName = null;
    /**
     * Final folder, external files root[/subDirectory]/contentName; isDownloadCompleted and
     * removeDownloadContent look here, and onPostExecute moves the staging folder here.
     */
    private String downloadBaseDir = null;
    /**
     * Staging folder under the external Downloads directory; downloadUrl writes every file below
     * it and refuses paths that resolve outside it.
     */
    private String downloadDir = null;

    /**
     * 미디어 Url과 다운로드 파일간 위치를 매핑시킴.
     */
    private String filePath = null;

    /**
     * Chosen once in the constructor: DashStrategy for URLs whose file name contains ".mpd",
     * PlainFileStrategy otherwise.
     */
    private DownloadStrategy downloadStrategy = null;

    private Context context;

    /**
     * Written by terminate and by downloadUrl on failure, read by the copy loop and onPostExecute;
     * volatile so a value set from another thread is seen by the worker.
     */
    private volatile boolean cancelled = false;

    /**
     * Used only to post error callbacks from doInBackground to the listener; when it is null,
     * errors are not reported.
     */
    private Handler handler = null;

    /**
     * 콘텐츠 형식(mpd 또는 단일 파일)에 따른 다운로드 방식.
     */
    public interface DownloadStrategy {
        /**
         * Called by isDownloadCompleted with the content's file under downloadBaseDir, so files
         * still in the staging folder do not count.
         */
        boolean isDownloadComplete(File localFile) throws WelmelixDownloadException;

        /**
         * Throws NetworkConnectedException for transfer failures and IOException for other I/O
         * such as manifest loading; doInBackground reports each through a different listener
         * method.
         */
        void startDownload() throws NetworkConnectedException, IOException;
    }

    /**
     * Fetches the manifest, optionally swaps in a modified one, then walks every period,
     * adaptation set and representation and downloads the media it references, resuming
     * multi-segment representations from the last segment already on disk.
     */
    public class DashStrategy implements DownloadStrategy {
        @Override
        public boolean isDownloadComplete(File localFile) throws WelmelixDownloadException {
            WelmelixLog.log(" Parameter \n file = " + localFile);
            NodeList list;
            try {
                // Complete means the local manifest exists and each BaseURL text in it names an
                // existing file under downloadBaseDir; a manifest with no BaseURL elements counts
                // as complete.
                if (localFile.exists()) {
                    Log.i(LOG_TAG, "local file exist.");
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // 외부 entity 를 펼치지 않음.
                    factory.setExpandEntityReferences(false);
                    list = factory.newDocumentBuilder().parse(localFile).getElementsByTagName("BaseURL");
                    for (int i = 0; i < list.getLength(); i++) {
                        String url = list.item(i).getTextContent();
                        // BaseURL values are joined to downloadBaseDir as relative paths, and the
                        // first missing file ends the check with false.
                        if (!checkFileExists(WelmelixDownloadTask.this, getDownloadBaseDir(WelmelixDownloadTask.this) + "/" + url)) {
                            Log.i(LOG_TAG, url + " file is not exist");
                            return false;
                        }
                        Log.i(LOG_TAG, url + " file is exist");
                    }
                    return true;
                }
                Log.i(LOG_TAG, "local file is not exist.");
                return false;
            } catch (IOException e) {
                throw new WelmelixDownloadException(e);
            } catch (SAXException e1) {
                throw new WelmelixDownloadException(e1);
            } catch (ParserConfigurationException e2) {
                throw new WelmelixDownloadException(e2);
            }
        }

        @Override
        public void startDownload() throws NetworkConnectedException, IOException {
            int totalCount;
            int currentCount;
            long segmentStartNum;
            int percentProgress;
            boolean useModifiedMpd = false;
            Log.d(LOG_TAG, "doInBackground.");
            // The manifest is fetched without progress (-1 counts); the result is ignored because
            // the existence check below decides whether to go on.
            downloadUrl(getContentUrl(WelmelixDownloadTask.this), -1, -1);
            // filePath still holds the local path that downloadUrl computed for the manifest just
            // above, so this call must stay right after it.
            File file = new File(getFilePath(WelmelixDownloadTask.this));
            // mpd 파일이 반듯이 다운로드 성공해야 함.
            if (file.exists()) {
                // A missing modified file or a failed rename ends the method silently, with no
                // listener callback.
                if (getModifiedMpdPath(WelmelixDownloadTask.this) != null) {
                    // 수정된 mpd 파일이 있으면 원본 mpd 를 .bak 으로 바꾸고 교체함.
                    File modifiedMpd = new File(getModifiedMpdPath(WelmelixDownloadTask.this));
                    if (!modifiedMpd.exists()) {
                        return;
                    }
                    useModifiedMpd = true;
                    if (!file.renameTo(new File(getFilePath(WelmelixDownloadTask.this) + ".bak"))) {
                        return;
                    }
                    if (!modifiedMpd.renameTo(file)) {
                        return;
                    }
                }
                DashManifest manifest;
                // DefaultDataSourceFactory handles local paths as well as HTTP, so the same
                // factory serves the swapped local manifest and the remote original, and remote
                // requests carry the cookie.
                DataSource.Factory dataSourceFactory = getDataSourceFactory(WelmelixDownloadTask.this);
                // MPD 파일을 로드해서 manifest 를 가져옴.
                if (useModifiedMpd) {
                    Log.d(LOG_TAG, "open modified MPD");
                    manifest = DashUtil.loadManifest(dataSourceFactory.createDataSource(), Uri.parse(getFilePath(WelmelixDownloadTask.this)));
                } else {
                    Log.d(LOG_TAG, "open origin MPD");
                    manifest = DashUtil.loadManifest(dataSourceFactory.createDataSource(), Uri.parse(getContentUrl(WelmelixDownloadTask.this)));
                }
                Log.d(LOG_TAG, "total duration" + manifest.durationMs);
                // Counters are per period: totalCount is the number of representations in all its
                // adaptation sets, and currentCount starts at 1 and rises after each
                // representation. For example, a period with a video set of 3 representations and
                // an audio set of 1 reports a total of 4 and positions 1 to 4.
                int periodCount = manifest.getPeriodCount();
                for (int i = 0; i < periodCount; i++) {
                    Period period = manifest.getPeriod(i);
                    List<AdaptationSet> adaptationSets = period.adaptationSets;
                    totalCount = 0;
                    for (AdaptationSet adaptationSet : adaptationSets) {
                        List<Representation> representations = adaptationSet.representations;
                        totalCount = totalCount + representations.size();
                    }
                    currentCount = 1;
                    for (AdaptationSet adaptationSet : adaptationSets) {
                        List<Representation> representations = adaptationSet.representations;
                        for (Representation representation : representations) {
                            if (representation instanceof Representation.MultiSegmentRepresentation) {
                                Representation.MultiSegmentRepresentation multiSegmentRpresentation = (Representation.MultiSegmentRepresentation) representation;
                                RangedUri initUri = multiSegmentRpresentation.getInitializationUri();
                                String initUrl = initUri.resolveUriString(multiSegmentRpresentation.baseUrl);
                                if (useModifiedMpd) {
                                    // With a modified manifest, every occurrence of downloadDir in
                                    // the resolved URL is replaced by contentBaseUrl so the
                                    // request goes to the content server.
                                    initUrl = initUrl.replace(getDownloadDir(WelmelixDownloadTask.this), getContentBaseUrl(WelmelixDownloadTask.this));
                                }
                                Log.d(LOG_TAG, "initializationUri : " + initUrl);
                                // The initialization segment is fetched before any media segment
                                // and without progress; a false result means the task was
                                // cancelled, so the whole method returns.
                                if (!downloadUrl(initUrl, -1, -1)) {
                                    return;
                                }
                                // Segment numbers are inclusive: with first number 1 and 10
                                // segments in the period duration, lastSegmentNum is 10.
                                long lastSegmentNum = multiSegmentRpresentation.getFirstSegmentNum() + multiSegmentRpresentation.getSegmentCount(manifest.getPeriodDurationUs(i)) - 1;
                                long firstSegmentNum = multiSegmentRpresentation.getFirstSegmentNum();
                                // 이미 다운로드된 segment 를 건너뛰기 위해 시작 번호를 찾음.
                                for (long startNum = firstSegmentNum; startNum <= lastSegmentNum; startNum++) {
                                    RangedUri previousUri = multiSegmentRpresentation.getSegmentUrl(startNum);
                                    String getPreviousUri = previousUri.resolveUriString(multiSegmentRpresentation.baseUrl);
                                    // The scan stops at the first segment not on disk and restarts
                                    // one before it, so the last stored segment, which may be
                                    // partial, is fetched again with a Range request. With
                                    // segments 1 to 10 and 1 to 4 stored, the check fails at 5 and
                                    // downloading starts at 4; with all 10 stored it starts at 10;
                                    // with none stored it starts at 1.
                                    if (!checkDownloaded(WelmelixDownloadTask.this, getPreviousUri)) {
                                        if (startNum != firstSegmentNum) {
                                            firstSegmentNum = startNum - 1;
                                            break;
                                        } else {
                                            break;
                                        }

                                    } else if (startNum == lastSegmentNum) {
                                        firstSegmentNum = startNum;
                                        break;
                                    }
                                }
                                segmentStartNum = firstSegmentNum;
                                Log.d(LOG_TAG, "startnumber = : " + segmentStartNum);
                                // Each segment is fetched with -1 counts, so downloadUrl publishes
                                // nothing itself and progress comes from the SegmentProgress
                                // below.
                                for (long j = segmentStartNum; j <= lastSegmentNum; j++) {
                                    RangedUri segmentUri = multiSegmentRpresentation.getSegmentUrl(j);
                                    String segmentUrl = segmentUri.resolveUriString(multiSegmentRpresentation.baseUrl);
                                    if (useModifiedMpd) {
                                        segmentUrl = segmentUrl.replace(getDownloadDir(WelmelixDownloadTask.this), getContentBaseUrl(WelmelixDownloadTask.this));
                                    }
                                    Log.d(LOG_TAG, "segmentUrl : " + segmentUrl);
                                    if (!downloadUrl(segmentUrl, -1, -1)) {
                                        return;
                                    }
                                    // progress 값은 segment 파일 의 총 갯수와 현재 다운로드받은 segment 파일 갯수로 산출
                                    percentProgress = (int) ((float) j / lastSegmentNum * 100.0);
                                    // The percent uses the absolute segment number: with segments
                                    // 1 to 10, after segment 5 it is (int)(5f / 10 * 100) = 50,
                                    // and after segment 10 it is 100.
                                    SegmentProgress progress = new SegmentProgress(percentProgress, totalCount, currentCount, getContentName(WelmelixDownloadTask.this));
                                    publishProgress(progress);
                                }
                            } else if (representation instanceof Representation.SingleSegmentRepresentation) {
                                Representation.SingleSegmentRepresentation singleSegmentRpresentation = (Representation.SingleSegmentRepresentation) representation;
                                // This local baseUrl shadows the task's baseUrl field, which
                                // downloadUrl still uses to build the local path.
                                String baseUrl = singleSegmentRpresentation.baseUrl;
                                if (useModifiedMpd) {
                                    baseUrl = baseUrl.replace(getDownloadDir(WelmelixDownloadTask.this), getContentBaseUrl(WelmelixDownloadTask.this));
                                }
                                Log.d(LOG_TAG, "baseUrl : " + baseUrl);
                                // A single-segment representation is one file, fetched with the
                                // representation counters so downloadUrl publishes byte progress
                                // for it.
                                if (!downloadUrl(baseUrl, totalCount, currentCount)) {
                                    return;
                                }
                            }
                            // Representations of neither type are counted too, which keeps
                            // currentCount in step with totalCount.
                            currentCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats the content as one file: done when that file exists in the final folder, fetched as 1
     * of 1 so byte progress is reported.
     */
    public class PlainFileStrategy implements DownloadStrategy {
        @Override
        public boolean isDownloadComplete(File localFile) {
            WelmelixLog.log(" Parameter \n file = " + localFile);
            if (localFile.exists()) {
                Log.i(LOG_TAG, "local file exist.");
                return true;
            }
            Log.i(LOG_TAG, "local file is not exist.");
            return false;
        }

        @Override
        public void startDownload() throws NetworkConnectedException {
            // The boolean from downloadUrl is ignored; failures arrive as exceptions and a
            // cancelled transfer simply ends the method.
            downloadUrl(getContentUrl(WelmelixDownloadTask.this), 1, 1);
        }
    }

    /**
     * Same as the main constructor with no subdirectory and no finish callback.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler, WelmelixDownloadCallback callback) throws WelmelixDownloadException {
        this(context, contentUri, contentName, eventListener, handler, callback, (String) null);
    }

    /**
     * Sets finishCallback after delegating, because the main constructor resets it to null.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler, String subDirectory, WelmelixDownloadCallback callback, WelmelixDownloadFinishCallback callback2) throws WelmelixDownloadException {
        this(context, contentUri, contentName, eventListener, handler, callback, subDirectory);
        this.finishCallback = callback2;
    }

    /**
     * Like the previous constructor, but without a subdirectory.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler, WelmelixDownloadCallback callback, WelmelixDownloadFinishCallback callback2) throws WelmelixDownloadException {
        this(context, contentUri, contentName, eventListener, handler, callback, (String) null);
        this.finishCallback = callback2;
    }

    /**
     * Decides the strategy, derives the staging and final folders and creates the staging folder,
     * throwing when external storage gives no directory; subDirectory must be assigned before
     * buildDownloadBaseDir reads it.
     */
    public WelmelixDownloadTask(Context context, Uri contentUri, String contentName, WelmelixDownloadEventListener eventListener, Handler handler, WelmelixDownloadCallback callback, String subDirectory) throws WelmelixDownloadException {
        WelmelixLog.log(" Parameter \n contentUri = " + contentUri + "\n contentName = " + contentName);
        // Only the URI path is examined, so a query string does not affect the choice; any file
        // name containing ".mpd" selects DashStrategy.
        if (UrlUtils.toFileName(contentUri.getPath()).contains(".mpd")) {
            this.downloadStrategy = new DashStrategy();
        } else {
            this.downloadStrategy = new PlainFileStrategy();
        }
        this.context = context;
        this.handler = handler;
        this.contentUrl = contentUri.toString();
        this.contentBaseUrl = UrlUtils.getBaseUrl(this.contentUrl);
        this.subDirectory = subDirectory;
        this.contentName = contentName;
        this.downloadDir = buildDownloadDir(contentName);
        this.downloadBaseDir = buildDownloadBaseDir(contentName);
        this.eventListener = eventListener;
        this.downloadCallback = callback;
        this.finishCallback = null;
        if (this.downloadDir == null || this.downloadBaseDir == null) {
            throw new WelmelixDownloadException("cannot get download directory information.");
        }
        // The staging folder exists before execute; downloadUrl still creates deeper parent
        // folders for each file.
        UrlUtils.createDirectory(this.downloadDir);
        Log.d(LOG_TAG, "contentUrl     : " + this.contentUrl);
        Log.d(LOG_TAG, "contentBaseUrl : " + this.contentBaseUrl);
        Log.d(LOG_TAG, "contentName    : " + contentName);
        Log.d(LOG_TAG, "downloadDir    : " + this.downloadDir);
    }

    public Uri getLocalUri(Uri contentUri, String contentName) {
        WelmelixLog.log(" Parameter \n contentUri = " + contentUri + "\n contentName = " + contentName);
        // Builds the path in the final folder from the current subDirectory, passing the full URI
        // string, not just its path, to UrlUtils.toFileName; it does not check whether the file
        // exists.
        return Uri.parse(buildDownloadBaseDir(contentName) + "/" + UrlUtils.toFileName(contentUri.toString()));
    }

    /**
     * Only sets the flag polled by downloadUrl and tells the listener at once, on the caller's
     * thread; it does not call AsyncTask.cancel, so onPostExecute still runs later and skips the
     * folder move because the flag is set.
     */
    public void terminate() {
        Log.d(LOG_TAG, "terminate");
        this.cancelled = true;
        this.eventListener.onCancelled();
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            // baseUrl is set here, before any downloadUrl call, because downloadUrl and
            // isDownloaded strip it from URLs to build local paths.
            this.baseUrl = UrlUtils.getBaseUrl(contentUrl);
            this.downloadStrategy.startDownload();
            // Reached whenever startDownload returns without throwing, including its early returns
            // after a failed rename or a cancelled transfer.
            if (finishCallback != null) {
                finishCallback.onDownloadFinish();
            }
            return null;
        } catch (NetworkConnectedException exception) {
            // Errors are posted to the Handler so the listener runs on the Handler's thread;
            // without a Handler or a listener they are dropped.
            if (handler != null && eventListener != null) {
                handler.post(new Runnable() {
                    public void run() {
                        WelmelixDownloadTask.this.eventListener.onNetworkError(exception);
                    }
                });
            }
            return null;
        } catch (IOException exception2) {
            // Other I/O errors, such as from manifest loading, are wrapped before being posted.
            final WelmelixDownloadException welmelixDownloadException = new WelmelixDownloadException(exception2);
            if (!(handler == null || eventListener == null)) {
                handler.post(new Runnable() {
                    public void run() {
                        WelmelixDownloadTask.this.eventListener.onWelmelixDownloadError(welmelixDownloadException);
                    }
                });
            }
            return null;
        }
    }

    @Override
    public void onPreExecute() {
        Log.d(LOG_TAG, "onPreExecute.");
        eventListener.onPreExecute();
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Object... values) {
        DownloadProgress progress;
        SegmentProgress segmentProgress;
        if (values[0] instanceof DownloadProgress) {
            progress = (DownloadProgress) values[0];
            eventListener.onProgressUpdate(progress.contentName, progress.downloadedBytes, progress.totalBytes, progress.percent, progress.totalCount, progress.currentCount);
        } else if (values[0] instanceof SegmentProgress) {
            segmentProgress = (SegmentProgress) values[0];
            eventListener.onProgressUpdate(segmentProgress.contentName, segmentProgress.totalCount, segmentProgress.currentCount, segmentProgress.percent);
        }
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecute(Void result) {
        Log.d(LOG_TAG, "onPostExecute.");
        // Skipped entirely after cancellation or failure, so the staging folder stays where it is
        // and a later run writes into it again, resuming partial files.
        if (!this.cancelled) {
            File f = new File(buildDownloadDir(contentName));
            // Without a staging folder nothing is moved and the listener is not told.
            if (!f.exists()) {
                return;
            }
            File targetFolder = new File(buildDownloadBaseDir(contentName));
            // An older final folder is deleted first, so the renamed staging folder replaces it.
            if (targetFolder.exists()) {
                Log.d(LOG_TAG, "old folder will be removed");
                deleteRecursively(targetFolder);
            }
            if (f.renameTo(targetFolder)) {
                Log.d(LOG_TAG, "src folder has been moved to target folder");
            } else {
                // If the first rename fails, the target folder is created with its parents and the
                // rename is tried once more; a second failure is only logged and the listener is
                // still notified.
                targetFolder.mkdirs();
                if (!f.renameTo(targetFolder)) {
                    Log.d(LOG_TAG, "src folder has not been moved to target folder");
                }
            }
            eventListener.onPostExecute();
        }
    }

    @Override
    public void onCancelled(Void result) {
        Log.d(LOG_TAG, "onCancelled.");
        eventListener.onCancelled();
        super.onCancelled(result);
    }

    public void setModifiedMpdPath(String mpdPath) {
        // Must be set before execute; DashStrategy reads it once, right after the manifest
        // download.
        WelmelixLog.log(" Parameter \n path = " + mpdPath);
        this.modifiedMpdPath = mpdPath;
    }

    public void setCookie(String cookie) {
        // The cookie value is masked in the log.
        WelmelixLog.log(" Parameter \n cookie = " + (cookie != null ? "****" : null));
        this.cookie = cookie;
    }

    /**
     * 다운로드 중 사용되는 폴더 경로.
     *
     * @param contentName - 콘텐츠 명
     * @return {외부 저장소 Download 폴더}/{contentName}
     */
    private String buildDownloadDir(String contentName) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the constructor
        // then throws.
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null) {
            return null;
        }
        String result = downloadDir.getAbsolutePath() + "/" + contentName;
        Log.d(LOG_TAG, "downloadDir : " + result);
        return result;
    }

    /**
     * path 에 file 이 존재하는지 여부.
     *
     * @param path - 확인할 파일 경로
     * @return true : path 에 file이 존재함.
     * false: path 에 file 이 존재하지 않음.
     */
    private boolean fileExists(String path) {
        return new File(path).exists() ? true : false;
    }

    /**
     * url 에 해당하는 파일이 다운로드 폴더에 이미 존재하는지 여부.
     * url 에서 baseUrl 을 뗀 상대 경로로 로컬 파일 경로를 만들어 filePath 에 저장함.
     *
     * @param url - 확인할 파일 url
     * @return true : 파일이 존재함, false : 파일이 없거나 parent 경로가 없음.
     */
    private boolean isDownloaded(String url) {
        // String replace removes every occurrence of baseUrl, not only a prefix; filePath is
        // overwritten as a side effect, as in downloadUrl.
        String shortName = url.replace(baseUrl, "");
        filePath = downloadDir + shortName;
        File check = new File(filePath);
        // parent 경로가 없으면 다운로드되지 않은 것으로 판단.
        if (!check.getParentFile().exists()) {
            return false;
        }
        boolean isAvailable = fileExists(filePath);
        Log.d(LOG_TAG, "[" + filePath + "]" + "is already downloaded!");
        return isAvailable;
    }

    /**
     * 다운로드된 콘텐츠 파일이 모두 존재하는지 여부
     *
     * @return true이면 다운로드 완료
     */
    public boolean isDownloadCompleted() throws NetworkConnectedException, WelmelixDownloadException, NetworkOnMainThreadException {
        try {
            String fineName;
            String downloadFileName;
            // The query string is cut before parsing, so a URL ending in "a.mpd?t=1" is handled as
            // ending in "a.mpd" before UrlUtils.toFileName picks the name.
            if (contentUrl.indexOf("?") != -1) {
                fineName = contentUrl.substring(0, contentUrl.indexOf("?"));
            } else {
                fineName = contentUrl;
            }
            URL downloadUrl = new URL(fineName);
            String downloadUrlFileName = downloadUrl.getFile();
            downloadFileName = UrlUtils.toFileName(downloadUrlFileName);
            downloadFileName = this.downloadBaseDir + "/" + downloadFileName;
            File localFile = new File(downloadFileName);
            // Looks in the final folder, so content still in the staging folder is reported as not
            // complete.
            return this.downloadStrategy.isDownloadComplete(localFile);
        } catch (MalformedURLException e) {
            throw new WelmelixDownloadException(e);
        }
    }

    public void removeDownloadContent() {
        // Deletes the final folder only; the staging folder is left in place.
        File targetFolder = new File(this.downloadBaseDir);
        deleteRecursively(targetFolder);
        Log.d(LOG_TAG, targetFolder.getAbsolutePath() + " directory has been removed.");
    }

    /**
     * 폴더와 그 하위 파일을 모두 삭제함.
     */
    private boolean deleteRecursively(File f) {
        // Returns false without deleting when f is missing or cannot be listed, which includes a
        // plain file, since listFiles returns null for non-directories. Results for subfolders are
        // ignored, and the final delete fails if any child remains.
        if (!f.exists()) {
            return false;
        }
        File[] fileOrDirectories = f.listFiles();
        if (fileOrDirectories == null) {
            return false;
        }
        for (File fileOrDirectory : fileOrDirectories) {
            if (fileOrDirectory.isDirectory()) {
                deleteRecursively(fileOrDirectory);
            } else if (fileOrDirectory.delete()) {
                Log.d(LOG_TAG, fileOrDirectory.getName() + " has been removed.");
            } else {
                Log.d(LOG_TAG, fileOrDirectory.getName() + " has not been removed.");
            }
        }
        return f.delete();
    }

    /**
     * path 가 다운로드 폴더 하위에 있는지 여부.
     */
    private boolean isInsideDownloadDir(String path) {
        try {
            // Both paths are canonicalised, so ".." segments and symbolic links are resolved
            // before the prefix test; the separator suffix rejects downloadDir itself and sibling
            // folders whose names start with it, such as downloadDir plus "2".
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalised counts as outside.
            return false;
        }
    }

    /**
     * Build download base dir.
     */
    private String buildDownloadBaseDir(String contentName) {
        // Final folder under the app's external files root; subDirectory, when set, sits between
        // the root and contentName.
        File downloadDir = context.getExternalFilesDir(null);
        if (downloadDir == null) {
            return null;
        }
        String result;
        if (this.subDirectory == null) {
            result = downloadDir.getAbsolutePath() + "/" + contentName;
        } else {
            result = downloadDir.getAbsolutePath() + "/" + this.subDirectory + "/" + contentName;
        }
        Log.d(LOG_TAG, "DownloadBaseDir : " + result);
        return result;
    }

    /**
     * Returns a new HttpDataSourceFactory.
     */
    private HttpDataSource.Factory createHttpDataSourceFactory() {
        String userAgent = "ExoPlayerSample";
        // ExoPlayer's Util builds the user agent from the fixed string and the app, and no
        // transfer listener is attached.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, userAgent), null);
    }

    /**
     * Returns a new DataSourceFactory that sends the cookie.
     */
    private DataSource.Factory createDataSourceFactory() {
        HttpDataSource.Factory httpDataSourceFactory = createHttpDataSourceFactory();
        // The cookie becomes a default request property of every HTTP data source this factory
        // creates.
        httpDataSourceFactory.getDefaultRequestProperties().set("Cookie", this.cookie);
        return new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
    }

    /**
     * Returns true when the file is complete or the callback succeeded, and false only when the
     * task was cancelled during the copy; any failure sets cancelled and throws
     * NetworkConnectedException. A currentCount of -1 suppresses byte progress.
     */
    private boolean downloadUrl(String currentUrl, int totalCount, int currentCount) throws NetworkConnectedException {
        int responseCode;
        String filename;
        WelmelixLog.log(" Parameter \n currentUrl = " + currentUrl + "\n totalCount = " + totalCount + "\n currentCount = " + currentCount);
        // The query string is dropped before mapping to a local path, so URLs that differ only in
        // their query share one file.
        if (currentUrl.indexOf("?") != -1) {
            filename = currentUrl.substring(0, currentUrl.indexOf("?"));
        } else {
            filename = currentUrl;
        }
        // filePath is downloadDir followed by what remains after removing baseUrl: with baseUrl
        // "B" and URL "B/seg/3.m4s?k=1" it becomes downloadDir + "/seg/3.m4s".
        filePath = downloadDir + filename.replace(baseUrl, "");
        // A URL whose remainder resolves outside downloadDir, for example through ".." segments,
        // stops the whole task.
        if (!isInsideDownloadDir(filePath)) {
            this.cancelled = true;
            throw new NetworkConnectedException(new IOException("download path is outside of download directory : " + currentUrl));
        }
        // With a callback the task makes no HTTP request of its own; the callback is given the
        // computed filePath as its target.
        if (this.downloadCallback != null) {
            if (!this.downloadCallback.downloadFile(currentUrl, totalCount, currentCount, filePath)) {
                this.cancelled = true;
                throw new NetworkConnectedException(new IOException("download failed : " + currentUrl));
            }
            return true;
        }
        HttpURLConnection connection = null;
        InputStream input = null;
        BufferedOutputStream output = null;
        BufferedInputStream bufferedinput = null;
        FileOutputStream FileOutputStream = null;
        try {
            URL url = new URL(currentUrl);
            connection = (HttpURLConnection) url.openConnection();
            File targetPathFile = new File(filePath);
            File directory = targetPathFile.getParentFile();
            // sub-directories
            if (!directory.exists() && !directory.mkdirs()) {
                // This exception is caught below and rethrown as NetworkConnectedException.
                throw new WelmelixDownloadException("can't make dirs");
            }
            // 이미 받은 크기부터 이어서 받음.
            long downloadedSize = targetPathFile.length();
            connection.setRequestProperty("Cookie", this.cookie);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            // Both timeouts are 3 seconds, and a timeout ends the task through the catch below.
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            connection.connect();
            responseCode = connection.getResponseCode();
            Log.d(LOG_TAG, "responseCode : " + responseCode + " : " + url.getFile());
            // A 416 reply means the requested range starts at or past the end, which is taken as
            // the file being complete; the size reported is what is on disk.
            if (responseCode == 416) {
                Log.d(LOG_TAG, UrlUtils.toFileName(url.getFile()) + " is already downloaded");
                if (currentCount != -1) {
                    publishProgress(new DownloadProgress(100, downloadedSize, downloadedSize, totalCount, currentCount, contentName));
                }
                return true;
            }
            // a server that ignores the range sends the whole file again
            if (responseCode == HttpURLConnection.HTTP_OK) {
                downloadedSize = 0;
            }
            // getContentLength is -1 when the server sends no length, which does not count as
            // finished here.
            int fileLength = connection.getContentLength();
            if (fileLength == 0) {
                Log.d(LOG_TAG, UrlUtils.toFileName(url.getFile()) + " is already downloaded");
                if (currentCount != -1) {
                    publishProgress(new DownloadProgress(100, downloadedSize, downloadedSize, totalCount, currentCount, contentName));
                }
                return true;
            }
            // For a 206 reply the length covers only the remaining bytes, so the total adds what
            // is on disk: with 4000 bytes stored and 6000 sent, totalBytes is 10000 and a first
            // read of 1000 bytes reports 50 percent.
            long totalBytes = ((long) fileLength) + downloadedSize;
            input = connection.getInputStream();
            bufferedinput = new BufferedInputStream(input);
            // Appends when resuming and truncates when starting from zero.
            FileOutputStream = new FileOutputStream(targetPathFile, downloadedSize != 0);
            output = new BufferedOutputStream(FileOutputStream);
            byte data[] = new byte[102400];
            int count;
            long total = downloadedSize;
            int nextProgressPercent;
            // The loop stops at end of stream or once the flag is set, checked after each read of
            // up to 100 KB.
            for (int currentProgressPercent = 0; (count = bufferedinput.read(data)) != -1 && !this.cancelled; currentProgressPercent = nextProgressPercent) {
                output.write(data, 0, count);
                total += count;
                int progressPercent = (int) ((((double) total) / ((double) totalBytes)) * 100.0d);
                // Progress is published only when the whole percent changes, so a large file
                // yields one update per percent rather than one per read.
                if (currentProgressPercent != progressPercent) {
                    if (currentCount != -1) {
                        publishProgress(new DownloadProgress(progressPercent, total, totalBytes, totalCount, currentCount, contentName));
                    }
                    nextProgressPercent = progressPercent;
                } else {
                    nextProgressPercent = currentProgressPercent;
                }
                // A cancelled copy returns false and leaves the partial file, which a later run
                // resumes through the Range header.
                if (this.cancelled) {
                    Log.d(LOG_TAG, "download task is cancelled");
                    return false;
                }
            }

            connection.disconnect();
            if (this.cancelled) {
                return false;
            }
            return true;
        } catch (Exception e) {
            this.cancelled = true;
            throw new NetworkConnectedException(e);
        } finally {
            try {
                // Streams are closed even on early returns; an IOException while closing is
                // rethrown as NetworkConnectedException, which replaces the return value or any
                // pending exception.
                Log.d(LOG_TAG, "start to release download resource!");
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (FileOutputStream != null) {
                    FileOutputStream.close();
                }
                if (input != null) {
                    input.close();
                }
                if (bufferedinput != null) {
                    bufferedinput.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
                Log.d(LOG_TAG, "complete to release download resource!");
            } catch (IOException ignored) {
                throw new NetworkConnectedException(ignored);
            }
        }
    }

    /**
     * Byte-level progress for one file, created by downloadUrl on the worker thread and read by
     * onProgressUpdate on the UI thread.
     */
    public static class DownloadProgress {
        public int percent = 0;
        public long downloadedBytes = 0;
        public long totalBytes = 0;
        public int totalCount = 0;
        public int currentCount = 0;
        public String contentName = "";

        public DownloadProgress(int percent, long downloadedBytes, long totalBytes, int totalCount, int currentCount, String contentName) {
            this.percent = percent;
            this.downloadedBytes = downloadedBytes;
            this.totalBytes = totalBytes;
            this.totalCount = totalCount;
            this.currentCount = currentCount;
            this.contentName = contentName;
        }
    }

    /**
     * Segment-level progress for a multi-segment representation; percent is derived from the
     * segment number.
     */
    public static class SegmentProgress {
        public int percent;
        public int totalCount = 0;
        public int currentCount = 0;
        public String contentName = "";

        public SegmentProgress(int percent, int totalCount, int currentCount, String contentName) {
            this.percent = percent;
            this.totalCount = totalCount;
            this.currentCount = currentCount;
            this.contentName = contentName;
        }
    }

    /**
     * When set, it performs each transfer to the given filePath; returning false makes downloadUrl
     * mark the task cancelled and throw.
     */
    public interface WelmelixDownloadCallback {
        boolean downloadFile(String url, int totalCount, int currentCount, String filePath) throws NetworkConnectedException;
    }

    public interface WelmelixDownloadFinishCallback {
        /**
         * Called on the worker thread, not the UI thread.
         */
        void onDownloadFinish();
    }

    /**
     * onNetworkError and onWelmelixDownloadError arrive through the task's Handler, onCancelled
     * comes from terminate on the caller's thread or from AsyncTask, and the others run on the UI
     * thread.
     */
    public interface WelmelixDownloadEventListener {

        void onCancelled();

        void onNetworkError(NetworkConnectedException e);

        void onWelmelixDownloadError(WelmelixDownloadException e);

        void onPostExecute();

        void onPreExecute();

        /**
         * Receives SegmentProgress values.
         */
        void onProgressUpdate(String contentName, int totalCount, int currentCount, int percent);

        /**
         * Receives DownloadProgress values.
         */
        void onProgressUpdate(String contentName, long downloadedBytes, long totalBytes, int percent, int totalCount, int currentCount);
    }

    /**
     * Static bridges that let the strategies and other callers reach private members of a task;
     * the DASH strategy uses them for existence checks, paths and the data source.
     */
    public static boolean checkFileExists(WelmelixDownloadTask task, String name) {
        return task.fileExists(name);
    }

    public static boolean checkDownloaded(WelmelixDownloadTask task, String url) {
        return task.isDownloaded(url);
    }

    /**
     * Same as the instance method, including its side effect on filePath.
     */
    public static boolean downloadUrl(WelmelixDownloadTask task, String currentUrl, int totalCount, int currentCount) throws NetworkConnectedException {
        return task.downloadUrl(currentUrl, totalCount, currentCount);
    }

    public static String getContentBaseUrl(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.contentBaseUrl;
    }

    public static String getContentName(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.contentName;
    }

    public static WelmelixDownloadEventListener getEventListener(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.eventListener;
    }

    public static String getContentUrl(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.contentUrl;
    }

    /**
     * Returns the path set by the most recent downloadUrl or isDownloaded call.
     */
    public static String getFilePath(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.filePath;
    }

    public static String getModifiedMpdPath(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.modifiedMpdPath;
    }

    /**
     * Creates a new factory on each call, reading the cookie at that moment.
     */
    public static DataSource.Factory getDataSourceFactory(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.createDataSourceFactory();
    }

    public static String getDownloadBaseDir(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.downloadBaseDir;
    }

    public static String getDownloadDir(WelmelixDownloadTask welmelixDownloadTask) {
        return welmelixDownloadTask.downloadDir;
    }

    /**
     * Lets code outside the task publish progress, which reaches onProgressUpdate like the task's
     * own objects.
     */
    public static void publishProgressValues(WelmelixDownloadTask welmelixDownloadTask, Object[] values) {
        welmelixDownloadTask.publishProgress(values);
    }
}
