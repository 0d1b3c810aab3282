/*
 * Lists news categories in a RecyclerView, one row per key of a TreeMap from category name to news
 * items, with a cover image and the name. Rows follow the map's sorted key order, which
 * categoryKeys copies, and onBindViewHolder reads both the key and the items for a position from
 * that same order. A tap either opens a single-item category straight in the pager or pushes a
 * news list for the category into the menu tab's child fragment manager. The static cover helpers
 * are also used by NewsAdapter to choose a row image.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.integrations.AppUtils;
import app.radio.model.NewsItem;
import app.ui.MenuWrapperFragment;
import app.ui.NewsListFragment;
import app.ui.NewsPagerFragment;

import com.squareup.picasso.Picasso;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

public class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryAdapter.NewsCategoryViewHolder> {

    private TreeMap<String, ArrayList<NewsItem>> categories;
    /**
     * Sorted copy of the map's keys; position n in the list means the n-th key. getItemCount reads
     * this list.
     */
    private ArrayList<String> categoryKeys = new ArrayList<>();
    private ArrayList<String> visibleKeys = new ArrayList<>();
    private final RadioXdevelInterface navigator;
    private String sourceTitle;
    private Drawable placeholder;

    public NewsCategoryAdapter(TreeMap<String, ArrayList<NewsItem>> items, RadioXdevelInterface navigator, String sourceTitle){
        this.categories = items;
        categoryKeys.addAll(items.keySet());
        this.navigator = navigator;
        this.visibleKeys.addAll(categoryKeys);
        this.sourceTitle = sourceTitle;
        Bitmap placeholderIcon = RadioTelveniaApplication.getRadioResult().getNewsBitmap();
        if (placeholderIcon == null){
            placeholderIcon = RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap();
        }
        // The cast requires navigator to be a MainActivity.
        placeholder = new BitmapDrawable(((MainActivity)navigator).getResources(),placeholderIcon);
    }

    public class NewsCategoryViewHolder extends RecyclerView.ViewHolder {
        String category;
        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;
        NewsCategoryViewHolder(View v) {
            super(v);
            itemView = v;
            thumbnailView = itemView.findViewById(R.id.news_category_thumbnail_imageview);
            titleView = itemView.findViewById(R.id.news_category_title_textview);
            titleView.setTextColor(MainActivity.listTextColor);
            if(MainActivity.isTelevision()) {
                // On a television the thumbnail container spans the full width and the row's
                // children stack vertically.
                itemView.findViewById(R.id.item_thumbnail_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout) itemView.findViewById(R.id.item_layout)).setOrientation(LinearLayout.VERTICAL);
            }
        }

        void bind(String category) {
            this.category = category;
            // The category row shows the first non-empty cover among all its items, not just the
            // first item's.
            String url = NewsCategoryAdapter.firstCoverUrl(categories.get(category), true);
            // Picasso throws on an empty path, so an empty URL is swapped for a non-empty string
            // and the failed load ends on the error drawable.
            if(TextUtils.isEmpty(url)){
                url = "asd";
            }
            Picasso.with(itemView.getContext())
                    .load(url)
                    .transform(AppUtils.getImageTransformation())
                    .placeholder(R.drawable.grey_background)
                    .error(placeholder)
                    .into(thumbnailView);
            titleView.setText(category);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + category + "'";
        }
    }

    @Override
    public void onBindViewHolder(final NewsCategoryViewHolder holder, final int position) {
        // Both this lookup and categoryKeys come from the same map's key set in sorted order, so
        // key and the bound category name match for a given position.
        String key = (String) categories.keySet().toArray()[position];
        final ArrayList<NewsItem> items = categories.get(key);
        holder.bind(categoryKeys.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A category with at most one item, under the alternate layout, skips the list
                // screen and opens its items in the pager at index 0.
                if(items!=null && items.size() <= 1 && MainActivity.isAlternateLayout()) {
                    navigator.showFragment(NewsPagerFragment.newInstance(items, 0, -1, "", sourceTitle));
                }else if (navigator != null) {
                    Fragment menuFragment = (MenuWrapperFragment)navigator.findFragmentByTab(MainActivity.menuTabId);
                    if (menuFragment != null) {
                        FragmentTransaction transaction = menuFragment.getChildFragmentManager().beginTransaction();
                        Fragment fragment = NewsListFragment.newInstance(categories, position, sourceTitle);
                        String tag = NewsListFragment.TAG;
                        // Added to the back stack under the list's TAG, so Back returns from the
                        // news list to this category list.
                        transaction.replace(R.id.menu_wrapper_anchor, fragment, tag).addToBackStack(tag).commit();
                    }
                }
            }
        });
    }

    @Override
    public NewsCategoryViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_news_category_item, container, false);
        return new NewsCategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return categoryKeys.size();
    }

    /**
     * Returns the YouTube thumbnail address when the embed URL holds a YouTube embed id; otherwise
     * imageUrl, or an empty string when that is empty too. An embed URL that yields no id, or an
     * empty id, also falls back to imageUrl.
     */
    public static String getCoverUrl(NewsItem item) {
        String coverUrl = "";
        if(!TextUtils.isEmpty(item.embedUrl)) {
            String youtubeId = extractYoutubeId(item.embedUrl);
            if (youtubeId != null && !TextUtils.isEmpty(youtubeId)) {
                coverUrl = "https://i.ytimg.com/vi/" + youtubeId + "/hqdefault.jpg";
            } else {
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    coverUrl = item.imageUrl;
                }
            }
        }else {
            if (!TextUtils.isEmpty(item.imageUrl)) {
                coverUrl = item.imageUrl;
            }
        }
        return coverUrl;
    }

    /**
     * With recursive true, walks the items and returns the first non-empty cover, or an empty
     * string when none has one or the list is empty. With recursive false, only the first item is
     * checked, and an empty list throws IndexOutOfBoundsException.
     */
    static String firstCoverUrl(ArrayList<NewsItem> items, Boolean recursive){
        String coverUrl = "";
        if(recursive) {
            for (NewsItem item : items) {
                coverUrl = getCoverUrl(item);
                if (!TextUtils.isEmpty(coverUrl)) {
                    break;
                }
            }
        }else{
            coverUrl = getCoverUrl(items.get(0));
        }
        return coverUrl;
    }

    private static String extractYoutubeId(String videoUrl){
        // Only the form with the www host is matched; any other embed URL returns null and the
        // caller falls back to imageUrl.
        int start = videoUrl.indexOf("www.youtube.com/embed/");
        if (start < 0) {
            return null;
        }
        // 22 is the length of the marker, so the substring starts at the id; anything after a
        // question mark is dropped, as in abc123?rel=0 giving abc123.
        return videoUrl.substring(start + 22, videoUrl.length()).split("\\?")[0];
    }

    /**
     * Posts the change to the main looper, so it can be called from any thread; the map and key
     * list are swapped together and the rows redrawn only when the post runs, not before this
     * method returns.
     */
    public void updateCategories(final TreeMap<String, ArrayList<NewsItem>> items) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                categories = items;
                categoryKeys = new ArrayList<>(items.keySet());
                NewsCategoryAdapter.this.notifyDataSetChanged();
            }
        });

    }
}
