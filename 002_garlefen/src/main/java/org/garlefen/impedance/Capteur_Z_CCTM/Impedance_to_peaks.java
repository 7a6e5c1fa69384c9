/*
 * Finds resonance peaks in impedance sweeps: every `.csv` in a fixed directory except `_peak.csv`
 * files is read as frequency;magnitude;phase rows. `process_file` smooths the log magnitude to
 * locate candidate peaks and maps each one back to the full-resolution samples. It then aligns a
 * window on the peak by correlating it with parabola-shaped templates and fits a quadratic whose
 * vertex gives the peak frequency and magnitude. `ClassLoadera.init()` must run before
 * `process_file`, which logs through `ClassLoadera.g.db`; `test` empties `global_peak.csv` before
 * the per-file appends.
 */
package org.garlefen.impedance.Capteur_Z_CCTM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.Utils;
import org.garlefen.lib.math.MatrixFunctions;
import org.garlefen.lib.math.Pair;
import org.garlefen.lib.sound.Util;

public class Impedance_to_peaks {

	
    /**
     * @param args the command line arguments
     */
    
    public static void main(String[] args) {
    	ClassLoadera.init();
        Impedance_to_peaks ip = new Impedance_to_peaks();
        ip.test();
    }
    
    public void test()
    {
    	// Results are written into this same directory, so the `_peak.csv` filter below keeps
    	// outputs from being reprocessed on later runs.
    	String path="E:/Docs/Imprimante3D/GarleFen/Site/USBWebserver v8.6/root/tubes/demo_player_dot/";
    	// Truncates the shared summary once; each `process_file` call then appends three rows for
    	// its file.
    	Utils.write(path + "global_peak.csv", "");
    	String[] listefichiers;
        int flist_count = 0;
    	File repertoire = new File(path);
        if (repertoire.isDirectory()) {
            listefichiers = repertoire.list();
            for (int i = 0; (i < listefichiers.length); i = i + 1) {
                File ftmp = new File(repertoire.getAbsolutePath() + File.separator + listefichiers[i]);
                if (ftmp.isDirectory() == false) {
                    if ((listefichiers[i].endsWith(".csv"))&&(!listefichiers[i].endsWith("_peak.csv"))) {
                        System.out.println(repertoire.getAbsolutePath() + File.separator + listefichiers[i]);
                       process_file(repertoire.getAbsolutePath() + File.separator + listefichiers[i]);

                    }
                }
                ftmp = null;
            }
        }
    }
    
