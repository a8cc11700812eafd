/*
 * Groups a list of Coordinates with a color byte and an x, y byte position.
 */
package biz.valdelix.shot.fourth.model;

import java.util.LinkedList;

public class Block {
	public LinkedList<Coordinate> coordinates;
	public byte color;
	public byte x, y;
	
	public Block() {
		coordinates = new LinkedList<Coordinate>();
	}
}
