// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: the push switch. No network.
package com.salesforce.marketingcloud.messages.push;

public class PushMessageManager {

    private boolean pushEnabled;

    public void enablePush() {
        pushEnabled = true;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
