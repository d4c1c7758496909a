/*
 * Stand-in for the outside colour-picker widget's picker view (dialog_color_picker's
 * color_picker_view), written for this project. The left part is a square of saturation (left to
 * right) and brightness (top to bottom) for the current hue; the strip on the right picks the hue.
 * Touching or dragging picks a colour, so every colour can be reached, white and black included.
 */
package dorvotix.org.donut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
	final float[] hsv = new float[3];
	final Paint paint = new Paint();
	OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	// The hue strip takes the right sixth of the view.
	float squareWidth() {
		return getWidth() * 5 / 6f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = squareWidth(), height = getHeight();
		Shader saturation = new LinearGradient(0, 0, width, 0, Color.WHITE,
				Color.HSVToColor(new float[] {hsv[0], 1, 1}), TileMode.CLAMP);
		Shader brightness = new LinearGradient(0, 0, 0, height, Color.WHITE, Color.BLACK, TileMode.CLAMP);
		paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0, 0, width, height, paint);
		paint.setShader(new LinearGradient(0, 0, 0, height, HUES, null, TileMode.CLAMP));
		canvas.drawRect(width, 0, getWidth(), height, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = Math.max(0, Math.min(event.getX(), getWidth()));
		float y = Math.max(0, Math.min(event.getY() / getHeight(), 1));
		if (x > squareWidth())
			hsv[0] = y * 360;
		else {
			hsv[1] = x / squareWidth();
			hsv[2] = 1 - y;
		}
		invalidate();
		listener.onColorChanged(getColor());
		return true;
	}
}
