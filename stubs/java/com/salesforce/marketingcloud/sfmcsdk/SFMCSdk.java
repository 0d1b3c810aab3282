// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: the SDK entry point.
// configure() keeps the configuration and reports SUCCESS; requestSdk() hands the SDK to the listener once it is
// configured; mp() hands over the push module. No network.
package com.salesforce.marketingcloud.sfmcsdk;

import android.content.Context;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SFMCSdk {

    public static final Companion Companion = new Companion();

    private static SFMCSdk instance;
    private static final ArrayList<SFMCSdkReadyListener> pending = new ArrayList<>();

    private final PushMessageManager pushMessageManager = new PushMessageManager();

    public void mp(PushModuleReadyListener readyListener) {
        readyListener.ready(new PushModuleInterface() {
            @Override
            public PushMessageManager getPushMessageManager() {
                return pushMessageManager;
            }
        });
    }

    public static final class Companion {

        public void configure(Context context, SFMCSdkModuleConfig config, Function1<? super InitializationStatus, Unit> onInitialized) {
            ArrayList<SFMCSdkReadyListener> listeners;
            synchronized (SFMCSdk.class) {
                instance = new SFMCSdk();
                listeners = new ArrayList<>(pending);
                pending.clear();
            }
            if (onInitialized != null) {
                onInitialized.invoke(new InitializationStatus(InitializationStatus.Status.SUCCESS));
            }
            for (SFMCSdkReadyListener listener : listeners) {
                listener.ready(instance);
            }
        }

        public void requestSdk(SFMCSdkReadyListener readyListener) {
            SFMCSdk sdk;
            synchronized (SFMCSdk.class) {
                sdk = instance;
                if (sdk == null) {
                    pending.add(readyListener);
                }
            }
            if (sdk != null) {
                readyListener.ready(sdk);
            }
        }
    }
}
