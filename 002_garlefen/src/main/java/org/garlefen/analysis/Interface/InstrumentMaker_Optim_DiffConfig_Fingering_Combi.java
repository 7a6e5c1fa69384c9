/*
 * Shows one fingering beside a second one it is compared against. The display has summary labels,
 * two part drawings, a part table, a results table and paired graphs. Each graph pair shows the
 * change against the second fingering and the distance to the wanted values. The constructor calls
 * fixFMPQAV on both fingerings and fills the labels, and refresh then queues the two table fillers
 * and the graphs on the Swing event thread; paint also redraws the graphs on every repaint. The
 * arrays from getFMPQAV, getDiffsFMPQAVWanted, getDiffFCMPQAV and getFMPQAVNotes are read by fixed
 * row index, so their row layouts and the results table rows must stay in step. Selecting rows in
 * the part table rebuilds an instrument from just those rows and draws it in the lower view.
 */
package org.garlefen.analysis.Interface;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.util.FastMath;
import org.garlefen.ClassLoadera;
import org.garlefen.lib.InstrumentMaker.InstrumentFingering;
import org.garlefen.lib.InstrumentMaker.InstrumentPart;
import org.garlefen.lib.InstrumentMaker.InstrumentPartList;

public class InstrumentMaker_Optim_DiffConfig_Fingering_Combi extends javax.swing.JPanel {
    /**
     * Fingering whose values fill every label, table and graph; all "Distance" figures come from
     * it.
     */
    public InstrumentFingering insf;
    /**
     * Fingering used only as the reference for the "Change" rows and graphs, through
     * getDiffFCMPQAV(insf, insfa).
     */
    public InstrumentFingering insfa;
    public DefaultTableModel tableModel;
    /**
     * Results table model, built once on the first refresh_table2 run and reused afterwards, so
     * its column count is fixed by the preference value read at that moment.
     */
    public DefaultTableModel tableModel2;
    /**
     * Upper drawing in the Part List tab; it keeps the whole instrument given at construction.
     */
    public InstrumentMaker_PNG CN1;
    /**
     * Lower drawing in the Part List tab; it starts with the whole instrument, and its ip is
     * replaced by instrumentFromSelect whenever part-table rows are selected with the mouse or
     * keys.
     */
    public InstrumentMaker_PNG CN2;

