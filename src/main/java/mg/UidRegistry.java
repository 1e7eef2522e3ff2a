/*
 * Turns numeric Android uids into names. A static table of fixed system ids is filled once in the
 * static block. getName splits a uid into user and app id and formats the result. getSystemUids
 * hands out a copy, so callers cannot change the shared table.
 */
package mg;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Names of Android's user ids: the fixed system ids, and "u0_a57"-style names for apps.
 */
public final class UidRegistry {

  /**
   * Each user owns a block of this many uids: uid = user * 100000 + appId.
   */
  private static final int PER_USER_RANGE = 100000;
  /**
   * App ids from 10000 up to 98999 get the "_a" form.
   */
  private static final int FIRST_APPLICATION_UID = 10000;
  /**
   * App ids from 99000 upward get the "_i" form, counted from this value.
   */
  private static final int FIRST_ISOLATED_UID = 99000;

  private static final SparseArray<String> SYSTEM_UIDS = new SparseArray<>();

  static {
    // Array positions map to ids: index i becomes uid 999 + i, so "system" at index 1 is 1000 and
    // "radio" is 1001. Null entries leave those ids without a name.
    String[] names = {
        "root", "system", "radio", "bluetooth", "graphics", "input", "audio", "camera", "log",
        "compass", "mount", "wifi", "adb", "install", "media", "dhcp", "sdcard_rw", "vpn",
        "keystore", "usb", "drm", "mdnsr", "gps", null, "media_rw", "mtp", null, "drmrpc", "nfc",
        "sdcard_r", "clat", "loop_radio", "mediadrm", "package_info", "sdcard_pics", "sdcard_av",
        "sdcard_all", "logd", "shared_relro", "dbus", "tlsdate", "mediaex", "audioserver",
        "metrics_coll", "metricsd", "webserv", "debuggerd", "mediacodec", "cameraserver",
        "firewall", "trunks", "nvram", "dns", "dns_tether", "webview_zygote", "vehicle_network",
        "media_audio", "media_video", "media_image", "tombstoned", "media_obb", "ese",
        "ota_update", "automotive_evs", "lowpan", "hsm", "reserved_disk", "statsd", "incidentd",
        "secure_element", "lmkd", "llkd", "iorapd", "gpu_service", "network_stack"
    };
    // Index 0 is placed at id 0, outside the 999 + i rule.
    SYSTEM_UIDS.put(0, names[0]);
    for (int i = 1; i < names.length; i++) {
      if (names[i] != null) SYSTEM_UIDS.put(999 + i, names[i]);
    }
    // Ids outside the contiguous run are added one by one.
    SYSTEM_UIDS.put(2000, "shell");
    SYSTEM_UIDS.put(2001, "cache");
    SYSTEM_UIDS.put(2002, "diag");
    SYSTEM_UIDS.put(3001, "net_bt_admin");
    SYSTEM_UIDS.put(3002, "net_bt");
    SYSTEM_UIDS.put(3003, "inet");
    SYSTEM_UIDS.put(3004, "net_raw");
    SYSTEM_UIDS.put(3005, "net_admin");
    SYSTEM_UIDS.put(3006, "net_bw_stats");
    SYSTEM_UIDS.put(3007, "net_bw_acct");
    SYSTEM_UIDS.put(3009, "readproc");
    SYSTEM_UIDS.put(3010, "wakelock");
    SYSTEM_UIDS.put(9997, "everybody");
    SYSTEM_UIDS.put(9998, "misc");
    SYSTEM_UIDS.put(9999, "nobody");
  }

  private UidRegistry() {
  }

  /**
   * @return the fixed system ids and their names, in id order
   */
  @NonNull
  public static SparseArray<String> getSystemUids() {
    // clone makes a shallow copy, so callers may change the result without touching the table.
    return SYSTEM_UIDS.clone();
  }

  /**
   * @return "system" for 1000, "u0_a57" for 10057, "u10_i3" for 1099003, or the number itself
   */
  @NonNull
  public static String getName(int uid) {
    // For 10057 this gives appId 10057 and user 0. For 1099003 it gives appId 99003 and user 10.
    int appId = uid % PER_USER_RANGE;
    int user = uid / PER_USER_RANGE;
    String name = SYSTEM_UIDS.get(appId);
    if (name != null) {
      // System ids get a user prefix only outside user 0, so 101000 gives "u1_system".
      return user == 0 ? name : String.format(Locale.US, "u%d_%s", user, name);
    }
    // Checked before the app range, because isolated ids also lie above 10000. For example, 99003
    // gives "i3".
    if (appId >= FIRST_ISOLATED_UID) {
      return String.format(Locale.US, "u%d_i%d", user, appId - FIRST_ISOLATED_UID);
    }
    if (appId >= FIRST_APPLICATION_UID) {
      return String.format(Locale.US, "u%d_a%d", user, appId - FIRST_APPLICATION_UID);
    }
    // Ids that fall in no range and have no name, such as 5000, come back as the plain number.
    return Integer.toString(uid);
  }
}
