package app.telemetry;

import app.telemetry.internal.TelemetryRequest;

/**
 * The remote end that receives telemetry requests.
 */
public interface RemoteTelemetryService {
    /**
     * One request per call; the caller gets nothing back.
     */
    void sendRequest(TelemetryRequest request);
}
