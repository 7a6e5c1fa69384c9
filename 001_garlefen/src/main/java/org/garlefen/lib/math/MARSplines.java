package org.garlefen.lib.math;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.evaluation.Evaluation;
import weka.classifiers.functions.LinearRegression;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;
import weka.core.UnsupportedClassTypeException;
import weka.core.converters.ConverterUtils;
import weka.core.matrix.Matrix;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.NominalToBinary;

/**
 * Multivariate Adaptive Regression Splines.
 *
 * @see weka.classifiers.functions.LinearRegression
 */
public class MARSplines extends AbstractClassifier implements OptionHandler {

    private static final long serialVersionUID = 8956524807883202516L;
    /**
     * The current state of this classifier. To predict values using another
     * model this is the only thing we actually need.
     */
    private State s = new State();
    /**
     * Nominal to binary filter, used when one or more attributes are nominal,
     * as this algorithm does not handle nominal attributes directly.
     */
    private Filter nomToBinFilter = null;

    /**
     * The default constructor. Does nothing.
     */
    public MARSplines() {
        super();
    }

    /**
     * A convenience constructor that allows the max number of bases and the
     * max order to be set.
     *
     * @param maxNumBases the max number of basis functions
     * @param order       the max order of basis function allowed
     */
    public MARSplines(int maxNumBases, int order) {
        s.maxNumBases = maxNumBases;
        s.maxOrder = order;
    }

     public String globalInfo() {
        return "";
     }
    
