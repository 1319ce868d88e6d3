/*
 * Provides a preference that swaps the normal preference dialog for a colour picker used to choose
 * an alarm LED colour. The picker opens on the held colour and adds a test button with a notice
 * beneath it. Only a committed colour is stored. The test button posts a notification lit in the
 * picked colour, and every notification shown by the app is cancelled when the picker closes.
 */
package info.evravo.android.amedes.daemon.common.view.pref;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.util.TrueNotificationCompatBuilder;
import info.evravo.android.chocochip.view.color.ColorChangeListener;
import info.evravo.android.chocochip.view.color.ColorPickerDialog;

public class AlarmLedColorConfigDialogPreference extends DialogPreference {

    public int getColor() {
        return color;
    }
    /**
     * Stores the colour only. Unlike the other setters nearby, it leaves the summary unchanged.
     */
    public void setColor(int color) {
        this.color = color;
    }
    private int color;

    private ColorPickerDialog colorPickerDialog;

    public AlarmLedColorConfigDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(Bundle state) {
        // A new picker is built on each opening, so the fields the listeners read always point at
        // the dialog currently showing.
        colorPickerDialog = new ColorPickerDialog(getContext());
        colorPickerDialog.setColor(color);
        // Alpha is turned off so only opaque colours can be chosen.
        colorPickerDialog.setAlphaEnabled(false);
        Dialog dialog = colorPickerDialog.create();
        Button button = new Button(getContext());
        button.setOnClickListener(new OnTestButtonClick());
        button.setText(R.string.widget_config_alarm_led_color_test_button);
        // Test controls are added to the picker's own view, below its colour controls.
        colorPickerDialog.getColorPickerView().addView(button);

        TextView text = new TextView(getContext());
        text.setText(R.string.widget_config_alarm_led_color_test_notice);
        colorPickerDialog.getColorPickerView().addView(text);

        colorPickerDialog.setOnColorChangeListener(new OnColorChangeListener());
        dialog.setOnDismissListener(new OnDialogDismiss());
        dialog.show();
    }

    private NotificationManager getNotificationManager() {
        return ReflectionUtil.cast(getContext().getSystemService(Context.NOTIFICATION_SERVICE), NotificationManager.class, getContext());
    }


    private class OnTestButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Black means the LED is off, so there is nothing to test
            if (colorPickerDialog.getColor() == Color.BLACK) {
                return;
            }

            // The channel ID is the shared channel prefix joined to the rainfall channel suffix.
            // The test therefore reuses that notification channel rather than creating its own.
            TrueNotificationCompatBuilder builder = new TrueNotificationCompatBuilder(
                    getContext(),
                    getContext().getString(R.string.notification_channel_id_pref) + getContext().getString(R.string.current_rainfall_notification_channel_id_suff),
                    getContext().getString(R.string.current_rainfall_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            builder.setSmallIcon(R.drawable.notification_default);

            // Uses the colour currently in the picker, which may not yet be committed.
            builder.setLights(colorPickerDialog.getColor(), 60000, 1);

            // Posting with the same fixed ID each time means repeated test presses replace the
            // earlier test notification rather than adding new ones.
            getNotificationManager().notify(R.string.app_name, builder.build());

            Toast.makeText(getContext(), R.string.widget_config_alarm_led_color_test_button_notice, Toast.LENGTH_LONG).show();
        }
    }

    private class OnColorChangeListener implements ColorChangeListener {

        @Override
        public void onColorChange(int newColor) {
        }

        @Override
        public void onColorCommit(int newColor) {
            color = newColor;
        }
    }

    private class OnDialogDismiss implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // This cancels every notification the app is showing, not just the test one.
            getNotificationManager().cancelAll();
        }
    }
}
