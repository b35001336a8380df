/*
 * Runs a background Android service that client applications bind to. It keeps one ServiceBinder
 * per application package, keyed by the host of the bind intent's data URI, and all of them share
 * one CapptainClient and one ServiceController. onCreate gathers device and network details into
 * Bundles, resolves a device ID, builds the client and registers connectivity and shutdown
 * receivers, and onDestroy releases these again. Binders report closing and location needs through
 * the BinderListener callbacks, which recompute whether network location updates and the
 * controller should run, and stop the service once every cached binder is closed. Location fixes
 * arrive as start intents and are reverse geocoded in a LocationTask, and a new remote
 * configuration from that is pushed to every binder.
 */
package com.evriza.capptain.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evriza.capptain.ServiceBinder;
import com.evriza.capptain.CapptainClient;
import com.evriza.capptain.LocationInfo;
import com.evriza.capptain.utils.CapptainUtils;
import com.evriza.capptain.ServiceCallbacks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import junit.framework.Assert;

/**
 * The Capptain Android Service
 * <p>
 * The service declaration in AndroidManifest.xml must carry the
 * <code>capptain:api:level</code> and <code>capptain:api:id</code> meta-data
 * matching this implementation.
 * 
 * <h1>Permissions</h1>
 * Optionally:
 * <ul>
 * <li><code>android.permission.WAKE_LOCK</code>: to activate WIFI lock</li>
 * <li><code>android.permission.ACCESS_COARSE_LOCATION</code>: to listen for
 * network location updates</li>
 * </ul>
 */
public final class CapptainService extends Service implements ServiceController.BinderListener, ServiceCallbacks {

    /**
     * Service bindings.
     * <p>
     * Indexed by authority (intent data host), value is ServiceBinder.
     */
    private Map binders;
    /**
     * Uses the same authority keys as binders and holds the binders that reported closing;
     * stopIfIdle compares the two sizes, so every entry here must also be in binders.
     */
    private Map closedBinders;

    /**
     * Set only when the device ID could not be written to external storage; it waits for a media
     * mount to retry the write.
     */
    private DeviceIdReceiver deviceIdReceiver;

    private ConnectivityReceiver connectivityReceiver;
    private ShutdownReceiver shutdownReceiver;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;

    /**
     * Built once in onCreate and handed to the client and to each new binder, so device details
     * are not queried again per application.
     */
    private Bundle deviceInfo;
    /**
     * Replaced by a new Bundle on each updateNetworkInfo call rather than changed in place, which
     * lets ConnectivityReceiver compare the old and new Bundles.
     */
    private Bundle networkInfo;
    private boolean connected;

    private WifiManager.WifiLock wifiLock;
    /**
     * Guards both acquire in onCreate and release in onDestroy, so wifiLock is touched only when
     * it was created.
     */
    private boolean hasWakeLockPermission;

    private ServiceBroadcaster broadcaster;
    private String deviceId;
    private CapptainClient client;

    private LocationManager locationManager;
    private String locationAction;
    private boolean locationUpdating;
    /**
     * Time in milliseconds of the newest fix handled; fixes with an equal or older time are
     * ignored by handleLocation.
     */
    private long lastLocationTime;
    private PendingIntent locationIntent;
    private GpsLocationListener gpsListener;
    /**
     * Last reverse-geocode result that carried a configuration, with its content hash below;
     * binders created later receive both in getBinder.
     */
    private LocationInfo remoteConfig;
    private String remoteConfigHash;
    private LocationTask locationTask;

    private boolean started;

    private ServiceController controller;

    /**
     * Static count of live service instances: incremented in onCreate, decremented in onDestroy,
     * and passed to the CapptainClient.
     */
    private static int instanceCount = 0;

