/*
 * Models an instrument bore as a singly linked chain of segments, each with a length and an entry
 * and exit diameter, where I1 points to the next segment and most methods walk the chain
 * recursively. Diameters are resolved into the transient cd1/cd2 by calcAll, which must run on the
 * head before geometry is read; the outline and area/volume methods call it themselves. Each
 * segment can carry lists of length or diameter variations, which combin expands into every
 * combination of values, while combin_MS expands only the type-10 lists. Named segments mark where
 * a part starts, which NextPart and CopyPart use, and a chain can be compared, copied, written as
 * semicolon-separated text or turned into a profile of radius against axial position.
 */
package org.garlefen.lib.InstrumentMaker;

import java.io.Serializable;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.Global;
import org.garlefen.lib.Utils;
import org.garlefen.lib.math.DoubleArray;

/**
 * Each instance is one segment and also the head of the chain that follows it through I1, so most
 * methods act on this node and everything after it.
 */
public class InstrumentPartList implements Serializable {
    private static final long serialVersionUID = 0L;


    /**
     * Set anew by Utils.generate_ID in both constructors, so every copy or combination gets its
     * own ID; the equality checks ignore it.
     */
    public String ID = "";

    /**
     * A non-empty name marks the first segment of a named part; NextPart and copy2part stop at
     * such nodes, and toInstrumentCSV writes a header line for them. The equality checks ignore
     * it.
     */
    public String name = "";

    /**
     * Axial length of this segment; positions along the bore are running sums of L from the head.
     */
    public double L;
    /**
     * Entry diameter; a negative value makes calc take the previous segment's resolved exit
     * diameter instead.
     */
    public double d1;
    /**
     * Exit diameter; -1 makes calc use the resolved entry diameter, giving a straight segment.
     */
    public double d2;
    /**
     * Resolved diameters, -1 while unresolved; being transient they are not serialized and must be
     * recomputed with calcAll.
     */
    public transient double cd1;
    public transient double cd2;

    /**
     * Variation values for L, read according to Lt: 0 adds each value to L, 1 uses it as the
     * length, 2 takes it as a percentage of L, and 10 keeps the list for combin_MS instead of
     * combin. The default single entry 0 yields one unchanged combination.
     */
    public double[] Ld = new double[1];//variations en longueur
    public double Lt = 0d;//type de variation

    /**
     * Same scheme as Ld and Lt, applied to d1 through d1t; d2d and d2t do the same for d2.
     */
    public double[] d1d = new double[1];//variations
    public double d1t = 0d;//type de variation

    public double[] d2d = new double[1];//variations
    public double d2t = 0d;//type de variation

    /**
     * Type 2 makes this segment the start of a quadratic curve that also consumes the next
     * segment, type 3 a cubic curve consuming the next two. BezierPoints sets the sample count,
     * raised to at least 3 or 4 for the profile and to at least 1000 for refined area and volume.
     */
    public double BezierType = 0;//Bezier
    public double BezierPoints = 0;//Bezier

    private transient double PId3 = Math.PI / 3d;
    /**
     * Used by VolumeCone: π/16 times L times the squared diameter sum is the volume of a cylinder
     * of the mean diameter.
     */
    private transient double PI_1_16 = Math.PI / 16d;


    /**
     * Next segment, or null at the end of the chain; recursion through it makes stack depth grow
     * with chain length.
     */
    public InstrumentPartList I1 = null;


    /**
     * Sets only geometry and Bezier settings; the variation fields keep their defaults of a single
     * 0 with type 0.
     */
    InstrumentPartList(double L, double d1, double d2, double BezierType, double BezierPoints) {
        ID = Utils.generate_ID();
        this.L = L;
        this.d1 = d1;
        this.d2 = d2;
        if (this.d2 == -1) {
        }
        this.BezierType = BezierType;
        this.BezierPoints = BezierPoints;
    }

    /**
     * Stores the given arrays directly without copying, so callers that copy a node pass clones.
     */
    InstrumentPartList(double L, double d1, double d2, double BezierType, double BezierPoints, double[] Ld, double Lt, double[] d1d, double d1t, double[] d2d, double d2t) {
        ID = Utils.generate_ID();
        this.L = L;
        this.d1 = d1;
        this.d2 = d2;
        if (this.d2 == -1) {
        }
        this.BezierType = BezierType;
        this.BezierPoints = BezierPoints;
        this.Ld = Ld;
        this.d1d = d1d;
        this.d2d = d2d;
        this.Lt = Lt;
        this.d1t = d1t;
        this.d2t = d2t;
    }

    /**
     * Marks the diameters of this node and its whole tail unresolved; calc only fills slots still
     * at -1, so calling calc without this reset would keep stale values.
     */
    public void calcReset() {
        cd1 = -1d;
        cd2 = -1d;
        if (I1 != null) I1.calcReset();
    }

    /**
     * Reset then resolve from this node forward, so each node sees its predecessor's exit
     * diameter; call it on the head, since a middle node cannot see the nodes before it.
     */
    public void calcAll() {
        calcReset();
        calc();
    }

    /**
     * Resolves the diameters in order: cd1 takes d1 and cd2 takes d2, and a d2 of -1 gives a
     * straight node with cd2 = cd1. A successor with a negative d1 takes this node's cd2 as its
     * cd1 before its own calc(), so its fallback cd2 = cd1 sees the inherited diameter.
     */
    private void calc() {
        if (cd1 == -1d) cd1 = d1;
        if (cd2 == -1d) cd2 = d2;
        if (cd2 == -1d) cd2 = cd1;

        if (I1 != null) {
            if (I1.d1 < 0d) I1.cd1 = this.cd2;
            I1.calc();
        }
    }


