/*
 * Checks that MainThreadExecutor.INSTANCE queues a task instead of running it inline: the list is
 * still empty right after execute, and the task runs only once the main looper is drained, on that
 * looper's thread.
 */
package threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: tasks run later, on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {
    @Test
    public void runsTaskWhenMainLooperRunsNotInline() {
        List<Thread> ran = new ArrayList<>();
        MainThreadExecutor.INSTANCE.execute(() -> ran.add(Thread.currentThread()));
        assertTrue(ran.isEmpty());

        // idle() runs everything queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), ran);
    }
}
