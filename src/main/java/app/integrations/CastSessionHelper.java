package app.integrations;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.telvenia.radioxdevel.ExpandedControlsActivity;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import app.ui.PodcastDetailsFragment;

import app.radio.model.Podcast;

import app.radio.model.RadioView;

import java.util.ArrayList;

import n7.r_2;
import n7.s_2;
import n7.t_2;

public class CastSessionHelper {
    public final static String TAG = "h";

    public interface CastCallback {
        void onContentTypeSelected(String contentType);
    }

    CastCallback callback;

    private n7.e_2 currentSession;
    private n7.b_2 castContext;
    private s_2 sessionManager;

    private static CastSessionHelper instance = null;

    private t_2 sessionListener;

    private FragmentActivity activity;
    private MediaRouteButton routeButton;

    private CastSessionHelper(CastCallback callback, FragmentActivity activity, MediaRouteButton routeButton) {
        this.callback = callback;
        this.activity = activity;
        this.routeButton = routeButton;
    }

    public static String getAppId() {
        return RadioTelveniaApplication.getRadioResult().getCastAppId();
    }

    private static CastSessionHelper getInstance() {
        return instance;
    }


    private ArrayList<MediaQueueItem> buildCastQueueFromFavorites() {
        ArrayList<MediaQueueItem> queue = new ArrayList();
        ArrayList<RadioView> element_tmp_list = new ArrayList<RadioView>(RadioTelveniaApplication.getRadioResult().getRadioViews());

        for (int i = 0; i < element_tmp_list.size(); i++) {
            RadioView element = element_tmp_list.get(i);
            String title = element.title;
            String aristName = element.subtitle;
            String albumTitle = "";
            //url and content type
            String url = element.url;
            if (url.contains("router.telvenia.com")) {
                url = url.replace("router.telvenia.com", "stream2.telvenia.com");
            }
            int mediaType;
            String contentType;

            if (element.type.equals("AudioLive")) {
                mediaType = 3;
                contentType = "audio/mp3";
            } else {
                mediaType = 1;
                contentType = "video/mp4";
            }

            m7.g_2 movieMetadata = new m7.g_2(mediaType);
            movieMetadata.Q("com.google.android.gms.cast.metadata.TITLE", title);
            movieMetadata.Q("com.google.android.gms.cast.metadata.SUBTITLE", aristName);
            movieMetadata.Q("com.google.android.gms.cast.metadata.ARTIST", aristName);
            movieMetadata.Q("com.google.android.gms.cast.metadata.ALBUM_TITLE", albumTitle);
            movieMetadata.j(new w7.a_2(Uri.parse(element.image)));
            movieMetadata.j(new w7.a_2(Uri.parse(element.image)));

            MediaInfo mediaInfo_1 = new MediaInfo.Builder(url)
                    .d(MediaInfo.STREAM_TYPE_LIVE)
                    .b(contentType).c(movieMetadata).a();

            MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo_1).b(true).d(20).c(i + 1).a();
            queue.add(mediaQueueItem);
        }

