/*
 * Forwards debug, error and warning messages to Timber, but only while the Fillr singleton reports
 * logs as enabled. Every method checks that flag first and drops the message when it is off.
 * Output also needs a planted tree, so enableLogs has to run before anything reaches logcat.
 */
package com.quatalor.browsersdk

import timber.log.Timber

/**
 *
 * Class for debug logging in the BrowserSDK
 *
 */
class BrowserSDKLogger {
    companion object {

        @JvmStatic
        fun enableLogs() {
            // A tree is planted only when none exists, so repeated calls don't print each message
            // twice. If the host app already planted its own tree, no DebugTree is added.
            if (Timber.treeCount() == 0) {
                Timber.plant(Timber.DebugTree())
            }
        }

        /**
         * The flag is read again on each call, not cached, so changing it takes effect for the
         * next message.
         */
        private fun logsEnabled() = Fillr.getInstance().isLogsEnabled()

        fun d(throwable: Throwable) {
            if (logsEnabled()) {
                Timber.d(throwable)
            }
        }

        fun d(message: String) {
            if (logsEnabled()) {
                Timber.d(message)
            }
        }

        fun d(tag: String, message: String) {
            if (logsEnabled()) {
                // Timber.tag applies only to the next log call, so the tag and the log call must
                // stay chained together.
                Timber.tag(tag).d(message)
            }
        }

        fun e(throwable: Throwable) {
            if (logsEnabled()) {
                Timber.e(throwable)
            }
        }

        fun e(throwable: Throwable, message: String) {
            if (logsEnabled()) {
                Timber.e(throwable, message)
            }
        }

        fun e(message: String) {
            if (logsEnabled()) {
                Timber.e(message)
            }
        }

        fun e(tag: String, message: String) {
            if (logsEnabled()) {
                Timber.tag(tag).e(message)
            }
        }

        fun e(throwable: Throwable, tag: String, message: String) {
            if (logsEnabled()) {
                Timber.tag(tag).e(throwable, message)
            }
        }

        fun w(message: String) {
            if (logsEnabled()) {
                Timber.w(message)
            }
        }

        fun w(e: Throwable, message: String) {
            if (logsEnabled()) {
                Timber.w(e, message)
            }
        }

    }
}