    /**
     * Sum of L over this node and all later ones; lengths 100, 50 and 25 give 175.
     */
    public double total_L() {
        if (I1 != null) return L + I1.total_L();
        else return L;
    }

    public InstrumentPartList last() {
        if (I1 == null) return this;
        else return I1.last();
    }

    /**
     * Compares two chains on L, d1, d2 and Bezier settings only, ignoring variation lists and
     * types, names and IDs; the chains must also have the same number of segments.
     */
    public boolean equalNoOptim(InstrumentPartList ip) {
        //compare les chaines si elle ne sont pas identique return false

        if (ip == null) return false;
        // equalMNoOptim already returns false when only one side has a successor, so the next step
        // only handles the case where both do.
        if (!this.equalMNoOptim(ip)) return false;
        if (this.I1 != null && ip.I1 != null) return this.I1.equal1NoOptim(ip.I1);

        return true;
    }

    /**
     * Compares one node pair and checks that both have or both lack a successor; comparison is
     * exact, so 10.0 and 10.000001 differ.
     */
    private boolean equalMNoOptim(InstrumentPartList ip) {
        if (this.L != ip.L || this.d1 != ip.d1 || this.d2 != ip.d2) return false;
        if (this.BezierPoints != ip.BezierPoints || this.BezierType != ip.BezierType) return false;
        if (this.I1 == null && ip.I1 != null) return false;
        else if (this.I1 != null && ip.I1 == null) return false;
        return true;
    }

    /**
     * Walks both tails in step after the head pair has matched.
     */
    private boolean equal1NoOptim(InstrumentPartList ip) {
        if (!this.equalMNoOptim(ip)) return false;
        if (this.I1 != null && ip.I1 != null) return this.I1.equal1NoOptim(ip.I1);
        return true;
    }


    /**
     * Like equalNoOptim but also requires equal variation arrays, as DoubleArray.equal decides,
     * and equal type codes on every node; RemoveDoublon relies on this.
     */
    public boolean equal(InstrumentPartList ip) {
        //compare les chaines si elle ne sont pas identique return false

        if (ip == null) return false;
        if (!this.equalM(ip)) return false;
        if (this.I1 != null && ip.I1 != null) return this.I1.equal1(ip.I1);

        return true;
    }

    /**
     * Per-node test for equal; a pair differing only in a type code, such as Lt 0 against Lt 1,
     * counts as different.
     */
    private boolean equalM(InstrumentPartList ip) {
        if (this.L != ip.L || !DoubleArray.equal(this.Ld, ip.Ld) || this.Lt != ip.Lt) return false;
        if (this.d1 != ip.d1 || !DoubleArray.equal(this.d1d, ip.d1d) || this.d1t != ip.d1t) return false;
        if (this.d2 != ip.d2 || !DoubleArray.equal(this.d2d, ip.d2d) || this.d2t != ip.d2t) return false;
        if (this.BezierPoints != ip.BezierPoints || this.BezierType != ip.BezierType) return false;
        if (this.I1 == null && ip.I1 != null) return false;
        else if (this.I1 != null && ip.I1 == null) return false;
        return true;
    }

    private boolean equal1(InstrumentPartList ip) {
        if (!this.equalM(ip)) return false;
        if (this.I1 != null && ip.I1 != null) return this.I1.equal1(ip.I1);
        return true;
    }


    /**
     * Copy, CopyAll and copy2 give the same deep copy of this node and its whole tail, with cloned
     * variation arrays and new IDs.
     */
    public InstrumentPartList Copy() {
        return copy2();
    }

    public InstrumentPartList CopyAll() {
        return copy2();
    }

    /**
     * Deep copy that leaves out segments whose L, d1 and d2 are all zero or negative.
     */
    public InstrumentPartList CopyAllNoEmpty() {
        return copy2NoEmpty();
    }

    /**
     * Copies only up to the next named segment, that is this part without the parts that follow
     * it.
     */
    public InstrumentPartList CopyPart() {
        return copy2part();
    }

    /**
     * Copy of this single node with cloned arrays and no successor; the name is not copied.
     */
    public InstrumentPartList CopyNoI() {
        return new InstrumentPartList(L, d1, d2, BezierType, BezierPoints, Ld.clone(), Lt, d1d.clone(), d1t, d2d.clone(), d2t);
    }

    private InstrumentPartList copy2NoEmpty() {
        // An empty node is replaced by the copy of its tail, so runs of empty nodes vanish and an
        // all-empty tail gives null.
        if (L <= 0 && d1 <= 0 && d2 <= 0) {
            if (this.I1 != null) return this.I1.copy2NoEmpty();
            else return null;
        }
        InstrumentPartList ip = new InstrumentPartList(L, d1, d2, BezierType, BezierPoints, Ld.clone(), Lt, d1d.clone(), d1t, d2d.clone(), d2t);
        // Replaces a null name on the source node too, so the copy never carries a null name.
        if (name == null) name = "";
        ip.name = new String(name);
        if (this.I1 != null) ip.I1 = this.I1.copy2NoEmpty();
        return ip;

    }

    private InstrumentPartList copy2() {
        InstrumentPartList ip = new InstrumentPartList(L, d1, d2, BezierType, BezierPoints, Ld.clone(), Lt, d1d.clone(), d1t, d2d.clone(), d2t);
        if (name == null) name = "";
        ip.name = new String(name);
        // Recursion copies the tail as well, so the result shares no node and no variation array
        // with the source.
        if (this.I1 != null) ip.I1 = this.I1.copy2();
        return ip;
    }

