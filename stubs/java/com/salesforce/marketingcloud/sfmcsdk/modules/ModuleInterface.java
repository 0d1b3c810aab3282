// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: a module of the SDK.
package com.salesforce.marketingcloud.sfmcsdk.modules;

public interface ModuleInterface {
}
