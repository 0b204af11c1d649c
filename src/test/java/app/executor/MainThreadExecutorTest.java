/*
 * Checks that a command submitted from another thread runs later on the main looper, not on the
 * submitting thread.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {

    @Test
    public void runsCommandsOnTheMainLooper() throws Exception {
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        Thread worker = new Thread(() -> MainThreadExecutor.INSTANCE.execute(() -> ranOn.set(Looper.myLooper())));
        worker.start();
        worker.join();
        // join ensures that execute has returned, yet nothing has run: the command waits in the
        // paused main looper until it is idled.
        assertNull(ranOn.get());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper(), ranOn.get());
    }
}
