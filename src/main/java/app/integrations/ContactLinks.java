/*
 * Opens contact and social links, preferring each service's installed app and falling back to an
 * ACTION_VIEW of the web URL through openUrl. It reads player state through the
 * RadioXdevelInterface it is given: the current channel, fullscreen state and tab state.
 * deliverDelayed switches tab and starts a channel shortly after. scheduleAutoFinish polls the
 * clock each second on a Handler and finishes MainActivity at the configured sleep time, and the
 * static clockHandler controls that loop.
 */
package app.integrations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.ui.PlayFragment;

import app.radio.model.RadioView;

import core.RadioXdevelInterface;

import org.apache.commons.lang3.StringUtils;

import java.util.Calendar;

public class ContactLinks {
    private static final String TAG = "f";
    /**
     * Shared by all instances. The clock tick re-posts itself only while this is non-null, so
     * setting it to null stops the loop at the next tick.
     */
    public static Handler clockHandler = null;
    RadioXdevelInterface radioInterface;
    Context context;

    /**
     * The interface object must also be a Context, or this cast throws ClassCastException; that
     * context starts every intent below.
     */
    public ContactLinks(RadioXdevelInterface radioInterface) {
        this.radioInterface = radioInterface;
        this.context = (Context) radioInterface;
    }

    /**
     * Returns null when the interface has no fragment for the radio tab.
     */
    public RadioView getCurrentChannel() {
        RadioView radioView = null;
        PlayFragment fragment =(PlayFragment) this.radioInterface.findFragmentByTab(MainActivity.radioTabId);
        if (fragment != null) {
            radioView = fragment.getCurrentChannel();
        }
        return radioView;
    }

    /**
     * Fullscreen means the view with id fullscreen_layout in the interface's activity is VISIBLE;
     * the method expects both the activity and that view to be present.
     */
    public boolean isFullscreen() {
        boolean isFullScreen = false;
        Activity activity = this.radioInterface.getActivity();
        View fullscreenLayout = activity.findViewById(R.id.fullscreen_layout);
        isFullScreen = fullscreenLayout.getVisibility() == View.VISIBLE;

        return isFullScreen;
    }

    /**
     * When MainActivity.isKissKissVersion() is true, only the TV tab counts as the play tab;
     * otherwise only the radio tab does. So in that version the radio tab being current returns
     * false.
     */
    public boolean isPlayTabSelected() {
        boolean tvActive = MainActivity.isKissKissVersion() && this.radioInterface.getCurrentTab() == MainActivity.tvTabId;
        boolean radioActive = !MainActivity.isKissKissVersion() && this.radioInterface.getCurrentTab() == MainActivity.radioTabId;
        return tvActive || radioActive;
    }

    /**
     * An absent package sends the URL straight to openUrl with no event logged. When installed,
     * the event is logged and setPackage limits the intent to that app, so an app that cannot take
     * the URI raises ActivityNotFoundException and openUrl is the fallback.
     */
    public void openInstagram(String url) {
        boolean instagramInstalled = AppUtils.isAppInstalled(RadioTelveniaApplication.getAppContext(), "com.instagram.android");

        if (instagramInstalled == false) {
            this.openUrl(url);
        } else {
            RadioTelveniaApplication.logEvent("CONTACTS_instagram");
            Uri uri = Uri.parse(url);

            Intent goToInstagram = new Intent(Intent.ACTION_VIEW, uri);
            goToInstagram.setPackage("com.instagram.android");
            try {
                context.startActivity(goToInstagram);
            } catch (ActivityNotFoundException e) {
                this.openUrl(url);
            }

        }
    }

    /**
     * Same flow as openInstagram, for the TikTok package.
     */
    public void openTikTok(String url) {
        boolean tiktokInstalled = AppUtils.isAppInstalled(RadioTelveniaApplication.getAppContext(), "com.zhiliaoapp.musically");

        if (tiktokInstalled == false) {
            this.openUrl(url);
        } else {
            RadioTelveniaApplication.logEvent("CONTACTS_tiktok");
            Uri uri = Uri.parse(url);

            Intent goToTikTok = new Intent(Intent.ACTION_VIEW, uri);
            goToTikTok.setPackage("com.zhiliaoapp.musically");
            try {
                context.startActivity(goToTikTok);
            } catch (ActivityNotFoundException e) {
                this.openUrl(url);
            }
        }
    }

