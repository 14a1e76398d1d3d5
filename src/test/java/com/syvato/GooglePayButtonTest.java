/*
 * Creates the payment button's view in a resumed host and checks that it is a TextView labelled
 * "Google Pay".
 */
package com.syvato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayButtonTest {

    @Test
    public void createsTheGooglePayButtonLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);

        // The cast throws ClassCastException if createView returns some other view type.
        TextView view = (TextView) new GooglePayButton().createView(new ThemedReactContext(context, activity));
        assertEquals("Google Pay", view.getText().toString());
    }
}
