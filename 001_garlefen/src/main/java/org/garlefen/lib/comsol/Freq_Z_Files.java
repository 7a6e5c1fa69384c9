package org.garlefen.lib.comsol;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.lib.Impedance.ImpedanceUtils;
import org.garlefen.lib.math.Complex;

public class Freq_Z_Files {

	public int Dimension = 0;
	public String Model, Version, Date;
	public int Nodes=0, Expressions=0 ;
	public String Description, Length_unit ;
	public int nb_grid = 0,nb_param=0,nb_val=0;
	public
	  String param_list,val_list;
	
	public double grid[][]=null;//first index is for the coordinate, second index is grid number
	public double val[][][][]=null;//first index is for freq no ( % t (s)  freq), second index is for coordinate (x,y,z) ,third index is the grid number, fourth is for re/im
  	  public ArrayList<Double> freqs=null;
  	  public ArrayList<String> vals=null;
  	  public ArrayList<String> params=null;

	public static String remove_extra_space(String st){
		return st.replaceAll("\\s+", " ");
	}

	public static double[][] FreqFileRead2FreqMagni(String filename)  {
		int index = 0 ;
		double ret[][][] = FreqFileRead(filename); 
	    double freq[] ;
	    double magni[] ;
	    double phase[] ;
	    for (int i=0;i<ret[0].length;i++)
	    	 index++;
	    freq = new double[index] ;
	    magni = new double[index] ;
	    phase = new double[index] ;
	    
	    index = 0 ;
	    for (int i=0;i<ret[0].length;i++) {
	    		freq[index] = ret[0][i][0] ;
	    		magni[index] = ImpedanceUtils.magnitudedB(ret[1][i][0],ret[1][i][1]);
	    		phase[index] = ImpedanceUtils.phaseDeg(ret[1][i][0],ret[1][i][1]);
	    		index ++ ;
	    	}	    		
		return new double[][] {freq, magni, phase};
		
	}

	/**
	 * Same as FreqFileRead2FreqMagni, but keeps only the entries whose maxop1 magnitude is below 1.
	 */
	public static double[][] FreqFileRead2FreqMagniSafe(String filename)  {
		int index = 0 ;
		double ret[][][] = FreqFileRead(filename); 
	    double freq[] ;
	    double magni[] ;
	    double phase[] ;
	    for (int i=0;i<ret[0].length;i++)
	    	 if (FastMath.abs(ret[2][i][0]) < 1.0) index++;
	    freq = new double[index] ;
	    magni = new double[index] ;
	    phase = new double[index] ;
	    
	    index = 0 ;
	    for (int i=0;i<ret[0].length;i++)
	    	if (FastMath.abs(ret[2][i][0]) < 1.0) {
	    		freq[index] = ret[0][i][0] ;
	    		magni[index] = ImpedanceUtils.magnitudedB(ret[1][i][0],ret[1][i][1]);
	    		phase[index] = ImpedanceUtils.phaseDeg(ret[1][i][0],ret[1][i][1]);
	    		index ++ ;
	    	}	    		
		return new double[][] {freq, magni, phase};
		
	}

	/**
	 * First pass counts the frequency blocks, second pass parses freq, Z and maxop1 values.
	 */
	public static double[][][] FreqFileRead(String filename)  {
		BufferedReader br = null;
	    String line;
	    double freq[][] = new double[0][2], Z[][] = new double[0][2], maxop1[][] = new double[0][2] ;
		   double [][][] ret = new double[2][0][2] ; 
			
		try {
			int cnt=0;
			Complex value ;
	    	br = new BufferedReader(new FileReader(filename));
	    	boolean multiple=false;
	    	while ( (line = br.readLine()) != null) {
	    		// The first pass only counts headers, so that the arrays are sized before any
	    		// value is parsed.
	    		if (line.startsWith("% freq (1/s) @"))  cnt ++ ;
	 	    }
    		
    		freq = new double[cnt][2];
    		Z = new double[cnt][2];
    		maxop1 = new double[cnt][2];
    		cnt=0;
    		
	    	br.close();
	    	// A BufferedReader cannot rewind, so the file is reopened to parse it from the top.
	    	br = new BufferedReader(new FileReader(filename));
	    	while ( (line = br.readLine()) != null) {
	    		if (line.startsWith("% freq (1/s) @")) {
	    			// Each value sits on the line after its header. The line after the value is
	    			// read by the loop, so a header that follows directly, or the end of the file,
	    			// is met there whatever the order of the blocks.
	    			line = br.readLine();
    				value = Complex.parseComplex(line);
    				freq[cnt] = value.toDouble() ;
	    			cnt ++ ;
	    		}
	    		if (line.startsWith("% Z (Pa*s/m) @")) {
	    			line = br.readLine();
    				value = Complex.parseComplex(line);
    				// Z belongs to the most recent freq block. A Z header before any freq header
    				// would index -1.
    				Z[cnt-1] = value.toDouble() ;
	    		}
	    		if (line.startsWith("% maxop1(p2) (Pa) @")) {
	    			line = br.readLine();
    				// Only column 0 is filled, and column 1 stays 0.
    				maxop1[cnt-1][0] = Double.parseDouble(line) ;
	    		}
	    	}
		    		
			ret = new double[][][] {freq, Z, maxop1} ;
		}
		catch (Exception e) {e.printStackTrace();}
		finally {
				if (br != null)
					try {
						br.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
		}	
		return ret  ;
		
	}
	
}
