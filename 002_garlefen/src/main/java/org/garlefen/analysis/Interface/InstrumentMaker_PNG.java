/*
 * Draws the profile of one InstrumentPart, and optionally a second one, as line art into an
 * off-screen ARGB image the size of the inner panel C, then paints that image over C. refresh_PNG
 * turns each part's toBezierPolygon points into straight, quadratic or cubic segments chosen by
 * toBezierDegree. It scales both parts with the same factors so they can be compared, and draws
 * every segment twice, mirrored about a horizontal axis. paint only copies imageBuffer, so the
 * picture changes only when refresh_PNG runs: from each constructor and whenever an ancestor of C
 * is resized. When there is no part, no body or no polygon, imageBuffer becomes a 1x1 transparent
 * image.
 */
package org.garlefen.analysis.Interface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.apache.commons.math3.util.FastMath;

public class InstrumentMaker_PNG extends javax.swing.JPanel {

    /**
     * Creates new form InstrumentMaker_PNG
     */
    public InstrumentMaker_PNG() {
        initComponents();
        refresh();
    }

    /**
     * Creates new form InstrumentMaker_PNG
     */
    public InstrumentMaker_PNG(org.garlefen.lib.InstrumentMaker.InstrumentPart to) {
        // At construction C has not been laid out and has size 0, so this refresh stores a 1x1
        // image even with ip set; the real drawing appears once an ancestor resize calls
        // refresh_PNG.
        initComponents();
        ip = to;
        refresh();
    }
    /**
     * Creates new form InstrumentMaker_PNG
     */
    public InstrumentMaker_PNG(org.garlefen.lib.InstrumentMaker.InstrumentPart to,org.garlefen.lib.InstrumentMaker.InstrumentPart to2) {
        initComponents();
        ip = to;
        ip2=to2;
        refresh();
    }
    
    /**
     * Replaced, not redrawn, by each refresh_PNG; update() stretches it to C's current size, so
     * between a resize and the next refresh the old image is shown scaled.
     */
    public BufferedImage imageBuffer;
    public org.garlefen.lib.InstrumentMaker.InstrumentPart ip = null;
    public org.garlefen.lib.InstrumentMaker.InstrumentPart ip2 = null;
    
    /**
     * Neither paint nor update calls super, so Swing paints no background or children here; the
     * panel shows only the buffer, drawn at C's size from this panel's origin, where C sits as the
     * only component in the centre.
     */
    public void paint(Graphics g)
    {
        update(g);
    }

    public void update(Graphics g)
    {
      g.drawImage(imageBuffer, 0 , 0, C.getWidth(),C.getHeight(),null);
    }
    public void refresh()
    {
        refresh_PNG();
    }
    
    /**
     * Returns null for a null source; otherwise it draws the whole source into a new dWidth by
     * dHeight image of the same type with bilinear interpolation, so a 100x50 source at 200x100
     * doubles each side. The sizes must be positive and the source type must not be TYPE_CUSTOM,
     * because that BufferedImage constructor rejects both.
     */
    public static BufferedImage scale(BufferedImage imageToScale, int dWidth, int dHeight) {
            BufferedImage scaledImage = null;
            if (imageToScale != null) {
                scaledImage = new BufferedImage(dWidth, dHeight, imageToScale.getType());
                Graphics2D graphics2D = scaledImage.createGraphics();
                graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
                graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics2D.drawImage(imageToScale, 0, 0, dWidth, dHeight, null);
                graphics2D.dispose();
            }
            return scaledImage;
    }

