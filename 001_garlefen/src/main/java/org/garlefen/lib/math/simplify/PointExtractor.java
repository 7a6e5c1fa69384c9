/*
 * Reads x and y coordinates from any point type T.
 */
package org.garlefen.lib.math.simplify;

public interface PointExtractor<T> {
    double getX(T point);
    double getY(T point);
}