    private InstrumentPartList copy2part() {
        InstrumentPartList ip = new InstrumentPartList(L, d1, d2, BezierType, BezierPoints, Ld.clone(), Lt, d1d.clone(), d1t, d2d.clone(), d2t);
        if (name == null) name = "";
        ip.name = new String(name);
        if (this.I1 != null) {
            if (this.I1.name != null) {
                // The copy ends before a successor with a non-empty name, since that node starts
                // another part.
                if (this.I1.name.length() > 0) return ip;//une base n'est pas copiée
            }
            ip.I1 = this.I1.copy2part();
        }
        if (this.Lt == 10) {
            ip.Lt = new Double(Lt);
            ip.Ld = Ld.clone();
        }
        if (this.d1t == 10) {
            ip.d1t = new Double(d1t);
            ip.d1d = d1d.clone();
        }
        if (this.d2t == 10) {
            ip.d2t = new Double(d2t);
            ip.d2d = d2d.clone();
        }
        return ip;
    }

    /**
     * Copies geometry, Bezier settings and names but resets every variation list to {0} and every
     * type to 0, so combin on the copy yields exactly one combination.
     */
    public InstrumentPartList Copy0() {
        return copy20();
    }

    public InstrumentPartList Copy0All() {
        int cnt = 0;
        InstrumentPartList t = this;

        InstrumentPartList is = t.copy20();
        for (int i = 0; i < cnt; i++) {
            is = is.I1;
        }
        return is;
    }

    private InstrumentPartList copy20() {
        InstrumentPartList ip = new InstrumentPartList(L, d1, d2, BezierType, BezierPoints, new double[]{0}, 0, new double[]{0}, 0, new double[]{0}, 0);
        if (name == null) name = "";
        ip.name = new String(name);
        if (this.I1 != null) ip.I1 = this.I1.copy20();
        return ip;
    }

    /**
     * True when this node or any later one has a Bezier type above 1 or a positive point count.
     */
    public boolean isBezier() {
        if (this.BezierType > 1 || this.BezierPoints > 0) return true;
        else if (this.I1 != null) return this.I1.isBezier();
        return false;
    }

    /**
     * First later node with a non-empty name, i.e. the start of the next part, or null if there is
     * none; this node's own name is not checked.
     */
    public InstrumentPartList NextPart() {
        if (this.I1 != null) {
            if (this.I1.name != null) {
                if (this.I1.name.length() > 0) return this.I1;
            }
            return this.I1.NextPart();
        } else return null;
    }



    /**
     * Expands the chain into every combination of its type-below-10 variation values, building the
     * successor's combinations first and using them as tails. The count is the product over nodes
     * of the list lengths; Ld of 3 values with Lt 0, d1d of 2 values with d1t 1 and a tail with 4
     * combinations give 3·2·1·4 = 24.
     */
    public InstrumentPartList[] combin() {
        InstrumentPartList[] cb = null;
        if (I1 != null) {
            InstrumentPartList[] cb1 = I1.combin();
            int i, j, k, l, pos;
            int Ln = 1;
            int d1n = 1;
            int d2n = 1;
            // A list counts only when its type is below 10; a type-10 list counts as one value and
            // is carried over whole.
            if (Ld.length >= 1 && this.Lt < 10) Ln = Ld.length;
            if (d1d.length >= 1 && this.d1t < 10) d1n = d1d.length;
            if (d2d.length >= 1 && this.d2t < 10) d2n = d2d.length;
            int nb_comb = cb1.length * Ln * d1n * d2n;
            cb = new InstrumentPartList[nb_comb];
            double Li, d1i, d2i;
            pos = 0;
            for (i = 0; i < Ln; i++) {
                for (j = 0; j < d1n; j++) {
                    for (k = 0; k < d2n; k++) {

                        // The tail index varies fastest, so consecutive entries share this node's
                        // values and differ only in the tail.
                        for (l = 0; l < cb1.length; l++) {
                            Li = L;
                            d1i = d1;
                            d2i = d2;
                            if (Ld.length >= 1 && this.Lt < 10) {
                                // With L = 100 and Ld[i] = 5, type 0 gives 105 and type 1 gives 5;
                                // type 2 with Ld[i] = 90 gives 90. Any other type below 10 leaves
                                // L unchanged.
                                if (Lt == 0) Li = L + Ld[i];
                                else if (Lt == 1) Li = Ld[i];
                                else if (Lt == 2) Li = Ld[i] / 100.0 * L;
                            }
                            if (d1d.length >= 1 && this.d1t < 10) {
                                if (d1t == 0) d1i = d1 + d1d[j];
                                else if (d1t == 1) d1i = d1d[j];
                                else if (d1t == 2) d1i = d1d[j] / 100.0 * d1;

                            }
                            if (d2d.length >= 1 && this.d2t < 10) {
                                if (d2t == 0) d2i = d2 + d2d[k];
                                else if (d2t == 1) d2i = d2d[k];
                                else if (d2t == 2) d2i = d2d[k] / 100.0 * d2;

                            }
                            // Combination nodes get the base constructor, so their lists go back
                            // to a single 0 with type 0 unless restored below for type 10.
                            cb[pos] = new InstrumentPartList(Li, d1i, d2i, BezierType, BezierPoints);
                            cb[pos].name = name;
                            // Tails are linked, not copied: each cb1[l] becomes the tail of
                            // Ln·d1n·d2n heads, so changing one shared tail node changes all of
                            // those combinations.
                            cb[pos].I1 = cb1[l];
                            // Type-10 lists pass into the combination untouched so combin_MS can
                            // expand them later.
                            if (this.Lt == 10) {
                                cb[pos].Lt = new Double(Lt);
                                cb[pos].Ld = Ld.clone();
                            }
                            if (this.d1t == 10) {
                                cb[pos].d1t = new Double(d1t);
                                cb[pos].d1d = d1d.clone();
                            }
                            if (this.d2t == 10) {
                                cb[pos].d2t = new Double(d2t);
                                cb[pos].d2d = d2d.clone();
                            }
                            pos++;
                        }
                    }
                }
            }
        } else {
            // Last node: same expansion without successor combinations, giving Ln·d1n·d2n
            // single-node chains.
            int i, j, k, pos;
            int Ln = 1;
            int d1n = 1;
            int d2n = 1;
            if (Ld.length >= 1 && this.Lt < 10) Ln = Ld.length;
            if (d1d.length >= 1 && this.d1t < 10) d1n = d1d.length;
            if (d2d.length >= 1 && this.d2t < 10) d2n = d2d.length;
            int nb_comb = Ln * d1n * d2n;
            cb = new InstrumentPartList[nb_comb];
            double Li, d1i, d2i;
            pos = 0;
            for (i = 0; i < Ln; i++) {
                for (j = 0; j < d1n; j++) {
                    for (k = 0; k < d2n; k++) {
                        Li = L;
                        d1i = d1;
                        d2i = d2;
                        if (Ld.length >= 1 && this.Lt < 10) {
                            if (Lt == 0) Li = L + Ld[i];
                            else if (Lt == 1) Li = Ld[i];
                            else if (Lt == 2) Li = Ld[i] / 100.0 * L;

                        }
                        if (d1d.length >= 1 && this.d1t < 10) {
                            if (d1t == 0) d1i = d1 + d1d[j];
                            else if (d1t == 1) d1i = d1d[j];
                            else if (d1t == 2) d1i = d1d[j] / 100.0 * d1;

                        }
                        if (d2d.length >= 1 && this.d2t < 10) {
                            if (d2t == 0) d2i = d2 + d2d[k];
                            else if (d2t == 1) d2i = d2d[k];
                            else if (d2t == 2) d2i = d2d[k] / 100.0 * d2;

                        }
                        cb[pos] = new InstrumentPartList(Li, d1i, d2i, 0, 0);
                        cb[pos].name = name;
                        cb[pos].I1 = null;
                        if (this.Lt == 10) {
                            cb[pos].Lt = new Double(Lt);
                            cb[pos].Ld = Ld.clone();
                        }
                        if (this.d1t == 10) {
                            cb[pos].d1t = new Double(d1t);
                            cb[pos].d1d = d1d.clone();
                        }
                        if (this.d2t == 10) {
                            cb[pos].d2t = new Double(d2t);
                            cb[pos].d2d = d2d.clone();
                        }
                        pos++;
                    }
                }
            }
        }
        System.gc();
        return cb;
    }

