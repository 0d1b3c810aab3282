/*
 * Connects the app to Google Cast. init checks that casting is configured and that Google Play
 * services are present, then creates the single shared instance, wires the route button and
 * fetches the CastContext and its SessionManager. onResume and onPause attach and detach the
 * session listener, so init must succeed first for either of them to do anything. When a session
 * starts, the listener calls loadMediaOnSession. That method builds a queue from the podcast list
 * or from the live audio/video items, loads it on the receiver, reports the start item's content
 * type to the callback and opens the expanded controls on the first status update.
 */
package app.integrations;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.telvenia.radioxdevel.ExpandedControlsActivity;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import app.ui.PodcastDetailsFragment;

import app.radio.model.Podcast;

import app.radio.model.RadioView;

import java.util.ArrayList;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class CastSessionHelper {
    public final static String TAG = "h";

    public interface CastCallback {
        void onContentTypeSelected(String contentType);
    }

    /**
     * Receives the content type of the queue's start item after a load succeeds; it is set only
     * through init.
     */
    CastCallback callback;

    /**
     * Refreshed on resume and when a session starts, and cleared on pause.
     */
    private com.google.android.gms.cast.framework.CastSession currentSession;
    private com.google.android.gms.cast.framework.CastContext castContext;
    private SessionManager sessionManager;

    /**
     * Stays null until init succeeds, and each successful init replaces it; isActive reports
     * whether it is set.
     */
    private static CastSessionHelper instance = null;

    /**
     * Registered on resume and removed on pause; both calls must get the same object for the
     * removal to match the registration.
     */
    private SessionManagerListener<Session> sessionListener;

    private FragmentActivity activity;
    private MediaRouteButton routeButton;

    private CastSessionHelper(CastCallback callback, FragmentActivity activity, MediaRouteButton routeButton) {
        this.callback = callback;
        this.activity = activity;
        this.routeButton = routeButton;
    }

    /**
     * A null ID makes canCast false, which keeps init from setting anything up.
     */
    public static String getAppId() {
        return RadioTelveniaApplication.getRadioResult().getGoogleCastAppId();
    }

    private static CastSessionHelper getInstance() {
        return instance;
    }


    /**
     * Builds one live queue item for each live audio or video item and iterates over a copy of the
     * list. Item IDs start at 1, so the item at index i gets ID i+1. loadMediaOnSession relies on
     * this when it jumps to startIndex + 1.
     */
    private ArrayList<MediaQueueItem> buildCastQueueFromFavorites() {
        ArrayList<MediaQueueItem> queue = new ArrayList();
        ArrayList<RadioView> element_tmp_list = new ArrayList<RadioView>(RadioTelveniaApplication.getRadioResult().getAudioOrVideoLiveItems());

        for (int i = 0; i < element_tmp_list.size(); i++) {
            RadioView element = element_tmp_list.get(i);
            String title = element.viewTitle;
            String aristName = element.claim;
            // Live items carry no album, so an empty album title is sent.
            String albumTitle = "";
            //url and content type
            String url = element.streamUrl;
            // Streams on one routing host are pointed at another host before casting; any other
            // URL is sent unchanged.
            if (url.contains("router.telvenia.com")) {
                url = url.replace("router.telvenia.com", "stream2.telvenia.com");
            }
            int mediaType;
            String contentType;

            // Only the exact view type AudioLive is cast as a music track with audio/mp3; any
            // other view type is sent as a movie with video/mp4.
            if (element.viewType.equals("AudioLive")) {
                mediaType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
                contentType = "audio/mp3";
            } else {
                mediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
                contentType = "video/mp4";
            }

            com.google.android.gms.cast.MediaMetadata movieMetadata = new com.google.android.gms.cast.MediaMetadata(mediaType);
            movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
            movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", aristName);
            movieMetadata.putString("com.google.android.gms.cast.metadata.ARTIST", aristName);
            movieMetadata.putString("com.google.android.gms.cast.metadata.ALBUM_TITLE", albumTitle);
            // The same cover URL is added twice, so the metadata holds two image entries for one
            // picture.
            movieMetadata.addImage(new com.google.android.gms.common.images.WebImage(Uri.parse(element.defaultCoverImageUrl)));
            movieMetadata.addImage(new com.google.android.gms.common.images.WebImage(Uri.parse(element.defaultCoverImageUrl)));

            // Marked as a live stream, since these items are continuous broadcasts rather than
            // files of fixed length.
            MediaInfo mediaInfo = new MediaInfo.Builder(url)
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType(contentType).setMetadata(movieMetadata).build();

            // Each item autoplays and is preloaded 20 seconds before the previous one ends; e.g.
            // the third item (i=2) gets ID 3.
            MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(20).setItemId(i + 1).build();
            queue.add(mediaQueueItem);
        }

        return queue;

    }

    //get podcast queue
    private ArrayList<MediaQueueItem> buildCastQueueFromPlaylist() {
        // Returns an empty queue unless configStore is set and the podcast list has items.
        // Otherwise it builds items the same way as the favorites builder, but with buffered
        // streams, the podcast's own fields, and the station's device name as album title.
        ArrayList<MediaQueueItem> queue = new ArrayList();

        if (RadioTelveniaApplication.configStore != null) { //we are in podcast mode
            if (PodcastDetailsFragment.podcastList != null && !PodcastDetailsFragment.podcastList.isEmpty()) {

                ArrayList<Podcast> podcastList_tmp = new ArrayList(PodcastDetailsFragment.podcastList);

                for (int i = 0; i < podcastList_tmp.size(); i++) {

                    Podcast element = podcastList_tmp.get(i);
                    String contentType;
                    int mediaType;

                    // Only the type "video" is cast as a movie; every other podcast type is sent
                    // as audio/mp3, the opposite default to the live builder.
                    if (element.type.equals("video")) {
                        mediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
                        contentType = "video/mp4";
                    } else {
                        mediaType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
                        contentType = "audio/mp3";
                    }

                    com.google.android.gms.cast.MediaMetadata metadata = new com.google.android.gms.cast.MediaMetadata(mediaType);
                    metadata.putString("com.google.android.gms.cast.metadata.TITLE", element.title);
                    metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", element.subtitle);
                    metadata.putString("com.google.android.gms.cast.metadata.ARTIST", element.subtitle);
                    metadata.putString("com.google.android.gms.cast.metadata.ALBUM_TITLE", RadioTelveniaApplication.getRadioResult().getNameOnDevice());
                    metadata.addImage(new com.google.android.gms.common.images.WebImage(Uri.parse(element.image)));
                    metadata.addImage(new com.google.android.gms.common.images.WebImage(Uri.parse(element.image)));

                    // The podcast media URL is used as is, with no host rewrite.
                    MediaInfo mediaInfo = new MediaInfo.Builder(element.media)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType(contentType).setMetadata(metadata).build();

                    MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(20).setItemId(i + 1).build();
                    queue.add(mediaQueueItem);
                }
            }
        }

        return queue;
    }

    /**
     * Returns false without creating an instance when casting is not configured, when the device
     * is a television, or when Play services report anything other than SUCCESS. A true result
     * means the instance, route button, CastContext and SessionManager are all set.
     */
    public static boolean init(CastSessionHelper.CastCallback callback, FragmentActivity activity, MediaRouteButton routeButton) {
        Log.d(TAG, "init");
        if (!CastSessionHelper.canCast()) {
            return false;
        }
        com.google.android.gms.common.GoogleApiAvailability availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int isPlayServicesAvailable = availability.isGooglePlayServicesAvailable(activity);
        if (isPlayServicesAvailable != ConnectionResult.SUCCESS) {
            // Google Play services not available
            return false;
        }

        CastSessionHelper.instance = new CastSessionHelper(callback, activity, routeButton);
        // The instance was just created, so this check always passes and every init makes a new
        // listener.
        if (getInstance().sessionListener == null) {
            getInstance().sessionListener = new CastSessionListener();
        }
        com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(activity, getInstance().routeButton);
        // The cast button stays visible even when no cast device has been found.
        getInstance().routeButton.setAlwaysVisible(true);

        getInstance().castContext = com.google.android.gms.cast.framework.CastContext.getSharedInstance(activity);
        getInstance().sessionManager = getInstance().castContext.getSessionManager();

        return true;

    }


    /**
     * The callback must itself be a FragmentActivity, since it is cast to one and used as the
     * activity.
     */
    public static boolean initWithCallback(CastSessionHelper.CastCallback callback, MediaRouteButton routeButton) {
        return init(callback, (FragmentActivity) callback, routeButton);
    }

    /**
     * False on a television or when no Cast app ID is configured.
     */
    public static boolean canCast() {
        return (MainActivity.isTelevision() == false && RadioTelveniaApplication.getRadioResult().getGoogleCastAppId() != null);
    }

    public static boolean isActive() {
        if (CastSessionHelper.getInstance() != null) {
            return true;
        }
        return false;
    }

    /**
     * Detaches the listener so no session events arrive while paused, and forgets the session; the
     * method returns false in every case.
     */
    public static boolean onPause() {
        Log.d(TAG, "onPause");
        if (CastSessionHelper.isActive() && getInstance().sessionManager != null) {
            getInstance().sessionManager.removeSessionManagerListener(getInstance().sessionListener);
            getInstance().currentSession = null;
        }
        return false;
    }

    /**
     * Picks up any session that started while the app was paused, then reattaches the listener;
     * returns true only after a successful init.
     */
    public static boolean onResume() {
        Log.d(TAG, "onResume");
        if (CastSessionHelper.isActive() && getInstance().sessionManager != null) {
            getInstance().currentSession = getInstance().sessionManager.getCurrentCastSession();
            getInstance().sessionManager.addSessionManagerListener(getInstance().sessionListener);
            return true;
        }
        return false;
    }

    //load a new media when connect to cast
    private void loadMediaOnSession() {
        // Called from onSessionStarted; it needs the activity and sessionManager that init stored
        // on the shared instance.
        Log.d(TAG, "SessionManagerListener onSessionStarted 1");

        //invalidate menu and get current session
        getInstance().activity.invalidateOptionsMenu();
        getInstance().currentSession = getInstance().sessionManager.getCurrentCastSession();

        //load media
        RemoteMediaClient remoteMediaClient = getInstance().currentSession.getRemoteMediaClient();
        // When the session has no remote media client, nothing is loaded.
        if (remoteMediaClient != null) {

            ArrayList<MediaQueueItem> queue;
            int startIndex;
            String startContentType;

            // Podcast mode wins when configStore is set and the podcast list is non-empty, the
            // same test the playlist builder makes, so the queue built here has items.
            if (RadioTelveniaApplication.configStore != null && PodcastDetailsFragment.podcastList != null && !PodcastDetailsFragment.podcastList.isEmpty()) { //we are in podcast mode
                queue = buildCastQueueFromPlaylist();
                // an item not in the list starts the queue at its first item
                startIndex = Math.max(0, PodcastDetailsFragment.podcastList.indexOf(RadioTelveniaApplication.configStore));
            } else {
                queue = buildCastQueueFromFavorites();
                // For live items the queue starts at the item MyBass is playing; indexOf gives -1
                // when that item is not in the list, which is clamped to 0. E.g. a current item at
                // index 4 gives startIndex 4.
                startIndex = Math.max(0, RadioTelveniaApplication.getRadioResult().getAudioOrVideoLiveItems().indexOf(MyBass.instance.getCurrentItem()));
            }

            MediaQueueData queueData = new MediaQueueData.Builder().setItems(queue).build();
            // startIndex indexes the same list the queue was built from, so it points at the
            // matching queue item; that item's content type is captured now for the callback.
            startContentType = queue.get(startIndex).getMedia().getContentType();

            // Loads the whole queue with autoplay. On success the view is told the start item's
            // content type and the receiver jumps to item ID startIndex + 1; e.g. startIndex 2
            // jumps to ID 3, the third item.
            remoteMediaClient.load(
                    new MediaLoadRequestData.Builder().setAutoplay(true).setQueueData(queueData).build()).setResultCallback(
                    new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                            Log.d(TAG, "SessionManagerListener onResult " + mediaChannelResult.getStatus());
                            // A failed load is only logged; the callback is not told.
                            if (mediaChannelResult.getStatus().isSuccess()) {
                                Log.d(TAG, "SessionManagerListener startIndex " + startIndex + " startContentType " + startContentType);

                                //update the view callback
                                callback.onContentTypeSelected(startContentType);

                                remoteMediaClient.queueJumpToItem(startIndex + 1, null);
                            }
                        }
                    });

            // Every event here only logs except the status update. The first status update opens
            // the expanded controls and unregisters this callback, so the activity is started once
            // per load.
            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public final void onAdBreakStatusUpdated() {
                    super.onAdBreakStatusUpdated();
                    Log.d(TAG, "remoteMediaClient onAdBreakStatusUpdated");
                }

                @Override
                public final void onMediaError(MediaError status) {
                    super.onMediaError(status);
                    Log.d(TAG, "remoteMediaClient onMediaError");
                }

                @Override
                public final void onMetadataUpdated() {
                    super.onMetadataUpdated();
                    Log.d(TAG, "remoteMediaClient onMetadataUpdated");

                }

                @Override
                public final void onPreloadStatusUpdated() {
                    super.onPreloadStatusUpdated();
                    Log.d(TAG, "remoteMediaClient onPreloadStatusUpdated");
                }

                @Override
                public final void onQueueStatusUpdated() {
                    super.onQueueStatusUpdated();
                    Log.d(TAG, "remoteMediaClient onQueueStatusUpdated");
                }

                @Override
                public final void onSendingRemoteMediaRequest() {
                    super.onSendingRemoteMediaRequest();
                    Log.d(TAG, "remoteMediaClient onSendingRemoteMediaRequest");
                }

                @Override
                public final void onStatusUpdated() {
                    super.onStatusUpdated();
                    Log.d(TAG, "remoteMediaClient onStatusUpdated");
                    Intent intent = new Intent(getInstance().activity, ExpandedControlsActivity.class);
                    getInstance().activity.startActivity(intent);
                    remoteMediaClient.unregisterCallback(this);
                }

                @Override
                public final void zza(int[] ints) {
                    super.zza(ints);
                    Log.d(TAG, "remoteMediaClient zza");
                }

                @Override
                public final void zzb(int[] ints, int i) {
                    super.zzb(ints, i);
                    Log.d(TAG, "remoteMediaClient zzb");
                }

                @Override
                public final void zzd(int[] ints) {
                    super.zzd(ints);
                    Log.d(TAG, "remoteMediaClient zzd");
                }
            });

        }
    }

    // listener class
    private static class CastSessionListener implements SessionManagerListener<Session> {
        /**
         * Only two session events act. A start loads the queue and a resume rebuilds the options
         * menu; every other event is only logged.
         */
        @Override
        public void onSessionSuspended(Session session, int reason) {
            Log.d(TAG, "SessionManagerListener onSessionSuspended");
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            Log.d(TAG, "SessionManagerListener onSessionResumeFailed");
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            Log.d(TAG, "SessionManagerListener onSessionEnded");
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            Log.d(TAG, "SessionManagerListener onSessionResumed");
            getInstance().activity.invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            Log.d(TAG, "SessionManagerListener onSessionStartFailed");
        }

        @Override
        public void onSessionResuming(Session session, String id) {
            Log.d(TAG, "SessionManagerListener onSessionResuming");
        }

        @Override
        public void onSessionStarted(Session session, String id) {
            // Goes through the shared instance; the listener is registered only in onResume after
            // a successful init, so the instance exists by then.
            getInstance().loadMediaOnSession();
        }

        @Override
        public void onSessionEnding(Session session) {
            Log.d(TAG, "SessionManagerListener onSessionEnding");
        }

        @Override
        public void onSessionStarting(Session session) {
            Log.d(TAG, "SessionManagerListener onSessionStarting");
        }
    }

}
