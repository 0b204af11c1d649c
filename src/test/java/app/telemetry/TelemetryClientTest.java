/*
 * Sends one request through a TelemetryClient and expects the returned task to be complete
 * already, with a null result, and the request to be recorded by the Play telemetry service.
 */
package app.telemetry;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.internal.service.PlayTelemetryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tasks.Task;
import app.telemetry.internal.ClientOptions;
import app.telemetry.internal.TelemetryRequest;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {

    @Test
    public void sendCompletesAndReachesTheRemoteEnd() {
        TelemetryClient client = new TelemetryClient(RuntimeEnvironment.getApplication(), new ClientOptions());
        TelemetryRequest request = new TelemetryRequest();

        Task task = client.send(request);

        assertTrue(task.isComplete());
        assertNull(task.getResult());
        // getInstance(null) must reach the same recording instance the client used, so this check
        // relies on one shared instance regardless of context.
        assertTrue(PlayTelemetryService.getInstance(null).getReceived().contains(request));
    }
}
