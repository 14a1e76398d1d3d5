/*
 * Holds one widget type's JavaScript, loads it from a remote URL or from app storage, and injects
 * it into a FillrWebView. download() fills mWidgetJavaScript, either through PerformWidgetDownload
 * or through a single-thread executor that prefers a saved copy over the bundled asset, and then
 * reports to the listeners. inject() must run after that, because it returns early while the
 * script is null. For MOBILE and CART_SCRAPER, injection first asks the page through a JavaScript
 * bridge whether the widget already exists, and WidgetInjectionInterface passes the answer to
 * loadJSIntoWebView. After a remote success, the script is also handed to
 * SaveWidgetToLocalStorageAsynTask for later local loads.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrAuthenticationStore;
import com.quatalor.browsersdk.apiclient.FillrWidgetDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

public class FillrWidget {

    public final static  String TAG =  "FillrWidget";
    /**
     * Written either by the local loader on an executor thread or by PerformWidgetDownload on the
     * main thread, and null until one of them succeeds; inject() and widgetAvailable() both depend
     * on it.
     */
    private String mWidgetJavaScript = null;

    /**
     * Set to REMOTE after a remote success, or to LOCAL when a failed remote download falls back;
     * a direct local load leaves it null.
     */
    private WidgetSource   mWidgetSource =null;
    /**
     * mWidgetListener gets every callback, including the cached shortcut in download(), while
     * mWidgetListenerPrompt is told about injection and remote results but not about the local
     * loader.
     */
    private FillrWidgetListener mWidgetListener, mWidgetListenerPrompt;
    /**
     * Optional; it is handed to the save task after a remote success so the caller learns when the
     * local copy is updated.
     */
    private SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener widgetStorageListener;
    private final FillrWidgetParams fillrWidgetParams;

    /**
     * Callbacks can arrive on the main thread (remote task, injection) or on the local loader's
     * background thread.
     */
    public interface FillrWidgetListener {
        void onWidgetInjected(FillrWebView webView);
        void onWidgetDownloaded(String javaScript);
        void onWidgetDownloadFailed(WidgetType widgetType);
    }

    public FillrWidget(FillrWidgetParams fillrWidgetParams) {
        this.fillrWidgetParams = fillrWidgetParams;
    }

    /*
    * Internally exposes the current widget Javascript in String form.
    * */
    String getWidgetJavaScript(){
        return mWidgetJavaScript;
    }

    public WidgetSource getWidgetSource(){
        return mWidgetSource;
    }

    public void setWidgetListener(FillrWidgetListener widgetListener){
        this.mWidgetListener   =  widgetListener;
    }

    public void setWidgetListenerPrompt(FillrWidgetListener widgetListener){
        this.mWidgetListenerPrompt =  widgetListener;
    }

    /**
     * Does nothing until a script is loaded; for the bridge-checked types the load happens later,
     * and only if the page has an object registered under the matching bridge name, since the
     * inline script calls nothing otherwise.
     */
    public void inject(final FillrWebView webView){

        if (webView == null || mWidgetJavaScript == null) {
            return;
        }

        // LEGACY_MOBILE is not in this check, so it takes the direct path with isInjected false.
        if (fillrWidgetParams.getType() == WidgetType.MOBILE || fillrWidgetParams.getType() == WidgetType.CART_SCRAPER) {

            /**
             * Calls back into the registered JS interface for this widget type, telling it
             * whether the page already exposes the widget interface.
             */
            final String javaScriptPayload = (
                    "!function(e){var i=!1;" +
                            "i=!(\"undefined\"==typeof PopWidgetInterface&&\"MOBILE\"==e||\"undefined\"==typeof FillrCartInformationExtractionInterface&&\"CART_SCRAPER\"==e)," +
                            "\"undefined\"!=typeof FillrAndroidWidget&&\"MOBILE\"==e&&FillrAndroidWidget.injectFillrAndroidWidget(i)," +
                            "\"undefined\"!=typeof FillrAndroidWidgetCS&&\"CART_SCRAPER\"==e&&" +
                            "FillrAndroidWidgetCS.injectFillrAndroidCartScraper(i)}('"+fillrWidgetParams.getType().toString() + "');");

            // The inline script computes true when the page already defines the type's interface
            // and passes that flag to the matching bridge method; on a MOBILE page where
            // PopWidgetInterface exists, injectFillrAndroidWidget(true) runs and nothing is
            // reloaded.
            webView.loadJavascript(javaScriptPayload);

        } else { /** ABANDONMENT_TRACKING / unspecified */
            loadJSIntoWebView(webView, false);
        }
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, which is why
     * loadJSIntoWebView posts its work to the main looper.
     */
    public class WidgetInjectionInterface {

        FillrWebView injectedWebView;

        public WidgetInjectionInterface(FillrWebView webView) {
            injectedWebView = webView;
        }

        @JavascriptInterface
        public void injectFillrAndroidWidget(boolean isInjected) {
            loadJSIntoWebView(injectedWebView, isInjected);
        }

        @JavascriptInterface
        public void injectFillrAndroidCartScraper(boolean isInjected) {
            loadJSIntoWebView(injectedWebView, isInjected);
        }
    }

    /**
     * Both the direct path and the bridge path end here; when isInjected is true only the
     * listeners are notified, so a page that already has the widget is not loaded twice.
     */
    private void loadJSIntoWebView(final FillrWebView webView, final boolean isInjected) {

        if (webView == null) {
            return;
        }

        final FillrWidgetManager widgetManager = Fillr.getInstance().getWidgetManager();

        // The work runs on the main thread after 200 ms; the listeners receive the webView whether
        // or not a script was loaded.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInjected) {
                    BrowserSDKLogger.Companion.d(TAG, "Injecting widget into WebView; url= " + webView.getUrl());
                    // buildPayload finds the script through the manager's type map, not through
                    // this instance's field, and wraps it with the daily token.
                    webView.loadJavascript(widgetManager.buildPayload(fillrWidgetParams.getType()));
                    webView.setWidgetInjected();
                }

                if (mWidgetListenerPrompt != null) {
                    mWidgetListenerPrompt.onWidgetInjected(webView);
                }

                if(mWidgetListener !=null){
                    mWidgetListener.onWidgetInjected(webView);
                }

            }
        }, 200);

    }

    /**
     * If a script is already in memory and a main listener is set, it is reported at once without
     * a fetch; with no listener set, the fetch happens again.
     */
    public void download(){

        BrowserSDKLogger.Companion.d(TAG, "Download Widget");
        if (mWidgetJavaScript != null && mWidgetListener != null) {
            mWidgetListener.onWidgetDownloaded(mWidgetJavaScript);
            return;
        }

        FillrAuthenticationStore.WidgetSource widgetSource = Fillr.getInstance().getWidgetSource();

        // Any source other than REMOTE, including null, takes the local path.
        if (widgetSource == FillrAuthenticationStore.WidgetSource.REMOTE) {
            getWidgetInfoFromServer();
        } else {
            getWidgetFromLocalDirectory();
        }
    }

    /**
     * Downloads the widget JS from its remote asset URL.
     */
    private void getWidgetInfoFromServer(){
        (new PerformWidgetDownload(this, fillrWidgetParams)).execute();
    }

    /**
     * Without a parent activity nothing happens and no listener is called; otherwise the read runs
     * off the main thread and the listener is called on that executor thread.
     */
    private void getWidgetFromLocalDirectory(){

        final Activity activity = Fillr.getInstance().getParentActivity();

        if (activity != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // With the bundled flag off, a previously saved remote copy wins; with it on,
                    // only the asset is read.
                    if (!useBundledWidget()) {
                        mWidgetJavaScript = getUpdatedWidgetWithFallBack(activity);
                    } else {
                        mWidgetJavaScript = readWidgetFromAssetsFolder(activity);
                    }
                    if (mWidgetListener != null) {
                        mWidgetListener.onWidgetDownloaded(mWidgetJavaScript);
                    }
                }
            });
            // The thread ends once the download has run.
            executor.shutdown();
        }
    }

    /**
     * Returns the saved copy only if it contains the type's validator string: a saved MOBILE file
     * without "PopWidgetInterface.getFields()" is ignored and the bundled asset is read instead.
     * The result can still be null if the asset read fails.
     */
    private String getUpdatedWidgetWithFallBack(Context context) {
        String widgetJavaScript;

        //Prefer a previously downloaded remote widget

        widgetJavaScript = getLastDownloadedWidget(context,fillrWidgetParams.getLocalAssetName());

        BrowserSDKLogger.Companion.d(TAG,"Reading Remotely Updated Local Widget " +fillrWidgetParams.getType().toString());

        if(widgetJavaScript != null && widgetJavaScript.contains(fillrWidgetParams.getType().validator)){
            BrowserSDKLogger.Companion.d(TAG, "Successfully read remotely updated local widget " + widgetJavaScript);
            return widgetJavaScript;

        } else {
            //If we cant load a remotely priorly downloaded JS file,read the local bundled widget JS
            return readWidgetFromAssetsFolder(context);
        }
    }

    private boolean useBundledWidget() {
        return Fillr.getInstance().isBundledWidgetEnabled();
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private String readWidgetFromAssetsFolder(Context context) {

        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            StringBuilder sb = new StringBuilder();
            inputStream = context.getAssets().open(fillrWidgetParams.getLocalAssetName());

            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                return sb.toString();
            } catch (Exception e) {
                // falls through to return null
            }
        } catch (Exception e) {
            // falls through to return null
        } finally {
            // The early return inside the inner try still passes through here, so both streams are
            // closed on success as well as on failure.
            try {
                if (inputStream != null) inputStream.close();
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                BrowserSDKLogger.Companion.e("Could not load the widget");
            }
        }

        return null;
    }

    /**
     * Looks for the file under a widgets folder in the app's files directory and returns its text,
     * or null if the file is missing or cannot be read.
     */
    private String getLastDownloadedWidget(Context context, String widgetName) {
        try {
            File widgetInfoDirectory = new File(context.getFilesDir(), "widgets");
            File oldWidgetJsFile = new File(widgetInfoDirectory, widgetName);

            if (oldWidgetJsFile.exists()) {
                return FileUtils.readFileToString(oldWidgetJsFile, "UTF-8");
            }
        } catch (Exception e) {
            BrowserSDKLogger.Companion.e(e);
        }

        return null;
    }

    /**
     * An empty string counts as unavailable, even though inject() only checks for null.
     */
    public boolean widgetAvailable(){
        return ((mWidgetJavaScript != null) && (mWidgetJavaScript.length() > 0));
    }

    public String getWidgetInjectionJNI() {
        return fillrWidgetParams.getType().jni;
    }

    public FillrWidgetParams getFillrWidgetParams() {
        return fillrWidgetParams;
    }

    public void setWidgetStorageListener(SaveWidgetToLocalStorageAsynTask.LocalWidgetUpdateListener widgetStorageListener){
        this.widgetStorageListener =widgetStorageListener;
    }

    /**
     * Each constant holds the bridge object name, whether auth is required, and the substring a
     * saved script must contain; MOBILE and LEGACY_MOBILE share the bridge name and the validator.
     */
    public enum WidgetType{

        MOBILE("FillrAndroidWidget",true,"PopWidgetInterface.getFields()"),
        CART_SCRAPER("FillrAndroidWidgetCS",true,"fillrCartInformationExtractionJNI"),
        ABANDONMENT_TRACKING("fillrAbandonmentJNI",true,"sendReport()"),
        LEGACY_MOBILE("FillrAndroidWidget",false,"PopWidgetInterface.getFields()");

        final String jni;
        final boolean reqAuth;
        final String validator;

        WidgetType(String jni, boolean reqAuth, String validator) {
            this.jni = jni;
            this.reqAuth = reqAuth;
            this.validator = validator;
        }

    }

    public enum WidgetSource {
        REMOTE,
        LOCAL
    }

    /**
     * The download runs in doInBackground, and all widget state is written in onPostExecute on the
     * main thread.
     */
    private static class PerformWidgetDownload extends AsyncTask<Void,Void,String> {

        private final String remoteWidgetUrl;
        private final FillrWidget widget;
        private final FillrWidgetParams widgetParams;

        PerformWidgetDownload(FillrWidget widget, FillrWidgetParams widgetParams) {
            this.widget = widget;
            this.widgetParams = widgetParams;
            this.remoteWidgetUrl = widgetParams.getRemoteAssetUrl();
        }

        @Override
        protected String doInBackground(Void... params) {
            String javaScript = null;
            try {
                // Any exception becomes null, which onPostExecute treats as failure.
                javaScript = FillrWidgetDownloader.getContent(remoteWidgetUrl, widgetParams);
            }catch (Exception e){
                BrowserSDKLogger.Companion.e(e);
            }
            return javaScript;
        }

        @Override
        protected void onPostExecute(String javaScript) {
            super.onPostExecute(javaScript);

            // On success the source is set, the script stored and both listeners notified before
            // the script is persisted, so listeners are not held up by the disk write.
            if(javaScript!=null && widget!=null){
                widget.mWidgetSource   =  WidgetSource.REMOTE;

                widget.mWidgetJavaScript = javaScript;

                if (widget.mWidgetListener != null) {
                    widget.mWidgetListener.onWidgetDownloaded(javaScript);
                }

                if(widget.mWidgetListenerPrompt!=null){
                    widget.mWidgetListenerPrompt.onWidgetDownloaded(javaScript);
                }
                BrowserSDKLogger.Companion.d("Successfully downloaded remote widget"+javaScript);
                //Save only the results of a successful request
                updateLocalWidget(javaScript);
            }else{

                // On failure both listeners are notified first; then, only if fallback is allowed,
                // the source becomes LOCAL and the local load starts, which later calls
                // mWidgetListener again with the local script.
                if(javaScript==null) {
                    BrowserSDKLogger.Companion.d(TAG,"Remote download failed reading local widget (either updated or shipped)");
                    if(widget.mWidgetListener!=null) {
                        widget.mWidgetListener.onWidgetDownloadFailed(widget.fillrWidgetParams.getType());
                    }
                    if(widget.mWidgetListenerPrompt!=null){
                        widget.mWidgetListenerPrompt.onWidgetDownloadFailed(widget.fillrWidgetParams.getType());
                    }

                    if(widgetParams.isLocalAssetFallback()) { //if local asset fallback is allowed
                        widget.mWidgetSource = WidgetSource.LOCAL;
                        widget.getWidgetFromLocalDirectory();
                    }
                }
            }
            }

        /**
         * The save task receives the same local asset name that getLastDownloadedWidget uses to
         * look up the saved copy.
         */
        private void updateLocalWidget(String javaScript) {
            SaveWidgetToLocalStorageAsynTask saveWidgetToLocalStorageAsynTask = new SaveWidgetToLocalStorageAsynTask(widget.fillrWidgetParams.getType(), widget.fillrWidgetParams.getLocalAssetName());
            if(widget.widgetStorageListener!=null){
                saveWidgetToLocalStorageAsynTask.setCallbackListener(widget.widgetStorageListener);
            }
            saveWidgetToLocalStorageAsynTask.execute(javaScript);
        }
    }
}
