/*
 * Builds a contact screen for the radio station from the shared RadioResult that
 * RadioTelveniaApplication holds, showing rows for email, two websites, WhatsApp and phone, plus a
 * row of social buttons. Each row or button is shown and wired only when its source string is
 * non-null, not the literal text "null" and not empty; otherwise it is hidden. Click handlers read
 * the fragment's string fields when clicked, log an analytics event, and then either start an
 * external app through an Intent or pass a URL to the host activity through the
 * RadioXdevelInterface listener. The listener is set in onAttach and cleared in onDetach, so every
 * path that calls it relies on the fragment being attached.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.integrations.AppUtils;
import core.RadioXdevelInterface;
import app.radio.model.RadioInfo;
import app.radio.model.RadioResult;
import app.radio.model.RadioView;
import org.apache.commons.lang3.StringUtils;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

/**
 * Holds no data of its own beyond the strings copied from RadioResult each time the view is
 * created; all display choices are made once in onCreateView.
 */
public class ContactFragment extends Fragment {
    public static final String TAG = ContactFragment.class.getSimpleName();

    /**
     * Copied from the "param1" and "param2" arguments in onCreate when arguments exist; they stay
     * null otherwise.
     */
    private String argument1;
    private String argument2;

    /**
     * Host activity callback used to open links and swap fragments; it is null before onAttach and
     * after onDetach.
     */
    private RadioXdevelInterface listener;
    View rootView;

    /**
     * Filled in onCreateView and read again inside the click listeners, so a listener uses
     * whatever value the field holds at click time rather than a value captured when it was
     * created.
     */
    String website, website2, mail, whatsapp, phone, tiktok, facebook, telegram, twitter, youtube, instagram;

    public ContactFragment() {
    }

    /**
     * Returns a fragment with no arguments, so argument1 and argument2 stay null for instances
     * made here.
     */
    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without a Bundle both argument fields keep their null defaults.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        // Station data comes from application-wide state, not from fragment arguments, so this
        // screen shows whatever RadioResult the application currently holds.
        RadioResult radioResult = RadioTelveniaApplication.getRadioResult();
        final RadioView radioView = radioResult.getContactsItem();
        RadioInfo radioInfo = radioResult.info;
        website = radioInfo.homeUrl;
        // The second website row is filled from the info's mobilePhoneNumber field, and the
        // WhatsApp number on the next line comes from mobilePhone.
        website2 = radioInfo.mobilePhoneNumber;
        mail = radioInfo.email;
        whatsapp = radioInfo.mobilePhone;
        phone = radioInfo.phone;
        telegram = radioInfo.telegram;

        // The social handles come only from the contacts item; when it is null these fields keep
        // their earlier values, which start as null, and the matching buttons are then hidden
        // below.
        if (radioView != null) {
        tiktok = radioView.getTiktokHandle();
        facebook = radioView.getFacebookHandle();
        twitter = radioView.getTwitterHandle();
        youtube = radioView.getYoutubeHandle();
        instagram = radioView.getInstagramHandle();
        }

        final LinearLayout mailLayout = rootView.findViewById(R.id.contact_mail_layout);
        final LinearLayout siteLayout = rootView.findViewById(R.id.contact_site_layout);
        final LinearLayout siteLayout2 = rootView.findViewById(R.id.contact_site_layout2);
        final LinearLayout whatsappLayout = rootView.findViewById(R.id.contact_whatsapp_layout);
        final LinearLayout phoneLayout = rootView.findViewById(R.id.contact_phone_layout);
        LinearLayout socialsLayout = rootView.findViewById(R.id.contact_socials_layout);

        AppCompatImageView radioLogoImageView = rootView.findViewById(R.id.contact_radio_logo_image_view);
        ImageView mailImageView = rootView.findViewById(R.id.contact_mail_image_view);
        final TextView mailTextView = rootView.findViewById(R.id.contact_mail_text_view);
        ImageView siteImageView = rootView.findViewById(R.id.contact_site_image_view);
        final TextView siteTextView = rootView.findViewById(R.id.contact_site_text_view);
        ImageView siteImageView2 = rootView.findViewById(R.id.contact_site_image_view2);
        final TextView siteTextView2 = rootView.findViewById(R.id.contact_site_text_view2);
        ImageView whatsappImageView = rootView.findViewById(R.id.contact_whatsapp_image_view);
        final TextView whatsappTextView = rootView.findViewById(R.id.contact_whatsapp_text_view);
        ImageView phoneImageView = rootView.findViewById(R.id.contact_phone_image_view);
        final TextView phoneTextView = rootView.findViewById(R.id.contact_phone_text_view);