    //uniquement les parties multi stages
    public InstrumentPartList[] combin_MS() {
        InstrumentPartList[] cb = null;
        if (I1 != null) {
            InstrumentPartList[] cb1 = I1.combin_MS();
            int i, j, k, l, pos;
            int Ln = 1;
            int d1n = 1;
            int d2n = 1;
            if (Ld.length > 1 && this.Lt == 10) Ln = Ld.length;
            if (d1d.length > 1 && this.d1t == 10) d1n = d1d.length;
            if (d2d.length > 1 && this.d2t == 10) d2n = d2d.length;
            int nb_comb = cb1.length * Ln * d1n * d2n;
            cb = new InstrumentPartList[nb_comb];
            double Li, d1i, d2i;
            pos = 0;
            for (i = 0; i < Ln; i++) {
                for (j = 0; j < d1n; j++) {
                    for (k = 0; k < d2n; k++) {

                        for (l = 0; l < cb1.length; l++) {
                            Li = L;
                            d1i = d1;
                            d2i = d2;
                            // When a type-10 list holds a single value, Ln stays 1 yet that value
                            // still replaces L.
                            if (Ld.length >= 1 && this.Lt == 10) Li = Ld[i];
                            if (d1d.length >= 1 && this.d1t == 10) d1i = d1d[j];
                            if (d2d.length >= 1 && this.d2t == 10) d2i = d2d[k];

                            cb[pos] = new InstrumentPartList(Li, d1i, d2i, BezierType, BezierPoints);
                            cb[pos].name = name;
                            // Each head gets its own tail copy through Copy0, so unlike combin the
                            // results share no nodes; the copy also clears the tail's variations.
                            cb[pos].I1 = cb1[l].Copy0();

                            pos++;
                        }
                    }
                }
            }
        } else {
            int i, j, k, pos;
            int Ln = 1;
            int d1n = 1;
            int d2n = 1;
            if (Ld.length > 1 && this.Lt == 10) Ln = Ld.length;
            if (d1d.length > 1 && this.d1t == 10) d1n = d1d.length;
            if (d2d.length > 1 && this.d2t == 10) d2n = d2d.length;
            int nb_comb = Ln * d1n * d2n;
            cb = new InstrumentPartList[nb_comb];
            double Li, d1i, d2i;
            pos = 0;
            for (i = 0; i < Ln; i++) {
                for (j = 0; j < d1n; j++) {
                    for (k = 0; k < d2n; k++) {
                        Li = L;
                        d1i = d1;
                        d2i = d2;
                        if (Ld.length >= 1 && this.Lt == 10) Li = Ld[i];
                        if (d1d.length >= 1 && this.d1t == 10) d1i = d1d[j];
                        if (d2d.length >= 1 && this.d2t == 10) d2i = d2d[k];

                        cb[pos] = new InstrumentPartList(Li, d1i, d2i, 0, 0);
                        cb[pos].name = name;
                        cb[pos].I1 = null;

                        pos++;
                    }
                }
            }
        }

        return cb;
    }