    /**
     * Builds the model: adds basis functions while they reduce the error,
     * then prunes redundant ones.
     */
    @Override
    public void buildClassifier(Instances instances) throws Exception {
        // A nominal class is accepted only with at most two values. Its values are then fitted as
        // the numbers 0 and 1.
        if (instances.classAttribute().isNominal()
                && instances.classAttribute().numValues() > 2) {
            throw new UnsupportedClassTypeException("This classifier only "
                    + "handles continuous output or two-class problems. For "
                    + "multiclass problems, please wrap MARSplines with "
                    + "MultiClassClassifier.");
        }

        // Convert nominal attributes to binary ones if there are any.
        Enumeration<Attribute> enu = instances.enumerateAttributes();
        // One NominalToBinary pass converts every nominal attribute, so the filter is built at the
        // first nominal one found and the scan stops. The filter is kept to convert instances at
        // prediction time.
        while (enu.hasMoreElements()) {
            if (enu.nextElement().isNominal()) {
                nomToBinFilter = new NominalToBinary();
                nomToBinFilter.setInputFormat(instances);
                instances = Filter.useFilter(instances, nomToBinFilter);
                break;
            }
        }

        // -1 means one basis per instance. The resolved count is written back into the state, so
        // later builds keep it rather than resolving -1 again.
        if (s.maxNumBases == -1) {
            s.maxNumBases = instances.numInstances();
        }

        int numInstances = instances.numInstances();
        int numDimensions = instances.numAttributes();
        // The forward pass may grow to twice the requested count before pruning, but never past
        // one basis per instance. Example: maxNumBases 10 with 5 instances gives 5 slots.
        int maxBases = Math.min(s.maxNumBases * 2, numInstances);

        BasisFunction[] bases = new BasisFunction[maxBases];
        int numBases = 1;
        // Column 0 holds the constant basis, which is 1 for every instance.
        Matrix basisValues = new Matrix(numInstances, 1);
        // For a two-class nominal class these are the value indices 0 and 1.
        double[] tvArray = instances.attributeToDoubleArray(instances.classIndex());
        Matrix targetValues = new Matrix(tvArray, numInstances);
        bases[0] = BasisFunction.CONSTANT;

        for (double[] b : basisValues.getArray()) {
            b[0] = 1;
        }

        // With only the constant column, the least-squares weight is the target mean. Example:
        // targets 1, 2, 3, 8, 10 give 4.8 and a squared error of 62.8.
        Matrix weights = basisValues.solve(targetValues);
        double squaredError = 0;
        {
            double constantWeight = weights.get(0, 0);
            for (double tv : tvArray) {
                double error = tv - constantWeight;
                squaredError += error * error;
            }
        }

        // Candidate knots are the distinct values of each attribute.
        ArrayList<HashSet<Double>> knots =
                new ArrayList<HashSet<Double>>(numDimensions);
        // Duplicate values collapse in the set, so each distinct value is tried once. Set
        // iteration order is unspecified, and among equally good knots the first one met wins, so
        // ties depend on that order.
        for (int d = 0; d < numDimensions; d++) {
            double[] dimVals = instances.attributeToDoubleArray(d);
            HashSet<Double> dimSet = new HashSet<Double>(dimVals.length);
            for (double dv : dimVals) {
                dimSet.add(dv);
            }
            knots.add(dimSet);
        }

        // Here we begin adding bases until the maximum is reached or the
        // approximation stops improving.
        int numNewBases;
        // Stops when the mean squared error falls to 1e-6 or below. It also stops when fewer than
        // two free slots remain, since one accepted step may add two bases.
        while (squaredError > 1.0E-6 * numInstances
                && numBases < maxBases - 1) {

            // Try each possible addition of new basis functions.
            RectifiedLinearBasisFunction bestBasis = new RectifiedLinearBasisFunction();
            // With sign -1 this basis yields the left column, (knot - x) * parent. Its inverse,
            // with sign +1, yields the right column. These match columns numBases and numBases + 1
            // below.
            bestBasis.sign = -1;
            // Two spare columns hold the candidate left and right terms. The same array is
            // rewritten for every knot tried.
            Matrix workingBasisValues = new Matrix(
                    numInstances, numBases + 2);
            workingBasisValues.setMatrix(0, numInstances - 1, 0, numBases - 1,
                    basisValues);
            double[][] wbv = workingBasisValues.getArray();

            Matrix bestWeights = null;
            // A candidate must strictly lower the current error to be accepted.
            double bestError = squaredError;
            boolean bestIncludesLeft = true;
            boolean bestIncludesRight = true;
            Matrix bestBasisValues = null;

            for (int b = 0; b < numBases; b++) {

                // A child's order is one above its parent's. With the default maxOrder 2, the
                // constant (order 0) and its order-1 children may be parents, but order-2 bases
                // never are.
                if (bases[b].order() < s.maxOrder) {

                    for (int dim = 0; dim < numDimensions; dim++) {

                        // Forbid changing same column twice, and never split on the class.
                        if (bases[b].dimension() == dim || dim == instances.classIndex()) {
                            continue;
                        }

                        for (double knot : knots.get(dim)) {

                            Matrix wbvForKnot = workingBasisValues;
                            boolean hasLeft = false;
                            boolean hasRight = false;

                            // calculate the new columns
                            // basisValue_b_dim(instanceIndex_i) 
                            // = (instance_i_nominate -  knot_b_knotIndex)
                            for (int i = 0; i < numInstances; i++) {
                                // Parent values are never negative, so where the parent is
                                // non-zero the sign of bv splits instances into left (below the
                                // knot) and right (above). Where the parent or the distance is 0,
                                // both columns stay 0.
                                double bv = basisValues.get(i, b)
                                        * (instances.instance(i).value(dim) - knot);
                                if (bv == 0.0) {
                                    wbv[i][numBases] = 0;
                                    wbv[i][numBases + 1] = 0;
                                } else if (bv < 0.0) {
                                    wbv[i][numBases] = -bv;
                                    wbv[i][numBases + 1] = 0;
                                    hasLeft = true;
                                } else {
                                    wbv[i][numBases] = 0;
                                    wbv[i][numBases + 1] = bv;
                                    hasRight = true;
                                }
                            }

                            if (!hasLeft || !hasRight) {
                                // Only knots with instances on both sides
                                // are considered; skip this one.
                                continue;
                            }

                            if (!hasLeft) {
                                // There are no negative values so column is 
                                // degenerate. Instead of discarding the 
                                // column even though it will have a zero 
                                // weight we just copies the positive
                                // column into the empty negative column.
                                wbvForKnot = workingBasisValues.getMatrix(
                                        0, numInstances - 1, 0, numBases);
                                double[][] newWbv = wbvForKnot.getArray();
                                for (int i = 0; i < numInstances; i++) {
                                    newWbv[i][numBases] = wbv[i][numBases + 1];
                                }
                            }

                            if (!hasRight) {
                                // There are no positive values so column is 
                                // degenerate. Instead of just dropping the 
                                // new column we instead just use the base 
                                // elements.
                                wbvForKnot = workingBasisValues.getMatrix(
                                        0, numInstances - 1, 0, numBases);
                            }

                            Matrix candidateWeights;
                            try {
                                // A rank-deficient or singular candidate matrix makes solve throw.
                                // That knot is then skipped.
                                candidateWeights = wbvForKnot.solve(targetValues);
                            } catch (RuntimeException e) {
                                continue;
                            }

                            // Estimate new residuals and see if this addition
                            // is the best so far.
                            Matrix predictions = wbvForKnot.times(candidateWeights);
                            Matrix errors = targetValues.minus(predictions);
                            double thisError = 0;
                            for (int i = 0; i < numInstances; i++) {
                                double error = errors.get(i, 0);
                                thisError += error * error;
                            }

                            if (thisError < bestError) {
                                // The added bases before and after knot reduces
                                // the error so this can be a new best.
                                bestBasis.dimension = dim;
                                bestBasis.knot = knot;
                                // The new basis is one order above its parent and refers to it by
                                // index. That index is always lower than its own, so parents are
                                // evaluated first in outputForInstance.
                                bestBasis.order = bases[b].order() + 1;
                                bestBasis.superOrdinateBasis = b;
                                bestWeights = candidateWeights;
                                bestError = thisError;
                                bestIncludesLeft = hasLeft;
                                bestIncludesRight = hasRight;
                                // This refers to the shared working matrix, whose two new columns
                                // are overwritten by later knots. They are recomputed after the
                                // search.
                                bestBasisValues = wbvForKnot;
                            }
                        }
                    }
                }
            }

            // bestError starts equal to squaredError and moves only on a strict improvement, so
            // equality means no candidate helped.
            if (bestError == squaredError) {
                // The approximation didn't improve, so stop adding bases.
                break;
            }

            // Found a new better base relationship so add it to the basis.
            numNewBases = 2;
            if (bestIncludesLeft && bestIncludesRight) {
                // Add the left and right basis functions
                bases[numBases] = bestBasis;
                bases[numBases + 1] = bestBasis.createInverse();
            } else {
                numNewBases = 1;
                if (bestIncludesLeft) {
                    bases[numBases] = bestBasis;
                } else if (bestIncludesRight) {
                    bases[numBases] = bestBasis.createInverse();
                }
            }
            // Pruning uses dependant counts to decide whether a removed parent must still be kept
            // for its children.
            bases[bestBasis.superOrdinateBasis].incrementNumDependants(numNewBases);
            weights = bestWeights;
            basisValues = bestBasisValues;
            // Rebuild the two new columns from the chosen basis functions, because the working
            // array still holds the last knot tried. response reads the parent's value from the
            // same row, which is already in place.
            for (int i = 0; i < numInstances; i++) {
                Instance instance = instances.instance(i);
                wbv[i][numBases] =
                        bases[numBases].response(instance, wbv[i]);
                if (numNewBases == 2) {
                    wbv[i][numBases + 1] =
                            bases[numBases + 1].response(instance, wbv[i]);
                }
            }
            Matrix predictions = basisValues.times(weights);
            Matrix errors = targetValues.minus(predictions);
            squaredError = 0;
            for (int i = 0; i < numInstances; i++) {
                double error = errors.get(i, 0);
                squaredError += error * error;
            }
            // The recomputed columns must reproduce the error found during the search, otherwise
            // building fails.
            if (squaredError != bestError) {
                throw new RuntimeException("squaredError!=bestError");
            }
            numBases += numNewBases;
        }

        // Remove redundant bases.
        double[][] basisValueArray = basisValues.getArray();
        int numBasesAfterPruning = numBases;
        // Pruned bases keep their index. Only the columns passed to solve are compacted.
        boolean[] isPrunedBase = new boolean[numBases];

        // Eliminate bases one at a time, each time removing the basis whose
        // removal gives the lowest residual sum of squares.
        while (true) {

            // With only the constant left there is no candidate, so bestBasis stays -1 and
            // bestError stays at Double.MAX_VALUE. The exit below is then taken if the count is
            // within maxNumBases. While over that limit, removals continue even if they raise the
            // error.
            int bestBasis = -1;
            double bestError = Double.MAX_VALUE;
            Matrix bestWeights = null;

            // Starts at 1 so the constant basis is never removed.
            for (int b = 1; b < numBases; b++) {

                if (isPrunedBase[b]) {
                    continue;
                }

                Matrix workingBasisValues = new Matrix(
                        numInstances, numBasesAfterPruning - 1);
                double[][] wbv =
                        workingBasisValues.getArray();

                // Build a candidate basis value matrix without the candidate basis.
                int wbvi = 0;
                for (int bb = 0; bb < numBases; bb++) {
                    if (bb == b || isPrunedBase[bb]) {
                        continue;
                    }
                    for (int i = 0; i < numInstances; i++) {
                        wbv[i][wbvi] = basisValueArray[i][bb];
                    }
                    wbvi++;
                }
                Matrix candidateWeights = workingBasisValues.solve(targetValues);

                // Estimate new residuals and see if this is the best so far.
                Matrix predictions = workingBasisValues.times(candidateWeights);
                Matrix errors = targetValues.minus(predictions);
                double thisError = 0;
                for (int i = 0; i < numInstances; i++) {
                    double error = errors.get(i, 0);
                    thisError += error * error;
                }
                if (thisError < bestError) {
                    bestBasis = b;
                    bestError = thisError;
                    bestWeights = candidateWeights;
                }
            }

            // Stop once any further removal increases the error and the
            // number of remaining bases is within the limit.
            if (bestError > squaredError
                    && numBasesAfterPruning <= s.maxNumBases) {
                // Extract values from the working arrays and exit.
                s.bases = new BasisFunction[numBases];
                // All slots up to numBases are kept, so indices stay aligned with
                // superOrdinateBasis references.
                System.arraycopy(bases, 0, s.bases, 0, numBases);
                s.weights = new double[numBases];
                // weights has one row per surviving basis, in index order. bb walks those rows
                // while b walks all slots, and pruned slots keep weight 0.
                int bb = 0;
                for (int b = 0; b < numBases; b++) {
                    if (!isPrunedBase[b]) {
                        s.weights[b] = weights.get(bb, 0);
                        bb++;
                    } else if (bases[b].numDependants() == 0) {
                        // A pruned basis that still has dependants stays, with weight 0, so
                        // outputForInstance can compute the value they read. One without dependants
                        // is dropped.
                        s.bases[b] = null;
                    }
                }
                return;
            }
            // bestBasis is at least 1 here, so it is a rectified-linear basis and the cast holds.
            isPrunedBase[bestBasis] = true;
            // A pruned basis still counts for its parent while it has dependants, which read its
            // value. Once it has none it stops counting, and so on up through pruned parents.
            int prunedBasis = bestBasis;
            while (prunedBasis > 0 && isPrunedBase[prunedBasis] && bases[prunedBasis].numDependants() == 0) {
                int superOrdinateBasis = ((RectifiedLinearBasisFunction) bases[prunedBasis]).superOrdinateBasis;
                bases[superOrdinateBasis].decrementNumDependants();
                prunedBasis = superOrdinateBasis;
            }
            numBasesAfterPruning--;
            // The new error becomes the reference for the next removal.
            squaredError = bestError;
            weights = bestWeights;
        }
    }

