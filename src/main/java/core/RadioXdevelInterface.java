/*
 * Lists what a host activity offers the app's fragments, such as settings values, tab and pager
 * control, fragment navigation, favourites and opening links. Fragments cast their context to it
 * in onAttach and fail if the cast is not possible. Many queries return a boxed Boolean, and
 * callers that unbox them need non-null results.
 */
package core;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvenia.radioxdevel.MainActivity;

import app.integrations.ContactLinks;
import app.radio.model.Song;

public interface RadioXdevelInterface {
    /**
     * The result is shown directly as the sleep-time label text, so it should be a displayable
     * string.
     */
    String getSleepTimeSetting();

    int getCurrentTab();

    void refreshTabs();

    void stopMeterUpdates();

    void startMeterUpdates();

    void refreshFavorites();

    Boolean hasAdConfig();

    ContactLinks getNavigationHelper();

    void showFragment(Fragment fragment);

    void replaceFragment(Fragment fragment, Boolean addToBackStack);

    void confirmDeleteSong(RecyclerView.ViewHolder holder);

    Boolean isAutoPlay();

    void selectTab(int tabId);

    Boolean isInBackground();

    Boolean isHeight600dp();

    ViewPager getPager();

    Boolean isMeterEnabled();

    Boolean isTablet();

    MainActivity getActivity();

    void openLink(String url);

    Boolean isSleepTimeEnabled();

    void openItem(Song song, Boolean showFavorite);

    Boolean hasBanners(String caller);

    Fragment findFragmentByTab(int tab);
}
