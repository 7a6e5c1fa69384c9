/*
 * Stand-in for io.nayuki.flac.encode.SubframeEncoder and its SearchOptions, of the FLAC library
 * io.nayuki.flac, which no registry serves: only the search options the callers hand to
 * FlacEncoder, which takes them for the callers' sake and leaves the search to java-flac-encoder.
 */
package io.nayuki.flac.encode;

public final class SubframeEncoder {

    public static final class SearchOptions {

        public static final SearchOptions SUBSET_INSANE = new SearchOptions(0, 4, 1, 12, 4, 8);

        public SearchOptions(int minFixedOrder, int maxFixedOrder, int minLpcOrder, int maxLpcOrder,
                int lpcPrecisionSteps, int maxRicePartitionOrder) {
        }
    }

    private SubframeEncoder() {
    }
}
