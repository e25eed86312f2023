package at.selroria.urtikaria;

import android.os.Looper;
import android.widget.ListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper's pending work, and waits for lists whose loader queries in the background. */
public final class MainLooper {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds until the list's adapter holds count items, then asserts that it does. */
    public static void waitForCount(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }
}
