/*
 * Reports hue, saturation and value after a touch changes HSVSelectorView's selection.
 */
package info.evravo.android.chocochip.view.color;

interface HSVChangeListener {
    public void onHSVChange(float h, float s, float v);
}
