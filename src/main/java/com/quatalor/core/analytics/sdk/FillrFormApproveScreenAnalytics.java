/*
 * Reports fill-related analytics for the form approval flow. The constructor obtains the profile
 * store and schema through their getInstance_ factories and creates a preference store. Four codes
 * (0 to 3) are routed by sendEvent to private builders. Each builder uses additionalFillData to
 * add profile completeness, the forms-filled count and the SDK version before sending through the
 * analytics builder. Unknown codes go to the base class. The static missingFieldsPrompt needs no
 * instance and adds no fill data.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Schema_;

public class FillrFormApproveScreenAnalytics extends FillrScreenBaseAnalytics {

    /**
     * initScreen and trackFill name both a constant and a method; in sendEvent the case labels
     * read the constants and the calls invoke the methods.
     */
    public static final int initScreen = 0;
    public static final int trackSignUpFill = 1;
    public static final int trackFill = 2;
    public static final int trackFirstTimeFill = 3;

    private ProfileStore mProfileStore;

    private Schema_ mSchema;

    private AppPreferenceStore mPreferenceStore;

    public FillrFormApproveScreenAnalytics(Context context) {
        super(context);
        mProfileStore = ProfileStore_.getInstance_(context);
        mSchema = Schema_.getInstance_(context);
        mPreferenceStore = new AppPreferenceStore(context);
    }

    /**
     * Completeness is filled fields over schema fields as a rounded percent; for example, 13 of 40
     * gives 1300/40 = 32.5, which Math.round makes 33. A zero total yields 0 rather than dividing
     * by zero. The version is set here, so callers do not set it.
     */
    private void additionalFillData(AnalyticsEvent event) {
        int totalDataFields = mSchema.getTotalCountFields();
        int currentProfileDataCount = mProfileStore.getProfileDataCount(mSchema);
        float percentage = totalDataFields > 0 ? ((currentProfileDataCount * 100f) / totalDataFields) : 0;
        event.setProfileCompleteness(Math.round(percentage));
        event.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
    }

    @Override
    public void sendEvent(int eventParam, String... values) {
        switch (eventParam) {
            case initScreen:
                initScreen();
                break;
            case trackSignUpFill:
                trackSignUpFill();
                break;
            case trackFill:
                trackFill(values);
                break;
            case trackFirstTimeFill:
                trackFillFirstTimeFill();
                break;
            default:
                // Unknown codes are forwarded without values.
                super.sendEvent(eventParam);
        }
    }


    private void initScreen() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory("FILLEXT");
        event.setAction("FILL");
        event.setLabel("Fill Initiated");
        // The forms-filled count is sent both as the value string here and as formsFilled in
        // additionalFillData.
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(event);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * Takes a context directly, so it can be called without building the stores; the missing count
     * is sent as the label.
     */
    public static void missingFieldsPrompt(Context context, int missingFieldCount) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Missing Fields Prompt");
        event.setLabel(Integer.toString(missingFieldCount));
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsService analyticsService =
                FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(context, event);
    }


    private void trackFill(String[] values) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction(FillrAnalyticsAction.WEB_FORM_FILLED);
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
        // Only values[0] is used as the domain; a null or empty array leaves the domain unset, and
        // extra entries are ignored.
        if (values != null && values.length > 0) {
            event.setDomain(values[0]);
        }
        additionalFillData(event);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * Same as trackFill apart from its action string, and it carries no domain.
     */
    private void trackFillFirstTimeFill() {

        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Web Form Filled First Time");
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(event);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

    /**
     * The only SDK_SIGNUP event that also sets a label, which repeats the action.
     */
    private void trackSignUpFill() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Sign Up Fill");
        event.setLabel("Sign Up Fill");
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(event);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(mContext, event);
    }

}
