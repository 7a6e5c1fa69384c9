/*
 * Five gray panels act as the buttons Add / Copy, Delete, Export, Export all and Import. Each gets
 * a mouse-press listener in initComponents and a QButton style in the constructor. Each handler
 * passes the press on to the matching method of ClassLoadera.g.mainf.IM after two checks: loaded,
 * which the constructor sets last, must be true, and IM.is_calc must be false. loaded is the only
 * state the bar keeps.
 */
package org.garlefen.analysis.Interface;

import org.garlefen.ClassLoadera;

/**
 * Button bar of the instrument edit view. Each button calls the InstrumentMaker method of the
 * same name; those methods read the rows chosen in InstrumentList.
 */
public class InstrumentMaker_EditI_N extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_EditI_N
     */
    public InstrumentMaker_EditI_N() {
        // The five panels exist only after initComponents, so it has to run before the QButton
        // calls.
        initComponents();
        Image_Util.QButton(Add, 1);
        Image_Util.QButton(Delete, 1);
        Image_Util.QButton(Export, 1);
        Image_Util.QButton(ExportAll, 1);
        Image_Util.QButton(Import, 1);
        // Set last, so a handler acts only on a fully built and styled bar.
        loaded = true;
    }

    /**
     * False during construction; every handler returns at once until it turns true.
     */
    public boolean loaded = false;

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        Add = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        Delete = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        Export = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        ExportAll = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        Import = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();

        // Not opaque, so the parent's background shows between the buttons.
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(700, 50));
        // In one row the five 130-pixel panels with 10-pixel gaps need 10 + 5 × (130 + 10) = 710
        // pixels; when the bar is narrower than that, FlowLayout moves the last panels to a next
        // row.
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 5));

        // All five panels get the same gray and the same 130 × 40 size, so they look alike.
        Add.setBackground(new java.awt.Color(204, 204, 204));
        Add.setPreferredSize(new java.awt.Dimension(130, 40));
        // The action runs on mouse press, not on click, so it fires before the button is released.
        Add.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                AddMousePressed(evt);
            }
        });
        Add.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Add / Copy");
        // BorderLayout.CENTER stretches the label over the whole panel, so the text sits in the
        // middle.
        Add.add(jLabel1, java.awt.BorderLayout.CENTER);

        add(Add);

        Delete.setBackground(new java.awt.Color(204, 204, 204));
        Delete.setPreferredSize(new java.awt.Dimension(130, 40));
        Delete.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                DeleteMousePressed(evt);
            }
        });
        Delete.setLayout(new java.awt.BorderLayout());

        jLabel2.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Delete");
        Delete.add(jLabel2, java.awt.BorderLayout.CENTER);

        add(Delete);

        Export.setBackground(new java.awt.Color(204, 204, 204));
        Export.setPreferredSize(new java.awt.Dimension(130, 40));
        Export.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                ExportMousePressed(evt);
            }
        });
        Export.setLayout(new java.awt.BorderLayout());

        jLabel3.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("Export");
        Export.add(jLabel3, java.awt.BorderLayout.CENTER);

        add(Export);

        ExportAll.setBackground(new java.awt.Color(204, 204, 204));
        ExportAll.setPreferredSize(new java.awt.Dimension(130, 40));
        ExportAll.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                ExportAllMousePressed(evt);
            }
        });
        ExportAll.setLayout(new java.awt.BorderLayout());

        jLabel4.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText("Export all");
        ExportAll.add(jLabel4, java.awt.BorderLayout.CENTER);

        add(ExportAll);

        Import.setBackground(new java.awt.Color(204, 204, 204));
        Import.setPreferredSize(new java.awt.Dimension(130, 40));
        Import.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                ImportMousePressed(evt);
            }
        });
        Import.setLayout(new java.awt.BorderLayout());

        jLabel5.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel5.setText("Import");
        Import.add(jLabel5, java.awt.BorderLayout.CENTER);

        add(Import);
    }// </editor-fold>

    /**
     * The presses are dropped while a calculation runs, as in InstrumentMaker_Optim_Diff_W.
     */
    private void AddMousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        // While a calculation runs, IM.is_calc is true and the press is dropped without a message.
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        // Which instrument is copied is decided inside add_Instrument from the list selection;
        // this handler passes nothing.
        ClassLoadera.g.mainf.IM.add_Instrument();
    }

    /**
     * Same two checks as AddMousePressed; only the IM method called differs.
     */
    private void DeleteMousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        ClassLoadera.g.mainf.IM.delete_Instrument();
    }

    private void ExportMousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        ClassLoadera.g.mainf.IM.exportInst();
    }

    private void ExportAllMousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        // Like the other handlers, this passes no arguments; IM works out what to export itself.
        ClassLoadera.g.mainf.IM.exportInstAll();
    }

    private void ImportMousePressed(java.awt.event.MouseEvent evt) {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        ClassLoadera.g.mainf.IM.importInst();
    }

    // Variables declaration - do not modify
    public javax.swing.JPanel Add;
    public javax.swing.JPanel Delete;
    public javax.swing.JPanel Export;
    public javax.swing.JPanel ExportAll;
    public javax.swing.JPanel Import;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    // End of variables declaration
}
