/*
 * Swing window that lists the valves of one instrument, taken from
 * `Globala.db.instruments[selected]`, in a read-only table. `refresh` rebuilds the table from that
 * array in array order, so table row i is always `valves[i]`. Add and Edit open a `ValveEdit`
 * window and reload the list once that window is hidden. Delete builds a new array without the
 * chosen valve, saves the database and reloads. All three actions are refused while the instrument
 * has a non-empty `combinations` array.
 */
package org.garlefen.analysis.Interface.old;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.garlefen.ClassLoadera;
import org.garlefen.Globala;
import org.garlefen.analysis.Instrument.Valve;
import org.garlefen.lib.Dates;

public class ValveList extends JFrame {

    // constructor
    
    public ValveList(int selected) {
        // Components must exist before `refresh` runs, because `refresh` writes into `inst_list`
        // and `jLabel1`. `selected` must also be set before `refresh`.
        initComponents();
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/org/garlefen/analysis/Interface/images/GarleFen_2016.png")));
        // assign current instrument
        this.selected = selected;
        // show data
        refresh();
    }
    
    // refresh current data
    
    public void refresh() {
        // The cast holds because `initComponents` installs an anonymous `DefaultTableModel`
        // subclass as the model.
        DefaultTableModel model = (DefaultTableModel) inst_list.getModel();
        int rcnt = model.getRowCount();
        // Always removing index 0, a fixed `rcnt` times, empties the table. `rcnt` is read once
        // because the row count shrinks with each removal; with 3 rows, row 0 is removed three
        // times.
        for(int i=0; i<rcnt; i++) model.removeRow(0);
        // `selected` must be a valid index into `instruments`, or this throws
        // `ArrayIndexOutOfBoundsException` before any rows are added.
        jLabel1.setText(Globala.db.instruments[selected].toString());
        // A null `valves` array leaves the table empty but still shows the instrument label.
        if(Globala.db.instruments[selected].valves!=null) {
            for(int i=0; i<Globala.db.instruments[selected].valves.length; i++) {
                String type = Globala.db.instruments[selected].valves[i].type;
                String fingeringNumber = Globala.db.instruments[selected].valves[i].fingering_number;
                // Numeric fields are shown through `Double.toString`, so a value of 100 appears as
                // "100.0".
                String cents = Double.toString(Globala.db.instruments[selected].valves[i].cents);
                String compensatingValve = Globala.db.instruments[selected].valves[i].compensating_valve;
                String compensatingCents = Double.toString(Globala.db.instruments[selected].valves[i].compensating_cents);
                String creationDate = Dates.toString(Globala.db.instruments[selected].valves[i].creation_date);
                // Rows are appended in array order, and no sorter is set on the table. Edit and
                // Delete depend on this to use the selected row as an index into `valves`.
                model.addRow(new Object[] {type, fingeringNumber, cents, compensatingValve, compensatingCents, creationDate});
            }
        }
    }
    
    // selected instrument Id
    
    public int selected;
    
    // graphic components
    
    private JButton add_instru_btn;
    /**
     * Labelled "Delete" in `initComponents`.
     */
    private JButton jButton3;
    /**
     * Labelled "Edit" in `initComponents`.
     */
    private JButton jButton4;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    /**
     * Holds the valve rows, one per element of the instrument's `valves` array.
     */
    private JTable inst_list;
    
    // automatic code
    
    private void initComponents() {

        add_instru_btn = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jScrollPane1 = new JScrollPane();
        inst_list = new JTable();
        jLabel1 = new JLabel();

        // Closing disposes only this window; the application keeps running.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Valve List");

        add_instru_btn.setText("Add");
        add_instru_btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                add_instru_btnActionPerformed(evt);
            }
        });

        jButton3.setText("Delete");
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Edit");
        jButton4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        inst_list.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Type", "Fingering", "Cents", "Compensating valve", "Compensating cents", "Date"
            }
        ) {
            // Every column is false, so no cell can be edited in place; valves change only through
            // `ValveEdit` or Delete.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
            };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        inst_list.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(inst_list);

        // Placeholder text that `refresh` replaces with the instrument's `toString` result.
        jLabel1.setText("jLabel1");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 673, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(add_instru_btn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton3)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(add_instru_btn)
                    .addComponent(jButton3)
                    .addComponent(jButton4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the window to the preferred sizes above, giving the table area a preferred 673 by
        // 281.
        pack();
    }

    private void add_instru_btnActionPerformed(ActionEvent evt) {
        // Adding a valve is blocked while combinations exist, since they are built from the
        // current slides or valves.
        if(Globala.db.instruments[selected].combinations!=null && Globala.db.instruments[selected].combinations.length!=0) {
            JOptionPane.showMessageDialog(null, "Combinations for this instrument are sets, you must reset them before editing Slides or Valves");
            return;
        }
        // The one-argument constructor is used for a new valve; Edit passes a row index as well.
        ValveEdit f = new ValveEdit(selected);
        f.setVisible(true);
        // The listener is attached after the window is shown. The table reloads only when `f` is
        // no longer visible, so losing focus to another window while `f` is still open does not
        // reload.
        f.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                if(!f.isVisible()) refresh();
            }
            public void windowDeactivated(java.awt.event.WindowEvent e) {
                if(!f.isVisible()) refresh();
            }
        });
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        if(Globala.db.instruments[selected].combinations!=null && Globala.db.instruments[selected].combinations.length!=0) {
            JOptionPane.showMessageDialog(null, "Combinations for this instrument are sets, you must reset them before editing Slides or Valves");
            return;
        }
        // `getSelectedRow` returns -1 when nothing is selected, and then the button does nothing.
        int select = inst_list.getSelectedRow();
        if(select>=0) {
            int dialogButton = JOptionPane.YES_NO_OPTION;
            int dialogResult = JOptionPane.showConfirmDialog (this, "Are you sure to delete?","Delete", dialogButton);
            if(dialogResult==JOptionPane.YES_OPTION) {
                // The copy is one element shorter and skips index `select`. Example with 4 valves
                // and `select` = 1: i=0 goes to slot 0, i=1 is skipped, i=2 goes to slot 1 and i=3
                // goes to slot 2.
                Valve[] valvel = new Valve[Globala.db.instruments[selected].valves.length-1];
                for(int i=0; i<Globala.db.instruments[selected].valves.length; i++) {
                    if(select>i) valvel[i]=Globala.db.instruments[selected].valves[i];
                    if(select<i) valvel[i-1]=Globala.db.instruments[selected].valves[i];
                }
                Globala.db.instruments[selected].valves = valvel;
                // The shortened array is written to the database before the table is rebuilt from
                // it.
                Globala.db.save();
                refresh();
            }
        }
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        if(Globala.db.instruments[selected].combinations!=null && Globala.db.instruments[selected].combinations.length!=0) {
            JOptionPane.showMessageDialog(null, "Combinations for this instrument are sets, you must reset them before editing Slides or Valves");
            return;
        }
        if(inst_list.getSelectedRow()>=0) {
            // The selected row is passed as the valve index, which is valid only because rows
            // mirror `valves` order.
            final ValveEdit f = new ValveEdit(selected, inst_list.getSelectedRow());
            f.setVisible(true);
            // Same reload rule as Add: refresh once the edit window has been hidden.
            f.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    if(!f.isVisible()) refresh();
                }
                public void windowDeactivated(java.awt.event.WindowEvent e) {
                    if(!f.isVisible()) refresh();
                }
            });
        }
    }
}
