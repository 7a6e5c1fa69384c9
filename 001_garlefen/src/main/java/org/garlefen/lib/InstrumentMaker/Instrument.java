/*
 * Holds an instrument's name, four type labels, ID, dates and an array of InstrumentFingering, and
 * stores them as semicolon-separated text. The text has a header line followed by one block per
 * fingering, and each block begins at a line containing "Fingering" plus
 * InstrumentFingering.version and ";". calcQuality folds the fingerings' scores into one weighted
 * mean, and copy goes through toCSV and fromCSV.
 */
package org.garlefen.lib.InstrumentMaker;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class Instrument implements Serializable {
	private static final long serialVersionUID = 0L;
	/**
	 * fromCSV rejects any text whose first line lacks this exact tag.
	 */
	public static String version = "20180308";
	
	public String ID = "";
	public Date creation_date;
	public Date modification_date;
	
	public String name = "Instrument 1";
	/**
	 * Stays -1 until calcQuality runs.
	 */
	public double QualityValue = -1.0;
	public String type="";
	public String type2="";
	public String type3="";
	public String type4="";
	public InstrumentFingering[] insf = null;

	
	public Instrument(String name){
		creation_date = Dates.now();
		modification_date = Dates.now();
		ID = Utils.generate_ID();
		
		this.name = name;
		insf = new InstrumentFingering[]{new InstrumentFingering()};
	}

	/**
	 * Uses QualityMSValue when it is at least 0 and QualityValue otherwise, weighted by
	 * QualityCoeff. For example, 0.8 with weight 1 and 0.5 with weight 3 give 2.3/4 = 0.575, and a
	 * total weight of 0 gives 0.
	 */
	public void calcQuality(){
    	double q=0.0;
    	double c=0.0;
        for(int i=0;i<insf.length;i++){
        	insf[i].calcQualityMS();
        	if(insf[i].QualityMSValue>=0.0){ q += insf[i].QualityMSValue*insf[i].QualityCoeff; c+= insf[i].QualityCoeff; }
        	else{ q += insf[i].QualityValue*insf[i].QualityCoeff; c+= insf[i].QualityCoeff; }
        }
        if(c==0.0) QualityValue = 0.0;
        else QualityValue = q/c;
	}
	
    public String toCSV(){
    	String st = "";
    	// The ID is wrapped as =("..."), and fromCSV strips that wrapper.
    	st += "InstrumentFile"+version+"."+ ";" + name + ";" + type + ";" + type2 + ";" + type3 + ";" + type4 + ";=(\""+ID+"\")\n";    
    	for(int i=0;i<insf.length;i++)
    	{
    		st += insf[i].toCSV();
    	}
        return(st);
    }
    
    public static Instrument fromCSV(String CSV){
    	String[] li = CSV.split("\n");
    	if(!li[0].contains("InstrumentFile"+version+".;")) return(null);
    	String[] li2 = li[0].split(";");
    	Instrument inst = new Instrument(""); int cnt = 1;
    	// Each field is read only if present, and split drops trailing empty fields, so missing
    	// fields keep their defaults.
    	if(li2.length>cnt) inst.name=(li2[cnt]==null)?"":li2[cnt]; cnt++;
    	if(li2.length>cnt) inst.type=(li2[cnt]==null)?"":li2[cnt]; cnt++;
    	if(li2.length>cnt) inst.type2=(li2[cnt]==null)?"":li2[cnt]; cnt++;
    	if(li2.length>cnt) inst.type3=(li2[cnt]==null)?"":li2[cnt]; cnt++;
    	if(li2.length>cnt) inst.type4=(li2[cnt]==null)?"":li2[cnt]; cnt++;
    	if(li2.length>cnt) {
    		String st = (li2[cnt]==null)?"":li2[cnt];
    		// An ID shorter than 6 characters is replaced by a freshly generated one.
    		if(st.length()<6) st=Utils.generate_ID();
    		st = st.replace("=(\"", "");
    		st = st.replace("\")", "");
    		inst.ID = st;
    	}
    	// posf holds each fingering's start line plus a final sentinel of li.length, so block i
    	// spans posf[i] up to posf[i+1]-1. With no fingering lines, insf ends up empty.
    	int fingnb=0;
    	for(int i=1;i<li.length;i++) if(li[i].contains("Fingering"+InstrumentFingering.version+";")) fingnb++;
    	int[] posf = new int[fingnb+1]; 
    	fingnb = 0;
    	for(int i=1;i<li.length;i++) if(li[i].contains("Fingering"+InstrumentFingering.version+";")) { posf[fingnb] = i; fingnb++; }
    	posf[posf.length-1] = li.length;
    	inst.insf = new InstrumentFingering[fingnb];
    	for(int i=0;i<posf.length-1;i++)
    	{
    		String stmp = "";
    		for(int j=posf[i];j<posf[i+1];j++){  
    			stmp += li[j]+"\n";  
    		}
    		inst.insf[i] = InstrumentFingering.fromCSV(stmp);
    	}
    	return(inst);
    }
    
	public Instrument copy() // copies by round-tripping through CSV
	{ 
		Instrument ii = Instrument.fromCSV(toCSV()); 
		// The copy gets a new ID so that it differs from its source.
		ii.ID = Utils.generate_ID(); 
		return(ii);
	}
	
	@Override
	public String toString(){
		// Joins the name and the nonempty type labels with spaces.
		return((name.length()>0?name:"")+(type.length()>0?" "+type:"")+(type2.length()>0?" "+type2:"")+(type3.length()>0?" "+type3:"")+(type4.length()>0?" "+type4:""));
	}
}
