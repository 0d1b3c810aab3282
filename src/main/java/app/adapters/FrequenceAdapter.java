/*
 * Shows a list of radio frequencies in a RecyclerView, each row showing a description string and a
 * frequency string. The constructor copies the given list into visibleItems, and only visibleItems
 * drives the row count and binding. updateItems swaps its contents and redraws every row. Row text
 * colours come from MainActivity's static colour fields, and on a television the row layout is
 * stacked vertically.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.radio.model.RadioFrequency;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;

import java.util.ArrayList;

public class FrequenceAdapter extends RecyclerView.Adapter<FrequenceAdapter.FrequenceViewHolder> {

    /**
     * Kept as passed in; row count, binding and updates all go through visibleItems instead.
     */
    private final ArrayList<RadioFrequency> items;
    /**
     * Starts as a copy of the constructor list's contents and is refilled in place by updateItems.
     */
    private ArrayList<RadioFrequency> visibleItems = new ArrayList<>();
    private final RadioXdevelInterface navigator;

    public FrequenceAdapter(ArrayList<RadioFrequency> items, RadioXdevelInterface navigator){
        this.items = items;
        this.navigator = navigator;
        this.visibleItems.addAll(items);
    }

    public class FrequenceViewHolder extends RecyclerView.ViewHolder {
        RadioFrequency item;
        final View itemView;
        final AppCompatTextView descView;
        final AppCompatTextView freqView;
        /**
         * Text colours are read from MainActivity's static fields once, when the holder is
         * created, so a recycled holder keeps whatever colours were current at that moment.
         */
        FrequenceViewHolder(View v) {
            super(v);
            itemView = v;
            descView = itemView.findViewById(R.id.frequence_desc_textview);
            freqView = itemView.findViewById(R.id.frequence_freq_textview);
            descView.setTextColor(MainActivity.tabIndicatorColor);
            freqView.setTextColor(MainActivity.listTextColor);
            // On a television the row's LinearLayout is set to vertical orientation, so the
            // description and frequency views stack.
            if(MainActivity.isTelevision()) {
                ((LinearLayout) itemView.findViewById(R.id.item_layout)).setOrientation(LinearLayout.VERTICAL);
            }
        }

        void bind(RadioFrequency item) {
            this.item = item;
            descView.setText(item.description );
            freqView.setText(item.frequency);
        }

        /**
         * Reads item, which is set only by bind.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + item.description+" "+item.frequency + "'";
        }
    }

    @Override
    public void onBindViewHolder(final FrequenceViewHolder holder, final int position) {
        holder.bind(visibleItems.get(position));
    }

    @Override
    public FrequenceViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_frequence_item, container, false);
        return new FrequenceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Copies the contents of the given list, so later changes to the caller's list do not reach
     * the adapter until the next call; notifyDataSetChanged rebinds every row because no finer
     * change events are sent.
     */
    public void updateItems(ArrayList<RadioFrequency> items) {
        this.visibleItems.clear();
        this.visibleItems.addAll(items);
        this.notifyDataSetChanged();
    }
}
