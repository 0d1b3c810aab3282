/*
 * Shows news or event items in a RecyclerView, loading each cover image with Picasso and sending
 * taps to the matching screen. The constructor copies the items into visibleItems, which drives
 * the row count, binding and the list handed to the pager. It also builds the error image from the
 * app's radio result. The type string chooses the row layout and the bind branch, so event rows
 * show the description and a category label where news rows show a publication date. A tap opens
 * the pager, a YouTube embed after stopping playback, or the item's article link, depending on app
 * state and the item's fields.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.integrations.AppUtils;
import app.radio.model.NewsItem;
import app.ui.ArticleFragment;
import app.ui.NewsPagerFragment;
import app.ui.PlayFragment;

import com.squareup.picasso.Picasso;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import androidx.core.content.ContextCompat;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private static final String TAG = "j";

    private final ArrayList<NewsItem> items;
    private ArrayList<NewsItem> visibleItems = new ArrayList<>();
    private final RadioXdevelInterface navigator;
    /**
     * Null is turned into an empty string in the constructor, so the equals calls on it need no
     * null check.
     */
    private String type;
    /**
     * Error image for Picasso: the radio result's news bitmap, or the default audio cover when
     * there is none.
     */
    private Drawable placeholder;

    public NewsAdapter(ArrayList<NewsItem> items, RadioXdevelInterface navigator, String type ){
        this.items = items;
        this.navigator = navigator;
        this.type = (type == null)? "" : type;
        this.visibleItems.addAll(items);
        Bitmap placeholderIcon = RadioTelveniaApplication.getRadioResult().getNewsBitmap();
        if (placeholderIcon == null){
            placeholderIcon = RadioTelveniaApplication.getRadioResult().getDefaultAudioCoverBitmap();
        }
        // The cast requires navigator to be a MainActivity; any other implementation throws
        // ClassCastException here.
        placeholder = new BitmapDrawable(((MainActivity)navigator).getResources(),placeholderIcon);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        NewsItem item;
        final View itemView;
        final AppCompatImageView imageView;
        final AppCompatImageView playIconView;
        final AppCompatTextView dateView;
        final AppCompatTextView titleView;
        final AppCompatTextView focusLayer;
        final AppCompatTextView categoryView;

        NewsViewHolder(View v) {
            super(v);
            itemView = v;
            imageView = itemView.findViewById(R.id.news_img_imageview);
            playIconView = itemView.findViewById(R.id.news_item_play_imageview);
            dateView = itemView.findViewById(R.id.news_pub_date_textview);
            titleView = itemView.findViewById(R.id.news_title_textview);
            focusLayer = itemView.findViewById(R.id.news_focus_layer);
            categoryView = itemView.findViewById(R.id.news_category_textview);
            // Only on a television does focus change the visuals: the overlay gets
            // focus_background while focused, and resource 0 removes the background again.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(MainActivity.isTelevision()) {
                        focusLayer.setBackgroundResource(hasFocus ? R.drawable.focus_background : 0);
                    }
                }
            });
        }

        /**
         * Parses an RFC 822 style publication date such as a weekday, day, month, year, time and
         * zone, then rewrites it as a full weekday with day, month name and year in the device
         * locale. Text with GMT or PDT needs the zone-name letter z; numeric offsets like +0100
         * need Z. If parsing fails the error is logged and the raw string is returned. Either way
         * the first letter is capitalised, which matters in locales that write weekday names in
         * lowercase.
         */
        private String formatDate(String dateStr){
            String pattern = "EEE, dd MMM yyyy hh:mm:ss ";
            pattern += dateStr.contains("GMT") || dateStr.contains("PDT")?"z":"Z";
            DateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
            try {
                Date date = formatter.parse(dateStr);
                // No locale is passed here, so the weekday and month names follow the device's
                // default locale, unlike the US-locale parser above.
                SimpleDateFormat weekDayDateFormatter = new SimpleDateFormat("EEEE d MMMM yyyy");
                dateStr = weekDayDateFormatter.format(date);
            } catch (ParseException e) {
                Log.e(TAG, e.toString());
            }
            return StringUtils.capitalize(dateStr);
        }

        void bind(NewsItem item) {
            this.item = item;
            Log.d(TAG,"news "+item);
            // Cover choice is shared with the category list: a YouTube thumbnail from the embed
            // URL first, then imageUrl, otherwise empty.
            String url = NewsCategoryAdapter.getCoverUrl(item);
            Log.d(TAG, "getNewsCoverUrl "+url);
            // Picasso throws on an empty path, so an empty URL is swapped for a non-empty string
            // and the failed load ends on the error drawable.
            if(TextUtils.isEmpty(url)){
                url = "asd";
            }
            Picasso.with(itemView.getContext())
                    .load(url)
                    .transform(AppUtils.getImageTransformation())
                    .placeholder(ContextCompat.getDrawable(RadioTelveniaApplication.getAppContext(), R.drawable.grey_background ))
                    .error(placeholder)
                    .into(imageView);
            // Views are made visible again first because a recycled holder may carry GONE from an
            // earlier item.
            dateView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            // The play icon exists only in some layouts, so it is null-checked; it shows only when
            // the item has an embed URL.
            if(playIconView != null)playIconView.setVisibility(TextUtils.isEmpty(item.embedUrl)? View.GONE : View.VISIBLE);
            if(!type.equals("event")) {
                if (!TextUtils.isEmpty(item.pubDate)) {
                    dateView.setText(formatDate(item.pubDate));
                } else {
                    dateView.setVisibility(View.GONE);
                }
            }else{
                if(TextUtils.isEmpty(item.description)){
                    dateView.setVisibility(View.GONE);
                }else {
                    dateView.setText(item.description);
                }
                // Pulls the category name out of raw JSON text by its surrounding markers, so for
                // "content":"musica","rel": the label reads musica and gets the meter colours; any
                // other name gets the tab and accent colours. If the markers are absent,
                // substringBetween returns null and the label shows empty text.
                if(!TextUtils.isEmpty(item.categoryJson)){
                    String categoryText = StringUtils.substringBetween(item.categoryJson, "\"content\":\"", "\",\"rel\":");
                    categoryView.setVisibility(View.VISIBLE);
                    categoryView.setText(categoryText);
                    if("musica".equalsIgnoreCase(categoryText)){
                        categoryView.setTextColor(MainActivity.meterColor);
                        categoryView.setBackgroundColor(MainActivity.meterBarColor);
                    }else {
                        categoryView.setTextColor(MainActivity.selectedTabColor);
                        categoryView.setBackgroundColor(MainActivity.accentColor);
                    }
                }else {
                    categoryView.setVisibility(View.GONE);
                }
            }
            if(TextUtils.isEmpty(item.title) ){
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setText(item.title);
            }

        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.title + "'";
        }
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {
        holder.bind(visibleItems.get(position));
        // The listener captures this bind's position, and reads the item from the holder when
        // tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(navigator != null) {
                    RadioTelveniaApplication.logEvent("NEWS_display_details");
                    NewsItem item = holder.item;
                    final String embedUrl = item.embedUrl;
                    final String link = item.link;
                    // Checked first: in this state every tap opens the pager on visibleItems at
                    // this position, whatever the item holds.
                    if (MainActivity.isNotEnabled()){
                        navigator.showFragment(NewsPagerFragment.newInstance(visibleItems, position, -1, "", type));
                    }else if(!TextUtils.isEmpty(embedUrl) &&  embedUrl.toLowerCase().contains("youtube.com/embed/" ) ) {
                        final PlayFragment frag = (PlayFragment) navigator.findFragmentByTab(MainActivity.radioTabId);
                        if(frag != null){
                            MyBass.instance.stop();
                            frag.stopVideo();
                            PlayVideoActivity.setWasPlaying(false);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigator.openLink(embedUrl);
                            }
                        }, 250);
                    }else{
                        // An empty link or the literal text null counts as no link, and the tap
                        // then does nothing.
                        if(link != null && !link.equals("null") && !link.equals("")) {
                            // Phones hand the link to openLink, while televisions show it inside
                            // ArticleFragment.
                            if(!MainActivity.isTelevision()) {
                                navigator.openLink(link);
                            }else{
                                navigator.showFragment(ArticleFragment.newInstance(link));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // The event layout is chosen case-insensitively; the bind branch compares with plain
        // equals.
        int layout = R.layout.fragment_news_item;
        if(type.equalsIgnoreCase("event")){
            layout = R.layout.fragment_news_item_2;
        }
        View v = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
        return new NewsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Replaces visibleItems' contents with a copy of the given list and rebinds every row; items
     * stays as first passed.
     */
    public void updateItems(ArrayList<NewsItem> items) {
        this.visibleItems.clear();
        this.visibleItems.addAll(items);
        this.notifyDataSetChanged();
    }
}
