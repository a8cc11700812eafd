/*
 * Declares an empty class with no fields or methods.
 */
package biz.valdelix.shot.fourth;

public class Util {
}
