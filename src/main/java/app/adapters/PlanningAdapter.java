/*
 * Lists the programme schedule of one day in a RecyclerView, marks the entry currently on air, and
 * opens a detail screen when an entry is tapped. The adapter works on its own copy of the items.
 * updateItems replaces that copy and the day key on the main thread, then redraws every row. Each
 * bind fills a recycled PlanningViewHolder: it picks up to three images with fallbacks, resizes
 * the thumbnails to fit them, shows or hides the on-air card and formats the start hour. Taps go
 * to the wrapper fragment of the active tab layout, whose child fragment manager stacks a
 * PlanningDetailFragment over the list.
 */
package app.adapters;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import app.integrations.AppUtils;
import core.RadioXdevelInterface;
import app.radio.model.PlanningItem;
import app.ui.DashboardFragment2;
import app.ui.MenuWrapperFragment;
import app.ui.PlanningDetailFragment;
import app.ui.PlanningWrapperFragment;
import app.ui.PlayFragment;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;

public class PlanningAdapter extends RecyclerView.Adapter<PlanningAdapter.PlanningViewHolder> {

    /**
     * Rows are read from this list, not from sourceItems. It starts as a copy made in the
     * constructor, so later edits to the caller's list do not reach the adapter until updateItems
     * is called.
     */
    private ArrayList<PlanningItem> items = new ArrayList<>();

    private final ArrayList<PlanningItem> sourceItems;
    private final RadioXdevelInterface listener;
    /**
     * Day code of the shown list. It is passed to the detail screen and compared with the current
     * day code to decide whether the on-air card can appear.
     */
    private String dayKey;
    /**
     * Current schedule entry, fetched in bind only while null; once set, it is reused by every
     * later bind of this adapter.
     */
    private PlanningItem nowPlaying;

    public PlanningAdapter(ArrayList<PlanningItem> sourceItems,
                           RadioXdevelInterface listener, String dayKey) {
        this.sourceItems = sourceItems;

        this.listener = listener;

        this.items.addAll(sourceItems);

        this.dayKey = dayKey;
    }

