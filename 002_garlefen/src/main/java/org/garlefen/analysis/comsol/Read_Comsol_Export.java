/*
 * Reads exported simulation files for a series of four-number parameter sets and turns each
 * complex pair into a decibel magnitude. For the frequency export it also gives a note name and a
 * cent offset. cylinder_to_trumpet_freq reads every file twice: first to build a stacked semicolon
 * list and find the longest block, then to lay the blocks side by side as columns of one table,
 * and both tables are written out. cylinder_to_trumpet_sweep instead plots magnitude and phase for
 * each set. main opens the main window, waits for it to load, then runs only the sweep.
 */
package org.garlefen.analysis.comsol;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.analysis.Interface.MainFlat;
import org.garlefen.analysis.Interface.Quick_Measurement;
import org.garlefen.analysis.Interface.Show;
import org.garlefen.lib.Utils;
import org.garlefen.lib.comsol.Freq_Z_Files;
import org.garlefen.lib.sound.Frequencies;

public class Read_Comsol_Export {

public static void cylinder_to_trumpet_freq() {
// Each row names one export file, with its four numbers joined by underscores; {100,50,0,0} gives
// cylinder_trumpet_freq_100_50_0_0.txt.
int[][] params= {{ 0, 0, 0, 0 },
{ 25, 0, 0, 0 },
{ 50, 0, 0, 0 },
{ 75, 0, 0, 0 },
{100, 0, 0, 0 },
{100,50, 0, 0 },
{100,100, 0, 0 },
{100,100,25, 0 },
{100,100,50, 0 },
{100,100,75, 0 },
{100,100,100,0 },
{100,100,100,25},
{100,100,100,50},
{100,100,100,75},
{100,100,100,100}};
String dir="T:\\123Jawa\\export\\";
String outfile=".\\data_test\\Bell_Leadpipe_Mouthpiece_effect1.csv";
String outfile2=".\\data_test\\Bell_Leadpipe_Mouthpiece_effect.csv";
String outfiles="";
// Largest line count of any block, header line included; it sizes the column table built in the
// second pass.
int cnt_max_lignes=0;
for (int paa=0; paa<params.length; ++paa) {
	int cnt_lignes=0;
	System.out.println(params[paa][0]+" "+params[paa][1]+" "+params[paa][2]+" "+params[paa][3]);
	String fname="cylinder_trumpet_freq_"+params[paa][0]+"_"+params[paa][1]+"_"+params[paa][2]+"_"+params[paa][3]+".txt";
	double[][][] freqs=Freq_Z_Files.FreqFileRead(dir+fname);
	outfiles=outfiles+params[paa][0]+";"+params[paa][1]+";"+params[paa][2]+";"+params[paa][3]+"\n";
	cnt_lignes++;
	for (int i=0; i<freqs[0].length; ++i) {
		// Only rows whose second value in the first block is below 10 are kept, in both passes, so
		// the second pass fills exactly the lines counted in the first.
		if (freqs[0][i][1]<10.0) {
			double freq=freqs[0][i][0];
			// Decibels of the modulus of the pair in the second block: for (3,4) the modulus is 5,
			// and 20·log10(5) ≈ 13.98.
			double magni=20.0*FastMath.log(FastMath.sqrt(freqs[1][i][0]*freqs[1][i][0]+freqs[1][i][1]*freqs[1][i][1]))/FastMath.log(10);
			double[] cents=Frequencies.ET_frequencies_cents(Globala.db.pref.a3,new double[] {freq},50.0);
			double[] pos=Frequencies.ET_frequencies_int(Globala.db.pref.a3,new double[] {freq},50.0);
			String[] note=Frequencies.pos_to_note((int) pos[0]);
	
			outfiles=outfiles+freq+";"+magni+";"+note[0]+";"+note[1]+";"+cents[0]+";\n";
			cnt_lignes++;
		}
	}
	if (cnt_max_lignes<cnt_lignes) {
		cnt_max_lignes=cnt_lignes;
	}
	outfiles=outfiles+"\n";
}

// One string per output line; each parameter set adds a five-cell block to every line, its header
// being the four values plus an empty cell.
String[] outfiles2=new String[cnt_max_lignes];
for (int i=0;i<outfiles2.length;++i) {
	outfiles2[i]="";
}

for (int paa=0; paa<params.length; ++paa) {
	int cnt_lignes=0;
	System.out.println(params[paa][0]+" "+params[paa][1]+" "+params[paa][2]+" "+params[paa][3]);
	String fname="cylinder_trumpet_freq_"+params[paa][0]+"_"+params[paa][1]+"_"+params[paa][2]+"_"+params[paa][3]+".txt";
	double[][][] freqs=Freq_Z_Files.FreqFileRead(dir+fname);
	outfiles2[cnt_lignes]=outfiles2[cnt_lignes]+params[paa][0]+";"+params[paa][1]+";"+params[paa][2]+";"+params[paa][3]+";;";
	cnt_lignes++;
	for (int i=0; i<freqs[0].length; ++i) {
		if (freqs[0][i][1]<10.0) {
			double freq=freqs[0][i][0];
			double magni=20.0*FastMath.log(FastMath.sqrt(freqs[1][i][0]*freqs[1][i][0]+freqs[1][i][1]*freqs[1][i][1]))/FastMath.log(10);
			double[] cents=Frequencies.ET_frequencies_cents(Globala.db.pref.a3,new double[] {freq},50.0);
			double[] pos=Frequencies.ET_frequencies_int(Globala.db.pref.a3,new double[] {freq},50.0);
			String[] note=Frequencies.pos_to_note((int) pos[0]);
	
			outfiles2[cnt_lignes]=outfiles2[cnt_lignes]+freq+";"+magni+";"+note[0]+";"+note[1]+";"+cents[0]+";";
			cnt_lignes++;
		}
	}
	// Shorter blocks are padded with five empty cells so that later columns stay aligned.
	while (cnt_lignes<cnt_max_lignes) {
		outfiles2[cnt_lignes]=outfiles2[cnt_lignes]+";;;;;";
		cnt_lignes++;
	}
}
String outfiles2s="";
for (int i=0;i<outfiles2.length;++i) {
	outfiles2s=outfiles2s+outfiles2[i]+"\n";
}

Utils.write(outfile, outfiles);
Utils.write(outfile2, outfiles2s);
	
	
}

public static void cylinder_to_trumpet_sweep() {
	int[][] params= {{ 0, 0, 0, 0 },
	{ 25, 0, 0, 0 },
	{ 50, 0, 0, 0 },
	{ 75, 0, 0, 0 },
	{100, 0, 0, 0 },
	{100,50, 0, 0 },
	{100,100, 0, 0 },
	{100,100,25, 0 },
	{100,100,50, 0 },
	{100,100,75, 0 },
	{100,100,100,0 },
	{100,100,100,25},
	{100,100,100,50},
	{100,100,100,75},
	{100,100,100,100}};
	String dir="T:\\123Jawa\\export\\";
	for (int paa=0; paa<params.length; ++paa) {
		int cnt_lignes=0;
		System.out.println(params[paa][0]+" "+params[paa][1]+" "+params[paa][2]+" "+params[paa][3]);
		
		String fname="cylinder_trumpet_Z_"+params[paa][0]+"_"+params[paa][1]+"_"+params[paa][2]+"_"+params[paa][3]+".txt";
		double[][][] freqs=Freq_Z_Files.FreqFileRead(dir+fname);

		double[] freq=new double[freqs[0].length];
		double[] magn=new double[freqs[0].length];
		double[] phas=new double[freqs[0].length];
		for (int i=0; i<freqs[0].length; ++i) {
			freq[i]=freqs[0][i][0];
			magn[i]=20.0*FastMath.log(FastMath.sqrt(freqs[1][i][0]*freqs[1][i][0]+freqs[1][i][1]*freqs[1][i][1]))/FastMath.log(10);
			// Phase in degrees from atan2: (3,4) gives about 53.13.
			phas[i]=FastMath.atan2(freqs[1][i][1],freqs[1][i][0])/FastMath.PI*180.0;
		}
		Show.show(magn, phas, freq, params[paa][0]+" "+params[paa][1]+" "+params[paa][2]+" "+params[paa][3], true);
	}
}


public static void main(String[] args) {

	ClassLoadera.init(); // Init

	
	MainFlat m=new MainFlat();
	m.setVisible(true);
		
	while(!m.loaded) ;
	
	

Quick_Measurement.create_Quick_Measurement();
	
	
cylinder_to_trumpet_sweep();

}
}
