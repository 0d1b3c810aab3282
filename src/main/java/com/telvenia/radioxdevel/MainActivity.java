/*
 * Builds the app's main screen: a tabbed ViewPager whose pages, and their order, come from which
 * sections the loaded radio configuration defines. The screen also themes the toolbar and bars,
 * runs the play bar, volume slider and level meter, shows rotating house banners or falls back to
 * AdMob ads, and sends back, media and key events to the radio page. onCreate must run initTabs
 * before the adapter is built, because the static tab-position fields it fills are read by
 * SectionsPagerAdapter, the icon and title helpers, back handling and every findFragmentByTab
 * caller. Three background threads (meter, banner rotation, volume hide) hand their view work back
 * through runOnUiThread or main-looper Handlers. Locks and flags keep each of them to one running
 * copy. Fragments and the media session reach the activity through the static instance and the
 * shared static colors and volume fields.
 */
package com.telvenia.radioxdevel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Target;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.iubenda.iab.IubendaCMPChangeListener;
import com.mumble.nooko.radioreggio.R;
import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.utils.CustomViewPager;
import com.telvenia.radioxdevel.utils.MyBass;

import core.RadioXdevelInterface;

import app.integrations.AppUtils;
import app.integrations.CastSessionHelper;
import app.integrations.ContactLinks;
import app.integrations.Localization;
import app.integrations.OneSignalHelper;

import app.radio.model.RadioBanner;
import app.radio.model.RadioResult;
import app.radio.model.RadioTheme;
import app.radio.model.RadioView;
import app.radio.model.Song;

import app.ui.ArticleFragment;
import app.ui.ChartCategoryFragment;
import app.ui.ChartWrapperFragment;
import app.ui.ContactFragment;
import app.ui.DashboardFragment2;
import app.ui.FavoriteListFragment;
import app.ui.FrequencyFragment;
import app.ui.InfoFragment;
import app.ui.LastSongsFragment;
import app.ui.MediaFragment;
import app.ui.MediaWrapperFragment;
import app.ui.MenuFragment;
import app.ui.MenuWrapperFragment;
import app.ui.PlanningFragment;
import app.ui.PlanningWrapperFragment;
import app.ui.PlayFragment;
import app.ui.PodcastCategoryFragment4;
import app.ui.PodcastWrapperFragment;
import app.ui.SettingsFragment;
import app.ui.SongDetailFragment;
import app.ui.UserWrapperFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.facebook.appevents.AppEventsLogger;

public class MainActivity extends FragmentActivity implements RadioXdevelInterface, IubendaCMPChangeListener, CastSessionHelper.CastCallback {