    /**
     * Evaluate output for an Instance.
     *
     * @param bases   the basis functions
     * @param weights the weights for each basis
     * @param inst    the instance
     * @return the output for this Instance
     */
    protected static double outputForInstance(
            BasisFunction[] bases, double[] weights, Instance inst) {
        // Bases are evaluated in index order and each result is stored, because a basis reads its
        // parent's value from basisValues. Null slots keep 0. Only childless bases are null, so
        // nothing reads them.
        int numBases = bases.length;
        double[] basisValues = new double[numBases];
        double output = 0;
        for (int b = 0; b < numBases; b++) {
            if (bases[b] != null) {
                basisValues[b] = bases[b].response(inst, basisValues);
                output += weights[b] * basisValues[b];
            }
        }
        return output;
    }

    /**
     * Calculates the class membership probabilities for the given test
     * instance.
     *
     * @param instance the instance to be classified
     * @return predicted class probability distribution
     * @exception Exception if instance could not be classified
     * successfully
     */
    @Override
    public double[] distributionForInstance(Instance instance)
            throws Exception {
        // Read before filtering, from the instance's own header.
        boolean isNumeric = instance.classAttribute().isNumeric();
        if (nomToBinFilter != null) {
            // The filter was set up with the training format, so the instance must share that
            // header.
            nomToBinFilter.input(instance);
            instance = nomToBinFilter.output();
        }

        double output = outputForInstance(s.bases, s.weights, instance);

        if (isNumeric) {
            return new double[]{output};
        } else {
            // Two-class problem: the output is taken as the value for the
            // second class and its complement as the value for the first.
            double[] dist = new double[2];
            // The fitted 0/1 value is used directly as the second class's entry.
            dist[0] = 1 - output;
            dist[1] = output;
            return dist;
        }
    }

