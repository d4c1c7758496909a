package dorvotix.org.donut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * The donut chart. ShowDonut draws it straight into a bitmap without laying it out, so it draws
 * from the geometry it was given, not from getWidth() and getHeight().
 */
public class ViewDonut extends View {

	int width, height, gapLeft, gapRight, gapTop, gapBottom, overlayId;
	int bgColor;
	List<DonutItem> data;
	int maxCount;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewDonut(Context context) {
		super(context);
	}

	public void setGeometry(int width, int height, int gapLeft, int gapRight, int gapTop, int gapBottom, int overlayId) {
		this.width = width;
		this.height = height;
		this.gapLeft = gapLeft;
		this.gapRight = gapRight;
		this.gapTop = gapTop;
		this.gapBottom = gapBottom;
		this.overlayId = overlayId;
	}

	public void setSkinParams(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setData(List<DonutItem> data, int maxCount) {
		this.data = data;
		this.maxCount = maxCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);
		RectF ring = new RectF(gapLeft, gapTop, width - gapRight, height - gapBottom);
		// Slices follow one another clockwise from the top, each its count out of maxCount.
		float start = -90;
		for (DonutItem item : data) {
			float sweep = 360f * item.count / maxCount;
			paint.setColor(item.color);
			canvas.drawArc(ring, start, sweep, true, paint);
			start += sweep;
		}
		// The hole in the middle makes the pie a ring.
		paint.setColor(bgColor);
		canvas.drawOval(new RectF(ring.left + ring.width() / 4, ring.top + ring.height() / 4,
				ring.right - ring.width() / 4, ring.bottom - ring.height() / 4), paint);
		Drawable overlay = getContext().getDrawable(overlayId);
		overlay.setBounds(0, 0, width, height);
		overlay.draw(canvas);
	}
}
