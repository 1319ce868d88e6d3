package info.evravo.amedes.common.model.entity;

import java.io.Serializable;

/**
 * An RGB colour, each component 0 to 255, with no alpha. Immutable. Unlike android.graphics.Color
 * it is an object, so it can be held by the Serializable response objects.
 */
public class Color implements Serializable {
    private final int red;
    private final int green;
    private final int blue;

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
