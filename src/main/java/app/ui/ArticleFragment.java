/*
 * Shows a web page inside the app. newInstance stores the url and an optional title in the
 * arguments bundle, and onCreate reads them back. onCreateView loads the url into a WebView with
 * JavaScript and DOM storage turned on. onResume shows the activity's back button and, when a
 * non-empty title was given, puts it in the activity's title view.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.mumble.nooko.radioreggio.R;

/**
 * Web page shown inside the app
 */
public class ArticleFragment extends Fragment {
    public static final String TAG = ArticleFragment.class.getSimpleName();

    private String url;
    private String title;

    public ArticleFragment() {
    }

    public static ArticleFragment newInstance(String url) {
        // Without a title, onResume leaves the activity's current title text as it was.
        return newInstance(url, null);
    }

    public static ArticleFragment newInstance(String url, String title) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("param1", url);
        args.putString("param2", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle survives recreation, so url and title are restored after a
        // configuration change; without arguments both stay null.
        if (getArguments() != null) {
            url = getArguments().getString("param1");
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);

        WebView webView = rootView.findViewById(R.id.article_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open in the same page
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both views belong to the hosting activity's layout, so the host must contain both ids;
        // if one is missing, findViewById gives null and the call on it throws.
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        backButton.setVisibility(View.VISIBLE);
        if (title != null && !title.equals("")) {
            AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
            titleView.setText(title);
        }
    }
}
