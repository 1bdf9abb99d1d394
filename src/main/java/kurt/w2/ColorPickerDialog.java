package kurt.w2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of the settings screen: a strip in the colour now chosen above a grid of colours.
 * A tap on a colour, or on the strip to keep the colour, hands it to the listener and closes the
 * dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.FarbeAuswaehlen);
		setContentView(new ColorView(getContext()));
	}

	private class ColorView extends View {
		static final int COLUMNS = 4;
		// The grid's rows, under the strip of the colour now chosen.
		final int colors[] = { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
				Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
				Color.CYAN, Color.MAGENTA, Color.argb(100, 100, 100, 100), Color.TRANSPARENT };
		final int rows = colors.length / COLUMNS + 1;
		final Paint paint = new Paint();

		ColorView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int cell = (int) (60 * getResources().getDisplayMetrics().density);
			setMeasuredDimension(COLUMNS * cell, rows * cell);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth() / (float) COLUMNS, h = getHeight() / (float) rows;
			paint.setColor(mInitialColor);
			canvas.drawRect(0, 0, getWidth(), h, paint);
			for (int i = 0; i < colors.length; i++) {
				paint.setColor(colors[i]);
				float x = i % COLUMNS * w, y = (i / COLUMNS + 1) * h;
				canvas.drawRect(x + 2, y + 2, x + w - 2, y + h - 2, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) return true;
			int column = Math.min((int) (event.getX() * COLUMNS / getWidth()), COLUMNS - 1);
			int row = Math.min((int) (event.getY() * rows / getHeight()), rows - 1);
			int color = row == 0 ? mInitialColor : colors[(row - 1) * COLUMNS + column];
			dismiss();
			mListener.colorChanged(color);
			return true;
		}
	}
}
