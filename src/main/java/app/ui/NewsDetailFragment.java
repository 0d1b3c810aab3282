/*
 * Shows one news item passed in the arguments: its title, publication date, description turned
 * from HTML into plain text, and a cover image. The hosting activity must implement
 * RadioXdevelInterface. onAttach stores it, onDetach clears it, and a tap on the image uses it to
 * open a link.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.adapters.NewsCategoryAdapter;
import app.integrations.AppUtils;
import app.radio.model.NewsItem;

import core.RadioXdevelInterface;

import com.mumble.nooko.radioreggio.R;
import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;

public class NewsDetailFragment extends Fragment {

    private RadioXdevelInterface callback;
    private NewsItem newsItem;

    public static NewsDetailFragment newInstance(NewsItem newsItem, String title, String subtitle) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        // The item is stored as Serializable, so NewsItem must be Serializable. It is read back
        // from the arguments, which also survive fragment recreation.
        args.putSerializable("param1", newsItem);
        args.putString("param2", title);
        args.putString("param3", subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here makes a host that lacks the interface show up at attach time rather than at
        // the first tap.
        if (context instanceof RadioXdevelInterface) {
            callback = (RadioXdevelInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioXdevelInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, so it is in place before onCreateView uses it.
            newsItem = (NewsItem) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);

        AppCompatImageView imageView = (AppCompatImageView) rootView.findViewById(R.id.news_detail_imageview);
        AppCompatTextView titleTextView = (AppCompatTextView) rootView.findViewById(R.id.news_detail_title_textview);
        AppCompatTextView dateTextView = (AppCompatTextView) rootView.findViewById(R.id.news_detail_date_textview);
        AppCompatTextView descriptionTextView = (AppCompatTextView) rootView.findViewById(R.id.news_detail_description_textview);

        titleTextView.setTextColor(MainActivity.listTextColor);
        descriptionTextView.setTextColor(MainActivity.listTextColor);
        titleTextView.setText(newsItem.title);
        dateTextView.setText(newsItem.pubDate);
        descriptionTextView.setText(AppUtils.htmlToText(newsItem.description));

        // The cover url comes from the category adapter's helper, so the list and the detail
        // screen pick the same image. With no url, the image view keeps its layout default.
        String coverUrl = NewsCategoryAdapter.getCoverUrl(newsItem);
        if (!TextUtils.isEmpty(coverUrl)) {
            Picasso.with(getContext()).load(coverUrl).into(imageView);
        }

        // the picture opens the video, else the whole article
        final String url = TextUtils.isEmpty(newsItem.embedUrl) ? newsItem.link : newsItem.embedUrl;
        // With neither an embed url nor a link, no listener is set and the picture does nothing
        // when tapped.
        if (!TextUtils.isEmpty(url)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.openLink(url);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        callback = null;
    }
}
