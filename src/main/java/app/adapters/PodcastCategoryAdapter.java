/*
 * Shows podcast categories as list rows or grid cells and, when one is tapped, opens the podcast
 * list for that category. Category names are the keys of the TreeMap, so rows follow the map's key
 * order. Each bind takes the first podcast of a category for its image and description, and the
 * placeholder drawable chosen in the constructor serves as the error image for every row.
 * onCreateViewHolder stores the chosen layout in a field, and the holder constructor reads that
 * field to apply list-only styling.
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
import app.ui.MenuWrapperFragment;
import app.ui.PodcastListFragment2;
import app.ui.PodcastWrapperFragment;
import androidx.core.content.ContextCompat;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

public class PodcastCategoryAdapter extends RecyclerView.Adapter<PodcastCategoryAdapter.CategoryViewHolder> {

    /**
     * Column count from the caller: outside television builds, 1 selects the list row layout and
     * any other value selects the grid cell layout.
     */
    private int columns;
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<String> allCategoryNames = new ArrayList<>();
    /**
     * Maps each category name to its podcasts; bind reads only the first podcast of each list.
     */
    private TreeMap<String, ArrayList<Podcast>> categories;
    private final RadioXdevelInterface host;

    /**
     * With at least this many categories the launcher icon becomes the error image; with fewer,
     * the radio cover art is used.
     */
    public static final Integer GRID_THRESHOLD = 4;

    private Drawable placeholder;
    /**
     * Set by onCreateViewHolder just before the holder is built. The holder constructor compares
     * it to decide styling, so it must be assigned before any CategoryViewHolder is created.
     */
    private Integer layoutRes;

    public PodcastCategoryAdapter(TreeMap<String, ArrayList<Podcast>> categories, RadioXdevelInterface host, int columns) {
        this.categories = categories;
        this.categoryNames.addAll(this.categories.keySet());
        this.host = host;
        this.allCategoryNames.addAll(this.categoryNames);
        this.columns = columns;

        if(this.categoryNames.size() >= GRID_THRESHOLD) {
            // host is cast to MainActivity to reach resources, so the host passed in must be a
            // MainActivity.
            placeholder = (((MainActivity)host).getResources()).getDrawable(R.mipmap.ic_launcher);
        } else {
            // The station cover is preferred; the default audio cover is used when no cover bitmap
            // is available.
            Bitmap coverBitmap = RadioTelveniaApplication.getRadioResult().getCoverBitmap();
            if(coverBitmap == null)
                coverBitmap = RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap();

            placeholder = new BitmapDrawable((((MainActivity)host).getResources()), coverBitmap);
        }
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {

        final String cat = categoryNames.get(position);

        holder.bind(cat);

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

                    // The row position is captured when the row is bound, not when it is tapped,
                    // and is passed together with the whole category map.
                    PodcastListFragment2 fragment = PodcastListFragment2.newInstance(categories, position);

                    ft.replace(layoutTarget, fragment, PodcastListFragment2.TAG)
                            .addToBackStack(PodcastListFragment2.TAG)
                            .commit();
                }
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(MainActivity.isTelevision())
        {
            layoutRes = R.layout.fragment_podcast_category_item_tv;
        }
        else
        {
            if(columns == 1)
            {
                layoutRes = R.layout.fragment_podcast_category_item;
            }
            else
            {
                layoutRes = R.layout.fragment_podcast_category_item_2;
            }
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setCategories(TreeMap<String, ArrayList<Podcast>> categories) {
        this.categories = categories;
        // Names are rebuilt from the new map's keys, then every row is rebound.
        categoryNames = new ArrayList<String>(categories.keySet());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categoryNames.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;
        final AppCompatTextView descriptionView;
        final AppCompatTextView layerView;

        String categoryName;

        CategoryViewHolder(View view) {
            super(view);

            itemView = view;

            thumbnailView = view.findViewById(R.id.podcast_category_thumbnail_imageview);
            layerView = view.findViewById(R.id.podcast_category_layer);
            titleView = view.findViewById(R.id.podcast_category_title_textview);
            descriptionView = view.findViewById(R.id.podcast_category_description_textview);

            // layoutRes is unboxed for the comparison. Only the single-column row gets the list
            // text colour and, in the wide-thumbnail variant, a wider thumbnail.
            if(layoutRes == R.layout.fragment_podcast_category_item)
            {
                titleView.setTextColor(MainActivity.listTextColor);
                descriptionView.setTextColor(MainActivity.listTextColor);

                if(MainActivity.isWideThumbnailVersion())
                {
                    // The compound assignment truncates the result to int, e.g. 100 px becomes 178
                    // px.
                    thumbnailView.getLayoutParams().width*=1.78;
                }
            }

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(MainActivity.isTelevision())
                    {
                        // On focus, the highlight drawable is set on the overlay layer; resource 0
                        // removes the background when focus leaves.
                        layerView.setBackgroundResource(hasFocus ? R.drawable.focus_background: 0);
                    }
                }
            });
        }

        void bind(String catName) {
            this.categoryName = catName;

            String url = null;

            // The image source is the first podcast's categoryImage, falling back to its thumbnail
            // when that is empty text.
            if(categories.get(catName) != null && !categories.get(catName).isEmpty())
            {
                url = categories.get(catName).get(0).categoryImage;

                if(url.equals(""))
                    url = categories.get(catName).get(0).thumbnail;
            }

            // A missing URL is replaced by a fixed non-empty string before loading; if the load
            // fails, the constructor's placeholder is shown as the error image.
            if(TextUtils.isEmpty(url))
                url = "asd";

            Glide.with(itemView.getContext())
                    .load(url)
                    .diskCacheStrategy(AppUtils.getCacheStrategy())
                    .placeholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.grey_background))
                    .error(placeholder)
                    .into(thumbnailView);

            titleView.setText(catName);

            // The description is hidden first on each bind so a recycled row does not keep an
            // earlier category's text. It is shown only when the first podcast has a non-empty
            // description.
            descriptionView.setVisibility(View.GONE);
            if (categories.get(catName) != null && !categories.get(catName).isEmpty()) {
                String desc = categories.get(catName).get(0).categoryDescription;

                if(!desc.equals(""))
                {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(desc);
                }
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + categoryName + "'";
        }
    }
}
