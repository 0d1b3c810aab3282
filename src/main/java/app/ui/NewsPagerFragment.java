/*
 * Shows a swipeable set of news detail pages, one per item in the list passed to newInstance,
 * starting at a given position. onCreate restores the list, the start position, an extra int, and
 * a title and subtitle from the arguments. onCreateView builds the inner adapter over the list
 * using the child fragment manager, then jumps to the stored position. Each page is a
 * NewsDetailFragment built from its own item plus the shared title and subtitle, and every page
 * change is written back to currentPosition.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;

import java.util.ArrayList;

import app.radio.model.NewsItem;

public class NewsPagerFragment extends Fragment {
    public static final String logTag = NewsPagerFragment.class.getSimpleName();

    private View rootView;
    private ViewPager viewPager;
    private RadioXdevelInterface listener;
    /**
     * Replaced by the deserialized list in onCreate; the adapter reads it for the page count, the
     * titles and the pages.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    /**
     * Index of the selected page; it starts from the arguments and then follows onPageSelected.
     */
    private int currentPosition;
    private int extraInt;
    private String titleText;
    private String subtitleText;

    private NewsPagerAdapter pagerAdapter;

    public NewsPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Keys param1 to param5 must match the ones read in onCreate.
     */
    public static NewsPagerFragment newInstance(ArrayList<NewsItem> newsItems, int position, int extraInt, String title, String subtitle) {
        NewsPagerFragment fragment = new NewsPagerFragment();
        Bundle args = new Bundle();

        args.putSerializable("param1", newsItems);

        args.putInt("param2", position);
        args.putInt("param3", extraInt);
        args.putString("param4", title);
        args.putString("param5", subtitle);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioXdevelInterface) {
            listener = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newsItems = (ArrayList<NewsItem>) getArguments().getSerializable("param1");

            currentPosition = getArguments().getInt("param2");
            this.extraInt = getArguments().getInt("param3");
            this.titleText = getArguments().getString("param4");
            this.subtitleText = getArguments().getString("param5");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_view_pager, container, false);

        // Uses the child fragment manager, so the page fragments belong to this fragment and are
        // destroyed with it.
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), this.newsItems);

        viewPager = (ViewPager) rootView.findViewById(R.id.news_details_pager);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step, so a later view creation reopens on the page last
                // shown.
                setCurrentPage(position);
            }
        });

        // Called after setAdapter so the pager knows how many pages exist; ViewPager clamps a
        // position past the end to the last page.
        viewPager.setCurrentItem(this.currentPosition);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    public void setCurrentPage(int position)
    {
        this.currentPosition = position;
    }

    /**
     * Pager adapter over the news list. FragmentPagerAdapter keeps built pages in the fragment
     * manager and calls getItem only for a position that has no fragment yet.
     */
    class NewsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        ArrayList<NewsItem> items;
        private Fragment currentFragment;
        public NewsPagerAdapter(FragmentManager fm, ArrayList<NewsItem> newsItems) {
            super(fm);
            items = newsItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager drop and rebuild its pages whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (items.get(position).title);
        }

        // Remembers the fragment currently shown
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            // Only the stored reference depends on the check; the base class still runs on every
            // call to mark the primary page.
            if (getCurrentFragment() != object)
                currentFragment = ((Fragment)object);
            super.setPrimaryItem(container, position, object);
        }
        @Override
        public Fragment getItem(int position) {
            // Each page gets its own item but the same title and subtitle, taken from the outer
            // fragment's arguments.
            return NewsDetailFragment.newInstance(items.get(position), titleText, subtitleText);
        }

        /**
         * Null until the pager first sets a primary item.
         */
        Fragment getCurrentFragment()
        {
            return currentFragment;
        }
    }
}