        return queue;

    }

    //get podcast queue
    private ArrayList<MediaQueueItem> buildCastQueueFromPlaylist() {
        ArrayList<MediaQueueItem> queue = new ArrayList();

        if (RadioTelveniaApplication.configStore != null) { //we are in podcast mode
            if (PodcastDetailsFragment.podcastList != null && !PodcastDetailsFragment.podcastList.isEmpty()) {

                ArrayList<Podcast> podcastList_tmp = new ArrayList(PodcastDetailsFragment.podcastList);

                for (int i = 0; i < podcastList_tmp.size(); i++) {

                    Podcast element = podcastList_tmp.get(i);
                    String contentType;
                    int mediaType;

                    if (element.type.equals("video")) {
                        mediaType = 1;
                        contentType = "video/mp4";
                    } else {
                        mediaType = 3;
                        contentType = "audio/mp3";
                    }

                    m7.g_2 metadata = new m7.g_2(mediaType);
                    metadata.Q("com.google.android.gms.cast.metadata.TITLE", element.title);
                    metadata.Q("com.google.android.gms.cast.metadata.SUBTITLE", element.subtitle);
                    metadata.Q("com.google.android.gms.cast.metadata.ARTIST", element.subtitle);
                    metadata.Q("com.google.android.gms.cast.metadata.ALBUM_TITLE", RadioTelveniaApplication.getRadioResult().getName());
                    metadata.j(new w7.a_2(Uri.parse(element.image)));
                    metadata.j(new w7.a_2(Uri.parse(element.image)));

                    MediaInfo mediaInfo = new MediaInfo.Builder(element.media)
                            .d(MediaInfo.STREAM_TYPE_BUFFERED)
                            .b(contentType).c(metadata).a();

                    MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo).b(true).d(20).c(i + 1).a();
                    queue.add(mediaQueueItem);
                }
            }
        }

        return queue;
    }

    public static boolean init(CastSessionHelper.CastCallback callback, FragmentActivity activity, MediaRouteButton routeButton) {
        Log.d(TAG, "init");
        if (!CastSessionHelper.canCast()) {
            return false;
        }
        u7.e_2 availability = u7.e_2.q();
        int isPlayServicesAvailable = availability.i(activity);
        if (isPlayServicesAvailable != 0) {
            // Google Play services not available
            return false;
        }

        CastSessionHelper.instance = new CastSessionHelper(callback, activity, routeButton);
        if (getInstance().sessionListener == null) {
            getInstance().sessionListener = new CastSessionListener();
        }
        n7.a_2.b(activity, getInstance().routeButton);
        getInstance().routeButton.setAlwaysVisible(true);

        getInstance().castContext = n7.b_2.e(activity);
        getInstance().sessionManager = getInstance().castContext.c();

        return true;

    }


    public static boolean initWithCallback(CastSessionHelper.CastCallback callback, MediaRouteButton routeButton) {
        return init(callback, (FragmentActivity) callback, routeButton);
    }

    public static boolean canCast() {
        return (MainActivity.isTelevision() == false && RadioTelveniaApplication.getRadioResult().getCastAppId() != null);
    }

    public static boolean isActive() {
        if (CastSessionHelper.getInstance() != null) {
            return true;
        }
        return false;
    }

    public static boolean onPause() {
        Log.d(TAG, "onPause");
        if (CastSessionHelper.isActive() && getInstance().sessionManager != null) {
            getInstance().sessionManager.f(getInstance().sessionListener);
            getInstance().currentSession = null;
        }
        return false;
    }

    public static boolean onResume() {
        Log.d(TAG, "onResume");
        if (CastSessionHelper.isActive() && getInstance().sessionManager != null) {
            getInstance().currentSession = getInstance().sessionManager.d();
            getInstance().sessionManager.a(getInstance().sessionListener);
            return true;
        }
        return false;
    }

    //load a new media when connect to cast
    private void loadMediaOnSession() {
        Log.d(TAG, "SessionManagerListener onSessionStarted 1");

        //invalidate menu and get current session
        getInstance().activity.invalidateOptionsMenu();
        getInstance().currentSession = getInstance().sessionManager.d();

        //load media
        RemoteMediaClient remoteMediaClient = getInstance().currentSession.r();
        if (remoteMediaClient != null) {

            ArrayList<MediaQueueItem> queue;
            int startIndex;
            String startContentType;

            if (RadioTelveniaApplication.configStore != null && PodcastDetailsFragment.podcastList != null) { //we are in podcast mode
                queue = buildCastQueueFromPlaylist();
                startIndex = PodcastDetailsFragment.podcastList.indexOf(RadioTelveniaApplication.configStore);
            } else {
                queue = buildCastQueueFromFavorites();
                startIndex = RadioTelveniaApplication.getRadioResult().getRadioViews().indexOf(MyBass.instance.getCurrentItem());
            }

            MediaQueueData queueData = new MediaQueueData.Builder().b(queue).a();
            startContentType = queue.get(startIndex).N().M();

            remoteMediaClient.v(
                    new MediaLoadRequestData.Builder().c(true).h(queueData).a()).d(
                    new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                            Log.d(TAG, "SessionManagerListener onResult " + mediaChannelResult.getStatus());
                            if (mediaChannelResult.getStatus().N()) {
                                final int startIndex_tmp = startIndex;
                                final String startContentType_tmp = startContentType;
                                Log.d(TAG, "SessionManagerListener startIndex " + startIndex_tmp + " startContentType " + startContentType_tmp);

                                //update the view callback
                                callback.onContentTypeSelected(startContentType_tmp);

                                remoteMediaClient.B(startIndex_tmp + 1, null);
                            }
                        }
                    });

            remoteMediaClient.E(new RemoteMediaClient.Callback() {
                @Override
                public final void a() {
                    super.a();
                    Log.d(TAG, "remoteMediaClient onAdBreakStatusUpdated");
                }

                @Override
                public final void b(MediaError status) {
                    super.b(status);
                    Log.d(TAG, "remoteMediaClient onMediaError");
                }

                @Override
                public final void c() {
                    super.c();
                    Log.d(TAG, "remoteMediaClient onMetadataUpdated");

                }

                @Override
                public final void d() {
                    super.d();
                    Log.d(TAG, "remoteMediaClient onPreloadStatusUpdated");
                }

                @Override
                public final void e() {
                    super.e();
                    Log.d(TAG, "remoteMediaClient onQueueStatusUpdated");
                }

                @Override
                public final void f() {
                    super.f();
                    Log.d(TAG, "remoteMediaClient onSendingRemoteMediaRequest");
                }

                @Override
                public final void g() {
                    super.g();
                    Log.d(TAG, "remoteMediaClient onStatusUpdated");
                    Intent intent = new Intent(getInstance().activity, ExpandedControlsActivity.class);
                    getInstance().activity.startActivity(intent);
                    remoteMediaClient.O(this);
                }

                @Override
                public final void h(int[] ints) {
                    super.h(ints);
                    Log.d(TAG, "remoteMediaClient zza");
                }

                @Override
                public final void i(int[] ints, int i) {
                    super.i(ints, i);
                    Log.d(TAG, "remoteMediaClient zzb");
                }

                @Override
                public final void k(int[] ints) {
                    super.k(ints);
                    Log.d(TAG, "remoteMediaClient zzd");
                }
            });

        }
    }

    // listener class
    private static class CastSessionListener implements t_2 {
        @Override
        public void d(r_2 session, int reason) {
            Log.d(TAG, "SessionManagerListener onSessionSuspended");
        }

        @Override
        public void e(r_2 session, int error) {
            Log.d(TAG, "SessionManagerListener onSessionResumeFailed");
        }

        @Override
        public void f(r_2 session, int error) {
            Log.d(TAG, "SessionManagerListener onSessionEnded");
        }

        @Override
        public void g(r_2 session, boolean wasSuspended) {
            Log.d(TAG, "SessionManagerListener onSessionResumed");
            getInstance().activity.invalidateOptionsMenu();
        }

        @Override
        public void i(r_2 session, int error) {
            Log.d(TAG, "SessionManagerListener onSessionStartFailed");
        }

        @Override
        public void k(r_2 session, String id) {
            Log.d(TAG, "SessionManagerListener onSessionResuming");
        }

        @Override
        public void l(r_2 session, String id) {
            getInstance().loadMediaOnSession();
        }

        @Override
        public void m(r_2 session) {
            Log.d(TAG, "SessionManagerListener onSessionEnding");
        }

        @Override
        public void o(r_2 session) {
            Log.d(TAG, "SessionManagerListener onSessionStarting");
        }
    }

}
