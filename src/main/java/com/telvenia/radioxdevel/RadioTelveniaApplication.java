/*
 * Holds app-wide state in static fields and boots it from onCreate. onCreate takes a Wi-Fi lock,
 * registers screen and activity-lifecycle listeners, and sets up consent, analytics, the
 * advertising id and a Volley request queue. It then reads cached favorites and radio settings
 * from SharedPreferences before fetching fresh settings. The settings response passes through
 * processRadioResult, which may store it and start looping threads that refresh the WAS key every
 * 10 minutes and MaxMind data every 40 minutes. initStatus is the shared flag these handlers set
 * to DONE or ERROR and SplashActivity polls; every fetch needs requestQueue, which onCreate
 * creates before its first fetch.
 */
package com.telvenia.radioxdevel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iubenda.iab.IubendaCMP;
import com.iubenda.iab.IubendaCMPConfig;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.utils.MyBass;

import com.google.gson.reflect.TypeToken;

import app.radio.model.Podcast;
import app.radio.model.RadioResult;
import app.radio.model.Song;

import app.integrations.Localization;
import app.integrations.SalesforceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

public class RadioTelveniaApplication extends Application {

    public static Podcast configStore;
    public enum InitStatus{PROGRESS,DONE,ERROR}
    /**
     * Starts as PROGRESS at class load; written from Volley response callbacks and reset to
     * PROGRESS by SplashActivity after an ERROR so its poll sees the next outcome.
     */
    public static InitStatus initStatus = InitStatus.PROGRESS;
    @SuppressLint("StaticFieldLeak")
    private static Context           appContext ;
    /**
     * Created in createRequestQueue and shared with the request queue; the memory callbacks clear
     * it, which drops cached responses but leaves the queue usable.
     */
    private static Cache             diskCache  ;
    private static RequestQueue      requestQueue;
    private static FirebaseAnalytics analytics  ;
    /**
     * Filled asynchronously by loadAdvertisingId; stays null until that finishes or if it fails,
     * and getAdvertisingId maps null to an empty string.
     */
    private static String            advertisingId           ;
    /**
     * Contains the result of the last connection for initializing radio parameters.<br>
     * If connection fails it will be read from the internal storage.<br>
     * It is used to get up to date info of the radio.<br>
     */
    private static RadioResult radioResult            ;
    /**
     * Contains the max mind data of the user.<br>
     */
    private static JSONObject maxMindData             ;
    /**
     * Contains the user's favorite songs.<br>
     */
    private static ArrayList<Song> favoriteSongs      ;
    /**
     * Created and acquired in onCreate and released when MainActivity is destroyed outside car
     * mode; a Wi-Fi lock keeps the Wi-Fi radio active while the device would otherwise let it
     * sleep.
     */
    private WifiManager.WifiLock wifiLock             ;
    private static final String    logTag             = RadioTelveniaApplication.class.getSimpleName();

    ///////// WAS FIELDS
    /**
     * Lock for WAS service thread.<br>
     */
    static Lock            wasKeyLock = new ReentrantLock();
    /**
     * Lock for MaxMind service thread.<br>
     */
    static Lock            maxMindLock = new ReentrantLock();
    /**
     * Empty until the first successful WAS key response; later responses overwrite it only when
     * their success flag is true, so a failed refresh keeps the previous key.
     */
    public static String   wasKey = "";

    //////////////////////////////////////// SP METHODS

