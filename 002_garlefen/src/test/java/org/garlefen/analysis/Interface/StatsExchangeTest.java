package org.garlefen.analysis.Interface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.garlefen.ClassLoadera;
import org.garlefen.DBa;
import org.garlefen.Globala;
import org.garlefen.lib.InstrumentMaker.Instrument;
import org.garlefen.lib.math.Crypt;
import org.garlefen.stubs.stats.StatsServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Usage statistics, instrument exchange and closing against the statistics stand-in, started here at the address UpdateStatsDebug gives:
 * closing uploads the instruments of one database, a fresh database's update check offers them and OK
 * imports them.
 */
public class StatsExchangeTest {

    MainFlat m;

    @Test
    @Timeout(60)
    public void instrumentsUploadedAtExitAreImportedIntoAFreshDatabase() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen (xvfb-run)");
        HttpServer server = StatsServer.start("");
        try {
            Instrument trumpet = new Instrument("Trumpet");
            DBa db = database();
            db.Inst = new Instrument[]{trumpet};
            db.pref.send_stats = true;
            db.save();
            ClassLoadera.init();
            SwingUtilities.invokeAndWait(() -> m = new MainFlat());
            m.onexit();
            m.dispose();
            String hash = Crypt.hash(trumpet.toCSV());
            assertArrayEquals(new String[]{hash}, DBa.load(db.bdd_path).InstHash);

            db = database();
            db.pref.UpdateCheckMakerInstrument = true;
            db.save();
            ClassLoadera.init();
            SwingUtilities.invokeAndWait(() -> m = new MainFlat());
            JOptionPane offer = null;
            while (offer == null) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JOptionPane p) {
                        offer = p;
                    }
                }
            }
            JOptionPane ok = offer;
            // a dialog counts as showing from the start of show(), which posts the event that resets the
            // pane's value only before it leaves the tree lock; an answer given earlier is lost
            synchronized (ok.getTreeLock()) { }
            SwingUtilities.invokeAndWait(() -> ok.setValue(JOptionPane.OK_OPTION));
            while (Globala.db.MakerInstrumentHash_OBDatabase.isEmpty()) {
                Thread.sleep(100);
            }
            assertEquals(trumpet.ID, Globala.db.Inst[0].ID);
            assertEquals(hash, Globala.db.MakerInstrumentHash_OBDatabase);
            m.dispose();
        } finally {
            server.stop(0);
        }
    }

    /** A fresh database whose statistics traffic stays on this machine. */
    private static DBa database() {
        DBa db = new DBa();
        new File(db.bdd_path).delete();
        db.pref.first_run = false;
        db.pref.UpdateStatsDebug = true;
        db.pref.send_stats = false;
        db.pref.UpdateCheck = false;
        db.pref.UpdateCheckMakerInstrument = false;
        return db;
    }
}
