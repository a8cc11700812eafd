/*
 * Keeps a 7x7 board of Coordinate cells and the set of live balls, convertible to and from a
 * 49-bit row-major mask. store pushes the current mask onto history, and undo pops it back. When
 * history is empty, undo reloads level index from lp instead.
 */
package biz.valdelix.shot.fourth.model;

import biz.valdelix.shot.fourth.LevelProvider;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;

public class Level implements Serializable {
	private static final long serialVersionUID = 4384164381679446994L;
	public int index;
	/**
	 * Being transient, lp is not restored by deserialization and must be set again before reset
	 * runs.
	 */
	public transient LevelProvider lp;
	
	public HashSet<Coordinate> balls;
	public LinkedList<Long> history;
	
	public byte width = 7, height = 7;
	public Coordinate[][] board = new Coordinate[height][width];
	
	public void reset() {
		history.clear();
		setAsInt(lp.getLevel(index).getAsInt());
	}

	public Level() {
		balls = new HashSet<Coordinate>();
		history = new LinkedList<Long>();
	}

	public long getAsInt() {
		long l = 0;
		for (int y = 0, x, i = 0; y < height; y++) {
			for (x = 0; x < width; x++, i++) {
				if (board[y][x] != null)
					l |= (1L << i);
			}
		}
		return l;
	}

	public void setAsInt(long value) {
		balls.clear();
		for (int y = 0, x, i = 0; y < height; y++) {
			for (x = 0; x < width; x++, i++) {
				if ((value & (1L << i)) > 0) {
					board[y][x] = new Coordinate(x, y);
					balls.add(board[y][x]);
				}
				else
					board[y][x] = null;
			}
		}
	}

	public void store() {
		final long state = getAsInt();
		history.addFirst(state);
	}
	
	
	/**
	 * Returns true only when nothing was left to undo and the level was reset.
	 */
	public boolean undo() {
		if (history.size() > 0) {
			final long state = history.removeFirst();
			setAsInt(state);
			return false;
		}
		else {
			reset();
			return true;
		}
	}
	
	
	public boolean move(Coordinate ball, int x, int y) {
		// Clears the old cell first, so a ball moved off the board leaves both the grid and the
		// set; the given Coordinate itself is shifted in place.
		board[ball.y][ball.x] = null;
		ball.x += x;
		ball.y += y;
		boolean c;
		if (c = (ball.x >= 0 && ball.x < width && ball.y >= 0 && ball.y < height)) {
			board[ball.y][ball.x] = ball;
		}
		else balls.remove(ball);
		return c;
	}
	
	public Coordinate get(int x, int y) {
		return (x >= 0 && x < width && y >= 0 && y < height) ? board[y][x] : null;
	}
	
	public boolean isDone() {
		return balls.size() == 1;
	}
}
