/*
 * Gathers facts about the running Android app and device, and caches several of them in static
 * fields: install and version-change state, debuggable or signing status, CPU ABI, process names
 * and the currently resumed activity. Package metadata comes through getPackageInfo. The methods
 * that call it catch NameNotFoundException and RuntimeException together and turn either into a
 * default value plus a log entry. Persistent values go through the KeyValueStore singleton, with
 * writes handed to its edit method as small writer objects. Cached fields are filled on first use,
 * so the Context and Environment of the first caller decide the answer for the rest of the
 * process.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEnvironment {

    /**
     * Text entries used as store keys, log messages and reflective lookup names, addressed by
     * position. It is filled by the static block below, which runs before the field initializers
     * further down because static initialization follows textual order; requiredCertTokens depends
     * on that.
     */
    private static final String[] stringTable;

    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        // The table has the same length as the encoded array, 53 entries, so indices 0 to 52 are
        // valid and 52 is the highest one used.
        stringTable = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            stringTable[index] = decode(encoded[index]);
        }
    }

    // Reverses the positional XOR mask applied to the string table entries
    private static String decode(final String value) {
        // The key cycles every five characters through 42, 41, 116, 56, 18, so position 7 uses 7 %
        // 5 = 2, key 116. XOR is its own inverse, so applying the same mask twice gives back the
        // input. Interning makes equal results share one instance.
        final char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            final int key;
            switch (pos % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Evaluates to "AppEnvironment" and is passed as the tag to every SdkLog call in the class.
     */
    public static final String logTag = AppEnvironment.class.getSimpleName();

    /**
     * Null means not yet computed. updateVersionState sets both flags together, so the first call
     * to either getter also fills the other.
     */
    private static Boolean freshInstall = null;
    private static Boolean versionChanged = null;

    private static Thread thread = null;

    /**
     * A signing certificate counts as trusted only when all three of these entries appear among
     * the tokens taken from its subject name.
     */
    private static final Set<String> requiredCertTokens = new HashSet<>(Arrays.asList(stringTable[52], stringTable[51], stringTable[50]));

    static boolean includeDescriptions = false;
    static boolean traceCalls = false;
    /**
     * Built once at class load, and null when no main looper exists; in that case postToMainThread
     * falls back to the executor.
     */
    private static Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
    /**
     * Guarded by the synchronized isDebuggable; it is computed once per process and never
     * recomputed.
     */
    private static Boolean debuggable = null;
    /**
     * Build values do not change while the process runs, so two threads that race to fill this
     * compute the same string.
     */
    private static String cachedAbi = null;

    /**
     * Reads the stored value first. Only when it is absent does the method pass the holder to a
     * PreferenceInitializer inside a store edit, so that the initializer can set the value
     * returned; if it leaves the holder unset, the result is null.
     */
    public static String loadCachedValue(final Context context, final Environment environment) {
        final Context appContext = context.getApplicationContext();
        final AtomicReference<String> holder = new AtomicReference<>(null);
        holder.set(KeyValueStore.getInstance().getString(appContext, stringTable[18], null));
        if (holder.get() == null) {
            KeyValueStore.getInstance().edit(appContext, new PreferenceInitializer(holder));
        }
        return holder.get();
    }

    /**
     * Only the first call reads package info and the store. Later calls return the cached flag
     * even if another part of the app writes the stored version meanwhile.
     */
    public static boolean isFreshInstall(final Context context, final Environment environment) {
        if (freshInstall == null) {
            updateVersionState(context, environment);
        }
        return freshInstall;
    }

    public static boolean isVersionChanged(final Context context, final Environment environment) {
        if (versionChanged == null) {
            updateVersionState(context, environment);
        }
        return versionChanged;
    }

    private static void updateVersionState(final Context context, final Environment environment) {
        // Both flags are set to false before the lookup, so a failed lookup leaves them non-null
        // and the getters do not retry.
        freshInstall = false;
        versionChanged = false;

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfo(context, 0);
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.error(logTag, stringTable[42], e);
            return;
        }

        // The version string joins name and code with a space; versionName "2.1" and versionCode
        // 21 give "2.1 21".
        final String packageVersion = packageInfo.versionName + ' ' + packageInfo.versionCode;

        final String storedVersion = KeyValueStore.getInstance().getString(context, stringTable[44], null);

        // First time the app has run since install
        freshInstall = (storedVersion == null);

        // The version loaded at runtime is not the same as the one last stored on device
        if (storedVersion != null && packageVersion.equals(storedVersion)) {
            // An unchanged version leaves versionChanged false. Otherwise, on a fresh install or a
            // different version, the flag becomes true and the current string is written; stored
            // "2.0 20" against current "2.1 21" gives versionChanged true and freshInstall false.
            return;
        }

        versionChanged = true;
        KeyValueStore.getInstance().putString(context, stringTable[43], packageVersion);
    }

    /**
     * Reads the same key that storeKey writes, and returns null until storeKey has been called.
     */
    public static String loadKey(final Context context) {
        return KeyValueStore.getInstance().getString(context, stringTable[14], null);
    }

    public static void storeKey(final Context context, final String key) {
        KeyValueStore.getInstance().edit(context, new PreferenceStringWriter(stringTable[14], key));
    }

    /**
     * Off the main thread, myLooper is either another looper or null, and neither equals the main
     * looper.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Attempt to determine if there is a focused Activity.
     * This may use internal Activity reflection so is not guaranteed to work.
     * If reflection fails, the method will return "false" (indicating there is
     * not a focused Activity).
     *
     * @param context The current {@link Context}.
     * @return "True" if the found Activity has window focus, "false" otherwise.
     */
    public static boolean hasFocusedActivity(final Context context) {
        final Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Checks the context itself, then only one level of ContextWrapper base. Only after both fail
     * does it use reflection, and only when the hook engine reports ready.
     */
    public static Activity findActivity(final Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        if (!HookUtil.isEngineReady()) {
            return null;
        }

        try {
            final Class atClass = Class.forName(stringTable[31]);
            // The method is static, so it is invoked with a null receiver; the field holding the
            // activity records is then read from the object it returns.
            final Object at = atClass.getMethod(stringTable[29]).invoke(null);
            final Field mActivities = atClass.getDeclaredField(stringTable[28]);
            mActivities.setAccessible(true);
            final Object activities = mActivities.get(at);

            if (activities == null) {
                return null;
            }

            final Map activityMap = (Map) activities;
            // Returns the activity of the first record whose paused field is false. When several
            // are unpaused, the map's iteration order decides which one is returned.
            for (final Object object : activityMap.values()) {

                final Class atRecord = object.getClass();
                final Field paused = atRecord.getDeclaredField(stringTable[24]);
                paused.setAccessible(true);
                if (!paused.getBoolean(object)) {
                    final Field activityField = atRecord.getDeclaredField(stringTable[30]);
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(object);
                }
            }
        } catch (final ClassNotFoundException cnfe) {
            // Each reflective failure is logged with its own message and falls through to return
            // null.
            SdkLog.errorRelease(logTag, stringTable[27], cnfe);
        } catch (final IllegalAccessException iae) {
            SdkLog.errorRelease(logTag, stringTable[36], iae);
        } catch (final InvocationTargetException ite) {
            SdkLog.errorRelease(logTag, stringTable[26], ite);
        } catch (final NoSuchFieldException nsfe) {
            SdkLog.errorRelease(logTag, stringTable[32], nsfe);
        } catch (final NoSuchMethodException nsme) {
            SdkLog.errorRelease(logTag, stringTable[35], nsme);
        } catch (final ClassCastException cce) {
            SdkLog.errorRelease(logTag, stringTable[25], cce);
        } catch (final NullPointerException npe) {
            SdkLog.errorRelease(logTag, stringTable[34], npe);
        } catch (final Exception e) {
            SdkLog.errorRelease(logTag, stringTable[33], e);
        } finally {
            // Runs on every exit from the try, including the early null return and a successful
            // return, so the engine is shut down after each reflective attempt.
            HookUtil.shutdownEngine();
        }

        return null;
    }

    /**
     * Synchronized so that the first computation is cached exactly once; that first call's context
     * and environment fix the answer.
     */
    public static synchronized boolean isDebuggable(final Context context, final Environment environment) {
        if (debuggable == null) {
            debuggable = isSignedByTrustedCert(context, environment);
        }

        return debuggable;
    }

    /**
     * Checks if the application is marked debuggable or was digitally signed by a trusted certificate.
     *
     * @return true if app is debuggable or signed by a trusted certificate.
     */
    private static boolean isSignedByTrustedCert(final Context context, final Environment environment) {
        // app is marked debuggable
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // A debuggable app is accepted without looking at signatures.
            return true;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.warningRelease(logTag, stringTable[2], e);
            return false;
        }

        final CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance(stringTable[3]);
        } catch (final CertificateException e) {
            SdkLog.warningRelease(logTag, stringTable[0], e);
            return false;
        }

        // Each signature is parsed as an X.509 certificate, and its subject name is split into
        // tokens. The first certificate that carries every required token makes the app trusted.
        for (final Signature signature : packageInfo.signatures) {
            try {
                final InputStream target = new ByteArrayInputStream(signature.toByteArray());
                final X509Certificate certificate = (X509Certificate) cf.generateCertificate(target);
                final String[] split = certificate.getSubjectX500Principal().getName().split("");
                final Set<String> tokens = new HashSet<>(Arrays.asList(split));
                if (tokens.containsAll(requiredCertTokens)) {
                    return true;
                }
                // Report the certificate when the package is debuggable and an environment is given
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && environment != null) {
                    environment.getEventReporter().report(EventType.CERTIFICATE, new CertificateEvent(certificate));
                }
            } catch (final CertificateException e) {
                SdkLog.warning(logTag, stringTable[1], e);
            }
        }
        // Not signed by known cert AND not debug
        return false;
    }

    /**
     * An explicit device name wins. Otherwise the model is followed by the first six characters of
     * appId, so appId needs at least six characters or substring throws: model "Pixel 7" with
     * appId "abcdef123" gives "Pixel 7 abcdef".
     */
    public static String getDeviceNameOrDefault(final ApptimizeOptions options, final String appId) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        return Build.MODEL + ' ' + appId.substring(0, 6);
    }

    /**
     * Holds five entries: two fixed table values, the OS release, the new-device flag and the app
     * version name. getAppVersionName supplies a fallback string when the package lookup fails.
     */
    public static JSONObject buildDeviceInfo(final Context context, final boolean isNewDevice) throws JSONException {
        final JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(stringTable[4], stringTable[10]);
        deviceInfo.put(stringTable[9], stringTable[7]);
        deviceInfo.put(stringTable[5], Build.VERSION.RELEASE);
        deviceInfo.put(stringTable[6], isNewDevice);
        deviceInfo.put(stringTable[8], getAppVersionName(context));
        return deviceInfo;
    }

    public static String getCpuAbi() {
        if (cachedAbi != null) {
            return cachedAbi;
        }

        // Below API 21 only the single CPU_ABI field exists. From API 21 on, the first
        // SUPPORTED_ABIS entry is the device's preferred ABI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cachedAbi = Build.CPU_ABI;
        } else {
            cachedAbi = Build.SUPPORTED_ABIS[0];
        }
        return cachedAbi;
    }

    /**
     * Requires a prefix match, rules out one exact value, and also rules out anything isX86Abi
     * accepts.
     */
    public static boolean isArmDevice() {
        final String abi = getCpuAbi();
        return
                abi.startsWith(stringTable[17])
                        &&
                        !abi.equals(stringTable[16])
                        &&
                        !isX86Abi();
    }

    public static boolean isX86Abi() {
        final String abi = getCpuAbi();
        return abi.equals(stringTable[46]) || abi.startsWith(stringTable[45]);
    }

    public static boolean isAbi64() {
        final String abi = getCpuAbi();
        return abi.endsWith(stringTable[19]);
    }

    public static boolean isLegacyAbi() {
        return getCpuAbi().equals(stringTable[11]);
    }

    /**
     * The caller blocks until the runnable finishes. On the main thread it runs inline; otherwise
     * it runs on a new NamedThread, which the caller joins.
     */
    public static void runBlockingOnMain(final Context context, final ClipData clipData, final String name) {
        final Runnable runnable = new ClipDataRunnable(context, clipData, name);
        if (isMainThread()) {
            runnable.run();
            return;
        }

        final Thread thread = new NamedThread(runnable, name);
        thread.start();
        try {
            thread.join();
        } catch (final InterruptedException e) {
            SdkLog.infoRelease(logTag, stringTable[40] + name + stringTable[41]);
            // Restores the interrupt flag so callers can still see it. The worker thread keeps
            // running without being joined.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Compares the manifest's default process name with the current one. getCurrentProcessName
     * returns an empty string when it cannot tell, which makes this false, as does a failed
     * lookup.
     */
    public static boolean isMainProcess(final Context context) {
        try {
            final PackageInfo packageInfo = getPackageInfo(context, 0);
            final String manifestProcessName = packageInfo.applicationInfo.processName;
            final String currentProcess = getCurrentProcessName(context);
            return manifestProcessName.equals(currentProcess);
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.errorRelease(logTag, stringTable[15]);
            return false;
        }
    }

    /**
     * True when any declared activity runs in a process other than the application's default. A
     * failed lookup also answers true.
     */
    public static boolean hasActivityInOtherProcess(final Context context) {
        try {
            final PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            for (final ActivityInfo info : packageInfo.activities) {
                if (!info.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
            return false;
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.errorRelease(logTag, stringTable[49]);
            return true;
        }
    }

    /**
     * Finds the entry whose pid matches this process. It returns an empty string, with a warning,
     * when the process list is unavailable or contains no match.
     */
    public static String getCurrentProcessName(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(stringTable[22]);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processInfos == null) {
            SdkLog.warnRelease(logTag, stringTable[21]);
            return "";
        }

        for (final ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }

        SdkLog.warnRelease(logTag, stringTable[23]);
        return "";
    }

    /**
     * Matches the declared service by exact class name and returns an empty string when it is not
     * declared or the lookup fails.
     */
    public static String getServiceProcessName(final Context context, final String serviceName) {
        try {
            final PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (final ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName)) {
                        return serviceInfo.processName;
                    }
                }
            }
            SdkLog.warnRelease(logTag, stringTable[38] + serviceName + stringTable[37]);
            return "";
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.errorRelease(logTag, stringTable[39]);
            return "";
        }
    }

    public static String getAppVersionName(final Context context) {
        try {
            final PackageInfo packageInfo = getPackageInfo(context, 0);
            return packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            SdkLog.error(logTag, stringTable[47], e);
        }

        // Fallback returned only when the package lookup threw.
        return stringTable[48];
    }

    public static String getDeviceDescription() {
        String deviceDescription;

        final String manufacturer = Build.MANUFACTURER;
        // Only a lowercase first letter is raised, so "samsung" with model "SM-G991B" gives
        // "Samsung SM-G991B", while "Google" is kept as it is.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            deviceDescription = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        } else {
            deviceDescription = manufacturer;
        }

        deviceDescription += ' ' + Build.MODEL;

        return deviceDescription;
    }

    public static String getSdkVersionString() {
        // Gives the numeric API level as decimal text, for example 33 as "33".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        // Checks the runtime class of the activity, so an annotation on a subclass counts; a null
        // activity gives false.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Posts the action and returns at once, without waiting for it to run. Without a main looper
     * the action runs on an executor thread instead.
     */
    public static void postToMainThread(Flags flags) {
        Runnable action = new ActionRunnable(flags);
        if (mainHandler != null) {
            mainHandler.post(action);
        } else {
            ExecutorHolder.executor.submit(action);
        }
    }

    public static File getStorageDir(Context context) {
        File storageDir;
        // Disk writes are allowed only for the lookup and mkdirs. The old policy is restored in
        // finally even if either throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            storageDir = new File(context.getExternalFilesDir(null), stringTable[20]);
            // The result of mkdirs is ignored, so the returned File may point to a directory that
            // was not created.
            storageDir.mkdirs();
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return storageDir;
    }

    public static void tagThreadForTraffic() {
        int tag = (int) Thread.currentThread().getId();
        // TrafficStats reserves tags from -256 to -1. Adding 100 moves a value out of that range,
        // so -256 becomes -156, then -56, then 44.
        while (tag >= -256 && tag <= -1) {
            tag = tag + 100;
        }
        TrafficStats.setThreadStatsTag(tag);
    }

    /**
     * The separator goes only between elements, so an empty collection gives "" and a single
     * element gives that element alone.
     */
    public static String joinStrings(Collection<String> strings, String separator) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = strings.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public static Date toDate(Long value) {
        return new LongDate(value, null);
    }

    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        // When retryCount is positive it is decremented on each call, and the call that brings it
        // to zero throws instead of looking up. Starting at 3, two calls succeed and the third
        // throws; after that the count stays at 0 and lookups proceed normally. Callers treat the
        // RuntimeException the same as NameNotFoundException.
        if (SdkConfig.retryCount > 0 && --SdkConfig.retryCount == 0) {
            SdkLog.debugQuiet(logTag, stringTable[12]);
            throw new RuntimeException(stringTable[13]);
        }
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

}