    @Override
    public final void onCreate() {
        ++instanceCount;

        // Check manifest
        try {
            // A failed Assert throws AssertionFailedError and aborts creation when the declared
            // meta-data is missing or differs from the values here; if the service component
            // cannot be found, the check is silently skipped.
            Bundle metaData = getPackageManager().getServiceInfo(new ComponentName(this, CapptainService.class),
                    PackageManager.GET_META_DATA).metaData;
            Assert.assertNotNull("Missing API level and API ID in AndroidManifest.xml", metaData);
            Assert.assertEquals(
                    "Declared API level must match service implementation, you MUST correct it in your AndroidManifest.xml",
                    11, metaData.getInt("capptain:api:level"));
            Assert.assertEquals(
                    "Declared API ID must match service implementation, you MUST correct it in your AndroidManifest.xml",
                    "b6a5b1113175bf391e442a8653876b84", metaData.getString("capptain:api:id"));
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Init static context
        AppContext.init(getApplicationContext());

        binders = new HashMap();
        closedBinders = new HashMap();

        deviceInfo = new Bundle();

        // Device info (cache it to not query it again for each application)
        deviceInfo.putString("firmwareVersion", Build.VERSION.RELEASE);
        // Build.VERSION.SDK is a String, so it is parsed to store an int.
        deviceInfo.putInt("androidAPILevel", Integer.parseInt(Build.VERSION.SDK));
        deviceInfo.putString("firmwareName", Build.ID);
        deviceInfo.putString("phoneModel", Build.MODEL);
        deviceInfo.putString("phoneBrand", Build.BRAND);
        try {
            // Read through reflection as the field may be missing
            Field manufacturerField = Build.class.getDeclaredField("MANUFACTURER");
            // get(null) reads the static field; when the field is absent, the exception is
            // swallowed and the key is left out of the Bundle.
            deviceInfo.putString("phoneManufacturer", manufacturerField.get(null).toString());
        } catch (Exception e) {
        }
        deviceInfo.putString("locale", Locale.getDefault().getLanguage());

        // Compute time zone offset in minutes
        long milliseconds = System.currentTimeMillis();
        TimeZone timezone = TimeZone.getDefault();
        int offset = timezone.getOffset(milliseconds);
        // getOffset returns milliseconds including daylight saving at the current instant; for
        // example 19800000 ms / 60 / 1000 = 330 minutes for a +5:30 zone.
        int offsetMinutes = (offset / 60 / 1000);
        deviceInfo.putInt("timeZoneOffset", offsetMinutes);

        deviceInfo.putString("servicePackage", AppContext.getContext().getPackageName());
        deviceInfo.putString("serviceVersion", "1.8.3");

        // Telephony manager to get carrier info
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Connectivity
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Needs connectivityManager and telephonyManager to be set first; it fills connected and
        // networkInfo before the client is built.
        updateNetworkInfo();

        // Must run before the client and binders are created, since both receive the ID; it may
        // also register deviceIdReceiver.
        deviceId = resolveDeviceId();

        broadcaster = new ServiceBroadcaster();
        client = new CapptainClient(deviceId, instanceCount, deviceInfo, broadcaster);
        // The controller gets this service as its BinderListener.
        controller = new ServiceController(client, this);

        // Initialize client connectivity state
        client.setNetworkState(connected, networkInfo);

        // Keep service running when phone sleeps
        hasWakeLockPermission = checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED;
        if (hasWakeLockPermission) {
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "capptain-service");
            if (hasWakeLockPermission && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A package-specific action that lets onStart tell location PendingIntent deliveries apart
        // from crash-report intents.
        locationAction = getPackageName() + ".ON_LOCATION_CHANGED";

        shutdownReceiver = new ShutdownReceiver();
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        // Clean up old binder associations
        SharedPreferences prefs = getSharedPreferences(CapptainService.class.getName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Each stored key is an authority: getBinder creates and caches a binder for each
        // installed one, and keys whose package is no longer installed are removed.
        Iterator keys = prefs.getAll().keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            ServiceBinder binder = getBinder(key);
            if (binder == null) {
                editor.remove(key);
                continue;
            }
        }
        editor.commit();

        // Stop service if still not binded after a delay
        final CapptainService service = this;
        // The Handler posts to the looper of the thread running onCreate; after 30 s the service
        // stops itself if no binder was ever cached.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (service.binders.isEmpty())
                    service.stopSelf();
            }
        }, 30000);
    }

    /** Shutdown connectivity */
    @Override
    public final void onDestroy() {
        // Stop location listener
        stopLocationUpdates();

        // Stop binders
        Iterator iterator = binders.values().iterator();
        // Binders are destroyed before both maps are cleared, and the controller is closed before
        // the client it wraps.
        while (iterator.hasNext())
            ((ServiceBinder) iterator.next()).destroy();
        binders.clear();
        closedBinders.clear();

        controller.close();

        // Stop client
        client.close();

        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(shutdownReceiver);

        unregisterDeviceIdReceiver();

        if (hasWakeLockPermission)
            wifiLock.release();

        JidResolver.shutdown();

        // Decremented last, matching the increment at the start of onCreate.
        --instanceCount;
    }

    /**
     * Handle start intents carrying a location extra (location updates) or a
     * crash report.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public final void onStart(Intent intent, int startId) {
        // A null intent is ignored entirely, so started stays unchanged and no idle check runs.
        if (intent != null) {
            // Location updates requested in updateLocationState are delivered here as start
            // intents carrying the fix under KEY_LOCATION_CHANGED.
            if (locationAction != null && locationAction.equals(intent.getAction())) {
                Location location = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
                if (location != null) {
                    handleLocation(location);
                }
            } else {
                // Transmit crash to Capptain
                String authority = getDataHost(intent);
                if (authority != null) {
                    ServiceBinder binder = getBinder(authority);
                    if (binder != null) {
                        String crashType = intent
                                .getStringExtra("com.evriza.capptain.intent.extra.CRASH_TYPE");
                        String crashLocation = intent
                                .getStringExtra("com.evriza.capptain.intent.extra.CRASH_LOCATION");
                        String crashTrace = intent
                                .getStringExtra("com.evriza.capptain.intent.extra.CRASH_STACK_TRACE");

                        // Type and stack trace are required; the crash location may be null.
                        if (crashType != null && crashTrace != null) {
                            Intent serviceIntent = new Intent(this, CapptainService.class);
                            // The binder is bound with a throwaway service intent around
                            // sendCrash, so it counts as bound while the crash is sent.
                            binder.bind(serviceIntent);
                            binder.sendCrash(crashType, crashLocation, crashTrace);
                            binder.unbind(serviceIntent);
                        }
                    }
                }
            }

            // Any non-null start marks the service as started, then stops it if every cached
            // binder is closed; this also happens when no binder exists, since 0 == 0.
            started = true;
            stopIfIdle();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returns null when the intent has no data host or the package is not installed, so such a
        // bind yields no binder.
        ServiceBinder binder = null;
        String authority = getDataHost(intent);
        if (authority != null) {
            binder = getBinder(authority);
            if (binder != null)
                binder.bind(intent);
        }

        // Starting the service on the first successful bind keeps it alive after clients unbind;
        // onStart then sets started.
        if (binder != null && !started) // Start service in background
            startService(new Intent(this, CapptainService.class));

        // Notify application if binding was a success
        if (binder != null)
            broadcaster.sendConnectedTo(binder.getAuthority());

        return binder;
    }

    @Override
    public final void onRebind(Intent intent) {
        String authority = getDataHost(intent);
        if (authority != null) {
            // Reads the map directly instead of calling getBinder, so a rebind never creates a new
            // binder.
            ServiceBinder binder = (ServiceBinder) binders.get(authority);
            if (binder != null) {
                binder.bind(intent);
                broadcaster.sendConnectedTo(authority);
            }
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        String authority = getDataHost(intent);
        if (authority != null) {
            // Like onRebind, only an already cached binder is unbound.
            ServiceBinder binder = (ServiceBinder) binders.get(authority);
            if (binder != null)
                binder.unbind(intent);
        }

        // Return true to be notified by next rebinds
        return true;
    }

    private static String getDataHost(Intent intent) {
        Uri uri = intent.getData();
        return uri == null ? null : uri.getHost();
    }

    /**
     * Get the cached binder for an authority, creating it if the application
     * is installed.
     * 
     * @return null if the application is not installed.
     */
    private ServiceBinder getBinder(String authority) {
        // Binders are created lazily and cached for the service's lifetime; a lookup never
        // replaces an existing entry.
        ServiceBinder binder = (ServiceBinder) binders.get(authority);
        if (binder == null) {
            String signature = null;
            try {
                // The signature lookup throws for a package that is not installed, and then
                // nothing is cached.
                signature = AppContext.getSignature(authority);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }

            binder = new ServiceBinder(authority, signature, deviceId, deviceInfo, networkInfo,
                    client, this);
            binders.put(authority, binder);

            // A binder created after a geocode result carried a configuration gets it at once
            // instead of waiting for the next change.
            if (remoteConfig != null)
                binder.setLocationInfo(remoteConfig, remoteConfigHash);
        }
        return binder;
    }

    /**
     * Resolve the device ID.
     * <p>
     * If ANDROID_ID is usable, the ID is a hash of brand, model and
     * ANDROID_ID. Otherwise a generated UUID is used, stored on external
     * storage and in local preferences.
     */
    private String resolveDeviceId() {
        String id;

        id = null;
        // When Build.MODEL equals google_sdk, ANDROID_ID is not read and the fallback path is
        // used.
        if (!android.os.Build.MODEL.equals("google_sdk"))
            id = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Ignore known non unique ANDROID_ID values
        if ("dead00beef".equals(id))
            id = null;

        // A second fixed value is discarded the same way as the one above.
        if ("9774d56d682e549c".equals(id)) {
            id = null;
        }

        // Only trust ANDROID_ID if the "com.android.vending" package is installed
        if (id != null) {
            try {
                // Only the package's presence is checked; NameNotFoundException discards the
                // ANDROID_ID.
                getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                id = null;
            }
        }

        if (id != null) {
            // Hash brand and model with ANDROID_ID
            String brandAndModelAndAndroidId = android.os.Build.BRAND + android.os.Build.MODEL + id;
            // Brand, model and ANDROID_ID are concatenated before hashing, so the result differs
            // from the raw ANDROID_ID.
            id = StringHasher.hash(brandAndModelAndAndroidId);
        } else {
            // Grab uuid file in external storage, if any
            File deviceIdFile = getDeviceIdFile();
            // The fallback order is: a valid UUID from the external file; otherwise a new UUID
            // written to that file; and, if the file cannot be written, the ID kept in preferences
            // or else the new UUID.
            id = readDeviceIdFile(deviceIdFile);
            String generated = null;

            if (id == null) { // Generate a new uuid
                generated = UUID.randomUUID().toString();
                id = generated;
                // Save to external storage for next service
                id = writeDeviceIdFile(id, deviceIdFile);
            }

            SharedPreferences prefs = getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE);
            // A null id here means the file could not be read or written, and generated then holds
            // the new UUID.
            if (id == null) {
                // Try to find an ID saved in private preferences
                id = prefs.getString("deviceID", null);

                if (id == null) {
                    // Save preference for next launch
                    id = generated;
                    // On a first launch with no writable storage, the generated UUID becomes the
                    // ID and is stored so later launches reuse it.
                    saveDeviceIdToPrefs(id, prefs);

                }

                // Listen for disk mounts to save id in file as soon as available
                IntentFilter mediaMountedFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
                // ACTION_MEDIA_MOUNTED broadcasts carry a file: data URI, and a filter without a
                // data scheme would not match them.
                mediaMountedFilter.addDataScheme("file");
                deviceIdReceiver = new DeviceIdReceiver();
                registerReceiver(deviceIdReceiver, mediaMountedFilter);

            } else
                saveDeviceIdToPrefs(id, prefs);
        }

        return id;
    }

    private static File getDeviceIdFile() {
        // The path is fixed and not package-specific, so every copy of this service on the device
        // reads and writes the same file.
        return new File(Environment.getExternalStorageDirectory() + "/.genemoid");
    }

    /** @return null on error (file does not exist, invalid format, etc.) */
    private static String readDeviceIdFile(File deviceIdFile) {
        String id = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(deviceIdFile));
            try {
                // Only the first line is read.
                id = reader.readLine();
            } finally {
                reader.close();
            }

            // Check format (at least)
            if (id == null || !id.matches("[a-f0-9]{8}-([a-f0-9]{4}-){3}[a-f0-9]{12}"))
                throw new IOException(id + " is not a 128bits UUID");

        } catch (IOException e) {
            id = null;
        }
        return id;
    }

    /** @return the saved id, null if an error occurs */
    private static String writeDeviceIdFile(String id, File deviceIdFile) {
        try {
            // createNewFile returns false for an existing file, and FileWriter then overwrites it.
            deviceIdFile.createNewFile();
            FileWriter writer = new FileWriter(deviceIdFile);
            try {
                writer.write(id);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            id = null;
        }
        return id;
    }

    private static void saveDeviceIdToPrefs(String id, SharedPreferences prefs) {
        // commit writes synchronously, so the ID is persisted before the caller continues.
        prefs.edit().putString("deviceID", id).commit();
    }

    private void unregisterDeviceIdReceiver() {
        // The null check allows the call from both DeviceIdReceiver and onDestroy, whichever comes
        // first.
        if (deviceIdReceiver != null) {
            unregisterReceiver(deviceIdReceiver);
            deviceIdReceiver = null;
        }
    }

    private void updateNetworkInfo() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only the CONNECTED state counts; a network that is still connecting is reported as NONE.
        connected = (info != null && info.getState() == NetworkInfo.State.CONNECTED);

        networkInfo = new Bundle();
        // For example, a WIFI network yields only networkType WIFI, while a MOBILE network with
        // subtype UMTS yields networkType MOBILE and networkSubtype UMTS.
        if (!connected) {
            networkInfo.putString("networkType", "NONE");

        } else {
            String connectivityTypeName = info.getTypeName();
            networkInfo.putString("networkType", connectivityTypeName);

            // Add subtype if relevant (not for WIFI / WIMAX)
            if (!"WIFI".equals(connectivityTypeName) && !"WIMAX".equals(connectivityTypeName)) {
                String subtypeName = info.getSubtypeName();
                if (subtypeName != null && subtypeName.length() > 0)
                    networkInfo.putString("networkSubtype", info.getSubtypeName());

            }
        }
        // Carrier details are added whether or not a network is connected; empty or null values
        // are skipped.
        String carrierName = telephonyManager.getNetworkOperatorName();
        if (!TextUtils.isEmpty(carrierName))
            networkInfo.putString("carrierName", carrierName);
        String carrierCountry = telephonyManager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(carrierCountry))
            networkInfo.putString("carrierCountry", carrierCountry);
    }

    /** Stops service if no more binder */
    private void stopIfIdle() {
        // Every closed binder is also in binders, so equal sizes mean that every cached binder is
        // closed; an empty map also stops the service.
        if (binders.size() == closedBinders.size())
            stopSelf();
    }

    //
    // Location-awarness

    private void stopLocationUpdates() {
        // Acts only while updates are active; each held resource is released and nulled, so a
        // second call does nothing.
        if (locationUpdating) {
            locationUpdating = false;
            if (locationIntent != null) {
                locationIntent.cancel();
                locationManager.removeUpdates(locationIntent);
                locationIntent = null;
            }
            if (gpsListener != null) {
                locationManager.removeGpsStatusListener(gpsListener);
                gpsListener.stop();
                gpsListener = null;
            }
            if (locationTask != null) {
                locationTask.cancel(true);
                locationTask = null;
            }
        }
    }

    private void handleLocation(Location location) {
        // The comparison is strict, so a fix whose time equals the last handled one is dropped.
        if (location.getTime() > lastLocationTime) {
            lastLocationTime = location.getTime();

            // Do reverse geocoding
            if (locationTask != null)
                locationTask.cancel(true);
            // Any previous geocoding task is cancelled first, so only the newest fix's task is
            // left running.
            locationTask = new LocationTask();
            locationTask.execute(new Location[] { location });
        }
    }

    private void updateLocationState() {
        // Update location updates state based on our location listeners state
        boolean locationNeeded = false;
        // Location is needed when any binder that is not closed asks for it.
        Iterator iterator = binders.values().iterator();
        while (iterator.hasNext()) {
            ServiceBinder binder = (ServiceBinder) iterator.next();
            if (!closedBinders.containsKey(binder.getAuthority()) && binder.isLocationNeeded()) {
                locationNeeded = true;
                break;
            }
        }
        if (locationNeeded) {
            // Registration happens only on the transition to needed; locationUpdating is set even
            // when the permission or the network provider is missing, so nothing is retried until
            // stopLocationUpdates resets it.
            if (!locationUpdating) {
                locationUpdating = true;

                Location lastLocation = null;
                if (checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    Intent locationServiceIntent = new Intent(this, CapptainService.class);
                    locationServiceIntent.setAction(locationAction);
                    if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        long interval = 10 * 60 * 1000; // Every 10min
                        int meters = 100; // Every 100m
                        // Request code 1 with flags 0; fixes are delivered as start intents with
                        // locationAction and handled in onStart.
                        locationIntent = PendingIntent.getService(this, 1, locationServiceIntent, 0);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                interval, meters, locationIntent);
                    }

                    // The last known network fix is handled immediately instead of waiting up to
                    // the 10-minute interval.
                    if (lastLocation != null)
                        handleLocation(lastLocation);
                }
            }
        } else
            stopLocationUpdates();

        // Update controller state based on binders connection state
        boolean atLeastOneConnected = false;
        // The controller runs while at least one binder that is not closed reports itself
        // connected.
        iterator = binders.values().iterator();
        while (iterator.hasNext()) {
            ServiceBinder binder = (ServiceBinder) iterator.next();
            if (!closedBinders.containsKey(binder.getAuthority()) && binder.isConnected()) {
                atLeastOneConnected = true;
                break;
            }
        }
        if (atLeastOneConnected)
            controller.start();
        else
            controller.stop();
    }

    private final class LocationTask extends ReverseGeocodeTask {

        private CapptainService service;

        LocationTask() {
            service = CapptainService.this;
        }

        @Override
        protected final void onPostExecute(LocationInfo info) {

            // The hash of the content detects repeats, so an identical result does not notify
            // binders again.
            String hash = StringHasher.hash(info.getContent());
            if (info.getConfig() != null && !hash.equals(service.remoteConfigHash)) {
                service.remoteConfig = info;
                service.remoteConfigHash = hash;

                // Notify binders that remote config is available/updated
                Iterator iterator = binders.values().iterator();
                while (iterator.hasNext())
                    ((ServiceBinder) iterator.next()).setLocationInfo(info, hash);
            }
        }
    }

    private final class ConnectivityReceiver extends BroadcastReceiver {

        private CapptainService service;

        ConnectivityReceiver() {
            service = CapptainService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Captured before updateNetworkInfo replaces connected and networkInfo.
            boolean wasConnected = service.connected;

            Bundle oldInfo = service.networkInfo;
            updateNetworkInfo();

            // The Bundles differ if their sizes differ or any key maps to a different value; for
            // example, a change only in carrierName still counts.
            boolean changed = (oldInfo.size() != service.networkInfo.size());
            if (!changed) {
                Iterator iterator = service.networkInfo.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (!service.networkInfo.get(key).equals(oldInfo.get(key))) {
                        changed = true;
                        break;
                    }
                }
            }

            if (changed) {
                // Update connection state and client network info
                if (service.connected) {
                    // While staying connected, for example when switching from WIFI to MOBILE, the
                    // client first gets a disconnected state and then the new connected one.
                    if (wasConnected) {
                        // Still connected: send offline first, then the new state
                        service.client.setNetworkState(false, service.networkInfo);
                    }
                }
                service.client.setNetworkState(service.connected, service.networkInfo);

                // Notify binders that network connectivity has changed
                Iterator iterator = binders.values().iterator();
                // Every cached binder is notified, including closed ones.
                while (iterator.hasNext())
                    ((ServiceBinder) iterator.next()).setNetworkInfo(service.networkInfo);
            }
        }
    }

    private final class ShutdownReceiver extends BroadcastReceiver {

        private CapptainService service;

        ShutdownReceiver() {
            service = CapptainService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every cached binder is told of the shutdown, closed or not.
            Iterator iterator = service.binders.values().iterator();
            while (iterator.hasNext())
                ((ServiceBinder) iterator.next()).onShutdown();
        }
    }

    private final class DeviceIdReceiver extends BroadcastReceiver {

        private CapptainService service;

        DeviceIdReceiver() {
            service = CapptainService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            File deviceIdFile = getDeviceIdFile();
            String saved = readDeviceIdFile(deviceIdFile);
            // A missing or invalid file gets the current ID. A valid but different ID in the file
            // is stored in preferences, and resolveDeviceId reads those only when the file cannot
            // be read.
            if (saved == null)
                writeDeviceIdFile(service.deviceId, deviceIdFile);

            else if (!saved.equals(service.deviceId)) {
                // Use the externally stored ID at next service launch
                SharedPreferences prefs = getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE);
                saveDeviceIdToPrefs(saved, prefs);
            }

            // The receiver is one-shot and unregisters after the first mount.
            service.unregisterDeviceIdReceiver();
        }
    }

    @Override
    public final void onBinderClosed(ServiceBinder binder) {
        String authority = binder.getAuthority();
        // The reporting binder must be the one cached under its authority, or the Assert throws.
        Assert.assertEquals(binder, binders.get(authority));
        closedBinders.put(authority, binder);

        // Location and controller state are recomputed before the idle check, which may stop the
        // service.
        updateLocationState();

        stopIfIdle();
    }

    @Override
    public final void onBinderReopened(ServiceBinder binder) {
        // The binder must currently be marked closed under its authority; removing it makes it
        // count as open again.
        Assert.assertEquals(binder, closedBinders.remove(binder.getAuthority()));
    }

    @Override
    public final void onLocationNeeded() {
        updateLocationState();
    }

    @Override
    public final void refreshBinders() {
        // Only refresh binders if other than capptain service
        Intent resolved = CapptainUtils.resolveCapptainService(this);
        // Binders are refreshed when no Capptain service resolves or the resolved one belongs to
        // another package.
        if (resolved == null || !resolved.getComponent().getPackageName().equals(getPackageName()))
            for (ServiceBinder binder : (Collection<ServiceBinder>) binders.values())
                binder.refresh();
    }

    @Override
    public final void refreshBinder(String binderId) {
        // Only a cached binder is refreshed; none is created here.
        ServiceBinder binder = (ServiceBinder) binders.get(binderId);
        if (binder != null)
            binder.refresh();
    }

    @Override
    protected final void finalize() {
    }

    public CapptainService() {
        super();

    }
}
