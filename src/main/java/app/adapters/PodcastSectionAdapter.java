/*
 * Lists podcast sections, each grouping categories of podcasts, and on tap opens a category screen
 * holding that section's categories. Section names are the outer TreeMap's keys, in the map's key
 * order. Bind derives each section's image from its first category and podcast, with fallbacks,
 * and the constructor's placeholder serves as the error image. onCreateViewHolder picks the list
 * or grid layout from the section count and the podcast view's grid setting, storing the choice in
 * a field the holder constructor reads.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.integrations.AppUtils;
import core.RadioXdevelInterface;
import app.radio.model.Podcast;
import app.radio.model.RadioView;
import app.ui.MenuWrapperFragment;
import app.ui.PodcastCategoryFragment4;
import app.ui.PodcastWrapperFragment;
import androidx.core.content.ContextCompat;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

public class PodcastSectionAdapter extends RecyclerView.Adapter<PodcastSectionAdapter.SectionViewHolder> {

    private ArrayList<String> sectionNames = new ArrayList<>();
    private ArrayList<String> allSectionNames = new ArrayList<>();
    /**
     * Maps each section name to a map of category name to podcasts; the inner map is what a tap
     * hands to the category screen.
     */
    private TreeMap<String, TreeMap<String, ArrayList<Podcast>>> sections;
    public static final Integer GRID_THRESHOLD = 4;
    private final RadioXdevelInterface host;
    /**
     * Error image for all rows: the launcher icon when there are at least GRID_THRESHOLD sections,
     * otherwise the cover art.
     */
    private Drawable placeholder;
    private Integer layoutRes;

    public PodcastSectionAdapter(TreeMap<String, TreeMap<String, ArrayList<Podcast>>> sections, RadioXdevelInterface host) {
        this.sections = sections;
        this.sectionNames.addAll(this.sections.keySet());
        this.host = host;
        this.allSectionNames.addAll(this.sectionNames);
        if(this.sectionNames.size() >= GRID_THRESHOLD) {
            placeholder = (((MainActivity) host).getResources()).getDrawable(R.mipmap.ic_launcher);
        } else {
            Bitmap coverBitmap = RadioTelveniaApplication.getRadioResult().getCoverBitmap();
            if(coverBitmap == null)
                coverBitmap = RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap();

            placeholder = new BitmapDrawable(((MainActivity) host).getResources(), coverBitmap);
        }
    }

    @Override
    public void onBindViewHolder(final SectionViewHolder holder, final int position) {
        final String section = sectionNames.get(position);

        holder.bind(section);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != host) {
                    FragmentTransaction ft;
                    int layoutTarget;

                    if(MainActivity.isPodcastVersion())
                    {
                        PodcastWrapperFragment podcastWrapperFragment = (PodcastWrapperFragment) host.findFragmentByTab(MainActivity.podcastTabId);

                        ft = podcastWrapperFragment.getChildFragmentManager().beginTransaction();
                        layoutTarget = R.id.podcast_wrapper_anchor;
                    }
                    else
                    {
                        MenuWrapperFragment menuWrapperFragment = (MenuWrapperFragment) host.findFragmentByTab(MainActivity.menuTabId);

                        ft = menuWrapperFragment.getChildFragmentManager().beginTransaction();
                        layoutTarget = R.id.menu_wrapper_anchor;
                    }

                    // The section name is captured at bind time, and its categories are looked up
                    // in the sections map current at the moment of the tap.
                    PodcastCategoryFragment4 fragment = PodcastCategoryFragment4.newInstanceWithCategories(sections.get(section));

                    ft.replace(layoutTarget, fragment, PodcastCategoryFragment4.TAG)
                            .addToBackStack(PodcastCategoryFragment4.TAG)
                            .commit();
                }
            }
        });
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The list row is used only when there are at least four sections and the podcast view
        // does not ask for a grid. For example, 3 sections always get the grid cell, while 5
        // sections get the list row unless showGrid is true.
        RadioView radioView = RadioTelveniaApplication.getRadioResult().getPodcastItem();

        if(sectionNames.size() >= GRID_THRESHOLD && !radioView.showGrid)
        {
            layoutRes = R.layout.fragment_podcast_category_item;
        }
        else
        {
            layoutRes = R.layout.fragment_podcast_category_item_2;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new SectionViewHolder(view);
    }

    public void setSections(TreeMap<String, TreeMap<String, ArrayList<Podcast>>> sections) {
        this.sections = sections;
        // Names are rebuilt from the new keys and every row is rebound. The layout is chosen again
        // only for holders created after this.
        sectionNames = new ArrayList<String>(sections.keySet());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sectionNames.size();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;

        String sectionName;

        SectionViewHolder(View view) {
            super(view);

            itemView = view;

            thumbnailView = view.findViewById(R.id.podcast_category_thumbnail_imageview);
            titleView = view.findViewById(R.id.podcast_category_title_textview);

            // Only the list row gets the list text colour and, in the wide-thumbnail variant, a
            // thumbnail 1.78 times wider, truncated to int.
            if(layoutRes == R.layout.fragment_podcast_category_item)
            {
                titleView.setTextColor(MainActivity.listTextColor);

                if(MainActivity.isWideThumbnailVersion())
                {
                    thumbnailView.getLayoutParams().width*=1.78;
                }
            }
        }

        void bind(String section) {
            this.sectionName = section;

            String url = null;

            if(sections.get(section) != null && !sections.get(section).isEmpty())
            {
                // The section image comes from the first podcast of its first category
                String category = (String)sections.get(section).keySet().toArray()[0];

                // Falls back from the main category image to the category image and then to the
                // podcast thumbnail, each step taken only when the previous value is empty text.
                url = sections.get(section).get(category).get(0).mainCategoryImage;

                if(url.equals(""))
                    url = sections.get(section).get(category).get(0).categoryImage;

                if(url.equals(""))
                    url = sections.get(section).get(category).get(0).thumbnail;

            }

            // Without an image URL, a fixed non-empty string is loaded instead, and a failed load
            // shows the placeholder.
            if(url == null || TextUtils.isEmpty(url))
                url = "asd";

            Glide.with(itemView.getContext())
                    .load(url)
                    .diskCacheStrategy(AppUtils.getCacheStrategy())
                    .placeholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.grey_background))
                    .error(placeholder)
                    .into(thumbnailView);

            titleView.setText(section);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + sectionName + "'";
        }
    }
}
