/*
 * Stand-in for the phone UI library's haptic feedback ids (the one the code uses).
 */
package miuix.view;

public class HapticFeedbackConstants {
    public static final int MIUI_BUTTON_MIDDLE = 1;
}
