/*
 * Robolectric tests of the screen analytics classes, each sending events that the
 * AnalyticsEndpoint rule captures and returns in order as pipe-joined fields or as JSON. Before
 * each test the generated store and schema singletons are cleared, so they are built again from
 * the current application's preferences. One test checks that codes with no event send nothing
 * while known codes send their fields, and that the PIN screen reports PIN_ON or PIN_OFF from the
 * stored encrypted PIN. The other checks that form-approve events carry profile completeness as a
 * rounded percentage of schema fields and the forms-filled count from preferences.
 */
package com.quatalor.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatalor.analytics.AnalyticsEndpoint;
import com.quatalor.core.analytics.app.FillrHomeScreenAnalytics;
import com.quatalor.core.analytics.app.FillrSyncScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrFormApproveScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrPinScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrSignUpAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Schema_;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenAnalyticsTest {
    @Rule
    public final AnalyticsEndpoint endpoint = new AnalyticsEndpoint();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets each class's static instance_ to null by reflection, so getInstance_ builds a fresh
     * object and earlier preferences are not kept in memory.
     */
    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> singleton : new Class<?>[]{ProfileStore_.class, Schema_.class, AuthenticationStore_.class}) {
            Field instance = singleton.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void screensSendTheirEventsAndUnknownCodesNone() throws Exception {
        // Unknown codes go first: the next event to arrive must be the known one.
        FillrHomeScreenAnalytics home = new FillrHomeScreenAnalytics(context);
        // Code 99 sends nothing, so the next captured event must be the dashboard one.
        home.sendEvent(99);
        home.sendEvent(FillrHomeScreenAnalytics.DASHBOARD_VIEW_EVENT);
        assertEquals("Home Screen||Dashboard View|||8.8.11", endpoint.nextFields());

        FillrSyncScreenAnalytics sync = new FillrSyncScreenAnalytics(context);
        sync.sendEvent(99);
        sync.sendEvent(FillrSyncScreenAnalytics.SYNC_IMPORT);
        assertEquals("SYNC SCREEN|SYNC|IMPORT|||8.8.11", endpoint.nextFields());

        FillrSignUpAnalytics signUp = new FillrSignUpAnalytics(context);
        signUp.sendEvent(99);
        signUp.sendEvent(FillrSignUpAnalytics.initialisationView);
        assertEquals("Signup Screen|FILLAPP_LAUNCH|SIGN_UP|Step 1||8.8.11", endpoint.nextFields());

        // Kept with an AuthenticationStore that has no encrypted PIN yet.
        FillrPinScreenAnalytics pin = new FillrPinScreenAnalytics(context, AuthenticationStore_.getInstance_(context));
        pin.sendEvent(99);
        // A null store also reports PIN_OFF; this is the second of the three expected events.
        new FillrPinScreenAnalytics(context, null).sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        pin.sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        // With any encrypted PIN stored, the same screen object reports PIN_ON.
        context.getSharedPreferences(AuthenticationStore.PREFS_NAME, 0).edit()
                .putString(AuthenticationStore.PREF_KEY_ENCRYPTED_PIN, "c2VjcmV0").commit();
        pin.sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        assertEquals("SDK Pin Screen|FILLAPP_AUTH|LOGIN|PIN_OFF||8.8.11", endpoint.nextFields());
        assertEquals("SDK Pin Screen|FILLAPP_AUTH|LOGIN|PIN_OFF||8.8.11", endpoint.nextFields());
        assertEquals("SDK Pin Screen|FILLAPP_AUTH|LOGIN|PIN_ON||8.8.11", endpoint.nextFields());

        // Sync passes unknown codes to the base, which logs them.
        assertEquals("No analytics event for code 99", ShadowLog.getLogsForTag("FillrSyncScreenAnalytics").get(0).msg);
    }

    @Test
    public void formApproveEventsCarryRoundedProfileCompletenessAndFormsFilled() throws Exception {
        // Forms filled is read from default preferences and shows up both in the fields and as
        // forms_filled.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(AppPreferenceStore.PREF_KEY_FORMS_FILLED, 4).commit();
        List<String> fields = Schema_.getInstance_(context).getFieldNames();
        SharedPreferences.Editor profile = context.getSharedPreferences(ProfileStore.PREFS_NAME, 0).edit();
        // Five schema fields get a value; a key outside the schema and a sixth field holding only
        // a space are not counted, so 5 of 12 gives 41.67, rounded to 42.
        for (String field : fields.subList(0, 5)) {
            profile.putString(field, "x");
        }
        profile.putString("NotInSchema", "x").putString(fields.get(5), " ").commit();
        FillrFormApproveScreenAnalytics screen = new FillrFormApproveScreenAnalytics(context);

        screen.sendEvent(FillrFormApproveScreenAnalytics.initScreen);
        JSONObject event = endpoint.next();
        assertEquals("Fill Screen|FILLEXT|FILL|Fill Initiated|4|8.8.11", AnalyticsEndpoint.fields(event));
        assertEquals(42, event.getInt("profile_completeness")); // 5 of the schema's 12 fields
        assertEquals(4, event.getInt("forms_filled"));

        // Tracking a fill carries the domain as its own JSON key.
        screen.sendEvent(FillrFormApproveScreenAnalytics.trackFill, "shop.example");
        event = endpoint.next();
        assertEquals("SDK SignUp Screen|FILL|Web Form Filled||4|8.8.11", AnalyticsEndpoint.fields(event));
        assertEquals("shop.example", event.getString("domain"));
        // The static prompt puts the missing-field count, 3, into the label field and sends no
        // profile completeness.
        FillrFormApproveScreenAnalytics.missingFieldsPrompt(context, 3);
        event = endpoint.next();
        assertEquals("Fill Screen|FILL|Missing Fields Prompt|3||8.8.11", AnalyticsEndpoint.fields(event));
        assertFalse(event.has("profile_completeness"));

        // With the list the schema returned emptied, the next init event reports completeness 0
        // instead of failing.
        fields.clear();
        screen.sendEvent(FillrFormApproveScreenAnalytics.initScreen);
        assertEquals(0, endpoint.next().getInt("profile_completeness"));
    }
}
