/*
 * Holds one Level, replaceable through its public field.
 */
package biz.valdelix.shot.fourth.model;

public class Model {
	public Level level;
	
	public Model(Level level) {
		this.level = level;
	}
}