    public void refresh_PNG()
    {
      if(this.ip!=null && this.ip.body!=null)
      {
     double[][] cbp=null;
      // Any exception from toBezierPolygon leaves cbp null, which the check below turns into the
      // blank image.
      try{cbp=ip.toBezierPolygon();}catch(Exception e){}
      double[][] cbp2=null;
      // With ip2 null this call throws NullPointerException, which the catch absorbs, so cbp2
      // stays null and only ip is drawn.
      try{cbp2=ip2.toBezierPolygon();}catch(Exception e){}
      // Hiding and showing C again makes Swing repaint its area, so the blank image replaces
      // whatever was drawn before.
      if(cbp==null){imageBuffer=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);this.repaint();C.setVisible(false);C.setVisible(true); return;}
      // bez holds one degree and bez2 one sample count per segment, both indexed by bezcnt; bez2
      // must be at least as long as bez wherever a curved segment is drawn.
      int[] bez=ip.toBezierDegree();
      int[] bez2=ip.toBezierPoints();
        double xmax=0;
        double ymax=0;
        // Row 0 is the vertical offset from the axis and row 1 the horizontal position; both
        // maxima start at 0, so negative values never lower them.
        for(int i=0;i<cbp[0].length;i++)
        {
            if(cbp[0][i]>ymax)
            {
                ymax=cbp[0][i];
            }
            if(cbp[1][i]>xmax)
            {
                xmax=cbp[1][i];
            }
        }
      // The maxima cover both parts, so ip2 is scaled with the same factors and drawn in
      // proportion to ip.
      if(cbp2!=null && cbp2.length>0 && cbp2[0].length>0)
      for(int i=0;i<cbp2[0].length;i++)
        {
            if(cbp2[0][i]>ymax)
            {
                ymax=cbp2[0][i];
            }
            if(cbp2[1][i]>xmax)
            {
                xmax=cbp2[1][i];
            }
        }
         double mult=1;
        
        int width=(int)(xmax*mult);
        int height=(int)(ymax*mult);
        int Wwidth=C.getWidth();
        int Wheight=C.getHeight();
        // C has no size before its first layout, so drawing waits for the next resize.
        if(Wwidth<1 || Wheight<1){imageBuffer=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);this.repaint(); return;}
        // Two fits are tried, each keeping the ratio of xmax to ymax: w1/h1 fills C's width and
        // w2/h2 fills its height, and the second wins when both fit. Example: xmax 100, ymax 20
        // and C 500x300 give h1 = 100, which fits, so width = 499 and height = 49; w2 = 1500 is
        // too wide and is ignored. height is halved because each offset is drawn both above and
        // below the axis.
        double w1=Wwidth;
        double h1=((double)Wwidth/(double)width)*(double)height;
        double w2=((double)Wheight/(double)height)*(double)width;
        double h2=Wheight;
        if(h1<=Wheight){width=(int) w1-1; height=(int) (h1/2.)-1;}
        if(w2<=Wwidth){width=(int) w2-1; height=(int) (h2/2.)-1;}
                 // The image covers all of C; the fitted width and height only decide how far the
                 // profile reaches inside it.
                 imageBuffer=new BufferedImage(Wwidth,Wheight,BufferedImage.TYPE_INT_ARGB);
          Graphics2D ig2 = imageBuffer.createGraphics();
          ig2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
          ig2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
          ig2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
          Font font = new Font("SansSerif", Font.BOLD, 20);
          ig2.setFont( font );
          String message = "GarleFen.org";
          FontMetrics fontMetrics = ig2.getFontMetrics();
          fontMetrics.stringWidth(message);
          fontMetrics.getAscent();
          ig2.setPaint(Color.decode("#008946"));
          ig2.fillRect(0, 0, Wwidth,Wheight);
        ig2.setPaint(Color.decode("#ffd700"));
         ig2.setPaint(Color.decode("#ffd700"));
        ig2.setStroke(new BasicStroke(1f));
        // bezcnt advances once per segment, straight ones included, so bez[k] and bez2[k] describe
        // the k-th segment of the polygon in order.
        int bezcnt=0;
        // Using height as the axis row means offsets drawn at h2 + y and h2 - y span about 0 to
        // twice height, the fitted image height.
        h2=height;
        // the profile is mirrored around the horizontal line at h2
        for(int i=1;i<cbp[0].length;i++)
        {
            // Each step joins point i-1 to point i, scaled so xmax maps to width and ymax to
            // height; with xmax 100 and width 499, x = 50 becomes pixel 249.
            int x=(int)(cbp[1][i-1]*width/xmax);
            int y=(int)(cbp[0][i-1]*height/ymax);
            int x1=(int)(cbp[1][i]*width/xmax);
            int y1=(int)(cbp[0][i]*height/ymax);
            // A cubic needs points i-1 to i+2; with fewer points left, the degree-2 test also
            // fails and the segment is drawn as a straight line.
            if(bezcnt<bez.length && bez[bezcnt]==3 && cbp[1].length>i+2)
            {
                int x2=(int)(cbp[1][i+1]*width/xmax);
                int y2=(int)(cbp[0][i+1]*height/ymax);
                int x3=(int)(cbp[1][i+2]*width/xmax);
                int y3=(int)(cbp[0][i+2]*height/ymax);
                double yt,yto,xt,xto;
                yt=0;
                yto=0;
                xt=0;
                xto=0;
                // At least 4 intervals are sampled, so a count of 0 in bez2 still gives t = 0,
                // 0.25, 0.5, 0.75 and 1.
                int nbPoints = FastMath.max(4,bez2[bezcnt]);
                for(int j=0;j<=nbPoints;j++)
                {
                    double t=(double)j/(double)nbPoints;
                    xt= ((1-t)*(1-t)*(1-t)*x) + (3*(1-t)*(1-t)*t*x1) + (3*(1-t)*t*t*x2) + (t*t*t*x3); yt= ((1-t)*(1-t)*(1-t)*y) + (3*(1-t)*(1-t)*t*y1) + (3*(1-t)*t*t*y2) + (t*t*t*y3);
                    // At j = 0 the curve point equals the start (xt == x), so this test skips a
                    // line from the zeroed xto and yto; later samples are joined only while they
                    // lie to the right of the start.
                    if(xt>x)
                    {
                        // The first line uses h2 + y and the second h2 - y, giving the two
                        // mirrored halves.
                        ig2.drawLine((int)xto,(int)(h2-(-yto)),(int)xt,(int)(h2-(-yt)));
                        ig2.drawLine((int)xto,(int)(h2-yto),(int)xt,(int)(h2-yt));
                    }
                    yto=yt;
                    xto=xt;
                }
                // Together with the loop's i++, the next segment starts at this cubic's end point;
                // a cubic on points 0 to 3 found at i = 1 leaves i = 4, so point 3 is joined to
                // point 4 next.
                i+=2;
                bezcnt++;
            }
            else if(bezcnt<bez.length && bez[bezcnt]==2 && cbp[1].length>i+1)
            {
                int x2=(int)(cbp[1][i+1]*width/xmax);
                int y2=(int)(cbp[0][i+1]*height/ymax);
                double yt,yto,xt,xto;
                yt=0;
                yto=0;
                xt=0;
                xto=0;
                // A quadratic uses points i-1, i and i+1, sampled with at least 3 intervals.
                int nbPoints = FastMath.max(3,bez2[bezcnt]);
                for(int j=0;j<=nbPoints;j++)
                {
                    double t=(double)j/(double)nbPoints;
                    yt= ((1-t)*(1-t)*(y)) + (2*t*(1-t)*(y1)) + (t*t*(y2));xt= ((1-t)*(1-t)*(x)) + (2*t*(1-t)*(x1)) + (t*t*(x2));
                    if(xt>x)
                    {
                        ig2.drawLine((int)xto,(int)(h2-(-yto)),(int)xt,(int)(h2-(-yt)));
                        ig2.drawLine((int)xto,(int)(h2-yto),(int)xt,(int)(h2-yt));
                    }
                    yto=yt;
                    xto=xt;
                }
                // With the loop's increment, the next segment starts at point i+1, this curve's
                // end.
                i++;
                bezcnt++;
            }
            else
            {
                // Degrees other than 2 and 3, and curves without enough points left, are joined
                // with straight mirrored lines.
                ig2.drawLine(x,(int)(h2-(-y)),x1,(int)(h2-(-y1)));
                ig2.drawLine(x,(int)(h2-y),x1,(int)(h2-y1));
                bezcnt++;
            }

        }

