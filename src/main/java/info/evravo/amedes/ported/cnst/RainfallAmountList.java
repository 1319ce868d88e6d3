/*
 * Lists the rainfall amount color scale as eight ranges in ascending order, each lower bound equal
 * to the previous upper bound, from 0 up to 80. The last entry carries -1 in place of an upper
 * bound.
 */
package info.evravo.amedes.ported.cnst;

import info.evravo.amedes.common.model.entity.Color;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;

public class RainfallAmountList {
    /**
     * Order matters to readers of this array: index 0 is the range from 0 to 1 and index 7 the
     * range starting at 80.
     */
    public static final RainfallAmountColor[] list = {
            new RainfallAmountColor(0, 1, new Color(242, 242, 255)),
            new RainfallAmountColor(1, 5, new Color(160, 210, 255)),
            new RainfallAmountColor(5, 10, new Color(33, 140, 255)),
            new RainfallAmountColor(10, 20, new Color(0, 65, 255)),
            new RainfallAmountColor(20, 30, new Color(250, 245, 0)),
            new RainfallAmountColor(30, 50, new Color(255, 153, 0)),
            new RainfallAmountColor(50, 80, new Color(255, 40, 0)),
            new RainfallAmountColor(80, -1, new Color(180, 0, 104))
    };
}
