/*
 * Fills the whole view with the shared themed drawable held by App.
 */
package biz.valdelix.shot.fourth;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/* the game's background, drawn behind the panel */
public class Bg extends View {

	public Bg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bounds are reset on every draw, so the drawable follows the view's current size.
		App.instance.bg.setBounds(0, 0, getWidth(), getHeight());
		App.instance.bg.draw(canvas);
	}
}
