/*
 * Declares this client's feature flags; the array holds the single telemetry flag.
 */
package telemetry.ipc;

import common.FeatureFlag;

public final class ClientFeatures {
    public static final FeatureFlag clientTelemetry = new FeatureFlag("CLIENT_TELEMETRY", 1L);
    public static final FeatureFlag[] features = {clientTelemetry};
}
