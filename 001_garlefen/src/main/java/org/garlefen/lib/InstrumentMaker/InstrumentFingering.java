/*
 * Stores one fingering's geometry as up to six optional InstrumentPart pieces. Alongside it are
 * the resonance frequencies, magnitudes, phases and PFactors that an ImpedanceCalculator returns
 * for that geometry, the wanted values and weights to compare them with, and the resulting error
 * scores. calc runs the calculator on the joined parts and stores the results in the plain or FEM
 * arrays depending on the calculator class; calcQuality then turns them into cent and difference
 * errors weighted into QualityValue. calc_MS sweeps an adjustable length between bounds given by
 * the body, rebuilding the geometry through getAllPartsMS and scoring each run with calcQualityMS
 * to keep the best length. toCSV and fromCSV write and read the whole state as semicolon-separated
 * sections whose header lines must match exactly. Every result, wanted and coefficient vector uses
 * the same row order: frequencies, magnitudes, phases, PFactors, then one-element area and volume
 * rows.
 */
package org.garlefen.lib.InstrumentMaker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.math.DoubleArray;
import org.garlefen.lib.sound.Frequencies;

public class InstrumentFingering implements  Serializable{
	
	/*
	 * Classe contenant les paramètres d'un doigté (parties d'instruments, fréquences de résonance...) 
	 * 
	 * TODO : ajouter des fonctions pour détecter les différences éventuelles de fingerings (définir une précision)
	 */
	private static final long serialVersionUID = 0L;
	/**
	 * Written into the first CSV line; fromCSV returns null for any text whose first line does not
	 * contain this exact string followed by a semicolon.
	 */
	public static String version="20180308";
	
	/**
	 * Replaced by a fresh value in the constructor, so copies and parsed objects get a new ID
	 * unless fromCSV overwrites it from the file.
	 */
	public String ID="";
	public Date creation_date;
	public Date modification_date;
	
	public String name="0";
	public InstrumentPart Mouthpiece=null;
	public InstrumentPart Leadpipe=null;
	public InstrumentPart Cyl1=null;
	public InstrumentPart Valves=null;
	public InstrumentPart Cyl2=null;
	public InstrumentPart Bell=null;
	
	/**
	 * -1 means not computed; calc recomputes Area and Volume for the bore it calculates, the
	 * quality methods only while they are 0 or below.
	 */
	public double Area=-1;
	/**
	 * Percentage deviation of Area from WantedArea, filled from slot 5 of the calcQuality result;
	 * it stays 0 whenever WantedArea is 0 or below.
	 */
	public double GlobalAreaValue=-1;
	public double Volume=-1;
	public double GlobalVolumeValue=-1;
	public double GlobalAreaCoeff=0; // coeff  de la qualité total 
	/**
	 * The area and volume targets only take part in calc and the quality methods when they are
	 * above 0; the default of -1 keeps those terms out.
	 */
	public double WantedArea=-1;
	public double GlobalVolumeCoeff=0; // coeff  de la qualité total 
	public double WantedVolume=-1;
	
	/**
	 * Weighted mean of the global error values, or -1 when calcQuality finds no frequencies to
	 * score.
	 */
	public double QualityValue=-1;
	public double QualityCoeff=1.;
	/**
	 * Weighted mean over resonances of the absolute deviation in cents from the wanted
	 * frequencies; the other Global...Value fields hold plain absolute differences.
	 */
	public double GlobalFrequenciesValue=0.;
	public double GlobalMagnitudesValue=0.;
	public double GlobalMagnitudesPFactorsValue=0.;
	public double GlobalPhasesValue=0.;
	
	/**
	 * With the default weights (1 for frequencies, 0 for the rest) QualityValue reduces to
	 * GlobalFrequenciesValue alone; for example Gre[0]=12 cents gives a quality of 12.
	 */
	public double GlobalFrequenciesCoeff=1.; // coeff  de la qualité total 
	public double GlobalMagnitudesCoeff=0; // coeff  de la qualité total 
	public double GlobalMagnitudesPFactorsCoeff=0; // coeff  de la qualité total 
	public double GlobalPhasesCoeff=0; // coeff  de la qualité total 
		
	/**
	 * Filled by calc only when the calculator's runtime class is exactly
	 * ImpedanceCalculatorCOMSOL; subclasses land in the plain arrays below.
	 */
	public double FrequenciesFEM[];
	public double MagnitudesFEM[];
	public double MagnitudesPFactorsFEM[];
	public double PhasesFEM[];
	
	/**
	 * Results from any other calculator; these plain arrays are what calcQuality scores and what
	 * getFMPQAV returns when no MS results exist.
	 */
	public double Frequencies_2[];
	public double Magnitudes[];
	public double MagnitudesPFactors[];
	public double Phases[];
	
	public double WantedFrequencies[];
	/**
	 * Per-resonance offset in cents; getWantedFMPQAV lowers each wanted frequency by it, and
	 * getNotes raises by it again when naming notes.
	 */
	public double WantedCentsDeviation[];
	public double WantedMagnitudes[];
	public double WantedMagnitudesPFactors[];
	public double WantedPhases[];
	
	/**
	 * Per-resonance weights passed with each error vector to DoubleArray.WeightMean; row order
	 * matches getCoeff.
	 */
	public double FrequenciesCoeff[];
	public double MagnitudesCoeff[];
	public double MagnitudesPFactorsCoeff[];
	public double PhasesCoeff[];
	
	/**
	 * Written and read as an integer CSV column; no computation in this class sets it.
	 */
	public int CalcTime=0;
	
	/**
	 * Results for the two bodies that combin_MS returns, computed once by calc_MS01 and kept until
	 * resetMS clears them.
	 */
	public double FrequenciesMS0[];
	public double MagnitudesMS0[];
	public double MagnitudesPFactorsMS0[];
	public double PhasesMS0[];
	public double FrequenciesMS1[];
	public double MagnitudesMS1[];
	public double MagnitudesPFactorsMS1[];
	public double PhasesMS1[];
	/**
	 * Results for the geometry at the current MS_Lbest, filled by calc(ic,true); getFMPQAV and
	 * getQualities prefer them once they hold more than three frequencies.
	 */
	public double FrequenciesMS[];
	public double MagnitudesMS[];
	public double MagnitudesPFactorsMS[];
	public double PhasesMS[];
	/**
	 * Records whether calc_MS01 used the COMSOL calculator class for the MS0/MS1 results.
	 */
	public boolean MS_FEM=false;
	/**
	 * Lower bound, upper bound and nominal value of the adjustable length, read from the body's
	 * MS_L result in calc_MS.
	 */
	public double MS_L0=0;
	public double MS_L1=0;
	public double MS_L=0;
	/**
	 * -1 means unset; getAllPartsMS only substitutes the adjustable dimensions when this is 0 or
	 * more.
	 */
	public double MS_Lbest=-1;
	public double MS_Ratio=0;
	/**
	 * Where MS_Lbest sits relative to MS_L, scaled so that MS_L0 maps to -1, MS_L to 0 and MS_L1
	 * to 1.
	 */
	public double MS_BestRatio=0;
	public double QualityMSValue=-1;
	public double AreaMS=0;	
	public double VolumeMS=0;
	public double AreaMS0=0;	
	public double VolumeMS0=0;
	public double AreaMS1=0;	
	public double VolumeMS1=0;
	public double GlobalMSAreaValue=0;
	public double GlobalMSVolumeValue=0;
	public double GlobalMSFrequenciesValue=0.;
	public double GlobalMSMagnitudesValue=0.;
	public double GlobalMSPhasesValue=0.;
	public double GlobalMSMagnitudesPFactorsValue=0.;
	public double Lips_a=0;
	public double Lips_b=0;
	
	/**
	 * Written to and read from the CSV column headed FEMParams; copy turns null into an empty
	 * string.
	 */
	public String SimulationParams="";
	
	public String CalcVersion="";
	
    // constructeur
	public InstrumentFingering(){
		// Each new instance, including the ones made by copy and fromCSV, gets its own creation
		// and modification dates and a freshly generated ID.
		creation_date=Dates.now();
		modification_date=Dates.now();
		ID=Utils.generate_ID();
	}

	/* renvoie la liste des parties d'instrument de la géométrie */
	public InstrumentPart[] Parts(){
		// Collects only the non-null parts, always in the order Mouthpiece, Leadpipe, Cyl1,
		// Valves, Cyl2, Bell; with no parts set the result is an empty array.
		ArrayList<InstrumentPart> al=new ArrayList<InstrumentPart>();
		if(this.Mouthpiece!=null)al.add(this.Mouthpiece);
		if(this.Leadpipe!=null)al.add(this.Leadpipe);
		if(this.Cyl1!=null)al.add(this.Cyl1);
		if(this.Valves!=null)al.add(this.Valves);
		if(this.Cyl2!=null)al.add(this.Cyl2);
		if(this.Bell!=null)al.add(this.Bell);
		
		InstrumentPart all[]=new InstrumentPart[al.size()];
		
		for(int i=0;i<all.length;i++)all[i]=al.get(i);
		return all;
	}
	
	/* renvoie un objet InstrumentPart contenant toutes les pièces de l'objet courant */
	public InstrumentPart getAllParts(){
		// Joins the six parts in the same fixed order into one InstrumentPart named after this
		// fingering, which calc and calcQuality read the body of.
		InstrumentPart total=new InstrumentPart();
		
		total.name=this.name;
		
		total.add(Mouthpiece);
		total.add(Leadpipe);
		total.add(Cyl1);
		total.add(Valves);
		total.add(Cyl2);
		total.add(Bell);
		return total;
	}
	
