/*
 * Describes a measurement head and forwards frequency calibration and correction to its impedance
 * calibration object. The factory returns the standard head subclass for any name in name_list and
 * a plain head for every other name.
 */
package org.garlefen.analysis;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.analysis.heads.MeasurementHead_Standard_1_1;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;

public class MeasurementHead implements Serializable  {

	private static final long serialVersionUID = 0L;

	public String ID = "";
	public Date creation_date;

	public String name = "";
	public int hardware_version = 0;
	public int version = 0;

	public static String[] name_list = {"Unknown", "Standard v1", "Standard v2"};

	public MeasurementHead_ImpedanceCalibration			imp_cal;
	public MeasurementHead_SoundCalibration				snd_cal;

	public MeasurementHead() {
		creation_date = Dates.now();
		ID = Utils.generate_ID();

		this.imp_cal = new MeasurementHead_ImpedanceCalibration();
		this.snd_cal = new MeasurementHead_SoundCalibration();
	}

	public static MeasurementHead Create_MeasurementHead(String name) {

		// The match is exact and case-sensitive; a null name throws NullPointerException.
		if (name.equals("Standard v1") ||
				name.equals("Standard v2") ||
				name.equals("Unknown")) {
			return new MeasurementHead_Standard_1_1();
		}
		else {
			return new MeasurementHead();
		}
	}

	public void calibrate(double[] frequencies, double[] new_frequencies) {
		imp_cal.calibrate(frequencies, new_frequencies);
	}

	public double correct_frequency(double x) {
		return imp_cal.correct_frequency(x);
	}

	/**
	 * Returns nothing, so any correction must land in the passed array itself, unlike the scalar
	 * overload, which returns the corrected value.
	 */
	public void correct_frequency(double[] x) {
		imp_cal.correct_frequency(x);
	}

}
