/*
 * Builds a two-level tab panel for choosing an instrument or a part, and passes each choice to the
 * shared editor object ClassLoadera.g.mainf.IM. The outer Tabs pane switches between the
 * instrument table and the inner PartTabs pane, whose six tables each list the parts of one slot.
 * Every tab change and every key or mouse release runs a handler. That handler first returns early
 * while loaded is false or IM.is_calc is set. It then writes menu_edit, menu_edit_inst or
 * InstrumentPartList and calls refresh or refresh_Edit_InstPart. selectedPartList maps a PartTabs
 * index to its table, so the order of that array and the order of the tabs must stay the same.
 */
package org.garlefen.analysis.Interface;

import javax.swing.JTable;

import org.garlefen.ClassLoadera;

/**
 * Left panel of the instrument maker's edit view: an "Instruments" tab with InstrumentList and a
 * "Parts" tab with one list per part slot. As in InstrumentMaker_Optim_Diff_W, each tab change or
 * row choice is written into a field of ClassLoadera.g.mainf.IM and followed by a refresh, and
 * this panel keeps none of that state itself. Column 0 of every list holds the index into
 * Globala.db.Inst or Globala.db.InstPart, shrunk to zero width.
 */
public class InstrumentMaker_EditIP_W extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_EditIP_W
     */
    public InstrumentMaker_EditIP_W() {
        // Creates every table, tab and listener. Each listener can fire from here on, which is why
        // the guard flag is still false at this point.
        initComponents();
        // Set only after initComponents, because adding the first tab of each pane fires a change
        // event that must be ignored.
        loaded = true;
    }

    /**
     * Every handler tests this flag before anything else and returns at once while it is false.
     * The field is public, so code outside this panel can also read or change it.
     */
    public boolean loaded = false;

    /**
     * The part list of the tab chosen in PartTabs, in the slot order of the tabs.
     */
    public JTable selectedPartList() {
        // A new array is built on each call. Its order is Mouthpiece, Leadpipe, Cyl1, Valves,
        // Cyl2, Bell, the same order in which initComponents adds the tabs. For example, a
        // selected index of 3 gives ValvesList.
        JTable[] lists = new JTable[] {
                MouthpieceList, LeadpipeList, Cyl1List, ValvesList, Cyl2List, BellList
        };
        // This is valid only once all six tabs exist. On an empty pane getSelectedIndex returns -1
        // and the array access would throw. The handlers avoid that case by returning while loaded
        // is false.
        return lists[PartTabs.getSelectedIndex()];
    }

    /**
     * Builds the panel's widget tree in one pass: the outer Tabs pane, the instrument table on its
     * first tab, and the PartTabs pane with one table per slot on its second tab.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Every component is created before any is configured, so listeners and addTab calls can
        // refer to panes that are not yet filled.
        Tabs = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        InstrumentList = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        PartTabs = new javax.swing.JTabbedPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        MouthpieceList = new javax.swing.JTable();
        jScrollPane3 = new javax.swing.JScrollPane();
        LeadpipeList = new javax.swing.JTable();
        jScrollPane4 = new javax.swing.JScrollPane();
        Cyl1List = new javax.swing.JTable();
        jScrollPane5 = new javax.swing.JScrollPane();
        ValvesList = new javax.swing.JTable();
        jScrollPane6 = new javax.swing.JScrollPane();
        Cyl2List = new javax.swing.JTable();
        jScrollPane7 = new javax.swing.JScrollPane();
        BellList = new javax.swing.JTable();

        // BorderLayout with Tabs in the CENTER makes the tab pane fill the whole 300 by 462
        // preferred area.
        setPreferredSize(new java.awt.Dimension(300, 462));
        setLayout(new java.awt.BorderLayout());

        Tabs.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Any switch between the Instruments and Parts tabs goes to TabsStateChanged. That
        // includes the change fired when the first tab is added, which the loaded flag drops.
        Tabs.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                TabsStateChanged(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        // Clicking a header sorts the rows. Handlers still find the right entry because
        // JTable.getValueAt takes view indices and converts them to model indices.
        InstrumentList.setAutoCreateRowSorter(true);
        InstrumentList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Six String columns. Column 0 has an empty title and holds the database index as text.
        // The other five are shown to the user.
        InstrumentList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type", "Type2", "Type3", "Type4"
                }
        ) {
            // Because every column is declared as String, the row sorter compares text, so numbers
            // in these columns sort by their characters.
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // All cells are read-only, so a click only selects a row and never opens an editor.
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Turning on column selection while row selection stays on gives cell selection.
        // getSelectedRow still reports the row, and that is all the handlers use.
        InstrumentList.setColumnSelectionAllowed(true);
        // Fixed column order keeps the hidden index in view column 0, which is where
        // InstrumentListChosen reads it.
        InstrumentList.getTableHeader().setReorderingAllowed(false);
        // Mouse and key releases both lead to the same choice routine.
        InstrumentList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                InstrumentListMouseReleased(evt);
            }
        });
        InstrumentList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                InstrumentListKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(InstrumentList);
        // Restricts column selection to a single contiguous range.
        InstrumentList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // The model always has six columns here, so this check always passes.
        if (InstrumentList.getColumnModel().getColumnCount() > 0) {
            // Setting minimum, preferred and maximum width to 0 hides the index column while
            // keeping it in the model and readable by getValueAt. All three are needed: if only
            // the preferred width were 0, the column could still be widened.
            InstrumentList.getColumnModel().getColumn(0).setMinWidth(0);
            InstrumentList.getColumnModel().getColumn(0).setPreferredWidth(0);
            InstrumentList.getColumnModel().getColumn(0).setMaxWidth(0);
        }

        // The table sits in a scroll pane so long lists scroll instead of stretching the panel.
        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Tab 0 is the instrument view (menu_edit 0) and tab 1 the part view (menu_edit 1).
        Tabs.addTab("Instruments", jPanel1);

        // jPanel2 holds only PartTabs, which fills it.
        jPanel2.setLayout(new java.awt.BorderLayout());

        PartTabs.setFont(new java.awt.Font("Open Sans", 0, 12)); // NOI18N
        // Scroll layout keeps the six slot tabs on a single row with arrows, instead of wrapping
        // them into several rows in a 300 pixel wide panel.
        PartTabs.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        // Switching slot tabs goes to PartTabsStateChanged. The changes fired while the six tabs
        // are being added are dropped by the loaded flag.
        PartTabs.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                PartTabsStateChanged(evt);
            }
        });

        MouthpieceList.setAutoCreateRowSorter(true);
        MouthpieceList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        // Part tables have five columns, one fewer than the instrument table: the hidden index and
        // four shown columns. The hidden index points into the part database rather than the
        // instrument database.
        MouthpieceList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type2", "Type3", "Type4"
                }
        ) {
            // As for the instrument table, every column is text and every cell is read-only.
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        MouthpieceList.setColumnSelectionAllowed(true);
        MouthpieceList.getTableHeader().setReorderingAllowed(false);
        // Both event kinds pass MouthpieceList to PartListChosen, so a keyboard move and a click
        // choose the same way.
        MouthpieceList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                MouthpieceListMouseReleased(evt);
            }
        });
        MouthpieceList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                MouthpieceListKeyReleased(evt);
            }
        });
        jScrollPane2.setViewportView(MouthpieceList);
        MouthpieceList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Hides the index column exactly as in the instrument table.
        if (MouthpieceList.getColumnModel().getColumnCount() > 0) {
            MouthpieceList.getColumnModel().getColumn(0).setMinWidth(0);
            MouthpieceList.getColumnModel().getColumn(0).setPreferredWidth(0);
            MouthpieceList.getColumnModel().getColumn(0).setMaxWidth(0);
        }

        // The tab order must match selectedPartList.
        PartTabs.addTab("Mouthpiece", jScrollPane2);

        // Same setup as MouthpieceList; only the table and its handlers differ.
        LeadpipeList.setAutoCreateRowSorter(true);
        LeadpipeList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        LeadpipeList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type2", "Type3", "Type4"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        LeadpipeList.setColumnSelectionAllowed(true);
        LeadpipeList.getTableHeader().setReorderingAllowed(false);
        LeadpipeList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                LeadpipeListMouseReleased(evt);
            }
        });
        LeadpipeList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                LeadpipeListKeyReleased(evt);
            }
        });
        jScrollPane3.setViewportView(LeadpipeList);
        LeadpipeList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        if (LeadpipeList.getColumnModel().getColumnCount() > 0) {
            LeadpipeList.getColumnModel().getColumn(0).setMinWidth(0);
            LeadpipeList.getColumnModel().getColumn(0).setPreferredWidth(0);
            LeadpipeList.getColumnModel().getColumn(0).setMaxWidth(0);
        }

        // The tab order must match selectedPartList.
        PartTabs.addTab("Leadpipe", jScrollPane3);

        // Same setup as MouthpieceList.
        Cyl1List.setAutoCreateRowSorter(true);
        Cyl1List.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        Cyl1List.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type2", "Type3", "Type4"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        Cyl1List.setColumnSelectionAllowed(true);
        Cyl1List.getTableHeader().setReorderingAllowed(false);
        Cyl1List.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                Cyl1ListMouseReleased(evt);
            }
        });
        Cyl1List.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                Cyl1ListKeyReleased(evt);
            }
        });
        jScrollPane4.setViewportView(Cyl1List);
        Cyl1List.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        if (Cyl1List.getColumnModel().getColumnCount() > 0) {
            Cyl1List.getColumnModel().getColumn(0).setMinWidth(0);
            Cyl1List.getColumnModel().getColumn(0).setPreferredWidth(0);
            Cyl1List.getColumnModel().getColumn(0).setMaxWidth(0);
        }

        // The tab order must match selectedPartList.
        PartTabs.addTab("Cyl1", jScrollPane4);

        // Same setup as MouthpieceList.
        ValvesList.setAutoCreateRowSorter(true);
        ValvesList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        ValvesList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type2", "Type3", "Type4"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        ValvesList.setColumnSelectionAllowed(true);
        ValvesList.getTableHeader().setReorderingAllowed(false);
        ValvesList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                ValvesListMouseReleased(evt);
            }
        });
        ValvesList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                ValvesListKeyReleased(evt);
            }
        });
        jScrollPane5.setViewportView(ValvesList);
        ValvesList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        if (ValvesList.getColumnModel().getColumnCount() > 0) {
            ValvesList.getColumnModel().getColumn(0).setMinWidth(0);
            ValvesList.getColumnModel().getColumn(0).setPreferredWidth(0);
            ValvesList.getColumnModel().getColumn(0).setMaxWidth(0);
        }

        // The tab order must match selectedPartList.
        PartTabs.addTab("Valves", jScrollPane5);

        // Same setup as MouthpieceList.
        Cyl2List.setAutoCreateRowSorter(true);
        Cyl2List.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        Cyl2List.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type2", "Type3", "Type4"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        Cyl2List.setColumnSelectionAllowed(true);
        Cyl2List.getTableHeader().setReorderingAllowed(false);
        Cyl2List.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                Cyl2ListMouseReleased(evt);
            }
        });
        Cyl2List.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                Cyl2ListKeyReleased(evt);
            }
        });
        jScrollPane6.setViewportView(Cyl2List);
        Cyl2List.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        if (Cyl2List.getColumnModel().getColumnCount() > 0) {
            Cyl2List.getColumnModel().getColumn(0).setMinWidth(0);
            Cyl2List.getColumnModel().getColumn(0).setPreferredWidth(0);
            Cyl2List.getColumnModel().getColumn(0).setMaxWidth(0);
        }

        // The tab order must match selectedPartList.
        PartTabs.addTab("Cyl2", jScrollPane6);

        // Same setup as MouthpieceList.
        BellList.setAutoCreateRowSorter(true);
        BellList.setFont(new java.awt.Font("Open Sans", 0, 14)); // NOI18N
        BellList.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {
                        "", "Name", "Type2", "Type3", "Type4"
                }
        ) {
            Class[] types = new Class[] {
                    java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[] {
                    false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        BellList.setColumnSelectionAllowed(true);
        BellList.getTableHeader().setReorderingAllowed(false);
        BellList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                BellListMouseReleased(evt);
            }
        });
        BellList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                BellListKeyReleased(evt);
            }
        });
        jScrollPane7.setViewportView(BellList);
        BellList.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        if (BellList.getColumnModel().getColumnCount() > 0) {
            BellList.getColumnModel().getColumn(0).setMinWidth(0);
            BellList.getColumnModel().getColumn(0).setPreferredWidth(0);
            BellList.getColumnModel().getColumn(0).setMaxWidth(0);
        }

        // The tab order must match selectedPartList.
        PartTabs.addTab("Bell", jScrollPane7);

        // The part slot pane fills the second outer tab.
        jPanel2.add(PartTabs, java.awt.BorderLayout.CENTER);

        Tabs.addTab("Parts", jPanel2);

        // Tabs is the only child, so it takes the whole panel.
        add(Tabs, java.awt.BorderLayout.CENTER);
    }// </editor-fold>

    /**
     * Dropped while IM.is_calc is set, like the tab changes of InstrumentMaker_Optim_Diff_W. On the
     * "Parts" tab the part list of the chosen slot becomes IM.InstrumentPartList, the list the add
     * and delete buttons of InstrumentMaker_EditIP_N work on.
     */
    private void TabsStateChanged(javax.swing.event.ChangeEvent evt) {
        // Drops the change events fired while the tabs are being added during construction.
        if (loaded == false)
            return;
        // While IM.is_calc is set, a tab switch changes neither IM's fields nor its view.
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;

        // Tabs has exactly two tabs, so any index other than 0 means the Parts tab.
        if (Tabs.getSelectedIndex() == 0) {
            ClassLoadera.g.mainf.IM.menu_edit = 0;
        }
        else {
            ClassLoadera.g.mainf.IM.menu_edit = 1;
            // The table of the slot tab currently shown becomes the target list. For example, if
            // the Parts tab opens while Bell is selected in PartTabs, the list becomes BellList.
            ClassLoadera.g.mainf.IM.InstrumentPartList = selectedPartList();
        }
        // refresh runs only after menu_edit and InstrumentPartList are set, so it sees the new
        // mode.
        ClassLoadera.g.mainf.IM.refresh();
    }

    /**
     * A slot with no chosen row closes the part editing (refresh_Edit_InstPart sets -1).
     */
    private void PartTabsStateChanged(javax.swing.event.ChangeEvent evt) {
        // Same two guards as TabsStateChanged, for the same reasons.
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        // The newly shown slot table becomes IM's target list first. Then refresh_Edit_InstPart is
        // given that same table to read its chosen row.
        ClassLoadera.g.mainf.IM.InstrumentPartList = selectedPartList();
        ClassLoadera.g.mainf.IM.refresh_Edit_InstPart(selectedPartList());
    }

    /**
     * Key and mouse releases both update the choice, so arrow-key moves count as well as clicks.
     * A release with no row chosen changes nothing.
     */
    private void InstrumentListKeyReleased(java.awt.event.KeyEvent evt) {
        // Delegates to the shared choice routine; the event itself is not used.
        InstrumentListChosen();
    }

    private void InstrumentListMouseReleased(java.awt.event.MouseEvent evt) {
        // Same routine as for key releases.
        InstrumentListChosen();
    }

    private void InstrumentListChosen() {
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        // A negative row means nothing is selected, so nothing changes.
        if (ClassLoadera.g.mainf.IM.InstrumentList.getSelectedRow() < 0)
            return;
        // Choosing an instrument switches to the instrument view even if menu_edit held another
        // value.
        ClassLoadera.g.mainf.IM.menu_edit = 0;
        // Reads column 0 of the selected view row from IM.InstrumentList and parses it as an int.
        // For example, a row whose hidden cell holds "4" sets menu_edit_inst to 4. Text that is
        // not an integer makes Integer.parseInt throw NumberFormatException.
        ClassLoadera.g.mainf.IM.menu_edit_inst = Integer.parseInt(ClassLoadera.g.mainf.IM.InstrumentList.getValueAt(ClassLoadera.g.mainf.IM.InstrumentList.getSelectedRow(), 0).toString());
        ClassLoadera.g.mainf.IM.refresh();
    }

    /**
     * refresh_Edit_InstPart reads the chosen row of the list and opens that part, or closes the
     * part editing when no row is chosen.
     */
    private void PartListChosen(JTable list) {
        // Same guards as the tab handlers. While they hold, a key or click in a part table is
        // ignored.
        if (loaded == false)
            return;
        if (ClassLoadera.g.mainf.IM.is_calc)
            return;
        // The table just used becomes the target list, so a click on another slot's table also
        // retargets IM.
        ClassLoadera.g.mainf.IM.InstrumentPartList = list;
        ClassLoadera.g.mainf.IM.refresh_Edit_InstPart(list);
    }

    /**
     * Each of the twelve handlers below passes its own table to PartListChosen. The event objects
     * are not used.
     */
    private void MouthpieceListKeyReleased(java.awt.event.KeyEvent evt) {
        PartListChosen(MouthpieceList);
    }

    private void MouthpieceListMouseReleased(java.awt.event.MouseEvent evt) {
        PartListChosen(MouthpieceList);
    }

    private void LeadpipeListKeyReleased(java.awt.event.KeyEvent evt) {
        PartListChosen(LeadpipeList);
    }

    private void LeadpipeListMouseReleased(java.awt.event.MouseEvent evt) {
        PartListChosen(LeadpipeList);
    }

    private void Cyl1ListKeyReleased(java.awt.event.KeyEvent evt) {
        PartListChosen(Cyl1List);
    }

    private void Cyl1ListMouseReleased(java.awt.event.MouseEvent evt) {
        PartListChosen(Cyl1List);
    }

    private void ValvesListKeyReleased(java.awt.event.KeyEvent evt) {
        PartListChosen(ValvesList);
    }

    private void ValvesListMouseReleased(java.awt.event.MouseEvent evt) {
        PartListChosen(ValvesList);
    }

    private void Cyl2ListKeyReleased(java.awt.event.KeyEvent evt) {
        PartListChosen(Cyl2List);
    }

    private void Cyl2ListMouseReleased(java.awt.event.MouseEvent evt) {
        PartListChosen(Cyl2List);
    }

    private void BellListKeyReleased(java.awt.event.KeyEvent evt) {
        PartListChosen(BellList);
    }

    private void BellListMouseReleased(java.awt.event.MouseEvent evt) {
        PartListChosen(BellList);
    }

    // Variables declaration - do not modify
    public javax.swing.JTable BellList;
    public javax.swing.JTable Cyl1List;
    public javax.swing.JTable Cyl2List;
    public javax.swing.JTable InstrumentList;
    public javax.swing.JTable LeadpipeList;
    public javax.swing.JTable MouthpieceList;
    /**
     * Its selected index is what selectedPartList maps to a table, so tabs must not be added,
     * removed or reordered without changing that array.
     */
    public javax.swing.JTabbedPane PartTabs;
    /**
     * Index 0 corresponds to menu_edit 0 and index 1 to menu_edit 1, as TabsStateChanged maps
     * them.
     */
    public javax.swing.JTabbedPane Tabs;
    public javax.swing.JTable ValvesList;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    // End of variables declaration
}
