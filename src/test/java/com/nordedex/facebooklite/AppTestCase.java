package com.nordedex.facebooklite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs App.onCreate, which initializes WorkManager, before each test, and keeps
 * WorkManager's singleton across the tests of one run: each test drops it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void dropWorkManager() throws Exception {
        WorkManagerImpl.setDelegate(null);
        Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A user's pull on the layout: it calls its refresh listener. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The next activity the app started, checked to be of the given class. */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
