// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: the SDK's module configuration.
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.MarketingCloudConfig;

public final class SFMCSdkModuleConfig {

    final MarketingCloudConfig pushModuleConfig;

    private SFMCSdkModuleConfig(Builder builder) {
        pushModuleConfig = builder.pushModuleConfig;
    }

    public static final class Builder {
        private MarketingCloudConfig pushModuleConfig;

        public Builder setPushModuleConfig(MarketingCloudConfig pushModuleConfig) {
            this.pushModuleConfig = pushModuleConfig;
            return this;
        }

        public SFMCSdkModuleConfig build() {
            return new SFMCSdkModuleConfig(this);
        }
    }
}
