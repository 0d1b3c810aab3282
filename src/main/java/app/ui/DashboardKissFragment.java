/*
 * Builds a tappable grid of buttons inside a flexbox for the media tab, using the media tab item
 * from the application's radio result. The list starts with an interact entry and adds a WhatsApp
 * entry unless the mobile phone field equals the empty string. It then adds every social from the
 * media data and ends with a selfie entry. Each entry's type goes through two matching switches,
 * one picking a click listener and one an icon. Clicks either call the host activity's navigation
 * helper, held from onAttach to onDetach, or replace the parent fragment's child content at the
 * media wrapper anchor on the back stack.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.RadioXdevelInterface;

import com.google.android.flexbox.FlexboxLayout;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.radio.model.RadioSocial;
import app.radio.model.RadioView;

import java.util.ArrayList;
import java.util.Objects;

public class DashboardKissFragment extends Fragment {

    public static final String TAG = DashboardKissFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys read in onCreate; newInstance sets no arguments, so mParam1 and mParam2 stay
     * null for fragments made through it.
     */
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    RadioView dashboardData;
    /**
     * Host activity cast in onAttach and reset to null in onDetach; the social and WhatsApp click
     * listeners dereference it, so they rely on the fragment being attached.
     */
    private RadioXdevelInterface listener;
    private String mParam1;
    private String mParam2;

    public DashboardKissFragment() {
        // Required empty public constructor
    }

    public static DashboardKissFragment newInstance() {
        return new DashboardKissFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException when the host does not implement
        // RadioXdevelInterface, instead of failing on the first click.
        if (context instanceof RadioXdevelInterface) {
            this.listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context
                    .toString() + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss, container, false);

        // Must be assigned before addButtons, which reads its socials, and the social listeners
        // read their handles from it at click time.
        dashboardData = RadioTelveniaApplication.getRadioResult().getMediaTabItem();

        addButtons(inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Assembles the entries, then inflates one view per entry with a non-empty link. With a
     * non-empty phone and socials facebook and spotify, the list is interagisci at index 0,
     * whatsapp 1, facebook 2, spotify 3 and selfie 4; spotify has no listener, so its view is
     * added with the frame hidden.
     */
    private void addButtons(LayoutInflater layoutInflater) {
        FlexboxLayout flexboxLayout = rootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);

        ArrayList<RadioSocial> buttons = new ArrayList<>();
        buttons.add(RadioSocial.Builder.of("interagisci").setLink("interagisci").setAlias(getString(R.string.media_interagisci)).build());
        // Objects.equals treats a null phone as different from the empty string, so only an exact
        // empty string drops the WhatsApp entry.
        if (!Objects.equals(RadioTelveniaApplication.getRadioResult().info.mobilePhone, ""))
            buttons.add(RadioSocial.Builder.of("whatsapp").setLink("whatsapp").setAlias(getString(R.string.contact_whatsapp_to_live)).build());
        buttons.addAll(dashboardData.getSocials());
        buttons.add(RadioSocial.Builder.of("selfie").setLink("selfie").setAlias(getString(R.string.photo_dialog_take_a_photo)).build());

        for (int i = 0; i < buttons.size(); i++) {
            RadioSocial button = buttons.get(i);
            // Entries without a link get no view at all, but the index still advances, so each
            // frame's tag is its position in the full list, not among the shown views.
            if (button.link == null || button.link.equals(""))
                continue;
            View buttonView = layoutInflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout,
                    flexboxLayout,
                    false);

            FrameLayout frameLayout = buttonView.findViewById(R.id.dashboard_kisskiss_button_layout);
            AppCompatImageView iconImageView = buttonView.findViewById(R.id.button_icon);
            AppCompatImageView arrowImageView = buttonView.findViewById(R.id.button_arrow);
            TextView buttonTextView = buttonView.findViewById(R.id.button_textview);

            View.OnClickListener clickListener = listenerFor(button.type);

            if (clickListener != null) {
                frameLayout.setTag(Integer.valueOf(i));
                frameLayout.setOnClickListener(clickListener);
                frameLayout.setOnFocusChangeListener(focusListener);

                // listenerFor and iconFor cover the same type strings, so inside this branch
                // iconFor never returns its -1 default.
                iconImageView.setImageResource(iconFor(button.type));
                iconImageView.setColorFilter(MainActivity.navigationColor, PorterDuff.Mode.SRC_IN);
                // The icon is tinted with the navigation colour and its background with the list
                // text colour; the button layout must give the icon a background, or getBackground
                // returns null here.
                iconImageView.getBackground().setColorFilter(MainActivity.listTextColor, PorterDuff.Mode.SRC_IN);
            } else {
                // Unknown types keep their label and are still added to the flexbox; only the
                // clickable frame is gone.
                frameLayout.setVisibility(View.GONE);
            }

            // A non-empty alias wins, otherwise the raw type is shown: type tiktok with an empty
            // alias is labelled TIKTOK. toUpperCase uses the default locale.
            String buttonLabel = button.alias == null || button.alias.equals("") ? button.type : button.alias;
            buttonTextView.setText(buttonLabel.toUpperCase());
            buttonTextView.setTextColor(MainActivity.listTextColor);
            flexboxLayout.addView(buttonView);
        }
    }

    /**
     * Shared by all frames. On television only, it draws a rounded focus background on the frame's
     * parent while focused and clears it with resource 0 on blur.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (MainActivity.isTelevision())
                ((View) view.getParent()).setBackgroundResource(hasFocus ? R.drawable.focus_background_rounded : 0);
        }
    };

    /**
     * Facebook needs both the handle and the page id from the media data; the other social
     * listeners pass one handle each.
     */
    View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.getNavigationHelper().openFacebook(
                    dashboardData.getFacebookHandle(),
                    dashboardData.getFacebookPageId());
        }
    };

    View.OnClickListener tiktokClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.getNavigationHelper().openTikTok(dashboardData.getTiktokHandle());
        }
    };

    View.OnClickListener twitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.getNavigationHelper().openTwitter(dashboardData.getTwitterHandle());
        }
    };

    View.OnClickListener youtubeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.getNavigationHelper().openYouTube(dashboardData.getYoutubeHandle());
        }
    };

    View.OnClickListener instagramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.getNavigationHelper().openInstagram(dashboardData.getInstagramHandle());
        }
    };

    View.OnClickListener whatsappClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.getNavigationHelper().openWhatsApp();
        }
    };

    /**
     * Maps an entry type to its drawable and returns -1 for any type it does not list.
     */
    private int iconFor(String type) {
        switch (type) {
            case "facebook":
                return R.drawable.ic_contact_facebook;
            case "tiktok":
                return R.drawable.ic_contact_tiktok_2;
            case "twitter":
                return R.drawable.ic_contact_twitter;
            case "youtube":
                return R.drawable.ic_contact_youtube_2;
            case "instragram":
            case "instagram":
                return R.drawable.ic_contact_instagram_3;
            case "whatsapp":
                return R.drawable.ic_dashboard_whatsapp;
            case "selfie":
                return R.drawable.ic_ms_camera_fill;
            case "interagisci":
                return R.drawable.ic_interact;
            default:
                return -1;
        }
    }

    /**
     * This fragment must be a child of another fragment, as MediaWrapperFragment arranges, because
     * it uses the parent's child manager. It replaces whatever sits at the media wrapper anchor,
     * this dashboard included, and Back restores it.
     */
    View.OnClickListener selfieClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioTelveniaApplication.logEvent("MEDIA_selfie");
            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            PhotoFragment detailFragment = PhotoFragment.newInstance();
            fragmentTransaction.replace(R.id.media_wrapper_anchor, detailFragment, PhotoFragment.TAG)
                    .addToBackStack(PhotoFragment.TAG)
                    .commit();
        }
    };

    View.OnClickListener interactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioTelveniaApplication.logEvent("MEDIA_interagisci");
            FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
            ContestFormFragment detailFragment = ContestFormFragment.newInstance();
            fragmentTransaction.replace(R.id.media_wrapper_anchor, detailFragment, ContestFormFragment.TAG)
                    .addToBackStack(ContestFormFragment.TAG)
                    .commit();
        }
    };

    /**
     * Returns null for unlisted types, which addButtons takes as the signal to hide that entry's
     * frame.
     */
    private View.OnClickListener listenerFor(String type) {
        switch (type) {
            case "facebook":
                return facebookClickListener;
            case "tiktok":
                return tiktokClickListener;
            case "twitter":
                return twitterClickListener;
            case "youtube":
                return youtubeClickListener;
            case "instragram":
            case "instagram":
                return instagramClickListener;
            case "whatsapp":
                return whatsappClickListener;
            case "selfie":
                return selfieClickListener;
            case "interagisci":
                return interactClickListener;
            default:
                return null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

}
