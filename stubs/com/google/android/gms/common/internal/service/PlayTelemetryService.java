package com.google.android.gms.common.internal.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.telemetry.RemoteTelemetryService;
import app.telemetry.internal.TelemetryRequest;

/**
 * Stand-in for the telemetry service of Google Play services, which cannot run here: it receives
 * the requests and keeps them, and sends nothing anywhere.
 */
public final class PlayTelemetryService implements RemoteTelemetryService {
    private static final PlayTelemetryService INSTANCE = new PlayTelemetryService();

    private final List<TelemetryRequest> received = Collections.synchronizedList(new ArrayList<>());

    public static PlayTelemetryService getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public void sendRequest(TelemetryRequest request) {
        received.add(request);
    }

    public List<TelemetryRequest> getReceived() {
        return received;
    }
}
