/*
 * Derives horizontal spacing from a base of 4: 12 for common values, 16 for content ones.
 */
package miuix.theme.token;

public class ContainerToken {
    public static int MARGIN_BASE_DP = 4;
    public static int PADDING_BASE_DP = 4;
    /**
     * These are computed once at class load, so later changes to the base fields don't update
     * them.
     */
    public static int MARGIN_HORIZONTAL_COMMON = MARGIN_BASE_DP * 3;
    public static int CONTENT_MARGIN_HORIZONTAL_COMMON = MARGIN_BASE_DP * 4;
    public static int PADDING_HORIZONTAL_COMMON = PADDING_BASE_DP * 3;
    public static int CONTENT_PADDING_HORIZONTAL_COMMON = PADDING_BASE_DP * 4;
}
