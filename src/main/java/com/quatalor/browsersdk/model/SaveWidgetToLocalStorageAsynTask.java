/*
 * Checks that downloaded widget JavaScript contains the marker string of its widget type, then
 * writes it on a background thread into a "widgets" folder under the app's internal files
 * directory, using the given asset name as the file name. The write only happens when the parent
 * activity is present and at least 2 MiB is free. The result is reported on the main thread
 * through an optional listener, which has to be set before the task finishes because it is read
 * only once, in onPostExecute.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;

import java.io.File;
import java.io.FileWriter;

class SaveWidgetToLocalStorageAsynTask extends AsyncTask<String, Void, Boolean> {

    private final FillrWidget.WidgetType widgetType;
    private final String localAssetName;
    private LocalWidgetUpdateListener callback;

    public static final String WIDGET_FOLDER_NAME = "widgets";
    /**
     * Free-space threshold in bytes: 1024 * 1024 * 2 = 2,097,152, compared against the free space
     * of the files directory's volume.
     */
    private final int MIN_DISK_SIZE = 1024 * 1024 * 2;

    interface LocalWidgetUpdateListener {

        void onSuccess();

        void onFailure();
    }

    public SaveWidgetToLocalStorageAsynTask(FillrWidget.WidgetType widgetType, String localAssetName) {
        this.widgetType = widgetType;
        this.localAssetName = localAssetName;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean saved = false;

        if (params.length > 0) {

            String jsText = params[0];

            // For example, text that lacks widgetType.validator is rejected before any disk
            // access, so a wrong or truncated download never replaces a stored widget.
            if (jsText != null && !jsText.isEmpty() && jsText.contains(widgetType.validator)) {
                Activity activity = Fillr.getInstance().getParentActivity();
                if (activity != null) {
                    saved = writeFileToInternalStorage(activity, localAssetName, jsText);
                }
            }
        }

        return saved;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Runs on the main thread; with no listener set the boolean result is simply dropped.
        super.onPostExecute(saved);

        if (callback != null) {
            if (saved) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    private boolean writeFileToInternalStorage(Context context, String fileName, String jsText) {
        boolean saved = false;
        try {
            long freeSpace = context.getFilesDir().getFreeSpace();

            // Example: 1,500,000 free bytes is below 2,097,152, so nothing is written and false is
            // returned.
            if (freeSpace < MIN_DISK_SIZE) {
                BrowserSDKLogger.Companion.d("Could not save widget " + fileName);
            } else {

                // create directory if it doesn't exist
                File directory = new File(context.getFilesDir(),
                        WIDGET_FOLDER_NAME);
                if (!directory.exists()) {
                    directory.mkdir();
                }

                // Write widget
                File fileWithinMyDir = new File(directory, fileName);
                // FileWriter(File) truncates an existing file, so a later save of the same asset
                // name replaces the old contents instead of adding to them.
                FileWriter writer = new FileWriter(fileWithinMyDir);
                writer.append(jsText);
                writer.flush();
                writer.close();


                saved = true;
                BrowserSDKLogger.Companion.d("Successfully saved widget - file name " + fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserSDKLogger.Companion.e("Could not save widget folder " + e.getMessage());
        }
        // Stays false after any exception from the space query, the directory creation or the
        // write.
        return saved;
    }


    //Sets the callback for the asnycTask - notifies on success and failed save
    public void setCallbackListener(LocalWidgetUpdateListener callback) {
        this.callback = callback;
    }


}