	/* renvoie un objet InstrumentPart contenant toutes les pièces de l'objet courant, les dimensions ajustables étant fixées à MS_Lbest */
	public InstrumentPart getAllPartsMS(){
		// Builds the same joined geometry as getAllParts; when MS_Lbest is set, it then writes
		// that length into every adjustable dimension.
		InstrumentPart total=new InstrumentPart();
		
		total.name=this.name;
		
		total.add(Mouthpiece);
		total.add(Leadpipe);
		total.add(Cyl1);
		total.add(Valves);
		total.add(Cyl2);
		total.add(Bell);
		
		// Walks the body's InstrumentPartList chain through I1 until it ends. Each L, d1 or d2
		// whose matching type field equals 10 is set to MS_Lbest, so several dimensions can move
		// together.
		if(MS_Lbest>=0){
			InstrumentPartList ipp=total.body;
			boolean done=false;
			while(!done){
				if(ipp.Lt==10)ipp.L=new Double(MS_Lbest);
				if(ipp.d1t==10)ipp.d1=new Double(MS_Lbest);
				if(ipp.d2t==10)ipp.d2=new Double(MS_Lbest);
				
				if(ipp.I1==null)done=true;
				else ipp=ipp.I1;
			}
		}
		
		return total;
	}

	
	/* renvoie true si les deux objets courants sont égaux */
	public boolean equal(InstrumentFingering inf){
		// Compares the name, the parts, the quality value and coefficient, and the plain, FEM,
		// coefficient and wanted arrays. MS arrays, global error values, ID and dates are not part
		// of the comparison.
		if(!inf.name.equals(this.name)) return false;
		if(!this.equalPiecesValues(inf))return false;
		if(this.QualityValue!=inf.QualityValue || this.QualityCoeff!=inf.QualityCoeff)return false;
		
		if(!DoubleArray.equal(this.Frequencies_2,inf.Frequencies_2))return false;
		if(!DoubleArray.equal(this.Magnitudes,inf.Magnitudes))return false;
		if(!DoubleArray.equal(this.MagnitudesPFactors,inf.MagnitudesPFactors))return false;
		if(!DoubleArray.equal(this.Phases,inf.Phases))return false;
		
		if(!DoubleArray.equal(this.FrequenciesFEM,inf.FrequenciesFEM))return false;
		if(!DoubleArray.equal(this.MagnitudesFEM,inf.MagnitudesFEM))return false;
		if(!DoubleArray.equal(this.MagnitudesPFactorsFEM,inf.MagnitudesPFactorsFEM))return false;
		if(!DoubleArray.equal(this.PhasesFEM,inf.PhasesFEM))return false;
		
		if(!DoubleArray.equal(this.FrequenciesCoeff,inf.FrequenciesCoeff))return false;
		if(!DoubleArray.equal(this.MagnitudesCoeff,inf.MagnitudesCoeff))return false;
		if(!DoubleArray.equal(this.MagnitudesPFactorsCoeff,inf.MagnitudesPFactorsCoeff))return false;
		if(!DoubleArray.equal(this.PhasesCoeff,inf.PhasesCoeff))return false;
		
		if(!DoubleArray.equal(this.WantedFrequencies,inf.WantedFrequencies)) return false;
		if(!DoubleArray.equal(this.WantedCentsDeviation,inf.WantedCentsDeviation)) return false;
		if(!DoubleArray.equal(this.WantedMagnitudes,inf.WantedMagnitudes))return false;
		if(!DoubleArray.equal(this.WantedMagnitudesPFactors,inf.WantedMagnitudesPFactors))return false;
		if(!DoubleArray.equal(this.WantedPhases,inf.WantedPhases))return false;
		
		return true;
	}
	
	/* renvoie true si les parties d'instruments de deux objets sont égales */
	public boolean equalPiecesValues(InstrumentFingering inf){
		// Each part passes when both sides are null, or when the argument's part is non-null and
		// its equal accepts this object's part. A null part here against a non-null one in the
		// argument is handed to equal rather than rejected directly.
		if((inf.Mouthpiece==null && this.Mouthpiece!=null) || (inf.Mouthpiece!=null && !inf.Mouthpiece.equal(this.Mouthpiece))) return false;
		if((inf.Leadpipe==null && this.Leadpipe!=null) || (inf.Leadpipe!=null && !inf.Leadpipe.equal(this.Leadpipe))) return false;
		if((inf.Cyl1==null && this.Cyl1!=null) || (inf.Cyl1!=null && !inf.Cyl1.equal(this.Cyl1))) return false;
		if((inf.Valves==null && this.Valves!=null) || (inf.Valves!=null && !inf.Valves.equal(this.Valves))) return false;
		if((inf.Cyl2==null && this.Cyl2!=null) || (inf.Cyl2!=null && !inf.Cyl2.equal(this.Cyl2))) return false;
		if((inf.Bell==null && this.Bell!=null) || (inf.Bell!=null && !inf.Bell.equal(this.Bell))) return false;
		
		return true;
	}
	
	/* copie de l'objet courant */
	public InstrumentFingering copy() {
		// The new object comes from the constructor, so ID and dates are new rather than copied.
		// Parts go through their own copy method and arrays are cloned, so edits to the copy's
		// arrays do not reach this object.
		InstrumentFingering inf=new InstrumentFingering();
		inf.name=new String(this.name);
		if(this.Mouthpiece!=null)inf.Mouthpiece=this.Mouthpiece.copy();
		if(this.Leadpipe!=null)inf.Leadpipe=this.Leadpipe.copy();
		if(this.Cyl1!=null)inf.Cyl1=this.Cyl1.copy();
		if(this.Valves!=null)inf.Valves=this.Valves.copy();
		if(this.Cyl2!=null)inf.Cyl2=this.Cyl2.copy();
		if(this.Bell!=null)inf.Bell=this.Bell.copy();
		if(this.Frequencies_2!=null)inf.Frequencies_2=this.Frequencies_2.clone();
		if(this.Magnitudes!=null)inf.Magnitudes=this.Magnitudes.clone();
		if(this.MagnitudesPFactors!=null)inf.MagnitudesPFactors=this.MagnitudesPFactors.clone();
		if(this.Phases!=null)inf.Phases=this.Phases.clone();
		
		if(this.FrequenciesFEM!=null)inf.FrequenciesFEM=this.FrequenciesFEM.clone();
		if(this.MagnitudesFEM!=null)inf.MagnitudesFEM=this.MagnitudesFEM.clone();
		if(this.MagnitudesPFactorsFEM!=null)inf.MagnitudesPFactorsFEM=this.MagnitudesPFactorsFEM.clone();
		if(this.PhasesFEM!=null)inf.PhasesFEM=this.PhasesFEM.clone();
		
		if(this.FrequenciesMS!=null)inf.FrequenciesMS=this.FrequenciesMS.clone();
		if(this.MagnitudesMS!=null)inf.MagnitudesMS=this.MagnitudesMS.clone();
		if(this.MagnitudesPFactorsMS!=null)inf.MagnitudesPFactorsMS=this.MagnitudesPFactorsMS.clone();
		if(this.PhasesMS!=null)inf.PhasesMS=this.PhasesMS.clone();
		
		if(this.FrequenciesMS0!=null)inf.FrequenciesMS0=this.FrequenciesMS0.clone();
		if(this.MagnitudesMS0!=null)inf.MagnitudesMS0=this.MagnitudesMS0.clone();
		if(this.MagnitudesPFactorsMS0!=null)inf.MagnitudesPFactorsMS0=this.MagnitudesPFactorsMS0.clone();
		if(this.PhasesMS0!=null)inf.PhasesMS0=this.PhasesMS0.clone();
		
		if(this.FrequenciesMS1!=null)inf.FrequenciesMS1=this.FrequenciesMS1.clone();
		if(this.MagnitudesMS1!=null)inf.MagnitudesMS1=this.MagnitudesMS1.clone();
		if(this.MagnitudesPFactorsMS1!=null)inf.MagnitudesPFactorsMS1=this.MagnitudesPFactorsMS1.clone();
		if(this.PhasesMS1!=null)inf.PhasesMS1=this.PhasesMS1.clone();
		
		if(this.FrequenciesCoeff!=null)inf.FrequenciesCoeff=this.FrequenciesCoeff.clone();
		if(this.MagnitudesCoeff!=null)inf.MagnitudesCoeff=this.MagnitudesCoeff.clone();
		if(this.MagnitudesPFactorsCoeff!=null)inf.MagnitudesPFactorsCoeff=this.MagnitudesPFactorsCoeff.clone();
		if(this.PhasesCoeff!=null)inf.PhasesCoeff=this.PhasesCoeff.clone();
		
        if(this.WantedFrequencies!=null)inf.WantedFrequencies=this.WantedFrequencies.clone();
        if(this.WantedCentsDeviation!=null)inf.WantedCentsDeviation=this.WantedCentsDeviation.clone();
        if(this.WantedMagnitudes!=null)inf.WantedMagnitudes=this.WantedMagnitudes.clone();
        if(this.WantedMagnitudesPFactors!=null)inf.WantedMagnitudesPFactors=this.WantedMagnitudesPFactors.clone();
        if(this.WantedPhases!=null)inf.WantedPhases=this.WantedPhases.clone();
        
        // Scalars are copied one by one. CalcTime, AreaMS0, AreaMS1, VolumeMS0, VolumeMS1, Lips_a
        // and Lips_b are not in this list and keep their defaults in the copy.
        inf.GlobalFrequenciesCoeff=new Double(this.GlobalFrequenciesCoeff);
     
        inf.GlobalFrequenciesValue=new Double(this.GlobalFrequenciesValue);
        inf.GlobalMSFrequenciesValue=new Double(this.GlobalMSFrequenciesValue);
        inf.GlobalMagnitudesCoeff=new Double(this.GlobalMagnitudesCoeff);
        inf.GlobalMagnitudesValue=new Double(this.GlobalMagnitudesValue);
        inf.GlobalMSMagnitudesValue=new Double(this.GlobalMSMagnitudesValue);
        inf.GlobalMagnitudesPFactorsCoeff=new Double(this.GlobalMagnitudesPFactorsCoeff);
        inf.GlobalMagnitudesPFactorsValue=new Double(this.GlobalMagnitudesPFactorsValue);
        inf.GlobalMSMagnitudesPFactorsValue=new Double(this.GlobalMSMagnitudesPFactorsValue);
        inf.GlobalPhasesCoeff=new Double(this.GlobalPhasesCoeff);
        inf.GlobalPhasesValue=new Double(this.GlobalPhasesValue);
        inf.GlobalMSPhasesValue=new Double(this.GlobalMSPhasesValue);
        inf.QualityCoeff=new Double(this.QualityCoeff);
        inf.QualityValue=new Double(this.QualityValue);
        inf.QualityMSValue=new Double(this.QualityMSValue);
        
        inf.Area=new Double(this.Area);
        inf.AreaMS=new Double(this.AreaMS);
        inf.GlobalAreaCoeff=new Double(this.GlobalAreaCoeff);
        inf.GlobalAreaValue=new Double(this.GlobalAreaValue);
        inf.GlobalMSAreaValue=new Double(this.GlobalMSAreaValue);
        inf.WantedArea=new Double(this.WantedArea);
        
        inf.Volume=new Double(this.Volume);
        inf.VolumeMS=new Double(this.VolumeMS);
		inf.GlobalVolumeCoeff=new Double(this.GlobalVolumeCoeff);
		inf.GlobalVolumeValue=new Double(this.GlobalVolumeValue);
		inf.GlobalMSVolumeValue=new Double(this.GlobalMSVolumeValue);
        inf.WantedVolume=new Double(this.WantedVolume);
        
        inf.MS_FEM=new Boolean(this.MS_FEM);
        inf.MS_L0=new Double(this.MS_L0);
        inf.MS_L1=new Double(this.MS_L1);
        inf.MS_L=new Double(this.MS_L);
        inf.MS_Lbest=new Double(this.MS_Lbest);
        inf.MS_Ratio=new Double(this.MS_Ratio);
        inf.MS_BestRatio=new Double(this.MS_BestRatio);
        
        if(this.SimulationParams!=null)inf.SimulationParams=new String(this.SimulationParams); else inf.SimulationParams="";
        if(this.CalcVersion!=null)inf.CalcVersion=new String(this.CalcVersion); else inf.CalcVersion="";

		return inf;
	}

