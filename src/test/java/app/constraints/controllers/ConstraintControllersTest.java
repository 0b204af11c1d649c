/*
 * Runs each constraint controller against device state faked by Robolectric: battery and storage
 * through sticky broadcasts, network through the ConnectivityManager shadow. One recorder list
 * collects every report. Controllers stay attached after track returns, so a later broadcast
 * appends a fresh report that the test reads from the end of the list. The checks run in one
 * method, in a fixed order, because the sticky broadcasts and the connectivity shadow persist from
 * step to step.
 */
package app.constraints.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.common.NetworkType;
import app.config.TrackerConfig;
import app.work.Constraints;
import app.work.WorkSpec;

@RunWith(RobolectricTestRunner.class)
public class ConstraintControllersTest {

    private final List<String> reports = new ArrayList<>();

    private ConstraintController.ConstraintListener recorder() {
        return new ConstraintController.ConstraintListener() {
            @Override
            public void onConstraintMet(List<String> ids) {
                reports.add("met " + ids);
            }

            @Override
            public void onConstraintNotMet(List<String> ids) {
                reports.add("not met " + ids);
            }
        };
    }

    /**
     * Clears earlier reports, tracks w together with a spec that asks for nothing, and returns the
     * newest report; the expected strings name only w. If no report was made, get(-1) throws.
     */
    private String track(ConstraintController<?> controller, Constraints constraints) {
        reports.clear();
        controller.setListener(recorder());
        controller.updateTrackedSpecs(Arrays.asList(new WorkSpec("w", constraints),
                new WorkSpec("other", new Constraints(null, false, false))));
        return reports.get(reports.size() - 1);
    }

    /**
     * A scale of 100 makes level a percentage: 80 reads as 0.8 and 5 as 0.05, which is below the
     * 0.15 threshold.
     */
    private static void battery(Context context, int level, int status) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /**
     * The info is wifi and available, connected or disconnected as asked, with no roaming flag
     * set; the capabilities carry VALIDATED only when validated is true.
     */
    private static void network(ConnectivityManager manager, boolean connected, boolean validated) {
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (validated) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @Test
    public void controllersReportTheirTrackersState() {
        Context context = RuntimeEnvironment.getApplication();
        TrackerConfig config = new TrackerConfig();

        battery(context, 80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BatteryNotLowController battery = new BatteryNotLowController(context, config);
        assertEquals("met [w]", track(battery, new Constraints(null, true, false)));
        // The sticky intent changes the value that is read, while the plain BATTERY_LOW broadcast
        // is what fires the receiver; idling the main looper delivers it.
        battery(context, 5, BatteryManager.BATTERY_STATUS_DISCHARGING);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("not met [w]", reports.get(reports.size() - 1));

        StorageNotLowController storage = new StorageNotLowController(context, config);
        // No storage broadcast has been sent yet, so readState sees null and reports storage as
        // not low.
        assertEquals("met [w]", track(storage, new Constraints(null, false, true)));
        // This one intent both wakes the receiver and becomes the sticky value that readState then
        // finds.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("not met [w]", reports.get(reports.size() - 1));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(manager, true, true);
        // A fresh controller is built for each network step, after the state has been faked.
        assertEquals("met [w]", track(new NetworkConnectedController(context, config),
                new Constraints(NetworkType.CONNECTED, false, false)));
        // With validation gone, the connected and metered checks are expected to fail while the
        // not-roaming and unmetered checks pass.
        network(manager, true, false);
        assertEquals("not met [w]", track(new NetworkConnectedController(context, config),
                new Constraints(NetworkType.CONNECTED, false, false)));
        assertEquals("not met [w]", track(new NetworkMeteredController(context, config),
                new Constraints(NetworkType.METERED, false, false)));
        assertEquals("met [w]", track(new NetworkNotRoamingController(context, config),
                new Constraints(NetworkType.NOT_ROAMING, false, false)));
        assertEquals("met [w]", track(new NetworkUnmeteredController(context, config),
                new Constraints(NetworkType.UNMETERED, false, false)));
    }
}
