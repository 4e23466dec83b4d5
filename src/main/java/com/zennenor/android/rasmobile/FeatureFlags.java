/*
 * Keeps app-wide feature switches as public static booleans and supplies Command objects that turn
 * some of them on when run. Startup calls loadFlags, which only logs a fixed list of named flag
 * values and does not change the static fields. Each nested Actions class wraps a Runnable or
 * ArgumentCallback in a Command, sometimes paired with a fixed phrase. The prebuilt ACTION
 * constants write straight into the shared flags, and nothing here resets them.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.command.CommandMatcher.ArgumentCallback;
import com.zennenor.android.rasmobile.activity.command.CommandMatcher.Command;

public class FeatureFlags {

    public static final String TAG = "b";

    /**
     * Starts true and, among the shown actions, only MultiDeviceWatchAction clears it; every other
     * flag starts false.
     */
    public static boolean singleDeviceMode = true;
    /**
     * Set to true by EnableFlagAction.ACTION.
     */
    public static boolean multiSiteEnabled = false;
    public static boolean debugSitesEnabled = false;
    public static boolean debugOverlayEnabled = false;
    public static boolean playbackEnabled = false;
    /**
     * Set to true by UriSchemeAction.ACTION.
     */
    public static boolean uriSchemeEnabled = false;
    /**
     * Set to true by MultiChannelSearchAction.ACTION.
     */
    public static boolean multiChannelSearchEnabled = false;
    /**
     * Set to true by both MultiCameraWatchAction and MultiDeviceWatchAction.
     */
    public static boolean multiCameraWatchEnabled = false;
    public static boolean extraWatchEnabled = false;

    /**
     * Every value listed is a literal, so the log output is the same on each start; each entry
     * goes through logFlag.
     */
    public static void loadFlags(Context context) {
	logFlag("TEST_PREREGISTERED_SITE_FOR_EVENT_PUSH", false);
	logFlag("TEST_ADD_PREDEFINED_SITE", false);
	logFlag("TEST_PUSH_SERVER", false);
	logFlag("TEST_EXPORT_SITE_PASSWORD_ENCRYPTION", false);
	logFlag("TEST_EXPORT_SITE_PASSWORD_DECRYPTION", false);
	logFlag("LOAD_NATIVE_AV_LIBRARY", false);
	logFlag("ENABLE_DEVICE_SCANNING", true);
	logFlag("ENABLE_DEVICE_AUTHENTIFICATION", true);
	logFlag("ENABLE_IMAGE_FRAME_CAPTURE", true);
	logFlag("ENABLE_SEARCH_SPEED", false);
	logFlag("ENABLE_EXPORT_SITE_PASWORD_ENCRYPTED", true);
	logFlag("ENABLE_EDIT_PUSH_SERVER", true);
	logFlag("ENABLE_TOP_MOST_LIST_ITEM", true);
	logFlag("ENABLE_EXCLUDING_DEMO_SITE_IN_DELETE_SITE_LIST", false);
	logFlag("ENABLE_WATCH_CONNECTION_TO_PUSH_NOTIFICATION_SITE", true);
	logFlag("ENABLE_SEARCH_REQUEST_MOVE_TO_HOUR_UNTIL_FRAME_LOADED", true);
	logFlag("DEPRECATION_3G_NETWORK_WARNING", true);
	logFlag("ENABLE_PUSH_DEVICE_SYNC", true);
	logFlag("ANIMATION_ON_WATCH_SUB_TOOLBAR_FOR_LANDSCAPE", true);
	logFlag("ANIMATION_ON_WATCH_SUB_TOOLBAR_FOR_PORTRAIT", true);
	logFlag("ANIMATION_ON_WATCH_PTZ_BUTTONS", true);
    }

    /**
     * Enabled flags log at info level and disabled ones at verbose, so a log filter set above
     * verbose shows only the flags that are true.
     */
    private static void logFlag(String name, boolean enabled) {
        if (enabled) {
            Log.i(TAG, "* " + name + " = " + enabled);
        } else {
            Log.v(TAG, "* " + name + " = " + enabled);
        }
    }

    /**
     * Guarded actions
     */
    public static final class Actions {
        /**
         * Wraps the callback in a Command with no phrase; RunnableAction builds the same kind of
         * Command from its Runnable.
         */
        public static final class CallbackAction {
            /**
             * Each nested class carries a CLASS_NAME string literal that is not derived from the
             * class itself, so renaming the class leaves it unchanged.
             */
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$l";
            public static final Command createAction(Runnable callback) {
                return new Command(callback);
            }
        }

        public static final class RunnableAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$c";
            public static final Command createAction(Runnable action) {
                return new Command(action);
            }
        }

        public static final class QueryAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$b";
            public static Command createAction(Runnable action) {
                // The phrase-taking factories return a new Command on every call, pairing a fixed
                // phrase with the caller's Runnable, so what happens is decided by the caller.
                return new Command("show me the query", action);
            }
        }

        public static final class HowAmIAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$j";
            public static Command createAction(Runnable action) {
                return new Command("how am i", action);
            }
        }

        public static final class ScannerAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$f";
            public static Command createAction(Runnable action) {
                return new Command("show me the scanner", action);
            }
        }

        public static final class IpsAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$e";
            public static Command createAction(Runnable action) {
                return new Command("ips please", action);
            }
        }

        public static final class EnableFlagAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$m";
            /**
             * ACTION is built once, when this nested class is first initialized, and every user
             * shares that one Command; unlike the other prebuilt actions it carries no phrase.
             */
            public static final Command ACTION = new Command(new Runnable() {
                @Override
                public void run() {
                    FeatureFlags.multiSiteEnabled = true;
                }
            });
        }

        public static final class MultiChannelSearchAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$h";
            public static final Command ACTION = new Command("multi channel search please", new Runnable() {
                @Override
                public void run() {
                    // Only switches the flag on; no shown action switches it back off.
                    multiChannelSearchEnabled = true;
                }
            });
        }

        public static final class MultiCameraWatchAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$g";
            public static final Command ACTION = new Command("multi camera watch please", new Runnable() {
                @Override
                public void run() {
                    multiCameraWatchEnabled = true;
                }
            });
        }

        public static final class MultiDeviceWatchAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$i";
            /**
             * Sets the same multi-camera flag as MultiCameraWatchAction and also clears
             * singleDeviceMode, so running it changes two shared flags at once.
             */
            public static final Command ACTION = new Command("multi device watch please", new Runnable() {
                @Override
                public void run() {
                    multiCameraWatchEnabled = true;
                    singleDeviceMode = false;
                }
            });
        }

        public static final class PimpMyRedAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$k";
            /**
             * The only factory here that takes an ArgumentCallback rather than a Runnable.
             */
            public static final Command createAction(ArgumentCallback callback) {
                return new Command("pimp my red", callback);
            }
        }

        public static final class UriSchemeAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$a";
            /**
             * Running this Command switches on uriSchemeEnabled for the rest of the process, since
             * the field is static and never reset here.
             */
            public static final Command ACTION = new Command("create uri scheme", new Runnable() {
                @Override
                public void run() {
                    uriSchemeEnabled = true;
                }
            });
        }

        public static final class FenConnectionAction {
            public static final String CLASS_NAME = "com.zennenor.android.rasmobile.b$a$d";
            /**
             * A fresh Command is returned on each call; the phrase is fixed and the callback
             * decides the effect.
             */
            public static final Command createAction(Runnable callback) {
                return new Command("fen connection type please", callback);
            }
        }

    }
}