        AppCompatImageButton facebookButton = rootView.findViewById(R.id.contact_facebook_image_button);
        AppCompatImageButton telegramImageButton = rootView.findViewById(R.id.contact_telegram_image_button);
        AppCompatImageButton tiktokImageButton = rootView.findViewById(R.id.contact_tiktok_image_button);
        AppCompatImageButton twitterImageButton = rootView.findViewById(R.id.contact_twitter_image_button);
        AppCompatImageButton youtubeImageButton = rootView.findViewById(R.id.contact_youtube_image_button);
        AppCompatImageButton instagramImageButton = rootView.findViewById(R.id.contact_instagram_image_button);

        // Prefers the contacts-specific bitmap and falls back to the navigation logo when there is
        // none.
        Bitmap contactLogoBitmap = radioResult.getContactsBitmap();
        if (contactLogoBitmap != null) {
            radioLogoImageView.setImageBitmap(contactLogoBitmap);
        } else {
            radioLogoImageView.setImageBitmap(radioResult.getNavigationLogoBitmap());
        }
        // One shared text color, taken from MainActivity, is applied to the separator lines, row
        // texts and the follow label so the screen matches the app theme.
        int listTextColor = MainActivity.listTextColor;

        rootView.findViewById(R.id.contact_mail_line).setBackgroundColor(listTextColor);
        rootView.findViewById(R.id.contact_site_line).setBackgroundColor(listTextColor);
        rootView.findViewById(R.id.contact_whatsapp_line).setBackgroundColor(listTextColor);

        // Each contact row uses the same three-part emptiness test (null, the string "null",
        // empty) because the source data may hold the word "null" instead of a real null.
        if (mail != null && !mail.equals("null") && !mail.equals("")) {
            mailTextView.setText(mail);

            mailTextView.setTextColor(listTextColor);
            mailImageView.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);

