/*
 * Shows one row per chart from an ordered map of chart name to songs. Each row has a thumbnail
 * taken from the chart's first song and the chart name as its title. Row order follows the map's
 * insertion order, which is copied into a name list that row positions index. Tapping a row asks
 * the listener for the chart tab's wrapper fragment and swaps in a list fragment built from the
 * whole map and the tapped position, pushed onto the wrapper's child back stack. setCharts
 * replaces both the map and the name list, then redraws every row.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.integrations.AppUtils;
import app.radio.model.Song;
import app.ui.ChartListFragment;
import app.ui.ChartWrapperFragment;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ChartCategoryAdapter extends RecyclerView.Adapter<ChartCategoryAdapter.ChartCategoryViewHolder> {

    /**
     * Chart name to songs. chartNames must list the same keys in the same order, because a row
     * position is turned into a name there and the name is then looked up here.
     */
    private LinkedHashMap<String, ArrayList<Song>> charts;
    /**
     * Snapshot of the map keys so a row position can be mapped to a chart name. A LinkedHashMap
     * keeps insertion order, so position 0 is the first chart put in the map.
     */
    private ArrayList<String> chartNames = new ArrayList<>();
    private final RadioXdevelInterface listener;

    public ChartCategoryAdapter(LinkedHashMap<String, ArrayList<Song>> charts, RadioXdevelInterface listener) {
        this.charts = charts;
        this.chartNames.addAll(charts.keySet());
        this.listener = listener;
    }

    public class ChartCategoryViewHolder extends RecyclerView.ViewHolder {
        String chartName;
        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;

        ChartCategoryViewHolder(View v) {
            super(v);
            itemView = v;
            thumbnailView = itemView.findViewById(R.id.chart_category_thumbnail_imageview);
            titleView = itemView.findViewById(R.id.chart_category_title_textview);
            titleView.setTextColor(MainActivity.listTextColor);
        }

        void bind(String chartName) {
            this.chartName = chartName;
            String url = null;
            ArrayList<Song> songs = charts.get(chartName);
            // A missing or empty song list leaves url null, so Glide gets no address to load for
            // this row.
            if (songs != null && !songs.isEmpty()) {
                url = songs.get(0).categoryImage;
                // The first song's category image is used first; a null or empty one falls back to
                // that song's own image.
                if (TextUtils.isEmpty(url))
                    url = songs.get(0).image;
            }
            Glide.with(itemView.getContext())
                    .load(url)
                    .diskCacheStrategy(AppUtils.getCacheStrategy())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(thumbnailView);
            titleView.setText(chartName);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + chartName + "'";
        }
    }

    @Override
    public void onBindViewHolder(final ChartCategoryViewHolder holder, final int position) {
        // The same position is passed to ChartListFragment.newInstance on click as the chart
        // index, so it must match the map's key order held in chartNames.
        holder.bind(chartNames.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The fragment registered under the chart tab id is taken to be the wrapper
                    // whose child fragment manager hosts the chart list.
                    ChartWrapperFragment chartWrapperFragment = (ChartWrapperFragment) listener.findFragmentByTab(MainActivity.chartTabId);
                    // replace swaps whatever sits in chart_wrapper_anchor, and addToBackStack lets
                    // Back return to the category rows.
                    chartWrapperFragment.getChildFragmentManager().beginTransaction()
                            .replace(R.id.chart_wrapper_anchor, ChartListFragment.newInstance(charts, position), ChartListFragment.logTag)
                            .addToBackStack(ChartListFragment.logTag)
                            .commit();
                }
            }
        });
    }

    @Override
    public ChartCategoryViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_chart_category_item, container, false);
        return new ChartCategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return chartNames.size();
    }

    /**
     * Replaces the data wholesale. The name list is rebuilt from the new keys so positions stay in
     * step with the map, and notifyDataSetChanged rebinds every visible row.
     */
    public void setCharts(LinkedHashMap<String, ArrayList<Song>> charts) {
        this.charts = charts;
        this.chartNames = new ArrayList<>(charts.keySet());
        notifyDataSetChanged();
    }
}
