/*
 * Parses eleven "x y" pairs from an embedded string into Point objects and prints them
 * tab-separated. It then runs Simplify.simplify1 on the array, and again on that result, printing
 * the element count before and after each pass.
 */
package org.garlefen.lib.math.simplify;

public class NewMain {

	public static void main(String[] args) {
		Simplify<Point> simplify = new Simplify<>(new Point[0]);
		Point[] allPoints = null;
		
		String data = "0 10.6\n274.586 12.7309\n501.328 14.2552\n684.702 16.3303\n829.184 20.1136\n939.25 26.7625\n1019.376 37.4344\n1074.038 53.2867\n1107.712 75.4768\n1124.874 105.1621\n1130 143.5";
		
		String[] lines = data.split("\n");
		allPoints = new Point[lines.length];
		for (int i = 0; i < lines.length; i++) {
			// Each line needs one space between x and y. A line with no second field makes this
			// indexing throw ArrayIndexOutOfBoundsException, and non-numeric text makes
			// parseDouble throw NumberFormatException.
			String[] datas = lines[i].split(" ");
			allPoints[i] = new Point(Double.parseDouble(datas[0]), Double.parseDouble(datas[1]));
		}
		
		for (int i = 0; i < allPoints.length; i++) {
			System.out.println(allPoints[i].getX()+"\t"+allPoints[i].getY());
		}		
		
		double tolerance = 1.0; 
		boolean highQuality = true;
		

		System.out.println("Count: " + allPoints.length);
		System.out.println("\n\n\n");

		Point[] lessPoints = simplify.simplify1(allPoints);
		for (int i = 0; i < lessPoints.length; i++) {
		}
		System.out.println("Count: " + lessPoints.length);

		lessPoints = simplify.simplify1(lessPoints);

		System.out.println("\n\n\n");

		for (int i = 0; i < lessPoints.length; i++) {
		}
		System.out.println("Count: " + lessPoints.length);

	}

}
