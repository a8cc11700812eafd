/*
 * Draws the current level's balls on a grid and turns drags into flings with a short slide
 * animation. A drag that stays in one row or column sets a unit direction. If the next cell is
 * empty, the board is saved for undo and moveBall starts animating. onDraw advances the slide from
 * elapsed time and then asks the level to apply it: true keeps the same ball sliding, and false
 * either undoes the fling, when no ball was hit, or checks for level completion. When a sliding
 * ball reaches another, moveBall passes the motion to the struck ball.
 */
package biz.valdelix.shot.fourth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import biz.valdelix.shot.fourth.model.Coordinate;
import biz.valdelix.shot.fourth.model.Model;

import com.openfeint.api.R;

public class Panel extends View {
    /**
     * Touches are handled only in STATE_WAIT; during STATE_MOVE they fall through to View's own
     * handling.
     */
    private static final int STATE_WAIT = 0;
    private static final int STATE_MOVE = 1;
    public Game game;
    private int state;
    /**
     * Time of the last animation frame in milliseconds, used to measure how far the slide
     * advances.
     */
    private long lastUpdated;
    /**
     * Set once the current fling has struck another ball; it picks between undo and the completion
     * check when a ball stops.
     */
    private boolean moveOk;
    /**
     * Limits the undo hint to one showing per Panel instance.
     */
    private int undoMsgCounter = 1;
    private Paint paint;
    /**
     * Slide progress in cells travelled, from 0 up to maxStep.
     */
    private double step = 0.01;
    private double maxStep = 1;
    private Move move;


    // when user drags the chain
    private boolean touch;
    /**
     * Grid cell where the drag began; mx and my hold the cell under the finger now.
     */
    private int dx;
    private int dy;
    private int mx;
    private int my;

    public Model model;

    /**
     * Horizontal pixel offset of the board, added when drawing and subtracted when mapping touches
     * to cells.
     */
    public float shiftX;

    /**
     * Throttles the level-completed toast to one per 4000 ms.
     */
    private long lastTimeCompleted;

    public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Must run before a move is drawn. The paint draws the moving ball at alpha 224 of 255.
     */
    public void init() {
    	
        paint = new Paint();
        paint.setAlpha(224);
        
    }


    public boolean isStateWait() {
    	return state == STATE_WAIT;
    }

    protected void onDraw(Canvas c) {

    	if (game == null)
    		return;
    	
        switch(state) {
            case STATE_WAIT:
                drawBalls(c);
                break;
            case STATE_MOVE:
                drawBalls(c);
                
                long now = System.currentTimeMillis();
                // Each 75 ms of elapsed time advances one full cell, so a 30 ms frame adds 0.4 and
                // one cell takes about 75 ms.
                double d = (now - lastUpdated) / 75.0;

                
                step += d;
                lastUpdated = now;
                
                if(step >= maxStep) {
                    state = STATE_WAIT;
                    step = 0;
                    
                    // A true result makes the same ball slide one more cell in the same direction.
                    boolean moveResult = model.level.move( move.ball, move.kx, move.ky);
                    if(moveResult) {
                    	moveBall(move.ball, move.kx, move.ky);
                    } else if (!moveOk) {
                    	// bal cannot move
                    	model.level.undo();
	                    // The fling hit no ball, so the board was rolled back to the store()
	                    // snapshot. The toast appears only on level indices 0 to 9.
	                    if (model.level.index < 10) {
	                    	Toast t = Toast.makeText(game, game.getString(R.string.illegal_move), Toast.LENGTH_SHORT);
		                    t.show();
	                    }
                    } else {
	                    // Reached when the fling pushed at least one ball; completion is checked
	                    // only on this path.
	                    if(model.level.isDone()) {
	                    	LevelProvider.getInstance(game, game.diff).levelComplete(model.level.index, game);
	                    	
	                    	// Completion is recorded and the dialog shown even when the toast is
	                    	// suppressed; the level number shown is index + 1.
	                    	if (System.currentTimeMillis() - lastTimeCompleted > 4000) {
	                    		lastTimeCompleted = System.currentTimeMillis();
	                    		Toast t = Toast.makeText(game,
	                    				String.format(game.getString(R.string.level_completed), model.level.index + 1),
	                    				Toast.LENGTH_SHORT
	                    			);
	                    		t.show();
	                    	}
	                        
	                        game.refreshMSG();
	                                                
	                        AlertDialog.Builder b = 
								new AlertDialog.Builder(game)
	    						.setTitle(game.getString(R.string.app_name))
	    						.setMessage(game.getString(R.string.next_level_question));
	    	            	b.setIcon(R.drawable.icon);
	    	            	
	    	            	b.setPositiveButton(
	    	    					game.getString(R.string.yes),
	    	    					new DialogInterface.OnClickListener() {
	    								public void onClick(DialogInterface dialog, int which) {
	                                        game.nextLevel();
	    								}
	    	    					}
	    	    			);
	    	            	
	    	            	// A null listener just closes the dialog and leaves the player on the
	    	            	// finished level.
	    	            	b.setNegativeButton(game.getString(R.string.no), null);
	    	            	
	    	            	b.show();
	
	                    }
	                    else {
	                    	// On the first three levels, the player is reminded once that Back
	                    	// undoes.
	                    	if(model.level.index < 3 && undoMsgCounter > 0) {
	                    		Toast t = Toast.makeText(game, game.getString(R.string.back_button_to_undo), Toast.LENGTH_LONG);
		                        t.show();
		                        undoMsgCounter--;
	                    	}
	                	}
                    }
                }
                // Requests the next frame, which keeps the slide running; after the switch to
                // STATE_WAIT it redraws the final positions once more.
                invalidate();
                break;
        }

    }

