/*
 * Stand-in for the phone UI library's haptic helper. This machine has no linear vibration motor,
 * so it reports none; feedback goes through the plain View haptics.
 */
package miuix.view;

import android.view.View;

public class HapticCompat {

    public static boolean supportLinearMotor(int feedbackConstant) {
        return false;
    }

    public static void performHapticFeedbackAsync(View view, int feedbackConstant) {
        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