    /**
     * Counts what combin would return without building it, using the same per-node product; the
     * calcAll at each level only refreshes diameters and does not change the count.
     */
    public int combin_nb() {
        int nb_comb = 1;
        calcAll();
        InstrumentPartList[] cb = null;
        if (I1 != null) {
            int cb1_nb = I1.combin_nb();
            int Ln = 1;
            int d1n = 1;
            int d2n = 1;
            if (Ld.length >= 1 && this.Lt < 10) Ln = Ld.length;
            if (d1d.length >= 1 && this.d1t < 10) d1n = d1d.length;
            if (d2d.length >= 1 && this.d2t < 10) d2n = d2d.length;
            nb_comb = cb1_nb * Ln * d1n * d2n;

        } else {
            int Ln = 1;
            int d1n = 1;
            int d2n = 1;
            if (Ld.length >= 1 && this.Lt < 10) Ln = Ld.length;
            if (d1d.length >= 1 && this.d1t < 10) d1n = d1d.length;
            if (d2d.length >= 1 && this.d2t < 10) d2n = d2d.length;
            nb_comb = Ln * d1n * d2n;

        }
        return nb_comb;
    }

    /**
     * Removes chains equal under equal to a later chain, keeping the last of each group; returns
     * the input array itself when it has fewer than two entries or no duplicates, otherwise an
     * array of fresh deep copies. Entries must be non-null.
     */
    public static InstrumentPartList[] RemoveDoublon(InstrumentPartList[] is) {
        if (is.length < 2) return is;

        int cnt = 0;
        // Counts each index that has at least one later equal entry, once thanks to the break; for
        // A, B, A', A'' with all A equal, cnt is 2 and the result is B and A''.
        for (int i = 0; i < is.length; i++) {
            for (int j = i + 1; j < is.length; j++) {
                if (is[i].equal(is[j])) {
                    cnt++;
                    Global g = org.garlefen.lib.ClassLoader.g;
                    Global.db.debug("doublon : " + i + " " + j);
                    break;
                }
            }

        }
        if (cnt == 0) return is;
        InstrumentPartList[] result = new InstrumentPartList[is.length - cnt];

        // An element equal to a later one is left for that one, so the last of each is kept.
        cnt = 0;
        for (int i = 0; i < is.length; i++) {
            int j = i + 1;
            while (j < is.length && !is[i].equal(is[j])) j++;
            if (j == is.length) {
                result[cnt] = is[i].CopyAll();
                cnt++;
            }
        }
        return result;
    }


    /**
     * Returns {Ld[0], L, Ld[1]} from the first node whose type-10 length list has exactly two
     * values, or null when none has; L 100 with Ld {90, 110} gives {90, 100, 110}.
     */
    public double[] MS_L() {

        if (Lt == 10 && Ld.length == 2) {
            return new double[]{Ld[0], L, Ld[1]};
        } else if (I1 != null) return I1.MS_L();
        else return null;
    }


    /**
     * Builds the bore outline as rows of {radius, axial position}, radius being half a resolved
     * diameter, closed on the axis at both ends; Bezier groups contribute their control points,
     * not sampled points. One straight segment with L 100, d1 10, d2 -1 gives (0,0), (5,0), (5,0),
     * (5,100), (0,100).
     */
    public double[][] toPolygon() {
        InstrumentPartList t = this;
        t.calcAll();
        if (t == null) return new double[1][2];

        // The first pass sizes the array: 2 opening rows, 2 per group, and 1 or 2 more for the
        // extra nodes of a quadratic or cubic group, which the walk skips.
        int cnt = 2;
        while (t != null) {
            cnt += 2;
            if (t.BezierType == 2) {
                cnt += 1;
                t = t.I1;
            }
            if (t.BezierType == 3) {
                cnt += 2;
                t = t.I1;
                t = t.I1;
            }
            t = t.I1;
        }
        t = this;
        double ttotalL;
        double[][] ret = new double[cnt + 1][2];

        ret[0][0] = 0;
        ret[0][1] = 0.0;
        ret[1][0] = t.cd1 / 2d;
        ret[1][1] = 0.0;
        cnt = 2;
        ttotalL = t.L;
        while (t != null) {
            // Each group opens at the previous row's position with its entry radius, giving a
            // radial step when the radius changes at a joint, and closes at its exit radius at the
            // running total length.
            ret[cnt][0] = t.cd1 / 2d;
            ret[cnt][1] = ret[cnt - 1][1];
            cnt++;
            ret[cnt][0] = t.cd2 / 2d;
            ret[cnt][1] = ttotalL;
            cnt++;

            // A curve's extra control points are the exit radius of each consumed node at that
            // node's end position.
            if (t.BezierType == 2) {
                t = t.I1;
                if (t != null) ttotalL += t.L;
                ret[cnt][0] = t.cd2 / 2d;
                ret[cnt][1] = ttotalL;
                cnt++;

            }
            if (t.BezierType == 3) {
                t = t.I1;
                if (t != null) ttotalL += t.L;
                ret[cnt][0] = t.cd2 / 2d;
                ret[cnt][1] = ttotalL;
                cnt++;

                t = t.I1;
                if (t != null) ttotalL += t.L;
                ret[cnt][0] = t.cd2 / 2d;
                ret[cnt][1] = ttotalL;
                cnt++;

            }

            t = t.I1;
            if (t != null) ttotalL += t.L;
        }

        // The last two rows are overwritten with the closing rows: the tail's exit radius at the
        // total length, then the axis.
        ret[ret.length - 2][0] = last().cd2 / 2d;
        ret[ret.length - 2][1] = total_L();
        ret[ret.length - 1][0] = 0;
        ret[ret.length - 1][1] = total_L();
        return ret;

    }

