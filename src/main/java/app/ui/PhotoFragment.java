/*
 * PhotoHelper, created with this fragment in onCreate, shows the dialog for getting a photo and
 * later turns onActivityResult data into a bitmap. When a bitmap comes back, the navigation logo
 * from the loaded radio result is drawn over it and the result is kept in photoBitmap. The save
 * and share buttons read photoBitmap, and onCreateView reapplies it when the view is rebuilt.
 * photoBitmap lives only on the fragment instance, not in saved state, so a newly created instance
 * starts without a photo.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.integrations.AppUtils;
import app.integrations.PhotoHelper;

import com.google.android.material.snackbar.Snackbar;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

/**
 * Selfie screen: take or pick a photo, the station logo is drawn on it, then save or share it
 */
public class PhotoFragment extends Fragment {
    public static final String TAG = PhotoFragment.class.getSimpleName();

    PhotoHelper photoHelper;
    AppCompatImageView photoImageView;
    /**
     * Null until a photo arrives, and the save and share buttons ignore taps until then.
     */
    Bitmap photoBitmap;
    View rootView;

    public PhotoFragment() {
    }

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, because both the take button and
        // onActivityResult need it.
        photoHelper = new PhotoHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);

        photoImageView = rootView.findViewById(R.id.photo_imageview);
        AppCompatButton takeButton = rootView.findViewById(R.id.photo_take_button);
        AppCompatButton saveButton = rootView.findViewById(R.id.photo_save_button);
        AppCompatButton shareButton = rootView.findViewById(R.id.photo_share_button);

        takeButton.setOnClickListener(v -> photoHelper.showPhotoDialog());

        saveButton.setOnClickListener(v -> {
            if (photoBitmap != null) {
                // The snackbar appears only when saveBitmap returns non-null, so a failed save
                // shows nothing.
                if (PhotoHelper.saveBitmap(photoBitmap, getContext()) != null) {
                    Snackbar.make(rootView, R.string.photo_saved_snack_msg, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        shareButton.setOnClickListener(v -> {
            if (photoBitmap != null) {
                AppUtils.shareBitmap(getContext(), photoBitmap, "#SampleStation");
            }
        });

        // Restores the photo when the view is rebuilt while this fragment instance survives, for
        // example on return from the back stack.
        if (photoBitmap != null) {
            photoImageView.setImageBitmap(photoBitmap);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null bitmap leaves the current photo and view unchanged.
        Bitmap photo = photoHelper.handleActivityResult(requestCode, resultCode, data).getBitmap();
        if (photo != null) {
            Bitmap logo = RadioTelveniaApplication.getRadioResult().getNavigationLogoBitmap();
            // Without a logo, the photo is kept as it is.
            photoBitmap = logo != null ? PhotoHelper.overlayBitmap(photo, logo) : photo;
            photoImageView.setImageBitmap(photoBitmap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back button and title belong to the activity layout, so they are set again each time
        // this fragment resumes.
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        backButton.setVisibility(View.VISIBLE);
        AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
        title.setText(R.string.photo_dialog_take_a_photo);
    }
}
