package org.garlefen.analysis.Interface;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

/**
 * Cell copy and paste for the editable tables, with the clipboard text in the spreadsheet form:
 * cells separated by tabs, rows by new lines.
 */
public class TableUtils {

    /**
     * Key handler of a JTable. Ctrl+C copies the selected cells; Ctrl+V writes the clipboard into
     * the editable cells from the selected cell on (cells past the table's end are dropped). Only
     * the key press acts, so a table may pass both its pressed and released events.
     */
    public static void TableKeyPressed(KeyEvent evt) {
        if (evt.getID() != KeyEvent.KEY_PRESSED || !evt.isControlDown() || !(evt.getSource() instanceof JTable)) return;
        JTable table = (JTable) evt.getSource();
        if (evt.getKeyCode() == KeyEvent.VK_C) {
            int[] rows = table.getSelectedRows();
            int[] cols = table.getSelectedColumns();
            StringBuilder txt = new StringBuilder();
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < cols.length; j++) {
                    Object v = table.getValueAt(rows[i], cols[j]);
                    txt.append(v == null ? "" : v.toString());
                    if (j < cols.length - 1) txt.append("\t");
                }
                txt.append("\n");
            }
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(txt.toString()), null);
            evt.consume();
        }
        if (evt.getKeyCode() == KeyEvent.VK_V) {
            int row0 = table.getSelectedRow();
            int col0 = table.getSelectedColumn();
            if (row0 < 0 || col0 < 0) return;
            String txt;
            try {
                txt = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                return;
            }
            if (table.isEditing()) table.getCellEditor().cancelCellEditing();
            String[] lines = txt.split("\r?\n");
            for (int i = 0; i < lines.length && row0 + i < table.getRowCount(); i++) {
                String[] cells = lines[i].split("\t", -1);
                for (int j = 0; j < cells.length && col0 + j < table.getColumnCount(); j++) {
                    if (table.isCellEditable(row0 + i, col0 + j)) table.setValueAt(cells[j], row0 + i, col0 + j);
                }
            }
            evt.consume();
        }
    }
}
