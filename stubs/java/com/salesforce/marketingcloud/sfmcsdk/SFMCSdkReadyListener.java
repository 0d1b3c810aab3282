// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: the callback of SFMCSdk.requestSdk.
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}