    public void openTwitter(String url) {
        String screenName = StringUtils.substringAfter(url, "twitter.com/");
        boolean twitterInstalled = AppUtils.isAppInstalled(RadioTelveniaApplication.getAppContext(), "com.twitter.android");
        if (twitterInstalled) {
            try {
                RadioTelveniaApplication.logEvent("CONTACTS_twitter");
                // Throws NameNotFoundException if the package is gone, which the catch routes to
                // openUrl just like a missing activity.
                context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + screenName));
                twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(twitterIntent);
            } catch (ActivityNotFoundException | PackageManager.NameNotFoundException ex) {
                Log.e(TAG, ex.toString());
                this.openUrl(url);
            }
        } else {
            this.openUrl(url);
        }
    }

    /**
     * With WhatsApp installed, logs an event and opens a send link for the radio info's
     * mobilePhone, doing nothing more when that is empty. Otherwise it shows a toast and opens the
     * store page for the package, only logging if nothing handles market URIs.
     */
    public void openWhatsApp() {
        boolean whatsAppInstalled = AppUtils.isAppInstalled(RadioTelveniaApplication.getAppContext(), "com.whatsapp");
        if (whatsAppInstalled) {
            RadioTelveniaApplication.logEvent("CONTACTS_whatsapp");
            String number = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
            if (!number.equals("")) {
                // A plus sign is prefixed, so "123456" becomes phone=+123456.
                Intent sendIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://api.whatsapp.com/send?phone=+" + number));
                context.startActivity(sendIntent);
            }
        } else {
            Toast.makeText(RadioTelveniaApplication.getAppContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public void openYouTube(String url) {
        // The literal text "null" counts as no URL; the event is logged only when a URL is passed
        // on.
        if ((url != null) && (!url.equals("null"))) {
            RadioTelveniaApplication.logEvent("CONTACTS_youtube");
            this.openUrl(url);
        }
    }

    public void openUrl(String url) {
        // Null, the text "null" and the empty string return quietly, so callers may pass unset
        // values; a URI no activity handles is only logged.
        if ((url == null) || (url.equals("null")) || (url.equals(""))) return;

        Uri uri = Uri.parse(url);
        Intent goToUrl = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToUrl);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Does nothing, not even the tab switch, when the tab has no fragment. Otherwise it selects
     * the tab and starts the channel 500 ms later on the main thread, in the fragment found at
     * call time; an IndexOutOfBoundsException from the start is only logged.
     */
    public void deliverDelayed(final RadioView radio, int tab) {
        final PlayFragment fragment = (PlayFragment)radioInterface.findFragmentByTab(tab);
        if (fragment != null) {
            radioInterface.selectTab(tab);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        fragment.startChannel(radio);
                    }
                    catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }, 500);
        }
    }

    /**
     * Returns early when MainActivity.isTelevision() is true or sleep time is disabled or unset.
     * The setting is split at the colon into hour and minute, e.g. "23:30" gives 23 and 30; a
     * missing part or a non-number returns without scheduling.
     */
    public void scheduleAutoFinish() {
        if (MainActivity.isTelevision()) return;

        Boolean isSleepEnabled = radioInterface.isSleepTimeEnabled();
        String sleepTimeString = radioInterface.getSleepTimeSetting();
        int hour, minute;

        if((sleepTimeString != null) && (isSleepEnabled)) {
            try {
                hour = Integer.parseInt(sleepTimeString.split(":")[0]);
                minute = Integer.parseInt(sleepTimeString.split(":")[1]);
            }
            catch (IndexOutOfBoundsException | NumberFormatException ex) {
                return;
            }

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one.
            clockHandler = new Handler();
            Runnable clockRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each tick reads the wall clock afresh and re-checks isSleepTimeEnabled, so
                    // turning sleep off later prevents the close while the ticking continues.
                    Calendar calendar = Calendar.getInstance();
                    int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int nowMinute = calendar.get(Calendar.MINUTE);
                    int nowSecond = calendar.get(Calendar.SECOND);

                    // the one-second reposts drift and may skip second 0: a tick at second 1 closes too
                    if (nowHour == hour && nowMinute == minute && nowSecond <= 1 && radioInterface.isSleepTimeEnabled()) {
                        // Clearing the handler first stops the re-post below, so the activity is
                        // finished only once by this loop.
                        clockHandler = null;
                        MainActivity.getInstance().finish();
                    }
                    if (clockHandler != null) {
                        clockHandler.postDelayed(this, 1000);
                    }
                }
            };
            if (clockHandler != null) {
                clockHandler.post(clockRunnable);
            }
        }
    }

    public void openFacebook(String url, String page_id) {
        try {
            RadioTelveniaApplication.logEvent("CONTACTS_facebook");
            ApplicationInfo applicationInfo = RadioTelveniaApplication.getAppContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled && (page_id != null) && (!page_id.equals(""))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + page_id));
                context.startActivity(intent);
            }
            else if (applicationInfo.enabled) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                Intent goToUrl = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(goToUrl);
            }
            else {
                this.openUrl(url);
            }
        } catch (ActivityNotFoundException | PackageManager.NameNotFoundException | NullPointerException e) {
            this.openUrl(url);
        }
    }
}
