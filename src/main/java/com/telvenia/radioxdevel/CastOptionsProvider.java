/*
 * Configures the Google Cast framework for the app. getCastOptions builds the notification
 * buttons, links them to the expanded-controls screen and to the nested MediaActionReceiver, and
 * picks the receiver application ID. The receiver then handles the notification's media intents:
 * most hooks run the base behaviour and log, and two of them only log.
 */
package com.telvenia.radioxdevel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

import java.util.ArrayList;
import java.util.List;

import app.integrations.CastSessionHelper;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionProvider;

public class CastOptionsProvider implements OptionsProvider {
    public static final String logTag = "CastOptionsProvider";

    /**
     * Supplies no extra session providers: it logs and returns null instead of a list.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        Log.d(logTag, "CastOptionsProvider 2" );
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // Order matters because the compact-view indices below point into this list by position,
        // so 0 is rewind, 1 toggle playback, 2 forward and 3 stop casting.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Picks the compact notification buttons by their position in buttonActions, so adding or
        // reordering actions above changes what these four indices select.
        int[] compatButtonActionsIndices = new int[] {
            0, 1, 2, 3
        };

        // Rewind and forward each jump ten seconds, and tapping the notification opens
        // ExpandedControlsActivity.
        com.google.android.gms.cast.framework.media.NotificationOptions notificationOptions =
            new com.google.android.gms.cast.framework.media.NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setSkipStepMs(com.google.android.gms.cast.framework.media.NotificationOptions.SKIP_STEP_TEN_SECONDS_IN_MS)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        com.google.android.gms.cast.framework.media.CastMediaOptions mediaOptions = new
                com.google.android.gms.cast.framework.media.CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setMediaIntentReceiverClassName(MediaActionReceiver.class.getName())
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        // Uses CastSessionHelper's app ID when canCast() is true, and a fixed receiver ID
        // otherwise.
        return new CastOptions.Builder()
            .setReceiverApplicationId(CastSessionHelper.canCast() ? CastSessionHelper.getAppId() : "CC1AD845")
            .setCastMediaOptions(mediaOptions)
            .build();
    }
    /**
     * Handles the notification's media intents, being the receiver class named through
     * setMediaIntentReceiverClassName above.
     */
    public static class MediaActionReceiver extends MediaIntentReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The base onReceive dispatches the intent to the onReceiveAction hooks below.
            super.onReceive(context, intent);
        }

        @Override
        protected void onReceiveActionForward(Session session, long currentPosition) {
            super.onReceiveActionForward(session, currentPosition);
            Log.d(logTag, "CastOptionsProvider onReceiveActionForward");
        }

        @Override
        protected void onReceiveActionMediaButton(Session session, Intent mediaButtonEvent) {
            // Only logs and does not call the base implementation, so the base handling of media
            // button events is skipped.
            Log.d(logTag, "CastOptionsProvider onReceiveActionMediaButton");
        }

        @Override
        protected void onReceiveActionRewind(Session session, long currentPosition) {
            super.onReceiveActionRewind(session, currentPosition);
            Log.d(logTag, "CastOptionsProvider onReceiveActionRewind");
        }

        @Override
        protected void onReceiveActionSkipNext(Session session) {
            super.onReceiveActionSkipNext(session);
            Log.d(logTag, "CastOptionsProvider onReceiveActionSkipNext");
        }

        @Override
        protected void onReceiveActionSkipPrev(Session session) {
            super.onReceiveActionSkipPrev(session);
            Log.d(logTag, "CastOptionsProvider onReceiveActionSkipPrev");
        }

        @Override
        protected void onReceiveActionTogglePlayback(Session session) {
            super.onReceiveActionTogglePlayback(session);
            Log.d(logTag, "CastOptionsProvider onReceiveActionTogglePlayback");
        }

        @Override
        protected void onReceiveOtherAction(Context context, String action, Intent intent) {
            // Also only logs: actions the base class does not recognise stop here.
            Log.d(logTag, "CastOptionsProvider onReceiveOtherAction");
        }
    }

}