    private static void saveFavoriteSongsToSP(ArrayList<Song> favoriteSongs, Context context) {

        // Serializes the whole list as one JSON string under a single preference key;
        // loadFavoriteSongsFromSP reads the same key back with a TypeToken for ArrayList<Song>.
        String jSong = new Gson().toJson(favoriteSongs);
        Log.d(logTag,"saveFavoriteSongsToSP");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.sp_key_favorite_songs), jSong);
        // apply writes to disk asynchronously, so the caller is not blocked; the in-memory list
        // set by setFavoriteSongs is what other code reads meanwhile.
        editor.apply();
    }

    private static void saveRadioResultToFile(RadioResult radioResult, Context context) {

        // The result goes to SharedPreferences, not a separate file; a null result is serialized
        // by Gson as the string null, which loadRadioResultFromFile later turns back into null.
        String jConfig = new Gson().toJson(radioResult);
        Log.d(logTag,"saveRadioResultToFile");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.sp_key_radio_result), jConfig);
        editor.apply();
    }

    /**
     * Persists before updating the static field, so storage and memory hold the same list; callers
     * that mutate the list afterwards must call this again to persist the change.
     */
    public static void setFavoriteSongs(ArrayList<Song> favoriteSongs, Context context) {
        saveFavoriteSongsToSP(favoriteSongs, context);
        RadioTelveniaApplication.favoriteSongs = favoriteSongs;
    }

    /**
     * Called with null after a parse failure, which both clears the in-memory result and
     * overwrites the stored copy, so the next launch starts without a cached result.
     */
    public static void setRadioResult(RadioResult radioResult, Context context) {
        saveRadioResultToFile(radioResult, context);
        RadioTelveniaApplication.radioResult = radioResult;
    }

    ////////////////////////////////////// THREAD SERVICES

    public static void startMaxMindService(final Context context) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // tryLock keeps one loop per process: processRadioResult may call this on every
                // settings response, and any extra thread started while a loop holds the lock
                // returns at once instead of polling in parallel. The lock is released only if
                // fetchMaxMind throws out of the loop.
                if(maxMindLock.tryLock()) {
                    try {
                        Log.d(logTag, "MaxMind startMaxMindService");
                        while (true) {
                            fetchMaxMind(context);
                            try {
                                Thread.sleep(2400000);// 40 min = 60 * 40 * 1000 = 2400000
                            } catch (InterruptedException ie) {
                                // An interrupt only logs and the loop carries on, so the thread
                                // keeps polling until the process ends.
                                Log.e(logTag, ie.toString());
                            }
                        }
                    }
                    finally {
                        maxMindLock.unlock();
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public static void startWasKeyService(Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Same single-loop guard as the MaxMind service, using wasKeyLock.
                if(wasKeyLock.tryLock()) {
                    try {
                        while (true) {
                            refreshWasKey();
                            try {
                                Thread.sleep(600000);// 60 * 10 * 1000 = 600000
                            } catch (InterruptedException ie) {
                                Log.e(logTag, ie.toString());
                            }
                        }
                    }
                    finally {
                        wasKeyLock.unlock();
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        // Sleeps the caller for 500 ms after starting the loop; called from processRadioResult
        // inside the settings response, so that delivering thread pauses before the result is
        // compared and stored.
        try{Thread.sleep(500);} catch(InterruptedException ex) { Log.e(logTag, ex.toString()); }
    }

    ///////////////////////////////////// REST METHODS

    public static void fetchRadioResult(final Context context) {

        // initStatus becomes DONE here only for non geo-stream radios; for geo streams the MaxMind
        // response is what sets DONE.
        Response.Listener<JSONObject> sResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                Log.d(logTag,"sRadioResult 3");
                try {
                    Log.d(logTag,"sRadioResult 4");
                    // Any JSONException or NullPointerException from building or processing the
                    // result lands in the catch, which wipes the stored result and reports ERROR
                    // to the splash poll.
                    processRadioResult(RadioResult.Builder.fromJson(jObject).build(), context);
                    if(!isGeoStream())
                        initStatus = InitStatus.DONE;
                }
                catch (NullPointerException | JSONException e) {
                    Log.d(logTag,"sRadioResult 5");
                    Log.e(logTag, e.toString());
                    setRadioResult(null, context);
                    initStatus = InitStatus.ERROR;
                }
            }
        };

        // Network failures after the retry policy is exhausted land here and set ERROR; the cached
        // radioResult loaded in onCreate is kept, unlike on the parse-failure path.
        Response.ErrorListener sError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                try{
                    Log.d(logTag, context.getString(R.string.connection_error_msg) + networkError.toString());
                    initStatus = InitStatus.ERROR;
                }
                catch (NullPointerException e) {
                    initStatus = InitStatus.ERROR;
                    Log.e(logTag, e.toString());
                }
            }
        };

        String sGetUrl = Localization.getRadioUrl("456");
        Log.d(logTag,"GetUrl " + sGetUrl);

        sendJsonRequest(sGetUrl, sResponse, sError);
    }

    private static void fetchWasKey() {

        Response.Listener<JSONObject> sResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                try {
                    // optBoolean returns false when success is missing or not a boolean, so such
                    // responses leave wasKey unchanged.
                    boolean success = jObject.optBoolean("success");
                    Log.d(logTag,"GetWasKey 2 success " + success);
                    if(success) {
                        wasKey = jObject.optString("message");
                        Log.d(logTag,"GetWasKey 3 wasKey");
                    }
                }
                catch (Exception e) {
                    Log.e(logTag, e.toString());
                }
            }
        };

        // Errors are only logged and initStatus is left alone, so a failed key refresh never
        // blocks the splash screen; the loop retries after 10 minutes.
        Response.ErrorListener sError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                try{
                    Log.d(logTag, "Connection Error: " + networkError.toString());
                }
                catch (NullPointerException e) {
                    Log.e(logTag, e.toString());
                }
            }
        };

        String sGetUrl = Localization.getWasKeyUrl();
        Log.d(logTag,"GetWasKey 1 GetUrl " + sGetUrl);

        sendJsonRequest(sGetUrl, sResponse, sError);
    }

    public static void fetchMaxMind(final Context context) {

        Response.Listener<JSONObject> sResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                try{
                    // The result object is keyed by client IP and only the first key's value is
                    // kept, e.g. {"result":{"<ip>":{...}}} stores the inner object; an empty or
                    // missing result leaves the previous maxMindData.
                    JSONObject jResult = jObject.optJSONObject("result");
                    if(jResult != null && jResult.keys().hasNext()) {
                        String clientIp = jResult.keys().next();
                        maxMindData = jResult.optJSONObject(clientIp);
                        Log.d(logTag, "MaxMind maxMindResponse " + maxMindData);
                    }
                    // DONE is set even when no data was found, so geo-stream startup proceeds
                    // without location data; each 40-minute repeat sets it again.
                    initStatus = InitStatus.DONE;
                }
                catch (NullPointerException e) {
                    Log.e(logTag, e.toString());
                    initStatus = InitStatus.ERROR;
                }
            }
        };

        // Unlike the WAS key error handler, this sets ERROR, which during startup makes the splash
        // screen show its retry dialog.
        Response.ErrorListener sError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                try{
                    Log.d(logTag, context.getString(R.string.connection_error_msg) + networkError.toString());
                    initStatus = InitStatus.ERROR;
                }
                catch (NullPointerException e) {
                    initStatus = InitStatus.ERROR;
                    Log.e(logTag, e.toString());
                }
            }
        };

        String sGetUrl = Localization.getMaxMindUrl();
        Log.d(logTag,"MaxMind GetUrl " + sGetUrl);

        sendJsonRequest(sGetUrl, sResponse, sError);
    }

    /////////////////////////////////// LOGIC METHODS

    static void refreshWasKey() {
        fetchWasKey();
    }

    /**
     * Needs the Application for getCacheDir, which is why it is an instance method called from
     * onCreate.
     */
    private RequestQueue createRequestQueue() {
        // Instantiate the cache
        diskCache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap

        // Set up the network to use
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Set up a thread pool
        int numCores = Runtime.getRuntime().availableProcessors() + 1; // for rest api
        // The pool size is the number of network dispatcher threads: cores plus one, e.g. 9 on an
        // 8-core device.
        return new RequestQueue(diskCache, network, numCores);
    }

    public static void logEvent(String event) {
        logEventWithBundle(event, null);
    }

    public static void logEventWithBundle(String event, Bundle bundle) {
        // Events logged before onCreate sets analytics are dropped rather than failing.
        if(RadioTelveniaApplication.getAnalytics() != null) {
            Log.d(logTag, "firebaseEvent " + event);
            RadioTelveniaApplication.getAnalytics().logEvent(event, bundle);
        }
    }

    //////////////////////////////////////////// GETTERS

    public static Context getAppContext() {
        return appContext;
    }

    public static ArrayList<Song> getFavoriteSongs() {
        return favoriteSongs;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static JSONObject getMaxMindData() {
        return maxMindData;
    }

    public static RadioResult getRadioResult() {
        return radioResult;
    }

    public static int getScreenHeightDp() {
        // Reads the current configuration on each call, so the value follows rotation.
        return appContext.getResources().getConfiguration().screenHeightDp;
    }

    public static int getScreenWidthDp() {
        return appContext.getResources().getConfiguration().screenWidthDp;
    }

    public static String getAdvertisingId() {
        return advertisingId != null ? advertisingId : "";
    }

    public void loadAdvertisingId() {
        // getAdvertisingIdInfo blocks and may not run on the main thread, hence AsyncTask.execute;
        // any failure leaves advertisingId null.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    advertisingId = info != null ? info.getId() : null;
                } catch (Exception e) {
                    Log.e(logTag, e.toString());
                }
            }
        });
    }

    /**
     * Wi-Fi locks are reference counted by default, so each acquire needs a matching release;
     * onCreate acquires once and MainActivity's destruction releases once.
     */
    public void acquireWifiLock() { wifiLock.acquire(); }

    ////////////////////////////////// STATIC CALLBACKS

    /**
     * Static method to process the result of the radio settings request.<br>
     * It verifies if the current radio result from the internal storage is up to date by comparing its time with the time of the received one.<br>
     * If the result is obsolete it will store internally the full new json as is.<br>
     * <br>
     * @param radioResult          RadioResult returned from the server.<br>
     */
    private static void processRadioResult(RadioResult radioResult, Context context) {
        Log.d(logTag, "sRadioResult 6 " + radioResult.lastUpdateMillis);
        // see if need to start wasKey service
        if (radioResult.hasAnyWas()) {
            // Started only once a fresh settings response arrives, never from the cached copy;
            // repeated responses start no second loop thanks to wasKeyLock.
            startWasKeyService(context);
        }

        // avoid problems comparing radio results
        if (!(getRadioResult() != null &&
                getRadioResult().lastUpdateMillis + 604800000L > radioResult.lastUpdateMillis &&
                getRadioResult().equals(radioResult))) {

            // Reached when nothing is cached, the cached copy differs, or the new timestamp is at
            // least 604800000 ms (7 days) past the cached one; e.g. cached 0 and new 604800000
            // gives 0 + 604800000 > 604800000 false, so even an equal result is stored again.
            Log.d(logTag, "sRadioResult 8");
            // The bitmap getters are called with their return values discarded, before the result
            // is stored.
            radioResult.getNavigationLogoBitmap();
            radioResult.getDefaultAudioCoverBitmap();
            // layoutType picks one extra image: 3 takes the theme's grid top bitmap, 1, 2 or above
            // 3 the planning bitmap, and 0 or below neither.
            int mode = radioResult.getTheme().layoutType;
            if (mode >= 1) {
                if (mode == 3) {
                    radioResult.getTheme().getGridTopBitmap();
                } else {
                    radioResult.getPlanningBitmap();
                }
            }
            setRadioResult(radioResult, context);
        } else {
            // The cached copy is equal and less than a week older, so nothing is rewritten and
            // radioResult keeps the loaded instance.
            Log.d(logTag, "sRadioResult 7");
        }


        // isGeoStream reads the stored result, which here is either the new one or an equal cached
        // one.
        if (isGeoStream()) {
            startMaxMindService(context);
        }
    }

    public static boolean isGeoStream() {
        // optBoolean yields false when IsGeoStream is absent or not true, so only an explicit true
        // starts the MaxMind loop and defers DONE to its response.
        return getRadioResult().info.getExtra().optBoolean("IsGeoStream");
    }

    ////////////////////////////////// LOAD RADIO PARAMETERS

    /**
     * Load favorite songs from SharedPreferences set by the user.<br>
     * @return the list of favorite songs. If the list is not found an empty array list is returned.<br>
     */
    private ArrayList<Song> loadFavoriteSongsFromSP() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String jSong = pref.getString(getString(R.string.sp_key_favorite_songs), "");
        Log.d(logTag,"loadFavoriteSongsFromSP 1");
        ArrayList<Song> tmpSongs = new ArrayList<>();
        // An empty string means the key was never written; the method then returns an empty list.
        if(!jSong.equals("")) {
            Log.d(logTag,"loadFavoriteSongsFromSP 2");
            Type type = new TypeToken<ArrayList<Song>>() {}.getType();
            tmpSongs = new Gson().fromJson(jSong, type);
        }
        return tmpSongs;
    }

    /**
     * Load radio info from settings request stored in SharedPreferences.<br>
     * @param context  the Context in which the receiver is running.<br>
     * @return object containing the stored radio settings, or null if none is stored or it cannot be parsed.<br>
     */
    private RadioResult loadRadioResultFromFile(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String jConfig = pref.getString(getString(R.string.sp_key_radio_result), "");
        Log.d(logTag,"loadRadioResultFromFile 1");
        // The stored string is parsed straight into RadioResult by Gson reflection, not through
        // RadioResult.Builder.fromJson as network responses are; a stored null string yields null.
        if(!jConfig.equals("")) {
            Log.d(logTag,"loadRadioResultFromFile 2");
            try{
                Gson gson = new Gson();
                return gson.fromJson(jConfig, RadioResult.class);
            }
            catch(JsonSyntaxException ex) {
                // Unparseable data only logs and falls through to return null, leaving the app to
                // depend on the network fetch.
                Log.d(logTag,"loadRadioResultFromFile 3");
                Log.e(logTag, ex.toString());
            }
        }
        return null;
    }

    /////////////////////////////////////////// REST CALLS

    /**
     * Generic static method to send a json request into the app request queue<br>
     * @param url         The url of the service.<br>
     * @param response    The valid response of the request.<br>
     * @param error       The error response of the request.<br>
     */
    public static void sendJsonRequest(String url, Response.Listener<JSONObject> response, Response.ErrorListener error) {
        // A GET with a null body sends no payload; Volley delivers both callbacks on the main
        // thread by default.
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, response, error);
        // 15 s initial timeout, 2 retries, backoff multiplier 1.0: each retry adds timeout times
        // multiplier, so attempts time out after 15 s, 30 s and 60 s, about 105 s before the error
        // listener fires.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0F));
        // getRequestQueue is null until onCreate builds it, so these helpers need onCreate to have
        // run.
        getRequestQueue().add(jsonRequest);
    }

    /**
     * Method to send a string request into the app request queue<br>
     * @param url         The url of the service.<br>
     * @param response    The valid response of the request.<br>
     * @param error       The error response of the request.<br>
     */
    public static void sendStringRequest(String url, Response.Listener<String> response, Response.ErrorListener error) {
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, response, error);
        // Same retry policy as the JSON helper; the response body is handed over as a raw string.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0F));
        getRequestQueue().add(stringRequest);
    }

    /////////////////////////// SERVICE METHODS

    /**
     * Get the app request queue.<br>
     * @return the app request queue.<br>
     */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLockTag");
        acquireWifiLock();
        // Set before anything that reads it, including loadAdvertisingId and SalesforceHelper
        // below.
        appContext = this;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the Application, so the receiver lives as long as the process; on screen
        // off it finishes MainActivity only on television devices.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        Log.d(RadioTelveniaApplication.logTag, "android.intent.action.SCREEN_OFF");
                        if(MainActivity.isTelevision() && MainActivity.getInstance() != null) {
                            MainActivity.getInstance().finish();
                        }
                    }
                    else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        Log.d(RadioTelveniaApplication.logTag, "android.intent.action.SCREEN_ON");
                    }
                }
                catch (NullPointerException e) {
                    Log.e(RadioTelveniaApplication.logTag, e.toString());
                }
            }
        }, intentFilter);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(RadioTelveniaApplication.logTag, "onActivityDestroyed1 " + activity.getClass().getSimpleName());
                // Destroying MainActivity outside car mode tears the app down: notification
                // cancelled, Wi-Fi lock released, playback service stopped and the process exited;
                // in car mode the service keeps running.
                if(activity.getClass().equals(MainActivity.class) && !MyAndroidAutoMusicService.isCarMode(activity)) {
                    Log.d(RadioTelveniaApplication.logTag, "onActivityDestroyed2 " + activity.getClass());
                    MyBass.cancelNotification();
                    releaseWifiLock();
                    stopService(new Intent(getApplicationContext(), MyBass.PlayService.class));
                    // Ending the process also clears every static field, so the next launch reruns
                    // onCreate from scratch.
                    System.exit(0);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(RadioTelveniaApplication.logTag, "onActivityPaused1 " + activity.getClass().getSimpleName());
                if(activity.getClass().equals(MainActivity.class)) {
                    Log.d(RadioTelveniaApplication.logTag, "onActivityPaused2 " + activity.getClass());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.d(RadioTelveniaApplication.logTag, "onActivityCreated " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(RadioTelveniaApplication.logTag, "onActivityResumed " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Log.d(RadioTelveniaApplication.logTag, "onActivitySaveInstanceState1 " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(RadioTelveniaApplication.logTag, "onActivityStarted " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(RadioTelveniaApplication.logTag, "onActivityStopped " + activity.getClass().getSimpleName());
            }
        });

        // Initialize GDPR
        if(MainActivity.isIubendaEnabled()) {
            // Consent setup runs before analytics, the advertising id and Salesforce are
            // initialized later in this method.
            IubendaCMP.initialize(this, IubendaCMPConfig.builder()
                    .siteId(getString(R.string.iubenda_site_id))
                    .cookiePolicyId(getString(R.string.iubenda_cookie_policy_id))
                    .forceConsent(true)
                    .jsonResource(R.raw.iubenda_config_json)
                    .applyStyles(true)
                    .build()
            );
        }

        // firebase
        if(analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }

        // advertisingId
        if (advertisingId == null) {
            loadAdvertisingId();
        }

        // salesforce
        if(MainActivity.isSalesforceEnabled()) {
            new SalesforceHelper().init(appContext);
        }

        // request queue
        if(requestQueue == null) {
            // Must exist before fetchRadioResult at the end of this method, since sendJsonRequest
            // adds to it.
            requestQueue = createRequestQueue();
            // start launches the cache and network dispatcher threads; requests added before this
            // would only queue.
            requestQueue.start();
        }

        // favoriteSongs
        if(favoriteSongs == null) {
            favoriteSongs = loadFavoriteSongsFromSP();
        }

        // radioResult
        Log.d(logTag,"sRadioResult 1");
        // Always reloads the cached settings so processRadioResult can compare the fresh response
        // against them; null when nothing valid is stored.
        radioResult = loadRadioResultFromFile(appContext);
        Log.d(logTag,"sRadioResult 2");
        // Asynchronous; SplashActivity learns the outcome only through initStatus.
        fetchRadioResult(appContext);
    }

    public void releaseWifiLock() { wifiLock.release(); }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears only the response cache; the queue keeps running and refills it as needed.
        diskCache.clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The null check covers a queue that was never created; stop ends the dispatcher threads.
        if(requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try{
            // Clears the cache at every trim level; the catch covers a call before
            // createRequestQueue has set diskCache.
            diskCache.clear();
        }
        catch (NullPointerException ex) {Log.e(logTag, ex.toString());}
    }
}
