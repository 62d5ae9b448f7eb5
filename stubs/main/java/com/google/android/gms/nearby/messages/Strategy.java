// Stand-in for Google Play services' Nearby Strategy (not served on these registries): how long a publish or a
// subscribe lasts.
package com.google.android.gms.nearby.messages;

public class Strategy {

    public static final Strategy DEFAULT = new Strategy(300);

    final int ttlSeconds;

    private Strategy(int ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    public static class Builder {
        private int ttlSeconds = DEFAULT.ttlSeconds;

        /**
         * Any value is kept here; Play services rejects values outside 1 to 86400 other than its
         * infinite TTL.
         */
        public Builder setTtlSeconds(int ttlSeconds) {
            this.ttlSeconds = ttlSeconds;
            return this;
        }

        public Strategy build() {
            return new Strategy(ttlSeconds);
        }
    }
}
