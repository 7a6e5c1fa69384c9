package org.garlefen.lib.math.simplify;

import java.util.Arrays;

/**
 * Thins a polyline one point at a time. The coordinates of T are read through a PointExtractor;
 * the one made here reads T as a Point.
 */
public class Simplify<T> {

    private final T[] sampleArray;
    private final PointExtractor<T> pointExtractor = new PointExtractor<T>() {
        public double getX(T point) {
            return ((Point) point).getX();
        }

        public double getY(T point) {
            return ((Point) point).getY();
        }
    };

    /**
     * sampleArray only gives the runtime type of the arrays returned, so an empty one will do.
     */
    public Simplify(T[] sampleArray) {
        this.sampleArray = sampleArray;
    }

    /**
     * One pass: drops the interior point that spans the smallest triangle with its two neighbours,
     * that is the one whose loss changes the line least. Both ends are always kept, so a run of
     * two points or fewer comes back unchanged. For example (0,0),(1,0.1),(2,0),(3,5) loses (1,0.1).
     */
    public T[] simplify1(T[] pts) {
        int drop = -1;
        double minArea = Double.MAX_VALUE;
        for (int i = 1; i < pts.length - 1; i++) {
            double area = triangleArea(pts[i - 1], pts[i], pts[i + 1]);
            if (area < minArea) {
                minArea = area;
                drop = i;
            }
        }
        if (drop < 0) {
            T[] ret = Arrays.copyOf(sampleArray, pts.length);
            System.arraycopy(pts, 0, ret, 0, pts.length);
            return ret;
        }
        T[] ret = Arrays.copyOf(sampleArray, pts.length - 1);
        System.arraycopy(pts, 0, ret, 0, drop);
        System.arraycopy(pts, drop + 1, ret, drop, pts.length - drop - 1);
        return ret;
    }

    private double triangleArea(T p1, T p2, T p3) {
        double x1 = pointExtractor.getX(p2) - pointExtractor.getX(p1);
        double y1 = pointExtractor.getY(p2) - pointExtractor.getY(p1);
        double x2 = pointExtractor.getX(p3) - pointExtractor.getX(p1);
        double y2 = pointExtractor.getY(p3) - pointExtractor.getY(p1);
        return Math.abs(x1 * y2 - x2 * y1) / 2.0;
    }
}
