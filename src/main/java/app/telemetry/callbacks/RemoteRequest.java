/*
 * Requests are assembled only through Builder, whose fields become the private constructor's
 * arguments in build; getRemoteCall then exposes the call.
 */
package app.telemetry.callbacks;

/**
 * A remote call together with the features it declares.
 */
public final class RemoteRequest {
    private final RemoteCall remoteCall;
    private final String[] features;
    private final boolean autoResolve;

    private RemoteRequest(RemoteCall remoteCall, String[] features, boolean autoResolve) {
        this.remoteCall = remoteCall;
        this.features = features;
        this.autoResolve = autoResolve;
    }

    public static Builder builder() {
        return new Builder();
    }

    public RemoteCall getRemoteCall() {
        return remoteCall;
    }

    public static final class Builder {
        private RemoteCall remoteCall;
        /**
         * Starts as an empty array, so a request built without setFeatures has zero features
         * rather than null.
         */
        private String[] features = new String[0];
        /**
         * Stays true unless setAutoResolve(false) runs before build.
         */
        private boolean autoResolve = true;

        public Builder setFeatures(String... features) {
            this.features = features;
            return this;
        }

        public Builder setAutoResolve(boolean autoResolve) {
            this.autoResolve = autoResolve;
            return this;
        }

        public Builder setRemoteCall(RemoteCall remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public RemoteRequest build() {
            // Nothing is validated here; without setRemoteCall the request's call is null.
            return new RemoteRequest(remoteCall, features, autoResolve);
        }
    }
}
