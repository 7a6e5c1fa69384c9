package org.garlefen.analysis.Interface;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.garlefen.Globala;

/**
 * Editable list of the preferences in Globala.db.pref: one row per public field of Preferencesa
 * and of the classes it extends (a field that Preferencesa declares again is listed once, as
 * Preferencesa's). An edited value is written into its field and the database is saved; a value
 * that does not read as the field's type leaves the field as it was.
 */
public class Settings extends javax.swing.JPanel {

    /**
     * Creates new form Settings
     */
    public Settings() {
        initComponents();
        refresh();
    }

    /**
     * Field shown on each row, in row order.
     */
    public Field[] fields;
    /**
     * Set while refresh fills the table, so the table's own changes are not taken as edits.
     */
    public boolean is_refresh = false;

    public void refresh() {
        is_refresh = true;
        ArrayList<Field> list = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Class<?> c = Globala.db.pref.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !names.contains(f.getName())
                        && (f.getType().isPrimitive() || f.getType() == String.class)) {
                    list.add(f);
                    names.add(f.getName());
                }
            }
        }
        fields = list.toArray(new Field[0]);

        DefaultTableModel model = (DefaultTableModel) SettingsList.getModel();
        model.setRowCount(0);
        for (Field f : fields) {
            try {
                model.addRow(new Object[]{f.getName(), String.valueOf(f.get(Globala.db.pref))});
            } catch (IllegalAccessException e) {
                model.addRow(new Object[]{f.getName(), ""});
            }
        }
        is_refresh = false;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        SettingsList = new javax.swing.JTable();

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 1, 18)); // NOI18N
        jLabel1.setText("Settings (double-click a value to change it)");
        jLabel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(jLabel1, java.awt.BorderLayout.NORTH);

        SettingsList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        SettingsList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "Setting", "Value"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        SettingsList.getTableHeader().setReorderingAllowed(false);
        SettingsList.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        SettingsList.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {
            public void tableChanged(javax.swing.event.TableModelEvent evt) {
                SettingsListTableChanged(evt);
            }
        });
        jScrollPane1.setViewportView(SettingsList);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes the edited value into its field, hands the preferences to the library's copy (as
     * ClassLoadera.init does at start) and saves the database.
     */
    private void SettingsListTableChanged(TableModelEvent evt) {
        if (is_refresh || evt.getType() != TableModelEvent.UPDATE || evt.getColumn() != 1) return;
        int row = evt.getFirstRow();
        Field f = fields[row];
        String text = SettingsList.getModel().getValueAt(row, 1).toString().trim();
        try {
            if (f.getType() == boolean.class) {
                if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) throw new NumberFormatException(text);
                f.setBoolean(Globala.db.pref, Boolean.parseBoolean(text));
            }
            else if (f.getType() == int.class) f.setInt(Globala.db.pref, Integer.parseInt(text));
            else if (f.getType() == double.class) f.setDouble(Globala.db.pref, Double.parseDouble(text));
            else f.set(Globala.db.pref, text);
        } catch (NumberFormatException | IllegalAccessException e) {
            Globala.db.warning("Setting " + f.getName() + " not changed: " + text);
        }
        org.garlefen.lib.ClassLoader.g.db.pref.replace(Globala.db.pref);
        Globala.db.save();
        // Shows the values as they are now, a rejected one back at its old value.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JTable SettingsList;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
