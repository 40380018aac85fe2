/*
 * Opens the settings bottom sheet from the main screen's floating button and checks that each row
 * changes its stored setting and has its side effect. openSheet builds the main screen, clicks the
 * button and waits until the fragment is attached, keeping the activity in main for reading
 * settings. scheduled tells whether any work tagged "1" is waiting. The notification test ties the
 * sheet to the scheduled check, and the interval test maps each dialog row to milliseconds.
 */
package com.nordedex.facebooklite.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.nordedex.facebooklite.AppTestCase;
import com.nordedex.facebooklite.R;
import com.nordedex.facebooklite.facebook.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingBottomFragmentTest extends AppTestCase {
    private MainActivity main;

    private View openSheet() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        // The sheet is shown through a fragment transaction, so the looper must run before the
        // fragment can be found; get(0) takes it to be the only fragment.
        idle(100);
        return ((SettingBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).requireView();
    }

    private static boolean scheduled() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag("1").get();
        for (WorkInfo info : work) {
            // Only ENQUEUED counts, since cancelled work stays in the list after a stop.
            if (info.getState() == WorkInfo.State.ENQUEUED) return true;
        }
        return false;
    }

    @Test
    public void eachRowFlipsAndStoresItsSwitch() {
        View sheet = openSheet();
        // Pairs of a clickable row and its switch, in the same order as the settings below. Each
        // setting starts off, so one click must turn both the switch and the stored value on.
        int[][] rows = {{R.id.loadImage, R.id.swLoadImage}, {R.id.vibrate, R.id.swVibrate},
                {R.id.hideSponsored, R.id.swHideSponsored}, {R.id.hideBirthday, R.id.swHideBirthday}};
        Setting.Value[] values = {Setting.Value.LOAD_IMAGE, Setting.Value.VIBRATE, Setting.Value.HIDE_SPONSORED, Setting.Value.HIDE_BIRTHDAY};
        for (int i = 0; i < rows.length; i++) {
            sheet.findViewById(rows[i][0]).performClick();
            assertTrue(((Switch) sheet.findViewById(rows[i][1])).isChecked());
            assertTrue(Setting.get.get(main, values[i]));
        }
        // A second click turns vibrate off again, showing that the rows toggle rather than set.
        sheet.findViewById(R.id.vibrate).performClick();
        assertFalse(Setting.get.get(main, Setting.Value.VIBRATE));
    }

    @Test
    public void darkModeRowRelaunchesTheSiteScreen() {
        View sheet = openSheet();
        sheet.findViewById(R.id.darkMode).performClick();
        assertTrue(Setting.get.get(main, Setting.Value.DARK_MODE));
        // Equality on the flags means the relaunch carries CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(MainActivity.class).getFlags());
    }

    @Test
    public void notificationRowStopsAndStartsTheCheck() throws Exception {
        View sheet = openSheet();
        // Notifications start on and already scheduled, before the sheet is touched.
        assertTrue(((Switch) sheet.findViewById(R.id.swShowNotification)).isChecked());
        assertTrue(scheduled());
        sheet.findViewById(R.id.showNotification).performClick();
        assertFalse(Setting.get.get(main, Setting.Value.SHOW_NOTIFICATION));
        assertFalse(scheduled());
        sheet.findViewById(R.id.showNotification).performClick();
        assertTrue(scheduled());
    }

    @Test
    public void intervalDialogStoresTheChosenMilliseconds() {
        View sheet = openSheet();
        String[] rows = {"Instant (High power)", "60 seconds", "2 minutes", "3 minutes", "5 minutes"};
        // Row index maps to milliseconds: row 0 is 10 000 and row 4 is 300 000; the index itself
        // is stored as well.
        long[] millis = {10 * 1000, 60 * 1000, 2 * 60 * 1000, 3 * 60 * 1000, 5 * 60 * 1000};
        for (int i = 0; i < rows.length; i++) {
            sheet.findViewById(R.id.timeShow).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(rows[i], dialog.getListView().getAdapter().getItem(i).toString());
            shadowOf(dialog).clickOnItem(i);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(10);
            assertEquals(millis[i], Setting.get.getTimeNotification(main));
            assertEquals(i, Setting.get.getTimeIntNotification(main));
        }
        // Confirming without picking a row keeps the last choice, row 4, so the stored value stays
        // 300 000 ms.
        sheet.findViewById(R.id.timeShow).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(5 * 60 * 1000, Setting.get.getTimeNotification(main));
    }

    @Test
    public void closeIconDismissesAndDarkModeLightensTheTexts() {
        Setting.get.update(app(), Setting.Value.DARK_MODE, true);
        View sheet = openSheet();
        // With dark mode on before the sheet opens, its texts show in the light colours checked
        // here.
        assertEquals(Color.parseColor("#FFF7F2F2"), ((TextView) sheet.findViewById(R.id.tta)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FFD6D6D6"), ((TextView) sheet.findViewById(R.id.vlg)).getCurrentTextColor());
        sheet.findViewById(R.id.close_imageview).performClick();
        idle(100);
        assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());
    }
}
