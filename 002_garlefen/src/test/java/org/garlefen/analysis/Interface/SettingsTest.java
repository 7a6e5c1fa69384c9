package org.garlefen.analysis.Interface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.garlefen.ClassLoadera;
import org.garlefen.DBa;
import org.garlefen.Globala;
import org.junit.jupiter.api.Test;

public class SettingsTest {

    @Test
    public void editedSettingsAreKeptInTheDatabase() throws Exception {
        ClassLoadera.init();
        Settings s = new Settings();
        DefaultTableModel model = (DefaultTableModel) s.SettingsList.getModel();
        // measurement_means is Preferencesa's own, log_file inherited
        List<String> names = Arrays.stream(s.fields).map(Field::getName).toList();
        int means = names.indexOf("measurement_means");
        int log = names.indexOf("log_file");

        // edits on the event thread, where Settings refreshes the table after each
        SwingUtilities.invokeAndWait(() -> model.setValueAt("7", means, 1));
        SwingUtilities.invokeAndWait(() -> model.setValueAt("true", log, 1));
        // a value that is no number, or no true/false, leaves the field as it was
        SwingUtilities.invokeAndWait(() -> model.setValueAt("seven", means, 1));
        SwingUtilities.invokeAndWait(() -> model.setValueAt("yes", log, 1));

        DBa saved = DBa.load(Globala.db.bdd_path);
        assertEquals(7, saved.pref.measurement_means);
        assertTrue(saved.pref.log_file);
    }
}