    /**
     * Static so that one session serves the whole process. initMediaSession creates it only while
     * it is null, so later activity instances reuse the first session together with the callback
     * bound to the activity that created it.
     */
    public static MediaSessionCompat mediaSession;
    public static AudioManager audioManager;
    /**
     * Maximum and current music-stream volume. They are read from AudioManager in onCreate and
     * kept current by the slider listener and the volume keys. updateVolumeIcons picks an icon by
     * comparing the two values, and the sliders use them as max and progress.
     */
    public static Integer maxVolume;
    public static Integer currentVolume;
    /**
     * Theme colors parsed by applyColors during onCreate. They are static so other screens can
     * read them, and each one keeps the last activity's values until applyColors runs again.
     */
    public static int toolbarColor;
    public static int statusBarColor;
    public static int textColor;
    public static int tabIndicatorColor;
    public static int listTextColor;
    public static int iconTintColor;
    public static int tabBackgroundColor;
    public static int selectedIconColor;
    public static int playBarColor;
    public static int meterSecondaryColor;
    public static int meterColor;
    public static int meterBarColor;
    public static int accentColor;
    public static int accentDarkColor;
    public static int accentLightColor;
    public static int clockColor;
    public static int selectedTabColor;
    public static int buttonColor;
    public static int dimmedColor;
    public static int navigationColor;
    public static final String TAG = "MainActivity";
    /**
     * Set early in onCreate and returned by getInstance and getActivity. Fragments and
     * MediaCallback use it to reach the current activity.
     */
    private static MainActivity instance;
    /**
     * Filled by isTelevision on its first call and never reset, so the UI mode seen then holds for
     * the rest of the process.
     */
    public static Boolean televisionMode;
    /**
     * Computed in loadAdsOrBanners before any banner is shown, then applied by startBannerRotation
     * as the banner view's height in pixels.
     */
    public static int bannerImageHeight;
    /**
     * The landing tab chosen in onCreate. goToDefaultTab returns here first and only leaves the
     * app when the user is already on it.
     */
    public static int currentTab;
    public static final Boolean trueValue = Boolean.TRUE;
    private static final Boolean meterDefault = trueValue;
    private static final Boolean sleepTimeDefault = Boolean.FALSE;
    /**
     * Pager position of each tab, rewritten by initTabs for the detected layout variant. A value
     * of -1 means the tab is absent. No pager position is -1, so position comparisons against an
     * absent tab never match and getItem skips it.
     */
    public static int menuTabId = 0;
    public static int podcastTabId = 1;
    public static int mediaTabId = 2;
    public static int radioTabId = 3;
    public static int tvTabId = 4;
    public static int chartTabId = 5;
    public static int lastSongsTabId = 6;
    public static int planningTabId = 7;
    public static int favoritesTabId = 8;
    public static int contactsTabId = 9;
    public static int userTabId = 10;
    public static Integer defaultOption = 2;
    /**
     * Set to 5 by setupTvMode on television; otherwise it stays 1.
     */
    public static int uiMode = 1;
    private AppCompatImageButton settingsButton;
    private AppCompatImageButton freqButton;
    private AppCompatImageButton infoButton;
    private AdView adView;
    private LinearLayout tvTabLayout;
    private AppCompatImageButton tvTabMenu;
    private AppCompatImageButton tvTabMedia;
    private AppCompatImageButton tvTabPlay;
    private AppCompatImageButton tvTabPlayVideo;
    private AppCompatImageButton tvTabChart;
    private AppCompatImageButton tvTabUser;
    private AppCompatImageButton tvTabInfo;
    private SharedPreferences preferences;
    private LinearLayout meterView;
    private ProgressBar leftMeter;
    private ProgressBar rightMeter;
    private LinearLayout playBarView;
    private LinearLayout volumeLayout;
    private LinearLayout playBarInfoLayout;
    private AppCompatSeekBar volumeSeekBar;
    private AppCompatImageButton volumeButton;
    /**
     * Uptime in milliseconds of the last volume change. The hide thread in showVolumeBar keeps the
     * slider open until 3000 ms past this value, so each slider change pushes the deadline back.
     */
    private long lastVolumeTouch;
    private Context appContext;
    private ContactLinks navigationHelper;
    /**
     * Configuration loaded by the application. onCreate finishes the activity when it is null, so
     * the other methods assume it is present.
     */
    private RadioResult appData;
    /**
     * URL opened by a banner tap. It is copied from pendingBannerLink only when that banner's
     * bitmap has arrived, so a tap follows the image on screen rather than the one still
     * downloading.
     */
    private String bannerLink;
    AppEventsLogger facebookLogger;
    private String pendingBannerLink;
    private FragmentPagerAdapter pagerAdapter;
    private CustomViewPager pager;
    private FrameLayout mainContainer;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private AppCompatImageView logoView;
    private AppCompatImageButton backButton;
    /**
     * Rotating item banners from the banner feed. A non-empty list is what hasBanners reports, and
     * it keeps initAdMob from setting up ads.
     */
    private List<RadioBanner> banners = new ArrayList<>();
    /**
     * Home banners from the same feed. Only the first entry's image is used, as the dashboard
     * placeholder.
     */
    public List<RadioBanner> homeBanners = new ArrayList<>();
    /**
     * Both locks are taken with tryLock, so a second start of the meter loop or of the banner
     * rotation returns at once instead of running two loops on the same views.
     */
    Lock meterLock = new ReentrantLock();
    Lock bannerLock = new ReentrantLock();
    /**
     * Volatile because the rotation thread writes it and onDestroy reads it on the main thread to
     * interrupt the sleeping loop.
     */
    private volatile Thread bannerThread;
    /**
     * Guards configureTabs so that refreshTabs can run it again without adding a second
     * tab-selection listener.
     */
    private Boolean tabListenerAttached = Boolean.FALSE;
    public Boolean adLoaded = Boolean.FALSE;
    /**
     * True while a hide thread from showVolumeBar is pending. Repeated volume changes then only
     * extend its deadline through lastVolumeTouch instead of starting more threads.
     */
    private Boolean volumeHideScheduled = Boolean.FALSE;
    /**
     * Polled by the meter loop at its five-tick checkpoints. stopMeterUpdates sets it and
     * startMeterUpdates clears it.
     */
    private Boolean meterStopRequested = Boolean.FALSE;
    /**
     * Set in onPause, cleared in onResume, and reported through isInBackground.
     */
    private Boolean inBackground = Boolean.FALSE;
    /**
     * Handles the banner feed reply. Both lists are cleared and refilled on every response, never
     * merged. Rotation starts when item banners exist; otherwise AdMob is set up, and a
     * JSONException from either parser leads to AdMob too.
     */
    private Response.Listener<JSONObject> bannerListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                banners.clear();
                banners.addAll(RadioBanner.parseItemBanners(response));
                homeBanners.clear();
                homeBanners.addAll(RadioBanner.parseHomeBanners(response));
                if (homeBanners.size() > 0) {
                    // Loads the first home banner's image as the dashboard placeholder. With no
                    // home banners the previous placeholder stays as it was.
                    DashboardFragment2.placeholderBitmap = AppUtils.loadBitmap(homeBanners.get(0).imageUrl);
                }
                if (banners != null && !banners.isEmpty()) {
                    startBannerRotation();
                } else {
                    initAdMob();
                }
            } catch (JSONException e) {
                initAdMob();
                Log.e(TAG, e.toString());
            }
        }
    };
    private Response.ErrorListener bannerErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any network failure of the banner request falls back to AdMob. A
            // NullPointerException while building the log text is only logged, and AdMob is then
            // not set up.
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
                initAdMob();
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Reached when back is pressed on the landing tab. If the BASS channel is neither stopped nor
     * paused, or the player notification is showing, the user is asked whether to quit. Otherwise
     * the home screen is brought to the front and the activity stays alive.
     */
    private void goHomeOrBackground() {
        int state = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
        // && binds tighter than ||, so this reads as (not stopped and not paused) or notification
        // shown. Any state other than stopped or paused, such as playing or stalled, counts as
        // active.
        if (state != BASS.BASS_ACTIVE_STOPPED && state != BASS.BASS_ACTIVE_PAUSED || MyBass.isNotificationShown) {
            showExitDialog();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    private void showExitDialog() {
        // Skips the dialog for an activity that is already finishing, since it would have no
        // window to attach to.
        if (isFinishing()) {
            return;
        }
        // OK logs the exit and finishes the activity. The neutral button logs and sends the app to
        // the home screen, with playback continuing. Cancel only closes the dialog.
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage(R.string.exit_dialog_msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int id) {
                RadioTelveniaApplication.logEvent("APP_exit");
                finish();
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setNeutralButton(R.string.exit_dialog_background_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                RadioTelveniaApplication.logEvent("APP_background");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }).create().show();
    }

    /**
     * Derives the layout variant from the configured sections. The menu tab counts when any of
     * menu, planning, news, podcast or video podcast exists; the chart tab needs a chart item; the
     * media tab needs a media item. On television, news and media are ignored. Returns an empty
     * string with no configuration loaded. Nothing is cached, so each isXxxVersion helper
     * re-derives the variant and logs. Example: menu and chart without media gives
     * "menu_3nd_chart", and none of the three gives "basic".
     */
    public static String getAppVersionType() {
        RadioResult radioResult = RadioTelveniaApplication.getRadioResult();
        String versionType = "";
        if (radioResult != null) {
            Boolean menuTab = Boolean.FALSE;
            if (radioResult.getMenuItem() != null || radioResult.getPlanningItem() != null || (radioResult.getNewsItem() != null && !isTelevision()) || radioResult.getPodcastItem() != null || radioResult.getVideoPodcastItem() != null) {
                menuTab = Boolean.TRUE;
            }
            Boolean chartTab = Boolean.FALSE;
            if (radioResult.getChartItem() != null) {
                chartTab = Boolean.TRUE;
            }

            Boolean mediaTab = Boolean.FALSE;
            if (radioResult.getMediaTabItem() != null && !isTelevision()) {
                mediaTab = Boolean.TRUE;
            }
            Log.d(TAG, "getAppVersionType tabs: menuTab " + menuTab + ", chartTab " + chartTab + ", mediaTab " + mediaTab);
            // Layout type 6 wins over every tab combination, except on television.
            if (RadioTelveniaApplication.getRadioResult().getTheme().layoutType.intValue() == 6 && !isTelevision()) {
                versionType = "layout6";
            } else if (menuTab && chartTab && mediaTab) {
                versionType = "pro";
            } else if (menuTab && chartTab && !mediaTab) {
                versionType = "menu_3nd_chart";
            } else if (!menuTab && chartTab && !mediaTab) {
                versionType = "menu_chart";
            } else if (menuTab && !chartTab && !mediaTab) {
                versionType = "menu";
            } else if (!menuTab && !chartTab && mediaTab) {
                versionType = "media";
            } else if (menuTab && !chartTab && mediaTab) {
                versionType = "menu_3nd_media";
            } else if (!menuTab && chartTab && mediaTab) {
                versionType = "chart_3nd_media";
            } else {
                versionType = "basic";
            }
            Log.d(TAG, "getAppVersionType " + versionType);
        }
        return versionType;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Maps a pager position to a drawable, or to -1 to leave the tab without an icon. A position
     * that matches no tab id throws IllegalArgumentException, so callers must pass positions below
     * the adapter count.
     */
    private int getTabIcon(int i) {
        int featureFlags = 0;
        // In the isKissKissVersion variant only the user tab gets an icon, the heart; every other
        // position returns -1.
        if (isKissKissVersion()) {
            return i == userTabId ? R.drawable.ic_ms_heart : -1;
        }
        if (i == menuTabId) {
            // one bit for every menu section that is configured
            if (appData.getTheme().layoutType.intValue() == 0) {
                if (appData.getMenuItem() != null && !RadioTelveniaApplication.getRadioResult().getMenuItem().url.equals("")) {
                    featureFlags = 1;
                }
                if (appData.getPlanningItem() != null) {
                    featureFlags |= 2;
                }
                if (appData.getNewsItem() != null) {
                    featureFlags |= 4;
                }
                if (appData.getPodcastItem() != null) {
                    featureFlags |= 8;
                }
                if (appData.getVideoPodcastItem() != null) {
                    featureFlags |= 16;
                }
            }
            // A specific icon is used only when exactly one section bit is set. With menu and
            // planning both configured the flags are 1|2 = 3, so the generic menu icon is
            // returned. Layout types other than 0 never set any bit and also get the generic icon.
            if (featureFlags == 1) {
                return R.drawable.ic_ms_timer;
            }
            if (featureFlags == 2) {
                return R.drawable.ic_ms_calendar;
            }
            if (featureFlags == 4) {
                return R.drawable.ic_ms_globe;
            }
            if (featureFlags == 8) {
                return R.drawable.ic_headphone;
            }
            if (featureFlags == 16) {
                return R.drawable.ic_ms_video_podcast;
            }
            return R.drawable.ic_ms_menu;
        } else if (i == podcastTabId) {
            return R.drawable.ic_headphone;
        } else {
            if (i == mediaTabId) {
                return R.drawable.ic_photo_filter;
            }
            if (i == radioTabId) {
                return R.drawable.ic_play_circle_outline_white_24dp;
            }
            if (i == tvTabId) {
                return R.drawable.ic_channel_chooser;
            }
            if (i == chartTabId) {
                return R.drawable.ic_chart_24dp;
            }
            if (i == lastSongsTabId) {
                return R.drawable.ic_ms_timer;
            }
            if (i == planningTabId) {
                return R.drawable.ic_ms_calendar;
            }
            if (i == favoritesTabId) {
                return R.drawable.ic_ms_heart;
            }
            if (i == contactsTabId || i == userTabId) {
                return R.drawable.ic_account_circle_white_24dp;
            }
            throw new IllegalArgumentException("No icon id for the given tab id");
        }
    }

    /**
     * Labels exist only in the isKissKissVersion variant. Every other variant gets an empty string
     * and shows icons alone. Titles are upper-cased with the default locale, and unknown positions
     * throw IllegalArgumentException.
     */
    private String getTabTitle(int i) {
        if (!isKissKissVersion()) {
            return "";
        }
        int titleId;
        if (i == menuTabId) {
            titleId = R.string.tab_menu;
        } else if (i == podcastTabId) {
            titleId = R.string.tab_podcast;
        } else if (i == mediaTabId) {
            titleId = R.string.tab_social;
        } else if (i == radioTabId) {
            titleId = R.string.tab_radio;
        } else if (i == tvTabId) {
            titleId = R.string.tab_tv;
        } else if (i == chartTabId) {
            titleId = R.string.tab_chart;
        } else if (i == planningTabId) {
            titleId = R.string.tab_planning;
        } else if (i == userTabId) {
            titleId = R.string.tab_favorites;
        } else {
            throw new IllegalArgumentException("No icon id for the given tab id");
        }
        return getString(titleId).toUpperCase();
    }

    /**
     * Sets up an AdMob banner only when no house banners are loaded and an ad unit id is
     * configured. Tablets are locked to portrait first, as startBannerRotation also does.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void initAdMob() {
        if (!hasBanners("initAdMob")) {
            if (hasAdConfig()) {
                if (isTablet()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // The completion callback is empty; the ad request below is sent without waiting
                // for initialization.
                MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                    }
                });
                adView = findViewById(R.id.adView);
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                adView.setAdUnitId(RadioTelveniaApplication.getRadioResult().getGoogleAdId());
                adView.setVisibility(View.VISIBLE);
                // Keeps adLoaded in step with the ad's state. On phones only, it tells the radio
                // page to make room for the banner when an ad loads, or to give the space back
                // with resizeLogoForBanner(0) when loading fails.
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        super.onAdFailedToLoad(error);
                        Log.d(TAG, "initAdMob onAdFailedToLoad ");
                        adView.setVisibility(View.GONE);
                        adLoaded = Boolean.FALSE;
                        if (!isTablet() && !MainActivity.isTelevision()) {
                            PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                            if (playFragment != null) {
                                playFragment.resizeLogoForBanner(0);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(TAG, "initAdMob onAdLoaded");
                        adView.setVisibility(View.VISIBLE);
                        adLoaded = Boolean.TRUE;
                        if (!isTablet() && !MainActivity.isTelevision()) {
                            PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                            if (playFragment != null) {
                                playFragment.onBannerShown();
                            }
                        }
                    }
                });
                adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        }
    }

    /**
     * True only when both the site id and the cookie policy id string resources are non-empty. The
     * consent prompt in onCreate, the listener registration in onPostCreate and onDestroy, and the
     * ad gate in loadAdsOrBanners all depend on this.
     */
    public static boolean isIubendaEnabled() {
        boolean enabled = false;
        if (!RadioTelveniaApplication.getAppContext().getString(R.string.iubenda_site_id).equals("") && !RadioTelveniaApplication.getAppContext().getString(R.string.iubenda_cookie_policy_id).equals("")) {
            enabled = true;
        }
        Log.d(TAG, "IubendaIsEnabled " + enabled + " " + RadioTelveniaApplication.getAppContext().getString(R.string.iubenda_site_id) + " " + RadioTelveniaApplication.getAppContext().getString(R.string.iubenda_cookie_policy_id));
        return enabled;
    }

    /**
     * Parses the theme's color strings into the static fields; Color.parseColor throws
     * IllegalArgumentException on a string it cannot read. Derived shades come from
     * AppUtils.adjustColor with fixed factors: the status bar is 0.8 of the toolbar color, the
     * accent variants are 0.75 and 1.25, the clock is 2.25 of the accent, and dimmed is 2.0 of the
     * button color.
     */
    private void applyColors() {
        RadioTheme theme = appData.getTheme();
        toolbarColor = Color.parseColor(theme.headerBackgroundColor);
        statusBarColor = AppUtils.adjustColor(toolbarColor, 0.8f);
        textColor = Color.parseColor(theme.headerTextColor);
        tabIndicatorColor = Color.parseColor(theme.listViewTextColor1);
        listTextColor = Color.parseColor(theme.listViewTextColor2);
        iconTintColor = Color.parseColor(theme.listViewTextColor3);
        tabBackgroundColor = Color.parseColor(theme.bottomBarBackgroundColor);
        selectedIconColor = Color.parseColor(theme.bottomBarTintColor);
        playBarColor = Color.parseColor(theme.playerBackgroundColor);
        meterSecondaryColor = Color.parseColor(theme.playerTintColor);
        meterColor = Color.parseColor(theme.meterBackgroundColor);
        meterBarColor = Color.parseColor(theme.meterColor);
        accentColor = Color.parseColor(theme.segmentedControlColor);
        accentDarkColor = AppUtils.adjustColor(accentColor, 0.75f);
        accentLightColor = AppUtils.adjustColor(accentColor, 1.25f);
        clockColor = AppUtils.adjustColor(accentColor, 2.25f);
        selectedTabColor = Color.parseColor(theme.segmentedControlTextColor);
        // Any case of "light" counts as light; see setLightStatusBar for how the flag is set.
        setLightStatusBar(this, theme.statusBarStyle.toLowerCase().equals("light"));
        buttonColor = Color.parseColor(theme.settingsTintColor);
        dimmedColor = AppUtils.adjustColor(buttonColor, 2.0f);
        // A social color of exactly "#000000" leaves navigationColor at whatever value it already
        // held.
        if (!theme.socialMonoColor.equals("#000000")) {
            navigationColor = Color.parseColor(theme.socialMonoColor);
        }
    }

    /**
     * Slides the play bar up into view, unless the radio page is in video mode. When the animation
     * starts, the meter drops out of view by its own height and the bar becomes visible. When it
     * ends, the meter slides back.
     */
    private void showPlayBar() {
        if (isPlayingInChart()) {
            return;
        }
        // A ViewPropertyAnimator keeps its listener for later animations. This method and
        // showPlayBarInfo therefore each install their own, so the other's callbacks do not fire.
        playBarView.animate().translationY(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                meterView.animate().translationY(0.0f);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                meterView.animate().translationY(meterView.getHeight());
                playBarView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Creates the process-wide media session once, with media-button and transport-control
     * handling sent to MediaCallback. MediaCallback is an inner class, so it stays tied to the
     * activity instance that created the session.
     */
    private void initMediaSession() {
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(this, getPackageName());
            mediaSession.setCallback(new MediaCallback());
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
        }
    }

    /**
     * True only when both the application id and access token resources are non-empty. Only the id
     * is written to the log.
     */
    public static boolean isSalesforceEnabled() {
        boolean enabled = false;
        if (!RadioTelveniaApplication.getAppContext().getString(R.string.salesforce_mc_application_id).equals("") && !RadioTelveniaApplication.getAppContext().getString(R.string.salesforce_mc_access_token).equals("")) {
            enabled = true;
        }
        Log.d(TAG, "SalesForceIsEnabled " + enabled + " " + RadioTelveniaApplication.getAppContext().getString(R.string.salesforce_mc_application_id));
        return enabled;
    }

    /**
     * Shows a digital clock on television. A handler on the main looper re-posts itself every 1000
     * ms until the activity is destroyed. The one-element array gives the inner Runnable a final
     * holder for the Calendar. Output is 24-hour HH:mm:ss, for example 14:05:09.
     */
    private void initClock() {
        final Calendar[] calendar = new Calendar[1];
        final Typeface clockTypeface = Typeface.createFromAsset(getAssets(), "fonts/digital-7__mono_.ttf");
        final TextView tvClock = findViewById(R.id.tv_clock);
        tvClock.setVisibility(View.VISIBLE);
        tvClock.setTextColor(clockColor);
        tvClock.setTypeface(clockTypeface);
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                calendar[0] = Calendar.getInstance();
                String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(calendar[0].getTime());
                tvClock.setText(time);
                if (!isDestroyed()) {
                    handler.postDelayed(this, 1000L);
                }
            }
        });
    }

    public static Boolean isNotEnabled() {
        return Boolean.FALSE;
    }

    /**
     * Each variant helper compares the string from getAppVersionType, so every call re-derives the
     * variant from the current configuration.
     */
    public static Boolean isBasicVersion() {
        return Boolean.valueOf(getAppVersionType().equals("basic"));
    }

    public static Boolean isChartAndMediaVersion() {
        return Boolean.valueOf(getAppVersionType().equals("chart_3nd_media"));
    }

    public static Boolean isMenuChartVersion() {
        return Boolean.valueOf(getAppVersionType().equals("menu_chart"));
    }

    /**
     * Layout types 1, 2, 3 and 5 count as big-screen. On non-television devices these land on the
     * menu tab, and their menu title is the device name.
     */
    public static Boolean isBigScreenType() {
        int layoutType = RadioTelveniaApplication.getRadioResult().getTheme().layoutType;
        return layoutType == 1 || layoutType == 2 || layoutType == 3 || layoutType == 5;
    }

    public static Boolean isNotSupported() {
        return Boolean.FALSE;
    }

    public static Boolean isAlternateLayout() {
        return Boolean.FALSE;
    }

    public static Boolean isGridVersion() {
        return Boolean.FALSE;
    }

    public static Boolean isWideThumbnailVersion() {
        return Boolean.FALSE;
    }

    public static Boolean isKissKissVersion() {
        return Boolean.valueOf(getAppVersionType().equals("kisskiss"));
    }

    public static Boolean isKissKissAltVersion() {
        return Boolean.valueOf(getAppVersionType().equals("kisskiss_"));
    }

    public static Boolean isLayout6Version() {
        return Boolean.valueOf(getAppVersionType().equals("layout6"));
    }

    public static Boolean isMediaVersion() {
        return Boolean.valueOf(getAppVersionType().equals("media"));
    }

    public static Boolean isMenu3ndChartVersion() {
        return Boolean.valueOf(getAppVersionType().equals("menu_3nd_chart"));
    }

    public static Boolean isMenu3ndMediaVersion() {
        return Boolean.valueOf(getAppVersionType().equals("menu_3nd_media"));
    }

    public static Boolean isMenuVersion() {
        return Boolean.valueOf(getAppVersionType().equals("menu"));
    }

    public static Boolean isPodcastVersion() {
        return Boolean.valueOf(getAppVersionType().equals("podcast"));
    }

    /**
     * Asks UiModeManager once and caches the answer in televisionMode; later calls return the
     * cached value.
     */
    public static Boolean isTelevision() {
        if (televisionMode == null) {
            televisionMode = Boolean.valueOf(((UiModeManager) RadioTelveniaApplication.getAppContext().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        }
        return televisionMode;
    }

    /**
     * True when the radio page reports video mode; false when that page has not been created yet.
     */
    private boolean isPlayingInChart() {
        PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
        if (playFragment != null) {
            return playFragment.isVideoModeEnabled();
        }
        return false;
    }

    /**
     * Swaps the play-bar info for the volume slider. A later tap with toggle true closes it again.
     * Opening starts at most one hide thread, which polls every 250 ms and swaps the views back on
     * the UI thread. Example: opened at t=0 and moved at t=2000 ms, the slider closes between 5000
     * and 5250 ms.
     */
    private void showVolumeBar(Boolean toggle) {
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume.intValue());
        if (volumeLayout.getVisibility() != View.VISIBLE) {
            volumeLayout.setVisibility(View.VISIBLE);
            playBarInfoLayout.setVisibility(View.GONE);
            if (isTelevision()) {
                // On television the slider takes focus so D-pad keys adjust it; when it hides,
                // focus returns to the volume button.
                volumeSeekBar.requestFocus();
            }
            lastVolumeTouch = SystemClock.uptimeMillis();
            if (volumeHideScheduled) {
                return;
            }
            volumeHideScheduled = Boolean.TRUE;
            // hides the volume bar 3 seconds after the last change
            new Thread() {
                @Override
                public void run() {
                    try {
                        while (SystemClock.uptimeMillis() < lastVolumeTouch + 3000L) {
                            Thread.sleep(250L);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                volumeLayout.setVisibility(View.GONE);
                                playBarInfoLayout.setVisibility(View.VISIBLE);
                                if (isTelevision()) {
                                    volumeButton.requestFocus();
                                }
                            }
                        });
                        volumeHideScheduled = Boolean.FALSE;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (toggle) {
            volumeLayout.setVisibility(View.GONE);
            playBarInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the play bar down by twice its height and hides it as the animation starts. It also
     * brings the meter back and resets the bar to its info view. Used for the radio and TV pages
     * and when an overlay closes onto the radio page.
     */
    private void showPlayBarInfo() {
        playBarView.animate().translationY(playBarView.getHeight() * 2).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                meterView.animate().translationY(0.0f);
                playBarView.setVisibility(View.GONE);
            }
        });
        volumeLayout.setVisibility(View.GONE);
        playBarInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the toolbar title for a pager position. The radio and TV pages show the current channel
     * title, or the device name when that title is null or empty. The user tab uses one label when
     * live audio exists and some live audio is flagged, and another label otherwise.
     */
    private void updateTitle(int i) {
        String title = "";
        if (i == menuTabId) {
            if (isBigScreenType()) {
                title = RadioTelveniaApplication.getRadioResult().getNameOnDevice();
            } else {
                title = getString(R.string.tab_menu_name);
            }
        } else if (i == mediaTabId) {
            title = getString(R.string.tab_media_name);
        } else if (i == radioTabId) {
            boolean hasChannelTitle = true;
            // When both conditions hold, the channel title is used; otherwise the device name. The
            // earlier assignment is overwritten either way.
            boolean noChannelTitle = PlayFragment.currentChannelTitle == null || PlayFragment.currentChannelTitle.equals("");
            if (!noChannelTitle) {
                title = PlayFragment.currentChannelTitle;
            }
            if (noChannelTitle) {
                hasChannelTitle = false;
            }
            title = hasChannelTitle ? PlayFragment.currentChannelTitle : appData.getNameOnDevice();
        } else if (i != tvTabId) {
            if (i == chartTabId) {
                title = getString(R.string.tab_chart_name);
            } else if (i == lastSongsTabId) {
                title = getString(R.string.tab_lastsongs_name);
            } else if (i == planningTabId) {
                title = getString(R.string.tab_planning_name);
            } else if (i == favoritesTabId) {
                title = getString(R.string.tab_favorites_name);
            } else if (i == contactsTabId) {
                title = getString(R.string.tab_contacts_name);
            } else if (i == userTabId) {
                title = getString(appData.hasAudioLive().booleanValue() && appData.hasAnyAudioLiveFlagged().booleanValue() ? R.string.tab_user_name : R.string.tab1_name);
            } else if (i == podcastTabId) {
                title = getString(R.string.tab_podcast_name);
            }
        } else {
            String channelTitle = PlayFragment.currentChannelTitle;
            if (channelTitle == null || channelTitle.equals("")) {
                title = appData.getNameOnDevice();
            } else {
                title = PlayFragment.currentChannelTitle;
            }
        }
        titleView.setText(title);
    }

    /**
     * The adapter reads the static tab ids for its count and pages, so it must be built after
     * initTabs.
     */
    private void initPager() {
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    }

    public static void setProgressColor(ProgressBar progressBar, int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark status-bar icons. A "light" style clears the flag
     * for light icons, and any other style sets it.
     */
    private static final void setLightStatusBar(Activity activity, boolean lightStyle) {
        View decorView = activity.getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(lightStyle ? systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // assigns a pager position to every tab, -1 when the tab is not shown
    private void initTabs() {
        // Basic variant: radio at 0 and user at 1, so the pager has two pages.
        if (isBasicVersion()) {
            menuTabId=-1;
            podcastTabId=-1;
            mediaTabId=-1;
            radioTabId=0;
            tvTabId=-1;
            chartTabId=-1;
            lastSongsTabId=-1;
            planningTabId=-1;
            favoritesTabId=-1;
            contactsTabId=-1;
            userTabId=1;
            return;
        }
        // These branches drop out of the chain to the shared reset below, which marks the four
        // tabs they never use as absent.
        if (isMenuVersion()) {
            menuTabId=0;
            podcastTabId=-1;
            mediaTabId=-1;
            radioTabId=1;
            tvTabId=-1;
            chartTabId=-1;
            userTabId=2;
        } else if (isMenuChartVersion()) {
            menuTabId=-1;
            podcastTabId=-1;
            mediaTabId=-1;
            radioTabId=0;
            tvTabId=-1;
            chartTabId=1;
            userTabId=2;
        } else if (isMenu3ndChartVersion()) {
            menuTabId=0;
            podcastTabId=-1;
            mediaTabId=-1;
            radioTabId=1;
            tvTabId=-1;
            chartTabId=2;
            userTabId=3;
        } else if (isMediaVersion()) {
            menuTabId=-1;
            podcastTabId=-1;
            mediaTabId=0;
            radioTabId=1;
            tvTabId=-1;
            chartTabId=-1;
            userTabId=2;
        } else if (isMenu3ndMediaVersion()) {
            menuTabId=0;
            podcastTabId=-1;
            mediaTabId=1;
            radioTabId=2;
            tvTabId=-1;
            chartTabId=-1;
            userTabId=3;
        } else if (isChartAndMediaVersion()) {
            menuTabId=-1;
            podcastTabId=-1;
            mediaTabId=0;
            radioTabId=1;
            tvTabId=-1;
            chartTabId=2;
            userTabId=3;
        } else if (isPodcastVersion()) {
            menuTabId=0;
            podcastTabId=1;
            mediaTabId=-1;
            radioTabId=2;
            tvTabId=-1;
            chartTabId=-1;
            userTabId=3;
        } else if (isLayout6Version()) {
            menuTabId=-1;
            podcastTabId=-1;
            mediaTabId=-1;
            radioTabId=0;
            tvTabId=-1;
            chartTabId=-1;
            lastSongsTabId=1;
            planningTabId=2;
            favoritesTabId=3;
            contactsTabId=4;
            userTabId=-1;
            return;
        } else if (isKissKissVersion()) {
            menuTabId=0;
            podcastTabId=-1;
            mediaTabId=1;
            radioTabId=2;
            tvTabId=3;
            chartTabId=-1;
            lastSongsTabId=-1;
            planningTabId=-1;
            favoritesTabId=-1;
            contactsTabId=-1;
            userTabId=4;
            return;
        } else if (isKissKissAltVersion()) {
            menuTabId=0;
            podcastTabId=-1;
            mediaTabId=-1;
            radioTabId=1;
            tvTabId=2;
            chartTabId=-1;
            lastSongsTabId=-1;
            planningTabId=3;
            favoritesTabId=-1;
            contactsTabId=-1;
            userTabId=4;
            return;
        } else {
            // The fallback covers "pro" and also the empty variant returned when no configuration
            // is loaded yet.
            menuTabId=0;
            podcastTabId=-1;
            mediaTabId=1;
            radioTabId=2;
            tvTabId=-1;
            chartTabId=3;
            lastSongsTabId=-1;
            planningTabId=-1;
            favoritesTabId=-1;
            contactsTabId=-1;
            userTabId=4;
            return;
        }
        // Reset for the non-returning branches. It keeps a tab id left over from an earlier
        // variant from producing a stray page.
        lastSongsTabId=-1;
        planningTabId=-1;
        favoritesTabId=-1;
        contactsTabId=-1;
    }

    /**
     * Starts with position 0 tinted as selected; onCreate selects the real landing tab right
     * after.
     */
    private void setupTabs() {
        configureTabs(0);
    }

    /**
     * Gives each tab its icon and label, tints the tab at tabId as selected and the rest grey, and
     * hides the play bar when tabId is the radio tab or there is no live audio. It then sets the
     * title and attaches the selection listener if that has not been done yet.
     */
    private void configureTabs(final int tabId) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            int tabIcon = getTabIcon(i);
            // A -1 from getTabIcon leaves whatever icon the tab already has.
            if (tabIcon != -1) {
                tabLayout.getTabAt(i).setIcon(tabIcon);
            }
            tabLayout.getTabAt(i).setText(getTabTitle(i));
            try {
                if (tabLayout.getTabAt(i).getIcon() != null) {
                    if (i == tabId) {
                        tabLayout.getTabAt(i).getIcon().setColorFilter(isKissKissVersion() ? selectedTabColor : selectedIconColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        tabLayout.getTabAt(i).getIcon().setColorFilter(isKissKissVersion() ? ContextCompat.getColor(this, R.color.colorPrimaryDark) : ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                    }
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
        if (tabId == radioTabId || !appData.hasAudioLive()) {
            playBarView.setVisibility(View.GONE);
        }
        updateTitle(tabId);
        if (!tabListenerAttached) {
            tabListenerAttached = Boolean.TRUE;
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    onTabSelected(tab);
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int i;
                    // Selecting a tab while an overlay covers the pager brings the pager back and
                    // hides the back button.
                    if (pager.getVisibility() == View.GONE) {
                        pager.setVisibility(View.VISIBLE);
                        mainContainer.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                    }
                    if (tab.getIcon() != null) {
                        try {
                            tab.getIcon().setColorFilter(isKissKissVersion() ? selectedTabColor : selectedIconColor, PorterDuff.Mode.SRC_IN);
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    // The radio and TV pages carry their own player controls, so the bottom play
                    // bar hides there and shows on every other page.
                    if (tab.getPosition() == radioTabId || tab.getPosition() == tvTabId) {
                        showPlayBarInfo();
                    } else {
                        showPlayBar();
                    }
                    // When a wrapper tab is selected or reselected and its anchor holds a detail
                    // page, its child back stack is popped down to one entry. With three entries
                    // the loop runs for 1 and 2 and pops twice, leaving the root list.
                    if (tab.getPosition() == menuTabId || tab.getPosition() == mediaTabId || tab.getPosition() == chartTabId) {
                        int anchorId = -1;
                        if (tab.getPosition() == menuTabId) {
                            anchorId = R.id.menu_wrapper_anchor;
                        } else if (tab.getPosition() == mediaTabId) {
                            anchorId = R.id.media_wrapper_anchor;
                        } else if (tab.getPosition() == chartTabId) {
                            anchorId = R.id.chart_wrapper_anchor;
                        }
                        FragmentManager childFragmentManager = getCurrentFragment().getChildFragmentManager();
                        Fragment fragment = childFragmentManager.findFragmentById(anchorId);
                        if (fragment != null && !(fragment instanceof MenuFragment) && !(fragment instanceof MediaFragment) && !(fragment instanceof ChartCategoryFragment)) {
                            int backStackCount = childFragmentManager.getBackStackEntryCount();
                            if (backStackCount > 1) {
                                for (int i3 = 1; i3 < backStackCount; i3 = i + 1) {
                                    childFragmentManager.popBackStack();
                                    i = i3;
                                }
                            }
                        }
                    }
                    updateTitle(tab.getPosition());
                }

                // Turns the icon of the tab being left back to grey, or to the dark primary color
                // in the isKissKissVersion variant.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getIcon() != null) {
                        try {
                            tab.getIcon().setColorFilter(isKissKissVersion() ? ContextCompat.getColor(RadioTelveniaApplication.getAppContext(), R.color.colorPrimaryDark) : ContextCompat.getColor(RadioTelveniaApplication.getAppContext(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * On television, replaces the phone tab strip with the button row from setupTvButtons. It
     * hides the settings, info and frequency toolbar buttons and starts the clock.
     */
    private void setupTvMode() {
        if (isTelevision()) {
            RadioTelveniaApplication.logEvent("ANDROID_TV_start");
            uiMode = 5;
            settingsButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            freqButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            tvTabLayout.setVisibility(View.VISIBLE);
            pager.setPagingEnabled(Boolean.TRUE);
            setupTvButtons();
            initClock();
        }
    }

    private void setupTvButtons() {
        // A bottom bar of exactly #FFFFFF, in any letter case, gets accentLightColor as the button
        // row's background; any other value is used as is.
        boolean whiteBottomBar = RadioTelveniaApplication.getRadioResult().getTheme().bottomBarBackgroundColor.equalsIgnoreCase("#FFFFFF");
        int bottomBarColor = tabBackgroundColor;
        if (whiteBottomBar) {
            bottomBarColor = accentLightColor;
        }
        tvTabLayout.setBackgroundColor(bottomBarColor);
        tvTabMenu = findViewById(R.id.tv_tab_menu);
        tvTabMedia = findViewById(R.id.tv_tab_media);
        tvTabPlay = findViewById(R.id.tv_tab_play);
        tvTabPlayVideo = findViewById(R.id.tv_tab_play_video);
        tvTabChart = findViewById(R.id.tv_tab_chart);
        tvTabUser = findViewById(R.id.tv_tab_user);
        tvTabInfo = findViewById(R.id.tv_tab_info);
        // Buttons appear only for tabs that have a position; the info button is not tied to a tab
        // and stays visible.
        tvTabMenu.setVisibility(menuTabId == -1 ? View.GONE : View.VISIBLE);
        tvTabMedia.setVisibility(mediaTabId == -1 ? View.GONE : View.VISIBLE);
        tvTabPlay.setVisibility(radioTabId == -1 ? View.GONE : View.VISIBLE);
        tvTabPlayVideo.setVisibility(tvTabId == -1 ? View.GONE : View.VISIBLE);
        tvTabChart.setVisibility(chartTabId == -1 ? View.GONE : View.VISIBLE);
        tvTabUser.setVisibility(userTabId == -1 ? View.GONE : View.VISIBLE);
        // All seven buttons start grey. The statement after these tints then highlights the
        // landing tab's button: menu on non-television big screens, radio otherwise.
        tvTabMenu.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvTabMedia.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvTabPlay.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvTabPlayVideo.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvTabChart.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvTabUser.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        tvTabInfo.setColorFilter(ContextCompat.getColor(this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
        (isBigScreenType() && !isTelevision() ? tvTabMenu : tvTabPlay).setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
        // Each handler selects its tab, tints its own button as selected and the other six grey,
        // so exactly one button is highlighted after any click.
        tvTabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(menuTabId);
                tvTabMenu.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
                tvTabMedia.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlay.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlayVideo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabChart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabUser.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabInfo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        });
        tvTabMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(mediaTabId);
                tvTabMedia.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
                tvTabMenu.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlay.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlayVideo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabChart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabUser.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabInfo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        });
        tvTabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(radioTabId);
                tvTabPlay.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
                tvTabMenu.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlayVideo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabMedia.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabChart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabUser.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabInfo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        });
        tvTabPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(tvTabId);
                tvTabPlayVideo.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
                tvTabPlay.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabMenu.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabMedia.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabChart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabUser.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabInfo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        });
        tvTabChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(chartTabId);
                tvTabChart.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
                tvTabMenu.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlay.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlayVideo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabMedia.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabUser.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabInfo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        });
        tvTabUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(userTabId);
                tvTabUser.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
                tvTabMenu.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlay.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlayVideo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabChart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabMedia.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabInfo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        });
        // Info is an overlay rather than a pager page, so it opens through showFragment and leaves
        // the pager position unchanged.
        tvTabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(InfoFragment.newInstance());
                tvTabInfo.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
                tvTabMenu.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlay.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabPlayVideo.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabChart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabMedia.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
                tvTabUser.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        });
    }

    /**
     * Explains why notifications are needed, then asks for POST_NOTIFICATIONS with request code
     * 707. onRequestPermissionsResult matches that code.
     */
    private void requestNotificationPermission() {
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage(R.string.notification_permission_required).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 707);
            }
        }).create().show();
    }

    /**
     * Sends the banner feed request only for a non-empty URL. The reply goes to bannerListener or
     * bannerErrorListener, which choose between rotation and AdMob.
     */
    private void loadBanners() {
        String bannerUrl = RadioTelveniaApplication.getRadioResult().getBannerUrl();
        if (bannerUrl != null && !bannerUrl.equals("")) {
            Log.d(TAG, "volleyGetBannerList GetUrl " + bannerUrl);
            RadioTelveniaApplication.sendJsonRequest(bannerUrl, bannerListener, bannerErrorListener);
        }
    }

    /**
     * Handles back in order: leave fullscreen video first. On a pager page, pop the wrapper's
     * child stack or go to the landing tab. On an overlay, pop it, or return to the pager when it
     * is the last one.
     */
    private void handleBack() {
        if (navigationHelper.isFullscreen()) {
            // Fullscreen video lives on the TV page in the isKissKissVersion variant and on the
            // radio page otherwise.
            PlayFragment playFragment = (PlayFragment) findFragmentByTab(isKissKissVersion() ? tvTabId : radioTabId);
            if (playFragment != null) {
                playFragment.exitFullScreen();
            }
        } else {
            int visibility = pager.getVisibility();
            int anchorId = R.id.planning_wrapper_anchor;
            FragmentManager fragmentManager;
            if (visibility != View.GONE) {
                int currentItem = pager.getCurrentItem();
                // Pages that are not wrappers have no child stack to pop. On television with an
                // active channel, back opens the radio page's podcast list; otherwise it goes to
                // the landing tab.
                if (currentItem != menuTabId && currentItem != mediaTabId && currentItem != chartTabId && currentItem != podcastTabId && currentItem != planningTabId) {
                    if (PlayFragment.hasActiveChannel() && isTelevision()) {
                        PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                        if (playFragment != null) {
                            playFragment.openPodcastList();
                            return;
                        }
                    }
                    goToDefaultTab();
                    return;
                }
                if (currentItem == menuTabId) {
                    anchorId = R.id.menu_wrapper_anchor;
                } else if (currentItem == mediaTabId) {
                    anchorId = R.id.media_wrapper_anchor;
                } else if (currentItem == chartTabId) {
                    anchorId = R.id.chart_wrapper_anchor;
                } else if (currentItem == podcastTabId) {
                    anchorId = R.id.podcast_wrapper_anchor;
                } else if (currentItem != planningTabId) {
                    anchorId = -1;
                }
                Fragment fragment = getCurrentFragment().getChildFragmentManager().findFragmentById(anchorId);
                // A wrapper showing its root page, or a child stack of at most one entry, leaves
                // nothing to pop, so back goes to the landing tab. Because && binds tighter than
                // ||, the chart, podcast and planning roots count only in the variants paired with
                // them.
                if (fragment instanceof MenuFragment || fragment instanceof MediaFragment || fragment instanceof ChartCategoryFragment && !isKissKissVersion()
                        || fragment instanceof PodcastCategoryFragment4 && isPodcastVersion() || fragment instanceof PlanningFragment && isLayout6Version()
                        || getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() <= 1) {
                    goToDefaultTab();
                    return;
                }
                // A fragment tagged "web_radio" is popped here and once more below, so one back
                // press removes two entries.
                if (fragment.getTag().equals("web_radio")) {
                    getCurrentFragment().getChildFragmentManager().popBackStack();
                }
                fragmentManager = getCurrentFragment().getChildFragmentManager();
            } else {
                // Overlay path. showFragment never adds to the back stack, so its overlays have
                // zero entries and one back press returns to the pager. The back button reappears
                // when the current wrapper still shows a detail page under the overlay.
                fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() <= 1) {
                    pager.setVisibility(View.VISIBLE);
                    mainContainer.setVisibility(View.GONE);
                    updateTitle(pager.getCurrentItem());
                    backButton.setVisibility(View.GONE);
                    if (pager.getCurrentItem() == menuTabId) {
                        Fragment f = getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.menu_wrapper_anchor);
                        if (f != null && !(f instanceof MenuFragment)) {
                            backButton.setVisibility(View.VISIBLE);
                        }
                    } else if (pager.getCurrentItem() == mediaTabId) {
                        Fragment f = getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.media_wrapper_anchor);
                        if (f != null && !(f instanceof MediaFragment)) {
                            backButton.setVisibility(View.VISIBLE);
                        }
                    } else if (pager.getCurrentItem() == chartTabId) {
                        Fragment f = getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.chart_wrapper_anchor);
                        if (f != null && !(f instanceof ChartCategoryFragment)) {
                            backButton.setVisibility(View.VISIBLE);
                        }
                    } else if (pager.getCurrentItem() == podcastTabId) {
                        Fragment f = getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.podcast_wrapper_anchor);
                        if (f != null && !(f instanceof PodcastCategoryFragment4)) {
                            backButton.setVisibility(View.VISIBLE);
                        }
                    } else if (pager.getCurrentItem() == planningTabId) {
                        Fragment f = getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.planning_wrapper_anchor);
                        if (f != null && !(f instanceof PlanningFragment)) {
                            backButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // Returning onto the radio page hides the play bar again, as selecting that
                    // tab would.
                    if (getCurrentFragment() instanceof PlayFragment) {
                        showPlayBarInfo();
                    }
                    return;
                }
            }
            // Pops one entry from whichever manager was picked: the current page's child manager
            // or the activity's own.
            fragmentManager.popBackStack();
        }
    }

    /**
     * The first back on another tab jumps to the landing tab stored in currentTab; back on the
     * landing tab itself goes to goHomeOrBackground. Example: with landing tab 2 and the chart at
     * 3 shown, the pager moves to 2 with no exit prompt.
     */
    private void goToDefaultTab() {
        int currentItem = pager.getCurrentItem();
        int defaultTab = MainActivity.currentTab;
        if (currentItem != defaultTab) {
            pager.setCurrentItem(defaultTab);
            backButton.setVisibility(View.GONE);
        } else {
            goHomeOrBackground();
        }
    }

    /**
     * Nothing loads while Iubenda is enabled and consent is missing; onConsentChanged calls this
     * again once consent changes.
     */
    private void loadAdsOrBanners() {
        if (isIubendaEnabled() && !Localization.isConsentGiven()) {
            return;
        }
        String bannerUrl = RadioTelveniaApplication.getRadioResult().getBannerUrl();
        // Banner height is 0.15625 (5/32) of the scaled smallest screen width, truncated to int. A
        // scaled width of 640 px gives 100 px.
        bannerImageHeight = (int) (AppUtils.scaleByScreenWidth(this, getResources().getConfiguration().smallestScreenWidthDp) * 0.15625);
        if (bannerUrl != null && !bannerUrl.equals("")) {
            loadBanners();
        } else {
            initAdMob();
        }
    }

    /**
     * Prompts only on non-television devices at API level TIRAMISU or later, and only while
     * POST_NOTIFICATIONS is not granted.
     */
    private void checkNotificationPermission() {
        if (!isTelevision() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
            requestNotificationPermission();
        }
    }

    @Override
    public String getSleepTimeSetting() {
        // Returns null when no sleep time has been stored yet.
        return preferences.getString(getString(R.string.sp_key_settings_sleeptime_value), null);
    }

    @Override
    public int getCurrentTab() {
        return pager.getCurrentItem();
    }

    /**
     * getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every
     * page. The tabs are then re-iconed and recolored for the current position.
     */
    @Override
    public void refreshTabs() {
        PagerAdapter adapter = pager.getAdapter();
        Objects.requireNonNull(adapter);
        adapter.notifyDataSetChanged();
        configureTabs(pager.getCurrentItem());
    }

    /**
     * Logs only when the login protocol scheme resource is non-empty. The logger is created on
     * first use, and every event name gets the "Android - " prefix.
     */
    public void logFacebookEvent(String event) {
        if (!getString(R.string.fb_login_protocol_scheme).equals("")) {
            if (facebookLogger == null) {
                facebookLogger = AppEventsLogger.newLogger(this, getString(R.string.facebook_app_id));
            }
            facebookLogger.logEvent("Android - " + event);
        }
    }

    @Override
    public void stopMeterUpdates() {
        meterStopRequested = Boolean.TRUE;
    }

    /**
     * In layout 6, favorites is its own pager page. Otherwise the list sits in the user page's
     * child manager under FavoriteListFragment.TAG. No refresh happens when the list is not
     * attached.
     */
    @Override
    public void refreshFavorites() {
        FavoriteListFragment favoriteListFragment;
        if (isLayout6Version()) {
            favoriteListFragment = (FavoriteListFragment) findFragmentByTab(favoritesTabId);
        } else {
            favoriteListFragment = (FavoriteListFragment) findFragmentByTab(userTabId).getChildFragmentManager().findFragmentByTag(FavoriteListFragment.TAG);
        }
        if (favoriteListFragment != null) {
            favoriteListFragment.refreshList();
        }
    }

    /**
     * The page the adapter last marked primary in setPrimaryItem; null until the pager has laid
     * out its first page.
     */
    public Fragment getCurrentFragment() {
        return ((SectionsPagerAdapter) pagerAdapter).getPrimaryFragment();
    }

    @Override
    public Boolean hasAdConfig() {
        // Only checks that an ad unit id exists, not its content.
        return RadioTelveniaApplication.getRadioResult().getGoogleAdId() != null;
    }

    @Override
    public ContactLinks getNavigationHelper() {
        return navigationHelper;
    }

    /**
     * Overlays opened this way are never put on the back stack; handleBack closes them by showing
     * the pager again.
     */
    @Override
    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, Boolean.FALSE);
    }

    /**
     * Asks before deleting a favorite. On OK, the row is removed through the same favorites lookup
     * that refreshFavorites uses.
     */
    @Override
    public void confirmDeleteSong(final RecyclerView.ViewHolder holder) {
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage(getString(R.string.delete_song_dialog_msg)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int id) {
                FavoriteListFragment favoriteListFragment;
                if (isLayout6Version()) {
                    favoriteListFragment = (FavoriteListFragment) findFragmentByTab(favoritesTabId);
                } else {
                    favoriteListFragment = (FavoriteListFragment) findFragmentByTab(userTabId).getChildFragmentManager().findFragmentByTag(FavoriteListFragment.TAG);
                }
                favoriteListFragment.removeFavorite(holder);
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).create().show();
    }

    /**
     * Shows a fragment over the pager in the main container. If the container is hidden, any
     * fragment left there is removed first and the pager is hidden. If it is visible and already
     * holds a fragment of the same class, the request is ignored, so tapping settings twice opens
     * it once. The simple class name serves as both tag and back-stack name.
     */
    @Override
    public void replaceFragment(Fragment fragment, Boolean addToBackStack) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment existingFragment = supportFragmentManager.findFragmentById(R.id.main_anchor_point);
        if (mainContainer.getVisibility() != View.VISIBLE) {
            if (existingFragment != null) {
                supportFragmentManager.beginTransaction().remove(existingFragment).commit();
            }
            pager.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        } else if (existingFragment != null && existingFragment.getClass().equals(fragment.getClass())) {
            return;
        }
        backButton.setVisibility(View.VISIBLE);
        String className = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom).replace(R.id.main_anchor_point, fragment, className);
        if (addToBackStack) {
            transaction.addToBackStack(className);
        }
        transaction.commit();
        // Overlays bring up the play bar, unless the radio page is in video mode.
        showPlayBar();
    }

    /**
     * Used on television while fullscreen on the play tab: D-pad center pauses the radio page's
     * video if it plays and resumes it otherwise. Other keys are ignored.
     */
    public void handleMediaKey(int keyCode) {
        PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
        if (playFragment == null) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (playFragment.isVideoPlaying()) {
                playFragment.pausePlayer();
            } else {
                playFragment.resumeVideo();
            }
        }
    }

    /**
     * Called by the cast helper. Choosing audio stops the BASS player. Anything else stops the
     * radio page's video and clears the video was-playing flag.
     */
    @Override
    public void onContentTypeSelected(String contentType) {
        if (contentType.contains("audio")) {
            MyBass.instance.stop();
        } else {
            PlayFragment playFragment = (PlayFragment) getInstance().findFragmentByTab(radioTabId);
            if (playFragment != null) {
                playFragment.stopVideo();
                PlayVideoActivity.setWasPlaying(Boolean.FALSE);
            }
        }
    }

    /**
     * Runs the ad gate again when the consent state changes, as long as Iubenda is enabled.
     */
    @Override
    public void onConsentChanged() {
        if (isIubendaEnabled()) {
            Log.d(TAG, "onConsentChanged " + com.iubenda.iab.IubendaCMP.isConsentGiven());
            loadAdsOrBanners();
        }
    }

    /**
     * Starts the level meter thread unless the meter is turned off in settings. If a loop is
     * already running, the new thread fails tryLock and returns; the running loop sees the cleared
     * stop flag and keeps going.
     */
    @Override
    public void startMeterUpdates() {
        if (!isMeterEnabled()) {
            return;
        }
        meterStopRequested = Boolean.FALSE;
        Runnable meterTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                // tryLock rather than lock, so an extra thread exits at once instead of waiting
                // its turn and then metering too.
                if (meterLock.tryLock()) {
                    int attempt = 0;
                    try {
                        // waits up to 5 seconds for the channel to start playing
                        for (; attempt < 20 && BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel()) != BASS.BASS_ACTIVE_PLAYING; attempt++) {
                            try {
                                Thread.sleep(250L);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                        // After 20 tries of 250 ms the code goes on even if the channel never
                        // started. The loop below then runs five ticks, about half a second, and
                        // zeroes the bars.
                        int bassChannel = PlayFragment.getBassChannel();
                        leftMeter = findViewById(R.id.db_level_progress_bar_left);
                        leftMeter.setMax(1000);
                        rightMeter = findViewById(R.id.db_level_progress_bar_right);
                        rightMeter.setMax(1000);
                        double ticks = 0.0;
                        // The exit test only passes on every fifth tick, so a stop or pause is
                        // noticed within about 500 ms. If a stop is requested at tick 7, the loop
                        // runs until tick 10.
                        do {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                            }
                            float[] levels = new float[2];
                            // Channel levels over the last 0.02 s arrive as 0 to 1 and are scaled
                            // to the bars' 0 to 1000 range, so 0.5 shows as 500.
                            BASS.BASS_ChannelGetLevelEx(bassChannel, levels, 0.02f, 2);
                            leftMeter.setProgress((int) (levels[0] * 1000.0f));
                            rightMeter.setProgress((int) (levels[1] * 1000.0f));
                            ticks += 1.0;
                        } while (ticks % 5.0 != 0.0 || BASS.BASS_ChannelIsActive(bassChannel) == BASS.BASS_ACTIVE_PLAYING && !meterStopRequested);
                        // Both bars are zeroed when the loop ends, so a stopped stream does not
                        // leave a frozen level on screen.
                        leftMeter.setProgress(0);
                        rightMeter.setProgress(0);
                    } finally {
                        meterLock.unlock();
                    }
                }
            }
        };
        new Thread(meterTask).start();
    }

    @Override
    public Boolean isAutoPlay() {
        // Autoplay defaults to off in the EU region and on elsewhere, until the user stores a
        // choice.
        Boolean autoPlayDefault = Localization.isEuRegion() ? Boolean.FALSE : trueValue;
        return preferences.getBoolean(getString(R.string.sp_key_settings_autoplay), autoPlayDefault);
    }

    /**
     * Picks the volume icon for the play bar and for the radio page's button, if present: at or
     * below 0 the mute icon, at or above max the full icon, otherwise the middle one. With max 15
     * and current 7 it is the middle icon. Posted to the main looper, so it can be called from any
     * thread. It also refreshes the player notification.
     */
    public void updateVolumeIcons() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentVolume.intValue() <= 0) {
                    Log.d(TAG, "sCurVolume 4 " + currentVolume);
                    volumeButton.setImageResource(R.drawable.ic_volume_0_24dp);
                } else if (currentVolume.intValue() >= maxVolume.intValue()) {
                    volumeButton.setImageResource(R.drawable.ic_volume_3_24dp);
                } else {
                    volumeButton.setImageResource(R.drawable.ic_volume_1_24dp);
                }
                AppCompatImageButton appCompatImageButton = findViewById(R.id.play_volume_button);
                if (appCompatImageButton != null) {
                    if (currentVolume.intValue() <= 0) {
                        appCompatImageButton.setImageResource(R.drawable.ic_volume_0_24dp);
                    } else if (currentVolume.intValue() >= maxVolume.intValue()) {
                        appCompatImageButton.setImageResource(R.drawable.ic_volume_3_24dp);
                    } else {
                        appCompatImageButton.setImageResource(R.drawable.ic_volume_1_24dp);
                    }
                }
                MyBass myBass = MyBass.instance;
                if (myBass != null) {
                    myBass.showNotification();
                }
            }
        });
    }

    /**
     * Posted to the main looper, so it can be called from any thread. The pager is shown first in
     * case an overlay covers it.
     */
    @Override
    public void selectTab(final int tabId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showPager();
                pager.setCurrentItem(tabId);
            }
        });
    }

    @Override
    public Boolean isInBackground() {
        return inBackground;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 4");
        // Return from the overlay-permission screen. If drawing over other apps is now allowed but
        // the manifest permission is still reported as not granted, that permission is requested
        // with code 705.
        if (requestCode == 706) {
            Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 5");
            if (Settings.canDrawOverlays(this)) {
                Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 7");
                if (checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "checkSelfPermission SYSTEM_ALERT_WINDOW 8");
                    requestPermissions(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, 705);
                }
            }
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Set before any fragment is created, so pages built below can already reach the activity
        // through getInstance.
        instance = this;
        CastSessionHelper.initWithCallback(this, (MediaRouteButton) findViewById(R.id.media_route_button));
        if (isTelevision()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        navigationHelper = new ContactLinks(this);
        // Must come before the adapter is built, since getCount and getItem read the tab ids. With
        // no configuration it picks the fallback layout just before the check below finishes the
        // activity.
        initTabs();
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appData = RadioTelveniaApplication.getRadioResult();
        // Without a configuration there is nothing to build, so the activity closes before any
        // view is touched.
        if (appData == null) {
            finish();
            return;
        }
        initMediaSession();
        // Must come before the view setup below, which reads the static colors it fills.
        applyColors();
        new OneSignalHelper(this).requestNotificationPermission();
        ImageView imageView = findViewById(R.id.main_bg_radio);
        if (isTelevision()) {
            Bitmap bitmap = appData.getRadioBgBitmap();
            if (bitmap != null) {
                imageView.setImageBitmap(AppUtils.applyBlur(bitmap));
            }
        } else {
            Glide.with(this).load(appData.getTheme().backgroundImage).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageView);
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        if (isIubendaEnabled()) {
            com.iubenda.iab.IubendaCMP.askConsent(this);
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(textColor);
        toolbar.setSubtitleTextColor(textColor);
        titleView = findViewById(R.id.main_textview_title);
        titleView.setTextColor(textColor);
        tabLayout = findViewById(R.id.tbl);
        tvTabLayout = findViewById(R.id.tv_tab);
        mainContainer = findViewById(R.id.main_anchor_point);
        backButton = findViewById(R.id.back_imagebutton);
        backButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        settingsButton = findViewById(R.id.settings_imagebutton);
        settingsButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(SettingsFragment.newInstance());
            }
        });
        infoButton = findViewById(R.id.info_imagebutton);
        logoView = findViewById(R.id.toolbar_logo);
        // When infoWithLogo is 1, a logo replaces the title, except on television with more than
        // one live stream. Television shows the default audio cover as the logo; other devices
        // show the navigation logo. Both branches wire the info button the same way.
        if (RadioTelveniaApplication.getRadioResult().getTheme().infoWithLogo.intValue() == 1 && (!isTelevision() || RadioTelveniaApplication.getRadioResult().getAudioOrVideoLiveItems().size() <= 1)) {
            titleView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageBitmap(isTelevision() ? RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap() : RadioTelveniaApplication.getRadioResult().getNavigationLogoBitmap());
            infoButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFragment(InfoFragment.newInstance());
                }
            });
        } else {
            titleView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            infoButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFragment(InfoFragment.newInstance());
                }
            });
        }
        // The frequencies button is hidden when no such item exists. An item of type HTML, in any
        // letter case, opens as an article; anything else opens the frequency list.
        final RadioView radioView = RadioTelveniaApplication.getRadioResult().getFrequenciesItem();
        freqButton = findViewById(R.id.freq_imagebutton);
        freqButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        freqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                if (radioView.viewType.equalsIgnoreCase("HTML")) {
                    fragment = ArticleFragment.newInstance(radioView.url, radioView.viewTitle);
                } else {
                    fragment = FrequencyFragment.newInstance();
                }
                showFragment(fragment);
            }
        });
        freqButton.setVisibility(radioView != null ? View.VISIBLE : View.GONE);
        playBarView = findViewById(R.id.play_bar_view);
        playBarView.setBackgroundColor(playBarColor);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        Objects.requireNonNull(audioManager);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Objects.requireNonNull(audioManager);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeLayout = (LinearLayout) findViewById(R.id.playbar_volume_layout);
        playBarInfoLayout = (LinearLayout) findViewById(R.id.playbar_info_layout);
        volumeSeekBar = (AppCompatSeekBar) findViewById(R.id.playbar_volume_seek_bar);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume.intValue());
        // Every progress change, by touch or by setProgress, writes the stream volume at once with
        // no system UI. It also keeps currentVolume in step and pushes back the slider's hide
        // deadline.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean byUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                currentVolume = progress;
                lastVolumeTouch = SystemClock.uptimeMillis();
                updateVolumeIcons();
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

        });
        volumeButton = (AppCompatImageButton) findViewById(R.id.playbar_volume_button);
        volumeButton.setVisibility(isTelevision() ? View.GONE : View.VISIBLE);
        updateVolumeIcons();
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVolumeBar(Boolean.TRUE);
            }
        });
        meterView = findViewById(R.id.main_meter_view);
        meterView.setBackgroundColor(meterColor);
        leftMeter = findViewById(R.id.db_level_progress_bar_left);
        AppUtils.setProgressStyle(leftMeter, meterBarColor, meterColor);
        rightMeter = findViewById(R.id.db_level_progress_bar_right);
        AppUtils.setProgressStyle(rightMeter, meterBarColor, meterColor);
        initPager();
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of count-1 keeps every page alive, so findFragmentByTab can reach the radio page
        // while another tab is shown.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        tabLayout.setBackgroundColor(tabBackgroundColor);
        tabLayout.setupWithViewPager(pager);
        setupTabs();
        int defaultTab;
        // Non-television big screens land on the menu tab; everything else lands on the radio tab.
        if (isBigScreenType() && !isTelevision()) {
            defaultTab = MainActivity.menuTabId;
        } else {
            defaultTab = radioTabId;
        }
        currentTab = defaultTab;
        selectTab(defaultTab);

        // Posted 50 ms later on the same looper, so it runs after the selectTab post and the title
        // matches the landing tab.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTitle(currentTab);
            }
        }, 50L);
        // Ads and banners wait for consent inside loadAdsOrBanners; TV mode is set up last, once
        // all views exist.
        loadAdsOrBanners();
        setupTvMode();
    }

    /**
     * Stops listening for consent changes and interrupts the banner thread. Its sleep then throws,
     * the rotation returns, and bannerLock is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isIubendaEnabled()) {
            com.iubenda.iab.IubendaCMP.unregisterChangeListener(this);
        }
        if (bannerThread != null) {
            bannerThread.interrupt();
        }
    }

    /**
     * Turns on swipe-to-delete in the favorites list, found the same way as in refreshFavorites.
     */
    public void onFavoriteRecordLongClick(View view) {
        FavoriteListFragment favoriteListFragment;
        if (isLayout6Version()) {
            favoriteListFragment = (FavoriteListFragment) findFragmentByTab(favoritesTabId);
        } else {
            favoriteListFragment = (FavoriteListFragment) findFragmentByTab(userTabId).getChildFragmentManager().findFragmentByTag(FavoriteListFragment.TAG);
        }
        favoriteListFragment.setSwipeEnabled(Boolean.TRUE);
    }

    /**
     * Routes keys by code. Back goes to handleBack. Fast forward and rewind on television go to
     * the radio page. D-pad down on television moves focus out of the toolbar. Volume keys drive
     * the visible volume slider. super.onKeyDown runs for every key, and its result is returned.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        Handler handler;
        Runnable runnable;
        Log.d(TAG, "onKeyDown: " + i + " - event: " + keyEvent);
        try {
            Log.d(TAG, "onKeyDown view id " + getResources().getResourceName(getCurrentFocus().getId()));
        } catch (NullPointerException | Resources.NotFoundException e) {
            Log.e(TAG, e.toString());
        }
        // On television, while fullscreen on the play tab, keys first go to handleMediaKey before
        // the routing below.
        if (isTelevision() && getNavigationHelper().isFullscreen() && getNavigationHelper().isPlayTabSelected()) {
            handleMediaKey(i);
        }
        final ProgressBar volumeBar = (AppCompatSeekBar) findViewById(R.id.play_volume_seek_bar);
        if (i != KeyEvent.KEYCODE_BACK) {
            if (i != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (i != KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (i != KeyEvent.KEYCODE_MEDIA_REWIND) {
                        if (i != KeyEvent.KEYCODE_VOLUME_UP) {
                            if (i == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                Objects.requireNonNull(audioManager);
                                currentVolume = Integer.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
                                if (tabLayout.getSelectedTabPosition() == radioTabId) {
                                    if (volumeBar != null) {
                                        volumeBar.setProgress(currentVolume.intValue());
                                        Fragment currentFragment = getCurrentFragment();
                                        if (currentFragment instanceof PlayFragment) {
                                            ((PlayFragment) currentFragment).showVolumeControl(Boolean.FALSE);
                                        }
                                    }
                                } else {
                                    volumeSeekBar.setProgress(currentVolume.intValue());
                                    showVolumeBar(Boolean.FALSE);
                                }
                                ((PlayFragment) findFragmentByTab(radioTabId)).updateVideoVolumeIcon();
                            }
                        } else {
                            // Volume keys store the stream volume plus or minus one in
                            // currentVolume, with no bounds check. On the radio tab the page's own
                            // slider displays it. Elsewhere the play-bar slider is set and opened,
                            // and its listener writes the value to the stream. Example: from 7,
                            // volume up sets 8.
                            Objects.requireNonNull(audioManager);
                            currentVolume = Integer.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
                            if (tabLayout.getSelectedTabPosition() == radioTabId) {
                                if (volumeBar != null) {
                                    volumeBar.setProgress(currentVolume.intValue());
                                    Fragment currentFragment = getCurrentFragment();
                                    if (currentFragment instanceof PlayFragment) {
                                        ((PlayFragment) currentFragment).showVolumeControl(Boolean.FALSE);
                                    }
                                }
                            } else {
                                volumeSeekBar.setProgress(currentVolume.intValue());
                                showVolumeBar(Boolean.FALSE);
                            }
                            ((PlayFragment) findFragmentByTab(radioTabId)).updateVideoVolumeIcon();
                        }
                    } else if (isTelevision()) {
                        final PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                        if (playFragment != null) {
                            // With configStore set, rewind restarts or steps back within the
                            // podcast unless seeking is locked. Without it, rewind moves to the
                            // previous channel unless skipping is locked.
                            if (RadioTelveniaApplication.configStore != null && !playFragment.seekLocked) {
                                handler = new Handler(Looper.getMainLooper());
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        playFragment.restartOrPrevious();
                                    }
                                };
                                handler.post(runnable);
                            } else if (RadioTelveniaApplication.configStore == null && !playFragment.skipLocked) {
                                handler = new Handler(Looper.getMainLooper());
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        playFragment.skipChannel(-1);
                                    }
                                };
                                handler.post(runnable);
                            }
                        }
                    }
                } else if (isTelevision() && getCurrentFocus() != null && ((View) getCurrentFocus().getParent()).getId() == R.id.toolbar) {
                    // D-pad down while focus sits on a direct child of the toolbar moves focus
                    // into the content, at the logo.
                    findViewById(R.id.logo_radio).requestFocus();
                }
            } else if (isTelevision()) {
                final PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                if (playFragment != null) {
                    // Fast forward mirrors rewind: next podcast position when configStore is set,
                    // next channel otherwise, each subject to its lock.
                    if (RadioTelveniaApplication.configStore != null && !playFragment.seekLocked) {
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.skipPodcastPosition(1);
                            }
                        };
                        handler.post(runnable);
                    } else if (RadioTelveniaApplication.configStore == null && !playFragment.skipLocked) {
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.skipChannel(1);
                            }
                        };
                        handler.post(runnable);
                    }
                }
            }
        } else {
            handleBack();
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * These three handlers return false for every key, so they consume nothing.
     */
    @Override
    public boolean onKeyLongPress(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int i, int i2, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Marks the app as in the background and asks the meter loop to stop at its next checkpoint.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        CastSessionHelper.onPause();
        inBackground = Boolean.TRUE;
        stopMeterUpdates();
    }

    /**
     * Logs the start event, registers for consent changes when Iubenda is enabled, logs car-mode
     * starts, prompts for notifications, and schedules the navigation helper's automatic finish.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        Log.d(TAG, "onPostCreate");
        logFacebookEvent("startup completed");
        RadioTelveniaApplication.logEvent("APP_start");
        if (isIubendaEnabled()) {
            com.iubenda.iab.IubendaCMP.registerChangeListener(this);
        }
        if (MyAndroidAutoMusicService.isCarMode(this)) {
            logFacebookEvent("android auto startup");
            RadioTelveniaApplication.logEvent("ANDROID_AUTO_connect");
            Log.d(TAG, "IsCarUiMode 5");
        }
        checkNotificationPermission();
        navigationHelper.scheduleAutoFinish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows the player notification only for request 707 with exactly one result that is a
        // grant.
        if (requestCode == 707 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MyBass.instance.showNotification();
        }
    }

    /**
     * Clears the background flag and restarts the meter. An IllegalArgumentException from any of
     * these steps is logged rather than crashing the resume.
     */
    @Override
    protected void onResume() {
        try {
            Log.d(TAG, "onResume");
            CastSessionHelper.onResume();
            inBackground = Boolean.FALSE;
            super.onResume();
            startMeterUpdates();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The bundle is emptied after super writes it, so a recreated activity gets nothing back,
     * fragment state included, and builds its pages fresh.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.clear();
    }

    /**
     * Falls back to false when the boolean resource is not defined.
     */
    @Override
    public Boolean isHeight600dp() {
        try {
            return Boolean.valueOf(getResources().getBoolean(R.bool.isH600dp));
        } catch (Resources.NotFoundException e) {
            return Boolean.FALSE;
        }
    }

    @Override
    public ViewPager getPager() {
        return pager;
    }

    @Override
    public Boolean isMeterEnabled() {
        return preferences.getBoolean(getString(R.string.sp_key_settings_meter), meterDefault);
    }

    /**
     * Acts only when the pager is hidden behind an overlay; then the overlay container and back
     * button are hidden.
     */
    public void showPager() {
        if (pager != null && pager.getVisibility() == View.GONE) {
            pager.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Boolean isTablet() {
        return Boolean.valueOf(getResources().getBoolean(R.bool.isTablet));
    }

    /**
     * Starts the house banner rotation on non-television devices when item banners exist. Tablets
     * are locked to portrait and use FIT_CENTER scaling.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void startBannerRotation() {
        if (!hasBanners("startBannerTurnover")) {
            return;
        }
        if (isTelevision()) {
            return;
        }
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        final AppCompatImageView appCompatImageView = findViewById(R.id.banner_imageview);
        if (isTelevision() || isTablet()) {
            appCompatImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        appCompatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioTelveniaApplication.logEvent("BANNER_open_link");
                if (MainActivity.this.bannerLink == null) {
                    return;
                }
                // Links containing "in_app=true" open inside the app as an article; others go to
                // openLink. A tap before the first image has loaded does nothing.
                if (MainActivity.this.bannerLink.contains("in_app=true")) {
                    MainActivity.this.showFragment(ArticleFragment.newInstance(MainActivity.this.bannerLink, ""));
                } else {
                    MainActivity.this.openLink(MainActivity.this.bannerLink);
                }
            }
        });
        // Height computed in loadAdsOrBanners from the screen width.
        appCompatImageView.getLayoutParams().height = bannerImageHeight;
        final Target bannerTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
                appCompatImageView.setImageBitmap(bitmap);
                MainActivity.this.bannerLink = MainActivity.this.pendingBannerLink;
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };
        // Shows the banner view on the UI thread. On phones it also tells the radio page that a
        // banner now takes up space.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appCompatImageView.setVisibility(View.VISIBLE);
                if (!isTablet() && !MainActivity.isTelevision()) {
                    PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                    if (playFragment != null) {
                        playFragment.onBannerShown();
                    }
                }
            }
        });
        final Integer defaultDuration = RadioTelveniaApplication.getRadioResult().getBannerDuration();
        Runnable rotation = new Runnable() {
            @Override
            public void run() {
                // Only one rotation thread can hold the lock. It records itself in bannerThread so
                // onDestroy can interrupt it.
                if (MainActivity.this.bannerLock.tryLock()) {
                    bannerThread = Thread.currentThread();
                    try {
                        while (true) {
                            for (int i = 0; i < MainActivity.this.banners.size(); i++) {
                                final int index = i;
                                // Each image load is posted to the UI thread. pendingBannerLink is
                                // staged first, and the Picasso target promotes it to bannerLink
                                // only when the bitmap arrives.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.this.pendingBannerLink = MainActivity.this.banners.get(index).link;
                                        com.squareup.picasso.Picasso.with(MainActivity.this).load(MainActivity.this.banners.get(index).imageUrl).into(bannerTarget);
                                    }
                                });
                                // Example: a banner with timer 0 and a default duration of 8
                                // sleeps 8000 ms; a banner with timer 5 sleeps 5000 ms.
                                try {
                                    // a timer of 0 falls back to the default duration, in seconds
                                    Thread.sleep(1000 * (MainActivity.this.banners.get(i).timer.intValue() == 0 ? defaultDuration : MainActivity.this.banners.get(i).timer).intValue());
                                } catch (InterruptedException e) {
                                    Log.e(TAG, e.toString());
                                    return;
                                }
                                // With a single banner the thread ends after its first wait,
                                // leaving that banner on screen. With two or more, the outer loop
                                // cycles until interrupted.
                                if (MainActivity.this.banners.size() <= 1) {
                                    return;
                                }
                            }
                        }
                    } finally {
                        MainActivity.this.bannerLock.unlock();
                    }
                }
            }
        };
        new Thread(rotation).start();
    }

    @Override
    public MainActivity getActivity() {
        return instance;
    }

    /**
     * Ignores null, empty and the literal "null". Otherwise it clears the video was-playing flag
     * and opens the URL with an external viewer, falling back to an in-app article when no app can
     * handle it.
     */
    @Override
    public void openLink(String url) {
        if (url == null || url.equals("null") || url.equals("")) {
            return;
        }
        PlayVideoActivity.setWasPlaying(Boolean.FALSE);
        try {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
            showFragment(ArticleFragment.newInstance(url));
        }
    }

    @Override
    public Boolean isSleepTimeEnabled() {
        return preferences.getBoolean(getString(R.string.sp_key_settings_sleeptime), sleepTimeDefault);
    }

    /**
     * Song details open unless the song reports success as false or its movimenti field is
     * "Podcast"; a null success still opens them.
     */
    @Override
    public void openItem(Song song, Boolean showFavorite) {
        Boolean detailAvailable = song.success;
        if (detailAvailable != null && !detailAvailable || "Podcast".equals(song.movimenti)) {
            return;
        }
        showFragment(SongDetailFragment.newInstance(song, showFavorite));
    }

    /**
     * The label argument is ignored; the answer depends only on the loaded item banners.
     */
    @Override
    public Boolean hasBanners(String str) {
        return banners != null && !banners.isEmpty();
    }

    // pages of the pager are stored under this tag followed by their position
    @Override
    public Fragment findFragmentByTab(int tab) {
        // Returns null for a position whose page has not been created, and for -1.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:2131362683:" + tab);
    }

    /**
     * Fallback page for a position no tab id claims. It shows its section number, which getItem
     * passes as position + 1.
     */
    public static class PlaceholderFragment extends Fragment {
        public static final String TAG = PlaceholderFragment.class.getSimpleName();
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment placeholderFragment = new PlaceholderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_SECTION_NUMBER, sectionNumber);
            placeholderFragment.setArguments(bundle);
            return placeholderFragment;
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(R.layout.place_holder_fragment_main, viewGroup, false);
            if (getArguments() != null) {
                ((TextView) inflate.findViewById(R.id.section_label)).setText(getString(R.string.section_format, Integer.valueOf(getArguments().getInt(ARG_SECTION_NUMBER))));
            }
            return inflate;
        }
    }

    /**
     * Pager adapter whose pages follow the static tab ids set by initTabs. It also records the
     * primary page for getCurrentFragment.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private Fragment primaryFragment;

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The user tab is the last page when present, so the count is userTabId + 1. Otherwise the
         * contacts tab is last. Example: basic with user at 1 gives 2 pages; layout 6 with no user
         * and contacts at 4 gives 5.
         */
        @Override
        public int getCount() {
            int i = userTabId;
            if (i > 0) {
                i++;
                return i;
            }
            return contactsTabId + 1;
        }

        /**
         * Every page is reported as changed, which lets refreshTabs rebuild all pages through
         * notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Page titles stay empty; configureTabs sets tab text itself after setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int i) {
            return "";
        }

        /**
         * Records the page the pager shows as primary before passing the call on.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getPrimaryFragment() != object) {
                primaryFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Builds the page for a position by checking the tab ids in a fixed order. Absent tabs
         * hold -1 and never match, and unmatched positions get a placeholder.
         */
        @Override
        public Fragment getItem(int i) {
            if (i == menuTabId) {
                return MenuWrapperFragment.newInstance();
            }
            if (i == podcastTabId) {
                return PodcastWrapperFragment.newInstance();
            }
            if (i == mediaTabId) {
                return MediaWrapperFragment.newInstance();
            }
            if (i == radioTabId) {
                return PlayFragment.newInstance();
            }
            // The TV page is a second PlayFragment that receives its tab id as an argument.
            if (i == tvTabId) {
                return PlayFragment.newInstanceWithArg(tvTabId);
            }
            if (i == chartTabId) {
                return ChartWrapperFragment.newInstance();
            }
            if (i == lastSongsTabId) {
                return LastSongsFragment.newInstance();
            }
            if (i == planningTabId) {
                return PlanningWrapperFragment.newInstance();
            }
            if (i == favoritesTabId) {
                return FavoriteListFragment.newInstance();
            }
            if (i == contactsTabId) {
                return ContactFragment.newInstance();
            }
            if (i == userTabId) {
                return UserWrapperFragment.newInstance();
            }
            return PlaceholderFragment.newInstance(i + 1);
        }

        Fragment getPrimaryFragment() {
            return primaryFragment;
        }
    }

    /**
     * Media session transport controls, forwarded to the radio page. Work that touches the page is
     * posted to the main looper, since session callbacks can arrive outside the UI flow.
     */
    private final class MediaCallback extends MediaSessionCompat.Callback {
        @Override
        public void onSkipToPrevious() {
            final PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().findFragmentByTab(radioTabId);
            if (playFragment != null) {
                Handler handler;
                Runnable runnable;
                // With an active channel and seeking unlocked, previous restarts or steps back.
                // With no active channel and skipping unlocked, it moves to the previous channel.
                // An active channel with seeking locked does nothing.
                if (PlayFragment.hasActiveChannel() && !playFragment.seekLocked) {
                    handler = new Handler(Looper.getMainLooper());
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            playFragment.restartOrPrevious();
                        }
                    };
                } else {
                    if (PlayFragment.hasActiveChannel() || playFragment.skipLocked) {
                        return;
                    }
                    handler = new Handler(Looper.getMainLooper());
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            playFragment.skipChannel(-1);
                        }
                    };
                }
                handler.post(runnable);
            }
        }

        @Override
        public void onSkipToQueueItem(long position) {
        }

        @Override
        public void onStop() {
            Log.d(TAG, "onStop");
        }

        @Override
        public void onCustomAction(String action, Bundle bundle) {
        }

        /**
         * Acts only when the channel is neither stopped nor paused, or the notification is
         * showing. It then toggles play and pause on the radio page.
         */
        @Override
        public void onPause() {
            int state = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
            if (state != BASS.BASS_ACTIVE_STOPPED && state != BASS.BASS_ACTIVE_PAUSED || MyBass.isNotificationShown) {
                final PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                if (playFragment == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playFragment.togglePlayPause(Boolean.TRUE);
                    }
                });
            }
        }

        /**
         * The reverse of onPause: acts only when stopped or paused with no notification. In video
         * mode it uses the video play control instead of the audio toggle.
         */
        @Override
        public void onPlay() {
            int state = BASS.BASS_ChannelIsActive(PlayFragment.getBassChannel());
            if ((state == BASS.BASS_ACTIVE_STOPPED || state == BASS.BASS_ACTIVE_PAUSED) && !MyBass.isNotificationShown) {
                final PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
                if (playFragment == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlayingInChart()) {
                            playFragment.onVideoPlayPauseClick();
                        } else {
                            playFragment.togglePlayPause(Boolean.TRUE);
                        }
                    }
                });
            }
        }

        /**
         * mediaId must be the decimal index into the live audio list, so "2" starts the third
         * stream. Integer.valueOf throws NumberFormatException for a non-numeric id.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle bundle) {
            Log.d(TAG, "onPlayFromMediaId " + mediaId);
            PlayFragment playFragment = (PlayFragment) findFragmentByTab(radioTabId);
            if (playFragment != null) {
                playFragment.startChannel(RadioTelveniaApplication.getRadioResult().getAudioLiveItems().get(Integer.valueOf(mediaId)));
            }
        }

        @Override
        public void onSeekTo(long position) {
        }

        /**
         * Mirrors onSkipToPrevious going forward: next podcast position with an active channel,
         * next channel without one. A NullPointerException along the way is only logged.
         */
        @Override
        public void onSkipToNext() {
            try {
                final PlayFragment playFragment = (PlayFragment) MainActivity.getInstance().findFragmentByTab(radioTabId);
                if (playFragment != null) {
                    Handler handler;
                    Runnable runnable;
                    if (PlayFragment.hasActiveChannel() && !playFragment.seekLocked) {
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.skipPodcastPosition(1);
                            }
                        };
                    } else {
                        if (PlayFragment.hasActiveChannel() || playFragment.skipLocked) {
                            return;
                        }
                        handler = new Handler(Looper.getMainLooper());
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                playFragment.skipChannel(1);
                            }
                        };
                    }
                    handler.post(runnable);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
