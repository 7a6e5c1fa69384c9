/*
 * Stand-in for io.nayuki.flac.encode.SubframeEncoder and its SearchOptions, of the FLAC library
 * io.nayuki.flac, which no registry serves: encodes one channel of one block as a FLAC subframe
 * (RFC 9639): CONSTANT when all samples are equal, else the smallest of VERBATIM and the FIXED
 * predictors, whose residuals are Rice coded in partitions.
 */
package io.nayuki.flac.encode;

import java.io.IOException;

public final class SubframeEncoder {

    /**
     * How hard the encoder searches: FIXED predictor orders minFixedOrder..maxFixedOrder (at most
     * 4) and Rice partition orders 0..maxRicePartitionOrder are tried. The LPC arguments are taken
     * for the callers' sake but not searched: this stand-in writes no LPC subframes.
     */
    public static final class SearchOptions {

        // Streamable subset: Rice partition order at most 8, LPC order at most 12.
        public static final SearchOptions SUBSET_INSANE = new SearchOptions(0, 4, 1, 12, 4, 8);

        final int minFixedOrder;
        final int maxFixedOrder;
        final int maxRicePartitionOrder;

        public SearchOptions(int minFixedOrder, int maxFixedOrder, int minLpcOrder, int maxLpcOrder,
                int lpcPrecisionSteps, int maxRicePartitionOrder) {
            this.minFixedOrder = minFixedOrder;
            this.maxFixedOrder = maxFixedOrder;
            this.maxRicePartitionOrder = maxRicePartitionOrder;
        }
    }

    private SubframeEncoder() {
    }

    /** Writes samples[start .. start+n-1] of one channel as a subframe, depth bits per sample. */
    static void encode(int[] samples, int start, int n, int depth, SearchOptions opt, BitOutputStream out)
            throws IOException {
        long[] x = new long[n];
        boolean constant = true;
        for (int i = 0; i < n; i++) {
            x[i] = samples[start + i];
            constant &= x[i] == x[0];
        }
        if (constant) {
            out.writeInt(8, 0);                 // zero bit, type 000000 CONSTANT, no wasted bits
            out.writeInt(depth, (int) x[0]);
            return;
        }
        long bestBits = (long) n * depth;       // VERBATIM
        int bestOrder = -1;
        Rice bestRice = null;
        for (int order = opt.minFixedOrder; order <= Math.min(opt.maxFixedOrder, 4) && order < n; order++) {
            long[] residuals = fixedResiduals(x, order);
            Rice rice = residuals == null ? null : Rice.choose(residuals, order, opt.maxRicePartitionOrder);
            if (rice != null && (long) order * depth + rice.bits < bestBits) {
                bestBits = (long) order * depth + rice.bits;
                bestOrder = order;
                bestRice = rice;
            }
        }
        if (bestRice == null) {
            out.writeInt(8, 1 << 1);            // type 000001 VERBATIM
            for (long v : x)
                out.writeInt(depth, (int) v);
        } else {
            out.writeInt(8, (8 | bestOrder) << 1); // type 001xxx FIXED of order xxx
            for (int i = 0; i < bestOrder; i++)
                out.writeInt(depth, (int) x[i]);   // warm-up samples
            bestRice.write(out);
        }
    }

    /**
     * Residuals of the FIXED predictor of this order (its repeated differences), valid from index
     * order on; null when one does not fit a signed 32-bit integer, as FLAC requires.
     */
    private static long[] fixedResiduals(long[] x, int order) {
        long[] d = x.clone();
        for (int pass = 1; pass <= order; pass++)
            for (int i = d.length - 1; i >= pass; i--)
                d[i] -= d[i - 1];
        for (int i = order; i < d.length; i++)
            if (d[i] != (int) d[i] || d[i] == Integer.MIN_VALUE)
                return null;
        return d;
    }

    /** A partitioned Rice coding of residuals[order..]: partition order and one parameter per partition. */
    private static final class Rice {
        long[] residuals;
        int order;
        int partitionOrder;
        int[] params;
        int paramBits;          // 4 (coding method RICE) or 5 (RICE2)
        long bits;              // size of the coded residual

        /** The smallest coding over the partition orders FLAC allows here; null if none. */
        static Rice choose(long[] residuals, int order, int maxPartitionOrder) {
            int n = residuals.length;
            Rice best = null;
            for (int po = 0; po <= Math.min(maxPartitionOrder, 15); po++) {
                int size = n >> po;
                if ((n & ((1 << po) - 1)) != 0 || size <= order)
                    break;
                Rice rice = new Rice();
                rice.residuals = residuals;
                rice.order = order;
                rice.partitionOrder = po;
                rice.params = new int[1 << po];
                rice.bits = 6;                  // coding method and partition order
                int maxParam = 0;
                for (int p = 0; p < rice.params.length; p++) {
                    long partBits = Long.MAX_VALUE;
                    // The size is convex in k, so the search stops once it grows.
                    for (int k = 0; k <= 30; k++) {
                        long cost = 0;
                        for (int i = p == 0 ? order : p * size; i < (p + 1) * size; i++)
                            cost += (fold(residuals[i]) >>> k) + 1 + k;
                        if (cost >= partBits)
                            break;
                        partBits = cost;
                        rice.params[p] = k;
                    }
                    rice.bits += partBits;
                    maxParam = Math.max(maxParam, rice.params[p]);
                }
                rice.paramBits = maxParam <= 14 ? 4 : 5;   // 15 (or 31) would mean an escaped partition
                rice.bits += (long) rice.params.length * rice.paramBits;
                if (best == null || rice.bits < best.bits)
                    best = rice;
            }
            return best;
        }

        private static long fold(long v) {
            return (v << 1) ^ (v >> 63);        // 0, -1, 1, -2, 2 ... become 0, 1, 2, 3, 4 ...
        }

        void write(BitOutputStream out) throws IOException {
            out.writeInt(2, paramBits == 4 ? 0 : 1);
            out.writeInt(4, partitionOrder);
            int size = residuals.length >> partitionOrder;
            for (int p = 0; p < params.length; p++) {
                int k = params[p];
                out.writeInt(paramBits, k);
                for (int i = p == 0 ? order : p * size; i < (p + 1) * size; i++) {
                    long u = fold(residuals[i]);
                    for (long q = u >>> k; q > 0; q -= Math.min(q, 31))
                        out.writeInt((int) Math.min(q, 31), 0);  // quotient in unary: zeros then a one
                    out.writeInt(1, 1);
                    out.writeInt(k, (int) u);                    // low k bits
                }
            }
        }
    }
}
