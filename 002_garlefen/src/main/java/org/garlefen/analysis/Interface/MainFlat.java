/*
 * Builds and runs the main application window: a frame split into centre, header, left, right and
 * status regions, whose content other screens swap in through the change_* methods. Those methods
 * replace a region's content, set the layout flags and raise the to_refresh request instead of
 * changing visibility themselves. A 300 ms background timer sees the request and runs refresh on
 * the event dispatch thread, which applies the flags, moves right-panel content between E2 and W2b
 * when the screen size toggles, and repaints. The constructor also starts a spinning-logo timer,
 * the update checks and a five-minute task that sends instrument data when statistics are enabled
 * and saves the database; onexit repeats that work when the window closes. State is shared with
 * the rest of the program through Globala.mainf and Globala.db.
 */
package org.garlefen.analysis.Interface;

import java.awt.CardLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.garlefen.ClassLoadera;
import org.garlefen.DBa;
import org.garlefen.Globala;
import org.garlefen.lib.Dates;
import org.garlefen.lib.UsageStats;
import org.garlefen.lib.Utils;
import org.garlefen.lib.math.Crypt;

/**
 * The window is a BorderLayout of five regions inside main_panel: the header Np on top (logo, home
 * button, the N2aa slot, settings and screen toggle, then N2b and its arrow bar N3), Wp on the
 * left (W2a stacked over W2b, arrow bar W3), Ep on the right (arrow bar E3, then E2), the status
 * strip Sp at the bottom and Cp in the centre.
 */
public class MainFlat extends javax.swing.JFrame {
    
    
    /**
     * Aliases through which the change_* methods and refresh_paint reach the five content regions.
     * They point at inner panels, not at the outer BorderLayout regions, so the arrow bars stay
     * out of a content swap. Within this class only E is reassigned after construction, by
     * refresh.
     */
    public JPanel C;
    public JPanel N;
    public JPanel E;
    public JPanel W;
    public JPanel S;
    
    /**
     * Fold state of each side panel, set by the user through its arrow bar. refresh shows the
     * content only while the flag is true, and a hover peek never changes it.
     */
    public boolean N_open = true;
    public boolean E_open = true;
    public boolean W_open = true;
    
    /**
     * Whether the arrow bar of each side is shown. change_center derives these from its
     * SCREEN_SLIDEBAR bit mask, and refresh hides a bar whenever its panel is not in use.
     */
    public boolean N_slidebar = true;
    public boolean E_slidebar = true;
    public boolean W_slidebar = true;
    
    /**
     * Whether each region belongs to the current screen at all, set by change_center from
     * SCREEN_TYPE. A false value hides both the content and the arrow bar, whatever *_open says.
     * Each of the six screen types sets S_panel_vis to true.
     */
    public boolean N_panel_vis = false;
    public boolean E_panel_vis = false;
    public boolean W_panel_vis = false;
    public boolean S_panel_vis = true;
    
    /**
     * large_screen chooses the layout: true keeps the right panel's content in E2 on the right,
     * false moves it into W2b under the left panel. large_screen_done false marks an exchange of
     * content between E2 and W2b that the next refresh still has to perform; it starts true
     * because nothing has moved yet.
     */
    public boolean large_screen_done = true;
    public boolean large_screen = true;
    
    /**
     * timer polls to_refresh every 300 ms and logo_rotate advances the spinning logo every 100 ms.
     * Both are java.util.Timer objects, so their tasks run on background timer threads rather than
     * on the event dispatch thread.
     */
    public java.util.Timer timer;
    public java.util.Timer logo_rotate;
    
    /**
     * logo_wait turns the spinner on; logo_i is the current frame, 0 to 17, as an index into
     * imglogo.
     */
    public boolean logo_wait;
    public int logo_i = 0;
    
    /**
     * Refresh request: any number of change_* calls or mouse entries between two timer ticks set
     * it, and the next tick clears it and runs a single refresh.
     */
    public boolean to_refresh = false;
    
    public  Thread task;
    
    /**
     * Screen types for change_center, each compared with == on its own; they are plain codes, not
     * bits. Each one selects which of the north, left and right regions are in use, and all six
     * keep the status strip on.
     */
    public final static int SCREEN_SIMPLE = 0;
    public final static int SCREEN_SIMPLE_MENU = 3;
    public final static int SCREEN_LEFT = 1;
    public final static int SCREEN_LEFT_RIGHT = 2;
    public final static int SCREEN_LEFT_MENU = 4;
    public final static int SCREEN_LEFT_RIGHT_MENU = 5;
     
    /**
     * Bits for the SCREEN_SLIDEBAR argument of change_center, combined with |: 1 shows the north
     * arrow bar, 2 the left one and 4 the right one. The value 0 is a separate default that shows
     * the left and right bars and hides the north one.
     */
    public final static int SCREEN_SLIDEBAR_SIMPLE = 0;
    public final static int SCREEN_MENU_SLIDEBAR = 1;
    public final static int SCREEN_LEFT_SLIDEBAR = 2;
    public final static int SCREEN_RIGHT_SLIDEBAR = 4;
    
    /**
     * When QM is set and its QM_C panel exists, refresh calls QM.refresh and keeps C_listener
     * attached to QM_C.
     */
    public Quick_Measurement QM = null;
    public InstrumentMaker IM = null;
    
