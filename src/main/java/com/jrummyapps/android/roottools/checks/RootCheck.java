/*
 * Gathers a one-time snapshot of root status. detect runs id through Shell.SU, looks for a known
 * root app, takes the cached SuCheck, checks Shell.SU availability and reads the root access
 * property, then folds these into an access level stored with start and end times. getDefault
 * exposes the snapshot the holder class computes on first use, which also triggers SuCheck's own
 * detection. detectRootApp walks KnownRootApp in declaration order, so earlier entries win.
 * Instances are immutable and parcel themselves field by field.
 */
package com.jrummyapps.android.roottools.checks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.report.Shell;
import app.core.AppContext;
import util.DensityUtils;

/**
 * Root checks detect or determine the status of various root conditions on the system. These include the presence of
 * the {@code su} binary, installed root apps, etc...
 */
public class RootCheck implements Parcelable {

    /** A known root app */
    public enum KnownRootApp {
        /**
         * Declaration order matters twice: detectRootApp returns the first match, and parcels
         * store the ordinal. Reordering or inserting entries therefore changes both which app is
         * detected and how parceled data is read.
         */
        SUPERSU("SuperSU", "eu.chainfire.supersu", "eu.chainfire.supersu.pro"),
        KINGROOT("KingRoot", "com.kingroot.kinguser"),
        KINGO_SUPERUSER("Kingo SuperUser", "com.kingouser.com"),
        SUPERUSER("Superuser", "com.koushikdutta.superuser"),
        PRIVACY_GUARD("Privacy Guard", "com.android.settings"),
        EMBEDED_SUPERUSER("Superuser", "com.android.settings"),
        THIRDPARTY_SUPERUSER("Superuser", "com.thirdparty.superuser"),
        CHAINS_DD_SUPERUSER("Superuser", "com.noshufou.android.su", "com.noshufou.android.su.elite"),
        SUPERUSER_X("superuser X [L]", "com.bitcubate.android.su.installer");

        public final String displayName;
        public final String packageName;
        /**
         * Null for entries built with the two-argument constructor.
         */
        public final String altPackageName;

        KnownRootApp(String displayName, String packageName) {
            this(displayName, packageName, null);
        }

        KnownRootApp(String displayName, String packageName, String altPackageName) {
            this.displayName = displayName;
            this.packageName = packageName;
            this.altPackageName = altPackageName;
        }
    }

    /**
     * Get the currently known {@link RootCheck}. This object is cached internally and will be populated automatically when
     * it is first referenced.
     *
     * @return the currently known {@link RootCheck}
     */
    public static RootCheck getDefault() {
        return RootCheckHolder.instance;
    }

    /**
     * Reads the {@code persist.sys.root_access} property, with 1000 as the default.
     *
     * @return the root access setting
     */
    public static int getRootAccessSetting() {
        return DensityUtils.getInt("persist.sys.root_access", 1000);
    }

    public static RootCheck detect() {
        long startTime = System.currentTimeMillis();

        // isRoot is true when this output contains "uid=0"; the same text is kept as idOutput.
        String idInfo = Shell.SU.run("id").toText();
        boolean isRoot = idInfo.contains("uid=0");

        KnownRootApp rootApp = detectRootApp();
        SuCheck suCheck = SuCheck.getDefault();
        boolean hasSuAndExecute = suCheck.executable;
        // Stored in the isPrivileged field.
        boolean hasSuidOnPath = Shell.SU.available();
        int rootAccessSetting = RootCheck.getRootAccessSetting();

        int rootAccessStatus;
        // 1000 is the property default, so it means no explicit setting. In that case uid 0 gives
        // level 3, otherwise an executable su gives 4, and otherwise 0. Any other setting is used
        // unchanged, e.g. a property value of 2 yields level 2.
        if (rootAccessSetting == 1000) {
            if (isRoot) {
                rootAccessStatus = 3;
            } else if (hasSuAndExecute) {
                rootAccessStatus = 4;
            } else {
                rootAccessStatus = 0;
            }
        } else {
            rootAccessStatus = rootAccessSetting;
        }

        long finishTime = System.currentTimeMillis();
        return new RootCheck(rootAccessStatus,
                rootApp,
                suCheck,
                isRoot,
                hasSuidOnPath,
                idInfo,
                startTime,
                finishTime);
    }

