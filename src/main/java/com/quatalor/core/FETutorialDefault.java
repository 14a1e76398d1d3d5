/*
 * Shows an onboarding tour as a full-screen dialog over the hosting activity, with a ViewFlipper
 * that fades between slides. The two next buttons advance the flipper. The Done button, only while
 * slide 3 is current, fades the flipper out. When that fade ends, it sends a tour-completed
 * analytics event, dismisses the dialog and stores a flag in the default shared preferences. The
 * dialog and the nextTapped flag are instance state shared by showTour and its listeners, and each
 * showTour call replaces the previous dialog and clears the flag.
 */
package com.quatalor.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

public class FETutorialDefault {
    /**
     * Boolean preference key that becomes true once the tour finishes; markTutorialAsCompleted is
     * static so code without an instance can set the same key.
     */
    public static final String PREF_KEY_TUTORIAL = "com_quatalor_rakuten_tutorial_seen";
    protected BaseActionbarActivity hostingActivity;
    protected final SharedPreferences preferences;
    /**
     * Set when Done starts the closing fade, so the next-button listener stops calling showNext;
     * showTour resets it to false.
     */
    protected boolean nextTapped = false;
    /**
     * The tour currently built; showTour replaces it, and the fade-end listener passes this field
     * to onLastTourSlideViewed when the animation ends.
     */
    Dialog dialog;

    public FETutorialDefault(BaseActionbarActivity hostingActivity) {
        this.hostingActivity = hostingActivity;
        preferences = PreferenceManager.getDefaultSharedPreferences(hostingActivity);
    }

    /**
     * A null preferences object is ignored; apply() updates the in-memory value at once and writes
     * to disk in the background.
     */
    public static void markTutorialAsCompleted(SharedPreferences preferences) {
        if (preferences != null) {
            preferences.edit().putBoolean(PREF_KEY_TUTORIAL, true).apply();
        }
    }

    /**
     * Runs from the fade-out end callback: analytics goes out first, then the dialog closes, then
     * the seen flag is stored.
     */
    private void onLastTourSlideViewed(Dialog dialog) {
        sendTourCompletedAnalyticEvent(hostingActivity);
        dialog.dismiss();
        markTutorialAsCompleted(preferences);
    }

    /**
     * The service comes from FillrAnalyticsServiceBuilder.build(), which looks up the Fillr
     * singleton for its key and package.
     */
    protected void sendTourCompletedAnalyticEvent(Context c) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory("Fill Tour");
        event.setAction("Tour Completed");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);

        FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build();
        analyticsService.sendEvent(c, event);
    }

    public Dialog showTour(DialogInterface.OnDismissListener onDismissListener) {
        // Dismissing the earlier dialog keeps repeated calls from stacking tours on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        nextTapped = false;

        dialog = new Dialog(hostingActivity, android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.tour_dialog_entry_animation);
        }

        dialog.setContentView(R.layout.tour_main_dialog);
        // The caller's listener runs on any dismissal, such as back press, not only after Done, so
        // it cannot assume the tour was completed.
        dialog.setOnDismissListener(onDismissListener);

        final ViewFlipper viewFlipper = dialog.findViewById(R.id.tour_view_flipper);

        Animation animationFadeIn = AnimationUtils.loadAnimation(hostingActivity, R.anim.fade_in);
        Animation animationFadeOut = AnimationUtils.loadAnimation(hostingActivity, R.anim.fade_out);
        viewFlipper.setInAnimation(animationFadeIn);
        viewFlipper.setOutAnimation(animationFadeOut);

        View.OnClickListener nextSlide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After Done is tapped on slide 3, the next buttons stop advancing the flipper, so
                // the closing fade-out runs on the last slide. Each new tour starts them again.
                if (!nextTapped) {
                    viewFlipper.showNext();
                }
            }
        };

        viewFlipper.findViewById(R.id.btn_tour_one_next).setOnClickListener(nextSlide);
        viewFlipper.findViewById(R.id.btn_tour_two_next).setOnClickListener(nextSlide);

        viewFlipper.findViewById(R.id.btn_tour_three_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while another slide is current do nothing, so the tour cannot be finished
                // early.
                if (viewFlipper.getCurrentView().getId() == R.id.tour_slide_3) {
                    nextTapped = true;
                    Animation animation = AnimationUtils.loadAnimation(hostingActivity, R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onLastTourSlideViewed(dialog);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // A 500 ms start offset, so completion comes 500 ms plus the fade duration
                    // after the tap.
                    animation.setStartOffset(500);
                    // Clears any flip animation still running on the flipper before the closing
                    // fade starts.
                    viewFlipper.clearAnimation();
                    viewFlipper.startAnimation(animation);
                }
            }
        });

        // When the activity is not active the dialog is built but not shown; it is still returned,
        // and the caller may show it.
        if (hostingActivity.isActive()) {
            dialog.show();
        }

        return dialog;
    }
}
