/*
 * Prints a string followed by a line break to standard output.
 */
package melmevan.core;

public class Console {

	public static void printTest(String s) {
		System.out.println(s);
	}
}