    /** Creates the panel comparing the fingering inst with the fingering insta */
    public InstrumentMaker_Optim_DiffConfig_Fingering_Combi(InstrumentFingering inst,InstrumentFingering insta) {
        // Runs first, because every label, panel and table written below is created in
        // initComponents.
        initComponents();

        insf=inst;
        insfa=insta;
        // Both fingerings go through fixFMPQAV before any getFMPQAV call here or in refresh_graphs
        // and refresh_table2 reads their values.
        insf.fixFMPQAV();
        insfa.fixFMPQAV();

        // The same InstrumentPart feeds both drawings, so until the user selects rows the two
        // views show the same instrument.
        InstrumentPart inp = insf.getAllPartsMS();


       // The holder panels are emptied before the new drawing is added, which keeps a single
       // drawing in each BorderLayout slot.
       NN2.removeAll();
       CN1=new InstrumentMaker_PNG(inp);
       NN2.add(CN1);
       CN1.refresh();

       NC.removeAll();
       CN2=new InstrumentMaker_PNG(inp);
       NC.add(CN2);
       CN2.refresh();


        // In the FMPQAV array, row 4 holds the area and row 5 the volume, and only their first
        // entry is shown; for example, an area of 1234.56789 is displayed as "1234.5679 mm2".
        double re[][]=insf.getFMPQAV();




        Area.setText(String.format("%.4f", re[4][0])+" mm2");
        Volume.setText(String.format("%.4f", re[5][0])+" mm3");
        
        // A negative QualityMSValue selects the second branch: qual then shows the plain
        // QualityValue, qualNoMS shows -1, and both slide-free labels get a single fixed colour.
        if (insf.QualityMSValue>=0){
        // Rounding to two decimals goes through a long: 12.3456 becomes 1234.56, which rounds to
        // 1235 and is divided back to 12.35.
        qual.setText(Double.toString( FastMath.round(insf.QualityMSValue*100)/100.0 ));
        qualNoMS.setText(Double.toString( FastMath.round(insf.QualityValue*100)/100.0 ));

        // The colour of the slide-free quality depends on the size of MS_BestRatio. A ratio of 0.5
        // keeps the first colour and 0.8 or -0.8 switches to the second. At 0.99 or beyond, or
        // -0.99 or below, the third colour applies, because the later test overwrites the earlier
        // one.
        Color c=Color.decode("#0fa400");
        if (insf.MS_BestRatio<=-0.75 || insf.MS_BestRatio>=0.75) { c=Color.decode("#ff9600"); }
        if (insf.MS_BestRatio<=-0.99 || insf.MS_BestRatio>=0.99) { c=Color.decode("#ff0000");}
        qualNoMSL.setForeground(c);
        qualNoMS.setForeground(c);
        } else {
        qual.setText(Double.toString( FastMath.round(insf.QualityValue*100)/100.0 ));
        qualNoMS.setText(Integer.toString(-1));
         Color c=Color.decode("#00d2ff");
        qualNoMSL.setForeground(c);
        qualNoMS.setForeground(c);
        }
    // L best is rounded to three decimals, for example 123.45678 becomes 123.457, while L min and
    // L max are printed as they are.
    jLabel14.setText("L min: "+Double.toString( insf.MS_L0)
            +"    L best: "+Double.toString( FastMath.round(insf.MS_Lbest*1000)/1000.0)
            +"     L max: "+Double.toString( insf.MS_L1));
    jLabel23.setText("Ratio: "+Double.toString( insf.MS_BestRatio));
        // The tables and graphs are filled only now, after all the labels have been set.
        refresh();
    }
    /**
     * The graphs are rebuilt after the normal painting on every repaint, so each repaint
     * recomputes the three value arrays in refresh_graphs.
     */
    @Override
     public void paint(java.awt.Graphics g) {
         super.paint(g);
         refresh_graphs();
     }
/**
 * The name label is set straight away. The table and graph work is queued to run later on the
 * event thread, and the two table fillers each queue their own work again, so they finish after
 * this call returns.
 */
public void refresh(){
     name.setText(insf.name);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh_table();
                refresh_table2();
                refresh_graphs();
            }
        });

 }

  /**
   * Draws four pairs of graphs, each pair split into a "Change" series against the second
   * fingering and a "Distance" series against the wanted values. Row 0 is shown in cents, row 2 in
   * dB, row 3 in degrees and row 4 as PFactor (5c). Row 1 gets no graph.
   */
  public void refresh_graphs(){
        double re[][]=insf.getDiffsFMPQAVWanted();
        double ret[][]=insf.getFMPQAV();
        double ret2[][]=insfa.getFMPQAV();
        // The change arrays are computed fresh from both fingerings on each call, so the graphs
        // follow any change to insfa as soon as the panel repaints.
        double re2[][]=InstrumentFingering.getDiffFCMPQAV(ret, ret2);

      double ret1[][]=new double[4][Math.min( ret[0].length,ClassLoadera.g.db.pref.number_max_of_resonance)];
      // The change series are cut to at most number_max_of_resonance entries. With 10 computed
      // resonances and a maximum of 8, re3 has 8 columns per row.
      double re3[][]=new double[6][Math.min( re2[0].length,ClassLoadera.g.db.pref.number_max_of_resonance)];

      for (int i=0;i<ret1.length;i++) for (int j=0;j<ret1[i].length;j++) if (i<ret.length && j<ret[i].length ) ret1[i][j]=ret[i][j] ; else ret1[i][j]=0;

     // Copies the change rows into re3, using 0 wherever re2 has no such row or column. For
     // example, a row of re2 with only 5 entries gives zeros in columns 5 to 7 of an 8-column re3.
     // The distance series re are passed to the graphs uncut.
     for (int i=0;i<re3.length;i++) for (int j=0;j<re3[i].length;j++) if (i<re2.length && j<re2[i].length ) re3[i][j]=re2[i][j] ; else re3[i][j]=0;

        
        // The true flag is passed only for the two cents graphs. The title number is the rounded
        // global value of insf, and it appears on both the Change and the Distance graph of each
        // pair.
        InstrumentMaker.refresh_Graph(C6, re3[0], "Change (Cents): "+Double.toString( FastMath.round(insf.GlobalMSFrequenciesValue *100)/100.0),true);
        InstrumentMaker.refresh_Graph(C7, re[0], "Distance (Cents): "+Double.toString( FastMath.round(insf.GlobalMSFrequenciesValue *100)/100.0),true);

        // The dB, degree and PFactor pairs follow the same pattern with the flag false, using rows
        // 2, 3 and 4 of the two arrays.
        InstrumentMaker.refresh_Graph(C8, re3[2], "Change (dB): "+Double.toString( FastMath.round(insf.GlobalMSMagnitudesValue *100)/100.0),false);
        InstrumentMaker.refresh_Graph(C9, re[2], "Distance (dB): "+Double.toString( FastMath.round(insf.GlobalMSMagnitudesValue *100)/100.0),false);

        InstrumentMaker.refresh_Graph(C10, re3[3], "Change (deg): "+Double.toString( FastMath.round(insf.GlobalMSPhasesValue *100)/100.0),false);
        InstrumentMaker.refresh_Graph(C11, re[3], "Distance (deg): "+Double.toString( FastMath.round(insf.GlobalMSPhasesValue *100)/100.0),false);

        InstrumentMaker.refresh_Graph(C12, re3[4], "Change (5c): "+Double.toString( FastMath.round(insf.GlobalMSMagnitudesPFactorsValue *100)/100.0),false);
        InstrumentMaker.refresh_Graph(C13, re[4], "Distance (5c): "+Double.toString( FastMath.round(insf.GlobalMSMagnitudesPFactorsValue *100)/100.0),false);

    }

     /**
      * Rebuilds the part table from the linked part list of insf. A part with a non-empty name
      * first gets a header row, with three blank spacer rows before it unless it is the first
      * part. Each part then adds one data row, and 20 blank rows are appended at the end.
      */
     public void refresh_table() {
        //refresh the table
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                 int nb=0;
                 // A null body leaves nb at 0, so the table ends up holding only the 20 trailing
                 // blank rows.
                 InstrumentPartList ipl =insf.getAllPartsMS().body;
               if (ipl!=null) {nb=ipl.number();}
               DefaultTableModel model2= ((DefaultTableModel) ParamsList.getModel() );
               // Removing row 0 once for each existing row empties the model while keeping its
               // columns and its editable flags.
               int rcnt2=model2.getRowCount();for (int i = 0; i < rcnt2; i++) model2.removeRow(0);
               InstrumentPartList ipl2=ipl;
               // The loop runs nb times along the I1 links, so number() must not be larger than
               // the length of the chain, or ipl2 becomes null inside the loop.
               for (int i=0;i<nb;i++){
                 // new chapter
                 if (ipl2.name!=null && ipl2.name.length()>0){
                         // The name must split on ";" into at least six fields, because st[0] to
                         // st[5] are all read. String.split drops trailing empty fields, so a name
                         // ending in ";" gives fewer fields.
                         String st[]=ipl2.name.split(";");
                        if (i!=0) for (int k=0;k<3;k++) model2.addRow(new Object[]{null,null,null,null,null,"",null,"",null,"",null});
                      // DefaultTableModel cuts every added row to the model's five columns. This
                      // header row therefore shows "InstrumentPart" followed by st[0] to st[3],
                      // and the spacer rows' extra values are dropped as well.
                      model2.addRow(new Object[]{"InstrumentPart",st[0],st[1],st[2],st[3],st[4],st[5]});
                }
                   //fill
               model2.addRow(new Object[]{ipl2.L== -1 ? null : ipl2.L,
                   ipl2.d1== -1 ? null : ipl2.d1,
                   ipl2.d2== -1 ? null : ipl2.d2,
                   ipl2.BezierType== 0 ? null : ipl2.BezierType,
                   ipl2.BezierPoints== 0 ? null : ipl2.BezierPoints
                 });
                // The data row just added shows a blank cell for an L, d1 or d2 of -1 and for a
                // Bezier value of 0. A part with L of -1 therefore has an empty first cell, and
                // instrumentFromSelect skips such a row.
                ipl2=ipl2.I1;
               }
               // Additionnal line...
               for (int i=0;i<20;i++) model2.addRow(new Object[]{null,null,null,null,null,"",null,"",null,"",null});

            }
        });
    }



     /**
      * Fills the results table on the event thread. Rows 1 to 5 hold the changes against insfa,
      * rows 8 to 12 the differences to the wanted values, and rows 14 to 17 the computed values.
      * Rows 19 to 21 hold the note names and row 23 holds the area and volume figures.
      */
     public void refresh_table2() {
        //refresh the table
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

        // Built only when tableModel2 is still null. Later runs write into the same rows and leave
        // cells untouched where there is no new data, so those cells keep what an earlier run put
        // there.
        if (tableModel2==null){
        tableModel2=new DefaultTableModel(new String[]{"Resonance"},0);
        // At least six numbered columns are made because row 23 writes to columns 1 to 6, whatever
        // the resonance maximum is. With a maximum of 4, the table still gets columns 1 to 6.
        for (int i=0;i<FastMath.max(6,ClassLoadera.g.db.pref.number_max_of_resonance) ;i++) tableModel2.addColumn(Integer.toString(i+1));
        // Row order fixes the indices used below: 0 to 6 are the change block, 7 to 13 the wanted
        // block, 14 to 18 the values block, 19 to 22 the note block and 23 the area and volume
        // row.
        tableModel2.addRow(new String[]{"Changes"});
        tableModel2.addRow(new String[]{"Freq. Difference (Cents)"});
        tableModel2.addRow(new String[]{"Freq. Difference (Hz)"});
        tableModel2.addRow(new String[]{"Magn. Difference"});
        tableModel2.addRow(new String[]{"Phases Difference"});
        tableModel2.addRow(new String[]{"PFactor Difference"});
        tableModel2.addRow(new String[]{""});
        tableModel2.addRow(new String[]{"Wanted value differences"});
        tableModel2.addRow(new String[]{"Freq. Difference (Cents)"});
        tableModel2.addRow(new String[]{"Freq. Difference (Hz)"});
        tableModel2.addRow(new String[]{"Magn. Difference"});
        tableModel2.addRow(new String[]{"Phases Difference"});
        tableModel2.addRow(new String[]{"PFactor Difference"});
        tableModel2.addRow(new String[]{""});
        tableModel2.addRow(new String[]{"Frequencies (Hz)"});
        tableModel2.addRow(new String[]{"Magnitudes (dB)"});
        tableModel2.addRow(new String[]{"Phases (deg)"});
        tableModel2.addRow(new String[]{"PFactor (5c)"});
        tableModel2.addRow(new String[]{""});
        tableModel2.addRow(new String[]{"Note"});
        tableModel2.addRow(new String[]{"Octave"});
        tableModel2.addRow(new String[]{"Cents"});
        tableModel2.addRow(new String[]{""});
        tableModel2.addRow(new String[]{"Area, Volume, Change Area,Change Volume, Diff Area, Diff Volume"});
        }

        // The model is reattached on every run, so this table always shows tableModel2 whatever
        // model initComponents gave it.
        CalcList.setModel(tableModel2);

        // getFMPQAVNotes takes the a3 preference and returns strings. Rows 0 to 3 are the values,
        // 4 and 5 are area and volume, and 6 to 8 are the note, octave and cents.
        String re[][]=insf.getFMPQAVNotes(ClassLoadera.g.db.pref.a3);
        double re_diff[][]=insf.getDiffsFMPQAVWanted();
        double re_diff2[][]=InstrumentFingering.getDiffFCMPQAV(insf.getFMPQAV(),insfa.getFMPQAV());

       

        CalcList.setColumnSelectionAllowed(true);



      
        // Columns 1 and 2 of row 23 take the area and volume. The two diff arrays keep area and
        // volume in rows 5 and 6, one row later than in the FMPQAV array.
        CalcList.getModel().setValueAt(re[4][0], 23, 1);
        CalcList.getModel().setValueAt(re[5][0], 23, 2);

        // Columns 3 and 4 take the change in area and volume against insfa, and columns 5 and 6
        // take the difference to the wanted area and volume.
        CalcList.getModel().setValueAt(re_diff2[5][0], 23, 3);
        CalcList.getModel().setValueAt(re_diff2[6][0], 23, 4);


        CalcList.getModel().setValueAt(re_diff[5][0], 23, 5);
        CalcList.getModel().setValueAt(re_diff[6][0], 23, 6);
                
        

       String st;

       int origine=0;

        // Each numbered column i+1 is filled only when both the notes array and the
        // wanted-difference array have an entry i. Columns past the shorter of the two keep their
        // earlier contents.
        for (int i=0;i< tableModel2.getColumnCount()-1;i++){
          if (re[0]!=null &&re[0].length>i &&
             re_diff[0]!=null &&re_diff[0].length>i){
              // Row 18 between the values and the notes stays blank, which is why the note rows
              // use offsets 5 to 7 and not 4 to 6.
              origine=14; //notes values

              CalcList.getModel().setValueAt(re[0][i], origine+0, i+1);
              CalcList.getModel().setValueAt(re[1][i], origine+1, i+1);
              CalcList.getModel().setValueAt(re[2][i], origine+2, i+1);
              CalcList.getModel().setValueAt(re[3][i], origine+3, i+1);
              CalcList.getModel().setValueAt(re[6][i], origine+5, i+1);
              CalcList.getModel().setValueAt(re[7][i], origine+6, i+1);
              CalcList.getModel().setValueAt(re[8][i], origine+7, i+1);

              origine=1; // changes against the other fingering
              // A difference of exactly 0.0 is shown as an empty cell. Negative zero prints as
              // "-0.0" and is therefore still shown.
              st=Double.toString(re_diff2[0][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+0, i+1);
              st=Double.toString(re_diff2[1][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+1, i+1);
              st=Double.toString(re_diff2[2][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+2, i+1);
              st=Double.toString(re_diff2[3][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+3, i+1);
              st=Double.toString(re_diff2[4][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+4, i+1);



              // Offset 8 lands on the second block, just under the "Wanted value differences"
              // heading at row 7.
              origine=8; // differences to the wanted values
              st=Double.toString(re_diff[0][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+0, i+1);
              st=Double.toString(re_diff[1][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+1, i+1);
              st=Double.toString(re_diff[2][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+2, i+1);
              st=Double.toString(re_diff[3][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+3, i+1);
              st=Double.toString(re_diff[4][i]); if (st.equals("0.0")) st="";
              CalcList.getModel().setValueAt(st ,  origine+4, i+1);


          }
        }






            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel Area;
    public javax.swing.JPanel C0;
    public javax.swing.JPanel C1;
    public javax.swing.JPanel C10;
    public javax.swing.JPanel C11;
    public javax.swing.JPanel C12;
    public javax.swing.JPanel C13;
    public javax.swing.JPanel C14;
    public javax.swing.JPanel C2;
    public javax.swing.JPanel C3;
    public javax.swing.JPanel C4;
    public javax.swing.JPanel C5;
    public javax.swing.JPanel C6;
    public javax.swing.JPanel C7;
    public javax.swing.JPanel C8;
    public javax.swing.JPanel C9;
    /**
     * Results table; its model is replaced by tableModel2 on the first refresh_table2 run.
     */
    public javax.swing.JTable CalcList;
    private javax.swing.JScrollPane ConfigList;
    private javax.swing.JScrollPane ConfigList1;
    public javax.swing.JPanel N;
    private javax.swing.JPanel NC;
    private javax.swing.JPanel NN;
    private javax.swing.JPanel NN2;
    /**
     * Part table written by refresh_table; its selected rows drive instrumentFromSelect.
     */
    public javax.swing.JTable ParamsList;
    public javax.swing.JPanel S;
    private javax.swing.JLabel Volume;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JLabel name;
    private javax.swing.JLabel name1;
    private javax.swing.JLabel name4;
    private javax.swing.JLabel qual;
    private javax.swing.JLabel qualNoMS;
    private javax.swing.JLabel qualNoMSL;
    // End of variables declaration//GEN-END:variables
    private void initComponents() {//GEN-BEGIN:initComponents

        S = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        name = new javax.swing.JLabel();
        qual = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        name1 = new javax.swing.JLabel();
        Volume = new javax.swing.JLabel();
        Area = new javax.swing.JLabel();
        name4 = new javax.swing.JLabel();
        qualNoMSL = new javax.swing.JLabel();
        qualNoMS = new javax.swing.JLabel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        C2 = new javax.swing.JPanel();
        N = new javax.swing.JPanel();
        NN = new javax.swing.JPanel();
        NN2 = new javax.swing.JPanel();
        NC = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        ConfigList = new javax.swing.JScrollPane();
        ParamsList = new javax.swing.JTable();
        C3 = new javax.swing.JPanel();
        ConfigList1 = new javax.swing.JScrollPane();
        CalcList = new javax.swing.JTable();
        jLabel6 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        C0 = new javax.swing.JPanel();
        C6 = new javax.swing.JPanel();
        C7 = new javax.swing.JPanel();
        C1 = new javax.swing.JPanel();
        C8 = new javax.swing.JPanel();
        C9 = new javax.swing.JPanel();
        C4 = new javax.swing.JPanel();
        C10 = new javax.swing.JPanel();
        C11 = new javax.swing.JPanel();
        C5 = new javax.swing.JPanel();
        C12 = new javax.swing.JPanel();
        C13 = new javax.swing.JPanel();
        C14 = new javax.swing.JPanel();
        jLabel23 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();

        // A width of 0 lets the enclosing container size the panel horizontally, while the height
        // is held at 300.
        setMinimumSize(new java.awt.Dimension(0, 300));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(0, 300));
        // The panel stacks its content vertically; S, holding the header labels and the tabs, is
        // its only child.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));

        S.setPreferredSize(new java.awt.Dimension(0, 300));
        S.setLayout(new java.awt.BorderLayout());

        name.setText("jLabel1");

        qual.setText("100.00%");

        jLabel8.setText("Quality distance:");

        jLabel5.setText("Name:");

        name1.setText("Area:");

        Volume.setText("100%");

        Area.setText("100%");

        name4.setText("Volume:");

        qualNoMSL.setText("Quality distance (without slide):");

        qualNoMS.setText("100.00%");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(name, javax.swing.GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel8)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(qual, javax.swing.GroupLayout.PREFERRED_SIZE, 103, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(qualNoMSL)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(qualNoMS, javax.swing.GroupLayout.PREFERRED_SIZE, 103, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(name1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Area)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(name4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Volume)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(name)
                    .addComponent(jLabel8)
                    .addComponent(qual))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(qualNoMSL)
                        .addComponent(qualNoMS))
                    .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(name1)
                        .addComponent(Volume)
                        .addComponent(Area)
                        .addComponent(name4))))
        );

        // Header labels sit above the tabbed pane inside S.
        S.add(jPanel3, java.awt.BorderLayout.NORTH);

        jTabbedPane1.setMinimumSize(new java.awt.Dimension(0, 300));
        jTabbedPane1.setPreferredSize(new java.awt.Dimension(575, 300));

        C2.setLayout(new java.awt.BorderLayout());

        N.setLayout(new java.awt.BorderLayout());

        NN.setPreferredSize(new java.awt.Dimension(10, 100));
        NN.setLayout(new java.awt.BorderLayout());

        // NN2 holds the upper drawing CN1 at 100 pixels high. NC fills the rest of N and holds the
        // lower drawing CN2.
        NN2.setPreferredSize(new java.awt.Dimension(661, 100));
        NN2.setLayout(new java.awt.BorderLayout());
        NN.add(NN2, java.awt.BorderLayout.CENTER);

        N.add(NN, java.awt.BorderLayout.NORTH);

        NC.setPreferredSize(new java.awt.Dimension(541, 100));
        NC.setLayout(new java.awt.BorderLayout());
        N.add(NC, java.awt.BorderLayout.CENTER);

        C2.add(N, java.awt.BorderLayout.NORTH);

        jPanel1.setLayout(new java.awt.BorderLayout());

        ParamsList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Part table model with five columns, all reported as String.
        ParamsList.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "L", "d1", "d2", "BezT", "BezP"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // Only the BezT column can be edited; the other cells are read-only.
            boolean[] canEdit = new boolean [] {
                false, false, false, true, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        ParamsList.setColumnSelectionAllowed(true);
        ParamsList.setMinimumSize(new java.awt.Dimension(0, 0));
        ParamsList.getTableHeader().setReorderingAllowed(false);
        // Releasing the mouse, or a key as registered below, rebuilds the lower drawing from the
        // current selection.
        ParamsList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                ParamsListMouseReleased(evt);
            }
        });
        ParamsList.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                ParamsListPropertyChange(evt);
            }
        });
        ParamsList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                ParamsListKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                ParamsListKeyReleased(evt);
            }
        });
        ConfigList.setViewportView(ParamsList);
        // Only the column selection is limited to one interval. Rows can still be picked in any
        // combination, and instrumentFromSelect reads them.
        ParamsList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        jPanel1.add(ConfigList, java.awt.BorderLayout.CENTER);

        C2.add(jPanel1, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Part List", C2);

        CalcList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Placeholder model with a single column. refresh_table2 swaps in tableModel2 before any
        // result is written.
        CalcList.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Resonance"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        CalcList.setColumnSelectionAllowed(true);
        CalcList.setMinimumSize(new java.awt.Dimension(0, 0));
        CalcList.getTableHeader().setReorderingAllowed(false);
        CalcList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                CalcListMouseReleased(evt);
            }
        });
        CalcList.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                CalcListPropertyChange(evt);
            }
        });
        CalcList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                CalcListKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                CalcListKeyReleased(evt);
            }
        });
        ConfigList1.setViewportView(CalcList);
        CalcList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // Three notes in one fixed colour above the results table, about how accurate the
        // computing methods are.
        jLabel6.setForeground(new java.awt.Color(200, 0, 0));
        jLabel6.setText("Absolute values are not really accurate with TM and Mult methods (~50-100 cents).");

        jLabel9.setForeground(new java.awt.Color(200, 0, 0));
        jLabel9.setText("FEM is slower but more accurate (~5-10 cents).");

        jLabel11.setForeground(new java.awt.Color(200, 0, 0));
        jLabel11.setText("Quick methods allow you to see the trends well.");

        javax.swing.GroupLayout C3Layout = new javax.swing.GroupLayout(C3);
        C3.setLayout(C3Layout);
        C3Layout.setHorizontalGroup(
            C3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(C3Layout.createSequentialGroup()
                .addGroup(C3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addGroup(C3Layout.createSequentialGroup()
                        .addComponent(jLabel11)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel9)))
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(ConfigList1)
        );
        C3Layout.setVerticalGroup(
            C3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(C3Layout.createSequentialGroup()
                .addComponent(jLabel6)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(C3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(jLabel9))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ConfigList1, javax.swing.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Results", C3);

        // Each graph tab lays its two panels side by side in a one-row grid, with the change graph
        // first and the distance graph second, matching the pairs drawn in refresh_graphs.
        C0.setLayout(new java.awt.GridLayout(1, 0));

        javax.swing.GroupLayout C6Layout = new javax.swing.GroupLayout(C6);
        C6.setLayout(C6Layout);
        C6Layout.setHorizontalGroup(
            C6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C6Layout.setVerticalGroup(
            C6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C0.add(C6);

        javax.swing.GroupLayout C7Layout = new javax.swing.GroupLayout(C7);
        C7.setLayout(C7Layout);
        C7Layout.setHorizontalGroup(
            C7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C7Layout.setVerticalGroup(
            C7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C0.add(C7);

        jTabbedPane1.addTab("Tuning (Cents)", C0);

        C1.setLayout(new java.awt.GridLayout(1, 0));

        javax.swing.GroupLayout C8Layout = new javax.swing.GroupLayout(C8);
        C8.setLayout(C8Layout);
        C8Layout.setHorizontalGroup(
            C8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C8Layout.setVerticalGroup(
            C8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C1.add(C8);

        javax.swing.GroupLayout C9Layout = new javax.swing.GroupLayout(C9);
        C9.setLayout(C9Layout);
        C9Layout.setHorizontalGroup(
            C9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C9Layout.setVerticalGroup(
            C9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C1.add(C9);

        jTabbedPane1.addTab("Magnitude", C1);

        C4.setLayout(new java.awt.GridLayout(1, 0));

        javax.swing.GroupLayout C10Layout = new javax.swing.GroupLayout(C10);
        C10.setLayout(C10Layout);
        C10Layout.setHorizontalGroup(
            C10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C10Layout.setVerticalGroup(
            C10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C4.add(C10);

        javax.swing.GroupLayout C11Layout = new javax.swing.GroupLayout(C11);
        C11.setLayout(C11Layout);
        C11Layout.setHorizontalGroup(
            C11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C11Layout.setVerticalGroup(
            C11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C4.add(C11);

        jTabbedPane1.addTab("Phase", C4);

        C5.setLayout(new java.awt.GridLayout(1, 0));

        javax.swing.GroupLayout C12Layout = new javax.swing.GroupLayout(C12);
        C12.setLayout(C12Layout);
        C12Layout.setHorizontalGroup(
            C12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C12Layout.setVerticalGroup(
            C12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C5.add(C12);

        javax.swing.GroupLayout C13Layout = new javax.swing.GroupLayout(C13);
        C13.setLayout(C13Layout);
        C13Layout.setHorizontalGroup(
            C13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        C13Layout.setVerticalGroup(
            C13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 457, Short.MAX_VALUE)
        );

        C5.add(C13);

        jTabbedPane1.addTab("PFactor", C5);

        jLabel23.setText("jLabel14");

        jLabel14.setText("jLabel14");

        javax.swing.GroupLayout C14Layout = new javax.swing.GroupLayout(C14);
        C14.setLayout(C14Layout);
        C14Layout.setHorizontalGroup(
            C14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(C14Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(C14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel14)
                    .addComponent(jLabel23))
                .addContainerGap(481, Short.MAX_VALUE))
        );
        C14Layout.setVerticalGroup(
            C14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(C14Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel14)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel23)
                .addContainerGap())
        );

        // Holds only the two slide labels that the constructor fills with the L range and the best
        // ratio.
        jTabbedPane1.addTab("Main Slide", C14);

        S.add(jTabbedPane1, java.awt.BorderLayout.CENTER);
        jTabbedPane1.getAccessibleContext().setAccessibleName("Main Slide");
        jTabbedPane1.getAccessibleContext().setAccessibleDescription("");

        add(S);
    }//GEN-END:initComponents

    /**
     * Both key events of the results table go to TableUtils.TableKeyPressed, so any key handling
     * for this table lives there.
     */
    private void CalcListKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_CalcListKeyReleased
         TableUtils.TableKeyPressed(evt);
    }//GEN-LAST:event_CalcListKeyReleased

    private void CalcListKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_CalcListKeyPressed
            TableUtils.TableKeyPressed(evt);
    }//GEN-LAST:event_CalcListKeyPressed

    /**
     * No handling is attached to property changes or mouse releases on the results table.
     */
    private void CalcListPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_CalcListPropertyChange

    }//GEN-LAST:event_CalcListPropertyChange

    private void CalcListMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_CalcListMouseReleased

     
    }//GEN-LAST:event_CalcListMouseReleased

    /**
     * Rebuilding on key release lets keyboard selection changes update the lower drawing just as
     * mouse clicks do.
     */
    private void ParamsListKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_ParamsListKeyReleased
        CN2.ip=instrumentFromSelect();
        CN2.refresh();
    }//GEN-LAST:event_ParamsListKeyReleased

    /**
     * Rebuilds an InstrumentPart from the part table's rows and keeps only the parts whose rows
     * are selected. It returns null when nothing is selected or when no selected part survives.
     * Rows are turned into a CSV-like string array, and selected rows are marked with "20" in slot
     * 6. Rows with an empty or "0" first cell are dropped before parsing. After calcAll, parts
     * whose Lt is 20 are copied into a new chain.
     */
    public InstrumentPart instrumentFromSelect(){
        // An empty selection returns null before any parsing, and the caller passes that null on
        // to CN2.
        if (ParamsList==null || ParamsList.getSelectedRows().length<1) return null ;
        int sel[]=ParamsList.getSelectedRows();
        DefaultTableModel model2= ((DefaultTableModel) ParamsList.getModel() );
       int rcnt2=model2.getRowCount();
       
       // Index 0 is left null and table row i goes to index i+1, so the first slot is free ahead
       // of the row data.
       String stCSV[][]=new String[rcnt2+1][];

               for (int i=0;i<rcnt2;i++){
               // Each row gets 11 slots, but only the five table columns and the marker slot 6 are
               // written; the remaining slots stay null.
               stCSV[i+1]=new String[11];
                boolean ok=false;
                for (int k=0;k<sel.length;k++){
                    if (i==sel[k]) ok=true;
                }
                // The "20" in slot 6 is the only sign that a row was selected; the later while
                // loop looks for it as Lt equal to 20.
                if (ok) stCSV[i+1][6]="20";
                   for (int j=0;j<model2.getColumnCount();j++) {
                   if (model2.getValueAt(i, j)!=null) {
                               stCSV[i+1][j]=model2.getValueAt(i, j).toString()+"";
                               } else {
                            stCSV[i+1][j]="";
                   }
                      }

               }
                    // -> create

               int cnt=1;
               // Counting starts at 1 so stCSV2 keeps the same empty slot 0. For example, a header
               // row, a data row with L 10 and a blank row give cnt 3: slot 0, the header and the
               // data row.
               for (int i=1;i<stCSV.length;i++) if (stCSV[i]!=null && stCSV[i][0].length()>=1 && !stCSV[i][0].equals("0")) {
                   cnt++;
               }
               String stCSV2[][]=new String[cnt][];
               cnt=1;
               // The same filter as the counting pass, so the number of copies matches the size
               // given to stCSV2; blank spacer rows and parts with L blank are left out.
               for (int i=1;i<stCSV.length;i++) if (stCSV[i]!=null && stCSV[i][0].length()>=1 && !stCSV[i][0].equals("0")) {
                   stCSV2[cnt]=stCSV[i];
                   cnt++;
               }


            InstrumentPart ii=new InstrumentPart(stCSV2);
            InstrumentPartList i3,i2,i3s;
            i2=ii.body;
            // calcAll runs on the full parsed chain before the filtering, so the cd1 and cd2
            // copied below are those computed with all parts present.
            i2.calcAll();
            
            i3=null;i3s=null;
              cnt=0;
            while (i2!=null){
                // For a part marked as selected, Lt is set back to -1, and a copy made with
                // CopyNoI is appended to a new chain with its d1 and d2 taken from cd1 and cd2.
                // Unmarked parts are skipped, and the original chain is not relinked.
                if (i2.Lt==20){
                   i2.Lt=-1;
                   if (i3==null) {
                       // The first match starts the new chain, and i3s keeps its head for the
                       // return.
                       i3=i2.CopyNoI(); i3s=i3;
                       i3.d1=i2.cd1;
                       i3.d2=i2.cd2;
                   } else
                       {
                       // Later matches hang off the current tail through I1, and the tail moves
                       // forward to each new copy.
                       i3.I1=i2.CopyNoI();
                       i3.I1.d1=i2.cd1;
                       i3.I1.d2=i2.cd2;
                       i3=i3.I1;
                   }
                }
                cnt++;
                i2=i2.I1;
            }
             // The selection may cover only header or blank rows, leaving no marked part, and then
             // null is returned.
             if (i3==null) return null;
            // i3s is the head of the selected parts
            ii.body=i3s;
            // The returned instrument keeps whatever else the parser set on ii, but its body is
            // now only the chain of selected parts.
            return ii;
    }



    private void ParamsListPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_ParamsListPropertyChange

    }//GEN-LAST:event_ParamsListPropertyChange

    /**
     * A mouse release may change the row selection, so the lower drawing is rebuilt from it each
     * time.
     */
    private void ParamsListMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_ParamsListMouseReleased
        CN2.ip=instrumentFromSelect();
        CN2.refresh();
    }//GEN-LAST:event_ParamsListMouseReleased

    /**
     * Key presses on the part table go to TableUtils.TableKeyPressed. The rebuild of the lower
     * drawing waits for the key release handler.
     */
    private void ParamsListKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_ParamsListKeyPressed
        TableUtils.TableKeyPressed(evt);
    }//GEN-LAST:event_ParamsListKeyPressed
}