	/* remise à zéro complète */
	public void reset(){
		reset(false);
	}
	
	/* remise à zéro complète ou non de l'objet courant */
	public void reset(boolean noFEM){
		// Result arrays are nulled here but not left null: resetMS ends in fixFMPQAV, which
		// replaces them with empty arrays.
		Frequencies_2=null;
		Magnitudes=null;
		MagnitudesPFactors=null;
		Phases=null;
		
		// With noFEM true, the FEM results from a slow calculator survive a reset while the plain
		// results and all scores are cleared.
		if(!noFEM){
			FrequenciesFEM=null;
			MagnitudesFEM=null;
			MagnitudesPFactorsFEM=null;
			PhasesFEM=null;
		}
		
		// -1 marks area and volume as not computed, so the quality methods recompute them when a
		// target exists.
		Area=-1;
		Volume=-1;
		
		GlobalAreaValue=-1;
		GlobalVolumeValue=-1;
		GlobalFrequenciesValue=-1;
		GlobalMagnitudesValue=-1;
		GlobalMagnitudesPFactorsValue=-1;
		GlobalPhasesValue=-1;
		QualityValue=-1;
		
		resetMS();
	}
	
	/* remise à zéro de la partie légèrement corrigée ou ajustée de l'objet courant */
	public void resetMS(){
		// Scores and MS results go back to -1 or null, and MS_Lbest to -1, so getAllPartsMS
		// returns the nominal geometry until a new length is chosen.
		GlobalMSAreaValue=-1;
		GlobalMSVolumeValue=-1;
		GlobalMSFrequenciesValue=-1;
		GlobalMSMagnitudesValue=-1;
		GlobalMSMagnitudesPFactorsValue=-1;
		GlobalMSPhasesValue=-1;
		QualityMSValue=-1;
		
		FrequenciesMS0=null;
		MagnitudesMS0=null;
		MagnitudesPFactorsMS0=null;
		PhasesMS0=null;
		FrequenciesMS1=null;
		MagnitudesMS1=null;
		MagnitudesPFactorsMS1=null;
		PhasesMS1=null;
		FrequenciesMS=null;
		MagnitudesMS=null;
		MagnitudesPFactorsMS=null;
		PhasesMS=null;
		
		AreaMS0=-1;
		AreaMS1=-1;
		AreaMS=-1;
		
		VolumeMS0=-1;
		VolumeMS1=-1;
		VolumeMS=-1;
		
		MS_Lbest=-1;
	    // Runs last so every null result or wanted group becomes empty arrays; callers can then
	    // read lengths without null checks.
	    fixFMPQAV();
	}
	
	/* calcul de la qualité de la partie légèrement corrigée ou ajustée de l'objet courant */
	public void calcQualityMS(){
		// Scores the MS results against the cents-shifted targets. Area and volume of the MS
		// geometry are computed only when their target is above 0 and no value is stored yet.
		double wre[][]=this.getWantedFMPQAV();
		
		if(wre[4][0]>0 && AreaMS<=0){
			AreaMS=this.getAllPartsMS().body.AreaBezier();
		}
		if(wre[5][0]>0 && VolumeMS<=0){
			VolumeMS=this.getAllPartsMS().body.VolumeBezier();
		}  
        // fre is assembled after AreaMS and VolumeMS are set, so rows 4 and 5 carry the freshly
        // computed values into calcQuality.
        double[][] fre={this.FrequenciesMS, this.MagnitudesMS, this.PhasesMS, this.MagnitudesPFactorsMS,{AreaMS},{VolumeMS}};
        double[] Gcoeff={this.GlobalFrequenciesCoeff,this.GlobalMagnitudesCoeff,this.GlobalPhasesCoeff,this.GlobalMagnitudesPFactorsCoeff, this.GlobalAreaCoeff, this.GlobalVolumeCoeff};
        double coeff[][]=this.getCoeff();
        double re[]=calcQuality(fre,wre,coeff,Gcoeff);
        
        // Slot 0 of the result is the overall quality; slots 1 to 6 are the frequency, magnitude,
        // phase, PFactor, area and volume errors, stored in the matching GlobalMS fields.
        this.QualityMSValue=re[0];
        this.GlobalMSFrequenciesValue=re[1];
        this.GlobalMSMagnitudesValue=re[2];
        this.GlobalMSPhasesValue=re[3];
        this.GlobalMSMagnitudesPFactorsValue=re[4];
        this.GlobalMSAreaValue=re[5];
        this.GlobalMSVolumeValue=re[6];
	}
	
	/* calcul de la qualité de l'objet courant */
	public void calcQuality(){
		// Scores the plain results, never the MS ones, because getFMPQAV is called with noMS true.
		double wre[][]=this.getWantedFMPQAV();
		double re[][]=this.getFMPQAV(true);
		
		// Area and Volume are filled lazily: only when a target is above 0 and the stored value is
		// 0 or below, i.e. never computed or reset.
		if(wre[4][0]>0 && Area<=0){
			Area=this.getAllParts().body.AreaBezier();
		}
		if(wre[5][0]>0 && Volume<=0){
			Volume=this.getAllParts().body.VolumeBezier();
		}  
        
        double[] Gcoeff={this.GlobalFrequenciesCoeff,this.GlobalMagnitudesCoeff,this.GlobalPhasesCoeff,this.GlobalMagnitudesPFactorsCoeff, this.GlobalAreaCoeff, this.GlobalVolumeCoeff};
        double coeff[][]=this.getCoeff();
        // Results are stored in the same slot order as calcQualityMS, but into the non-MS global
        // fields.
        double re2[]=calcQuality(re,wre,coeff,Gcoeff);
        
        this.QualityValue=re2[0];
        this.GlobalFrequenciesValue=re2[1];
        this.GlobalMagnitudesValue=re2[2];
        this.GlobalPhasesValue=re2[3];
        this.GlobalMagnitudesPFactorsValue=re2[4];
        this.GlobalAreaValue=re2[5];
        this.GlobalVolumeValue=re2[6];
	}
	