    @Override
    public Enumeration<Option> listOptions() {
        return super.listOptions();
    }

    @Override
    public void setOptions(String[] options) throws Exception {
        super.setOptions(options);
    }

    @Override
    public String[] getOptions() {
        return super.getOptions();
    }

    /**
     * An abstract superclass for all basis functions.
     */
    protected static abstract class BasisFunction {

        /**
         * The number of basis functions that are dependant on this basis
         * function.
         */
        private int numDeps = 0;

        /**
         * Gets the number of basis that are dependant on this basis.
         *
         * @return the number of basis that are dependant on this basis.
         */
        public int numDependants() {
            return numDeps;
        }

        /**
         * Decrements the number of basis that are dependants on this basis.
         *
         * @return the updated number of basis that are dependant on this basis.
         */
        public int decrementNumDependants() {
            numDeps--;
            return numDeps;
        }

        /**
         * Increments the number of basis that are dependant on this basis.
         *
         * @param num the number to increment this current number of dependants
         *            by.
         * @return the updated number of basis that are dependant on this basis.
         */
        public int incrementNumDependants(int num) {
            numDeps += num;
            return numDeps;
        }

        /**
         * Gets the dimension this basis acts upon or -1 if it acts upon all
         * dimensions.
         *
         * @return the dimension this basis acts upon or -1.
         */
        public abstract int dimension();

