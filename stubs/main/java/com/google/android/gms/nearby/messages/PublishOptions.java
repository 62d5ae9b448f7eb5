// Stand-in for Google Play services' Nearby PublishOptions (not served on these registries): the strategy (its time to
// live) and the callback of a publish.
package com.google.android.gms.nearby.messages;

public class PublishOptions {

    final Strategy strategy;
    final PublishCallback callback;

    private PublishOptions(Strategy strategy, PublishCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    public static class Builder {
        private Strategy strategy = Strategy.DEFAULT;
        private PublishCallback callback;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setCallback(PublishCallback callback) {
            this.callback = callback;
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(strategy, callback);
        }
    }
}
