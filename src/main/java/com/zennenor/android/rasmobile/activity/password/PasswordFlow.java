package com.zennenor.android.rasmobile.activity.password;

import android.content.Context;

import com.zennenor.android.rasmobile.data.SiteListJsonCodec;
import com.matrixnetwork.android.matrixvideo.R;

/**
 * Pure-logic state machine for the 5-screen password flow.
 *
 * States:
 *   0 Step 1: Enter password
 *   1 Step 2: Confirm password
 *   2 Step 3: Failed -- re-enter
 *   3 Step 4: Enter password (existing password)
 *   4 Step 5: Failed -- re-enter (existing password)
 *   5 DONE
 */
public class PasswordFlow {
    static final int STEP1_CREATE_ENTER = 0;
    static final int STEP2_CREATE_CONFIRM = 1;
    static final int STEP3_FAIL = 2;
    static final int STEP4_PASSWORD = 3;
    static final int STEP5_FAIL = 4;
    static final int DONE = 5;

    // Message resource IDs per [mode][step][text_index]:
    //   text_index 0 = title, 1 and 2 = comment, 3 = button label
    //   0 in any slot means no text for that slot.
    // Modes: 0=Turn On Lock, 1=ChangePW, 2=TurnOffLock, 3=Unlock
    private static final int[][][] stepResources = new int[][][] {
            // --- Mode 0: Turn On Lock ---
            new int[][] {
                    { R.string.RS_PASSWORD_LOCK_TURN_ON_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_TURN_ON_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_TURN_ON_ENTER_PASSWORD_COMMENT,
                            R.string.RS_NEXT },
                    { R.string.RS_PASSWORD_LOCK_TURN_ON_CONFIRM_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_TURN_ON_CONFIRM_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_TURN_ON_CONFIRM_PASSWORD_COMMENT,
                            R.string.RS_DONE },
                    { R.string.RS_PASSWORD_LOCK_TURN_ON_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_TURN_ON_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_TURN_ON_ENTER_PASSWORD_COMMENT,
                            R.string.RS_NEXT },
                    { 0, 0, 0 },
                    { 0, 0, 0 } },
            // --- Mode 1: Change Password ---
            new int[][] {
                    { R.string.RS_PASSWORD_LOCK_CHANGE_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_CHANGE_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_CHANGE_ENTER_PASSWORD_COMMENT,
                            R.string.RS_NEXT },
                    { R.string.RS_PASSWORD_LOCK_CHANGE_CONFIRM_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_CHANGE_CONFIRM_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_CHANGE_CONFIRM_PASSWORD_COMMENT,
                            R.string.RS_DONE },
                    { R.string.RS_PASSWORD_LOCK_CHANGE_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_CHANGE_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_CHANGE_ENTER_PASSWORD_COMMENT,
                            R.string.RS_NEXT },
                    { 0, 0, 0 },
                    { 0, 0, 0 } },
            // --- Mode 2: Turn Off Lock ---
            new int[][] {
                    { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
                    { R.string.RS_PASSWORD_LOCK_TURN_OFF_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_TURN_OFF_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_TURN_OFF_ENTER_PASSWORD_COMMENT,
                            R.string.RS_DONE },
                    { R.string.RS_PASSWORD_LOCK_TURN_OFF_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_TURN_OFF_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_TURN_OFF_ENTER_PASSWORD_COMMENT,
                            R.string.RS_DONE } },
            // --- Mode 3: Unlock ---
            new int[][] {
                    { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 },
                    { R.string.RS_PASSWORD_LOCK_UNLOCK_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_UNLOCK_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_UNLOCK_ENTER_PASSWORD_COMMENT,
                            R.string.RS_DONE },
                    { R.string.RS_PASSWORD_LOCK_UNLOCK_ENTER_PASSWORD_TITLE,
                            R.string.RS_PASSWORD_LOCK_UNLOCK_ENTER_PASSWORD_COMMENT,
                            R.string.RS_PASSWORD_LOCK_UNLOCK_ENTER_PASSWORD_COMMENT,
                            R.string.RS_DONE } }
    };

    /**
     * Get the message for a given step.
     *
     * @param context
     *            Android context for string resource lookup
     * @param mode
     *            0 = turn on lock, 1 = change password, 2 = turn off lock, 3 = unlock
     * @param step
     *            one of STEP1_CREATE_ENTER through STEP5_FAIL
     * @param type
     *            0 = title, 1 and 2 = comment, 3 = button label
     * @return message string or empty string if resource ID is 0
     */
    public static String getStepMessage(Context context, int mode, int step, int type) {
        // Throws ArrayIndexOutOfBoundsException for mode outside 0-3 or step outside 0-4, so DONE
        // (5) cannot be passed here. Rows filled with zeros hold only three slots, so type 3 on
        // any of them also throws.
        int resId = stepResources[mode][step][type];
        String result = (resId != 0) ? context.getString(resId) : "";
        // On the failed re-entry screen of an existing password, the not-matched notice goes above
        // the first comment line. In modes 0 and 1 that row is all zeros, so only the notice and
        // the newline are returned.
        if (type == 1 && step == STEP5_FAIL) {
            result = context.getString(R.string.RS_PASSWORD_LOCK_NOT_MATCHED) + "\n" + result;
        }
        return result;
    }

    /**
     * Decode a password stored by the legacy password codec (the plain PASSWORD tag of old
     * settings files).
     *
     * @param password
     *            encrypted password string
     * @return plaintext password
     */
    public static String encryptPassword(String password) {
        return SiteListJsonCodec.legacyCodec.decode(
                "<PASSWORD_CIPHER_KEY>", password);
    }

    /**
     * Encrypt a password with the current password codec, as it is saved.
     *
     * @param encrypted
     *            plaintext password
     * @return encrypted password string
     */
    public static String decryptPassword(String encrypted) {
        return SiteListJsonCodec.currentCodec.encode(
                "<PASSWORD_CIPHER_KEY>", encrypted);
    }

    /**
     * Decrypt a password saved by decryptPassword, using the current password codec.
     *
     * @param encrypted
     *            encrypted password string
     * @return plaintext password
     */
    public static String decryptPasswordLegacy(String encrypted) {
        return SiteListJsonCodec.currentCodec.decode(
                "<PASSWORD_CIPHER_KEY>", encrypted);
    }

    private int state = 0;

    private String password = "";

    /**
     * Create a new password flow.
     *
     * @param existingPassword
     *            if non-empty, starts at step 4 (PASSWORD)
     */
    public PasswordFlow(String existingPassword) {
        // A null existingPassword throws here. Passing "" selects the create path (steps 1 to 3),
        // and any other value selects the verify path (steps 4 and 5).
        state = (existingPassword.isEmpty()) ? STEP1_CREATE_ENTER : STEP4_PASSWORD;
        password = existingPassword;
    }

    public int getState() {
        return state;
    }

    /**
     * Process a password entry and advance the state machine.
     *
     * @param entered
     *            the password entered by the user
     * @return the new state after processing
     */
    public int onPasswordEntered(String entered) {
        switch (state) {
        case STEP1_CREATE_ENTER:
            // An empty entry keeps the flow on step 1 and leaves the stored password unchanged.
            state = entered.isEmpty() ? STEP1_CREATE_ENTER : STEP2_CREATE_CONFIRM;
            if (!entered.isEmpty()) {
                password = entered;
            }
            break;

        case STEP2_CREATE_CONFIRM:
        case STEP3_FAIL:
            // This is an exact, case-sensitive comparison. A mismatch on the confirm step or the
            // failed step always lands on STEP3_FAIL, so the user retries only the confirmation
            // and never re-enters the first password.
            if (password.compareTo(entered) == 0) {
                state = DONE;
            } else {
                state = STEP3_FAIL;
            }
            break;

        case STEP4_PASSWORD:
        case STEP5_FAIL:
            // This is compared against the password given to the constructor. Retries are
            // unlimited, and each mismatch stays on STEP5_FAIL.
            if (password.compareTo(entered) == 0) {
                state = DONE;
            } else {
                state = STEP5_FAIL;
            }
            break;

        default:
            // Once DONE, further entries are ignored and the state is not changed.
            return DONE;
        }

        return state;
    }

    public String getPassword() {
        return password;
    }
}