        /**
         * Gets the order of this basis.
         *
         * @return the order of this basis.
         */
        public abstract int order();

        /**
         * Gets the response of this basis to a particular instance.
         *
         * @param instance     the instance to get the response for.
         * @param basisResults a matrix of results of all the preceding basises.
         * @return result of the calculation for this basis function or zero if
         * the super ordinate basis function is zero.
         */
        public abstract double response(Instance instance, double[] basisResults);

        /**
         * Generates an equation for this basis function.
         *
         * @param bases the basis functions of the model, where the parent basis is read.
         * @return a string containing the equation.
         */
        public abstract String toEquation(BasisFunction[] bases);
        /**
         * The constant basis function returns a value of one regardless of
         * input.
         */
        static final BasisFunction CONSTANT = new ConstantBasisFunction();
    }

    /**
     * The constant basis function returns a value of one regardless of input.
     */
    protected static class ConstantBasisFunction extends BasisFunction
            implements Serializable {

        private static final long serialVersionUID = -1053838349543019617L;

        @Override
        public double response(Instance instance, double[] basisResults) {
            // The constant basis just returns 1, no matter what.
            return 1;
        }

        @Override
        public int dimension() {
            return -1;
        }

        @Override
        public int order() {
            return 0;
        }

        @Override
        public String toString() {
            return "CONSTANT";
        }

        @Override
        public String toEquation(BasisFunction[] bases) {
            return "1";
        }
    }

    /**
     * A rectified linear basis function is a function of the form -/+ [ x -
     * knot > 0 ] * superordinateFunction
     */
    protected static class RectifiedLinearBasisFunction extends BasisFunction
            implements Serializable {

        private static final long serialVersionUID = 7701735949852762393L;
        private int order;
        private double sign = 1.0;
        private int dimension;
        private double knot;
        private int superOrdinateBasis;

        private RectifiedLinearBasisFunction() {
        }

        /**
         * The dependant count is not copied, so the copy starts with none.
         */
        private RectifiedLinearBasisFunction(RectifiedLinearBasisFunction copy) {
            this();
            this.order = copy.order;
            this.sign = copy.sign;
            this.dimension = copy.dimension;
            this.knot = copy.knot;
            this.superOrdinateBasis = copy.superOrdinateBasis;
        }

        @Override
        public int dimension() {
            return dimension;
        }

        @Override
        public int order() {
            return order;
        }

        @Override
        public double response(Instance instance, double[] basisResults) {
            // A zero parent gives zero whatever the attribute value is.
            if (basisResults[superOrdinateBasis] == 0) {
                return 0;
            } else {
                double b = sign
                        * (instance.value(dimension) - knot)
                        * basisResults[superOrdinateBasis];
                // Only the positive part is kept. Example: sign -1, knot 3 and parent 1 give 2 for
                // x = 1, and 0 for x = 5.
                return (b > 0) ? b : 0;
            }
        }

        public RectifiedLinearBasisFunction createInverse() {
            RectifiedLinearBasisFunction inverse =
                    new RectifiedLinearBasisFunction(this);
            // The inverse covers the other side of the same knot, under the same parent.
            inverse.sign = -this.sign;
            return inverse;
        }

        @Override
        public String toString() {
            return "RectifiedLinear{order=" + order
                    + ",sign=" + sign + ",dim=" + dimension
                    + ",knot=" + knot + ",super=" + superOrdinateBasis + '}';
        }

        @Override
        public String toEquation(BasisFunction[] bases) {
            String ret = "";
            // One hinge per order: this basis's own, then its parent's, down to the order-1 one.
            RectifiedLinearBasisFunction bf = this;
            for (int bfo = 0; bfo < order; bfo++) {
             if (bf.sign > 0) {
                  ret = ret + "max(0,VAR" + bf.dimension + "-" + bf.knot + ")*";
             }
             else {
                  ret = ret + "max(0," + bf.knot + "-VAR" + bf.dimension + ")*";
             }
             if (bf.order > 1) {
                  bf = (RectifiedLinearBasisFunction) bases[bf.superOrdinateBasis];
             }
        }
        // Bases created during building have order at least 1, so there is a trailing '*' to
        // remove.
        ret = ret.substring(0, ret.length() - 1);
        return ret;
        }
    }