      // The second part repeats the same segment walk with its own degrees and sample counts, but
      // with the shared width, height, maxima and axis, drawn in a second colour over the first
      // part's lines.
      if(cbp2!=null && cbp2.length>0 && cbp2[0].length>0)
          {
        ig2.setPaint(Color.decode("#ff3300"));
      bez=ip2.toBezierDegree();
      bez2=ip2.toBezierPoints();
        bezcnt=0;
        for(int i=1;i<cbp2[0].length;i++)
        {
            int x=(int)(cbp2[1][i-1]*width/xmax);
            int y=(int)(cbp2[0][i-1]*height/ymax);
            int x1=(int)(cbp2[1][i]*width/xmax);
            int y1=(int)(cbp2[0][i]*height/ymax);
            if(bezcnt<bez.length && bez[bezcnt]==3 && cbp2[1].length>i+2)
            {
                int x2=(int)(cbp2[1][i+1]*width/xmax);
                int y2=(int)(cbp2[0][i+1]*height/ymax);
                int x3=(int)(cbp2[1][i+2]*width/xmax);
                int y3=(int)(cbp2[0][i+2]*height/ymax);
                double yt,yto,xt,xto;
                yt=0;
                yto=0;
                xt=0;
                xto=0;
                int nbPoints = FastMath.max(4,bez2[bezcnt]);
                for(int j=0;j<=nbPoints;j++)
                {
                    double t=(double)j/(double)nbPoints;
                    xt= ((1-t)*(1-t)*(1-t)*x) + (3*(1-t)*(1-t)*t*x1) + (3*(1-t)*t*t*x2) + (t*t*t*x3); yt= ((1-t)*(1-t)*(1-t)*y) + (3*(1-t)*(1-t)*t*y1) + (3*(1-t)*t*t*y2) + (t*t*t*y3);
                    if(xt>x)
                    {
                        ig2.drawLine((int)xto,(int)(h2-(-yto)),(int)xt,(int)(h2-(-yt)));
                        ig2.drawLine((int)xto,(int)(h2-yto),(int)xt,(int)(h2-yt));
                    }
                    yto=yt;
                    xto=xt;
                }
                i+=2;
                bezcnt++;
            }
            else if(bezcnt<bez.length && bez[bezcnt]==2 && cbp2[1].length>i+1)
            {
                int x2=(int)(cbp2[1][i+1]*width/xmax);
                int y2=(int)(cbp2[0][i+1]*height/ymax);
                double yt,yto,xt,xto;
                yt=0;
                yto=0;
                xt=0;
                xto=0;
                int nbPoints = FastMath.max(3,bez2[bezcnt]);
                for(int j=0;j<=nbPoints;j++)
                {
                    double t=(double)j/(double)nbPoints;
                    yt= ((1-t)*(1-t)*(y)) + (2*t*(1-t)*(y1)) + (t*t*(y2));xt= ((1-t)*(1-t)*(x)) + (2*t*(1-t)*(x1)) + (t*t*(x2));
                    if(xt>x)
                    {
                        ig2.drawLine((int)xto,(int)(h2-(-yto)),(int)xt,(int)(h2-(-yt)));
                        ig2.drawLine((int)xto,(int)(h2-yto),(int)xt,(int)(h2-yt));
                    }
                    yto=yt;
                    xto=xt;
                }
                i++;
                bezcnt++;
            }
            else
            {
                ig2.drawLine(x,(int)(h2-(-y)),x1,(int)(h2-(-y1)));
                ig2.drawLine(x,(int)(h2-y),x1,(int)(h2-y1));
                bezcnt++;
            }

        }
          }

