package org.garlefen.analysis.Interface;

import javax.swing.BoxLayout;
import javax.swing.table.DefaultTableModel;

import org.garlefen.ClassLoadera;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;

/**
 * Edits one part of ClassLoadera.g.db.InstPart: its names and its bore table, with the drawing of
 * the bore above the table. Edits go straight into the part, so every fingering that holds the
 * same part object follows them. The table has the columns of InstrumentPart.toInstrumentCSV and
 * is read back through InstrumentPart.fromCSV, the way a part file is imported.
 */
public class InstrumentMaker_EditIP_C extends javax.swing.JPanel {

    /**
     * Index into ClassLoadera.g.db.InstPart.
     */
    public int part = 0;

    public InstrumentPart ip;

    public InstrumentMaker_PNG PNG;

    /**
     * Stays false until the constructor ends, so filling the table and the fields does not write
     * back into the part.
     */
    public boolean loaded = false;

    public InstrumentMaker_EditIP_C(int part) {
        initComponents();

        this.part = part;
        ip = ClassLoadera.g.db.InstPart[part];

        PNG = new InstrumentMaker_PNG(ip);
        NC.removeAll();
        NC.setLayout(new BoxLayout(NC, BoxLayout.PAGE_AXIS));
        NC.add(PNG);

        load();

        loaded = true;
    }

    /**
     * Fills the fields and the table from the part. The rows are the segment lines of
     * toInstrumentCSV, after its two header lines; twenty blank rows follow to type new segments.
     */
    public void load() {
        type.setText(ip.type);
        name.setText(ip.name);
        type2.setText(ip.type2);
        type3.setText(ip.type3);
        type4.setText(ip.type4);

        DefaultTableModel model2 = (DefaultTableModel) InstrumentPartList1.getModel();
        int rcnt2 = model2.getRowCount();
        for (int i = 0; i < rcnt2; i++) {
            model2.removeRow(0);
        }

        String[] li = ip.toInstrumentCSV().split("\n");
        for (int i = 2; i < li.length; i++) {
            // The limit -1 keeps the empty trailing cells, so every row has all eleven columns.
            model2.addRow(li[i].split(";", -1));
        }
        for (int k = 0; k < 20; k++) {
            model2.addRow(new Object[]{null, null, null, null, null, null, null, null, null, null, null});
        }

        refreshPaint();
    }

    /**
     * Builds the part file text from the fields and the table and reads it back with
     * InstrumentPart.fromCSV. Rows with an empty L cell are left out.
     */
    public InstrumentPart instrumentFromTable() {
        DefaultTableModel model2 = (DefaultTableModel) InstrumentPartList1.getModel();

        String CSV = ip.toInstrumentCSV().split("\n")[0] + "\n" + ip.toInstrumentCSV().split("\n")[1] + "\n";
        for (int i = 0; i < model2.getRowCount(); i++) {
            if (model2.getValueAt(i, 0) == null || model2.getValueAt(i, 0).toString().trim().length() < 1) {
                continue;
            }
            for (int j = 0; j < model2.getColumnCount(); j++) {
                if (j > 0) {
                    CSV += ";";
                }
                if (model2.getValueAt(i, j) != null) {
                    CSV += model2.getValueAt(i, j).toString().trim();
                }
            }
            CSV += "\n";
        }
        return InstrumentPart.fromCSV(CSV);
    }

    /**
     * The new bore replaces the part's body; with no segment row left the body becomes null.
     */
    public void refreshTable() {
        if (!loaded) {
            return;
        }
        InstrumentPart ii = instrumentFromTable();
        if (ii != null) {
            ip.body = ii.body;
        }
        refreshPaint();
    }

