package com.nordedex.facebooklite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as a phone would do it: launches the package's launcher activity,
 * lets the main looper run as time passes, follows each activity the app starts and prints each
 * screen it reaches. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println(screen.getSimpleName() + ": " + mainText(activity.getWindow().getDecorView(), activity.getTitle()));
            intent = null;
            for (int second = 0; second < 30 && intent == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** The first text on the screen that is not a button's, or the title. */
    private static CharSequence mainText(View view, CharSequence title) {
        if (view instanceof TextView && !(view instanceof Button) && view.isShown()
                && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence text = mainText(((ViewGroup) view).getChildAt(i), null);
                if (text != null) return text;
            }
        }
        return title;
    }
}