      this.repaint();
      }
      else
      {
          // Reached when ip or ip.body is null, giving the same blank result as a missing polygon.
          imageBuffer=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
          this.repaint();
          C.setVisible(false);
          C.setVisible(true);
      }
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        C = new javax.swing.JPanel();

        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        C.addHierarchyBoundsListener(new java.awt.event.HierarchyBoundsListener() {
            public void ancestorMoved(java.awt.event.HierarchyEvent evt) {
            }
            public void ancestorResized(java.awt.event.HierarchyEvent evt) {
                CAncestorResized(evt);
            }
        });

        javax.swing.GroupLayout CLayout = new javax.swing.GroupLayout(C);
        C.setLayout(CLayout);
        CLayout.setHorizontalGroup(
            CLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 541, Short.MAX_VALUE)
        );
        CLayout.setVerticalGroup(
            CLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 349, Short.MAX_VALUE)
        );

        add(C, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Rebuilds the image at C's new pixel size; without this, update() would only stretch the old
     * buffer.
     */
    private void CAncestorResized(java.awt.event.HierarchyEvent evt) {//GEN-FIRST:event_CAncestorResized
        refresh_PNG();
    }//GEN-LAST:event_CAncestorResized


    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPanel C;
    // End of variables declaration//GEN-END:variables
}
