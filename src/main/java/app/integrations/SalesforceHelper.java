/*
 * Configures the Salesforce Marketing Cloud SDK from string resources and then enables push. init
 * builds a push configuration from the app ID, access token, optional FCM sender ID, server URL,
 * MID and notification icon. It passes that configuration to SFMCSdk.configure with a callback
 * that logs the initialisation status. It then requests the SDK, whose instance goes to
 * initPushModule, which passes a new PushReadyListener to it; that listener enables push through
 * enablePushModule. Each stage is recorded through EventTracker.
 */
package app.integrations;

import android.app.Application;
import android.content.Context;

import com.mumble.nooko.radioreggio.R;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class SalesforceHelper {


    private final String tag = SalesforceHelper.class.getSimpleName();

    /**
     * Called by PushReadyListener once the push module is ready.
     */
    public static void enablePushModule(PushModuleInterface module) {
        module.getPushMessageManager().enablePush();
    }


    /**
     * Receives the SDK instance from requestSdk in init.
     */
    private static final void initPushModule(SFMCSdk sdk) {
        Intrinsics.checkNotNullParameter(sdk, "sdk");
        sdk.mp(new PushReadyListener());

    }

    public final void init(Context context) {

        // Throws at once if context is null, before any configuration is built.
        Intrinsics.checkNotNullParameter(context, "context");

        EventTracker.track(tag, "MySalesForce init 1");

        SFMCSdk.Companion sdkCompanion = SFMCSdk.Companion;

        // The context must be the Application itself, since configure is given this cast value.
        Application app = (Application) context;

        SFMCSdkModuleConfig.Builder modBuilder = new SFMCSdkModuleConfig.Builder();
        MarketingCloudConfig.Builder cloudConfig = MarketingCloudConfig.Companion.builder();

        String configValue = context.getString(R.string.salesforce_mc_application_id);
        Intrinsics.checkNotNullExpressionValue(configValue, "context.getString(R.stri\u2026sforce_mc_application_id)");
        cloudConfig.setApplicationId(configValue);

        configValue = context.getString(R.string.salesforce_mc_access_token);
        Intrinsics.checkNotNullExpressionValue(configValue, "context.getString(R.stri\u2026lesforce_mc_access_token)");
        cloudConfig.setAccessToken(configValue);


        // The sender ID is set only when its resource is non-empty; otherwise the builder is left
        // without one.
        if (!Intrinsics.areEqual(context.getString(R.string.salesforce_fcm_sender_id), "")) {
            EventTracker.track(tag, "MySalesForce init 3");
            configValue = context.getString(R.string.salesforce_fcm_sender_id);
            Intrinsics.checkNotNullExpressionValue(configValue, "context.getString(R.stri\u2026salesforce_fcm_sender_id)");
            cloudConfig.setSenderId(configValue);
        }

        configValue = context.getString(R.string.salesforce_marketing_cloud_url);
        Intrinsics.checkNotNullExpressionValue(configValue, "context.getString(R.stri\u2026orce_marketing_cloud_url)");
        cloudConfig.setMarketingCloudServerUrl(configValue);

        configValue = context.getString(R.string.salesforce_mid);
        Intrinsics.checkNotNullExpressionValue(configValue, "context.getString(R.string.salesforce_mid)");
        cloudConfig.setMid(configValue);

        final NotificationCustomizationOptions customisationOptions =
                NotificationCustomizationOptions.create(R.drawable.ic_notifications_black_24dp);
        Intrinsics.checkNotNullExpressionValue(customisationOptions, "create(R.drawable.ic_notifications_black_24dp)");
        cloudConfig.setNotificationCustomizationOptions(customisationOptions);

        // The cloud config is built with the context and becomes the push module's configuration.
        modBuilder.setPushModuleConfig(cloudConfig.build(context));
        SFMCSdkModuleConfig sdkModConfig = modBuilder.build();
        // A Kotlin Function1 callback for configure. invoke casts its argument to
        // InitializationStatus, logs the status and returns Unit, as a Kotlin function value must.
        class InitStatusCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

            InitStatusCallback() {
                super(1);
            }

            public final void onInitialized(InitializationStatus initStatus) {
                Intrinsics.checkNotNullParameter(initStatus, "initStatus");
                EventTracker.track(tag, "MySalesForce init 4 " + initStatus.getStatus());

            }

            @Override
            public Object invoke(Object value) {
                this.onInitialized((InitializationStatus) value);
                return Unit.INSTANCE;
            }
        }

        sdkCompanion.configure(app, sdkModConfig, new InitStatusCallback());

        EventTracker.track(tag, "MySalesForce init 5");
        // The SDK is requested only after configure has been called; the push listener is attached
        // in initPushModule.
        sdkCompanion.requestSdk(SalesforceHelper::initPushModule);
    }


}
