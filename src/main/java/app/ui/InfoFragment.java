/*
 * Builds an information screen from the shared RadioResult held by the application. It shows the
 * station logo and name, an app version line, privacy and cookie links, an optional
 * consent-preferences row and a row of partner logos. Each row is shown, hidden or made clickable
 * according to fields of data.info, and station links open through the host's
 * RadioXdevelInterface.openLink. Colours come from static MainActivity values, and each tap and
 * each display is reported through RadioTelveniaApplication.logEvent.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import core.RadioXdevelInterface;
import app.radio.model.RadioResult;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class InfoFragment extends Fragment {
    public static final String TAG = InfoFragment.class.getSimpleName();
    private String param1, param2;
    private RadioXdevelInterface listener;
    View rootView;

    /**
     * Logs the tap, then opens the cookie URL only when it is non-null and not the literal text
     * "null". This handler is wired only when cookieUrl is non-empty.
     */
    private void openCookiePolicy(RadioResult data, View v) {
        RadioTelveniaApplication.logEvent("INFO_cookie");
        String link = data.info.cookieUrl;
        if (link != null && !link.equals("null"))
            listener.openLink(link);
    }

    public InfoFragment() {
        // Required empty public constructor
    }

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement RadioXdevelInterface fails immediately with
        // a RuntimeException.
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        // Retitles the activity's shared title view; requireActivity throws IllegalStateException
        // when the fragment is not attached.
        final AppCompatTextView navigationIconText = (AppCompatTextView) requireActivity().findViewById(R.id.main_textview_title);
        navigationIconText.setText(R.string.info_main_title);

        LinearLayout infoPrivacy = (LinearLayout) rootView.findViewById(R.id.info_privacy_layout);
        LinearLayout infoCookie = (LinearLayout) rootView.findViewById(R.id.info_cookie_layout);
        LinearLayout infoIubenda = (LinearLayout) rootView.findViewById(R.id.info_iubenda_layout);
        LinearLayout infoBrand = (LinearLayout) rootView.findViewById(R.id.info_brand_layout);
        AppCompatImageView radioLogo = (AppCompatImageView) rootView.findViewById(R.id.info_radio_logo);
        AppCompatTextView radioName = (AppCompatTextView) rootView.findViewById(R.id.info_radio_name);
        AppCompatTextView appVersion = (AppCompatTextView) rootView.findViewById(R.id.info_app_version);
        AppCompatTextView textPrivacy = (AppCompatTextView) rootView.findViewById(R.id.info_privacy_text_view);
        AppCompatTextView textCookie = (AppCompatTextView) rootView.findViewById(R.id.info_cookie_text_view);
        AppCompatTextView textIubenda = (AppCompatTextView) rootView.findViewById(R.id.info_iubenda_text_view);
        AppCompatTextView textPowered = (AppCompatTextView) rootView.findViewById(R.id.info_powered_text_view);
        ImageView privacyArrow = (AppCompatImageView) rootView.findViewById(R.id.info_privacy_image_view);
        ImageView cookieArrow = (AppCompatImageView) rootView.findViewById(R.id.info_cookie_image_view);
        ImageView iubendaArrow = (AppCompatImageView) rootView.findViewById(R.id.info_iubenda_image_view);
        AppCompatImageButton developerLogo = (AppCompatImageButton) rootView.findViewById(R.id.info_telvenia_image_button);
        AppCompatImageButton chartsLogo = (AppCompatImageButton) rootView.findViewById(R.id.info_earone_image_button);
        AppCompatImageButton streamingLogo = (AppCompatImageButton) rootView.findViewById(R.id.info_stream_solution_image_button);

        // On a television the policy block is INVISIBLE, which hides it but keeps its space in the
        // layout.
        rootView.findViewById(R.id.policy_layout).setVisibility(MainActivity.isTelevision() ? View.INVISIBLE : View.VISIBLE);

        // Read once per view creation, so data and data.info must be non-null here. The click
        // handlers below all capture this same instance.
        RadioResult data = RadioTelveniaApplication.getRadioResult();

        radioLogo.setImageBitmap(data.getNavigationLogoBitmap());
        radioName.setText(data.getNameOnDevice());
        appVersion.setText(getString(R.string.info_app_version) + " 3.1.0:456:207");

        // Arrows take the button colour, while texts and divider lines take the list text colour.
        privacyArrow.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);
        cookieArrow.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);
        iubendaArrow.setColorFilter(MainActivity.buttonColor, PorterDuff.Mode.SRC_IN);
        radioName.setTextColor(MainActivity.listTextColor);
        appVersion.setTextColor(MainActivity.listTextColor);
        textPrivacy.setTextColor(MainActivity.listTextColor);
        textCookie.setTextColor(MainActivity.listTextColor);
        textIubenda.setTextColor(MainActivity.listTextColor);
        textPowered.setTextColor(MainActivity.listTextColor);
        rootView.findViewById(R.id.info_radio_name_line).setBackgroundColor(MainActivity.listTextColor);
        rootView.findViewById(R.id.info_app_version_line).setBackgroundColor(MainActivity.listTextColor);
        rootView.findViewById(R.id.info_privacy_line).setBackgroundColor(MainActivity.listTextColor);
        rootView.findViewById(R.id.info_cookie_line).setBackgroundColor(MainActivity.listTextColor);

        radioLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or the text "null" means there is no website link; the tap is still logged
                // but nothing opens.
                String link = data.info.homeUrl;
                RadioTelveniaApplication.logEvent("CONTACTS_website");
                if (link != null && !link.equals("null"))
                    listener.openLink(link);
            }
        });
        // privacyUrl must be non-null here because equals is called on it. An empty value hides
        // the whole row, and any other value, including "null", makes it clickable.
        if (!data.info.privacyUrl.equals("")) {
            infoPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("INFO_privacy");
                    String link = data.info.privacyUrl;
                    if (link != null && !link.equals("null"))
                        listener.openLink(link);
                }
            });
        } else {
            infoPrivacy.setVisibility(View.GONE);
        }

        // Same rule for the cookie row, except that clicks go through openCookiePolicy.
        if (!data.info.cookieUrl.equals("")) {
            infoCookie.setOnClickListener(v -> openCookiePolicy(data, v));
        } else {
            infoCookie.setVisibility(View.GONE);
        }

        // This row is made visible and clickable only when MainActivity reports the feature
        // enabled; otherwise its visibility stays as the layout defines it.
        if (MainActivity.isIubendaEnabled()) {
            infoIubenda.setVisibility(View.VISIBLE);
            infoIubenda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("INFO_iubenda");
                    com.iubenda.iab.IubendaCMP.openPreferences(getContext());
                }
            });
        }
        // brandType "0" hides the logo row but keeps its space. Any other value shows the three
        // logos tinted with the list text colour, and only "2" also makes them open links.
        if (data.info.brandType.equals("0")) {
            infoBrand.setVisibility(View.INVISIBLE);
        } else {
            infoBrand.setVisibility(View.VISIBLE);
            // getActivity must be non-null here; each drawable is fetched and tinted on its own
            // before being set on its button.
            Drawable dr = ContextCompat.getDrawable(getActivity(), R.drawable.logo_telvenia);
            dr.setColorFilter(MainActivity.listTextColor, PorterDuff.Mode.SRC_IN);
            developerLogo.setImageDrawable(dr);

            dr = ContextCompat.getDrawable(getActivity(), R.drawable.logo_earone);
            dr.setColorFilter(MainActivity.listTextColor, PorterDuff.Mode.SRC_IN);
            chartsLogo.setImageDrawable(dr);

            dr = ContextCompat.getDrawable(getActivity(), R.drawable.logo_streamsolution);
            dr.setColorFilter(MainActivity.listTextColor, PorterDuff.Mode.SRC_IN);
            streamingLogo.setImageDrawable(dr);

            if (data.info.brandType.equals("2")) {
                developerLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Partner URLs come from string resources, not from data.info.
                        listener.openLink(getString(R.string.info_url_telvenia));
                    }
                });
                chartsLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openLink(getString(R.string.info_url_earone));
                    }
                });
                streamingLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openLink(getString(R.string.info_url_streamsolution));
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a display event on every resume, not only when the view is first created.
        RadioTelveniaApplication.logEvent("INFO_display");
    }
}
