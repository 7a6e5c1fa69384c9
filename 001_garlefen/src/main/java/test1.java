/*
 * Measures how far the transfer-matrix resonance frequencies of an instrument read from CSV stray
 * from its stored FEM frequencies, in cents, and then brute-forces the 15 optim_2 coefficients of
 * the impedance calculator to shrink that error. For each bitmask n, the coefficients whose bit is
 * clear are tuned one after another by a coarse-to-fine grid search. Each later coefficient keeps
 * the ones already tuned. The best average over all masks and its coefficients are logged through
 * the global DB, so ClassLoader.init must run before anything else.
 */
import java.math.BigInteger;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculator;
import org.garlefen.lib.InstrumentMaker.ImpedanceCalculatorWWIDesignerOptim;
import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;
import org.garlefen.lib.InstrumentMaker.InstrumentPartList;
import org.garlefen.lib.math.DoubleArray;

public class test1 {

    /**
     * Rows 0, 1 and 2 of the calcResonances result are stored as the fingering's frequencies,
     * magnitudes and phases; a fingering whose parts have no body is left untouched.
     */
    public static void calc(ImpedanceCalculator ic,InstrumentFingering fingering)
    {
        Long st1=System.currentTimeMillis();
        InstrumentPart ipp=fingering.getAllParts();
        if(ipp.body!=null)
        {
            double[][] cR=ic.calcResonances(fingering.getAllParts(),5,2000);
            fingering.Frequencies_2=cR[0];
            fingering.Magnitudes=cR[1];
            fingering.Phases=cR[2];
        }
    }
    /**
     * Needs results already computed by calc, a non-empty WantedFrequencies array summing to at
     * least 3.0, and a body that combin_MS splits into exactly two lists. Each list's resonances
     * are then passed with the whole instrument's values to DoubleArray.div.
     */
    public static void calc_MS(ImpedanceCalculator ic,InstrumentFingering fingering)
    {
        int method=0; //0=TranferMatrix
        if(method==0 && (fingering.Frequencies_2==null || fingering.Frequencies_2.length<1)) return;
        if(method==1 && (fingering.FrequenciesFEM==null || fingering.FrequenciesFEM.length<1)) return;
        if(fingering.WantedFrequencies==null || fingering.WantedFrequencies.length<1) return;
        double fr=0.0;
        for(int i=0;i<fingering.WantedFrequencies.length;i++) fr+=fingering.WantedFrequencies[i];
        if(fr<3.0) return;
        InstrumentPartList[] ipl=fingering.getAllParts().body.combin_MS();
        if(ipl==null || ipl.length!=2)
        {
            return;
        }
        InstrumentPart ip0=new InstrumentPart();
        ip0.body=ipl[0];
        double[][] cR0=ic.calcResonances(ip0,5,2000);
        if(method==0)
        {
            fingering.FrequenciesMS0=DoubleArray.div(cR0[0],fingering.Frequencies_2);
            fingering.MagnitudesMS0=DoubleArray.div(cR0[1],fingering.Magnitudes);
            fingering.PhasesMS0=DoubleArray.div(cR0[2],fingering.Phases);
        }
        if(method==1)
        {
            fingering.FrequenciesMS0=DoubleArray.div(cR0[0],fingering.FrequenciesFEM);
            fingering.MagnitudesMS0=DoubleArray.div(cR0[1],fingering.MagnitudesFEM);
            fingering.PhasesMS0=DoubleArray.div(cR0[2],fingering.PhasesFEM);
        }
        ip0.body=ipl[1];
        cR0=ic.calcResonances(ip0,5,2000);
        if(method==0)
        {
            fingering.FrequenciesMS1=DoubleArray.div(cR0[0],fingering.Frequencies_2);
            fingering.MagnitudesMS1=DoubleArray.div(cR0[1],fingering.Magnitudes);
            fingering.PhasesMS1=DoubleArray.div(cR0[2],fingering.Phases);
        }
        if(method==1)
        {
            fingering.FrequenciesMS1=DoubleArray.div(cR0[0],fingering.FrequenciesFEM);
            fingering.MagnitudesMS1=DoubleArray.div(cR0[1],fingering.MagnitudesFEM);
            fingering.PhasesMS1=DoubleArray.div(cR0[2],fingering.PhasesFEM);
        }
        if(method==1) fingering.MS_FEM=true;
        else fingering.MS_FEM=false;
    }
    
    /**
     * 
     * @return mean absolute difference in cents
     */
    public static double FreqDiffCents(double[] freq,double[] freqFEM)
    {
        int minlen=FastMath.min(freqFEM.length,freq.length);
        double avg_TMFEM=0;
        // Cents are 1200 times the base-2 log of the ratio, so 880 against 440 gives 1200; the
        // ratios are compared only up to the shorter array.
        for(int j=0;j<minlen;j++) avg_TMFEM+=FastMath.abs(FastMath.log(freq[j]/freqFEM[j])/FastMath.log(2.0)*1200);
        // Empty input gives 0/0, which is NaN.
        return avg_TMFEM/minlen;
    }
    
    /**
     * Mean of absolute values, e.g. {-2,4} gives 3.0; an empty array gives NaN.
     */
    public static double avg(double[] t)
    {
        double av=0;
        for(int i=0;i<t.length;i++) av+=FastMath.abs(t[i]);
        return av/t.length;
    }
    
