/*
 * Binds songs to rows that show a cover loaded by Glide plus the artist and title, and routes taps
 * and long presses to the shared listener. The two-argument constructor turns both flags on. The
 * four-argument one lets a caller turn off long-press deletion and change the flag that openItem
 * receives. A long press in favourites mode hands the whole holder to confirmDeleteSong, leaving
 * the removal to the listener, which can then call updateItems or setSongs to swap the list and
 * redraw.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.integrations.AppUtils;
import app.radio.model.Song;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import java.util.ArrayList;

/**
 * Song rows of the favourites list (long press deletes) and of the last songs list
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.SongViewHolder> {

    private ArrayList<Song> items;
    private final RadioXdevelInterface listener;
    // handed to openItem with the tapped song
    private final Boolean showFavorite;
    /**
     * Enables long-press deletion. When it is false, long presses are left unconsumed.
     */
    private final boolean favoritesMode;

    public FavoritesAdapter(ArrayList<Song> items, RadioXdevelInterface listener) {
        // Defaults: the favourite flag is passed as true and long-press deletion is on.
        this(items, listener, true, true);
    }

    public FavoritesAdapter(ArrayList<Song> items, RadioXdevelInterface listener, boolean showFavorite, boolean favoritesMode) {
        this.items = items;
        this.listener = listener;
        // The primitive boolean is boxed into the Boolean field that is later handed to openItem.
        this.showFavorite = showFavorite;
        this.favoritesMode = favoritesMode;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        Song item;
        final View itemView;
        final AppCompatImageView coverView;
        final AppCompatTextView artistView;
        final AppCompatTextView titleView;

        SongViewHolder(View v) {
            super(v);
            itemView = v;
            coverView = itemView.findViewById(R.id.favorite_cover_imageview);
            artistView = itemView.findViewById(R.id.favorite_artist_textview);
            titleView = itemView.findViewById(R.id.favorite_title_textview);
            artistView.setTextColor(MainActivity.tabIndicatorColor);
            titleView.setTextColor(MainActivity.listTextColor);
        }

        void bind(Song item) {
            this.item = item;
            Glide.with(itemView.getContext())
                    .load(item.coverUrl)
                    .diskCacheStrategy(AppUtils.getCacheStrategy())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(coverView);
            artistView.setText(item.artist);
            titleView.setText(item.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.artist + " " + item.title + "'";
        }
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        holder.bind(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.openItem(holder.item, showFavorite);
                }
            }
        });
        // Returning true consumes the long press, so no click fires when the finger lifts. With
        // favoritesMode off it returns false, so the ordinary click still runs afterwards and
        // opens the song.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (favoritesMode && listener != null) {
                    // The holder is passed rather than only the song, so the listener gets both
                    // the bound song and its row.
                    listener.confirmDeleteSong(holder);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_favorite_item, container, false);
        return new SongViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps in the given list reference without copying it and redraws all rows. Later edits to
     * that list show only after another notify.
     */
    public void updateItems(ArrayList<Song> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Same as updateItems. It exists as a second name for the same swap-and-redraw.
     */
    public void setSongs(ArrayList<Song> songs) {
        updateItems(songs);
    }
}
