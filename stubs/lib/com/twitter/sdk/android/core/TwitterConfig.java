// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) TwitterConfig: written from the app's callers
// (connectlibrary/PhoneCommon), not from the library.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    final DefaultLogger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(DefaultLogger logger, TwitterAuthConfig authConfig, boolean debug) {
        this.logger = logger;
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private DefaultLogger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        /**
         * The context is ignored in this stub, whereas Twitter Kit's builder keeps the application
         * context and rejects a null one.
         */
        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(logger, authConfig, debug);
        }
    }
}
