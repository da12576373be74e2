// Stand-in for the ad service's request (not served here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores deviceId; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder a(boolean value) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