	/* calcul de la qualité d'un ensemble de fréquences */
	public double[] calcQuality(double re[][],double wre[][], double[][] coeff, double[] Gcoeff){
        // Rows of re and wre follow the order frequencies, magnitudes, phases, PFactors, area,
        // volume. wre must have rows 4 and 5, which getWantedFMPQAV always supplies. coeff needs a
        // row for each of the first four rows scored.
        double QValue=0;
        double Gre[]=new double[6]; // coeff  de la qualité de la fréquence, magnitudes et phases
        
        // Without computed frequencies, the result is quality -1 with all six errors 0.
        if(re==null || re.length<1 || re[0]==null || re[0].length<1) return (new double[]{-1, Gre[0],Gre[1],Gre[2],Gre[3], Gre[4], Gre[5]});
        for(int r=0;r<4;r++){
            if(re[r]==null || re[r].length<=0)continue;
            // A row with no results or no wanted values is skipped and its error stays 0, but its
            // weight still counts in the final denominator.
            if(wre[r]==null || wre[r].length<=0)continue; // si pas de valeur souhaitée, on ne prend pas en compte ce paramètre pour la qualité

            double fr2[]=new double[re[r].length];
            // Only indices present in all three arrays are compared; any extra results keep a 0
            // error in fr2.
            for(int i=0;i<fr2.length && i<re[r].length && i<wre[r].length;i++){
    			// Frequencies are compared in cents: 880 Hz against a wanted 440 Hz gives
    			// |log(2)/log(2)*1200| = 1200. The other rows use the absolute difference.
    			if(r==0)fr2[i]=FastMath.abs(FastMath.log(re[r][i]/wre[r][i])/FastMath.log(2)*1200.);
    			else fr2[i]=FastMath.abs(re[r][i]-wre[r][i]);
            }
            Gre[r]=DoubleArray.WeightMean(fr2, coeff[r]);
        }
        
        Gre[4]=0.; // déclaré dans wre pour WantedAreaValue
		// Area and volume errors are percentages of the target: 110 against a wanted 100 gives
		// |1.1-1|*100 = 10.
		if(wre[4][0]>0) Gre[4]=FastMath.abs(FastMath.abs((re[4][0]/wre[4][0]))-1)*100; 
		Gre[5]=0.; // déclaré dans wre pour WantedVolumeValue
		if(wre[5][0]>0) Gre[5]=FastMath.abs(FastMath.abs((re[5][0]/wre[5][0]))-1)*100; // pourcentage d'écart
		
		// When the area and volume weights sum to 0 or less, the mean uses only the first four
		// weights. For example, errors 10 and 4 with weights 1 and 3 give (10+12)/4 = 5.5.
		if(Gcoeff[4]+Gcoeff[5]<=0) QValue=(Gre[0]*Gcoeff[0]+Gre[1]*Gcoeff[1]+Gre[3]*Gcoeff[3]+Gre[2]*Gcoeff[2])/(Gcoeff[0]+Gcoeff[1]+Gcoeff[3]+Gcoeff[2]);
		else QValue=(Gre[0]*Gcoeff[0]+Gre[1]*Gcoeff[1]+Gre[3]*Gcoeff[3]+Gre[2]*Gcoeff[2]+Gre[4]*Gcoeff[4]+Gre[5]*Gcoeff[5])/(Gcoeff[0]+Gcoeff[1]+Gcoeff[3]+Gcoeff[2]+Gcoeff[4]+Gcoeff[5]);
        
		return (new double[]{QValue, Gre[0],Gre[1],Gre[2],Gre[3], Gre[4], Gre[5]});
	}
	
	/* calcul des charactéristiques acoustiques de l'objet courant */
	public void calc(ImpedanceCalculator ic){
		calc(ic,false);
	}
	
	/* calcul des charactéristiques acoustiques de l'objet courant avec options */
	public void calc(ImpedanceCalculator ic, boolean MS){
		// MS mode evaluates the geometry rebuilt with the current MS_Lbest and never touches the
		// plain or FEM results.
		if(MS){
			InstrumentPart ip=this.getAllPartsMS();
			// copyNoEmpty is applied to the joined geometry before it reaches the calculator;
			// calcResonances returns rows in the order frequencies, magnitudes, phases, PFactors.
			ip=ip.copyNoEmpty();
			double[][] cR0=ic.calcResonances(ip);
			this.FrequenciesMS=cR0[0];
			this.MagnitudesMS=cR0[1];
			this.PhasesMS=cR0[2];
			this.MagnitudesPFactorsMS=cR0[3];
			double wre[][]=this.getWantedFMPQAV();
			// Area and volume are computed only when a target exists, for the geometry of this
			// MS_Lbest, since calc_MS changes it between calls.
			if(wre[4][0]>0){
				AreaMS=ip.body.AreaBezier();
			}
			if(wre[5][0]>0){
				VolumeMS=ip.body.VolumeBezier();
			}
		}
		else{
			// Plain mode uses the nominal geometry; the destination arrays depend on the
			// calculator's exact runtime class.
			InstrumentPart ip=this.getAllParts();
			ip=ip.copyNoEmpty();
			double[][] cR0=ic.calcResonances(ip);
			if(ic.getClass().equals(ImpedanceCalculatorCOMSOL.class)){
				this.FrequenciesFEM=cR0[0];
				this.MagnitudesFEM=cR0[1];
				this.PhasesFEM=cR0[2];
				this.MagnitudesPFactorsFEM=cR0[3];
			}
			else{
				this.Frequencies_2=cR0[0];
				this.Magnitudes=cR0[1];
				this.Phases=cR0[2];
				this.MagnitudesPFactors=cR0[3];
			}
			
			// Without a target above 0, Area and Volume keep whatever they held before this call.
			double wre[][]=this.getWantedFMPQAV();
			if(wre[4][0]>0){
				Area=ip.body.AreaBezier();
			}
			if(wre[5][0]>0){
				Volume=ip.body.VolumeBezier();
			}

		}
	}
	
	/* calcul de la partie légèrement corrigée ou ajustée de l'objet courant */
	public void calc_MS(ImpedanceCalculator ic){
		// Uses a default refinement precision of 0.01 in the same units as the adjustable length.
		this.calc_MS(ic,0.01);
	}
	
	/* calcul de la partie légèrement corrigée ou ajustée de l'objet courant avec une précision sur la correction voulue */
	public void calc_MS(ImpedanceCalculator ic, double precision){
		// Clearing the MS state first sets MS_Lbest to -1, so the search below always starts from
		// the nominal length MS_L.
		resetMS();
		calc(ic,false);
		calcQuality();
		
		// MS_L returns lower bound, nominal value and upper bound in that order; any other shape
		// leaves only the plain results and score computed.
		double La[]=getAllParts().body.MS_L();
		if(La==null || La.length!=3) return;
		this.MS_L0=La[0];
		this.MS_L1=La[2];
		this.MS_L=La[1];
		
		if(this.MS_Lbest==-1)this.MS_Lbest=MS_L;
		
		double minL=this.MS_Lbest; // on lance une première fois avec la valeur sauvegardée dans l'objet courant
		double minQual=-1;
		// Coarse pass: six evenly spaced lengths. With MS_L0=10 and MS_L1=20, step is 2 and L runs
		// 10, 12, ... 20, each run through calc and calcQualityMS; the lowest score wins.
		double step=(MS_L1-MS_L0)/5.;
		for(double L=MS_L0;L<=MS_L1;L+=step){
			this.MS_Lbest=L;
			this.calc(ic, true);
			this.calcQualityMS();
			// minQual starts at -1 as a "nothing scored yet" marker, so the first score is always
			// accepted.
			if(QualityMSValue<minQual || minQual==-1){
				minQual=QualityMSValue;
				minL=L;
			}
		}
		// precision de plus en plus grande
		double step2=step;
		// Each pass divides the spacing by 5 and rescans a window one old step on each side of the
		// best length. From a step of 2 with precision 0.01, the passes use 0.4, 0.08, 0.016 and
		// 0.0032, then stop.
		while(step2>=precision){
			step2=step/5.;
			// The refining window is clipped to MS_L0 below and to MS_L1 above.
			for(double L=FastMath.max(MS_L0,minL-step);L<=FastMath.min(MS_L1,minL+step);L+=step2){
				this.MS_Lbest=L;
				this.calc(ic, true);
				this.calcQualityMS();
				if(QualityMSValue<minQual || minQual==-1){
					minQual=QualityMSValue;
					minL=L;
				}
			}
			step=step2;
		}
		
		// MS_Lbest and QualityMSValue keep the best length and score found, whatever length the
		// last scan evaluated.
		this.MS_Lbest=minL;
		this.QualityMSValue=minQual;
		
		// With MS_L0=10, MS_L=15 and MS_L1=20, a best length of 17 gives (17-15)/(20-15) = 0.4,
		// and 12 gives -(15-12)/(15-10) = -0.6.
		if(this.MS_Lbest>this.MS_L) this.MS_BestRatio=(this.MS_Lbest-this.MS_L)/(this.MS_L1-this.MS_L);
		else this.MS_BestRatio=-(this.MS_L-this.MS_Lbest)/(this.MS_L-this.MS_L0);
	}
	
	/* calcul de la partie totalement corrigée ou ajustée de l'objet courant */
	public void calc_MS01(ImpedanceCalculator ic){
		// on vérifie qu'on a les fréquence voulues
		boolean config=true;
		// The target check sums the wanted frequency values. A fingering with no wanted
		// frequencies, or with values summing below 3 (for example {1, 1}), makes this method
		// return without computing.
		if(this.WantedFrequencies==null || this.WantedFrequencies.length<1){
			config=false;
		}
		else {
			double fr=0;
			for(int i=0;i<this.WantedFrequencies.length;i++)fr+=this.WantedFrequencies[i];
			if(fr<3) config=false;
		}
		
		if(!config)return;
	
		// Both bodies are evaluated only once; as long as FrequenciesMS0 holds values, later calls
		// change nothing.
		if(this.FrequenciesMS0==null || this.FrequenciesMS0.length<1){
			// combin_MS must return exactly two bodies; each is wrapped in a fresh InstrumentPart
			// and sent to the calculator as is, without copyNoEmpty.
			InstrumentPartList[] ipl=this.getAllParts().body.combin_MS();
			if(ipl==null || ipl.length!=2) return;
			InstrumentPart ip0=new InstrumentPart();
			ip0.body=ipl[0];
			double[][] cR0=ic.calcResonances(ip0);
			this.FrequenciesMS0=cR0[0];
			this.MagnitudesMS0=cR0[1];
			this.PhasesMS0=cR0[2];
			this.MagnitudesPFactorsMS0=cR0[3];
		
			// Unlike the other methods, the targets are read straight from WantedArea and
			// WantedVolume, so no cents shift or wanted frequency is involved.
			if(WantedArea>0 && AreaMS0<=0){
				AreaMS0=ip0.body.AreaBezier();
			}
			if(WantedVolume>0 && VolumeMS0<=0){
				VolumeMS0=ip0.body.VolumeBezier();
			}
			
			
			// The same wrapper object is reused for the second body after the first body's results
			// are stored.
			ip0.body=ipl[1];
			cR0=ic.calcResonances(ip0);
			this.FrequenciesMS1=cR0[0];
			this.MagnitudesMS1=cR0[1];
			this.PhasesMS1=cR0[2];
			this.MagnitudesPFactorsMS1=cR0[3];
			if(WantedArea>0 && AreaMS1<=0){
				AreaMS1=ip0.body.AreaBezier();
			}
			if(WantedVolume>0 && VolumeMS1<=0){
				VolumeMS1=ip0.body.VolumeBezier();
			}
		
			if(ic.getClass().equals(ImpedanceCalculatorCOMSOL.class)){
				MS_FEM=true;
			}
			else MS_FEM=false;
		}
	}
	
