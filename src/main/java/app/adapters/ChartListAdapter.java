/*
 * Lists the songs of one chart. Each row shows the song's position, trend text, cover image,
 * artist and title, with text colours read from MainActivity's static colours once per created row
 * view. The song list is kept as the same reference it was given, so later edits to it show only
 * after the adapter is notified. Tapping a row hands the song bound to that row to the listener's
 * openItem, with FALSE as the second argument.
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

public class ChartListAdapter extends RecyclerView.Adapter<ChartListAdapter.ChartViewHolder> {

    private final ArrayList<Song> items;
    private final RadioXdevelInterface listener;

    public ChartListAdapter(ArrayList<Song> items, RadioXdevelInterface listener) {
        this.items = items;
        this.listener = listener;
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        Song item;
        final View itemView;
        final AppCompatTextView positionView;
        final AppCompatTextView trendView;
        final AppCompatImageView imageView;
        final AppCompatTextView artistView;
        final AppCompatTextView titleView;

        ChartViewHolder(View v) {
            super(v);
            itemView = v;
            positionView = itemView.findViewById(R.id.chart_position_textview);
            trendView = itemView.findViewById(R.id.chart_trend_textview);
            imageView = itemView.findViewById(R.id.chart_image_imageview);
            artistView = itemView.findViewById(R.id.chart_artist_textview);
            titleView = itemView.findViewById(R.id.chart_title_textview);
            // The chart position takes the tab indicator colour and the other texts take the list
            // text colour. These are set once per holder because recycled holders keep them.
            positionView.setTextColor(MainActivity.tabIndicatorColor);
            trendView.setTextColor(MainActivity.listTextColor);
            artistView.setTextColor(MainActivity.listTextColor);
            titleView.setTextColor(MainActivity.listTextColor);
        }

        /**
         * Runs on every (re)bind. The song is stored so the click listener reads the song now
         * shown in this holder rather than the one it was created with.
         */
        void bind(Song item) {
            this.item = item;
            positionView.setText(item.position);
            trendView.setText(item.trend);
            Glide.with(itemView.getContext())
                    .load(item.image)
                    .diskCacheStrategy(AppUtils.getCacheStrategy())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(imageView);
            artistView.setText(item.artist);
            titleView.setText(item.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.artist + " " + item.title + "'";
        }
    }

    @Override
    public void onBindViewHolder(final ChartViewHolder holder, final int position) {
        holder.bind(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // holder.item is read at tap time, so this is the song most recently bound to
                    // this recycled holder.
                    listener.openItem(holder.item, Boolean.FALSE);
                }
            }
        });
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_chart_item, container, false);
        return new ChartViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The row count is the live size of the shared list.
        return items.size();
    }
}
