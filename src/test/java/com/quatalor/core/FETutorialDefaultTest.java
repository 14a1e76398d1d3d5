/*
 * Robolectric test of the three-slide tour dialog, with the analytics endpoint rule capturing the
 * events sent. It presses Done before the tour reaches slide three, then walks forward with the
 * two Next buttons. It then presses Done on slide three and checks that, after two seconds of
 * looper time, one Tour Completed event is sent, the dialog is dismissed, the dismiss callback
 * runs and the tutorial flag is saved in default preferences. A second showTour from the same
 * tutorial must still advance its flipper.
 */
package com.quatalor.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ViewFlipper;

import com.quatalor.analytics.AnalyticsEndpoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FETutorialDefaultTest {
    @Rule
    public final AnalyticsEndpoint endpoint = new AnalyticsEndpoint();

    @Test
    public void doneOnSlideThreeSendsTheEventThenDismissesAndSavesTheFlag() throws Exception {
        BaseActionbarActivity activity = Robolectric.buildActivity(BaseActionbarActivity.class).setup().get();
        AtomicBoolean dismissed = new AtomicBoolean();
        FETutorialDefault tutorial = new FETutorialDefault(activity);
        // The callback records that the dialog's dismiss listener ran.
        Dialog dialog = tutorial.showTour(d -> dismissed.set(true));
        assertTrue(dialog.isShowing());
        ViewFlipper flipper = dialog.findViewById(R.id.tour_view_flipper);
        View done = dialog.findViewById(R.id.btn_tour_three_done);

        // Pressed while slide one shows; the flipper still reaches index 2 after both Next
        // presses, and the dialog stays open.
        done.performClick();
        dialog.findViewById(R.id.btn_tour_one_next).performClick();
        dialog.findViewById(R.id.btn_tour_two_next).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, flipper.getDisplayedChild());
        assertTrue(dialog.isShowing());

        // Dismissal is not immediate: the dialog still shows until looper time is advanced.
        done.performClick();
        assertTrue(dialog.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next captured event as pipe-joined fields.
        assertEquals("Fill Screen|Fill Tour|Tour Completed|||8.8.11", endpoint.nextFields());
        assertFalse(dialog.isShowing());
        assertTrue(dismissed.get());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(FETutorialDefault.PREF_KEY_TUTORIAL, false));

        // The tour shown again by the same tutorial advances once more
        Dialog again = tutorial.showTour(null);
        again.findViewById(R.id.btn_tour_one_next).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The new dialog's flipper moves from index 0 to 1.
        assertEquals(1, ((ViewFlipper) again.findViewById(R.id.tour_view_flipper)).getDisplayedChild());
    }
}