	/* converti l'objet en chaîne de charactère au format CSV*/
	public String toCSV(){
		// Output layout is a title line, a header and value line for scalars, a header plus twelve
		// one-array lines, a header plus nine wanted/coefficient lines, then six part sections.
		// fromCSV depends on this exact order.
		String st="";
		// The ID is wrapped as =("...") so spreadsheet programs keep it as text; fromCSV strips
		// that wrapper.
		st+="Fingering"+version+";"+this.name+";"+"=(\""+this.ID+"\")"+"\n";
		
        st+="Calculated Values;"+"Quality;Quality MS;Quality Coeff;"+"Global Frequencies Value;Global Frequencies MS Value;Global Frequencies Coeff;"+"Global Magnitudes Value;Global Magnitudes MS Value;Global Magnitudes Coeff;"+
        		"Global Phases Value;Global Phases MS Value;Global Phases Coeff;"+"Global PFactor Value;Global PFactor MS Value;Global PFactor Coeff;"
        		+"CalcTime;Area;AreaMS;GlobalAreaValue;GlobalMSAreaValue;GlobalAreaCoeff;Volume;VolumeMS;GlobalVolumeValue;GlobalMSVolumeValue;GlobalVolumeCoeff;WantedArea;WantedVolume;MS_Ratio;MS_BestRatio;MS_L0;MS_L1;MS_L;MS_Lbest;FEMParams;CalcVersion;"+"\n";
        
        // The value line starts with an empty cell under the header's first column, which is why
        // fromCSV starts reading at index 1. The 36 values follow the header order exactly.
        st+=";"+Double.toString(this.QualityValue)+";"+Double.toString(this.QualityMSValue)+";"+Double.toString(this.QualityCoeff)+";"+
        		Double.toString(this.GlobalFrequenciesValue)+";"+Double.toString(this.GlobalMSFrequenciesValue)+";"+Double.toString(this.GlobalFrequenciesCoeff)+";"+
        		Double.toString(this.GlobalMagnitudesValue)+";"+Double.toString(this.GlobalMSMagnitudesValue)+";"+Double.toString(this.GlobalMagnitudesCoeff)+";"+
        		Double.toString(this.GlobalPhasesValue)+";"+Double.toString(this.GlobalMSPhasesValue)+";"+Double.toString(this.GlobalPhasesCoeff)+";"+
        		Double.toString(this.GlobalMagnitudesPFactorsValue)+";"+Double.toString(this.GlobalMSMagnitudesPFactorsValue)+";"+Double.toString(this.GlobalMagnitudesPFactorsCoeff)+";"+
        		Integer.toString(this.CalcTime)+";"+Double.toString(this.Area)+";"+Double.toString(this.AreaMS)+";"+Double.toString(this.GlobalAreaValue)+";"+Double.toString(this.GlobalMSAreaValue)+";"+Double.toString(this.GlobalAreaCoeff)+";"+
        		Double.toString(this.Volume)+";"+Double.toString(this.VolumeMS)+";"+Double.toString(this.GlobalVolumeValue)+";"+Double.toString(this.GlobalMSVolumeValue)+";"+Double.toString(this.GlobalVolumeCoeff)+";"+
        		Double.toString(this.WantedArea)+";"+Double.toString(this.WantedVolume)+";"+
        		Double.toString(this.MS_Ratio)+";"+Double.toString(this.MS_BestRatio)+";"+Double.toString(this.MS_L0)+";"+Double.toString(this.MS_L1)+";"+
        		Double.toString(this.MS_L)+";"+Double.toString(this.MS_Lbest)+";"+this.SimulationParams+";"+this.CalcVersion+";"+"\n";
        
        st+="Calculated Values;"+"Frequencies;Magnitudes;Phases;PFactor;FrequenciesFEM;MagnitudesFEM;PhasesFEM;PFactorFEM;FrequenciesMS;MagnitudesMS;PhasesMS;PFactorMS;"+"\n";
        // A null or empty array still produces an empty line, so every array keeps its fixed
        // position after the section header.
        if(this.Frequencies_2!=null && this.Frequencies_2.length>0){
        	for(int j=0;j<this.Frequencies_2.length;j++)st+=Double.toString(this.Frequencies_2[j])+";";
        }
        st+="\n";
        if(this.Magnitudes!=null && this.Magnitudes.length>0){
        	for(int j=0;j<this.Magnitudes.length;j++)st+=Double.toString(this.Magnitudes[j])+";";
        }
        st+="\n";
        if(this.Phases!=null && this.Phases.length>0){
        	for(int j=0;j<this.Phases.length;j++)st+=Double.toString(this.Phases[j])+";";
        }
        st+="\n";
        if(this.MagnitudesPFactors!=null && this.MagnitudesPFactors.length>0){
        	for(int j=0;j<this.MagnitudesPFactors.length;j++)st+=Double.toString(this.MagnitudesPFactors[j])+";";
        }
        st+="\n";
        if(this.FrequenciesFEM!=null && this.FrequenciesFEM.length>0){
        	for(int j=0;j<this.FrequenciesFEM.length;j++)st+=Double.toString(this.FrequenciesFEM[j])+";";
        }
        st+="\n";
        if(this.MagnitudesFEM!=null && this.MagnitudesFEM.length>0){
        	for(int j=0;j<this.MagnitudesFEM.length;j++)st+=Double.toString(this.MagnitudesFEM[j])+";";
        }
        st+="\n";
        if(this.PhasesFEM!=null && this.PhasesFEM.length>0){
        	for(int j=0;j<this.PhasesFEM.length;j++)st+=Double.toString(this.PhasesFEM[j])+";";
        }
        st+="\n";
        if(this.MagnitudesPFactorsFEM!=null && this.MagnitudesPFactorsFEM.length>0){
        	for(int j=0;j<this.MagnitudesPFactorsFEM.length;j++)st+=Double.toString(this.MagnitudesPFactorsFEM[j])+";";
        }
        st+="\n";
        if(this.FrequenciesMS!=null && this.FrequenciesMS.length>0){
        	for(int j=0;j<this.FrequenciesMS.length;j++)st+=Double.toString(this.FrequenciesMS[j])+";";
        }
        st+="\n";
        if(this.MagnitudesMS!=null && this.MagnitudesMS.length>0){
        	for(int j=0;j<this.MagnitudesMS.length;j++)st+=Double.toString(this.MagnitudesMS[j])+";";
        }
        st+="\n";
        if(this.PhasesMS!=null && this.PhasesMS.length>0){
        	for(int j=0;j<this.PhasesMS.length;j++)st+=Double.toString(this.PhasesMS[j])+";";
        }
        st+="\n";
        if(this.MagnitudesPFactorsMS!=null && this.MagnitudesPFactorsMS.length>0){
        	for(int j=0;j<this.MagnitudesPFactorsMS.length;j++)st+=Double.toString(this.MagnitudesPFactorsMS[j])+";";
        }
        st+="\n";
        
        st+="Optimiser Values;"+"Wanted Frequencies;Wanted Cents Deviation;"+"Frequencies Coeff;Wanted Magnitudes;Magnitudes Coeff;Wanted Phases;Phases Coeff;Wanted PFactor;PFactor Coeff;"+"\n";
        if(this.WantedFrequencies!=null && this.WantedFrequencies.length>0){
        	for(int j=0;j<this.WantedFrequencies.length;j++)st+=Double.toString(this.WantedFrequencies[j])+";";
        }
        st+="\n";
        if(this.WantedCentsDeviation!=null && this.WantedCentsDeviation.length>0){
        	for(int j=0;j<this.WantedCentsDeviation.length;j++)st+=Double.toString(this.WantedCentsDeviation[j])+";";
        }
        st+="\n";
        if(this.FrequenciesCoeff!=null && this.FrequenciesCoeff.length>0){
        	for(int j=0;j<this.FrequenciesCoeff.length;j++)st+=Double.toString(this.FrequenciesCoeff[j])+";";
        }
        st+="\n";
        if(this.WantedMagnitudes!=null && this.WantedMagnitudes.length>0){
        	for(int j=0;j<this.WantedMagnitudes.length;j++)st+=Double.toString(this.WantedMagnitudes[j])+";";
        }
        st+="\n";
        if(this.MagnitudesCoeff!=null && this.MagnitudesCoeff.length>0){
        	for(int j=0;j<this.MagnitudesCoeff.length;j++)st+=Double.toString(this.MagnitudesCoeff[j])+";";
        }
        st+="\n";
        if(this.WantedPhases!=null && this.WantedPhases.length>0){
        	for(int j=0;j<this.WantedPhases.length;j++)st+=Double.toString(this.WantedPhases[j])+";";
        }
        st+="\n";
        if(this.PhasesCoeff!=null && this.PhasesCoeff.length>0){
        	for(int j=0;j<this.PhasesCoeff.length;j++)st+=Double.toString(this.PhasesCoeff[j])+";";
        }
        st+="\n";
        if(this.WantedMagnitudesPFactors!=null && this.WantedMagnitudesPFactors.length>0){
        	for(int j=0;j<this.WantedMagnitudesPFactors.length;j++)st+=Double.toString(this.WantedMagnitudesPFactors[j])+";";
        }
        st+="\n";
        if(this.MagnitudesPFactorsCoeff!=null && this.MagnitudesPFactorsCoeff.length>0){
        	for(int j=0;j<this.MagnitudesPFactorsCoeff.length;j++)st+=Double.toString(this.MagnitudesPFactorsCoeff[j])+";";
        }
        st+="\n";

        // Each part header is written even when the part is null; fromCSV then finds no
        // InstrumentPart title on the next line and leaves that part null.
        st+="Parts Values;Mouthpiece;"+"\n";
        if(this.Mouthpiece!=null){
        	st+=this.Mouthpiece.toInstrumentCSV();
        }
        st+="Parts Values;Leadpipe;"+"\n";
        if(this.Leadpipe!=null)
        st+=this.Leadpipe.toInstrumentCSV();
        
        st+="Parts Values;Cyl1;"+"\n";
        if(this.Cyl1!=null)
        st+=this.Cyl1.toInstrumentCSV();
        
        st+="Parts Values;Valves;"+"\n";
        if(this.Valves!=null)
        st+=this.Valves.toInstrumentCSV();
        
        st+="Parts Values;Cyl2;"+"\n";
        if(this.Cyl2!=null)
        st+=this.Cyl2.toInstrumentCSV();
        
        st+="Parts Values;Bell;"+"\n";
        if(this.Bell!=null)
        st+=this.Bell.toInstrumentCSV();
        
		return st;
	} 
	
