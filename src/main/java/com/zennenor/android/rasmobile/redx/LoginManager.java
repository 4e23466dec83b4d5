/*
 * Keeps one process-wide login state: callers set a user id and password, then login() sends a
 * certificate request through NSOKAuth and stores the reply as a LoginResult. Before the request,
 * login() picks the test or the release server from a feature flag. isAuthorized() and
 * getTotalInfo() report the outcome afterwards. logout() clears the credentials and resets the
 * status. A user id equal to the login screen's skip key counts as a guest, who is authorized
 * whatever the status.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.FeatureFlags;
import com.zennenor.android.rasmobile.activity.NSOKLoginActivity;
import com.zennenor.android.redx.RNSOKTotalInfo;
import com.zennenor.android.redx.nsok.NSOKAuth;

public class LoginManager {
    //----------------------------------------------------------------------------------------------

    public enum LoginResult {
        /**
         * login() reports success only for error code 0, which maps to SUCCESS; every other
         * constant stands for a failure from the response or from local handling.
         */
        SUCCESS(0),
        LOGIN_FAILED(1),
        CONTRACT_TERMINATED(2),
        NO_IP(3),
        FAILED_MANY_TIMES(6),
        PASSWORD_EXPIRED(7),
        LOGIN_TOO_MANY_TIMES(8),
        SERVER_DB_FAILED(98),
        UNKOWN(99),
        ENCRYPT_FAILED(1001),
        DECRYPT_FAILED(1002),
        TIME_OUT(1003);

        private int _errorCode = 0;

        private LoginResult(int errorCode) {
            _errorCode = errorCode;
        }

        /**
         * Scans every constant in turn. For example, 7 returns PASSWORD_EXPIRED, while a code with
         * no match, such as 5, falls back to TIME_OUT, the same value used for the logged-out
         * state.
         */
        public static LoginResult fromErrorCode(int code) {
            for (LoginResult temp : LoginResult.values()) {
                if (temp.errorCode() == code) {
                    return temp;
                }
            }

            return TIME_OUT;
        }

        public int errorCode() {
            return _errorCode;
        }
    }

    //----------------------------------------------------------------------------------------------

    private RNSOKTotalInfo totalInfo;

    private String userId = "";
    private String password = "";
    /**
     * TIME_OUT is the logged-out state. Only SUCCESS makes isAuthorized true for a user who is not
     * a guest.
     */
    private LoginResult status = LoginResult.TIME_OUT;

    private final NSOKAuth auth = new NSOKAuth();

    //----------------------------------------------------------------------------------------------

    private static final class InstanceHolder {
        /**
         * Holder idiom: class initialization creates the instance on the first getInstance call,
         * and the JVM makes that creation thread-safe.
         */
        private static final LoginManager instance = new LoginManager();
    }

    //----------------------------------------------------------------------------------------------

    private LoginManager() {
    }

    //----------------------------------------------------------------------------------------------

    public static final LoginManager getInstance() {
        return InstanceHolder.instance;
    }

    //----------------------------------------------------------------------------------------------

    public void setUserId(final String value) {
        userId = value;
    }

    //----------------------------------------------------------------------------------------------

    public RNSOKTotalInfo getTotalInfo() {
        return totalInfo;
    }

    //----------------------------------------------------------------------------------------------

    public void setPassword(final String value) {
        password = value;
    }

    //----------------------------------------------------------------------------------------------

    public boolean login() {
        // An empty id or password returns false before status or totalInfo is touched, so the
        // previous result is kept.
        if (userId.isEmpty()) {
            return false;
        }

        if (password.isEmpty()) {
            return false;
        }

        synchronized (this) {
            // The status is reset before the request so that isAuthorized reports false while the
            // request is in progress.
            status = LoginResult.TIME_OUT;
        }

        if(FeatureFlags.debugOverlayEnabled) {
            auth.setServerTest();
        }
        else {
            auth.setServerRelease();
        }

        // totalInfo is replaced on every request and is what getTotalInfo returns from then on.
        totalInfo = auth.requestCert(userId, password);

        status = LoginResult.fromErrorCode(totalInfo.getErrorCode());

        return totalInfo.getErrorCode() == 0;
    }

    //----------------------------------------------------------------------------------------------

    public void logout() {
        // Clearing the credentials makes any later login() return false until both setters are
        // called again; it also ends guest mode.
        synchronized (this) {
            status = LoginResult.TIME_OUT;
            userId = "";
            password = "";
        }
    }

    //----------------------------------------------------------------------------------------------

    public boolean isGuest() {
        return userId.equalsIgnoreCase(NSOKLoginActivity.skipLoginKey);
    }

    //----------------------------------------------------------------------------------------------

    public boolean isAuthorized() {
        synchronized (this) {
            // The guest check runs first, so a guest is authorized even while status holds a
            // failure.
            if (isGuest()) {
                return true;
            }

            return status.equals(LoginResult.SUCCESS);
        }
    }

    //----------------------------------------------------------------------------------------------

    public void disconnect() {
        // Only stops the timer inside NSOKAuth; credentials and status are left as they are.
        auth.setTimerStop();
    }
}
