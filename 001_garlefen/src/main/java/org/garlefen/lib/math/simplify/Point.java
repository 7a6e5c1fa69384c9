/*
 * Holds one fixed (x, y) pair; the extractor in Simplify casts each element to this type to read
 * its coordinates.
 */
package org.garlefen.lib.math.simplify;

/**
 * An immutable point in the plane.
 */
public class Point {
    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