	/* fixe les valeurs nulle de fréquences à aucunes valeurs pour les vecteurs de Fréquences/Magnitudes/Phases/PhasesFactor de l'InstrumentFingering*/
	public void fixFMPQAV(){
		// Nulls are replaced as groups keyed on the frequency array: if the frequencies are null,
		// the whole group (or, for wanted values, the coefficient arrays too) becomes empty.
		// Non-null members of such a group are also replaced.
		if(this.FrequenciesMS==null){
			this.FrequenciesMS=new double[0];
			this.MagnitudesMS=new double[0];
			this.PhasesMS=new double[0];
			this.MagnitudesPFactorsMS=new double[0];
		}
		if(this.FrequenciesFEM==null){
			this.FrequenciesFEM=new double[0];
			this.MagnitudesFEM=new double[0];
			this.PhasesFEM=new double[0];
			this.MagnitudesPFactorsFEM=new double[0];
		}
		if(this.Frequencies_2==null){
			this.Frequencies_2=new double[0];
			this.Magnitudes=new double[0];
			this.Phases=new double[0];
			this.MagnitudesPFactors=new double[0];
		}
		if(this.WantedFrequencies==null){
			this.WantedFrequencies=new double[0];
			this.WantedCentsDeviation=new double[0];
			this.WantedMagnitudes=new double[0];
			this.WantedPhases=new double[0];
			this.WantedMagnitudesPFactors=new double[0];
			
			this.FrequenciesCoeff=new double[0];
			this.MagnitudesCoeff=new double[0];
			this.PhasesCoeff=new double[0];
			this.MagnitudesPFactorsCoeff=new double[0];
		}
		
		// Once a frequency array has more than one entry, its phase and PFactor arrays are forced
		// to the same length. A missing or mismatched array is replaced by zeros, losing its old
		// values; magnitudes are not adjusted.
		if(this.FrequenciesMS!=null && this.FrequenciesMS.length>1){
			if(this.PhasesMS==null || this.PhasesMS.length!=this.FrequenciesMS.length) this.PhasesMS=new double[this.FrequenciesMS.length];
			if(this.MagnitudesPFactorsMS==null || this.MagnitudesPFactorsMS.length!=this.FrequenciesMS.length) this.MagnitudesPFactorsMS=new double[this.FrequenciesMS.length];
		}
		if(this.FrequenciesFEM!=null && this.FrequenciesFEM.length>1){
			if(this.PhasesFEM==null || this.PhasesFEM.length!=this.FrequenciesFEM.length) this.PhasesFEM=new double[this.FrequenciesFEM.length];
			if(this.MagnitudesPFactorsFEM==null || this.MagnitudesPFactorsFEM.length!=this.FrequenciesFEM.length) this.MagnitudesPFactorsFEM=new double[this.FrequenciesFEM.length];
		}
		if(this.Frequencies_2!=null && this.Frequencies_2.length>1){
			if(this.Phases==null || this.Phases.length!=this.Frequencies_2.length) this.Phases=new double[this.Frequencies_2.length];
			if(this.MagnitudesPFactors==null || this.MagnitudesPFactors.length!=this.Frequencies_2.length) this.MagnitudesPFactors=new double[this.Frequencies_2.length];
		}
		if(this.WantedFrequencies!=null && this.WantedFrequencies.length>1){
			if(this.WantedPhases==null || this.WantedPhases.length!=this.WantedFrequencies.length) this.WantedPhases=new double[this.WantedFrequencies.length];
			if(this.WantedMagnitudesPFactors==null || this.WantedMagnitudesPFactors.length!=this.WantedFrequencies.length) this.WantedMagnitudesPFactors=new double[this.WantedFrequencies.length];
		}
	}
	
	/* récupère les vecteurs de Frequences/Magnitudes/Phases/PhasesFactor/Area/Volume de l'InstrumentFingering : corrigé ou non */
	public double[][] getFMPQAV(){
		return getFMPQAV(false);
	}
	
	/* récupère les vecteurs de Fréquences/Magnitudes/Phases/PhasesFactor/Area/Volume de l'InstrumentFingering : corrigé ou non */
	public double[][] getFMPQAV(boolean noMS){
		// MS results replace the plain ones only when they hold more than three frequencies. With
		// exactly three, the plain rows are returned. The rows are the field arrays themselves, so
		// writes through them change this object.
		if(noMS==true || this.FrequenciesMS==null || this.FrequenciesMS.length<=3) return new double[][]{this.Frequencies_2,this.Magnitudes,this.Phases,this.MagnitudesPFactors,{this.Area},{this.Volume}};
		else return new double[][]{this.FrequenciesMS,this.MagnitudesMS,this.PhasesMS,this.MagnitudesPFactorsMS,{this.AreaMS},{this.VolumeMS}};
	}
	
	/* récupère les erreurs entre les spécifications voulues et obtenues */
	public double[] getQualities(){
		// Uses the same more-than-three rule as getFMPQAV, so the reported scores always match the
		// result set getFMPQAV would return.
		if(this.FrequenciesMS==null || this.FrequenciesMS.length<=3) return new double[]{this.QualityValue,this.GlobalFrequenciesValue,this.GlobalMagnitudesValue,this.GlobalPhasesValue,this.GlobalMagnitudesPFactorsValue,this.GlobalAreaValue,this.GlobalVolumeValue};
		else return new double[]{this.QualityMSValue,this.GlobalMSFrequenciesValue,this.GlobalMSMagnitudesValue,this.GlobalMSPhasesValue,this.GlobalMSMagnitudesPFactorsValue,this.GlobalMSAreaValue,this.GlobalMSVolumeValue};
	}
		
    /* récupère les vecteurs de Fréquences/Magnitudes/Phases/PhasesFactor/Area/Volume de l'InstrumentFingering, convertis en notes */
	public String[][] getFMPQAVNotes(double referencePitch){
		// Uses MS results when available and the stored cents offsets for the note names.
		double re[][]=getFMPQAV();
		return getFMPQAVNotes(re, referencePitch, WantedCentsDeviation);
	}
	
    /* récupère les vecteurs de Fréquences/Magnitudes/Phases/PhasesFactor/Area/Volume de l'InstrumentFingering, convertis en notes */
	public String[][] getFMPQAVNotes(double re[][],double referencePitch, double[] centsdev){
		// Each row is turned into strings one value at a time; a null row stays null.
		String[][] res=new String[re.length][];
		for(int i=0;i<re.length;i++){
			if(re[i]==null){
				res[i]=null;
			}
			else{
				res[i]=new String[re[i].length];
				for(int j=0;j<re[i].length;j++){
					res[i][j]=Double.toString(re[i][j]);
				}
			}
		}
		String re2[][];
		// Without frequencies, the three note rows are null arrays, so the result still has nine
		// rows.
		if(re[0]==null)re2=new String[3][];
		else re2=getNotes(re[0], referencePitch, centsdev);
		
		// Result rows: the six value rows as text, then the two name parts from pos_to_note and
		// the cents deviation for each frequency.
		return new String[][]{res[0],res[1],res[2],res[3],res[4], res[5], re2[0],re2[1],re2[2]};
	}
	
	/* récupère les coefficients de FrequenciesCoeff/MagnitudesCoeff/PhasesCoeff/PhasesFactorCoeff de l'InstrumentFingering */
	public double[][] getCoeff(){
		// The row order matches the first four rows of getFMPQAV, so calcQuality pairs each error
		// vector with its weights.
		return new double[][]{this.FrequenciesCoeff,this.MagnitudesCoeff,this.PhasesCoeff,this.MagnitudesPFactorsCoeff};
	}
    
