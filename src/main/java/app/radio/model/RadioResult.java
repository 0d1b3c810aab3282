/*
 * Holds one parsed configuration response: a status, the RadioInfo, the channel list, a theme map
 * keyed by id and the time of parsing. RadioResult.Builder.fromJson reads the response object and
 * delegates info, channels and themes to their own builders. Nearly every getter reads the views
 * of the first channel, so at least one channel is required. Those getters scan the views by
 * viewType and cache the first match, or the filtered list, in a field. Theme images are fetched
 * lazily through AppUtils and kept in BitmapDataObject wrappers, and the title of the last played
 * live view is persisted in the default SharedPreferences.
 */
package app.radio.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import app.integrations.AppUtils;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.BitmapDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioResult implements Serializable {

	private static final String TAG = RadioResult.class.getSimpleName();

	/**
	 * Every Builder.build sets this to the same constant; equals compares it.
	 */
	public final int version;
	public final String success;
	public final String message;

	public final RadioInfo info;

	/**
	 * Private copy made in the constructor; getChannels hands out copies of it.
	 */
	private final ArrayList<RadioChannel> channelList;
	private final HashMap<String, RadioTheme> themeMap;

	public final long lastUpdateMillis;

	/**
	 * Null until the first call to the matching getter, which then caches the filtered list even
	 * when it is empty.
	 */
	private ArrayList<RadioView> audioLiveItems;
	private ArrayList<RadioView> videoLiveItems;
	private ArrayList<RadioView> audioOrVideoLiveItems;

	/**
	 * Holds the first view of each type, cached on first success. When a type is missing the field
	 * stays null, and the next call scans again.
	 */
	private RadioView menuItem;
	private RadioView newsItem;
	private RadioView mediaTabItem;
	private RadioView contactsItem;
	private RadioView chartItem;
	private RadioView planningItem;
	private RadioView videoPodcastItem;
	private RadioView podcastItem;
	private RadioView frequenciesItem;
	private RadioView htmlItem;
	private RadioView jsonFeedItem;
	private RadioView secondJsonFeedItem;

	/**
	 * Decoded theme images, cached after the first successful load.
	 */
	private BitmapDataObject radioBgBitmap;
	private BitmapDataObject navigationLogoBitmap;

	private String toStringCache;

	/**
	 * Copies the incoming list and map, so later changes to the caller's collections don't alter
	 * this result. Null for either one leaves it empty.
	 */
	public RadioResult(int version, String success, String message, RadioInfo info,
					   ArrayList<RadioChannel> channelList, HashMap<String, RadioTheme> themeMap,
					   long lastUpdateMillis) {
		this.version = version;
		this.success = success;
		this.message = message;
		this.info = info;
		this.channelList = new ArrayList<>();
		if (channelList != null) {
			this.channelList.addAll(channelList);
		}
		this.themeMap = new HashMap<>();
		if (themeMap != null) {
			this.themeMap.putAll(themeMap);
		}
		this.lastUpdateMillis = lastUpdateMillis;
	}

	/**
	 * Static: reads the title saved by saveLastMediaLiveItem and looks it up in the
	 * application-wide RadioResult, not in a given instance. It returns null in three cases:
	 * nothing was saved (the default "" matches nothing in findItemById), no result is loaded yet,
	 * or no live view has that title.
	 */
	public static RadioView getLastMediaLiveItem(){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RadioTelveniaApplication.getAppContext());
		String title = prefs.getString(RadioTelveniaApplication.getAppContext().getString(R.string.sp_key_last_medialive), "");
		if (RadioTelveniaApplication.getRadioResult() != null)
            return RadioTelveniaApplication.getRadioResult().findItemById(title);
		else return null;
	}

    /**
     * Builds channels in array order. An element that isn't an object makes getJSONObject throw,
     * which aborts the whole parse.
     */
    public static ArrayList<RadioChannel> parseChannels(JSONArray jsonChannelArray) throws JSONException {
        ArrayList<RadioChannel> radioChannelList = new ArrayList<>();
        for (int i = 0; i < jsonChannelArray.length(); i++) {
            final JSONObject jsonChannelObject = jsonChannelArray.getJSONObject(i);
            final RadioChannel radioChannel = RadioChannel.RadioChannelBuilder.fromJson(jsonChannelObject).build();
            radioChannelList.add(radioChannel);
        }
        return radioChannelList;
    }

    /**
     * Keys are theme ids; getTheme later looks one up with the first channel's mobileAppThemeId.
     */
    public static HashMap<String, RadioTheme> parseThemes(JSONObject jsonThemeObject) throws JSONException {
        HashMap<String, RadioTheme> radioThemeMap = new HashMap<>();
        Iterator<String> themeKeys = jsonThemeObject.keys();
        while (themeKeys.hasNext()) {
            String themeKey = themeKeys.next();
            radioThemeMap.put(themeKey, RadioTheme.ThemeBuilder.fromJson(jsonThemeObject.optJSONObject(themeKey)).build());
        }
        return radioThemeMap;
    }

	/**
	 * Stores the view's title under the same resource key that getLastMediaLiveItem reads. apply()
	 * writes to disk in the background, so the call returns at once.
	 */
	public static void saveLastMediaLiveItem(RadioView radioView){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RadioTelveniaApplication.getAppContext());
		final SharedPreferences.Editor preferencesEditor = prefs.edit();
		preferencesEditor.putString(RadioTelveniaApplication.getAppContext().getString(R.string.sp_key_last_medialive),
				radioView.viewTitle);
		preferencesEditor.apply();
	}

	public RadioView getMenuItem() {
		if (menuItem == null) {
			// Every lookup of this kind reads only the first channel; with no channels, get(0)
			// throws IndexOutOfBoundsException.
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("Menu")) {
					menuItem = radioView;
					break;
				}
			}
		}
		return menuItem;
	}

    /**
     * Titles serve as ids and are compared ignoring case; with duplicate titles, the first one in
     * view order wins. A null or empty id returns null without scanning.
     */
    public RadioView findItemById(String id) {
        if (id != null && !id.equals("")) {
            for (RadioView radioView : getAudioOrVideoLiveItems()) {
                if (radioView.viewTitle.equalsIgnoreCase(id)) {
                    return radioView;
                }
            }
        }
        return null;
    }

	/**
	 * Keeps audio and video live views mixed in their original view order. The cached list itself
	 * is returned, so all callers share it.
	 */
	public ArrayList<RadioView> getAudioOrVideoLiveItems() {
		if (audioOrVideoLiveItems == null) {
			audioOrVideoLiveItems = new ArrayList<>();
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("AudioLive") || radioView.viewType.equals("VideoLive")) {
					audioOrVideoLiveItems.add(radioView);
				}
			}
		}
		return audioOrVideoLiveItems;
	}

	public RadioView getMediaTabItem() {

		// There is never a media tab on television. The cache is left untouched in that case, and
		// getMediaTabBitmap therefore also yields null.
		if(MainActivity.isTelevision()){
			return null;
		}

		if (mediaTabItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("MediaTab")) {
					mediaTabItem = radioView;
					break;
				}
			}
		}
		return mediaTabItem;
	}

	public RadioView getNewsItem() {
		if (newsItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("News")) {
					newsItem = radioView;
					break;
				}
			}
		}
		return newsItem;
	}

	public String getOneSignalAppId() {
		String appId = getChannels().get(0).oneSignalAppId;
		// Null, empty and the text "null" all become null, so callers test a single value. The
		// other id getters below follow the same rule.
		return appId == null || appId.equals("null") || appId.equals("") ? null: appId;
	}

	public RadioView getPlanningItem() {
		if (planningItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("Planning")) {
					planningItem = radioView;
					break;
				}
			}
		}
		return planningItem;
	}

	public RadioView getVideoPodcastItem() {
		if (videoPodcastItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("VideoPodcast")) {
					videoPodcastItem = radioView;
					break;
				}
			}
		}
		return videoPodcastItem;
	}

	public RadioView getPodcastItem() {
		if (podcastItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("Podcast")) {
					podcastItem = radioView;
					break;
				}
			}
		}
		return podcastItem;
	}

	public ArrayList<RadioChannel> getChannels() {
		return new ArrayList<>(channelList);
	}

	public HashMap<String, RadioTheme> getThemes() {
		return new HashMap<>(themeMap);
	}

	public RadioView getItemAt(int i) {
		// The index refers to the first channel's full view list, in order.
		final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
		// An index out of range, negative included, yields null rather than an exception.
		try {
			return tempRadioViewList.get(i);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public ArrayList<RadioView> getVideoLiveItems() {
		if (videoLiveItems == null) {
			videoLiveItems = new ArrayList<>();
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("VideoLive")) {
					videoLiveItems.add(radioView);
				}
			}
		}
		return videoLiveItems;
	}

    /**
     * True as soon as one audio live view has metadataEnabled; with no audio live views the answer
     * is false.
     */
    public Boolean hasAnyAudioLiveFlagged() {
		if(getAudioLiveItems().isEmpty()){
			return false;
		}else{
			for(RadioView radio:getAudioLiveItems()){
				if(radio.metadataEnabled){
					return true;
				}
			}
			return false;
		}

    }

    /**
     * Scans both audio and video live views for the was flag.
     */
    public boolean hasAnyWas(){
		ArrayList<RadioView> list = getAudioOrVideoLiveItems();
		if(list!= null && list.size()>0){
			for (RadioView radioView : list) {
				if(radioView.was){
					return true;
				}
			}
		}
		return false;
	}

    public Boolean hasAudioLive() {
        return !getAudioLiveItems().isEmpty();
    }

	public ArrayList<RadioView> getAudioLiveItems() {
		if (audioLiveItems == null) {
			audioLiveItems = new ArrayList<>();
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("AudioLive")) {
					audioLiveItems.add(radioView);
				}
			}
		}
		return audioLiveItems;
	}

	public String getBannerUrl() {
		String url = getChannels().get(0).bannersUrl;
		return url == null || url.equals("null") || url.equals("") ? null: url;
	}

	public String getNameOnDevice() {
		return info.nameOnDevice;
	}

	public String getSlogan() {
		String slogan= info.slogan;
		// RadioInfo.Builder.setSlogan keeps the raw value, so the text "null" is filtered out here
		// and mapped to an empty string.
		return slogan==null || slogan.equals("null") ?"":slogan;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;
		RadioResult that = (RadioResult) object;
		// Compares the version and the info, whose equality uses only the app id and last-modified
		// value. Channels and themes are ignored, so two parses of the same info revision are
		// equal.
		return version == that.version && Objects.equals(info, that.info);
	}

	public RadioTheme getTheme() {
		// Null when the channel's theme id is not a key of the theme map.
		return getThemes().get(getChannels().get(0).mobileAppThemeId);
	}

	public Bitmap getMediaTabBitmap() {
		RadioView view = getMediaTabItem();
		// Fetched through AppUtils on every call, unlike the cached theme images. A missing, empty
		// or "null" URL gives null.
		return view != null && view.url != null && !view.url.equals("null") &&
				!view.url.equals("") ?AppUtils.getBitmapFromUrl(view.url):null;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals.
		return Objects.hash(version, info);
	}

	public Bitmap getRadioBgBitmap() {
		Log.d(TAG, "getBitmapRadioBgFromUrl");
		// When the theme has no background image (null or "null"), nothing is stored and later
		// calls ask the theme again. Requires getTheme to return a theme.
		if (radioBgBitmap == null) {
			final RadioTheme radioTheme = getTheme();
			if(radioTheme.backgroundImage!=null &&!radioTheme.backgroundImage.equals("null") ) {
				radioBgBitmap = new BitmapDataObject(AppUtils.getBitmapFromUrl(radioTheme.backgroundImage));
			}
		}
		return radioBgBitmap != null ? radioBgBitmap.getBitmap() : null;
	}

	public Bitmap getNavigationLogoBitmap() {
		Log.d(TAG, "getBitmapRadioNavigationLogoFromUrl");
		// Same lazy scheme as the background image, applied to the navigation image.
		if (navigationLogoBitmap == null) {
			final RadioTheme radioTheme = getTheme();
			if(radioTheme.navigationImage!=null && !radioTheme.navigationImage.equals("null")) {
				navigationLogoBitmap = new BitmapDataObject(AppUtils.getBitmapFromUrl(radioTheme.navigationImage));
			}
		}
		return navigationLogoBitmap != null ? navigationLogoBitmap.getBitmap() : null;
	}

    public RadioView getChartItem() {
        if (chartItem == null) {
            final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
            for (RadioView radioView : tempRadioViewList) {
                if (radioView.viewType.equals("Chart")) {
                    chartItem = radioView;
                    break;
                }
            }
        }
        return chartItem;
    }

    public RadioView getContactsItem() {
        if (contactsItem == null) {
            final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
            for (RadioView radioView : tempRadioViewList) {
                if (radioView.viewType.equals("Contacts")) {
                    contactsItem = radioView;
                    break;
                }
            }
        }
        return contactsItem;
    }

    public Integer getBannerDuration() {
        String time = getChannels().get(0).bannerTimeout;
        // Defaults to 10 when the value is missing, empty or "null". Otherwise it parses the
        // value, so "15" gives 15, while a non-numeric value throws NumberFormatException.
        return time == null || time.equals("null") || time.equals("") ? 10 : Integer.valueOf(time);
    }

	public Bitmap getDefaultAudioCoverBitmap() {
		Log.d(TAG, "getDefaultBitmapAudioCover");
		// Prefers the first audio live view. With none, it falls back to getDefaultMediaItem,
		// which may pick a video live view or, on television, the last played item.
		RadioView view = hasAudioLive() ? getAudioLiveItems().get(0) : getDefaultMediaItem();
		return view != null ? view.getRadioCoverBitmap() : null;
	}

	public Bitmap getCoverBitmap() {
		RadioView view = getPodcastItem();
		return view != null ? view.getRadioCoverBitmap() : null;
	}

	public boolean isNotificationEnabled() {
		// Flags in Extra default to true when the key is absent: {} gives true, while
		// {"IsNotificationEnabled":false} gives false. This depends on getExtra returning an
		// object.
		return info.getExtra().optBoolean("IsNotificationEnabled", true);
	}

	public boolean isFavoriteEnabled() {
		// Same default-true rule, applied to the favourites flag.
		return info.getExtra().optBoolean("IsFavoriteEnabled", true);
	}

	public Bitmap getContactsBitmap() {
		RadioView view = getContactsItem();
		return view != null ? view.getRadioCoverBitmap() : null;
	}

	public Bitmap getNewsBitmap() {
		RadioView view = getNewsItem();
		return view != null ? view.getRadioCoverBitmap() : null;
	}

	public Bitmap getPlanningBitmap() {
		Log.d(TAG, "getDefaultBitmapPlanningCover");
		RadioView view = getPlanningItem();
		return view != null ? view.getRadioCoverBitmap() : null;
	}

	public Bitmap getVideoCoverBitmap() {
		Log.d(TAG, "getDefaultBitmapVideoCover");
		// Uses the first video live view; with none it returns null.
		if (!getVideoLiveItems().isEmpty()) {
			RadioView view = getVideoLiveItems().get(0);
			return view != null ? view.getRadioCoverBitmap() : null;
		} else return null;
	}

	public RadioView getDefaultMediaItem() {
		// on television the last played media item is preferred
		if(MainActivity.isTelevision() && getLastMediaLiveItem()!=null){
			return getLastMediaLiveItem();
		}
		// Otherwise returns the first audio or video live view in view order, or null if there is
		// none.
		return getAudioOrVideoLiveItems().isEmpty() ? null : getAudioOrVideoLiveItems().get(0);
	}

	public String getDefaultAudioCoverUrl() {
		Log.d(TAG, "getDefaultBitmapAudioCover");
		RadioView view = getDefaultMediaItem();
		// Returns an empty string, not null, when no default item exists.
		return view != null ? view.defaultCoverImageUrl : "";
	}

	public RadioView getFrequenciesItem() {
		if (frequenciesItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("Frequencies")) {
					frequenciesItem = radioView;
					break;
				}
			}
		}
		return frequenciesItem;
	}

	@Override
	public String toString() {
		if (toStringCache == null) {
			// Computed once; the channel list and theme map are printed through their own
			// toString.
			toStringCache = "RadioResult{" +
					"success='" + success + '\'' +
					", message='" + message + '\'' +
					", info=" + info +
					", radioChannelList=" + channelList +
					", radioThemeMap=" + themeMap +
					", lastRadioResultUpdateMillis=" + lastUpdateMillis +
					'}';
		}

		return toStringCache;
	}

    public String getGoogleAdId() {
        String adId = getChannels().get(0).googleAdId;
        return adId == null || adId.equals("null") || adId.equals("") ? null : adId;
    }

	public String getGoogleCastAppId() {
		String appId = getChannels().get(0).googleCastAppId;
		return appId == null || appId.equals("null") || appId.equals("") ? null : appId;
	}

	public String getHashtag() {
		String hashtag = getChannels().get(0).hashtag;
		// Unlike the id getters, this one maps missing values to an empty string.
		return hashtag == null || hashtag.equals("null") || hashtag.equals("") ? "" : hashtag;
	}

	public RadioView getHtmlItem() {
		if (htmlItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("Html")) {
					htmlItem = radioView;
					break;
				}
			}
		}
		return htmlItem;
	}

	public RadioView getJsonFeedItem() {
		if (jsonFeedItem == null) {
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("JsonFeed")) {
					jsonFeedItem = radioView;
					break;
				}
			}
		}
		return jsonFeedItem;
	}

	public RadioView getSecondJsonFeedItem() {
		if (secondJsonFeedItem == null) {
			// Counts JsonFeed views in order and keeps the second one: for [News, JsonFeed A,
			// Html, JsonFeed B] it is B. With fewer than two, the field stays null and each call
			// rescans.
			int i = 0;
			final ArrayList<RadioView> tempRadioViewList = getChannels().get(0).getViews();
			for (RadioView radioView : tempRadioViewList) {
				if (radioView.viewType.equals("JsonFeed")) {
					i++;
					if(i==2) {
						secondJsonFeedItem = radioView;
						break;
					}
				}
			}
		}
		return secondJsonFeedItem;
	}

	/**
	 * Collects the status, info, channels and themes; build() stamps the version.
	 */
	public static class Builder {

		private String success;
		private String message;
		private RadioInfo info;
		private ArrayList<RadioChannel> channelList;
		private HashMap<String, RadioTheme> themeMap;
		private long lastUpdateMillis;

		Builder(String success, String message, RadioInfo info) {
			this.success = success;
			this.message = message;
			this.info = info;
		}

		public static Builder of(String success, String message, RadioInfo info) {
			return new Builder(success, message, info);
		}

		public static Builder fromJson(JSONObject json) throws JSONException {
			// Both capitalised and lowercase top-level keys are accepted, and the capitalised one
			// wins when both exist. The same holds for Success and Message below.
			final JSONObject jsonResultObject = json.getJSONObject(json.has("Result") ?
					"Result" : "result");

			//Info
			final JSONObject jsonInfoObject = jsonResultObject.getJSONObject("Info");
			// Info, Channels and Themes are all required, because getJSONObject and getJSONArray
			// throw JSONException when one is missing. A missing MobileAppId inside Info throws as
			// well.
			final RadioInfo radioInfo = RadioInfo.Builder.fromJson(jsonInfoObject).build();

			//Channels
			final JSONArray jsonChannelArray = jsonResultObject.getJSONArray("Channels");
			ArrayList<RadioChannel> radioChannelList = RadioResult.parseChannels(jsonChannelArray);

			//Themes
			final JSONObject jsonThemeObject = jsonResultObject.getJSONObject("Themes");
			HashMap<String, RadioTheme> radioThemeMap = RadioResult.parseThemes(jsonThemeObject);

			// lastUpdateMillis is the parse time on this device, not a value from the response.
			return RadioResult.Builder.of(json.getString(json.has("Success") ?
					"Success" : "success"),
					json.getString(json.has("Message") ?
							"Message" : "message"), radioInfo)
					.setChannelList(radioChannelList)
					.setThemeMap(radioThemeMap)
					.setLastUpdateMillis(System.currentTimeMillis());
		}

		public Builder setLastUpdateMillis(long lastUpdateMillis) {
			this.lastUpdateMillis = lastUpdateMillis;
			return this;
		}

		public Builder setChannelList(ArrayList<RadioChannel> channelList) {
			// Stored as given; the constructor copies it and turns null into an empty list.
			this.channelList = channelList;
			return this;
		}

		public Builder setThemeMap(HashMap<String, RadioTheme> themeMap) {
			this.themeMap = themeMap;
			return this;
		}


		public RadioResult build() {
			// Every built result carries this same version, so among built results equals comes
			// down to comparing info.
			return new RadioResult(3001000, success, message, info, channelList, themeMap, lastUpdateMillis);
		}
	}
}
