/*
 * Robolectric tests of the rate dialog, which opens when row 4 of MainActivity's menu is tapped.
 * `openRateDialog` and `tap` are shared with FeelbackDialogTest. "5 stars" starts an ACTION_VIEW:
 * it goes to the web page when no Play Store package is installed, and to the market URI aimed at
 * that package when one is. "Not good" swaps the dialog for the feedback dialog without starting
 * anything, and the close icon only closes the dialog. The NATIVE graphics mode gives real layout
 * widths, which the button-width check needs.
 */
package com.prinovio.pcooler.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate dialog, opened from the launcher's menu ("Rate us").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateDialogTest {

    /**
     * Starts the launcher and taps its "Rate us" row; the rate dialog is then the latest dialog.
     */
    static Activity openRateDialog() {
        // `setup()` runs the activity through create, start and resume, so the menu exists and is
        // laid out.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.list_main_menu);
        // Position and id 4 are the fifth row. If the menu's order changes, this taps a different
        // entry.
        menu.performItemClick(null, 4, 4);
        // Running the main looper's pending work makes sure the dialog has been shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // wide enough for both labels whole
        for (int id : new int[] {R.id.bt_dialog_5S, R.id.bt_dialog_NG}) {
            Button button = rate.findViewById(id);
            // The content width (width minus total padding) must be at least the measured label
            // width, or the label would be cut.
            assertTrue(button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight()
                    >= button.getPaint().measureText(button.getText().toString()));
        }
        return main;
    }

    static void tap(Dialog dialog, int id) {
        // `checkedPerformClick` throws when the view is disabled or not visible, so a hidden
        // button fails the test instead of being clicked silently.
        shadowOf((View) dialog.findViewById(id)).checkedPerformClick();
    }

    @Test
    public void fiveStarsOpensStorePage() {
        // no Play Store: the web page
        Activity main = openRateDialog();
        Dialog rate = ShadowDialog.getLatestDialog();
        tap(rate, R.id.bt_dialog_5S);
        // This is the intent the tap started from the activity that owns the dialog.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.prinovio.pcooler"), web.getData());
        // With no package set, any app that can open the web URL may handle it.
        assertNull(web.getPackage());
        assertFalse(rate.isShowing());

        // with the Play Store: the market page in it
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registering the vending package with the package manager is what makes the app choose
        // the market URI.
        shadowOf(main.getPackageManager()).installPackage(store);
        // A new activity and dialog keep this half of the test apart from the first tap.
        main = openRateDialog();
        rate = ShadowDialog.getLatestDialog();
        tap(rate, R.id.bt_dialog_5S);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.prinovio.pcooler"), market.getData());
        assertEquals("com.android.vending", market.getPackage());
        assertFalse(rate.isShowing());
    }

    @Test
    public void notGoodOpensFeedbackAndCloseCloses() {
        Activity main = openRateDialog();
        Dialog rate = ShadowDialog.getLatestDialog();
        tap(rate, R.id.bt_dialog_NG);
        assertFalse(rate.isShowing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertNotNull(feedback.findViewById(R.id.ed_fb_text));
        // A null result shows that "not good" started no activity and only opened the feedback
        // dialog.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The close icon is checked on a new rate dialog, since the first one is already closed.
        openRateDialog();
        rate = ShadowDialog.getLatestDialog();
        tap(rate, R.id.iv_dialog_ru_close);
        assertFalse(rate.isShowing());
    }
}
