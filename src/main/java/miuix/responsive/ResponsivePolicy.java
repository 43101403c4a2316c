/*
 * Holds public constant size thresholds, named for windows and containers, plus one float ratio;
 * the class has no logic or state.
 */
package miuix.responsive;

public class ResponsivePolicy {

    public static final int THRESHOLD_FLIP_OUT_WINDOW = 330;

    public static final int THRESHOLD_REGULAR_CONTAINER = 410;

    public static final int THRESHOLD_LARGE_CONTAINER = 560;

    public static final int THRESHOLD_REGULAR_WINDOW = 640;

    public static final int THRESHOLD_REGULAR_WINDOW_HEIGHT = 550;

    public static final int THRESHOLD_LARGE_WINDOW = 960;

    /**
     * The floating-window height threshold (747) is larger than its width threshold (670).
     */
    public static final int THRESHOLD_FLOATING_WINDOW_HEIGHT = 747;

    public static final int THRESHOLD_FLOATING_WINDOW_WIDTH = 670;


    public static final int THRESHOLD_SHORT_WINDOW_HEIGHT = 650;

    public static final float THRESHOLD_SHORT_WINDOW_RATIO = 1.7f;
}