            // Tapping the email row does not use the address itself: it opens the contacts item's
            // url in an ArticleFragment shown as a popup, and only when that url is set and the
            // listener is still attached.
            mailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_send_email");
                    if (radioView != null && radioView.url != null && !radioView.url.equals("null")) {
                        if (listener != null) {
                            boolean showAsPopup = true;
                            listener.replaceFragment(ArticleFragment.newInstance(radioView.url), showAsPopup);
                        }
                    }
                }
            });
        } else {
            // GONE removes the row from layout entirely, so the remaining rows close up with no
            // gap.
            mailLayout.setVisibility(View.GONE);
        }

        if (website != null && !website.equals("null") && !website.equals("")) {
            String siteText = website.replaceFirst("^(http[s]?://|http[s]?://)", "").replace("/", "");
            siteTextView.setText(siteText);
            siteTextView.setTextColor(listTextColor);
            siteImageView.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);

            // The logo becomes a second tap target for the main website, but only when a website
            // exists; otherwise the logo has no click handler.
            radioLogoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_website");
                    if (website != null && !website.equals("null")) {
                        listener.openLink(website);
                    }
                }
            });

            siteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_website");
                    if (website != null && !website.equals("null")) {
                        listener.openLink(website);
                    }
                }
            });
        } else {
            siteLayout.setVisibility(View.GONE);
        }

        if (website2 != null && !website2.equals("null") && !website2.equals("")) {
            // This row is set to VISIBLE explicitly before filling it, so it shows whenever
            // website2 passes the test, whatever visibility the layout gives it.
            siteLayout2.setVisibility(View.VISIBLE);
            String siteText = website2.replaceFirst("^(http[s]?://|http[s]?://)", "").replace("/", "");
            siteTextView2.setText(siteText);
            siteTextView2.setTextColor(listTextColor);
            siteImageView2.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);

            siteLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_website");
                    if (website2 != null && !website2.equals("null")) {
                        listener.openLink(website2);
                    }
                }
            });
        } else {
            siteLayout2.setVisibility(View.GONE);
        }


        // The WhatsApp row is also hidden on television devices, even when a number is present.
        if (whatsapp != null && !whatsapp.equals("null") && !whatsapp.equals("") && !MainActivity.isTelevision()) {
            whatsappTextView.setTextColor(listTextColor);
            whatsappImageView.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);

            whatsappLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The installed check runs on each tap, not when the view is built, so
                    // installing or removing WhatsApp while the screen is open changes what the
                    // next tap does.
                    boolean appInstalled = AppUtils.isAppInstalled(getContext(), "com.whatsapp");

                    if (appInstalled) {
                        if (whatsapp != null && !whatsapp.equals("null")) {
                            RadioTelveniaApplication.logEvent("CONTACTS_whatsapp");
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+" + whatsapp));
                            startActivity(sendIntent);
                        }
                    } else {
                        // When WhatsApp is missing the user sees a toast and is sent to the store
                        // page through a market: URI; if no app can handle that URI, the
                        // ActivityNotFoundException is only logged.
                        Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
                        final String appPackageName = "com.whatsapp";
                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            });
        } else {
            whatsappLayout.setVisibility(View.GONE);
        }

        if (phone != null && !phone.equals("null") && !phone.equals("")) {
            phoneTextView.setTextColor(listTextColor);
            phoneImageView.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);

            // The number is shown and dialed with a leading plus; ACTION_DIAL opens the dialer
            // with the number filled in and does not place the call.
            phoneTextView.setText("+" + phone);
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+" + phone));
                    startActivity(intent);
                }
            });
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        // A non-zero navigation color replaces all six social icons with fixed drawables tinted in
        // that color; with zero, the icons and tint from the layout stay as they are.
        if (MainActivity.navigationColor != 0) {
            facebookButton.setImageResource(R.drawable.ic_contact_facebook);
            facebookButton.setColorFilter(MainActivity.navigationColor, PorterDuff.Mode.SRC_IN);
            telegramImageButton.setImageResource(R.drawable.ic_contact_telegram);
            telegramImageButton.setColorFilter(MainActivity.navigationColor, PorterDuff.Mode.SRC_IN);
            tiktokImageButton.setImageResource(R.drawable.ic_contact_tiktok);
            tiktokImageButton.setColorFilter(MainActivity.navigationColor, PorterDuff.Mode.SRC_IN);
            twitterImageButton.setImageResource(R.drawable.ic_contact_twitter);
            twitterImageButton.setColorFilter(MainActivity.navigationColor, PorterDuff.Mode.SRC_IN);
            youtubeImageButton.setImageResource(R.drawable.ic_contact_youtube_2);
            youtubeImageButton.setColorFilter(MainActivity.navigationColor, PorterDuff.Mode.SRC_IN);
            instagramImageButton.setImageResource(R.drawable.ic_contact_instagram_4);
            instagramImageButton.setColorFilter(MainActivity.navigationColor, PorterDuff.Mode.SRC_IN);
        }

        if (tiktok != null && !tiktok.equals("null") && !tiktok.equals("")) {

            tiktokImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_tiktok");

                    // When TikTok is installed, the stored URL is sent as a VIEW intent limited to
                    // that package; on success the handler returns, and if the package cannot
                    // handle it the handler falls through to the generic link opener.
                    boolean appInstalled = AppUtils.isAppInstalled(getContext(), "com.zhiliaoapp.musically");

                    if (appInstalled) {
                        String url = tiktok;

                        Uri webpage = Uri.parse(url);
                        Intent LaunchIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        LaunchIntent.setPackage("com.zhiliaoapp.musically");
                        try {
                            startActivity(LaunchIntent);
                            return;
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // fall back to opening the link
                        }
                    }
                    // Reached both when the app is not installed and when the package-bound intent
                    // fails, so a tap always ends in opening a link when the listener is attached.
                    listener.openLink(tiktok);
                }
            });
        } else {
            tiktokImageButton.setVisibility(View.GONE);
        }


        if (facebook != null && !facebook.equals("null") && !facebook.equals("")) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_facebook");
                    // The page id and the handle are passed together so openFacebook can pick the
                    // native page link first and the handle-based fallbacks second.
                    String facebookUrl = radioView.getFacebookPageId();
                    openFacebook(facebook,facebookUrl);

                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        if (telegram != null && !telegram.equals("null") && !telegram.equals("")) {
            telegramImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    RadioTelveniaApplication.logEvent("CONTACTS_telegram");
                    boolean appInstalled = AppUtils.isAppInstalled(getContext(), "org.telegram.messenger");

                    if (appInstalled) {
                        try {
                            Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + ContactFragment.this.telegram));
                            telegram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(telegram);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, e.toString());
                        }
                    } else {
                        // Unlike the other social buttons, Telegram has no browser fallback: if
                        // the app is missing the user only sees a toast.
                        Toast.makeText(getContext(), "Telegram is not Installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            telegramImageButton.setVisibility(View.GONE);
        }


        if (twitter != null && !twitter.equals("null") && !twitter.equals("")) {
            twitterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_twitter");
                    String twitterUrl = twitter;
                    String twitterProfileName = StringUtils.substringAfter(twitterUrl,"twitter.com/");

                    boolean appInstalled = AppUtils.isAppInstalled(getContext(), "com.twitter.android");

                    if (appInstalled) {
                        try {
                            Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+twitterProfileName));
                            twitter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(twitter);
                            return;
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, e.toString());
                        }
                    }

                    listener.openLink(twitterUrl);
                }
            });
        } else {
            twitterImageButton.setVisibility(View.GONE);
        }

        if (youtube != null && !youtube.equals("null") && !youtube.equals("")) {
            youtubeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_youtube");
                    // YouTube has no app-specific path; the URL always goes to the host's link
                    // opener.
                    if (youtube != null && !youtube.equals("null")) {
                        listener.openLink(youtube);
                    }
                }
            });
        } else {
            youtubeImageButton.setVisibility(View.GONE);
        }

        if (instagram != null && !instagram.equals("null") && !instagram.equals("")) {

            instagramImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("CONTACTS_instagram");
                    String url = instagram;

                    boolean appInstalled = AppUtils.isAppInstalled(getContext(), "com.instagram.android");

                    // Same pattern as TikTok: try the stored URL bound to the Instagram package,
                    // return on success, otherwise fall through to the generic link opener.
                    if (appInstalled) {
                        Uri webpage = Uri.parse(url);
                        Intent LaunchIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        LaunchIntent.setPackage("com.instagram.android");
                        try {
                            startActivity(LaunchIntent);
                            return;
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // fall back to opening the link
                        }
                    }
                    listener.openLink(instagram);

                }
            });
        } else {
            instagramImageButton.setVisibility(View.GONE);
        }

        // The nested checks reach INVISIBLE only when all six social values are empty; if any one
        // is set, the follow label is recolored instead. INVISIBLE, unlike GONE, keeps the socials
        // area's space in the layout.
        if ((facebook == null || facebook.equals("null") || facebook.equals(""))
                && (tiktok == null || tiktok.equals("null") || tiktok.equals("")) && (telegram == null || telegram.equals("null") || telegram.equals(""))) {
            if (twitter == null || twitter.equals("null") || twitter.equals("")) {
                if (youtube == null || youtube.equals("null") || youtube.equals("")) {
                    if (instagram == null || instagram.equals("null") || instagram.equals("")) {
                        socialsLayout.setVisibility(View.INVISIBLE);
                    } else {
                        AppCompatTextView followTextView = rootView.findViewById(R.id.contact_follow_text_view);
                        followTextView.setTextColor(listTextColor);
                    }
                } else {
                    AppCompatTextView followTextView = rootView.findViewById(R.id.contact_follow_text_view);
                    followTextView.setTextColor(listTextColor);
                }
            } else {
                AppCompatTextView followTextView = rootView.findViewById(R.id.contact_follow_text_view);
                followTextView.setTextColor(listTextColor);
            }
        } else {
            AppCompatTextView followTextView = rootView.findViewById(R.id.contact_follow_text_view);
            followTextView.setTextColor(listTextColor);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference here avoids holding the host after detach; click
        // handlers that call the listener unguarded expect the fragment to still be attached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation, so returning to this screen counts
        // as a new display.
        RadioTelveniaApplication.logEvent("CONTACTS_display");
    }

    public void openFacebook(String facebookHandle, String facebookUrl) {

        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // which leads to the catch block and the browser path; a null context gives a
            // NullPointerException that is caught the same way.
            ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            Intent intent = null;
            if (applicationInfo.enabled && facebookUrl != null && !facebookUrl.equals("")) {
                Log.d(TAG, "startFacebookIntent 1 pageId "+facebookUrl);

                String uri = "fb://page/" + facebookUrl;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            }  else if (applicationInfo.enabled) {
                Log.d(TAG, "startFacebookIntent 2 url "+facebookHandle);
                // Used when the app is enabled but no page id is known; the handle, normally a
                // full web URL, is passed as the href parameter.
                String uri = "fb://facewebmodal/f?href=" + facebookHandle;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } else {
                Log.d(TAG, "startFacebookIntent 3");
                listener.openLink(facebookHandle);
                return;
            }
            // The intent is always set at this point, because the only branch that leaves it null
            // returns early.
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.d(TAG, "startFacebookIntent 4");
            listener.openLink(facebookHandle);
        }
    }
}