    /**
     * Gets the number of non-zero weighted basis functions that constitute the
     * model, including the constant basis function, and not the total number
     * of basis functions actually used during model building.
     *
     * @return the number non-zero basis functions.
     */
    public int getNumBases() {
        int numBases = 0;
        // Pruned bases kept for their children have weight 0 and are not counted.
        for (double w : s.weights) {
            if (w != 0) {
                numBases++;
            }
        }
        return numBases;
    }

    /**
     * Get the maximum number of basis functions the model can build.
     *
     * @return the maximum number of allowed basis functions.
     */
    public int getMaxNumBases() {
        return s.maxNumBases;
    }

    /**
     * Set the maximum number of basis functions the model can build.
     *
     * @param m the maximum number of basis functions required.
     */
    public void setMaxNumBases(int m) {
        this.s.maxNumBases = m;
    }

    /**
     * The tip text for this property.
     *
     * @return the tip text.
     */
    public String maxNumBasesTipText() {
        return "" + getMaxNumBases();
    }

    /**
     * Get the max order of splines basis function allowed.
     *
     * @return the max order of splines allowed.
     */
    public int getMaxOrder() {
        return s.maxOrder;
    }

    /**
     * Set the max order of splines basis function allowed.
     *
     * @param o the max order of splines allowed.
     */
    public void setMaxOrder(int o) {
        this.s.maxOrder = o;
    }

    /**
     * The tip text for this property.
     *
     * @return the tip text.
     */
    public String maxOrderTipText() {
        return "" + getMaxOrder();
    }

    /**
     * A structured state class required to share all model data between the
     * object that is performing the model building and the object that is
     * making the predictions.
     */
    private static class State implements Serializable {

        private static final long serialVersionUID = -8976623443712084405L;
        /**
         * The maximum number of bases; -1 means the number of instances.
         */
        private int maxNumBases = -1;
        /**
         * The maximum order of spline.
         */
        private int maxOrder = 2;
        /**
         * The weights for all the bases functions.
         */
        private double[] weights;
        /**
         * The basis functions.
         */
        private BasisFunction[] bases;
    }

    /**
     * For test purposes this generates a useful output string from the
     * classifier.
     *
     * @return a useful output string from the classifier.
     */
    @Override
    public String toString() {
        // Requires a built model. The capacity is only a size hint.
        StringBuilder sb = new StringBuilder(
                s.bases.length * 100 + s.weights.length * 10 + 250);
        sb.append("MARSplines{ numBases=");
        sb.append(getNumBases());
        sb.append(", bases=[\n");
        for (int i = 0; i < s.weights.length; i++) {
            double w = s.weights[i];
            if (w != 0) {
                sb.append("index=");
                sb.append(i);
                sb.append(", weight=");
                sb.append(w);
                sb.append(", basis=");
                sb.append(s.bases[i]);
                sb.append('\n');
            }
        }
        sb.append("]}");
        return sb.toString();
    }

