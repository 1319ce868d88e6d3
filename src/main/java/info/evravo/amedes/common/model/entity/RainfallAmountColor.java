package info.evravo.amedes.common.model.entity;

import java.io.Serializable;

/**
 * One rainfall band in mm/h, lowerLimit inclusive and upperLimit exclusive, and the colour the
 * radar image uses for it. An upperLimit of -1 means the band has no upper end. Immutable, because
 * the instances in RainfallAmountList are shared by every response.
 */
public class RainfallAmountColor implements Serializable {
    private final int lowerLimit;
    private final int upperLimit;
    private final Color displayColor;

    public RainfallAmountColor(int lowerLimit, int upperLimit, Color displayColor) {
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.displayColor = displayColor;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public Color getDisplayColor() {
        return displayColor;
    }
}
