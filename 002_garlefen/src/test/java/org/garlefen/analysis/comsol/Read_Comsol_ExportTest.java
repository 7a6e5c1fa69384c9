package org.garlefen.analysis.comsol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.garlefen.DBa;
import org.garlefen.Globala;
import org.garlefen.analysis.Measurement;
import org.garlefen.analysis.Interface.Quick_Measurement;
import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.Test;

public class Read_Comsol_ExportTest {

    @Test
    public void showsEachComsolExportAsCurves() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen (xvfb-run)");
        // a database past its first run, its statistics traffic kept on this machine
        DBa db = new DBa();
        new File(db.bdd_path).delete();
        db.pref.first_run = false;
        db.pref.UpdateStatsDebug = true;
        db.pref.send_stats = false;
        db.pref.UpdateCheckMakerInstrument = false;
        db.save();
        // the fifteen exports under their fixed names (the Windows folder is part of the name here)
        String[] params = {"0_0_0_0", "25_0_0_0", "50_0_0_0", "75_0_0_0", "100_0_0_0", "100_50_0_0", "100_100_0_0", "100_100_25_0",
            "100_100_50_0", "100_100_75_0", "100_100_100_0", "100_100_100_25", "100_100_100_50", "100_100_100_75", "100_100_100_100"};
        for (String p : params) {
            Files.writeString(Path.of("T:\\123Jawa\\export\\cylinder_trumpet_Z_" + p + ".txt"),
                    "% freq (1/s) @ 1\n100\n% Z (Pa*s/m) @ 1\n1000+0i\n% maxop1(p2) (Pa) @ 1\n0.5\n\n"
                    + "% freq (1/s) @ 2\n200\n% Z (Pa*s/m) @ 2\n0-100i\n% maxop1(p2) (Pa) @ 2\n0.5\n\n");
        }
        Read_Comsol_Export.main(new String[0]);
        // one slot per export after the empty slot 0, titled with its parameters
        for (int i = 0; i < params.length; i++) {
            Measurement m = Globala.mainf.QM.mes[i + 1];
            assertEquals(params[i].replace('_', ' '), m.comment);
            assertArrayEquals(new double[] {100, 200}, m.visualisation_magnitudes_freq);
            assertArrayEquals(new double[] {60, 40}, m.visualisation_magnitudes, 1e-9);
            assertArrayEquals(new double[] {0, -90}, m.visualisation_phases, 1e-9);
        }
        // once refreshed (on the event thread): the whole list, the 15 curves, the settings beside them
        Quick_Measurement q = Globala.mainf.QM;
        for (int t = 0; t < 50 && (Globala.mainf.to_refresh || q.to_refresh); t++) Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(q.nb_mes, q.measurements_table.getRowCount());
        assertEquals(15, ((ChartPanel) q.graph_magnitude.getComponent(0)).getChart().getXYPlot().getDataset().getSeriesCount());
        assertTrue(q.QM_E.isShowing());
        Globala.mainf.dispose();
    }
}
