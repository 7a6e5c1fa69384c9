/*
 * Fits one cubic Bezier curve to a polyline, keeping its first and last points as end controls and
 * searching for the two inner controls. BezierFitt seeds the inner controls from a point set that
 * Simplify reduces to at most four points. It then runs a grid search with a shrinking step and
 * scores every candidate with BezierDist. BezierDist reads the curve as y over x: findx maps the x
 * of each polyline sample to a curve parameter, and the vertical gaps are summed.
 */
package org.garlefen.lib.math;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.math.simplify.Point;
import org.garlefen.lib.math.simplify.Simplify;

public class BezierFit {

    /**
     * Returns {start, inner, inner, end}, or null for an empty array. One to three points fill the
     * four slots by repeating inputs, and with three points the middle one serves as both inner
     * controls.
     */
    public static Point[] BezierFitt(Point[] pts) {
        int n = pts.length;
        if (pts.length < 1) {
            return null;
        }
        if (pts.length == 1) {
            Point cp0 = pts[0];
            Point cp1 = pts[0];
            Point cp2 = pts[0];
            Point cp3 = pts[0];
            return new Point[]{cp0, cp1, cp2, cp3};
        }
        if (pts.length == 2) {
            Point cp0 = pts[0];
            Point cp1 = pts[0];
            Point cp2 = pts[1];
            Point cp3 = pts[1];
            return new Point[]{cp0, cp1, cp2, cp3};
        }
        if (pts.length == 3) {
            Point cp0 = pts[0];
            Point cp1 = pts[1];
            Point cp2 = pts[1];
            Point cp3 = pts[2];
            return new Point[]{cp0, cp1, cp2, cp3};
        }

        Point cp0 = pts[0];
        Point cp3 = pts[pts.length - 1];
        Simplify<Point> simplify = new Simplify<>(new Point[0]);
        Point[] lessPoints = pts;
        // simplify1 runs until four or fewer points remain. These only seed the inner controls,
        // while the scoring always uses the full pts.
        while (lessPoints.length > 4) {
            lessPoints = simplify.simplify1(lessPoints);
        }
        // If fewer than three simplified points remain, the inner controls stay at the end points.
        Point cp1 = pts[0];
        Point cp2 = pts[pts.length - 1];

        if (lessPoints.length == 4) {
            cp1 = lessPoints[1];
            cp2 = lessPoints[2];
        }

        // Seeds each inner control at the midpoint of a leg, e.g. (0,0),(4,2),(8,0) gives (2,1)
        // and (6,1).
        if (lessPoints.length == 3) {
            cp1 = new Point((lessPoints[0].getX() + lessPoints[1].getX()) / 2, (lessPoints[0].getY() + lessPoints[1].getY()) / 2);
            cp2 = new Point((lessPoints[2].getX() + lessPoints[1].getX()) / 2, (lessPoints[2].getY() + lessPoints[1].getY()) / 2);
        }

        double dist = BezierDist(new Point[]{cp0, cp1, cp2, cp3}, pts);
        Point[] vects = new Point[9];
        double val = 1.0 / FastMath.sqrt(2.0);
        vects[0] = new Point(1.0, 0.0);
        vects[1] = new Point(val, val);
        vects[2] = new Point(0.0, 1.0);
        vects[3] = new Point(-val, val);
        vects[4] = new Point(-1.0, 0.0);
        vects[5] = new Point(-val, -val);
        vects[6] = new Point(0.0, -1.0);
        vects[7] = new Point(val, -val);
        vects[8] = new Point(0.0, 0.0);

        Point[] stepOffset1 = new Point[vects.length];
        Point[] stepOffset2 = new Point[vects.length];
        // The step starts at 10 and drops tenfold after each of the 20 outer passes, so the last
        // pass uses 10^-18.
        double step = 10;
        init(stepOffset1, step);
        init(stepOffset2, step);
        mult(stepOffset1, vects);
        mult(stepOffset2, vects);

        double distmin = dist;
        int[] bestIdx = new int[]{8, 8};
        Point[] ctrl = new Point[]{cp1, cp2};
        // Search the 8 directions around both control points, refining the step size on each pass
        for (int k = 0; k < 20; k++) {
            boolean cont = false;
            while (cont == false) {
                bestIdx = new int[]{8, 8};
                for (int i = 0; i < stepOffset1.length; i++) {
                    // Candidate x is clamped to [0, cp3.x] while y is unbounded. All 81 offset
                    // pairs are scored, each with a full BezierDist.
                    Point candidate1 = new Point(FastMath.min(cp3.getX(), FastMath.max(0.0, ctrl[0].getX() + stepOffset1[i].getX())), ctrl[0].getY() + stepOffset1[i].getY());
                    for (int j = 0; j < stepOffset2.length; j++) {
                        Point candidate2 = new Point(FastMath.min(cp3.getX(), FastMath.max(0.0, ctrl[1].getX() + stepOffset2[j].getX())), ctrl[1].getY() + stepOffset2[j].getY());
                        double dis = BezierDist(new Point[]{cp0, candidate1, candidate2, cp3}, pts);
                        if (dis < distmin) {
                            distmin = dis;
                            ctrl = new Point[]{candidate1, candidate2};
                            bestIdx = new int[]{i, j};
                        }
                    }
                }
                boolean add = true;
                // If both indexes are left at 8, the search at this step size ends. Otherwise the
                // loop walks and then sweeps again from the new position.
                if ((bestIdx[0] == 8) && (bestIdx[1] == 8)) {
                    cont = true;
                    continue;
                }
                // Keep moving in the best direction while the distance improves
                while (add) {
                    // Adds stepOffset1[bestIdx[0]] to both controls each round and, unlike the
                    // sweep, does not clamp x.
                    Point candidate1 = new Point(ctrl[0].getX() + stepOffset1[bestIdx[0]].getX(), ctrl[0].getY() + stepOffset1[bestIdx[0]].getY());
                    Point candidate2 = new Point(ctrl[1].getX() + stepOffset1[bestIdx[0]].getX(), ctrl[1].getY() + stepOffset1[bestIdx[0]].getY());
                    double dis = BezierDist(new Point[]{cp0, candidate1, candidate2, cp3}, pts);
                    if (dis < distmin) {
                        distmin = dis;
                        ctrl = new Point[]{candidate1, candidate2};
                    } else {
                        add = false;
                    }
                }
            }
            step /= 10.0;
            init(stepOffset1, step);
            init(stepOffset2, step);
            mult(stepOffset1, vects);
            mult(stepOffset2, vects);
        }
        cp1 = ctrl[0];
        cp2 = ctrl[1];

        return new Point[]{cp0, cp1, cp2, cp3};
    }