    /**
     * Writes the name fields into the part and refreshes the part lists, which show them.
     */
    public void refreshNames() {
        if (!loaded) {
            return;
        }
        ip.name = name.getText();
        ip.type2 = type2.getText();
        ip.type3 = type3.getText();
        ip.type4 = type4.getText();
        if (ClassLoadera.g.mainf.IM.InstrumentPartList != null) {
            ClassLoadera.g.mainf.IM.refresh_InstrumentPartList(ClassLoadera.g.mainf.IM.InstrumentPartList);
        }
    }

    public void refreshPaint() {
        if (ip.body != null) {
            Ltotal.setText(String.format("%.2f", ip.body.total_L()));
        } else {
            Ltotal.setText("0");
        }
        PNG.ip = ip;
        PNG.refresh();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        N = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        type = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        name = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        type2 = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        type3 = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        type4 = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        Ltotal = new javax.swing.JLabel();
        NC = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        InstrumentPartList1 = new javax.swing.JTable();

        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        N.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Type:");
        jPanel1.add(jLabel1);

        type.setFont(new java.awt.Font("Open Sans", 1, 12)); // NOI18N
        type.setText("Mouthpiece");
        jPanel1.add(type);

        jLabel2.setText("   Name:");
        jPanel1.add(jLabel2);

        name.setColumns(12);
        name.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        jPanel1.add(name);

        jLabel3.setText("Type2:");
        jPanel1.add(jLabel3);

        type2.setColumns(10);
        type2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        jPanel1.add(type2);

        jLabel4.setText("Type3:");
        jPanel1.add(jLabel4);

        type3.setColumns(10);
        type3.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        jPanel1.add(type3);

        jLabel5.setText("Type4:");
        jPanel1.add(jLabel5);

        type4.setColumns(10);
        type4.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameKeyReleased(evt);
            }
        });
        jPanel1.add(type4);

        jLabel6.setText("   L total:");
        jPanel1.add(jLabel6);

        Ltotal.setText("0");
        jPanel1.add(Ltotal);

        N.add(jPanel1, java.awt.BorderLayout.NORTH);

        NC.setPreferredSize(new java.awt.Dimension(541, 150));
        NC.setLayout(new java.awt.BorderLayout());
        N.add(NC, java.awt.BorderLayout.CENTER);

        add(N, java.awt.BorderLayout.NORTH);

        InstrumentPartList1.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // The columns follow the segment lines of InstrumentPart.toInstrumentCSV.
        InstrumentPartList1.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "L", "d1", "d2", "BezT", "BezP", "L_search", "L_type", "d1_search", "d1_type", "d2_search", "d2_type"
                }
        ) {
            Class[] types = new Class[]{
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class,
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        InstrumentPartList1.setColumnSelectionAllowed(true);
        InstrumentPartList1.getTableHeader().setReorderingAllowed(false);
        InstrumentPartList1.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {
            public void tableChanged(javax.swing.event.TableModelEvent evt) {
                InstrumentPartList1TableChanged(evt);
            }
        });
        InstrumentPartList1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                InstrumentPartList1KeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(InstrumentPartList1);
        InstrumentPartList1.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>

    private void nameKeyReleased(java.awt.event.KeyEvent evt) {
        refreshNames();
    }

    /**
     * Every change of a cell, typed or pasted, rebuilds the bore.
     */
    private void InstrumentPartList1TableChanged(javax.swing.event.TableModelEvent evt) {
        refreshTable();
    }

    /**
     * The key is passed to TableUtils for copy and paste of cells, as in the Table tab of
     * InstrumentMaker_Optim_Diff_C.
     */
    private void InstrumentPartList1KeyPressed(java.awt.event.KeyEvent evt) {
        TableUtils.TableKeyPressed(evt);
    }

    // Variables declaration - do not modify
    public javax.swing.JTable InstrumentPartList1;
    public javax.swing.JLabel Ltotal;
    public javax.swing.JPanel N;
    public javax.swing.JPanel NC;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JTextField name;
    public javax.swing.JLabel type;
    public javax.swing.JTextField type2;
    public javax.swing.JTextField type3;
    public javax.swing.JTextField type4;
    // End of variables declaration
}