    public MainFlat() {
        
        try{
            // Runs before initComponents, so the components built below use the cross-platform
            // look and feel in place of whatever main selected. If setting it fails, the exception
            // is dropped and the current look and feel stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (javax.swing.UnsupportedLookAndFeelException | ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        
        // Asks Swing to draw text without antialiasing. Both properties are set before
        // initComponents creates any component.
        System.setProperty("awt.useSystemAAFontSettings","off");
        System.setProperty("swing.aatext", "false");
        
        
        initComponents();
        
        // The relative path resolves against this class's package, which is the same images folder
        // that the layout code names with absolute paths.
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/GarleFen_2016.png")));
            
        // Prints the GNU General Public License notice, version 3 or later, to standard output at
        // each start.
        System.out.println("Copyright (C) 2016,2017,2018 GarleFen <contact@garlefen.example>\n\n" +
                            "This program is free software: you can redistribute it and/or modify\n" +
                            "it under the terms of the GNU General Public License as published by\n" +
                            "the Free Software Foundation, either version 3 of the License, or\n" +
                            "(at your option) any later version.\n" +
                            "\n" +
                            "This program is distributed in the hope that it will be useful,\n" +
                            "but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
                            "MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n" +
                            "GNU General Public License for more details.\n" +
                            "\n" +
                            "You should have received a copy of the GNU General Public License\n" +
                            "along with this program.  If not, see <http://www.gnu.org/licenses/>.\n\n" +
                            "Author Sam Sample <contact@garlefen.example>\n\n");
        
        // Init
        Globala.mainf = this;
        
        // These aliases are used by the change_* methods. E starts at E2, inside the outer Ep, and
        // is pointed at E2 or W2b by refresh.
        C = Cp;
        N = N2b;
        E = E2;
        // W targets W2a, the upper half of the left column. W2b below it is reached only through
        // E, and only while the screen is small.
        W = W2a;
        S = Sp;
        
        // Starts in the large layout with no exchange pending, so the first refresh leaves E2 and
        // W2b as they are.
        large_screen = true;
        large_screen_done = true;
        // The refresh poll checks to_refresh after 300 ms and then every 300 ms. refresh touches
        // Swing components, so it is posted to the event dispatch thread with invokeLater instead
        // of running on the timer thread.
        timer = new java.util.Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (to_refresh)
                {
                    // The flag is cleared before posting, so a request made while this refresh
                    // waits in the queue is not lost: it sets the flag again and gets its own
                    // refresh on a later tick. Example: change_center followed by change_north_top
                    // in one event sets the flag twice but causes one refresh within 300 ms.
                    to_refresh = false;
                    javax.swing.SwingUtilities.invokeLater(() -> refresh());
                }
            }
        }, 300, 300);
        
        
        
        // Preloads the 18 frames logo_80_0 to logo_80_17, so the 100 ms task only swaps icons and
        // never reads resources.
        imglogo = new ImageIcon[18];
        for (int i=0;i<18;i++)
        {
            imglogo[i] = new ImageIcon(getClass().getResource("images/rotate_18/logo_80_"+i+".png"));
        }

        
        logo_rotate = new java.util.Timer();
        // Spinner task: while logo_wait is true, each 100 ms tick moves one frame on, so a full
        // turn of 18 frames takes 1.8 s.
        logo_rotate.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (logo_wait)
                {
                    logo_i++;
                    // Wraps after the last frame: from 17, logo_i becomes 18 and then 18 % 18 = 0.
                    logo_i = logo_i % 18;
                    logo.setIcon(imglogo[logo_i]);
                }
            }
        }, 100, 100);
        
        // Both timers are already running at this point; this call leaves the logo on its resting
        // frame until logo_start is called.
        logo_stop();
        
        
        
        
        Image_Util.MButton(change_screen);
        Image_Util.MButton(settings);
        
        Image_Util.MButton(home);
        
        // Counts this start in the database object. The count is written when Globala.db.save
        // runs, either from the five-minute task or from onexit.
        Globala.db.launches++;
        
        // When both log preferences are on, the file named by DBa.logfilename plus .txt is
        // emptied, so this run's log starts fresh.
        if (Globala.db.pref.log_file_overwrite && Globala.db.pref.log_file) Utils.write(DBa.logfilename() + ".txt", "");
        Globala.US.UpdateCheck(Globala.db.pref.UpdateCheck);
        // The preference is passed through, and UpdateCheckMakerInstrument sends nothing when it
        // is false.
        UpdateCheckMakerInstrument(Globala.db.pref.UpdateCheckMakerInstrument);
        // Usage statistics start only when enabled; onexit stops them under the same preference.
        if (Globala.db.pref.send_stats) Globala.US.start();
        
        Globala.db.information("Program started at : "+Dates.toString(Dates.now()));
        
        // A first run shows Welcome_New with the header slot emptied; later runs show Welcome_Home
        // with its header part Welcome_Home_N. Both use SCREEN_SIMPLE, so the side regions stay
        // hidden, and the change appears on the next refresh tick.
        if (Globala.db.pref.first_run)
        {
            change_center(new Welcome_New(),SCREEN_SIMPLE);
            change_north_top(null);
        }
        else
        {
            change_center(new Welcome_Home(),SCREEN_SIMPLE);
            change_north_top(new Welcome_Home_N());
        }
        // Replaces the placeholder text that initComponents put in the status pane with an empty
        // line.
        statut_text("");
        // Set last, after the first screen has been chosen.
        loaded = true;
        
        // Background housekeeping, first run 20 s after start (1000*20 ms) and then every five
        // minutes (1000*60*5 = 300000 ms). With statistics on, it first sends the instruments and
        // instrument parts whose hashes the server has not returned. It then saves the database in
        // every case.
        java.util.Timer timer2 = new java.util.Timer();
        timer2.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (Globala.db.pref.send_stats)
                {
                    sendstatsInstrument();
                    sendstatsInstrumentPart();
                }
                Globala.db.save();
            }
        }, 1000*20, 1000*60*5);
    }
    
    /**
     * Two-step check of the shared instrument list. The first request sends the hash of the list
     * last downloaded. CB, wrapped by UsageStats.dialogCallBackAsk, then makes a second request
     * with download=1, imports the returned CSV through InstrumentMaker.importInstCSV and stores
     * Crypt.hash of that CSV as the new MakerInstrumentHash_OBDatabase, which the next check
     * sends. With updatecheck false, no request is made.
     */
    public void UpdateCheckMakerInstrument(boolean updatecheck){
        String [][] params = new String [][]{{"page","UpdateCheckMakerInstrument"},{"MakerInstrumentHash_OBDatabase",Globala.db.MakerInstrumentHash_OBDatabase}};
        if (updatecheck)
        {
            UsageStats.CallBack CB = new UsageStats.CallBack(){
             @Override
             public void doJob(String dbHash){
                 String [][] params2 = new String [][]{{"page","UpdateCheckMakerInstrument"},{"MakerInstrumentHash_OBDatabase",Globala.db.MakerInstrumentHash_OBDatabase},{"download","1"}};
                 UsageStats.CallBack CB2 = new UsageStats.CallBack(){
                     @Override
                     public void doJob(String dbInst){
                         Globala.db.debug("Instruments downloaded");
                         InstrumentMaker.importInstCSV(dbInst);
                         // The hash is stored after the import, so the following check reports
                         // this exact download as the list held locally.
                         Globala.db.MakerInstrumentHash_OBDatabase = Crypt.hash(dbInst);
                     }
                 };
                 Globala.US.send(CB2,params2);
             }
            };
            Globala.US.send(UsageStats.dialogCallBackAsk(CB),params);
        }
    }
        
        /**
         * Sends each instrument whose CSV the server does not yet know. Every Inst entry is turned
         * into CSV and hashed with Crypt.hash. A hash found in InstHash, the list the server last
         * returned, is skipped; every other entry is appended, followed by INSTRUMENT.SEPARATOR.
         * Example: three instruments, two of whose hashes are in InstHash, put one CSV plus
         * separator in the upload. Returns at once when Inst is null.
         */
        public void sendstatsInstrument()
        {
            if (Globala.db.Inst == null) return;
            //create CSV
            StringBuffer CVS_ = new StringBuffer();
            String [] hashs = new String[Globala.db.Inst.length];
            String csv;
            String hash;
            boolean found;
            for (int i=0;i<Globala.db.Inst.length;i++)
            {
                csv = Globala.db.Inst[i].toCSV();
                hash = Crypt.hash(csv);;
                hashs[i] = hash;
                found=false;
                // With no hash list yet, found stays false and every instrument is queued.
                if (Globala.db.InstHash != null) 
                {
                    for (int ii=0;ii<Globala.db.InstHash.length;ii++)
                    {
                        // The scan goes on after a match; found only records that a match
                        // occurred.
                        if (Globala.db.InstHash[ii].equals(hash))
                        {
                            found = true;
                        }
                    }
                }

                if (!found)
                {
                    CVS_.append(csv+"INSTRUMENT.SEPARATOR");
                }
            }

            String CVS = CVS_.toString();
            
            // Each queued instrument adds the 20-character INSTRUMENT.SEPARATOR, so the text is
            // longer than 3 exactly when at least one instrument was queued. With none queued the
            // string is empty and nothing is sent.
            if (CVS.length() > 3) {
                UsageStats.CallBack CB = new UsageStats.CallBack(){
                 @Override
                 public void doJob(String data){
                     Globala.db.debug(data);
                     String lines [] = data.split("\n");
                     for (int i=0;i<lines.length;i++)
                     {
                        if (lines[i].contains("Hashs;"))
                        {
                            Globala.db.InstHash = lines[i].replace("Hashs;", "").split(";");
                        }
                     }
                 }
                };
                Globala.US.sendCSVNow(CB, new String [][]{{"page","MakerInstrument"}}, CVS);
            }
        }
        
     /**
      * Same upload as sendstatsInstrument, for instrument parts. Each InstPart entry's
      * toInstrumentCSV text is hashed, entries whose hash is in InstPartHash are skipped, and the
      * rest are joined with INSTRUMENTPART.SEPARATOR and sent under page MakerInstrumentPart. A
      * reply line containing Hashs; replaces InstPartHash.
      */
     public void sendstatsInstrumentPart()
        {
            if (Globala.db.InstPart == null) return;
            //create CSV
            StringBuffer CVS_ = new StringBuffer();
            String [] hashs = new String[Globala.db.InstPart.length];
            String csv;
            String hash;
            boolean found;
            for (int i=0;i<Globala.db.InstPart.length;i++)
            {
                csv = Globala.db.InstPart[i].toInstrumentCSV();
                hash = Crypt.hash(csv);;
                hashs[i] = hash;
                found=false;
                if (Globala.db.InstPartHash != null) 
                {
                    for (int ii=0;ii<Globala.db.InstPartHash.length;ii++)
                    {
                        if (Globala.db.InstPartHash[ii].equals(hash))
                        {
                            found = true;
                        }
                    }
                }

                if (!found)
                {
                    CVS_.append(csv+"INSTRUMENTPART.SEPARATOR");
                }
            }

            String CVS = CVS_.toString();
            
            // INSTRUMENTPART.SEPARATOR has 24 characters, so one queued part is enough to pass the
            // length test, and an empty buffer sends nothing.
            if (CVS.length() > 3) {
                UsageStats.CallBack CB = new UsageStats.CallBack(){
                 @Override
                 public void doJob(String data){
                     // As for instruments, the last reply line holding Hashs; sets the list;
                     // without such a line the old list stays.
                     Globala.db.debug(data);
                     String lines [] = data.split("\n");
                     for (int i=0;i<lines.length;i++)
                     {
                        if (lines[i].contains("Hashs;"))
                        {
                            Globala.db.InstPartHash = lines[i].replace("Hashs;", "").split(";");
                            
                        }
                     }
                 }
                };
                Globala.US.sendCSVNow(CB, new String [][]{{"page","MakerInstrumentPart"}}, CVS);
            }
        }
    
    /**
     * Called by formWindowClosing. With statistics on, Globala.US is stopped first and both
     * uploads run one more time through sendCSVNow. The database is then saved whatever the
     * preference, and the stop time is logged.
     */
    public void onexit(){
    
        //Send usage data if statistics are enabled
        if (Globala.db.pref.send_stats) 
        {
            Globala.US.stop();
            sendstatsInstrument();
            sendstatsInstrumentPart();
        }
        Globala.db.save();
        
        Globala.db.information("Program stoped at : "+Dates.toString(Dates.now()));
    }
    
    
    /**
     * Mirrors the two constructor tasks: on an event from timer with to_refresh set it refreshes,
     * and on an event from logo_rotate with logo_wait set it advances the logo. Unlike the
     * constructor task, it loads each frame from its resource instead of taking it from imglogo.
     */
    ActionListener taskPerformer = new ActionListener() {
                            @Override
			    public void actionPerformed(ActionEvent evt) {
                                if (evt.getSource() == timer && to_refresh) 
                                {
                                    to_refresh = false;
                                    refresh();
                                }
				if (evt.getSource() == logo_rotate && logo_wait) 
                                {
                                    logo_i++;
                                    logo_i = logo_i % 18;
                                    logo.setIcon(new ImageIcon(getClass().getResource("images/rotate_18/logo_80_"+logo_i+".png")));
                                }
			    }
		};
    
    
    /**
     * imglogo holds the 18 preloaded spinner frames; loaded becomes true at the end of the
     * constructor.
     */
    public ImageIcon[] imglogo = null;
    public boolean loaded = false;
    
    /**
     * Stops the spinner and shows frame 4, the same resting image that initComponents gives the
     * logo label.
     */
    public void logo_stop()
    {
        logo_wait = false;
        logo.setIcon(new ImageIcon(getClass().getResource("images/rotate_18/logo_80_4.png")));
    }
    
    /**
     * Restarts at frame 4, so the first tick shows frame 5. The icon itself changes only on the
     * next logo_rotate tick, up to 100 ms later.
     */
    public void logo_start()
    {
        logo_i = 4;
        logo_wait = true;
    }
    
    /**
     * Shows text in the status strip as an HTML paragraph with white text on the same green as the
     * window background. The text is inserted as it is, so HTML markup in it is rendered and a br
     * tag breaks the line; an empty string leaves an empty green strip. Hiding and reshowing S
     * makes Swing lay out and paint the strip again.
     */
    public void statut_text(String text)
    {
        S.setVisible(false);
        S.setVisible(true);
        
        String html = "<html>\n" +
                    "  <head>\n" +
                    "\n" +
                    "  </head>\n" +
                    "  <body style=\"color: white; background-color: rgb(0, 137, 70);\">\n" +
                    "    <p style=\"margin: 3px 3px 3px 3px;\">\n"+
                    text+
                    "    </p>\n" +
                    "  </body>\n" +
                    "</html>\n";
        status.setText(html);
    }
    
    /**
     * Any mouse entry into a center component asks for a refresh on the next timer tick. The one
     * listener is taken off first, so each component holds it once however often refresh runs.
     */
    private void add_C_listener()
    {
        Image_Util.removeListenerFromAllComponents(C, C_listener);
        Image_Util.addListenerToAllComponents(C, C_listener);
    }
    
    private final MouseAdapter C_listener = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                to_refresh = true;
            }
            @Override
            public void mouseExited(MouseEvent evt) {
            }
        };
    
    /**
     * Applies the *_panel_vis, *_open and *_slidebar flags, performs a pending E2/W2b exchange,
     * then repaints. Runs from the refresh timer and directly from the arrow and screen-toggle
     * handlers.
     */
    public void refresh()
    {
        // Hiding and reshowing C makes Swing lay out the centre again after change_center has
        // swapped its content.
        C.setVisible(false);
        C.setVisible(true);
        if (Globala.mainf.QM != null)
        {
            if (Globala.mainf.QM.QM_C != null)
            {
                // QM.refresh runs first. C_listener is then put on QM_C directly, removed before
                // it is added so it is attached only once, and add_C_listener does the same across
                // C.
                Globala.mainf.QM.refresh();
                Globala.mainf.QM.QM_C.removeMouseListener(C_listener);
                Globala.mainf.QM.QM_C.addMouseListener(C_listener);
                add_C_listener();
            }
            
        }
        
        // An open panel shows its content, and its arrow points toward the edge to fold it.
        // Pressing the arrow flips the *_open flag.
        if (this.N_panel_vis)
        {
            if (this.N_open)
            {
                N2b.setVisible(true);
                N3l.setIcon(new ImageIcon(getClass().getResource("images/icons/arrow_up.png")));
            }
            else
            {
                N2b.setVisible(false);
                N3l.setIcon(new ImageIcon(getClass().getResource("images/icons/arrow_down.png")));
            }
            
            if (this.N_slidebar)
            {
                N3.setVisible(true);
            }
            else
            {
                N3.setVisible(false);
            }
        }
        else
        {
            N2b.setVisible(false);
            N3.setVisible(false);
        }
        
        // The right panel counts only in the large layout. In the small one, E2 and its bar E3
        // stay hidden because the right panel's content sits in W2b.
        if (this.E_panel_vis && large_screen)
        {
            if (this.E_open)
            {
                E2.setVisible(true);
                E3l.setIcon(new ImageIcon(getClass().getResource("images/icons/arrow_right.png")));
            }
            else
            {
                E2.setVisible(false);
                E3l.setIcon(new ImageIcon(getClass().getResource("images/icons/arrow_left.png")));
            }
            
            if (this.E_slidebar)
            {
                E3.setVisible(true);
            }
            else
            {
                E3.setVisible(false);
            }
        }
        else
        {
            E2.setVisible(false);
            E3.setVisible(false);
        }
        
        if (this.W_panel_vis)
        {
            // W2b, the lower half of the left column, opens with the left panel only in the small
            // layout, where it carries the right panel's content. Example: with large_screen false
            // and W_panel_vis and W_open true, W2a and W2b both show, stacked by W2's BoxLayout.
            if (this.W_open)
            {
                W2a.setVisible(true);
                if (!large_screen) W2b.setVisible(true);
                else W2b.setVisible(false);
                W3l.setIcon(new ImageIcon(getClass().getResource("images/icons/arrow_left.png")));
            }
            else
            {
                W2a.setVisible(false);
                W2b.setVisible(false);
                W3l.setIcon(new ImageIcon(getClass().getResource("images/icons/arrow_right.png")));
            }
            
            if (this.W_slidebar)
            {
                W3.setVisible(true);
            }
            else
            {
                W3.setVisible(false);
            }
        }
        else
        {
            W2a.setVisible(false);
            W2b.setVisible(false);
            W3.setVisible(false);
        }
        
        // The status strip follows S_panel_vis alone; it has no arrow bar or fold state.
        if (this.S_panel_vis)
        {
            Sp.setVisible(true);
        }
        else
        {
            Sp.setVisible(false);
        }
        
        // E is repointed on every refresh, so change_right writes to the panel that shows the
        // right content in the current layout: E2 in the large one, W2b in the small one.
        if (large_screen)
        {
            E = E2;
            // Pending exchange after a screen toggle. E2's content is parked in tmp, W2b's content
            // moves into E2, then the parked content goes to W2b, and each receiving panel gets a
            // fresh CardLayout. large_screen_done is set first, so the exchange runs once per
            // toggle.
            if (!large_screen_done)
            {
                large_screen_done = true;
                //switch small to large screen
                JPanel tmp = new JPanel();
                for (int i=0; i<E2.getComponentCount();i++)
                {
                    tmp.add(E2.getComponent(i));
                }
                E2.removeAll();
                E2.setLayout(new CardLayout());
                for (int i=0; i<W2b.getComponentCount();i++)
                {
                    E2.add(W2b.getComponent(i));
                }
                W2b.removeAll();
                W2b.setLayout(new CardLayout());
                for (int i=0; i<tmp.getComponentCount();i++)
                {
                    W2b.add(tmp.getComponent(i));
                }
                tmp = null;
            }
        }
        else
        {
            E = W2b;
            // The small-layout branch performs the same exchange as the large one; only E differs.
            // Toggling twice therefore brings the content back to where it began.
            if (!large_screen_done)
            {
                large_screen_done = true;
                //switch large to small screen
                JPanel tmp = new JPanel();
                for (int i=0; i<E2.getComponentCount();i++)
                {
                    tmp.add(E2.getComponent(i));
                }
                E2.removeAll();
                E2.setLayout(new CardLayout());
                for (int i=0; i<W2b.getComponentCount();i++)
                {
                    E2.add(W2b.getComponent(i));
                }
                W2b.removeAll();
                W2b.setLayout(new CardLayout());
                for (int i=0; i<tmp.getComponentCount();i++)
                {
                    W2b.add(tmp.getComponent(i));
                }
                tmp = null;
            }
        }
        
        
        
        // refresh_paint repaints through the aliases, including the E just chosen above.
        refresh_paint();
    }
    
    /**
     * Repaints the five regions through the aliases, then sets the frame to its own current size
     * through Globala.mainf, re-applying that size after the visibility changes. It runs at the
     * end of every refresh and from the hover handlers, which change visibility without a refresh.
     */
    public void refresh_paint()
    {
        W.repaint();
        E.repaint();
        N.repaint();
        S.repaint();
        C.repaint();
        Globala.mainf.setSize(Globala.mainf.getSize());
    }
    
    /**
     * Shorthand that uses the default arrow bars, SCREEN_SLIDEBAR_SIMPLE.
     */
    public void change_center(javax.swing.JPanel F, int SCREEN_TYPE) { change_center(F,SCREEN_TYPE,SCREEN_SLIDEBAR_SIMPLE); };
    /**
     * SCREEN_SIMPLE with SCREEN_SLIDEBAR_SIMPLE, so east and west bars.
     */
    public void change_center(javax.swing.JPanel F) { change_center(F,SCREEN_SIMPLE,SCREEN_SLIDEBAR_SIMPLE); };
    /**
     * Replaces the centre content and sets the layout flags; nothing changes on screen until the
     * refresh timer sees to_refresh. A null F leaves the centre empty. Example: SCREEN_LEFT_MENU
     * with SCREEN_MENU_SLIDEBAR | SCREEN_LEFT_SLIDEBAR (1 | 2 = 3) shows the north and left
     * regions with their arrow bars and hides the right region.
     */
    public void change_center(javax.swing.JPanel F, int SCREEN_TYPE, int SCREEN_SLIDEBAR)
    {
        C.removeAll();
        // A fresh CardLayout shows the single panel added below and makes it fill the centre.
        C.setLayout(new CardLayout());
        if (F != null)
        {
            C.add(F);
        }
        
        // Each bit is tested on its own. Example: a value of 6 (2 | 4) turns the left and right
        // bars on and the north bar off.
        if ((SCREEN_SLIDEBAR & MainFlat.SCREEN_MENU_SLIDEBAR) == MainFlat.SCREEN_MENU_SLIDEBAR) 
            Globala.mainf.N_slidebar = true;
        else Globala.mainf.N_slidebar = false; 
        if ((SCREEN_SLIDEBAR & MainFlat.SCREEN_RIGHT_SLIDEBAR) == MainFlat.SCREEN_RIGHT_SLIDEBAR) 
            Globala.mainf.E_slidebar = true;
        else Globala.mainf.E_slidebar = false; 
        if ((SCREEN_SLIDEBAR & MainFlat.SCREEN_LEFT_SLIDEBAR) == MainFlat.SCREEN_LEFT_SLIDEBAR) 
            Globala.mainf.W_slidebar = true;
        else Globala.mainf.W_slidebar = false; 
        // The value 0 tests false for every bit, so this line is what gives the default its left
        // and right bars.
        if (SCREEN_SLIDEBAR == MainFlat.SCREEN_SLIDEBAR_SIMPLE) {Globala.mainf.E_slidebar = true; Globala.mainf.W_slidebar = true; Globala.mainf.N_slidebar = false; }
        
        // At most one of the six codes can match. Any other value leaves all *_panel_vis flags as
        // they were and skips the status reset, while every matching code clears the status text.
        if (SCREEN_TYPE == MainFlat.SCREEN_SIMPLE) 
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = false; Globala.mainf.N_panel_vis = false; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_SIMPLE_MENU)
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = false; Globala.mainf.N_panel_vis = true; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT) 
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = false; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT_MENU)
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = true; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT_RIGHT) 
        {Globala.mainf.E_panel_vis = true; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = false; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT_RIGHT_MENU)
        {Globala.mainf.E_panel_vis = true; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = true; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        
        // The actual showing and hiding waits for refresh on the next 300 ms tick.
        Globala.mainf.to_refresh = true;
    }
    
    
    
    /**
     * The shorter forms use the same defaults as those of change_center.
     */
    public void change_center_simple(javax.swing.JPanel F, int SCREEN_TYPE) { change_center_simple(F,SCREEN_TYPE,SCREEN_SLIDEBAR_SIMPLE); };
    public void change_center_simple(javax.swing.JPanel F) { change_center_simple(F,SCREEN_SIMPLE,SCREEN_SLIDEBAR_SIMPLE); };
    /**
     * Performs the same steps as change_center: new centre content, flags from SCREEN_SLIDEBAR and
     * SCREEN_TYPE, then a refresh request.
     */
    public void change_center_simple(javax.swing.JPanel F, int SCREEN_TYPE, int SCREEN_SLIDEBAR)
    {
        C.removeAll();
        C.setLayout(new CardLayout());
        if (F != null)
        {
            C.add(F);
        }
        
        if ((SCREEN_SLIDEBAR & MainFlat.SCREEN_MENU_SLIDEBAR) == MainFlat.SCREEN_MENU_SLIDEBAR) 
            Globala.mainf.N_slidebar = true;
        else Globala.mainf.N_slidebar = false; 
        if ((SCREEN_SLIDEBAR & MainFlat.SCREEN_RIGHT_SLIDEBAR) == MainFlat.SCREEN_RIGHT_SLIDEBAR) 
            Globala.mainf.E_slidebar = true;
        else Globala.mainf.E_slidebar = false; 
        if ((SCREEN_SLIDEBAR & MainFlat.SCREEN_LEFT_SLIDEBAR) == MainFlat.SCREEN_LEFT_SLIDEBAR) 
            Globala.mainf.W_slidebar = true;
        else Globala.mainf.W_slidebar = false; 
        if (SCREEN_SLIDEBAR == MainFlat.SCREEN_SLIDEBAR_SIMPLE) {Globala.mainf.E_slidebar = true; Globala.mainf.W_slidebar = true; Globala.mainf.N_slidebar = false; }
        
        if (SCREEN_TYPE == MainFlat.SCREEN_SIMPLE) 
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = false; Globala.mainf.N_panel_vis = false; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_SIMPLE_MENU)
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = false; Globala.mainf.N_panel_vis = true; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT) 
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = false; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT_MENU)
        {Globala.mainf.E_panel_vis = false; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = true; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT_RIGHT) 
        {Globala.mainf.E_panel_vis = true; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = false; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        if (SCREEN_TYPE == MainFlat.SCREEN_LEFT_RIGHT_MENU)
        {Globala.mainf.E_panel_vis = true; Globala.mainf.W_panel_vis = true; Globala.mainf.N_panel_vis = true; Globala.mainf.S_panel_vis=true; statut_text("");}
        
        
        Globala.mainf.to_refresh = true;
    }
    
    
    
    
    
    /**
     * Fills N2aa, the header slot between the home and settings buttons, with F, or empties it on
     * null. refresh never touches this slot, so it stays visible on every screen type.
     */
    public void change_north_top(javax.swing.JPanel F)
    {
        N2aa.removeAll();
        N2aa.setLayout(new CardLayout());
        if (F != null)
        {
            N2aa.add(F);
        }
        // Hiding and reshowing the slot makes Swing lay it out again with the new content.
        N2aa.setVisible(false);
        N2aa.setVisible(true);
        Globala.mainf.to_refresh = true;
    }
    
    /**
     * N is N2b, the panel under the header. It is shown only when N_panel_vis and N_open are
     * true.
     */
    public void change_north(javax.swing.JPanel F)
    {
        // The old content is dropped and F goes into a fresh CardLayout; null leaves N2b empty.
        N.removeAll();
        N.setLayout(new CardLayout());
        if (F != null)
        {
            N.add(F);
        }
        Globala.mainf.to_refresh = true;
    }
    
    /**
     * Writes to E, which refresh points at E2 in the large layout and at W2b in the small one, so
     * the content lands in whichever panel currently shows the right side. A null F clears that
     * panel.
     */
    public void change_right(javax.swing.JPanel F)
    {
        E.removeAll();
        E.setLayout(new CardLayout());
        if (F != null)
        {
            E.add(F);
        }
        Globala.mainf.to_refresh = true;
    }
    
    /**
     * Writes to W2a, the upper half of the left column; a null F clears it. Visibility still comes
     * from W_panel_vis and W_open at the next refresh.
     */
    public void change_left(javax.swing.JPanel F)
    {
        W.removeAll();
        W.setLayout(new CardLayout());
        if (F != null)
        {
            W.add(F);
        }
        Globala.mainf.to_refresh = true;
    }
    
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        main_panel = new javax.swing.JPanel();
        Np = new javax.swing.JPanel();
        N2a = new javax.swing.JPanel();
        settings = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        logo = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        change_screen = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        home = new javax.swing.JPanel();
        jLabel13 = new javax.swing.JLabel();
        N2aa = new javax.swing.JPanel();
        N2b = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        N3 = new javax.swing.JPanel();
        N3l = new javax.swing.JLabel();
        Wp = new javax.swing.JPanel();
        W2 = new javax.swing.JPanel();
        W2a = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        W2b = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        W3 = new javax.swing.JPanel();
        W3l = new javax.swing.JLabel();
        Ep = new javax.swing.JPanel();
        E3 = new javax.swing.JPanel();
        E3l = new javax.swing.JLabel();
        E2 = new javax.swing.JPanel();
        jTextField1 = new javax.swing.JTextField();
        Sp = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        status = new javax.swing.JEditorPane();
        Cp = new javax.swing.JPanel();

        // Closing the window runs formWindowClosing, and through it onexit, via the listener
        // below. JFrame hands the closing event to its listeners before EXIT_ON_CLOSE ends the
        // program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("GarleFen Analysis");
        setBackground(new java.awt.Color(255, 255, 255));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // This green shows wherever the regions are transparent; statut_text and the status pane
        // use the same rgb(0, 137, 70).
        main_panel.setBackground(new java.awt.Color(0, 137, 70));
        main_panel.setLayout(new java.awt.BorderLayout());

        Np.setOpaque(false);
        Np.setLayout(new java.awt.BorderLayout());

        N2a.setEnabled(false);
        N2a.setOpaque(false);
        // The header row has a preferred height of 100, which fixes the top band; its width
        // follows the frame.
        N2a.setPreferredSize(new java.awt.Dimension(1204, 100));

        settings.setBackground(new java.awt.Color(204, 204, 204));
        settings.setAlignmentX(0.0F);
        settings.setAlignmentY(0.0F);
        settings.setMinimumSize(new java.awt.Dimension(38, 38));
        settings.setPreferredSize(new java.awt.Dimension(126, 126));
        settings.setRequestFocusEnabled(false);

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/icons/settings_50.png"))); // NOI18N
        jLabel10.setToolTipText("Settings");
        jLabel10.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel10.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jLabel10MousePressed(evt);
            }
        });

        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, settingsLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel10, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel10, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
        );

        jPanel1.setOpaque(false);
        // jPanel1 places the logo and the title by absolute coordinates, using the NetBeans
        // AbsoluteLayout library.
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Frame 4 of the spinner, the same resting image that logo_stop sets.
        logo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/rotate_18/logo_80_4.png"))); // NOI18N
        logo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                logoMouseClicked(evt);
            }
        });
        jPanel1.add(logo, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 80, 70));

        jLabel4.setFont(new java.awt.Font("Open Sans", 1, 24)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(255, 255, 255));
        jLabel4.setText("penBrass Analysis");
        jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 40, -1, -1));

        // The screen toggle, settings and home buttons share one style: a grey panel holding an
        // icon label sized 74 pixels, with the mouse handler on the label rather than on the
        // panel.
        change_screen.setBackground(new java.awt.Color(204, 204, 204));
        change_screen.setAlignmentX(0.0F);
        change_screen.setAlignmentY(0.0F);
        change_screen.setMinimumSize(new java.awt.Dimension(38, 38));
        change_screen.setPreferredSize(new java.awt.Dimension(126, 126));
        change_screen.setRequestFocusEnabled(false);

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/icons/Full-screen-50.png"))); // NOI18N
        jLabel12.setToolTipText("Normal / Large Screen");
        jLabel12.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel12.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jLabel12MousePressed(evt);
            }
        });

        javax.swing.GroupLayout change_screenLayout = new javax.swing.GroupLayout(change_screen);
        change_screen.setLayout(change_screenLayout);
        change_screenLayout.setHorizontalGroup(
            change_screenLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, change_screenLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel12, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        change_screenLayout.setVerticalGroup(
            change_screenLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel12, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
        );

        home.setBackground(new java.awt.Color(204, 204, 204));
        home.setAlignmentX(0.0F);
        home.setAlignmentY(0.0F);
        home.setMinimumSize(new java.awt.Dimension(38, 38));
        home.setPreferredSize(new java.awt.Dimension(126, 126));
        home.setRequestFocusEnabled(false);

        jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel13.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/icons/home_50.png"))); // NOI18N
        jLabel13.setToolTipText("Home");
        jLabel13.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel13.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jLabel13MousePressed(evt);
            }
        });

        javax.swing.GroupLayout homeLayout = new javax.swing.GroupLayout(home);
        home.setLayout(homeLayout);
        homeLayout.setHorizontalGroup(
            homeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, homeLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel13, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        homeLayout.setVerticalGroup(
            homeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel13, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
        );

        // N2aa is the header slot that change_north_top fills. It is transparent, so the green
        // shows behind its content.
        N2aa.setBackground(new java.awt.Color(204, 204, 204));
        N2aa.setAlignmentX(0.0F);
        N2aa.setAlignmentY(0.0F);
        N2aa.setMinimumSize(new java.awt.Dimension(38, 38));
        N2aa.setOpaque(false);
        N2aa.setPreferredSize(new java.awt.Dimension(126, 126));
        N2aa.setRequestFocusEnabled(false);

        javax.swing.GroupLayout N2aaLayout = new javax.swing.GroupLayout(N2aa);
        N2aa.setLayout(N2aaLayout);
        N2aaLayout.setHorizontalGroup(
            N2aaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 578, Short.MAX_VALUE)
        );
        N2aaLayout.setVerticalGroup(
            N2aaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 74, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout N2aLayout = new javax.swing.GroupLayout(N2a);
        N2a.setLayout(N2aLayout);
        // Header row from left to right: logo and title (280), home (74), N2aa growing from 578 to
        // fill the rest, settings (74) and the screen toggle (74), with 18-pixel gaps on both
        // sides of N2aa.
        N2aLayout.setHorizontalGroup(
            N2aLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(N2aLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 280, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(home, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(N2aa, javax.swing.GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(change_screen, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        N2aLayout.setVerticalGroup(
            N2aLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(N2aLayout.createSequentialGroup()
                .addGroup(N2aLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(N2aa, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(N2aLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(change_screen, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(home, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        Np.add(N2a, java.awt.BorderLayout.NORTH);

        N2b.setOpaque(false);
        // CardLayout with a placeholder label, which change_north replaces.
        N2b.setLayout(new java.awt.CardLayout());

        jLabel1.setText("jLabel1");
        N2b.add(jLabel1, "card2");

        Np.add(N2b, java.awt.BorderLayout.CENTER);

        N3.setOpaque(false);
        N3.setLayout(new java.awt.CardLayout());

        N3l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        N3l.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/icons/arrow_up.png"))); // NOI18N
        N3l.setToolTipText("");
        // The resize cursor marks the arrow as the control that folds or opens the panel.
        N3l.setCursor(new java.awt.Cursor(java.awt.Cursor.N_RESIZE_CURSOR));
        // Pressing the arrow toggles N_open; entering it peeks at the folded panel.
        N3l.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                N3lMousePressed(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                N3lMouseEntered(evt);
            }
        });
        N3.add(N3l, "card2");

        Np.add(N3, java.awt.BorderLayout.SOUTH);

        main_panel.add(Np, java.awt.BorderLayout.NORTH);

        Wp.setOpaque(false);
        Wp.setLayout(new java.awt.BorderLayout());

        W2.setOpaque(false);
        // W2 stacks W2a above W2b vertically. In the small layout, W2b under W2a carries the right
        // panel's content.
        W2.setLayout(new javax.swing.BoxLayout(W2, javax.swing.BoxLayout.PAGE_AXIS));

        W2a.setOpaque(false);
        W2a.setLayout(new java.awt.CardLayout());

        jLabel7.setText("jLabel7");
        W2a.add(jLabel7, "card2");

        W2.add(W2a);

        W2b.setOpaque(false);
        W2b.setLayout(new java.awt.CardLayout());

        jLabel6.setText("jLabel6");
        W2b.add(jLabel6, "card3");

        W2.add(W2b);

        Wp.add(W2, java.awt.BorderLayout.CENTER);

        W3.setOpaque(false);
        W3.setLayout(new java.awt.CardLayout());

        W3l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        W3l.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/icons/arrow_left.png"))); // NOI18N
        W3l.setCursor(new java.awt.Cursor(java.awt.Cursor.W_RESIZE_CURSOR));
        W3l.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                W3lMousePressed(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                W3lMouseEntered(evt);
            }
        });
        W3.add(W3l, "card2");

        // W3 on the east side of Wp puts the left arrow bar between the left panel and the centre.
        Wp.add(W3, java.awt.BorderLayout.EAST);

        main_panel.add(Wp, java.awt.BorderLayout.WEST);

        Ep.setOpaque(false);
        Ep.setLayout(new java.awt.BorderLayout());

        E3.setOpaque(false);
        E3.setLayout(new java.awt.CardLayout());

        E3l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        E3l.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/garlefen/analysis/Interface/images/icons/arrow_right.png"))); // NOI18N
        E3l.setCursor(new java.awt.Cursor(java.awt.Cursor.E_RESIZE_CURSOR));
        E3l.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                E3lMouseEntered(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                E3lMousePressed(evt);
            }
        });
        E3.add(E3l, "card2");

        // E3 on the west side of Ep puts the right arrow bar between the centre and E2.
        Ep.add(E3, java.awt.BorderLayout.WEST);

        E2.setOpaque(false);
        E2.setLayout(new java.awt.CardLayout());

        jTextField1.setText("jTextField1");
        E2.add(jTextField1, "card3");

        Ep.add(E2, java.awt.BorderLayout.CENTER);

        // LINE_END is the east side in a left-to-right orientation.
        main_panel.add(Ep, java.awt.BorderLayout.LINE_END);

        Sp.setBackground(new java.awt.Color(0, 137, 70));
        Sp.setLayout(new java.awt.BorderLayout());

        status.setEditable(false);
        status.setBackground(new java.awt.Color(0, 137, 70));
        status.setContentType("text/html"); // NOI18N
        // Placeholder text, which the constructor replaces with an empty status line.
        status.setText("<html>\r\n  <head>\r\n\r\n  </head>\r\n  <body style=\"color: white; background-color: rgb(0, 137, 70);\">\r\n    <p style=\"margin: 3px 3px 3px 3px;\">\r\ntest<br>testsSDF<br>sdf\n    </p>\r\n  </body>\r\n</html>\r\n");
        jScrollPane2.setViewportView(status);

        Sp.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        main_panel.add(Sp, java.awt.BorderLayout.PAGE_END);

        Cp.setBackground(new java.awt.Color(255, 255, 255));

        // Cp starts with a GroupLayout whose 1004 by 558 gap sets its preferred size; the first
        // change_center replaces it with a CardLayout.
        javax.swing.GroupLayout CpLayout = new javax.swing.GroupLayout(Cp);
        Cp.setLayout(CpLayout);
        CpLayout.setHorizontalGroup(
            CpLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1004, Short.MAX_VALUE)
        );
        CpLayout.setVerticalGroup(
            CpLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 558, Short.MAX_VALUE)
        );

        main_panel.add(Cp, java.awt.BorderLayout.CENTER);

        // main_panel fills the content pane with a preferred width of 1154, and pack then sizes
        // the frame from the preferred sizes.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(main_panel, javax.swing.GroupLayout.DEFAULT_SIZE, 1154, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(main_panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hovering over a folded bar shows the panel without changing W_open. The next refresh folds
     * it again.
     */
    private void W3lMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_W3lMouseEntered
        if (!this.W_open){
            W2a.setVisible(true);
            if (!large_screen) W2b.setVisible(true);
            else W2b.setVisible(false);
            refresh_paint();
        }
    }//GEN-LAST:event_W3lMouseEntered

    /**
     * Peeks at the folded north content without touching N_open; the next refresh hides it again.
     */
    private void N3lMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_N3lMouseEntered
        if (!this.N_open)
        {
            N2b.setVisible(true);
            refresh_paint();
        }
    }//GEN-LAST:event_N3lMouseEntered

    /**
     * Peeks at E2 while the right panel is folded. E3 is hidden in the small layout, so this fires
     * only when the right bar is shown.
     */
    private void E3lMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_E3lMouseEntered
        if (!this.E_open)
        {
            E2.setVisible(true);
            refresh_paint();
        }
    }//GEN-LAST:event_E3lMouseEntered

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        this.onexit();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Home button: goes back to Welcome_Home with its header part, applied at the next refresh
     * tick.
     */
    private void jLabel13MousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel13MousePressed
        change_center(new Welcome_Home(),MainFlat.SCREEN_SIMPLE);
        change_north_top(new Welcome_Home_N());
    }//GEN-LAST:event_jLabel13MousePressed

    /**
     * Settings button: opens Settings and empties the header slot.
     */
    private void jLabel10MousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel10MousePressed
        change_center(new Settings(),MainFlat.SCREEN_SIMPLE);
        change_north_top(null);
    }//GEN-LAST:event_jLabel10MousePressed

    /**
     * Screen toggle: flips the layout and marks an exchange pending, then refreshes at once, so
     * the move between E2 and W2b happens without waiting for the timer.
     */
    private void jLabel12MousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel12MousePressed
        if (large_screen) large_screen = false;
        else large_screen = true;
        large_screen_done = false;
        refresh();
    }//GEN-LAST:event_jLabel12MousePressed

    /**
     * Arrow presses flip the fold state and refresh at once rather than through to_refresh.
     */
    private void W3lMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_W3lMousePressed
        if (W_open) W_open = false;
        else W_open = true;
        refresh();
    }//GEN-LAST:event_W3lMousePressed

    /**
     * Same for the north panel, whose arrow points up while it is open.
     */
    private void N3lMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_N3lMousePressed
        if (N_open) N_open = false;
        else N_open = true;
        refresh();
    }//GEN-LAST:event_N3lMousePressed

    /**
     * Same for the right panel, whose arrow points right while it is open.
     */
    private void E3lMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_E3lMousePressed
        if (E_open) E_open = false;
        else E_open = true;
        refresh();
    }//GEN-LAST:event_E3lMousePressed

    private void logoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_logoMouseClicked
        
    }//GEN-LAST:event_logoMouseClicked

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel if available */
        try {
            // Picks Nimbus when it is installed. Failures are logged and leave the default look
            // and feel in place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MainFlat.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MainFlat.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MainFlat.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MainFlat.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // Loads the database and creates Globala.db and Globala.US, which the constructor reads.
        ClassLoadera.init();

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built on the event dispatch thread, after ClassLoadera.init has run
                // on the main thread.
                new MainFlat().setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel Cp;
    /**
     * E2 is the right panel's content area; each screen toggle exchanges its content with W2b's.
     */
    private javax.swing.JPanel E2;
    private javax.swing.JPanel E3;
    private javax.swing.JLabel E3l;
    private javax.swing.JPanel Ep;
    private javax.swing.JPanel N2a;
    /**
     * N2aa is the header slot filled by change_north_top.
     */
    private javax.swing.JPanel N2aa;
    private javax.swing.JPanel N2b;
    private javax.swing.JPanel N3;
    private javax.swing.JLabel N3l;
    private javax.swing.JPanel Np;
    private javax.swing.JPanel Sp;
    private javax.swing.JPanel W2;
    private javax.swing.JPanel W2a;
    /**
     * W2b is the lower half of the left column, holding the right panel's content in the small
     * layout.
     */
    private javax.swing.JPanel W2b;
    private javax.swing.JPanel W3;
    private javax.swing.JLabel W3l;
    private javax.swing.JPanel Wp;
    private javax.swing.JPanel change_screen;
    private javax.swing.JPanel home;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JLabel logo;
    private javax.swing.JPanel main_panel;
    private javax.swing.JPanel settings;
    /**
     * status is the HTML pane inside Sp that statut_text rewrites.
     */
    private javax.swing.JEditorPane status;
    // End of variables declaration//GEN-END:variables
}
