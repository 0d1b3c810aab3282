/*
 * Shows two cards on the media tab: one opens the photo screen and one starts a WhatsApp chat with
 * the station's mobile number. onCreateView finds the card views and hides the WhatsApp section
 * when the number is null, the text null or empty. It also tints both icons and labels with the
 * selected tab colour. The photo click replaces the parent fragment's child content at the media
 * wrapper anchor with PhotoFragment on the back stack, so this fragment must be nested in a parent
 * fragment. The host activity must implement RadioXdevelInterface and is held from onAttach to
 * onDetach.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.integrations.AppUtils;

public class MediaFragment extends Fragment {

    public static final String TAG = MediaFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    LinearLayout whatsappSupLayout;
    /**
     * The card views receive the clicks; the inner layouts get the card background, and the image
     * and text views get the tab colour.
     */
    CardView photoCardView, whatsappCardView;
    LinearLayout photoLayout, whatsappLayout;
    AppCompatImageView photoImageView, whatsappImageView;
    AppCompatTextView photoTextView, whatsappTextView;
    private RadioXdevelInterface listener;
    private String mParam1;

    private String mParam2;

    public MediaFragment() {
        // Required empty public constructor
    }

    public static MediaFragment newInstance() {
        return new MediaFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        rootView = inflater.inflate(R.layout.fragment_media_original, container, false);

        whatsappSupLayout = rootView.findViewById(R.id.media_whatsapp_sup_layout);


        photoCardView = rootView.findViewById(R.id.media_photo_card_view);
        whatsappCardView = rootView.findViewById(R.id.media_whatsapp_card_view);
        photoLayout = rootView.findViewById(R.id.media_photo_layout_view);
        whatsappLayout = rootView.findViewById(R.id.media_whatsapp_layout_view);
        photoImageView = rootView.findViewById(R.id.media_photo_imageview);
        whatsappImageView = rootView.findViewById(R.id.media_whatsapp_imageview);
        photoTextView = rootView.findViewById(R.id.media_photo_textview);
        whatsappTextView = rootView.findViewById(R.id.media_whatsapp_textview);


        // Three forms count as no number: null, the literal text null and the empty string. Any of
        // them hides the whole WhatsApp section, not only its card.
        String whatsapp_number = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
        if (whatsapp_number == null || whatsapp_number.equals("null") || whatsapp_number.equals(""))
            whatsappSupLayout.setVisibility(View.GONE);

        photoLayout.setBackground(AppUtils.getCardBackground());
        whatsappLayout.setBackground(AppUtils.getCardBackground());

        photoImageView.setColorFilter(MainActivity.selectedTabColor, PorterDuff.Mode.SRC_IN);
        whatsappImageView.setColorFilter(MainActivity.selectedTabColor, PorterDuff.Mode.SRC_IN);
        photoTextView.setTextColor(MainActivity.selectedTabColor);
        whatsappTextView.setTextColor(MainActivity.selectedTabColor);

        photoCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioTelveniaApplication.logEvent("MEDIA_selfie");
                // Goes through the parent fragment's child manager, so Back from the photo screen
                // pops back to this card screen.
                FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
                PhotoFragment detailFragment = PhotoFragment.newInstance();
                fragmentTransaction.replace(R.id.media_wrapper_anchor, detailFragment, PhotoFragment.TAG)
                        .addToBackStack(PhotoFragment.TAG)
                        .commit();
            }
        });

        whatsappCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioTelveniaApplication.logEvent("MEDIA_whatsapp");
                // The package check decides between opening the chat and sending the user to the
                // store listing.
                if (AppUtils.isAppInstalled(getContext(), "com.whatsapp")) {
                    // The number is read again at click time; when it is null or the text null,
                    // the click only logs the event.
                    String whatsapp_number = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
                    if (whatsapp_number != null && !whatsapp_number.equals("null")) {
                        // The number goes after a plus sign, so a stored 123456 yields a send link
                        // with phone=+123456; the view intent lets the system pick the handler.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+" + whatsapp_number));
                        startActivity(intent);
                    }
                } else {
                    // The toast is shown before trying the store, so the user sees it even when no
                    // store app exists.
                    Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // A device with no app for market links throws ActivityNotFoundException,
                    // which is only logged.
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

}
