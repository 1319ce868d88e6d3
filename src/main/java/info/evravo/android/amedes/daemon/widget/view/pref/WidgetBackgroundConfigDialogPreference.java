/*
 * A settings preference that opens a color picker instead of the standard dialog and adds a sample
 * widget view under it. Each color change repaints the sample's base with the picker's current
 * color. When the dialog appears, the center of a bitmap wallpaper is cropped to the sample's size
 * and set behind it, so the chosen color is seen over the real wallpaper. Only a committed color
 * is stored in the color field, which callers read through getColor.
 */
package info.evravo.android.amedes.daemon.widget.view.pref;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.view.color.ColorChangeListener;
import info.evravo.android.chocochip.view.color.ColorPickerDialog;

public class WidgetBackgroundConfigDialogPreference extends DialogPreference {
	
	/**
	 * Opaque white until setColor is called or the user commits a color; it becomes the picker's
	 * starting color each time the dialog opens.
	 */
	private int color = 0xFFFFFFFF;
	
	private ColorPickerDialog colorPickerDialog;
	
	private View sampleView;
	
	private class OnDialogShow implements OnShowListener {
		
		@Override
		public void onShow(DialogInterface dialog) {
			try {
				WallpaperManager wallpaperManager =
					WallpaperManager.getInstance(WidgetBackgroundConfigDialogPreference.this.getContext());
				Drawable wallpaperDrawable = wallpaperManager.getDrawable();
				// Only a bitmap wallpaper can be cropped; any other kind of wallpaper, or none,
				// leaves the sample without a backdrop.
				if(wallpaperDrawable == null || wallpaperDrawable instanceof BitmapDrawable == false) {
					return;
				}
				
				BitmapDrawable bd = (BitmapDrawable)wallpaperDrawable;
				Bitmap wallpaper = bd.getBitmap();
				
				// Centers the crop: a 1080-wide wallpaper and a 400-wide sample give offsetX
				// (1080-400)/2 = 340. A wider sample would give a negative value, which is clamped
				// to 0.
				int offsetX = Math.max((wallpaper.getWidth() - sampleView.getWidth()) / 2, 0);
				int offsetY = Math.max((wallpaper.getHeight() - sampleView.getHeight()) / 2, 0);
				int newWidth = sampleView.getWidth();
				int newHeight = sampleView.getHeight();
				// A sample that has not been laid out yet measures 0, and createBitmap rejects a
				// zero width or height.
				if(newWidth == 0 || newHeight == 0) {
					return;
				}
				
				// If the sample is larger than the wallpaper, the crop goes past the bitmap's edge
				// and createBitmap throws; the catch below absorbs this.
				Bitmap sample = Bitmap.createBitmap(wallpaper, offsetX, offsetY, newWidth, newHeight);
				LinearLayout widgetSampleBackground = WidgetBackgroundConfigDialogPreference.this.sampleView.findViewById(R.id.widgetSampleBackground);
				Drawable sampleDrawable = new BitmapDrawable(sample);
				widgetSampleBackground.setBackgroundDrawable(sampleDrawable);
				
			} catch(Throwable tr) {
				// the wallpaper preview is optional; failures are ignored
			}
		}
		
	}
	
	private class OnColorChange implements ColorChangeListener {

		@Override
		public void onColorChange(int color) {
			// Ignores its argument; updateSampleBackground reads the live color from the picker
			// instead.
			updateSampleBackground();
		}

		@Override
		public void onColorCommit(int color) {
			// Only a commit updates the stored color; colors previewed while the user is still
			// choosing leave it unchanged.
			WidgetBackgroundConfigDialogPreference.this.color = color;
		}
		
	}
	
	public WidgetBackgroundConfigDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	@Override
	protected void showDialog(Bundle state) {
		// A new picker is built each time the dialog opens, starting from the stored color, and it
		// replaces any earlier one that updateSampleBackground would read.
		this.colorPickerDialog = new ColorPickerDialog(getContext());
		Dialog dialog = colorPickerDialog.create();
		this.colorPickerDialog.setColor(this.color);
		this.colorPickerDialog.setOnColorChangeListener(new OnColorChange());
		
		// Registered before show() so that this showing triggers the wallpaper crop.
		dialog.setOnShowListener(new OnDialogShow());
		
		dialog.show();
		
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sampleView = (LinearLayout)inflater.inflate(R.layout.widget_sample_view, null);
		
		// The sample is placed inside the picker's own view, at full width and its natural height.
		this.colorPickerDialog.getColorPickerView().addView(sampleView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Paints the sample with the starting color at once, before the user changes anything.
		updateSampleBackground();
	}
	
	/**
	 * Needs showDialog to have run first, since both sampleView and colorPickerDialog are assigned
	 * there.
	 */
	private void updateSampleBackground() {
		LinearLayout sampleBase = sampleView.findViewById(R.id.widgetSampleBase);
		int color = colorPickerDialog.getColor();
		sampleBase.setBackgroundColor(color);
	}
	
}