    /**
     * Detect installed root apps.
     *
     * @return A {@link KnownRootApp root app} that was detected or null
     */
    public static KnownRootApp detectRootApp() {
        Context c = AppContext.getContext();
        PackageManager pm = c.getPackageManager();

        boolean shouldCheckPrivacyGuard = true;

        for (KnownRootApp rootApp : KnownRootApp.values()) {
            String packageName = rootApp.packageName;

            if (packageName.equals("com.android.settings")) {
                // two entries share the settings package; the su output is only checked once
                if (shouldCheckPrivacyGuard) {
                    shouldCheckPrivacyGuard = false;
                } else {
                    continue;
                }

                // The second space-separated token of the su output decides. "x
                // com.android.settings" maps to EMBEDED_SUPERUSER, and a token ending in "-su"
                // maps to PRIVACY_GUARD. Anything else falls through to later entries.
                SuCheck suCheck = SuCheck.getDefault();
                if (!TextUtils.isEmpty(suCheck.suOutput) && suCheck.suOutput.contains(" ")) {
                    try {
                        // Output like "abc " splits to a single token, so index 1 throws and the
                        // catch lets the loop continue.
                        String path = suCheck.suOutput.split(" ")[1];
                        if (path.equals(packageName)) {
                            return KnownRootApp.EMBEDED_SUPERUSER;
                        } else if (path.endsWith("-su")) {
                            return KnownRootApp.PRIVACY_GUARD;
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, and the catch turns that into a miss. Only packageName is
                    // queried.
                    PackageInfo info = pm.getPackageInfo(packageName, 0);
                    if (info != null) {
                        return rootApp;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }

        return null;
    }

    public final int accessLevel;
    public final KnownRootApp rootApp;
    public final SuCheck suCheck;
    public final boolean hasUidZero;
    public final boolean isPrivileged;
    public final String idOutput;
    public final long startTime;
    public final long endTime;

    public RootCheck(int rootAccessLevel,
                     KnownRootApp rootApp,
                     SuCheck suCheck,
                     boolean hasUidZero,
                     boolean isPrivileged,
                     String idOutput,
                     long startTime,
                     long endTime) {
        this.accessLevel = rootAccessLevel;
        this.rootApp = rootApp;
        this.suCheck = suCheck;
        this.hasUidZero = hasUidZero;
        this.isPrivileged = isPrivileged;
        this.idOutput = idOutput;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    private static final class RootCheckHolder {
        /**
         * The JVM initializes this holder once, on first access from getDefault, so detect and its
         * shell calls run at that moment and the result is shared.
         */
        static final RootCheck instance = RootCheck.detect();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.accessLevel);
        // A missing root app is written as -1. The reading constructor maps -1 back to null and
        // any other value to the enum entry at that ordinal.
        dest.writeInt(this.rootApp == null ? -1 : this.rootApp.ordinal());
        dest.writeParcelable(this.suCheck, flags);
        dest.writeByte(this.hasUidZero ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPrivileged ? (byte) 1 : (byte) 0);
        dest.writeString(this.idOutput);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    protected RootCheck(Parcel in) {
        // Reads in exactly the order writeToParcel writes, so changing one without the other
        // misaligns every later field.
        this.accessLevel = in.readInt();
        int tmpRootApp = in.readInt();
        this.rootApp = tmpRootApp == -1 ? null : KnownRootApp.values()[tmpRootApp];
        this.suCheck = in.readParcelable(SuCheck.class.getClassLoader());
        this.hasUidZero = in.readByte() != 0;
        this.isPrivileged = in.readByte() != 0;
        this.idOutput = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Parcelable.Creator<RootCheck> CREATOR = new Parcelable.Creator<RootCheck>() {
        @Override
        public RootCheck createFromParcel(Parcel source) {
            return new RootCheck(source);
        }

        @Override
        public RootCheck[] newArray(int size) {
            return new RootCheck[size];
        }
    };
}
