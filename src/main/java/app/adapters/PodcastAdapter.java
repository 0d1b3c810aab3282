/*
 * Lists podcasts in a RecyclerView and decides on each tap whether to play audio, play or open
 * video, show a details or video-list screen, or open a link. Audio plays through the radio tab's
 * PlayFragment: the player is stopped, its playback lock is probed, and the podcast is placed in
 * RadioTelveniaApplication.configStore before the radio tab is selected. Detail and video-list
 * screens replace the menu tab's anchor inside its child fragment manager and go on the back
 * stack. visibleItems, copied from the constructor list, drives rows, taps and the lists passed to
 * the next screens.
 */
package app.adapters;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.integrations.AppUtils;
import app.integrations.Localization;
import app.radio.model.Podcast;
import app.ui.MenuWrapperFragment;
import app.ui.PlayFragment;
import app.ui.PodcastDetailsFragment;
import app.ui.PodcastVideoListFragment;

import com.squareup.picasso.Picasso;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import java.util.ArrayList;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.PodcastViewHolder> {

    private final ArrayList<Podcast> items;
    private ArrayList<Podcast> visibleItems = new ArrayList<>();
    final RadioXdevelInterface navigator;
    /**
     * Static flag set to true whenever an adapter is constructed.
     */
    public static boolean active = false;

    public PodcastAdapter(ArrayList<Podcast> items, RadioXdevelInterface navigator){
        this.items = items;
        this.navigator = navigator;
        this.visibleItems.addAll(items);
        active = true;
    }


    /**
     * Apre il podcast nel video player
     */
    private static void playVideoItem(final Podcast item){
        // Opens the video activity on the podcast's media URL with the localized video-on-demand
        // title.
        PlayVideoActivity.startVideo(MainActivity.getInstance(), item.media, Localization.getString("video_on_demand") );
    }

    /**
     * Riproduce il podcast
     */
    private void playAudioItem(final Podcast item){
        // The radio tab's PlayFragment is used without a null check, so it must exist before an
        // audio podcast is tapped.
        final PlayFragment frag = (PlayFragment) MainActivity.getInstance().findFragmentByTab(MainActivity.radioTabId);
        MyBass.instance.stop();
        frag.channelChangePending = true;
        // Se il lock è occupato, attende prima di cambiare canale
        boolean ok = frag.playbackLock.tryLock();
        long delay = 0;
        if(ok) {
            frag.playbackLock.unlock();
        }else{
            delay = 1100;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The podcast becomes the item the player reads, then video mode is cleared and
                // the radio tab is selected and refreshed so it plays.
                RadioTelveniaApplication.configStore = item;
                frag.setVideoModeFlag(false);
                navigator.selectTab(MainActivity.radioTabId);
                navigator.refreshTabs();
            }
        }, delay);
    }

    /**
     * Riproduce il video del Podcast o apre il link YouTube
     */
    private void openPodcastItem(final Podcast item){
        final PlayFragment frag = (PlayFragment) MainActivity.getInstance().findFragmentByTab(MainActivity.radioTabId);
        if(frag != null){
            MyBass.instance.stop();
            frag.stopVideo();
        }
        // Media URLs containing youtube.com go to openLink; other media start the in-app video
        // player 250 ms after playback is stopped.
        if(item.media.contains("youtube.com")) {
            navigator.openLink(item.media);
        }else{
            new Handler().postDelayed(()->{
                playVideoItem(item);
            }, 250);
        }
    }

    public class PodcastViewHolder extends RecyclerView.ViewHolder {

        Podcast item;
        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;
        final AppCompatTextView contentView;

        PodcastViewHolder(View v) {
            super(v);
            itemView = v;
            thumbnailView = itemView.findViewById(R.id.podcast_thumbnail_imageview);
            titleView = itemView.findViewById(R.id.podcast_title_textview);
            contentView = itemView.findViewById(R.id.podcast_content_textview);
            titleView.setTextColor(MainActivity.listTextColor);
            contentView.setTextColor(MainActivity.listTextColor);
            if(MainActivity.isAlternateLayout()){
                // Under the alternate layout the thumbnail is widened, for example a width of 100
                // becomes 178, with the result truncated to an int.
                thumbnailView.getLayoutParams().width *= 1.78;
            }
        }

        void bind(Podcast item) {
            this.item = item;
            String imgUrl = item.thumbnail;
            // Falls back to the full image when thumbnail is empty or the literal text null; the
            // launcher icon shows if loading fails.
            if(imgUrl.equals("") || imgUrl.equals("null")){
                imgUrl = item.image;
            }

            Picasso.with(itemView.getContext())
                    .load(imgUrl)
                    .transform(AppUtils.getImageTransformation())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(thumbnailView);
            titleView.setText(item.title);
            if(TextUtils.isEmpty(item.shortDescription)) {
                contentView.setVisibility(View.GONE);
            }else {
                // Set VISIBLE explicitly because a recycled holder may still be GONE from an item
                // with no short description.
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(item.shortDescription);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.title + "'";
        }
    }

    @Override
    public void onBindViewHolder(final PodcastViewHolder holder, final int position) {
        holder.bind(visibleItems.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null) {
                    // Reads visibleItems at the position captured when this row was bound.
                    Podcast item = visibleItems.get(position);
                    FragmentTransaction transaction;
                    Fragment fragment;
                    String tag;
                    // Items with media play directly when they have no description, as video or
                    // audio by their type; with a description they open the details screen on
                    // visibleItems at this position.
                    if(!TextUtils.isEmpty(item.media)){
                        RadioTelveniaApplication.logEvent("PODCAST_display_details");
                        if(item.description.equals("")) {
                            if (item.type.contains("video")) {
                                openPodcastItem(item);
                            } else {
                                // Publishes the current list to the details screen's static field
                                // before audio starts.
                                PodcastDetailsFragment.podcastList = visibleItems;
                                playAudioItem(item);
                            }
                        }else{
                            transaction = wrapperFragment().getChildFragmentManager().beginTransaction();
                            fragment = PodcastDetailsFragment.newInstance(visibleItems, position);
                            tag = PodcastDetailsFragment.TAG;
                            transaction.replace(wrapperAnchor(), fragment, tag).addToBackStack(tag).commit();
                        }
                    }else if(!item.getVideoPodcasts().isEmpty()) {
                        RadioTelveniaApplication.logEvent("PODCAST_video_display_details");
                        transaction = wrapperFragment().getChildFragmentManager().beginTransaction();
                        fragment = PodcastVideoListFragment.newInstance(visibleItems, position);
                        tag = PodcastVideoListFragment.logTag;
                        transaction.replace(wrapperAnchor(), fragment, tag).addToBackStack(tag).commit();
                    }else {
                        if (TextUtils.isEmpty(item.media) && !TextUtils.isEmpty(item.link)){
                            RadioTelveniaApplication.logEvent("PODCAST_video_display_details");
                            // The link is opened 250 ms later, and only when it is not the literal
                            // text null.
                            if(!item.link.equals("") && !item.link.equals("null")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        navigator.openLink(item.link);
                                    }
                                }, 250);
                            }
                        }
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    // the wrapper tab whose child fragment manager shows the opened podcast
    Fragment wrapperFragment() {
        return (MenuWrapperFragment)navigator.findFragmentByTab(MainActivity.menuTabId);
    }

    /**
     * View id inside the menu wrapper that opened podcast screens replace.
     */
    int wrapperAnchor() {
        return R.id.menu_wrapper_anchor;
    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_podcast_item, container, false);
        return new PodcastViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Replaces visibleItems' contents with a copy of the given list and rebinds every row; items
     * stays as first passed.
     */
    public void updateItems(ArrayList<Podcast> items) {
        this.visibleItems.clear();
        this.visibleItems.addAll(items);
        this.notifyDataSetChanged();
    }
}
