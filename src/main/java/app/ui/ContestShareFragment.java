/*
 * Shows an image generated from the two strings passed through newInstance and lets the user save
 * it or share it. onCreate reads the arguments, and onCreateView builds mergedBitmap once and
 * wires the save, share and image-tap actions. onResume then sets how enabled each button looks.
 * Saving is tracked through savedFile, savedGenerationId and savedToGallery. A bitmap whose
 * generation id matches the last saved one is not written again, its save icon is greyed, and the
 * tap dialog offers to open the saved file instead.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.integrations.AppUtils;
import app.integrations.PhotoHelper;
import core.RadioXdevelInterface;

import com.google.android.material.snackbar.Snackbar;
import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.io.File;
import java.util.Objects;

public class ContestShareFragment extends Fragment {
    public static final String TAG = ContestShareFragment.class.getSimpleName();
    private String param1, param2;
    private RadioXdevelInterface listener;
    PhotoHelper photoHelper;
    ImageView mergedImageView;
    Bitmap mergedBitmap;
    AppCompatImageButton saveButton, shareButton;
    AppCompatButton shareBottomButton;
    View rootView;

    /**
     * savedToGallery is always the inverse of the save button's enabled state and is set only in
     * setSaveButtonEnabled. savedFile is the last file written, and savedGenerationId is the
     * bitmap generation id it was written from.
     */
    Boolean savedToGallery;
    File savedFile;
    Integer savedGenerationId;

    private void shareImage() {
        // Does nothing until the bitmap exists; both the top share icon and the bottom share
        // button route here.
        if (mergedBitmap == null) return;
        AppUtils.shareBitmap(getContext(), mergedBitmap, "#SampleStation");
    }

    private void setSaveButtonEnabled(Boolean enabled) {
        // Stops clicks and greys the icon with a SRC_IN tint, but leaves the view's enabled flag
        // untouched.
        saveButton.setClickable(enabled);
        saveButton.setColorFilter(enabled ? MainActivity.iconTintColor : ContextCompat.getColor(getContext(), R.color.grey), PorterDuff.Mode.SRC_IN);
        // The saved flag is derived from the button state, so disabling the save button is what
        // marks the image as saved for the dialog and the snackbar.
        savedToGallery = !enabled;
    }

    private void setShareButtonEnabled(Boolean enabled) {
        shareButton.setClickable(enabled);
        shareButton.setColorFilter(enabled ? MainActivity.iconTintColor : ContextCompat.getColor(getContext(), R.color.grey), PorterDuff.Mode.SRC_IN);
    }

    private Boolean isSavedToGallery() {
        return savedToGallery;
    }

    private void showImageOptions() {
        if (mergedBitmap == null) return;

        // The first entry depends on the saved flag: it opens the saved image if already saved,
        // and saves it otherwise. The positions 0 and 1 here must match the cases in the switch
        // below.
        String[] options = new String[]{
                getString(isSavedToGallery() ? R.string.photo_dialog_diplay_in_galley : R.string.photo_dialog_save_into_gallery),
                getString(R.string.photo_dialog_share_with_other)
        };
        Context context = getContext();
        // Throws NullPointerException at once if the fragment has no context when the image is
        // tapped.
        Objects.requireNonNull(context);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.photo_dialog_image_option_title)
                .setIcon(R.mipmap.ic_launcher)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry in options; any other value only
                        // cancels the dialog.
                        switch (which) {
                            case 0:
                                if (isSavedToGallery()) {
                                    PhotoHelper.openImage(getContext(), savedFile);
                                } else {
                                    saveImage();
                                }
                                break;
                            case 1:
                                AppUtils.shareBitmap(getContext(), mergedBitmap, "#SampleStation");
                                break;
                            default:
                                dialog.cancel();
                        }
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Stores the two strings under param1 and param2 so that onCreate can read them back from the
     * arguments.
     */
    public static ContestShareFragment newInstance(String param1, String param2) {
        ContestShareFragment fragment = new ContestShareFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void saveImage() {
        // Saves only when there is a bitmap that has not already been saved in its current state.
        // A null savedGenerationId means nothing has been saved yet, and a different
        // getGenerationId means the pixels changed since. Example: if the image was saved at
        // generation 7 and is still 7, a second tap does nothing.
        if (mergedBitmap != null && (savedGenerationId == null || mergedBitmap.getGenerationId() != savedGenerationId)) {
            savedFile = PhotoHelper.saveBitmap(mergedBitmap, getContext());
            // A null result counts as a failed save: the generation id stays unrecorded and the
            // save button stays enabled, so the user can try again.
            if (savedFile == null) {
                return;
            }
            savedGenerationId = mergedBitmap.getGenerationId();
            setSaveButtonEnabled(false);

            Snackbar
                .make(rootView, R.string.photo_saved_snack_msg, Snackbar.LENGTH_SHORT)
                .setAction(R.string.photo_saved_snack_action_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the saved flag again when the snackbar action is clicked before
                        // opening savedFile.
                        if (isSavedToGallery()) {
                            PhotoHelper.openImage(getContext(), savedFile);
                        }
                    }
                }).show();
        }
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
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        photoHelper = new PhotoHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_kisskiss_a_te_contest_merge, container, false);

        mergedImageView = rootView.findViewById(R.id.kisskiss_merged_imageview);
        saveButton = rootView.findViewById(R.id.kisskiss_save_imagebutton);
        shareButton = rootView.findViewById(R.id.kisskiss_share_imagebutton);
        shareBottomButton = rootView.findViewById(R.id.kisskiss_a_te_share_bottom_button);

        // Built once per view creation from the application context and the two argument strings.
        // If the result is null, share, save and the image-tap dialog all return without acting.
        mergedBitmap = PhotoHelper.createThankYouImage(RadioTelveniaApplication.getAppContext(), param1, param2);

        // This initial tint is replaced in onResume by the enabled or grey colour.
        saveButton.setColorFilter(MainActivity.listTextColor, PorterDuff.Mode.SRC_IN);
        shareButton.setColorFilter(MainActivity.listTextColor, PorterDuff.Mode.SRC_IN);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        shareBottomButton.setBackgroundColor(MainActivity.textColor);
        shareBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        mergedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions();
            }
        });
        mergedImageView.setImageBitmap(mergedBitmap);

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
        // Applies the same already-saved test as saveImage, so on returning to the screen the save
        // icon stays grey for an unchanged saved image and is enabled otherwise.
        setSaveButtonEnabled(mergedBitmap != null && (savedGenerationId == null || mergedBitmap.getGenerationId() != savedGenerationId));
        setShareButtonEnabled(mergedBitmap != null);
        setShareBottomEnabled(mergedBitmap != null);
    }

    public void setShareBottomEnabled(boolean enabled) {
        // The overlay covers the bottom button while it is disabled and is GONE once enabled;
        // rootView must already be inflated.
        AppCompatTextView overlay = (AppCompatTextView) rootView.findViewById(R.id.kisskiss_a_te_share_button_overlay);
        shareBottomButton.setEnabled(enabled);
        overlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