    private static void init(Point[] points, double d) {
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(d, d);
        }
    }

    /**
     * Scales dst by src per axis for every index below the last index of src. The last slot of dst
     * keeps the (step, step) value set by init.
     */
    private static void mult(Point[] dst, Point[] src) {
        for (int i = 0; i < dst.length; i++) {
            if (i < src.length - 1) {
                dst[i] = new Point(dst[i].getX() * src[i].getX(), dst[i].getY() * src[i].getY());
            }
        }
    }

    /**
     * Returns the t whose curve x is nearest xt, using a coarse-to-fine search. It scans [0,1) at
     * 0.1, then rescans a one-step window centred on the best t at a tenth of the step, until the
     * step reaches precision. The window may leave [0,1], e.g. a best t of 0 gives [-0.05, 0.05).
     */
    private static double findx(Point[] Bez, double xt, double precision) {
        double x0 = Bez[0].getX();
        double x1 = Bez[1].getX();
        double x2 = Bez[2].getX();
        double x3 = Bez[3].getX();
        double min = Double.MAX_VALUE;
        double mint = 0;
        double start = 0;
        double stop = 1;
        for (double step = 0.1; step > precision; step /= 10.0) {
            for (double t = start; t < stop; t += step) {
                double xtb = (1 - t) * (1 - t) * (1 - t) * x0
                        + 3 * (1 - t) * (1 - t) * t * x1
                        + 3 * (1 - t) * t * t * x2
                        + t * t * t * x3;
                double m = FastMath.abs(xt - xtb);
                if (m < min) {
                    min = m;
                    mint = t;
                }
            }
            start = mint - (step / 2.0);
            stop = mint + (step / 2.0);
        }
        return mint;
    }

    /**
     * Samples each segment from pts[i] to pts[i+1] at 100 points and maps the x of each sample to
     * t with findx. It then adds the gap between the curve's y at t and the sample's y. Fewer than
     * two points give 0.
     */
    public static double BezierDist(Point[] Bez, Point[] pts) {
        double dist = 0;
        double x0 = Bez[0].getX();
        double x1 = Bez[1].getX();
        double x2 = Bez[2].getX();
        double x3 = Bez[3].getX();

        double x02 = (x0 * x0);
        double x12 = (x1 * x1);
        double x13 = x1 * x12;
        double x22 = (x2 * x2);
        double x23 = x22 * x2;
        double x32 = (x3 * x3);

        for (int i = 0; i < pts.length; i++) {
            double p03x = pts[i].getX();
            if (i + 1 < pts.length) {
                double maxprec = 100.0;
                for (int j = 0; j < (int) (maxprec); j++) {
                    double c = j;
                    double c1 = (maxprec - j);
                    // Weight j/100 goes to pts[i], so j = 0 is pts[i+1] and pts[i] itself is never
                    // sampled; e.g. (0,0) to (10,5) at j = 20 gives (8, 4).
                    double xt1 = (pts[i].getX() * c + pts[i + 1].getX() * c1) / maxprec;
                    double yt1 = (pts[i].getY() * c + pts[i + 1].getY() * c1) / maxprec;
                    double t = findx(Bez, xt1, 0.0001);
                    double ytb1 = (1 - t) * (1 - t) * (1 - t) * (Bez[0].getY())
                            + 3 * (1 - t) * (1 - t) * t * (Bez[1].getY())
                            + 3 * (1 - t) * t * t * (Bez[2].getY())
                            + t * t * t * (Bez[3].getY());

                    dist += FastMath.abs(ytb1 - yt1);
                }
            }
        }
        return dist;
    }
}
