/*
 * Lists video podcasts as thumbnail-and-title rows and plays the one tapped. A tap first stops the
 * app's audio player and any video in the PlayFragment found under the radio tab. Urls that pass
 * the site substring check then go to the listener's openLink. Any other url starts
 * PlayVideoActivity after a 250 ms delay, with a title read from Localization. The listener serves
 * both as the interface and, cast to Context, as the context that starts the activity.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.integrations.AppUtils;
import app.integrations.Localization;
import app.radio.model.VideoPodcast;
import app.ui.PlayFragment;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.utils.MyBass;

import java.util.ArrayList;

public class PodcastVideoAdapter extends RecyclerView.Adapter<PodcastVideoAdapter.VideoViewHolder> {

    private final ArrayList<VideoPodcast> items;
    private final RadioXdevelInterface listener;

    public PodcastVideoAdapter(ArrayList<VideoPodcast> items, RadioXdevelInterface listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Stops the player, then opens the YouTube link or plays the video
     */
    private void playVideo(final VideoPodcast item) {
        // Stopping happens only when the radio tab's fragment is found. If it is null, audio is
        // left as it is, and the video is still opened.
        PlayFragment frag = (PlayFragment) listener.findFragmentByTab(MainActivity.radioTabId);
        if (frag != null) {
            // Both the audio player and the fragment's video are stopped before the new video
            // starts, so the two do not play over each other.
            MyBass.instance.stop();
            frag.stopVideo();
        }
        // This is a plain substring test, so a url containing the text anywhere, even in its
        // query, takes the link branch.
        if (item.url.contains("youtube.com")) {
            listener.openLink(item.url);
        } else {
            // Handler() binds to the calling thread's looper, which is the main thread here
            // because this runs from a click. The delay is a fixed 250 ms before launch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener must really be a Context, such as the activity, for this cast.
                    // The title is null when Localization has no web player settings loaded.
                    PlayVideoActivity.startVideo((Context) listener, item.url, Localization.getString("video_on_demand"));
                }
            }, 250);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoPodcast item;
        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;

        VideoViewHolder(View v) {
            super(v);
            itemView = v;
            thumbnailView = itemView.findViewById(R.id.podcast_video_thumbnail_imageview);
            titleView = itemView.findViewById(R.id.podcast_video_title_textview);
            titleView.setTextColor(MainActivity.listTextColor);
        }

        void bind(VideoPodcast item) {
            this.item = item;
            Glide.with(itemView.getContext())
                    .load(item.image)
                    .diskCacheStrategy(AppUtils.getCacheStrategy())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(thumbnailView);
            titleView.setText(item.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.title + "'";
        }
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        holder.bind(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard is needed because playVideo dereferences listener at once.
                if (listener != null) {
                    playVideo(holder.item);
                }
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_podcast_video_item, container, false);
        return new VideoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
