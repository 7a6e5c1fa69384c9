package org.garlefen.lib.math;

/**
 * One (x, y) point of a fit.
 */
public class Pair {
    private final double x;
    private final double y;

    public Pair(double x, double y) {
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