    /**
     * Same outline as toPolygon but with each Bezier group sampled into points; consecutive
     * repeated rows are removed at the end.
     */
    public double[][] toPolygonNoBezier() {
        InstrumentPartList ip = this;
        if (ip == null) return new double[1][2];

        int cnt = 0;
        ip.calcAll();
        int nbPoints;
        while (ip != null) {
            if (ip.BezierType == 2) {
                // A quadratic group writes 1 + max(3, BezierPoints) rows over two nodes, a cubic 1
                // + max(4, BezierPoints) over three, a straight node two rows; three more rows
                // hold the two opening rows and the closing one, and row 0 stays (0, 0).
                cnt += (int) (1 + FastMath.max(3, ip.BezierPoints));
                ip = ip.I1;
                ip = ip.I1;
            } else if (ip.BezierType == 3) {
                cnt += (int) (1 + FastMath.max(4, ip.BezierPoints));
                ip = ip.I1;
                ip = ip.I1;
                ip = ip.I1;
            } else {
                cnt += 2;
                ip = ip.I1;
            }
        }

        ip = this;
        double[][] ret = new double[cnt + 3][2];

        ret[1][0] = ip.cd1 / 2d;
        ret[1][1] = 0.0;
        cnt = 2;


        double x, y, x1, y1, x2, y2, x3, y3;

        double ttotalL = ip.L;
        while (ip != null) {
            if (ip.BezierType == 2) {
                nbPoints = (int) FastMath.max(3, ip.BezierPoints);

                // Control points: the previous row's position with this node's entry radius, this
                // node's end with its exit radius, and the next node's end with that node's exit
                // radius.
                x = ret[cnt - 1][1];
                y = ip.cd1 / 2d;
                x1 = ttotalL;
                y1 = ip.cd2 / 2d;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
                x2 = ttotalL;
                y2 = ip.cd2 / 2d;

                // Quadratic Bezier (1−t)²P0 + 2t(1−t)P1 + t²P2 at nbPoints + 1 evenly spaced t, so
                // both ends are included; with BezierPoints 0 there are 4 samples at t = 0, 1/3,
                // 2/3 and 1.
                for (int i = 0; i <= nbPoints; i++) {
                    double t = (double) i / (double) nbPoints;
                    double yt = (1 - t) * (1 - t) * y + 2 * t * (1 - t) * y1 + t * t * y2;
                    double xt = (1 - t) * (1 - t) * x + 2 * t * (1 - t) * x1 + t * t * x2;

                    ret[cnt][0] = yt;
                    ret[cnt][1] = xt;
                    cnt++;
                }
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
            } else if (ip.BezierType == 3) {

                nbPoints = (int) FastMath.max(4, ip.BezierPoints);

                // Cubic group: four control points from this node's start and end and the ends of
                // the next two nodes, sampled with the cubic Bezier formula.
                x = ret[cnt - 1][1];
                y = ip.cd1 / 2d;
                x1 = ttotalL;
                y1 = ip.cd2 / 2d;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
                x2 = ttotalL;
                y2 = ip.cd2 / 2d;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
                x3 = ttotalL;
                y3 = ip.cd2 / 2d;

                for (int i = 0; i <= nbPoints; i++) {
                    double t = (double) i / (double) nbPoints;
                    double xt = (1 - t) * (1 - t) * (1 - t) * x + 3 * (1 - t) * (1 - t) * t * x1 + 3 * (1 - t) * t * t * x2 + t * t * t * x3;
                    double yt = (1 - t) * (1 - t) * (1 - t) * y + 3 * (1 - t) * (1 - t) * t * y1 + 3 * (1 - t) * t * t * y2 + t * t * t * y3;


                    ret[cnt][0] = yt;
                    ret[cnt][1] = xt;
                    cnt++;
                }
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
            } else {
                ret[cnt][0] = ip.cd1 / 2d;
                ret[cnt][1] = ret[cnt - 1][1];
                cnt++;
                ret[cnt][0] = ip.cd2 / 2d;
                ret[cnt][1] = ttotalL;
                cnt++;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
            }
        }


        // Only the closing row on the axis is set here, since the sampled and straight rows
        // already reach the total length; RemoveDuplicatesPolygon then drops repeats such as the
        // doubled opening row.
        ret[ret.length - 1][0] = 0;
        ret[ret.length - 1][1] = total_L();

        //RemoveDuplicates
        return RemoveDuplicatesPolygon(ret);
    }

    /**
     * Transposes toPolygon into two rows, radii in row 0 and axial positions in row 1, one column
     * per point.
     */
    public double[][] toBezierPolygon() {
        double[][] ret = toPolygon();
        double[][] ret2 = new double[2][ret.length];
        for (int i = 0; i < ret.length; i++) {
            ret2[0][i] = ret[i][0];
            ret2[1][i] = ret[i][1];
        }
        return ret2;
    }

    /**
     * Transposes the sampled outline the same way, with one column more than there are points;
     * that last column stays (0, 0).
     */
    public double[][] toBezierPolygonNoBezier() {
        double[][] ret = toPolygonNoBezier();
        double[][] ret2 = new double[2][ret.length + 1];
        for (int i = 0; i < ret.length; i++) {
            ret2[0][i] = ret[i][0];
            ret2[1][i] = ret[i][1];
        }
        return ret2;
    }


    public int[] toBezierDegree() {
        return toBezierDegree(false);
    }


    public int[] toBezierPoints() {
        return toBezierDegree(true);
    }


