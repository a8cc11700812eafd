/*
 * Shows a 7x7 preview of ball positions. setData unpacks a long bit mask into the board array and
 * requests a redraw. onDraw then paints the shared ball bitmap from App.instance on every set
 * cell, spaced by ballWidth.
 */
package biz.valdelix.shot.fourth;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class TipsView extends View {
	
	private long data;
	private boolean[][] board = new boolean[7][7];

	public TipsView(Context context) {
		super(context);
	}

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setData(long data) {
		for (int y = 0, x, i = 0; y < 7; y++) {
			for (x = 0; x < 7; x++, i++) {
				// Bits are row-major, i = y*7 + x, so cell x=2, y=1 reads bit 9; only bits 0 to 48
				// are used.
				if ((data & (1L << i)) > 0) {
					board[y][x] = true;
				}
				else {
					board[y][x] = false;
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int y = 0, x; y < 7; y++) {
			for (x = 0; x < 7; x++) {
				if (board[y][x]) {
					canvas.drawBitmap(App.instance.ball, x * App.instance.ballWidth, y * App.instance.ballWidth, null);
				}
			}
		}
	}
}
