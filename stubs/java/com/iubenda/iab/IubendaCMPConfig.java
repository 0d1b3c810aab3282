// Stand-in for the iubenda CMP SDK (com.iubenda.iab), not served here: the CMP configuration and its builder.
package com.iubenda.iab;

public class IubendaCMPConfig {

    final String siteId;
    final String cookiePolicyId;
    final boolean forceConsent;
    final int jsonResource;
    final boolean applyStyles;

    private IubendaCMPConfig(Builder builder) {
        siteId = builder.siteId;
        cookiePolicyId = builder.cookiePolicyId;
        forceConsent = builder.forceConsent;
        jsonResource = builder.jsonResource;
        applyStyles = builder.applyStyles;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String siteId;
        private String cookiePolicyId;
        private boolean forceConsent;
        private int jsonResource;
        private boolean applyStyles;

        public Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder cookiePolicyId(String cookiePolicyId) {
            this.cookiePolicyId = cookiePolicyId;
            return this;
        }

        public Builder forceConsent(boolean forceConsent) {
            this.forceConsent = forceConsent;
            return this;
        }

        public Builder jsonResource(int jsonResource) {
            this.jsonResource = jsonResource;
            return this;
        }

        public Builder applyStyles(boolean applyStyles) {
            this.applyStyles = applyStyles;
            return this;
        }

        public IubendaCMPConfig build() {
            return new IubendaCMPConfig(this);
        }
    }
}
