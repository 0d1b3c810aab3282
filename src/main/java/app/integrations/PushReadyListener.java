/*
 * Waits for the Marketing Cloud push module to become ready, then hands it to SalesforceHelper to
 * switch push on.
 */
package app.integrations;

import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

public final class PushReadyListener implements PushModuleReadyListener {
    // delegate the generic module callback
    @Override
    public void ready(ModuleInterface module) {
        PushModuleReadyListener.DefaultImpls.ready(this, module);
    }

    @Override
    public final void ready(PushModuleInterface pushModule) {
        // Push is enabled only here, so it happens after the module reports ready.
        SalesforceHelper.enablePushModule(pushModule);
    }
}
