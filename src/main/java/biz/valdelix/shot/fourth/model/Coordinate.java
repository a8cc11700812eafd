package biz.valdelix.shot.fourth.model;

import java.io.Serializable;

/* a ball's cell; equality stays identity, since Level moves coordinates inside a HashSet */
public class Coordinate implements Serializable {
	private static final long serialVersionUID = 1L;
	public int x, y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
