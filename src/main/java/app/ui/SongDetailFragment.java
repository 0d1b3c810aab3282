/*
 * Shows one song's cover, title, artist and a joined album line, with a button to add or remove
 * the song from favourites. newInstance puts the song and the show-favourite flag in the
 * arguments, and onCreate reads them back. onCreateView uses song without checking it, so the
 * fragment must be built through newInstance. A tap on the favourite button switches the song's
 * favourite state through Song's own methods, redraws the icon, and tells the host to refresh its
 * favourites. A tap on the cover opens the song's track link through the host.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.radio.model.Song;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;

public class SongDetailFragment extends Fragment {

    private RadioXdevelInterface callback;
    private Song song;
    private Boolean showFavorite;
    private AppCompatImageButton favoriteButton;

    /**
     * putBoolean takes a primitive, so showFavorite must be non-null or this call throws while
     * unboxing.
     */
    public static SongDetailFragment newInstance(Song song, Boolean showFavorite) {
        SongDetailFragment fragment = new SongDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", song);
        args.putBoolean("param2", showFavorite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            callback = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, song stays null, and onCreateView would fail on its first field
        // access.
        if (getArguments() != null) {
            song = (Song) getArguments().getSerializable("param1");
            showFavorite = getArguments().getBoolean("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_detail, container, false);

        AppCompatImageView coverImageView = rootView.findViewById(R.id.song_detail_cover_imageview);
        AppCompatTextView titleTextView = rootView.findViewById(R.id.song_detail_title_textview);
        AppCompatTextView artistTextView = rootView.findViewById(R.id.song_detail_artist_textview);
        AppCompatTextView albumTextView = rootView.findViewById(R.id.song_detail_album_textview);
        favoriteButton = rootView.findViewById(R.id.song_detail_favorite_imagebutton);

        titleTextView.setTextColor(MainActivity.listTextColor);
        artistTextView.setTextColor(MainActivity.listTextColor);
        albumTextView.setTextColor(MainActivity.listTextColor);
        titleTextView.setText(song.title);
        artistTextView.setText(song.artist);
        // album, label and year, the ones the song has
        StringBuilder album = new StringBuilder();
        for (String info : new String[]{song.album, song.label, song.year}) {
            // Empty values and the literal text "null" are skipped. For example, album "X", label
            // "null" and year "1999" give "X - 1999".
            if (!TextUtils.isEmpty(info) && !info.equals("null")) {
                // The separator is added only once a value is already in the builder, so the line
                // never starts with " - ".
                album.append(album.length() > 0 ? " - " : "").append(info);
            }
        }
        albumTextView.setText(album);

        // The cover URL comes first and the image field is the fallback. When both are empty
        // nothing is loaded, and the view keeps whatever the layout gives it.
        String coverUrl = TextUtils.isEmpty(song.coverUrl) ? song.image : song.coverUrl;
        if (!TextUtils.isEmpty(coverUrl)) {
            Picasso.with(getContext()).load(coverUrl).into(coverImageView);
        }
        // The cover is clickable only when a track link exists, so an empty link never reaches
        // openLink.
        if (!TextUtils.isEmpty(song.trackViewUrl)) {
            coverImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.openLink(song.trackViewUrl);
                }
            });
        }

        // GONE takes the button out of the layout, unlike INVISIBLE, which would keep its space.
        favoriteButton.setVisibility(showFavorite ? View.VISIBLE : View.GONE);
        favoriteButton.setColorFilter(MainActivity.iconTintColor);
        updateFavoriteButton();
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read on every tap, so repeated taps alternate between
                // adding and removing.
                if (song.isFavorite()) {
                    song.removeFromFavorites(getContext());
                } else {
                    song.addToFavorites(getContext());
                }
                updateFavoriteButton();
                // The icon is updated before the host refreshes, and the host is told so that
                // favourite lists elsewhere pick up the change.
                callback.refreshFavorites();
            }
        });

        return rootView;
    }

    /**
     * Picks the filled or outlined heart from the song's current favourite state. It must run
     * after favoriteButton has been found in onCreateView.
     */
    private void updateFavoriteButton() {
        favoriteButton.setImageResource(song.isFavorite() ? R.drawable.ic_ms_heart : R.drawable.ic_ms_heart_outline);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