    /* récupère les vecteurs de Fréquences/Magnitudes/Phases/PhasesFactor/Area/Volume souhaités de l'InstrumentFingering*/
    public double[][] getWantedFMPQAV(){
    	// Rows 4 and 5 are present in every branch, so callers can read wre[4][0] and wre[5][0]
    	// even with no wanted frequencies.
    	if(this.WantedFrequencies!=null && this.WantedFrequencies.length>=1){
    		// If the cents offsets are missing or their count differs, the wanted frequencies are
    		// returned unshifted.
    		if(this.WantedCentsDeviation==null || this.WantedCentsDeviation.length!=this.WantedFrequencies.length) return new double[][]{this.WantedFrequencies,this.WantedMagnitudes,this.WantedPhases,this.WantedMagnitudesPFactors,{this.WantedArea}, {this.WantedVolume}};
    		else {
    			// A new array holds the shifted frequencies, so WantedFrequencies itself is
    			// unchanged. For example, 440 Hz with +100 cents becomes 440*2^(-100/1200), about
    			// 415.3 Hz.
    			double[] ret=new double[this.WantedFrequencies.length];
    			for(int i=0;i<this.WantedFrequencies.length;i++){
    				// fréquence souhaitée décalée de l'écart en cents souhaité
    				ret[i]=this.WantedFrequencies[i]*FastMath.pow(2, -(this.WantedCentsDeviation[i])/1200.);
    			}
    			return new double[][]{ret,this.WantedMagnitudes,this.WantedPhases,this.WantedMagnitudesPFactors, {this.WantedArea}, {this.WantedVolume}};
    		}
    	}
    	else {
    		return new double[][]{null,null,null,null, {this.WantedArea}, {this.WantedVolume}};
    	}
    }
    
    /* retourne un tableau de 7 vecteurs contenant les différences entre les valeurs obtenues et souhaitées de insf
     * ligne 0 : écarts en cents, ligne 1 : fréquences, ligne 2 : magnitudes, ligne 3 : phases, ligne 4 : facteurs de magnitudes, ligne 5 : aires, ligne 6 : volumes*/
    public double[][] getDiffsFMPQAVWanted(InstrumentFingering insf){
    	// Compares insf's obtained values (MS when available) with its own cents-shifted targets.
    	return getDiffFCMPQAV(insf.getFMPQAV(), insf.getWantedFMPQAV());
    }
    
    /* retourne un tableau de 7 vecteurs contenant les différences entre les valeurs obtenues et souhaitées de l'objet courant
     * ligne 0 : écarts en cents, ligne 1 : fréquences, ligne 2 : magnitudes, ligne 3 : phases, ligne 4 : facteurs de magnitudes, ligne 5 : aires, ligne 6 : volumes*/
    public double[][] getDiffsFMPQAVWanted(){
    	return this.getDiffsFMPQAVWanted(this);
    }
    
    /* retourne un tableau de 7 vecteurs contenant les différences entre les valeurs de l'objet courant et celles de insf
     * ligne 0 : écarts en cents, ligne 1 : fréquences, ligne 2 : magnitudes, ligne 3 : phases, ligne 4 : facteurs de magnitudes, ligne 5 : aires, ligne 6 : volumes*/
    public double[][] getDiffsFMPQAV(InstrumentFingering insf){
    	return this.getDiffsFMPQAV(insf.getFMPQAV());
    }
    
    /* retourne un tableau de 7 vecteurs contenant les différences entre les valeurs de l'objet courant et ret2
     * ligne 0 : écarts en cents, ligne 1 : fréquences, ligne 2 : magnitudes, ligne 3 : phases, ligne 4 : facteurs de magnitudes, ligne 5 : aires, ligne 6 : volumes*/
    public double[][] getDiffsFMPQAV(double[][] ret2){
    	return getDiffFCMPQAV(this.getFMPQAV(), ret2);
    }
    
    /* retourne un tableau de 7 vecteurs contenant les différences entre ret1 et ret2
     * ligne 0 : écarts en cents, ligne 1 : fréquences, ligne 2 : magnitudes, ligne 3 : phases, ligne 4 : facteurs de magnitudes, ligne 5 : aires, ligne 6 : volumes*/
    public static double[][] getDiffFCMPQAV(double[][] ret1, double[][] ret2){
    	// Missing frequency rows give seven one-element rows of zeros.
    	if(ret1==null || ret2==null || ret1[0]==null || ret2[0]==null) return new double[7][1];
    	// Row length is the shorter frequency count, so extra resonances on either side are
    	// ignored.
    	double[][] re=new double[7][FastMath.min(ret1[0].length, ret2[0].length)];
    	// With no common frequencies, rows 5 and 6 are resized to one element so the area and
    	// volume differences still have a slot.
    	if(re[0].length==0){
    		re[5]=new double[1];
            re[6]=new double[1];
    	}
    	
    	for(int i=0;i<re[0].length;i++){
            // Positive cents mean ret1 is higher: 466.16 Hz against 440 Hz gives about +100.
            re[0][i]=(FastMath.log(ret1[0][i]/ret2[0][i])/FastMath.log(2)*1200.);
            re[1][i]=(ret1[0][i]-ret2[0][i]);
     	    re[2][i]=(ret1[1][i]-ret2[1][i]);
            // Phase and PFactor differences fall back to 0 wherever either side lacks a value at
            // that index.
            if(ret1[2]!=null && ret1[2].length>i && ret2[2]!=null && ret2[2].length>i) re[3][i]=(ret1[2][i]-ret2[2][i]);
            else re[3][i]=0;
            if(ret1[3]!=null && ret1[3].length>i && ret2[3]!=null && ret2[3].length>i) re[4][i]=(ret1[3][i]-ret2[3][i]);
            else re[4][i]=0;
    	}
    	// Area and volume differences go into index 0 of rows 5 and 6; any further entries in
    	// those rows stay 0.
    	if(ret1.length>=5 && ret1.length>=6 && ret2.length>=5 && ret2.length>=6 && ret1[4]!=null && ret2[4]!=null && ret1[5]!=null && ret2[5]!=null){
    		re[5][0]=(ret1[4][0]-ret2[4][0]);
    		re[6][0]=(ret1[5][0]-ret2[5][0]);
    	}
    	else {
    		re[5][0]=0;
    		re[6][0]=0;
    	}
    	return re;

    }
    
    /* convertis en notes des vecteurs de fréquences */
	public static String[][] getNotes(double[] freq, double referencePitch){
		return getNotes(freq,referencePitch,null);
	}
	
    /* convertis en notes des vecteurs de fréquences, les déviations par rapport à la fréquence centrale sont en centièmes de demi-tons*/
	public static String[][] getNotes(double[] freq, double referencePitch, double[] centsdev){
		
		// Cents offsets are padded with zeros or cut to the frequency count; a null list means all
		// zeros.
		if(centsdev==null || centsdev.length!=freq.length){
			double[] centd=(centsdev==null)?new double[0]:centsdev.clone();
			centsdev=new double[freq.length];
			for(int i=0;i<centsdev.length;i++){
				if(i<centd.length)centsdev[i]=centd[i];
			}
		}
			
		String[][] ret=new String[3][freq.length];
		for(int i=0;i<freq.length;i++){
			// Raises each frequency by its offset, reversing the shift applied by getWantedFMPQAV;
			// 415.3 Hz with +100 cents is named as 440 Hz.
			double f=freq[i]*FastMath.pow(2,centsdev[i]/1200.);
			// Each frequency is passed alone with the reference pitch and a third argument of 50;
			// the position is cast to int before pos_to_note turns it into two name strings.
			double[] cents=Frequencies.ET_frequencies_cents(referencePitch,new double[]{f},50.);
			double[] pos=Frequencies.ET_frequencies_int(referencePitch,new double[]{f},50.);
			String[] note=Frequencies.pos_to_note((int)pos[0]);
			ret[0][i]=note[0];
			ret[1][i]=note[1];
			ret[2][i]=Double.toString(cents[0]);
		}
		return ret;
	}
	
	/* converti une chaîne de caractère au format CSV en vecteur de double */
	public static double[] CSVline2double(String CSVline){
		// Empty cells are skipped, so "1.0;2.5;;" gives {1.0, 2.5} and an empty line gives an
		// empty array.
		String li2[]=CSVline.split(";");
		int nb=0;
		for(int i=0;i<li2.length;i++) if(!li2[i].isEmpty())nb++;
		double ret[]=new double[nb];
		nb=0;
		// Any non-empty cell that does not parse makes the whole line return null instead of a
		// partial array.
		try{
			for(int i=0;i<li2.length;i++)if(!li2[i].isEmpty()){ret[nb]=Double.parseDouble(li2[i]);nb++;}
		}
		catch(Exception e){ 
			return null;
		}
		
		return ret;
	}
	
	/* renvoie la section de la sauvegarde où se trouve l'InstrumentPart commençant à i*/
	private static String extractIPfromStringL(String[] li, int i){
		// i points at the InstrumentPart title line; the next two lines are taken without checks.
		int start=i;
		String[] li2;
		i+=2;
		boolean ok=true;
		// From the third line on, a line is added only while parsing its first cell does not
		// throw; the scan stops there or at the end of the input.
		while(ok) {
			if(i>=li.length){ok=false;break;}
			try{
				li2=li[i].split(";");
				if(li2[0]!="") Double.parseDouble(li2[0]);
			}
			catch(Exception e){
				ok=false;
				break;
			}
			i++;
		}
		String ccsv="";
		// The section is returned as text ending in a newline, so the caller can count its lines
		// with split.
		for(int j=start;j<i;j++) ccsv+=li[j]+"\n";
		return ccsv;
	}
	
