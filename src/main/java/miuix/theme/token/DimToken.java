package miuix.theme.token;

/**
 * Dim tokens for MIUIX theme.
 */
public class DimToken {
    /**
     * Equal (0.3) but independent, so changing one leaves the other unchanged.
     */
    public static float DIM_DARK = 0.3f;
    public static float DIM_LIGHT = 0.30f;
}
