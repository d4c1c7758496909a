/*
 * Stand-in for the outside colour-picker widget that the Colors screen (Color, R.xml.settings)
 * uses: a small working replacement written for this project. Clicked, it opens a dialog with the
 * picker view and two panels, the stored colour and the picked one; pressing the picked one hands
 * it to the change listener as an Integer and stores it when the listener accepts.
 */
package dorvotix.org.donut;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerPreference extends Preference {

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		final Dialog dialog = new Dialog(getContext());
		dialog.setTitle(R.string.dialog_color_picker);
		dialog.setContentView(R.layout.dialog_color_picker);
		final ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
		final View newPanel = dialog.findViewById(R.id.new_color_panel);
		int oldColor = getPersistedInt(Color.BLACK);
		dialog.findViewById(R.id.old_color_panel).setBackgroundColor(oldColor);
		newPanel.setBackgroundColor(oldColor);
		picker.setColor(oldColor);
		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			public void onColorChanged(int color) {
				newPanel.setBackgroundColor(color);
			}
		});
		newPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int color = picker.getColor();
				if (callChangeListener(color))
					persistInt(color);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
