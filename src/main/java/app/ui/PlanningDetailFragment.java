package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.radio.model.PlanningItem;

import com.mumble.nooko.radioreggio.R;
import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;

/**
 * One program of the planning
 */
public class PlanningDetailFragment extends Fragment {
    public static final String TAG = PlanningDetailFragment.class.getSimpleName();

    private PlanningItem item;
    private String dayCode;

    public PlanningDetailFragment() {
    }

    public static PlanningDetailFragment newInstance(PlanningItem item, String dayCode) {
        PlanningDetailFragment fragment = new PlanningDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", item);
        args.putString("param2", dayCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (PlanningItem) getArguments().getSerializable("param1");
            dayCode = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planning_detail, container, false);

        AppCompatImageView imageView = rootView.findViewById(R.id.planning_detail_imageview);
        AppCompatTextView titleView = rootView.findViewById(R.id.planning_detail_title_textview);
        AppCompatTextView timeView = rootView.findViewById(R.id.planning_detail_time_textview);

        if (!item.imageUrl.equals("")) {
            Picasso.with(getContext()).load(item.imageUrl).into(imageView);
        }
        titleView.setText(item.title);
        titleView.setTextColor(MainActivity.bannerHeight);
        timeView.setText(dayCode.toUpperCase() + " " + getString(R.string.dashboard_date_range, item.startTime, item.endTime));
        timeView.setTextColor(MainActivity.bannerHeight);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        backButton.setVisibility(View.VISIBLE);
        AppCompatTextView title = getActivity().findViewById(R.id.main_textview_title);
        title.setText(item.title);
    }
}