    /**
     * Returns one integer per outline entry, default 1, with the degree 2 or 3 at the entry of
     * each Bezier group, or with points set the sample count max(3 or 4, BezierPoints). A straight
     * node followed by a quadratic group gives {1,1,1,1,2,1}.
     */
    public int[] toBezierDegree(boolean points) {
        InstrumentPartList t = this;
        t.calcAll();
        if (t == null) return new int[]{1};
        //pour obtenir le Bezier Degree +1 point pour chaque bezier

        int cnt = 1;
        // Sizing: 1 plus 2 per group, skipping a group's extra nodes as toPolygon does.
        while (t != null) {
            cnt += 2;
            if (t.BezierType == 2) t = t.I1;
            if (t.BezierType == 3) {
                t = t.I1;
                t = t.I1;
            }
            t = t.I1;
        }
        t = this;
        int[] ret = new int[cnt + 1];
        for (int i = 0; i < ret.length; i++) ret[i] = 1;
        cnt = 1;
        while (t != null) {
            // cnt steps twice per group, so a group's value lands at an even index starting at 2.
            cnt++;
            if (t.BezierType == 2) {
                ret[cnt] = (int) (points ? FastMath.max(3, t.BezierPoints) : 2d);
                t = t.I1;
            }
            if (t.BezierType == 3) {
                ret[cnt] = (int) (points ? FastMath.max(4, t.BezierPoints) : 3d);
                t = t.I1;
                t = t.I1;
            }
            cnt++;
            t = t.I1;
        }
        return ret;
    }

    /**
     * Returns (sum of toBezierDegree − 1) × 2 strings, all "1"; a single straight node has degrees
     * {1,1,1,1}, sum 4, so 6 entries.
     */
    public String[] toBezierW() {
        InstrumentPartList t = this;
        if (t == null) return new String[]{""};

        int[] deg = toBezierDegree();
        int cnt = 0;
        for (int i = 0; i < deg.length; i++) cnt += deg[i];
        String[] ret = new String[(cnt - 1) * 2];
        for (int i = 0; i < ret.length; i++) ret[i] = "1";
        return ret;
    }


    /**
     * Drops only rows exactly equal to the row just before them. The first row is always kept, and
     * ret must have at least one row. A row is written at cnt, and cnt advances, only when the row
     * differs from the previous one.
     */
    public double[][] RemoveDuplicatesPolygon(double[][] ret) {
        // Rows (0,0), (5,0), (5,0), (5,100) hold one repeat, so the result has 3 rows; equal rows
        // that are not adjacent are both kept.
        int cnt = 0;
        for (int i = 1; i < ret.length; i++) {
            if (ret[i][0] == ret[i - 1][0] && ret[i][1] == ret[i - 1][1]) cnt++;
        }
        double[][] re = new double[ret.length - cnt][2];
        re[0][0] = ret[0][0];
        re[0][1] = ret[0][1];
        cnt = 1;
        for (int i = 1; i < ret.length; i++) {
            if (ret[i][0] != ret[i - 1][0] || ret[i][1] != ret[i - 1][1]) {
                re[cnt][0] = ret[i][0];
                re[cnt][1] = ret[i][1];
                cnt++;
            }
        }

        return re;
    }


    /**
     * Count of nodes from this one to the end, e.g. 3 for a three-node chain.
     */
    public int number() {
        if (I1 != null) return 1 + I1.number();
        else return 1;
    }


    /**
     * Writes one line of 11 semicolon-separated fields per node: L, d1, d2, Bezier type and
     * points, then each variation list with its type. A node with a non-empty name is preceded by
     * a line "InstrumentPart;" plus the name; names must not be null here.
     */
    public String toInstrumentCSV() {
        String st = "";
        InstrumentPartList t = this;
        InstrumentPartList t0 = null;
        while (t != null) {
            if (t.name.length() > 0) st += "InstrumentPart;" + t.name + "\n";
            // Fields at a default are left empty: d1 when it equals the previous d2, d2 when -1 or
            // equal to d1, Bezier values of 0 or -1, lists that are empty or just {0}, and types
            // of 0. L 100, d1 10, d2 -1 alone gives "100.0;10.0;;;;;;;;;".
            st += t.L + ";" + ((t0 != null && t.d1 == t0.d2) ? "" : t.d1) + ";"
                    + ((t.d2 != -1 && t.d1 != t.d2) ? t.d2 : "") + ";"
                    + ((t.BezierType != 0 && t.BezierType != -1) ? t.BezierType : "") + ";"
                    + ((t.BezierPoints != 0 && t.BezierPoints != -1) ? t.BezierPoints : "") + ";"
                    + ((t.Ld.length != 0 && (t.Ld.length != 1 || t.Ld[0] != 0)) ? InstrumentPart.DoubleToList(t.Ld) : "") + ";" + (t.Lt == 0 ? "" : Double.valueOf(t.Lt)) + ";"
                    + ((t.d1d.length != 0 && (t.d1d.length != 1 || t.d1d[0] != 0)) ? InstrumentPart.DoubleToList(t.d1d) : "") + ";" + (t.d1t == 0 ? "" : Double.valueOf(t.d1t)) + ";"
                    + ((t.d2d.length != 0 && (t.d2d.length != 1 || t.d2d[0] != 0)) ? InstrumentPart.DoubleToList(t.d2d) : "") + ";" + (t.d2t == 0 ? "" : Double.valueOf(t.d2t)) + "\n";
            t0 = t;
            t = t.I1;

        }
        return st;
    }


    public InstrumentPart[] toInstrumentParts() {
        int nb = 1;
        InstrumentPartList t = this;
        t = t.I1;
        while (t != null) {
            if (name.length() > 0) nb += 1;
            t = t.I1;

        }
        InstrumentPart[] ips = new InstrumentPart[nb];

        t = this;
        nb = 0;
        while (t != null) {
            if (name.length() > 0) nb += 1;

            t = t.I1;

        }
        return ips;
    }


    /**
     * Trapezoid area L·(d1 + d2)/2, the axial section when d1 and d2 are diameters; L 100 with
     * both diameters 10 gives 1000.
     */
    private double AreaCone(double L, double d1, double d2) {
        return 0.5d * L * (d1 + d2);
    }

