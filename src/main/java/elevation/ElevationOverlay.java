/*
 * Holds one on/off flag, kept by elevation-aware shape drawable state.
 */
package elevation;

public class ElevationOverlay {
    public boolean enabled;
}
