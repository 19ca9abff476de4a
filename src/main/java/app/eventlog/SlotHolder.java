/*
 * Static slots shared across the process: five pairs of a panel and a host, A to E, and a
 * five-entry level array with every entry starting at -1. Any caller can change these values.
 */
package app.eventlog;

import com.obtabex.roadinventory.RoadPanel;
import com.obtabex.roadinventory.RoadPanelHost;

public final class SlotHolder {
    public static int[] defaultLevels = new int[]{-1, -1, -1, -1, -1};
    public static RoadPanel panelA;
    public static RoadPanelHost hostA;
    public static RoadPanel panelB;
    public static RoadPanelHost hostB;
    public static RoadPanel panelC;
    public static RoadPanelHost hostC;
    public static RoadPanel panelD;
    public static RoadPanelHost hostD;
    public static RoadPanel panelE;
    public static RoadPanelHost hostE;
}
