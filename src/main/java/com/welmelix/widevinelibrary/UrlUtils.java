package com.welmelix.widevinelibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class UrlUtils {
  public static final String LOG_TAG = "welmelix_util";

  /** Returns the part of the path before the last slash. */
  public static String getBaseUrl(String path) {
    return path.substring(0, path.lastIndexOf("/"));
  }

  /**
   * Returns the file name, given a file path.
   *
   * @param path The full path of the file.
   * @return The name of the file. Returns the full path if the name cannot be determined.
   */
  public static String toFileName(String path) {
    path = path.replace('\\', '/');
    String[] splits = path.split("/");
    if (splits.length < 1) {
      return path;
    }
    return splits[splits.length - 1];
  }

  /**
   * Creates the directory named by <code>path</code>, including any missing parent directories.
   *
   * @param path Directory to create.
   * @return Boolean. True if the directories were created, otherwise false.
   */
  public static boolean createDirectory(String path) {
    File targetDir = new File(path);

    return targetDir.mkdirs();
  }

  public static String getVersionCode(Context context) {
    String pkName = context.getPackageName();
    String versionCode = null;
    try {
      versionCode =
          String.valueOf(context.getPackageManager().getPackageInfo(pkName, 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return versionCode;
  }

  public static String getVersionName(Context context) {
    String pkName = context.getPackageName();
    String versionName = null;

    try {
      versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  public static boolean isOnlineNetwork(Context context) {
    int networkType = getActiveNetworkType(context);

    if ((networkType == ConnectivityManager.TYPE_WIFI)
        || (networkType == ConnectivityManager.TYPE_MOBILE)
        || (networkType == ConnectivityManager.TYPE_ETHERNET)) return true;
    return false;
  }

  /**
   * Check valid running device based on elapsed real time on device and the system server.
   *
   * @param context Context.
   */
  public static final void checkDeviceTime(Context context)
      throws DetectedDeviceTimeModifiedException, DatabaseDecryptException {
    LicenseDatabase db = null;

    try {
      db = new LicenseDatabase(context);
    } catch (Exception e) {
      throw new DatabaseDecryptException(e);
    }

    long lastMonotonicTime = getStoredElapsedTime(context);
    long currentMonotonicTime = SystemClock.elapsedRealtime();

    long monotonicTickGap = (currentMonotonicTime - lastMonotonicTime);
    Log.d(LOG_TAG, "GAP Tick Count current/before : " + monotonicTickGap);

    long currentTickTime = getStoredTickTime(context);

    if (UrlUtils.isOnlineNetwork(context)) {
      // If Network available
      currentTickTime = 0;

      try {
        currentTickTime = NetworkTimeClient.getInstance().fetchTime(context);
        Log.d(LOG_TAG, "Current tick time has been checked by online!");
      } catch (IOException e) {
        Log.d(LOG_TAG, "Failed to get current time from time server.");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // If Network unavailable
      if (currentMonotonicTime < lastMonotonicTime) {
        Log.e(LOG_TAG, "TickCount reliability has been broken!");
        // If reliability of monotonic has been broken
        // for example, offline-> power off-> power on -> online
      } else {
        // If reliability of monotonic has been kept.
        currentTickTime =
            currentTickTime + (monotonicTickGap / 1000);
        Log.i(LOG_TAG, "Tick Count reliability has been maintained!");
      }
    }

    Log.d(
        LOG_TAG,
        "tick time : "
            + currentTickTime
            + " GMT : "
            + formatGmtTime(currentTickTime));

    Date d = new Date();
    long localTickTime = d.getTime() / 1000;

    Log.d(
        LOG_TAG,
        "local time : " + localTickTime + " GMT : " + formatGmtTime(localTickTime));

    // Check validation using server tick time and local tick time.
    //
    // If local tick time is over than server tick time, it is normal status.
    //
    // But, if local tick time is less than server tick time, it means running on invalid date.
    // (For example, if user has set backward device system date after setting correct system time.)
    // - the gap exceeds the maximum allowance(24 hours), we determine that user has changed date of disk.
    // But this check depends on whether device is connected network. If not, generates wrong check result.

    boolean detectedTimeChanged = false;
    long maximumGap = 1 * 60 * 60 * 24; // 24 hours

    if (localTickTime + maximumGap < currentTickTime) {
      detectedTimeChanged = true;
      Log.e(LOG_TAG, "The device time has been modified : gap = " + (localTickTime - currentTickTime));
    } else {
      Log.i(LOG_TAG, "The device time has not changed : gap = " + (localTickTime - currentTickTime));
      if (localTickTime < currentTickTime) {
        Log.i(
            LOG_TAG,
            "Secure time has saved as currentTicktTime : "
                + currentTickTime);
      } else {
        // Local time is ahead, so it becomes the secure time.
        Log.i(
            LOG_TAG,
            "Secure time has saved as localTickTime : "
                + localTickTime);
        currentTickTime = localTickTime;
      }
    }

    TimeWindow window = db.getTimeWindow();

    if (window == null) {
      window = new TimeWindow();
      window.label = "admin";
      window.startTime = currentTickTime;
      window.endTime = currentMonotonicTime;

      long lIndex = db.insert(window);
      Log.d(LOG_TAG, "insert result index: " + lIndex);
    } else {
      window.label = "admin";
      window.startTime = currentTickTime;
      window.endTime = currentMonotonicTime;

      db.update(window);
    }

    db.close();

    Log.d(LOG_TAG, "Current tick time has been checked by offline : " + currentTickTime);
    Log.d(
        LOG_TAG,
        "Current tick Count has been checked by offline : " + currentMonotonicTime);

    if (detectedTimeChanged)
      throw new DetectedDeviceTimeModifiedException("Detected DeviceTime Modified");
  }

  private static final long getStoredTickTime(Context context) throws DatabaseDecryptException {
    LicenseDatabase db = null;
    TimeWindow window = null;

    try {
      db = new LicenseDatabase(context);
      window = db.getTimeWindow();
      db.close();
    } catch (Exception e) {
      throw new DatabaseDecryptException(e);
    }

    if (window == null) return 0;
    return window.startTime;
  }

  private static final long getStoredElapsedTime(Context context) throws DatabaseDecryptException {
    LicenseDatabase db = null;
    TimeWindow window = null;

    try {
      db = new LicenseDatabase(context);
      window = db.getTimeWindow();
      db.close();
    } catch (Exception e) {
      throw new DatabaseDecryptException(e);
    }

    if (window == null) return 0;
    return window.endTime;
  }

  public static final String formatGmtTime(long gmtTickTime) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(gmtTickTime * 1000);
    c.setTimeZone(TimeZone.getTimeZone("GMT"));

    String result =
        String.format(
            "%04d-%02d-%02dT%02d:%02d:%02dZ",
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE),
            c.get(Calendar.SECOND));

    return result;
  }

  private static int getActiveNetworkType(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] list = manager.getAllNetworkInfo();
    for (NetworkInfo ni : list) {
      if (ni.isConnected()) {
        return ni.getType();
      }
    }

    return -1;
  }

  public static Toast toast = null;

  public static void showToast(Context context, String text) {
    if (toast == null) {
      toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    } else {
      toast.setText(text);
    }

    toast.show();
  }
}