    private void moveBall(Coordinate b, int kx, int ky) {
        // A target cell that is off the board or empty lets this ball slide. An occupied one
        // passes the push to the ball there, recursing along the line; board is indexed [y][x].
        // Example: a ball at x=2 moving right, with a ball at x=3 and x=4 empty, vibrates and
        // animates the ball at x=3.
        if(b.x + kx < 0 || b.x + kx >= model.level.width) {
            move = new Move(b, kx, ky);
            
            state = STATE_MOVE;
            step = 0;
            lastUpdated = System.currentTimeMillis();
            invalidate();
        }
        else if(b.y + ky < 0 || b.y + ky >= model.level.height) {
            move = new Move(b, kx, ky);
            
            state = STATE_MOVE;
            step = 0;
            lastUpdated = System.currentTimeMillis();
            invalidate();
        }
        else if(model.level.board[b.y + ky][b.x + kx] == null) {
            move = new Move(b, kx, ky);
            
            state = STATE_MOVE;
            step = 0;
            lastUpdated = System.currentTimeMillis();
            invalidate();
        }
        else {

        	game.vibra();
        	 
            moveOk = true;
            moveBall(model.level.board[b.y + ky][b.x + kx], kx, ky);

        }
    }

    private void drawBalls(Canvas c) {
        switch(state) {
            case STATE_WAIT:
                for(Coordinate b : model.level.balls) {
                    c.drawBitmap(App.instance.ball, b.x * App.instance.ballWidth + shiftX, b.y * App.instance.ballWidth, null);
                }
                break;

            case STATE_MOVE:
                for(Coordinate b : model.level.balls) {
                    if(b == move.ball) {
                        // Offset is direction times distance travelled: with ballWidth 40, kx 1
                        // and step 0.5, the ball is drawn 20 px right of its cell.
                        float sx = (float)( move.kx * App.instance.ballWidth * step);
                        float sy = (float)( move.ky * App.instance.ballWidth * step);
                        c.drawBitmap(App.instance.ball, b.x * App.instance.ballWidth + sx + shiftX, b.y * App.instance.ballWidth + sy, paint);
                    }
                    else {
                        c.drawBitmap(App.instance.ball, b.x * App.instance.ballWidth + shiftX, b.y * App.instance.ballWidth, null);
                    }

                }
                break;
        }
    }


    /**
     * One animated slide: the ball and its direction, each component -1, 0 or 1.
     */
    public class Move {
        Coordinate ball;
        int kx, ky;

        public Move(Coordinate ball, int kx, int ky) {
            this.ball = ball;
            this.kx = kx;
            this.ky = ky;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	
    	switch(state) {
	    	case STATE_WAIT:
    		
	            switch(e.getAction()) {
    	            case MotionEvent.ACTION_DOWN:
    	
    	                // Integer division by ballWidth maps pixels to cells; a drag counts only
    	                // if it starts on a ball.
    	                dx = (int)((e.getX() - shiftX) / App.instance.ballWidth);
    	                dy = (int)(e.getY() / App.instance.ballWidth);
    	
    	                if(model.level.get(dx, dy) != null)
    	                    touch = true;
    	                else
    	                    touch = false;
    	
    	                return true;
    	
    	            case MotionEvent.ACTION_UP:
    	                touch = false;
    	                invalidate();
    	                return true;
    	
    	            case MotionEvent.ACTION_MOVE:
    	
    	                if (touch) {
    	                    mx = (int)((e.getX() - shiftX) / App.instance.ballWidth);
    	                    my = (int)(e.getY() / App.instance.ballWidth);
    	
    	                    int kx = 0, ky = 0;
    	
    	                    // Only a drag that stays in the start row or column gives a direction:
    	                    // from (2,3) to (2,5), ky is signum(2) = 1. A diagonal or same-cell
    	                    // position leaves both zero and is ignored, and touch stays set so a
    	                    // later move can still fling.
    	                    if(dx == mx && dy != my)
    	                        ky = (int)Math.signum(my - dy);
    	                    if(dx != mx && dy == my)
    	                        kx = (int)Math.signum(mx - dx);
    	
    	                    if(dx+kx < 0 || dx+kx >= model.level.width || (kx == 0 && ky == 0) ||
    	                       dy+ky < 0 || dy+ky >= model.level.height || (kx == 0 && ky == 0)
    	                    )
    	                    {
    	                        return true;
    	                    }
    	
    	
    	                    // A fling needs an empty neighbouring cell. Clearing touch makes one
    	                    // press give one fling, and store() saves the board for undo.
    	                    if (model.level.get(dx + kx, dy + ky) == null) {
    	
    	                        touch = false;
    	                        model.level.store();
    	                        moveOk = false;
    	                        moveBall(model.level.get(dx, dy), kx, ky);
    	                    }
    	                }
    	                else {
    	                    touch = false;
    	                    invalidate();
    	                }
    	                return true;
    	
    	            case MotionEvent.ACTION_CANCEL:
    	                touch = false;
    	                invalidate();
    	                return true;
	            }
	            break;
	
    	}

        return super.onTouchEvent(e);
    }

}
