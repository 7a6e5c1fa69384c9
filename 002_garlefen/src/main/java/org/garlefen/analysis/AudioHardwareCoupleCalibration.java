/*
 * Calibrates a microphone and loudspeaker pair with a chirp sweep. The constructor builds the
 * standard chirp and the sync object around it. measurement() runs the saturation search on that
 * sync. calc_results() then turns the sync's envelope into a response curve of amplitude against
 * chirp frequency and discards the heavy intermediate buffers. Both steps act on the sync built in
 * config_standard, so it must run again after f0, f1, ms or Chirp_type change.
 */
package org.garlefen.analysis;

import java.io.Serializable;
import java.util.Date;

import org.garlefen.Globala;
import org.garlefen.analysis.Sound.RecordSynchronisationCalibrated;
import org.garlefen.lib.Dates;
import org.garlefen.lib.Utils;
import org.garlefen.lib.sound.SoundGenerator;

public class AudioHardwareCoupleCalibration implements Serializable {

	private static final long serialVersionUID = 0L;

	public String ID = "";
	public Date creation_date;

	public double f0;
	public double f1;
	public double ms;
	public String Chirp_type = "linear";

	public RecordSynchronisationCalibrated sync;

	public double[] response_curve_frequencies;
	public double[] response_curve_amplitude;


	public double threshold = 0.2;

	public AudioHardwareCoupleCalibration() {
		creation_date = Dates.now();
		ID = Utils.generate_ID();

		config_standard();
	}

	public void config_standard() {
		f0 = 20.; f1 = 5000.;
		ms = 5000.;
		Chirp_type = "linear";

		// Générer le son
		double[] chirp = SoundGenerator.create_Chirp(f0, f1, (int)ms, Chirp_type, false, Globala.db.pref.line_out_audio_samplerate);
		sync = new RecordSynchronisationCalibrated(chirp, f0, f1);
	}

	public void measurement() {
		sync.saturation_search_type = "smooth line";
		sync.saturation_threshold = 0.95;
		sync.saturation_threshold_min = 0.6;
		sync.saturation_step = 0.3;
		sync.saturation_simplified_means = 10;
		sync.meth1_search_saturation();
	}

	public void calc_results() {
		double d = 1. / f0;
		int pas = (int) Math.ceil(d * Globala.db.pref.line_out_audio_samplerate);

		// calculer l'enveloppe
		sync.calc_pp_envelope();
		sync.meth1_saturation_fix_enveloppe();

		response_curve_amplitude = new double[ sync.buffer_pp_envelope.length ];
		response_curve_frequencies = new double[ sync.buffer_pp_envelope.length ];

		// Envelope sample i is read at time i / sample rate in seconds, with ms converted to
		// seconds as well; at 48000 samples per second, i = 24000 maps to 0.5 s into the sweep.
		for (int i = 0; i < sync.buffer_pp_envelope.length; i++) {
			response_curve_amplitude[i] = sync.buffer_pp_envelope[i];
			response_curve_frequencies[i] = SoundGenerator.Chirp_frequencie( 1. * i / Globala.db.pref.line_out_audio_samplerate, f0, f1, ms / 1000.,
					Chirp_type, false);
		}

		// Suppression des données lourdes
		erase_calc_steps();
	}

	public void erase_calc_steps() {
		sync.meth1_erase_calc_steps();
	}

}