    /**
     * Approximates each piece by the cylinder of mean diameter (d1 + d2)/2 as π/16·L·(d1 + d2)²; L
     * 100 with both diameters 10 gives 2500π, about 7854.
     */
    private double VolumeCone(double L, double d1, double d2) {
        return PI_1_16 * L * (d1 + d2) * (d1 + d2);
    }

    /**
     * The four public measures choose noBezier, where curves get at least 3 or 4 samples instead
     * of at least 1000, and tridim, which gives volume instead of section area.
     */
    public double AreaNoBezier() {
        return VolumeBezierCalc(true, false);
    }

    public double AreaBezier() {
        return VolumeBezierCalc(false, false);
    }

    public double VolumeNoBezier() {
        return VolumeBezierCalc(true, true);
    }

    public double VolumeBezier() {
        return VolumeBezierCalc(false, true);
    }

    private double VolumeBezierCalc(boolean noBezier, boolean tridim) {
        return VolumeBezierCalc(noBezier, tridim, 1000);
    }


    /**
     * Builds the same sampled outline as toPolygonNoBezier but with full diameters instead of
     * radii and without removing repeats, then sums AreaCone or VolumeCone over each pair of
     * consecutive rows.
     */
    private double VolumeBezierCalc(boolean noBezier, boolean tridim, int nbpointsmin) {
        double vol = 0d;

        InstrumentPartList ip = this;
        if (ip == null) return 0d;

        int cnt = 0;
        ip.calcAll();
        int nbPoints = 10;
        while (ip != null) {
            if (ip.BezierType == 2) {
                // Sizing follows the sampling below: with curves refined, each group gets 1 +
                // max(nbpointsmin, BezierPoints) rows.
                if (!noBezier) cnt += (1 + (int) FastMath.max(nbpointsmin, ip.BezierPoints));
                else cnt += (1 + FastMath.max(3, ip.BezierPoints));
                ip = ip.I1;
                ip = ip.I1;
            } else if (ip.BezierType == 3) {

                if (!noBezier) cnt += (1 + (int) FastMath.max(nbpointsmin, ip.BezierPoints));
                else cnt += (1 + FastMath.max(4, ip.BezierPoints));

                ip = ip.I1;
                ip = ip.I1;
                ip = ip.I1;
            } else {
                cnt += 2;
                ip = ip.I1;
            }
        }

        ip = this;
        double[][] ret = new double[cnt + 3][2];

        ret[1][0] = ip.cd1;
        ret[1][1] = 0.0;
        cnt = 2;


        double x, y, x1, y1, x2, y2, x3, y3;

        double ttotalL = ip.L;
        while (ip != null) {
            if (ip.BezierType == 2) {
                nbPoints = (int) FastMath.max(3, ip.BezierPoints);
                if (!noBezier) nbPoints = (int) FastMath.max(nbpointsmin, ip.BezierPoints);

                x = ret[cnt - 1][1];
                y = ip.cd1;
                x1 = ttotalL;
                y1 = ip.cd2;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
                x2 = ttotalL;
                y2 = ip.cd2;

                for (int i = 0; i <= nbPoints; i++) {
                    double t1 = (double) i / (double) nbPoints;
                    double yt = (1 - t1) * (1 - t1) * y + 2 * t1 * (1 - t1) * y1 + t1 * t1 * y2;
                    double xt = (1 - t1) * (1 - t1) * x + 2 * t1 * (1 - t1) * x1 + t1 * t1 * x2;

                    ret[cnt][0] = yt;
                    ret[cnt][1] = xt;
                    cnt++;
                }
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
            } else if (ip.BezierType == 3) {

                nbPoints = (int) FastMath.max(4, ip.BezierPoints);
                if (!noBezier) nbPoints = (int) FastMath.max(nbpointsmin, ip.BezierPoints);

                x = ret[cnt - 1][1];
                y = ip.cd1;
                x1 = ttotalL;
                y1 = ip.cd2;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
                x2 = ttotalL;
                y2 = ip.cd2;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
                x3 = ttotalL;
                y3 = ip.cd2;

                for (int i = 0; i <= nbPoints; i++) {
                    double t1 = (double) i / (double) nbPoints;
                    double xt = (1 - t1) * (1 - t1) * (1 - t1) * x + 3 * (1 - t1) * (1 - t1) * t1 * x1 + 3 * (1 - t1) * t1 * t1 * x2 + t1 * t1 * t1 * x3;
                    double yt = (1 - t1) * (1 - t1) * (1 - t1) * y + 3 * (1 - t1) * (1 - t1) * t1 * y1 + 3 * (1 - t1) * t1 * t1 * y2 + t1 * t1 * t1 * y3;


                    ret[cnt][0] = yt;
                    ret[cnt][1] = xt;
                    cnt++;
                }
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
            } else {
                ret[cnt][0] = ip.cd1;
                ret[cnt][1] = ret[cnt - 1][1];
                cnt++;
                ret[cnt][0] = ip.cd2;
                ret[cnt][1] = ttotalL;
                cnt++;
                ip = ip.I1;
                if (ip != null) ttotalL += ip.L;
            }
        }


        ret[ret.length - 1][0] = 0;
        ret[ret.length - 1][1] = total_L();
        double v;
        double L;
        // Pairs with zero axial step, such as radial steps at joints and the opening and closing
        // rows on the axis, add nothing; each term is taken as its absolute value before summing.
        for (int i = 1; i < ret.length; i++) {
            v = 0.0;
            L = ret[i][1] - ret[i - 1][1];
            if (L != 0) {
                if (tridim) v = VolumeCone(L, ret[i - 1][0], ret[i][0]);
                else v = AreaCone(L, ret[i - 1][0], ret[i][0]);
                if (!(L < 0) && !(ret[i - 1][0] < 0d) && ret[i][0] < 0d) {
                }
                if (v < 0) v = -v;
                vol += v;
            }
        }
        return vol;
    }


}
