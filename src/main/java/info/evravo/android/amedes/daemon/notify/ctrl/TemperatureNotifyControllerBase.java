/*
 * Shows a temperature notification whose icon and colored text come from one weather-info entity.
 * The icon name is the subclass prefix followed by the chosen value, clamped and rounded, and
 * showNotify resolves that name to a drawable. The message shows the current, max and min
 * temperatures in skin text colors, followed by the area name. Subclasses supply the value to show
 * and the icon prefix.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import android.text.Html;

import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.android.amedes.common.model.logic.SkinManager;

public abstract class TemperatureNotifyControllerBase extends
        TemperatureEntityRequiredNotifyController {

    private int adjustColor(final int color) {
        // Plain white becomes black, so that white text colors are turned black in the
        // notification.
        return color == 0xFFFFFF ? 0x000000 : color;
    }

    protected abstract Float extractValue(final WeatherInfoEntity weatherInfo);

    protected final Float extractMaxTemperature(final WeatherInfoEntity entity) {
        // The forecast value is used when present, otherwise the observed maximum.
        return (entity.getForecastMaxTemperature() != null) ? entity
                .getForecastMaxTemperature() : entity.getMaxTemperature();
    }

    protected final Float extractMinTemperature(final WeatherInfoEntity entity) {
        return (entity.getForecastMinTemperature() != null) ? entity
                .getForecastMinTemperature() : entity.getMinTemperature();
    }

    protected abstract String getPrefix();

    @Override
    protected void onTemperatureEntityGot(
            final WeatherInfoEntity weatherInfo) {
        String value = "" + this.getPrefix();
        Float val = this.extractValue(weatherInfo);
        // アイコン名の範囲に収めるため -45 から 45 に制限する
        val = val < -45 ? -45 : val;
        val = 45 < val ? 45 : val;
        value += this.toIntegerString(val);
        final SkinManager skinManager = new SkinManager(this.getContext(),
                true);
        // Each %06x takes a skin color with its alpha byte masked off and prints it as six hex
        // digits; the temperatures are shown with one decimal.
        final CharSequence msg = Html.fromHtml("" + String.format(
                "<font color=\"#%06x\">%.1f℃</font>"
                + " (<font color=\"#%06x\">%.1f℃</font>"
                + " / <font color=\"#%06x\">%.1f℃</font>)"
                + " %s", this.adjustColor(skinManager
                .getTextColor("temperature") & 0xFFFFFF), weatherInfo
                .getCurrentTemperature(), this.adjustColor(skinManager
                .getTextColor("max_temperature") & 0xFFFFFF), this
                .extractMaxTemperature(weatherInfo), this.adjustColor(
                skinManager.getTextColor("min_temperature") & 0xFFFFFF), this
                .extractMinTemperature(weatherInfo), weatherInfo
                .getAmedasAreaName()));
        this.showNotify(value, msg);
    }
}
