/*
 * Manually exercises the instrument tools: it sets debug flags on the shared Global.db preferences
 * and loads a shape CSV into an InstrumentPart. It then renders that shape as polygons, PNGs and
 * CSV text, computes resonances, and prints the tuning quality score for this shape and for a
 * second file.
 */
package org.garlefen.lib.InstrumentMaker;

import org.garlefen.Global;
import org.garlefen.lib.ClassLoader;
import org.garlefen.lib.Dates;

public class NewMain {

	public static void main(String[] args) {
		
		ClassLoader.init();
		Global.db.pref.debug = 1;
		Global.db.pref.debug_csv = 0;
		Global.db.pref.debug_img = 0;
		Global.db.pref.debug_wav = 0;
		
		System.out.println("Start: " + Dates.now());
		
		InstrumentPart ins = new InstrumentPart(".\\src\\org\\openbrass\\lib\\InstrumentMaker\\testinst.csv");
		ins.toBezierPolygon();
		double[][] polyg = ins.toPolygon();
		ins.toBezierDegree();
		ins.toBezierW();
		polyg = ins.toPolygon();
		
		double[][] ff = ins.toPolygonNoBezier();
		for(int i = 0 ; i<ff.length;i++) System.out.println(ff[i][0] + "\t" + ff[i][1]);
		
		ins.toPNGNoBezier(".\\testnobez.png");
		ins.toPNG(".\\test.png");
		
		System.out.println(ins.toInstrumentNoBezier().toInstrumentCSV());
		ins.toInstrumentNoBezier().toPNG(".\\testnobez2.png");
		
		// temp is set once here, so both calcResonances calls below use 28.
		ImpedanceCalculator ic = new ImpedanceCalculatorWWIDesigner();
		ic.temp = 28;
		double[][] res = ic.calcResonances(ins, 10,2000);
		// Index 1 of the tuningCSV result is the summed deviation score, not the table.
		System.out.println(ResonancesTuning.tuningCSV(res)[1]);
		
		ins = new InstrumentPart(".\\Clairon_Emb1a.csv");
		ins.toPNG(".\\Clairon_Emb1a.png");
		System.out.println(ResonancesTuning.tuningCSV(ic.calcResonances(ins, 10,2000))[1]);

	}

}