    public void process_file(String filename)
    {
    	File f = new File(filename);
    	// Drops the last four characters (the `.csv` extension), so "dir/x.csv" gives the name "x"
    	// and the directory prefix "dir/" with its trailing separator.
    	String filen=f.getName().substring(0, f.getName().length()-4);
    	String filen_path=f.getAbsolutePath().substring(0, f.getAbsolutePath().length()-f.getName().length());
    	
    	f = null;
    	BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ";";
		
		
    	ArrayList<Double> freq= new ArrayList<Double>();
    	ArrayList<Double> magn= new ArrayList<Double>();
    	ArrayList<Double> phas= new ArrayList<Double>();
    	

		try {

			br = new BufferedReader(new FileReader(filename));
			while ((line = br.readLine()) != null) {
			        // use semicolon as separator
				String[] li = line.split(cvsSplitBy);
				// Any row without exactly three fields stops the whole program with exit code 1.
				if(li.length != 3)
				{
					System.out.println("Error : " + li.length);
					System.exit(1);
				}
				freq.add(Double.parseDouble(li[0]));
				magn.add(Double.parseDouble(li[1]));
				phas.add(Double.parseDouble(li[2]));
			}

		} catch (Exception e) {
			// A parse or read failure ends reading at that row; the values collected so far are
			// still processed below.
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		double fr[] = new double[freq.size()];
		double ma[] = new double[freq.size()];
		double pa[] = new double[freq.size()];
		
		for(int i = 0 ; i<fr.length ; i++)
		{
			fr[i] = freq.get(i);
			ma[i] = magn.get(i);
			pa[i] = phas.get(i);
		}
		
		final int ma_s_nb = 500;
		// Peak search runs on a smoothed copy of 500 points; its indices are later rescaled by
		// `ma.length / ma_s.length` to reach the raw samples.
		final double ma_s[] = Util.means(ma,ma_s_nb);
		for(int i = 0 ; i<ma_s.length ; i++){
			ma_s[i] = Math.log(ma_s[i]);
		}
		double ma_s_hill[][];
		Util.normalise(ma_s);
		// Each row of the result is used as [start, end, peak index] in smoothed coordinates.
		ma_s_hill = Util.hill(ma_s);
		
		int cnt=0;
		for(int i = 0 ; i<ma_s_hill.length; i++){
			// Keeps only peaks with index above 0 and at most length-1; for 500 points that is
			// 1..499. The same test is repeated below to fill the arrays.
			if(ma_s_hill[i][2] > 0 && ma_s_hill[i][2]<=ma_s.length-1 ) { cnt++; }
		}
		
		double[][] ma_s_hill2 = new double[cnt][3];
		final double ma_s_max_0[] = new double[cnt];
		cnt=0;
		for(int i = 0 ; i<ma_s_hill.length; i++){
			if(ma_s_hill[i][2] > 0 && ma_s_hill[i][2]<=ma_s.length-1)
			{ ma_s_max_0[cnt] = ma_s_hill[i][2]; ma_s_hill2[cnt] = ma_s_hill[i].clone(); cnt++; }
		}
		
		if(cnt != ma_s_hill.length) { System.out.println("Warning : one or more peak will not be used"); }
		
		final double[] ma_s_max = ma_s_max_0;
		
		ClassLoadera.g.db.debugIMG(filen + "_simple", ma_s, ma_s_max);

		if(filen == "Bach 1.5C trp Yam en bouger 3_4")
		{
			cnt = 0;
		}
		
		final double[] ma_max_0 = new double[cnt];
		final double[] fr_max_0 = new double[ma_max_0.length];
		final double[] cc_max_0 = new double[ma_max_0.length];
		
		for(int i = 0 ; i<ma_s_max.length; i++){
			// Rescales a smoothed index to a raw index with truncation: for 5000 raw and 500
			// smoothed samples, index 120 becomes 1200.
			int pos=(int) (1.0 * ma_s_max[i] * ma.length / ma_s.length);
			ma_max_0[i] = pos;
			fr_max_0[i]= fr[pos];
			int pos_start = (int) (1.0 * ma_s_hill2[i][0] * ma.length / ma_s.length); 
			double pos_end = 1.0 * ma_s_hill2[i][1] * ma.length / ma_s.length;
			// Scans the raw samples under the peak's rescaled start..end span and moves the peak
			// to the largest magnitude found, skipping indices outside the array.
			for(int j = pos_start; j < pos_end ; j++){
				if(j>=0 && j<ma.length)
				{
					if(ma[j] > ma[(int)ma_max_0[i]]){
						ma_max_0[i] = j;
						fr_max_0[i] = fr[j];
					}
				}
			}
		}
		
		final double[] ma_max = ma_max_0;
		final double[] fr_max = fr_max_0;
		final double[] cc_max = cc_max_0;
		
		ClassLoadera.g.db.debugIMG(filen, ma, ma_max);
		ClassLoadera.g.db.debugIMG(filen + "_phase", pa, ma_max);
		

		int window = ma.length / 30;
		
		// `cc` is indexed by `k`, so its length `ma.length/10` must exceed 100 for the `k = 100`
		// step below.
		final double cc[] = new double[ma.length/10];		
		double cc_ma=Double.NEGATIVE_INFINITY;
		double cc_mak=0;

		double peak_shape[] = new double[cc.length];
 
		int midl = peak_shape.length/2;
		
		for(int j=0; j < peak_shape.length ; j++){
			double x = 1.0*j / peak_shape.length;
			// Inverted parabola, 0 at x=0 and 1 at x=0.5; for j = length/2 this gives -4·0.25+2 =
			// 1.
			peak_shape[j] = -4.0*x*x+4.0*x;
		}
		
		ClassLoadera.g.db.debugIMG(filen + "_pp", peak_shape, new double[]{midl});

		for(int i = 0 ; i<ma_max.length; i++)
		{
			double[] ncurv = new double[0];
			final int window_min = 100;
			// The loop runs once, with k = 100, and `window` below becomes twice the best-scoring
			// k.
			for(int k=window_min; k<window_min+1; k++)
			{
				double[] pshape = Util.means(peak_shape, k*2);
				ncurv = new double[k*2];
				midl = pshape.length/2;
				int pos = (int)ma_max[i] - midl;
				for(int j=0; j<pshape.length ;j++){
					// Samples that fall outside the array stay 0 in `ncurv`.
					if(pos + j > 0 && pos + j <ma.length - 1)
					{
						ncurv[j] = ma[pos+j];
					}
				}
				Util.normalise(ncurv);
				cc[k] = Util.Correlation(pshape, ncurv, 0, 0, ncurv.length);
				if(cc[k] > cc_ma)
				{
					cc_ma = cc[k];
					cc_mak = k;
				}
			}
			
			window = (int) (cc_mak*2);
	           int pos2 = (int) (ma_max[i] - window/2.0);
	           cnt=0;
	           ncurv = new double[window];
	           int ppos=0;
	           ppos=(int) (window/2.0);
	           // Valid samples are packed from the front, so near the start of the sweep the tail
	           // of this debug curve stays zero.
	           for(int j=pos2; j<pos2+window ;j++)
	           {
	               if(j >= 0 && j < ma.length)
	               {
	                   ncurv[cnt] = ma[j];
	                   cnt++;
	               }
	           }
	           ClassLoadera.g.db.debugIMG(filen+"_peak" + i + "_ncurv", ncurv, new double[]{ppos});
	           
	           // One score per shift k in [-2·window, 2·window), stored at index k + 2·window.
	           double correl_dep[] = new double[window * 4];
	           
	           double pshape[] = Util.means(peak_shape, window);
		       Util.normalise(pshape);
		       double pshape2[] = new double[pshape.length];
		       double pshape3[] = new double[pshape.length];
		       for(int j=0; j<pshape2.length ;j++)
		       {
		    	   // Triangle template: for window 200, j below 100 gives j, and j ≥ 100 gives
		    	   // 100-(j-100).
		    	   if(j < pshape2.length/2)
		    	   {
		    		   pshape2[j] = j;
		    	   }
		    	   else
		    	   {
		    		   pshape2[j] = pshape2.length/2 - (j - pshape2.length/2);
		    	   }
		       }
		       Util.normalise(pshape2);
		       for(int j=0; j<pshape2.length ;j++)
		       {
		    	   pshape3[j] = -0.25;
		    	   // Outside the middle half `pshape3` is a flat -0.25; inside it is the triangle
		    	   // minus the parabola.
		    	   if(j > pshape2.length/4 && j < pshape2.length - pshape2.length/4)
		    	   {
		    		   pshape3[j] = pshape2[j] - pshape[j];
		    	   }
		       }
		       Util.normalise(pshape3);
		       
		       
		           for(int k=- window * 2;k< window * 2;k++)
		           {

		               pos2 = (int) (ma_max[i] - window/2.0)+k;
		               correl_dep[k+window * 2] = Double.NEGATIVE_INFINITY;
		               // Shifts whose window would leave the array keep negative infinity.
		               if(pos2 >= 0 && pos2 + window < ma.length)
		               {

		                   cnt = 0;
		                   ncurv = new double[window];
		                   for(int j=pos2; j<pos2+window ;j++)
		                   {
		                       ncurv[cnt] = ma[j];
		                       cnt++;
		                   }
		                   Util.normalise(ncurv);
		                   double c1 = Util.Correlation(ncurv, pshape, 0, 0, ncurv.length);
		                   double c2 = Double.NEGATIVE_INFINITY;
		                   double c3 = Util.Correlation(ncurv, pshape3, 0, 0, ncurv.length);
		                   // `c2` is negative infinity, so the score is the better of the parabola
		                   // and `pshape3` correlations.
		                   correl_dep[k+window * 2] = Math.max(c1, Math.max(c2, c3));
		               }
		           }
		       
		       double correl_dep_min = Double.MAX_VALUE;
		       for(int j=0; j<correl_dep.length ;j++)
		       {
		           // Unscored shifts are replaced by the lowest real score, so infinities do not
		           // enter `Util.normalise`.
		           if(correl_dep[j] != Double.NEGATIVE_INFINITY){
		               if(correl_dep_min > correl_dep[j]) 
		               {
		                   correl_dep_min = correl_dep[j];
		               }
		           }
		       }
		       for(int j=0; j<correl_dep.length ;j++)
		       {
		           if(correl_dep[j] == Double.NEGATIVE_INFINITY)
		           {
		               correl_dep[j] = correl_dep_min;
		           }
		       }
		       Util.normalise(correl_dep);
		       double correl_dep_max[] = Util.moyenne_maxima(correl_dep, 0.7);
		       double rho = 0.2;
		       // smooth more and more until a single maximum remains
		       while(correl_dep_max.length != 1)
		       {
		    	   correl_dep = Util.SmoothingCubicSpline(correl_dep, rho);
		    	   rho = rho/2.0;
		           Util.normalise(correl_dep);
		           correl_dep_max = Util.maxima(correl_dep, 0.9);
		           // `rho` halves until it underflows to 0; the loop then logs and stops with
		           // possibly several maxima.
		           if(rho == 0) { ClassLoadera.g.db.error("Error rho : " + rho); break; }
		       }
		       ClassLoadera.g.db.debugIMG(filen+"_peak" + i + "_correl_dep", correl_dep, correl_dep_max);
		       if(correl_dep_max.length != 1) { ClassLoadera.g.db.error("Error length correlation : " + correl_dep_max.length); }
		       
		       // Maximum index m matches shift k = m − 2·window: with peak 1200, window 200 and m
		       // = 410, pos2 = 1200−100−400+410 = 1110, the start used for k = 10.
		       pos2 = (int) (ma_max[i] - window/2.0 + (- window * 2) + correl_dep_max[0]);
	           cnt=0;
	           ncurv = new double[window];
	           for(int j=pos2; j<pos2+window ;j++)
	           {
	               if(j >= 0 && j < ma.length)
	               {
	                   ncurv[cnt] = ma[j];
	                   cnt++;
	               }
	           }
	           ClassLoadera.g.db.debugIMG(filen+"_peak" + i + "_ncurv2", ncurv, new double[]{ncurv.length/2});
	           
	           ArrayList<Pair> userDataList = new ArrayList<Pair>();
	           cnt=0;
	           for(int j=pos2; j<pos2+window ;j++)
	           {
	               if(j >= 0 && j < ma.length)
	               {
	                   // Points are (frequency, raw magnitude), so the fitted parabola is in
	                   // frequency units.
	                   userDataList.add(new Pair (fr[j], ma[j]));
	               }
	           }
	           // fit a parabola and take its vertex as the peak
	           ArrayList<Double> terms = MatrixFunctions.compute_coefficients(userDataList, 2);
	           double result_cc = MatrixFunctions.corr_coeff(userDataList, terms);
	           // Vertex of c0 + c1·f + c2·f² is −c1/(2·c2); for c2 = −2 and c1 = 8 it is f = 2.
	           // This must precede the next line, which evaluates the fit there.
	           fr_max[i] = -1.0 * terms.get(1) / (2*terms.get(2));
	           cc_max[i] = result_cc;
	           // From here `ma_max` holds the fitted magnitude rather than a sample index.
	           ma_max[i] = terms.get(2) * fr_max[i] * fr_max[i] + terms.get(1) * fr_max[i] + terms.get(0);
			
		}
		
		StringBuffer st = new StringBuffer();
		st.append("frequency;magnitude;polynomial correlation\n"); 
		// The summary gets three rows per file (frequencies, magnitudes, correlations), each
		// starting with the file name and listing peaks in the same order.
		Utils.write_append(filen_path + "global_peak.csv", "\n" + filen + "_freqs;");
        for(int i = 0 ; i<ma_max.length; i++)
        {
        	st.append(fr_max[i] + ";" + ma_max[i] + ";" + cc_max[i] + ";\n"); 
        	Utils.write_append(filen_path + "global_peak.csv", fr_max[i] + ";");
        }
        Utils.write_append(filen_path + "global_peak.csv", "\n" + filen + "_magnitudes;");
        for(int i = 0 ; i<ma_max.length; i++)
        {
        	Utils.write_append(filen_path + "global_peak.csv", ma_max[i] + ";");
        }
        Utils.write_append(filen_path + "global_peak.csv", "\n" + filen + "_correlations;");
        for(int i = 0 ; i<ma_max.length; i++)
        {
        	Utils.write_append(filen_path + "global_peak.csv", cc_max[i] + ";");
        }
        
        ClassLoadera.g.db.debug(filen_path + filen + "_peak.csv");
        // The per-file result is rewritten in full on each run, with one line per peak under the
        // header.
        Utils.write(filen_path + filen + "_peak.csv", st.toString());
        
        System.out.println("Length : " + fr.length);

    }

    
}
