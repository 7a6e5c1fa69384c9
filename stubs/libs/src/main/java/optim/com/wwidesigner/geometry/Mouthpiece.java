/*
 * Stand-in for WWIDesigner, optim variant (optim.com.wwidesigner.geometry.Mouthpiece): the lip
 * reed at the input of a brass instrument.
 */
package optim.com.wwidesigner.geometry;

public class Mouthpiece {

    private LipReed lipReed;
    private double beta;

    public Mouthpiece() {
    }

    /**
     * Lips, described by their compliance (see SimpleReedMouthpieceCalculator).
     */
    public static class LipReed {

        private double alpha;

        public LipReed() {
        }

        /**
         * Equivalent volume of the lips' compliance, m^3.
         */
        public void setAlpha(double alpha) {
            this.alpha = alpha;
        }

        public double getAlpha() {
            return alpha;
        }
    }

    public void setLipReed(LipReed lipReed) {
        this.lipReed = lipReed;
    }

    public LipReed getLipReed() {
        return lipReed;
    }

    /**
     * Position of the mouthpiece along the bore, m (0 is the input plane); taken and not kept, as
     * SimpleReedMouthpieceCalculator does not use it.
     */
    public void setPosition(double position) {
    }

    /**
     * Loss volume of the lips, m^3: the damping of their compliance.
     */
    public void setBeta(double beta) {
        this.beta = beta;
    }

    public double getBeta() {
        return beta;
    }
}