	/* renvoie l'InstrumentFingering du String CSV */
	public static InstrumentFingering fromCSV(String CSV){
		String[] li=CSV.split("\n");
		// The first line must carry the exact version string, so files from another version return
		// null.
		if(!li[0].contains("Fingering"+version+";")) return null;
		
		String[] li2=li[0].split(";");

		InstrumentFingering instf=new InstrumentFingering();

		// Cell 1 is the name and cell 2 the wrapped ID.
		if(li2.length>1)instf.name=(li2[1]==null?"":li2[1]);
		
		if(li2.length>2){
				String st=(li2[2]==null?"":li2[2]);
				// A cell shorter than six characters gets a new ID. Otherwise =("abc") is
				// unwrapped to abc.
				if(st.length()<6)st=Utils.generate_ID();
				st=st.replace("=(\"", "");
				st=st.replace("\")","");
				instf.ID=st;
		}
		
		// Within one iteration the section checks run in sequence, each on the line where the
		// previous one left i. Sections written in toCSV's order are therefore consumed in a
		// single pass.
		for(int i=1;i<li.length;i++){
			if(li[i].contains("Calculated Values;"+"Quality;Quality MS;Quality Coeff;"+"Global Frequencies Value;Global Frequencies MS Value;Global Frequencies Coeff;"+"Global Magnitudes Value;Global Magnitudes MS Value;Global Magnitudes Coeff;"+
        		"Global Phases Value;Global Phases MS Value;Global Phases Coeff;"+"Global PFactor Value;Global PFactor MS Value;Global PFactor Coeff;"
        		+"CalcTime;Area;AreaMS;GlobalAreaValue;GlobalMSAreaValue;GlobalAreaCoeff;Volume;VolumeMS;GlobalVolumeValue;GlobalMSVolumeValue;GlobalVolumeCoeff;WantedArea;WantedVolume;MS_Ratio;MS_BestRatio;MS_L0;MS_L1;MS_L;MS_Lbest;FEMParams;CalcVersion;")){				
				i++;
				// The limit of -1 keeps trailing empty cells, so the last two text columns exist
				// even when they are empty.
				li2=li[i].split(";", -1);
					// Index 0 is the empty leading cell written by toCSV; the reads must follow
					// the header's column order exactly.
					int cc=1;
					instf.QualityValue=Double.parseDouble(li2[cc++]);
					instf.QualityMSValue=Double.parseDouble(li2[cc++]);
					instf.QualityCoeff=Double.parseDouble(li2[cc++]);
					instf.GlobalFrequenciesValue=Double.parseDouble(li2[cc++]);
					instf.GlobalMSFrequenciesValue=Double.parseDouble(li2[cc++]);
					instf.GlobalFrequenciesCoeff=Double.parseDouble(li2[cc++]);
      
					instf.GlobalMagnitudesValue=Double.parseDouble(li2[cc++]);
					instf.GlobalMSMagnitudesValue=Double.parseDouble(li2[cc++]);
					instf.GlobalMagnitudesCoeff=Double.parseDouble(li2[cc++]);
        
					instf.GlobalPhasesValue=Double.parseDouble(li2[cc++]);
					instf.GlobalMSPhasesValue=Double.parseDouble(li2[cc++]);
					instf.GlobalPhasesCoeff=Double.parseDouble(li2[cc++]);
        
					instf.GlobalMagnitudesPFactorsValue=Double.parseDouble(li2[cc++]);
					instf.GlobalMSMagnitudesPFactorsValue=Double.parseDouble(li2[cc++]);
					instf.GlobalMagnitudesPFactorsCoeff=Double.parseDouble(li2[cc++]);
        
					instf.CalcTime=Integer.parseInt(li2[cc++]);	
        
					instf.Area=Double.parseDouble(li2[cc++]);
					instf.AreaMS=Double.parseDouble(li2[cc++]);
					instf.GlobalAreaValue=Double.parseDouble(li2[cc++]);
					instf.GlobalMSAreaValue=Double.parseDouble(li2[cc++]);
					instf.GlobalAreaCoeff=Double.parseDouble(li2[cc++]);	
        
					instf.Volume=Double.parseDouble(li2[cc++]);		
					instf.VolumeMS=Double.parseDouble(li2[cc++]);
					instf.GlobalVolumeValue=Double.parseDouble(li2[cc++]);		
					instf.GlobalMSVolumeValue=Double.parseDouble(li2[cc++]);
					instf.GlobalVolumeCoeff=Double.parseDouble(li2[cc++]);
        
					instf.WantedArea=Double.parseDouble(li2[cc++]);	
					instf.WantedVolume=Double.parseDouble(li2[cc++]);	
					
					instf.MS_Ratio=Double.parseDouble(li2[cc++]);
					instf.MS_BestRatio=Double.parseDouble(li2[cc++]);
					instf.MS_L0=Double.parseDouble(li2[cc++]);
					instf.MS_L1=Double.parseDouble(li2[cc++]);
					instf.MS_L=Double.parseDouble(li2[cc++]);
					instf.MS_Lbest=Double.parseDouble(li2[cc++]);		
					
					instf.SimulationParams=li2[cc++];		
					instf.CalcVersion=li2[cc++];		
					
			}	
			// The twelve lines after this header are read in a fixed order: plain, FEM, then MS,
			// each as frequencies, magnitudes, phases, PFactors. A line that does not parse stores
			// null.
			if(li[i].contains("Calculated Values;"+"Frequencies;Magnitudes;Phases;PFactor;FrequenciesFEM;MagnitudesFEM;PhasesFEM;PFactorFEM;FrequenciesMS;MagnitudesMS;PhasesMS;PFactorMS;")){
				i++;
				instf.Frequencies_2=CSVline2double(li[i]);
				i++;
				instf.Magnitudes=CSVline2double(li[i]);
				i++;
				instf.Phases=CSVline2double(li[i]);
				i++;
				instf.MagnitudesPFactors=CSVline2double(li[i]);
				
				i++;
				instf.FrequenciesFEM=CSVline2double(li[i]);
				i++;
				instf.MagnitudesFEM=CSVline2double(li[i]);
				i++;
				instf.PhasesFEM=CSVline2double(li[i]);
				i++;
				instf.MagnitudesPFactorsFEM=CSVline2double(li[i]);
				
				i++;
				instf.FrequenciesMS=CSVline2double(li[i]);
				i++;
				instf.MagnitudesMS=CSVline2double(li[i]);
				i++;
				instf.PhasesMS=CSVline2double(li[i]);
				i++;
				instf.MagnitudesPFactorsMS=CSVline2double(li[i]);
				
			}						
			
			// The nine lines follow toCSV's order, with each wanted vector before its coefficient
			// vector, except that the frequencies are followed first by the cents offsets.
			if(li[i].contains("Optimiser Values;"+"Wanted Frequencies;Wanted Cents Deviation;"+"Frequencies Coeff;Wanted Magnitudes;Magnitudes Coeff;Wanted Phases;Phases Coeff;Wanted PFactor;PFactor Coeff;")){
				i++;
				instf.WantedFrequencies=CSVline2double(li[i]);
				i++;
				instf.WantedCentsDeviation=CSVline2double(li[i]);
				i++;
				instf.FrequenciesCoeff=CSVline2double(li[i]);
				i++;
				instf.WantedMagnitudes=CSVline2double(li[i]);
				i++;
				instf.MagnitudesCoeff=CSVline2double(li[i]);
				i++;
				instf.WantedPhases=CSVline2double(li[i]);
				i++;
				instf.PhasesCoeff=CSVline2double(li[i]);
				i++;
				instf.WantedMagnitudesPFactors=CSVline2double(li[i]);
				i++;
				instf.MagnitudesPFactorsCoeff=CSVline2double(li[i]);
			}	
			
			String ccsv="";
			// For a null part, the next line is the following part header. i is stepped back and
			// the loop's own increment lands on that header in the next iteration.
			if(li[i].contains("Parts Values;Mouthpiece;")){
				i++;
				if(i>=li.length || !li[i].contains("InstrumentPart"+InstrumentPart.version+";")){i--;continue;}
				
				ccsv=extractIPfromStringL(li, i);
				// i moves past every line of the extracted section, so the next check sees the
				// line that follows the part.
				i+=ccsv.split("\n").length;
				instf.Mouthpiece=InstrumentPart.fromCSV(ccsv);
			}
			if(li[i].contains("Parts Values;Leadpipe;")){
				i++;
				if(i>=li.length || !li[i].contains("InstrumentPart"+InstrumentPart.version+";")){i--;continue;}
				ccsv=extractIPfromStringL(li, i);
				i+=ccsv.split("\n").length;
				instf.Leadpipe=InstrumentPart.fromCSV(ccsv);
			}
			if(li[i].contains("Parts Values;Cyl1;")){
				i++;
				if(i>=li.length || !li[i].contains("InstrumentPart"+InstrumentPart.version+";")){i--;continue;}
				ccsv=extractIPfromStringL(li, i);
				i+=ccsv.split("\n").length;
				instf.Cyl1=InstrumentPart.fromCSV(ccsv);
			}
			if(li[i].contains("Parts Values;Valves;")){
				i++;
				if(i>=li.length || !li[i].contains("InstrumentPart"+InstrumentPart.version+";")){i--;continue;}
				ccsv=extractIPfromStringL(li, i);
				i+=ccsv.split("\n").length;
				instf.Valves=InstrumentPart.fromCSV(ccsv);
			}
			if(li[i].contains("Parts Values;Cyl2;")){
				i++;
				if(i>=li.length || !li[i].contains("InstrumentPart"+InstrumentPart.version+";")){i--;continue;}
				ccsv=extractIPfromStringL(li, i);
				i+=ccsv.split("\n").length;
				instf.Cyl2=InstrumentPart.fromCSV(ccsv);
			}
			if(li[i].contains("Parts Values;Bell;")){
				i++;
				if(i>=li.length || !li[i].contains("InstrumentPart"+InstrumentPart.version+";")){i--;continue;}
				ccsv=extractIPfromStringL(li, i);
				i+=ccsv.split("\n").length;
				instf.Bell=InstrumentPart.fromCSV(ccsv);
				
			}
		}
		return instf;
	}
}
