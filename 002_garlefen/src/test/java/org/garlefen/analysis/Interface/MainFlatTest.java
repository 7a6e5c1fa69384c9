package org.garlefen.analysis.Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

import org.garlefen.ClassLoadera;
import org.garlefen.DBa;
import org.garlefen.Globala;
import org.junit.jupiter.api.Test;

public class MainFlatTest {

    MainFlat m;

    @Test
    public void firstRunShowsWelcomeNewThenHome() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen (xvfb-run)");
        // a database of a first run, its statistics traffic kept on this machine
        DBa db = new DBa();
        new File(db.bdd_path).delete();
        db.pref.UpdateStatsDebug = true;
        db.pref.send_stats = false;
        db.pref.UpdateCheckMakerInstrument = false;
        db.save();

        ClassLoadera.init();
        SwingUtilities.invokeAndWait(() -> m = new MainFlat());
        assertTrue(m.C.getComponent(0) instanceof Welcome_New);

        SwingUtilities.invokeAndWait(() -> ((Welcome_New) m.C.getComponent(0)).start.doClick());
        assertTrue(m.C.getComponent(0) instanceof Welcome_Home);
        assertFalse(DBa.load(Globala.db.bdd_path).pref.first_run);
        m.dispose();

        // next start: home screen; closing saves the database with this launch counted
        ClassLoadera.init();
        SwingUtilities.invokeAndWait(() -> m = new MainFlat());
        assertTrue(m.C.getComponent(0) instanceof Welcome_Home);
        m.onexit();
        assertEquals(2, DBa.load(Globala.db.bdd_path).launches);
        m.dispose();
    }
}
