/*
 * Adds getZ to PointExtractor for reading a third coordinate from T.
 */
package org.garlefen.lib.math.simplify;

public interface Point3DExtractor<T> extends  PointExtractor<T>{
	double getZ(T point);
}