    @Override
    public void onBindViewHolder(final PlanningViewHolder holder, int position) {

        // bind stores the item on the holder, and the click handler reads holder.item when tapped,
        // so a tap opens whichever entry the recycled row shows at that moment.
        holder.bind(items.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no host interface the tap does nothing.
                if (null != listener) {

                    FragmentTransaction ft;
                    int layoutTarget;

                    // The layout-6 variant hosts the schedule in its own tab; otherwise the detail
                    // goes into the menu tab's wrapper and anchor. The cast expects the fragment
                    // found for that tab to be of the matching wrapper type.
                    if(MainActivity.isLayout6Version())
                    {
                        PlanningWrapperFragment planningWrapperFragment = (PlanningWrapperFragment) listener.findFragmentByTab(MainActivity.planningTabId);

                        ft = planningWrapperFragment.getChildFragmentManager().beginTransaction();
                        layoutTarget = R.id.planning_wrapper_anchor;
                    }
                    else
                    {
                        MenuWrapperFragment menuWrapperFragment = (MenuWrapperFragment) listener.findFragmentByTab(MainActivity.menuTabId);

                        ft = menuWrapperFragment.getChildFragmentManager().beginTransaction();
                        layoutTarget = R.id.menu_wrapper_anchor;
                    }

                    // Replacing the anchor and adding to the back stack under the same tag lets
                    // the back button pop the detail and show the list again.
                    ft.replace(layoutTarget, PlanningDetailFragment.newInstance(holder.item, dayKey), PlanningDetailFragment.TAG)
                            .addToBackStack( PlanningDetailFragment.TAG)
                            .commit();
                }
            }
        });
    }

    @Override
    public PlanningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutRes;
        // Television builds inflate a separate row layout, which must provide the same view ids
        // that PlanningViewHolder looks up.
        if(MainActivity.isTelevision())
        {
            layoutRes = R.layout.fragment_planning_item_tv;
        }
        else
        {
            layoutRes = R.layout.fragment_planning_item;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new PlanningViewHolder(view);
    }

    /**
     * Can be called from any thread: the swap runs later on the main looper, so the change is not
     * yet visible when this returns. The passed list is read only when the runnable runs.
     */
    public void updateItems(final ArrayList<PlanningItem> items, final String dayKey) {
        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing, refilling and notifying happen in one main-thread step, so the
                // RecyclerView never sees the list half updated.
                PlanningAdapter.this.items.clear();

                PlanningAdapter.this.items.addAll(items);

                PlanningAdapter.this.dayKey = dayKey;

                PlanningAdapter.this.notifyDataSetChanged();
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PlanningViewHolder extends RecyclerView.ViewHolder {

        final View itemView;

        /**
         * Card that marks the on-air entry; its visibility is set on every bind because holders
         * are recycled.
         */
        final CardView cardView;

        final AppCompatImageView thumbnailView;
        final AppCompatImageView secondaryThumbnailView;
        final AppCompatImageView tertiaryThumbnailView;
        final AppCompatTextView titleView;
        final AppCompatTextView hourView;

        /**
         * Entry last bound to this holder; read by the click handler and by toString.
         */
        PlanningItem item;

        PlanningViewHolder(View view) {
            super(view);

            itemView = view;

            cardView = view.findViewById(R.id.planning_onair_cardview);

            thumbnailView = view.findViewById(R.id.planning_thumbnail_imageview);
            secondaryThumbnailView = view.findViewById(R.id.planning_thumbnail_imageview_2);
            tertiaryThumbnailView = view.findViewById(R.id.planning_thumbnail_imageview_3);
            titleView = view.findViewById(R.id.planning_title_textview);
            hourView = view.findViewById(R.id.planning_item_hour_start_textview);

            // Text colours are set once per holder rather than in bind, since they depend only on
            // the app-wide list colour, not on the item.
            titleView.setTextColor(MainActivity.listTextColor);

            hourView.setTextColor(MainActivity.listTextColor);
        }

        void bind(PlanningItem item) {
            this.item = item;

            if(MainActivity.isTelevision())
            {
            }

            if(nowPlaying == null)
            {
                nowPlaying = DashboardFragment2.getCurrentSchedule();
            }

            // The on-air test uses reference equality, so it matches only when this list holds the
            // very object returned by the dashboard. It also applies only when this list's day
            // code equals the current day code.
            if(nowPlaying != null && this.item == nowPlaying && PlayFragment.getCurrentDayCode().equals(dayKey)) {
                cardView.setVisibility(View.VISIBLE);
            } else {
                cardView.setVisibility(View.GONE);
            }

            String imageUrl = null;

            // Primary image is the thumbnail, else the full image; when both are null or empty,
            // the launcher icon is set directly without Glide.
            if(item.thumbnail != null && !item.thumbnail.equals(""))
            {
                imageUrl = item.thumbnail;
            }
            else if(item.image != null && !item.image.equals(""))
            {
                imageUrl = item.image;
            }

            if(imageUrl != null)
            {
                Glide.with(itemView.getContext())
                        .load(imageUrl)
                        .diskCacheStrategy(AppUtils.getCacheStrategy())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(thumbnailView);
            }
            else
            {
                thumbnailView.setImageResource(R.mipmap.ic_launcher);
            }

            String secondImageUrl = null;

            // Unlike the primary image, the second and third images also treat the literal text
            // "null" as absent.
            if(item.secondaryThumbnail != null && !item.secondaryThumbnail.equals("") && !item.secondaryThumbnail.equals("null"))
            {
                secondImageUrl = item.secondaryThumbnail;
            }
            else if(item.secondaryImage != null && !item.secondaryImage.equals("") && !item.secondaryImage.equals("null"))
            {
                secondImageUrl = item.secondaryImage;
            }

            // Visibility is set in both branches so a recycled row does not keep the second image
            // of an earlier entry.
            if(secondImageUrl != null)
            {
                secondaryThumbnailView.setVisibility(View.VISIBLE);

                Glide.with(itemView.getContext())
                        .load(secondImageUrl)
                        .diskCacheStrategy(AppUtils.getCacheStrategy())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(secondaryThumbnailView);
            }
            else
            {
                secondaryThumbnailView.setVisibility(View.GONE);
            }

            String imageUrl3 = null;

            if(item.tertiaryThumbnail != null && !item.tertiaryThumbnail.equals("") && !item.tertiaryThumbnail.equals("null"))
            {
                imageUrl3 = item.tertiaryThumbnail;
            }
            else if(item.tertiaryImage != null && !item.tertiaryImage.equals("") && !item.tertiaryImage.equals("null"))
            {
                imageUrl3 = item.tertiaryImage;
            }

            // Base thumbnail width for the device type, looked up as a dimension resource.
            int defaultRes;

            if(MainActivity.isTelevision())
            {
                defaultRes = R.dimen.planning_item_thumbnail_tv_dim;
            }
            else
            {
                defaultRes = R.dimen.planning_item_thumbnail_dim;
            }

            if(imageUrl3 != null)
            {
                tertiaryThumbnailView.setVisibility(View.VISIBLE);

                Glide.with(itemView.getContext())
                        .load(imageUrl3)
                        .diskCacheStrategy(AppUtils.getCacheStrategy())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(tertiaryThumbnailView);

                // getDimension returns pixels as a float, truncated here; e.g. a 120 px base gives
                // (int)(120 * 0.67) = 80 px per thumbnail.
                int dim = (int)(RadioTelveniaApplication.getAppContext().getResources().getDimension(defaultRes));

                // Three thumbnails share the row, so each one is narrowed
                thumbnailView.getLayoutParams().width = (int)(dim * 0.67);
                secondaryThumbnailView.getLayoutParams().width = (int)(dim * 0.67);
                tertiaryThumbnailView.getLayoutParams().width = (int)(dim * 0.67);
            }
            else
            {
                // Widths are reset to the full size because a recycled row may still carry the
                // narrowed widths from an entry with three images.
                int dim =(int)(RadioTelveniaApplication.getAppContext().getResources().getDimension(defaultRes));

                thumbnailView.getLayoutParams().width = dim;
                secondaryThumbnailView.getLayoutParams().width = dim;
                tertiaryThumbnailView.getLayoutParams().width = dim;

                tertiaryThumbnailView.setVisibility(View.GONE);
            }

            titleView.setText(item.title);

            // Prefers the explicit hour text; otherwise shows the first five characters of
            // startTime, e.g. "21:30:00" gives "21:30".
            if(item.hour != null && !item.hour.equals(""))
            {
                hourView.setText(item.hour);
            }
            else
            {
                try
                {
                    hourView.setText(item.startTime.substring(0, 5));
                }
                catch(StringIndexOutOfBoundsException stringIndexOutOfBoundsException)
                {
                    // A startTime shorter than five characters makes substring throw, and is then
                    // shown whole.
                    hourView.setText(item.startTime);
                }
            }

        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.title + "'";
        }
    }
}