    public String toEquation() {
        String ret = "Y=";
        for (int i = 0; i < s.weights.length; i++) {
            double w = s.weights[i];
            // Zero-weight slots, including null ones, are skipped before the basis is read.
            if (w != 0) {
                // The constant is recognised by its toString text.
                if (s.bases[i].toString().equals("CONSTANT")) {
                    ret = ret + w + '+';
                }
                else {
                    ret = ret + "(" + w + "*" + s.bases[i].toEquation(s.bases) + ")+";
                }
            }
        }
        // Drops the trailing '+'. With no non-zero weight the result is just "Y=".
        if (ret.charAt(ret.length() - 1) == '+') {
        ret = ret.substring(0, ret.length() - 1);
        }
        return ret; 
    }

    /**
     * Test linear regression and mars.
     */
    public static void test() {
        InputStream stream = null;
        String exampleString =
                "1.0;2.0;1.0\n"
                + "2.1;4.0;2.0\n"
                + "3.0;6.4;3.0\n"
                + "5.0;8.4;8.0\n"
                + "8.0;10.4;10.0\n" ;

        // Five rows of three numbers. The last column, VAR2, becomes the class.
        Instances ins = CSV2Instances(exampleString);
        try {
            TestLinearReg(ins);
            // maxNumBases 10 with 5 rows allows 5 bases in the forward pass.
            TestMARS(ins,10,2);
        } catch (Exception ex) {
            Logger.getLogger(MARSplines.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Test Linear Regression.
     *
     * @param ins Instances containing the dataset.
     */
    public static void TestLinearReg(Instances ins) {
        try {
            // Evaluation runs on the same data the model was built on.
            Evaluation eval = new Evaluation(ins);
            LinearRegression model = new LinearRegression();
            model.buildClassifier(ins);
            System.out.println(model);
            System.out.println("number of features: " + ins.numAttributes());
            eval.evaluateModel(model, ins);
            System.out.println(eval.toSummaryString());
            for (int i = 0; i < ins.numInstances(); i++) {
                System.out.println(model.classifyInstance(ins.get(i)));
            }
            System.out.println("");
        } catch (Exception ex) {
            Logger.getLogger(MARSplines.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Convert a CSV string to ARFF and return a WEKA instances.
     *
     * @param cvsdata csv string to be converted.
     * @return WEKA Instances.
     */
    public static Instances CSV2Instances(String cvsdata) {
        Instances ins = null;
        String arff = CSV2ARFF(cvsdata);
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, so it sits
            // inside the try. On any failure the error is logged and null is returned.
            InputStream stream = new ByteArrayInputStream(arff.getBytes(StandardCharsets.UTF_8.name()));
            ConverterUtils.DataSource ds = new ConverterUtils.DataSource(stream);
            ins = ds.getDataSet();
            // The last column is the class.
            ins.setClassIndex(ins.numAttributes() - 1);
        } catch (Exception ex) {
            Logger.getLogger(MARSplines.class.getName()).log(Level.SEVERE, null, ex);
        }

        return ins;
    }

    /**
     * Test MARS.
     *
     * @param ins Instances containing the dataset.
     */
    public static void TestMARS(Instances ins, int maxNumBases, int order) {
        try {
            Evaluation eval = new Evaluation(ins);
            MARSplines mars = new MARSplines(maxNumBases, order);
            mars.buildClassifier(ins);
            System.out.println(mars);
            System.out.println(mars.toEquation());
            eval.evaluateModel(mars, ins);
            System.out.println(eval.toSummaryString());
        } catch (Exception ex) {
            Logger.getLogger(MARSplines.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Generate a String containing a simple ARFF from a simple CSV file with
     * many numeric values and no labels.
     *
     * @param csv String csv to convert to ARFF
     * @return ARFF string in the form of a string.
     */
    public static String CSV2ARFF(String csv) {
        String arff = "@relation 'test'\n";
        String[] rows = csv.split("\n");
        // The attribute count comes from the first row. Every column is declared real and named
        // VAR0, VAR1 and so on, the names toEquation uses.
        String[] firstRow = rows[0].split(";");
        for (int i = 0; i < firstRow.length; i++) {
            arff = arff + "@attribute VAR" + i + " real\n";
        }
        arff = arff + "@data\n";
        // Semicolons become commas, the ARFF separator. Rows are copied unchanged.
        arff = arff + csv.replace(";", ",");
        return arff;
    }

    /**
     * Main routine to execute tests.
     *
     * @param argv cmd line arguments not used here.
     */
    public static void main(String[] argv) {
        test();
    }
}
