// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: the callback of SFMCSdk.mp, with the
// DefaultImpls class the Kotlin compiler emits for the interface's default ready(ModuleInterface).
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;

public interface PushModuleReadyListener {

    void ready(ModuleInterface module);

    void ready(PushModuleInterface module);

    final class DefaultImpls {
        public static void ready(PushModuleReadyListener listener, ModuleInterface module) {
            listener.ready((PushModuleInterface) module);
        }
    }
}
