/*
 * Checks how MainFlat starts and how the database file is saved. The first test starts the window
 * twice: once on a fresh first-run database, then again on the one the first start saved. The
 * other two tests call ClassLoadera.init without a window. One puts a file that cannot be read as
 * a database in place, and the other makes a save fail partway through. ClassLoadera.init reads
 * the database file into Globala.db, so each test first puts the file on disk into the state it
 * checks.
 */
package org.garlefen.analysis.Interface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.garlefen.ClassLoadera;
import org.garlefen.DBa;
import org.garlefen.Globala;
import org.garlefen.analysis.Instrument.Instrument;
import org.junit.jupiter.api.Test;

public class MainFlatTest {

    /**
     * A field, not a local, because the frame is built inside invokeAndWait lambdas, which cannot
     * assign locals; the test thread reads it once the call has returned.
     */
    MainFlat m;

    @Test
    public void firstRunShowsWelcomeNewThenHome() throws Exception {
        // Skips the test, rather than failing it, where no display exists.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen (xvfb-run)");
        // a database of a first run, its statistics traffic kept on this machine
        DBa db = new DBa();
        new File(db.bdd_path).delete();
        db.pref.UpdateStatsDebug = true;
        db.pref.send_stats = false;
        db.pref.UpdateCheckMakerInstrument = false;
        db.save();

        // Loads the database just saved into Globala.db, which MainFlat reads; it is called again
        // before the second start so that start sees what the first one wrote.
        ClassLoadera.init();
        SwingUtilities.invokeAndWait(() -> m = new MainFlat());
        assertTrue(m.C.getComponent(0) instanceof Welcome_New);

        SwingUtilities.invokeAndWait(() -> ((Welcome_New) m.C.getComponent(0)).start.doClick());
        assertTrue(m.C.getComponent(0) instanceof Welcome_Home);
        // Reloads from disk, so the check covers the saved file and not only the object in memory.
        assertFalse(DBa.load(Globala.db.bdd_path).pref.first_run);
        m.dispose();

        // next start: home screen; closing saves the database with this launch counted
        ClassLoadera.init();
        SwingUtilities.invokeAndWait(() -> m = new MainFlat());
        assertTrue(m.C.getComponent(0) instanceof Welcome_Home);
        m.onexit();
        // Two launches: the first start and this one.
        assertEquals(2, DBa.load(Globala.db.bdd_path).launches);
        m.dispose();
    }

    @Test
    public void unreadableDatabaseIsKeptBesideTheFreshOne() throws Exception {
        // The file ClassLoadera.init reads.
        File f = new File(new DBa().bdd_path);
        byte[] data = "not a database".getBytes();
        Files.write(f.toPath(), data);
        // the start goes on with a fresh database, which the timer or the close then saves
        ClassLoadera.init();
        assertEquals(0, Globala.db.instruments.length);
        Globala.db.save();
        // Matches only files named as the database followed by a dot and digits.
        File[] kept = f.getParentFile().listFiles((d, n) -> n.matches(f.getName().replace(".", "\\.") + "\\.[0-9]+"));
        assertEquals(1, kept.length);
        byte[] copy = Files.readAllBytes(kept[0].toPath());
        // Deleted before the assertion, so the copy is gone even when the comparison fails.
        kept[0].delete();
        assertArrayEquals(data, copy);
    }

    @Test
    public void failedSaveKeepsTheSavedDatabase() throws Exception {
        new File(new DBa().bdd_path).delete();
        ClassLoadera.init();
        Globala.db.instruments = new Instrument[] { new Instrument("Trumpet") };
        Globala.db.save();
        // an instrument that cannot be written: writing the database stops on it
        Globala.db.instruments = new Instrument[] { new Instrument("Trombone") { Object part = new Object(); } };
        Globala.db.save();
        // Removes the .tmp file the failed write leaves behind, so later runs do not find it.
        new File(Globala.db.bdd_path + ".tmp").delete();
        // The file on disk still holds the first save.
        assertEquals("Trumpet", DBa.load(Globala.db.bdd_path).instruments[0].type);
    }
}