    /**
     * Recomputes every fingering's Frequencies_2 with the calculator's current optim_2 and returns
     * the mean cent error against FrequenciesFEM, so changing ic.optim_2 between calls changes the
     * result.
     */
    public static double calcQ(ImpedanceCalculatorWWIDesignerOptim ic,Instrument inst)
    {
        double[] actualQ=new double[inst.insf.length];
            for(int i=0;i<inst.insf.length;i++)
            {
                test1.calc(ic,inst.insf[i]);
                actualQ[i]=test1.FreqDiffCents(inst.insf[i].Frequencies_2,inst.insf[i].FrequenciesFEM);
            
            }
        return test1.avg(actualQ);
    }

    public static void main(final String[] args)
    {
                org.garlefen.lib.ClassLoader.init();
        
        
        // Only console debug output is kept on; CSV, image and WAV dumps are turned off for the
        // search.
        org.garlefen.lib.ClassLoader.g.db.pref.debug=1;
        org.garlefen.lib.ClassLoader.g.db.pref.debug_csv=0;
        org.garlefen.lib.ClassLoader.g.db.pref.debug_img=0;
        org.garlefen.lib.ClassLoader.g.db.pref.debug_wav=0;
        String infile="Instrument_VerifTMAll.csv";
        Instrument inst=Instrument.fromCSV(org.garlefen.lib.Utils.read(infile));
        double[] bstartQ=new double[inst.insf.length];
        for(int i=0;i<inst.insf.length;i++)
        {
            // This baseline uses the Frequencies_2 values loaded from the CSV, before any
            // recalculation.
            bstartQ[i]=FreqDiffCents(inst.insf[i].Frequencies_2,inst.insf[i].FrequenciesFEM);
            org.garlefen.lib.ClassLoader.g.db.debug(i+"\t"+bstartQ[i]);
        }
        
        org.garlefen.lib.ClassLoader.g.db.debug("diff average\t"+avg(bstartQ));
        org.garlefen.lib.ClassLoader.g.db.debug("...");

        ImpedanceCalculatorWWIDesignerOptim ic=new ImpedanceCalculatorWWIDesignerOptim();
        double StartQ=calcQ(ic,inst);
        double[] bestoptim=ic.optim_2.clone();
        org.garlefen.lib.ClassLoader.g.db.debug("diff average\t"+StartQ);
        // The reference run uses all 15 coefficients at 1.0; its error is the baseline each mask
        // must beat.
        ic.optim_2=new double[15];
        for(int i=0;i<ic.optim_2.length;i++) ic.optim_2[i]=1.0;
        StartQ=calcQ(ic,inst);
        bestoptim=ic.optim_2.clone();
        org.garlefen.lib.ClassLoader.g.db.debug("diff average\t"+StartQ);
        
        boolean[] activ=new boolean[ic.optim_2.length];
        for(int i=0;i<activ.length;i++) activ[i]=false;
        
        // every on/off combination of the coefficients (bit set = coefficient left at 1.0)
        double maxn=FastMath.pow(2,ic.optim_2.length);
        double NminQ=StartQ;
        double[] Nbestoptim=new double[bestoptim.length];
        // With 15 coefficients maxn is 32768.
        for(int n=0;n<=maxn;n++)
        {
            org.garlefen.lib.ClassLoader.g.db.debug(n+" / "+(int)maxn);
            for(int i=0;i<activ.length;i++)
            {
                activ[i]=false;
                if(BigInteger.valueOf(n).testBit(i))activ[i]=true;
            }
            // Every mask starts again from all coefficients at 1.0 and from the baseline error, so
            // results from one mask do not carry into the next.
            for(int i=0;i<ic.optim_2.length;i++) ic.optim_2[i]=bestoptim[i]=1.0;
            double minQ=StartQ;
            for(int op=0;op<ic.optim_2.length;op++)
            {
                if(!activ[op])
                {
                    double paradd=0.1;
                    double parmin=0.1;
                    double parmax=2;
                    ic.optim_2[op]=1;
                    // refine the search step by a factor 10 around the best value
                    while(paradd>0.000001)
                    {
                        // First pass: p from 0.1 to 2 in steps of 0.1. If 1.3 is best, the next
                        // pass scans 1.2 to 1.4 in steps of 0.01, and so on until the step drops
                        // to about 1e-6.
                        for(double p=parmin;p<=parmax;p+=paradd)
                        {
                            ic.optim_2[op]=p;
                            double newQ=calcQ(ic,inst);
                            // Errors are compared by absolute value, so only a strictly smaller
                            // magnitude replaces the current best.
                            if(FastMath.abs(newQ)<FastMath.abs(minQ))
                                {
                                    minQ=newQ;
                                    bestoptim[op]=ic.optim_2[op];
                                }
                        }
                        // The window is centred on the best value so far; if no p improved on
                        // minQ, bestoptim[op] is still 1.0 and the window centres there.
                        parmin=bestoptim[op]-paradd;
                        parmax=bestoptim[op]+paradd;
                        paradd/=10.0;
                    }
                    // the next coefficients are tuned with this one at its best value
                    ic.optim_2[op]=bestoptim[op];
                    org.garlefen.lib.ClassLoader.g.db.debug("optim:"+op+"  coeff:"+bestoptim[op]);
                    org.garlefen.lib.ClassLoader.g.db.debug("diff average\t"+minQ);
                }
            }
            // The best mask overall is kept by copying bestoptim, because bestoptim is reset for
            // the next mask.
            if(FastMath.abs(NminQ)>FastMath.abs(minQ))
            {
                NminQ=minQ;
                Nbestoptim=bestoptim.clone();
            }
            org.garlefen.lib.ClassLoader.g.db.debug("Nbestoptim:"+NminQ+"  coeff:"+DoubleArray.toString(Nbestoptim));
        }
        for(int i=0;i<Nbestoptim.length;i++) org.garlefen.lib.ClassLoader.g.db.debug("optim["+i+"]="+Nbestoptim[i]+";");
    }
    
}
