/*
 * Parses eleven hard-coded "x y" pairs into Point objects and passes them to BezierFit.BezierFitt.
 * It prints the distance BezierFit.BezierDist reports between the returned points and the data,
 * then the points. It then swaps two returned points for fixed values and prints the distance and
 * points again, for comparison.
 */
package org.garlefen.lib.math;

import org.garlefen.lib.math.simplify.Point;

public class NewMain {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
       Point allPoints[] = null;

       String data = 
               "0 10.6\n" +
                        "274.586 12.7309\n" +
                        "501.328 14.2552\n" +
                        "684.702 16.3303\n" +
                        "829.184 20.1136\n" +
                        "939.25 26.7625\n" +
                        "1019.376 37.4344\n" +
                        "1074.038 53.2867\n" +
                        "1107.712 75.4768\n" +
                        "1124.874 105.1621\n" +
                        "1130 143.5";
       String lines[] = data.split("\n");
       allPoints = new Point[lines.length];
       for (int i=0; i< lines.length; i++)
       {
           // Each line needs exactly one space between x and y; more spaces would give an empty
           // token that Double.parseDouble rejects.
           String[] values = lines[i].split(" ");
           allPoints[i] = new Point(Double.parseDouble(values[0]), Double.parseDouble(values[1]));
       }
       
       Point bezp[] = BezierFit.BezierFitt(allPoints);
       double dist = BezierFit.BezierDist(bezp, allPoints);
       System.out.println("Distance1:"  + dist);
       for (int i=0; i< bezp.length; i++)
       {
           System.out.println(bezp[i].getX() + "\t" + bezp[i].getY());
       }
       
       // Requires BezierFitt to return at least three points, or these writes throw
       // ArrayIndexOutOfBoundsException.
       bezp[1] = new Point(1000.0,20.0);
       bezp[2] = new Point(1128.0,0.00);
       dist = BezierFit.BezierDist(bezp, allPoints);
       System.out.println("Distance2:"  + dist);
       for (int i=0; i< bezp.length; i++)
       {
           System.out.println(bezp[i].getX() + "\t" + bezp[i].getY());
       }
    }
    
}
