/*
 * Draws two U-tubes of liquid with height rulers in metres and animates them when water is poured
 * into the left arm. Before a run, the user drags two marker images to set each tube's starting
 * level. setNuevo freezes those levels, joins the tubes with an air pipe and fixes the trapped air
 * length. Each mover call then adds 0.5 mm of water, solves for the new air pressure and shifts
 * the four arm levels. update draws through an off-screen buffer, calling dispositivo, which draws
 * the tubes, the pipe and gauge, and the markers.
 */
package fluido19;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MiCanvas extends Canvas implements MouseListener,MouseMotionListener
{
  FluidoApplet19 parent;  // necesario
  /**
   * Pixel layout values, refreshed by origenEscalas on every paint: canvas size, font height and
   * digit width, the Y of the zero level, and the ruler X of each tube.
   */
  int wAncho, wAlto, cAlto, cAncho, orgY, orgX1, orgX2;
  double escala;
  final double pAtm = 1.013E5;
  /**
   * Starting levels in metres, left and right tube, set by dragging; xLiquido is metres of water
   * added so far.
   */
  double hIzq=0.25, hDcha=0.45, xLiquido;
  /**
   * Levels in metres of each tube's left (_1) and right (_2) arm; yIzq_2 and yDcha_1 are the arms
   * joined by the air pipe.
   */
  double yIzq_1, yIzq_2, yDcha_1, yDcha_2;
  double lonAireIni=0.0, presionFin;
  Polygon pol= new Polygon();
  /**
   * bLlena draws the tap, bUne draws the pipe and gauge; the drag flags record which marker was
   * grabbed.
   */
  boolean bLlena=false, bUne=false,
    bArrastrarIzq=false, bArrastrarDcha=false;
  Rectangle marcaIzq= new Rectangle();
  Rectangle marcaDcha= new Rectangle();
  int yMarca;

  Image imag;
  Graphics gBuffer;
  Dimension dim;

  public MiCanvas(FluidoApplet19 applet)
  {
      yIzq_1 = yIzq_2 = hIzq;
      yDcha_1 = yDcha_2 = hDcha;
      parent=applet;
      setBackground(Color.white);
      addMouseListener(this);
      addMouseMotionListener(this);
      marcaIzq.setSize(16,8);
      marcaDcha.setSize(16,8);
  }

  void origenEscalas(Graphics g)
  {
    wAncho = getSize().width;
    wAlto = getSize().height;
    cAlto= g.getFontMetrics().getHeight();
    cAncho= g.getFontMetrics().stringWidth ("0");
    // Example: height 400, font height 15, digit width 7 gives orgY 378 and escala 378 px/m, so
    // the 1 m ruler fills the space above the bottom tube.
    orgY=wAlto-cAncho-cAlto;     // coordenada Y del origen: nivel mínimo
    escala= orgY / 1.0;  // número de píxeles por metro. Altura 1 m
    orgX1=wAncho/2-(int)(0.1*escala)-5*cAlto;
    orgX2=wAncho/2+(int)(0.1*escala)+5*cAlto;
    // The markers are placed from hIzq and hDcha, so each repaint keeps them in line with the
    // stored levels.
    posicionInicialMarcas();
  }

  void setNuevo()   //de Inicio a Empieza
  {
    bArrastrarIzq=false;
    bArrastrarDcha=false;
    removeMouseListener(this);      // Ya no se puede arrastrar las marcas
    removeMouseMotionListener(this);
    bUne=true;
    bLlena=true;
    // Air length in metres; with the default levels 0.25 and 0.45 this gives 1.5.
    lonAireIni = 2.0-hIzq-hDcha+0.2;
  }

  void setInicio()          //de Empieza a Inicio
  {
    // Removed first so the canvas stays registered once (the constructor registers it too), and
    // setNuevo's single remove stops the dragging.
    removeMouseListener(this);
    removeMouseMotionListener(this);
    addMouseListener(this);         // Ahora ya se puede arrastrar las marcas
    addMouseMotionListener(this);
    bUne=false;
    bLlena=false;
    yDcha_1 = yDcha_2 = hDcha;
    yIzq_1 = yIzq_2 = hIzq;
    xLiquido=0.0;
    presionFin=pAtm;
    repaint();
  }

  void posicionInicialMarcas()
  {
    // Each marker sits on the inner edge of its tube's ruler, centred vertically on its level.
    marcaIzq.x= wAncho/2 - (int)(0.1*escala);
    int y1=orgY-(int)(hIzq*escala);  // coordenada Y del nivel izquierdo
    marcaIzq.y=y1-marcaIzq.height/2;
    y1=orgY-(int)(escala*hDcha);
    marcaDcha.x = wAncho/2 + (int)(0.1*escala) - marcaDcha.width;
    marcaDcha.y=y1-marcaDcha.height/2;
  }

  void mover()
  {
    xLiquido += 0.0005;         // añade 0,5 mm de líquido en cada paso
    // Height in metres of a water column matching atmospheric pressure, about 10.34 m.
    double lonAtm=pAtm/(1000.0*9.8);
    double aux = lonAireIni- lonAtm - xLiquido/2.0;
    // Positive root of L² − aux·L − lonAireIni·lonAtm = 0, so that the pressure times the air
    // length stays equal to pAtm·lonAireIni. At xLiquido 0 the root reduces to lonAireIni and
    // presionFin to pAtm.
    double lonAireFin = (aux + Math.sqrt(aux*aux+4*lonAireIni*lonAtm)) / 2.0;
    presionFin = pAtm * lonAireIni / lonAireFin;
    // 19600 is twice the 1000·9.8 used above, so the gap of 2·delta_h between the two arms of each
    // tube matches the excess pressure; the left tube also rises by half the added water.
    double delta_h = (presionFin-pAtm)/19600.0;
    yIzq_1 = hIzq + xLiquido/2.0 + delta_h;
    yIzq_2 = hIzq + xLiquido/2.0 - delta_h;
    yDcha_1 = hDcha - delta_h;
    yDcha_2 = hDcha + delta_h;
    // The run ends when a level passes 0.9 m, the right tube's piped arm drops below zero, or the
    // added water exceeds the left arm's level; the same message 0 used by Inicio and Pausa is
    // posted, and the tap is hidden.
    if (yIzq_1 > 0.9 || yIzq_2 > 0.9 || yDcha_2 > 0.9 || yDcha_1 < 0.0 || xLiquido > yIzq_1)
        {
          parent.hilo.putMsg(0);        //detiene el proceso. Ponemos en pausa
          bLlena=false;
        }
    repaint();
  }


  void dispositivo(Graphics g)
  {
    tuboU(g,yIzq_1,yIzq_2,orgX1);
    tuboU(g,yDcha_1,yDcha_2,orgX2);
    if(bUne) uneTubos(g);
    dibujaMarcas(g);
  }

  void uneTubos(Graphics g)
  {
    // Pipe corners sit on the inner arms of each tube; background-coloured lines then open the
    // pipe where it meets both arms and the gauge stem.
    int x1=orgX1+4*cAlto, x2=orgX2-4*cAlto, y1=cAlto;
    g.setColor(Color.black);
    g.drawRect(x1,0,x2-x1,y1);
    g.setColor(getBackground());
    g.drawLine(x1+1,y1,x1+cAlto-1,y1);
    g.drawLine(x2-cAlto+1,y1,x2-1,y1);
    g.drawLine(wAncho/2-cAncho/4, y1, wAncho/2+cAncho/4, y1);
    g.setColor(Color.black);
    g.drawLine(wAncho/2-cAncho/4, y1, wAncho/2-cAncho/4, 2*cAlto);
    g.drawLine(wAncho/2+cAncho/4, y1, wAncho/2+cAncho/4, 2*cAlto);
    g.setColor(Color.yellow);
    g.fillRoundRect(wAncho/2-3*cAncho, 2*cAlto, 6*cAncho, 5*cAlto/2,cAncho,cAncho);
    g.setColor(Color.black);
    g.drawRoundRect(wAncho/2-3*cAncho, 2*cAlto, 6*cAncho, 5*cAlto/2,cAncho,cAncho);
    // Gauge shows the excess over atmospheric pressure, rounded to whole pascals.
    String texto=String.valueOf(Math.round( presionFin-pAtm ));
    int x = wAncho/2  - g.getFontMetrics().stringWidth (texto)/2;
    g.drawString(texto, x, 3*cAlto);
    texto="Pa";
    x = wAncho/2  - g.getFontMetrics().stringWidth (texto)/2;
    g.drawString(texto, x, 4*cAlto);
    texto="20 cm";        // lados de 20 cm
    x= g.getFontMetrics().stringWidth (texto);
    g.drawLine(orgX1+5*cAlto+1,orgY,wAncho/2-x/2-1,orgY);
    g.drawLine(orgX2-5*cAlto-1,orgY,wAncho/2+x/2+1,orgY);
    g.drawString(texto,wAncho/2-x/2,orgY+cAlto/2);
    x1=orgX1+4*cAlto;
    g.setColor(Color.yellow);
    x2=orgX2-4*cAlto;
    g.fillRect(x1+1,1,x2-x1-1,cAlto-1);
    // Yellow air fills each piped arm from the top of the canvas down to that arm's liquid level.
    y1 = orgY-(int)(yIzq_2*escala);  // nivel comunicador
    g.fillRect(x1+1,1,cAlto-1,y1);  // comunicador tubo izdo
    y1 = orgY-(int)(yDcha_1*escala);  // nivel comunicador
    g.fillRect(x2-cAlto+1,1,cAlto-1,y1);  // comunicador tubo dcho

    g.setColor(Color.black);
    g.drawString( "agua", cAncho,cAlto );
    g.drawString( "añadida", cAncho,2*cAlto );
    // Metres times 10000, rounded, then divided by 100 gives centimetres with two decimals: 0.0005
    // m shows as 0.05.
    g.drawString( "x(cm):"+String.valueOf((double)Math.round(xLiquido*10000)/100),
            cAncho,3*cAlto );
    g.setColor(Color.cyan);
    if (bLlena) {
        pol.npoints = 0;
        x1 = orgX1-5*cAlto+cAlto/2-cAncho/2;
        y1 = orgY-(int)(yIzq_1*escala);
        pol.addPoint(x1,0);     //añade nuevo punto al polígono. Vértice superior izdo
        x1 = orgX1-5*cAlto+cAlto/2+cAncho/2;
        pol.addPoint(x1,0);
        x1 = orgX1-5*cAlto+cAlto/2+cAncho/4;
        pol.addPoint(x1,y1);
        x1 = orgX1-5*cAlto+cAlto/2-cAncho/4;
        pol.addPoint(x1,y1);
        g.fillPolygon(pol);     //dibuja el grifo de agua en la parte superior izquierda
    }
    y1 = orgY-(int)(yIzq_1*escala);
    // Cyan is drawn from the full left level and blue from xLiquido below it, so the added water
    // appears as a cyan band above the original liquid.
    g.fillRect(orgX1-5*cAlto+1,y1,cAlto-1,wAlto-y1-cAncho); //dibuja el agua izquierda
    g.setColor(Color.blue);
    y1 = orgY-(int)((yIzq_1-xLiquido)*escala);
    g.fillRect(orgX1-5*cAlto+1,y1,cAlto-1,wAlto-y1-cAncho);
    y1 = orgY-(int)((yIzq_1-xLiquido)*escala);
    g.drawLine(orgX1-5*cAlto,y1,orgX1+cAncho,y1); //dibuja la superficie del agua a la izquierda
    }

  void tuboU(Graphics g, double y_1, double y_2, int orgXbar)
    // orgXbar: coordenada X de la barra de números: escala
  {
    // The right arm stands at orgXbar+4·cAlto to +5·cAlto; erasing its top edge leaves it open.
    int x1=orgXbar+5*cAlto, y1=cAlto, y2;
    g.setColor(Color.black);
    g.drawRect(x1-cAlto,y1,cAlto,wAlto-y1-cAncho);
    y2 = orgY-(int)(y_2*escala);  // coordenada Y
    g.setColor(getBackground());
    g.drawLine(x1-cAlto,y1,x1,y1);
    g.setColor(Color.blue);
    g.fillRect(x1-cAlto+1,y2,cAlto-1,wAlto-y2-cAncho);
    g.drawLine(x1,y2,orgXbar-cAncho,y2);

    x1=orgXbar-5*cAlto;
    y1=cAlto;
    g.setColor(Color.black);
    g.drawRect(x1,y1,cAlto,wAlto-y1-cAncho);
    g.setColor(getBackground());  // hemos borrado el interior del tubo izquierdo
    // Clears the upper half of the left arm so that yellow air left by uneTubos does not show
    // above the liquid.
    g.fillRect(x1+1,y1-1,cAlto-1,wAlto/2+1-cAncho);
    y2 = orgY-(int)(y_1*escala);
    g.setColor(Color.blue);
    g.fillRect(x1+1,y2,cAlto-1,wAlto-y2-cAncho);
    g.drawLine(x1,y2,orgXbar+cAncho,y2);

    x1=orgXbar-5*cAlto;            //coordenada X del punto inicial del tubo
    y1=wAlto-cAlto-cAncho;
    g.setColor(Color.black);
    g.drawRect(x1,y1,10*cAlto,cAlto);
    g.setColor(Color.blue);
    g.fillRect(x1+1,y1+1,10*cAlto-2,cAlto-1);
    // These background-blue lines open the bottom tube where it meets each arm.
    g.drawLine(x1+1,y1,x1+cAlto-1,y1);
    x1=orgXbar+4*cAlto;
    g.drawLine(x1+1,y1,x1+cAlto-1,y1);

    g.setColor(Color.black);
    g.drawLine(orgXbar,wAlto,orgXbar,0);
    // Ten major ticks every 10 cm labelled 0 to 100, with minor ticks every centimetre and a
    // longer one at 5; the break skips minor ticks above 1 m.
    for(int i=0;i<=10;i++)   //dibujamos la escala de altura de 0 a 1 m
    {
      y1 = orgY-(int)(i*escala/10);
      g.drawLine(orgXbar-cAncho,y1,orgXbar+cAncho,y1);
      String texto=String.valueOf(i*10);
      int x=orgXbar-cAncho-2-g.getFontMetrics().stringWidth (texto);
      g.drawString(texto,x,y1+cAlto/2-cAlto/4);
      if(i==10) break;
      for(int j=1;j<10;j++)
      {
        y1 = orgY-(int)((i+(double)j/10)*escala/10);
        g.drawLine(orgXbar,y1,orgXbar+cAncho/2,y1);
        if(j==5) g.drawLine(orgXbar-cAncho/2,y1,orgXbar+cAncho/2,y1);
      }
    }
    g.drawString("cm", orgXbar+cAncho,cAlto);
  }

  void dibujaMarcas(Graphics g)
  {
    g.drawImage(parent.marca1,marcaIzq.x,marcaIzq.y,this);
    g.drawImage(parent.marca2,marcaDcha.x,marcaDcha.y,this);
  }

  public void paint(Graphics g)           // Redefinido método paint()
  {
    // Sizes are recomputed before each full paint; repaint calls go to update directly and reuse
    // the last layout.
    origenEscalas(g);
    update(g);
  }


  //   Redefinido método update()
  public void update(Graphics g)      // Doble Buffer
  {
    Dimension d = getSize();
    // The buffer is rebuilt on the first call (the null check guards the unset dim) and whenever
    // the canvas size changes.
    if(gBuffer == null || d.width != dim.width || d.height != dim.height)
    {
      dim = d;
      imag = createImage(d.width, d.height);
      gBuffer = imag.getGraphics();
    }

    gBuffer.setColor(getBackground());
    gBuffer.fillRect(0,0,d.width,d.height);
    gBuffer.setColor(Color.black);
    dispositivo(gBuffer);
    g.drawImage(imag,0,0,null);
  }

  public void mousePressed(MouseEvent ev){
    // Both markers can be grabbed by one press if they overlap; yMarca stores the press Y as the
    // reference for drag offsets.
    if (marcaIzq.contains(ev.getX(),ev.getY())){
      yMarca = ev.getY();
      bArrastrarIzq=true;
    }
    if (marcaDcha.contains(ev.getX(),ev.getY())){
      yMarca = ev.getY();
      bArrastrarDcha=true;
    }
  }

  public void mouseReleased(MouseEvent ev){
    if (bArrastrarIzq){
      bArrastrarIzq=false;
      marcaIzq.y = marcaIzq.y + ev.getY()-yMarca;
      // Marker centre converted to metres. Example with orgY 378 and escala 378: a top edge at 330
      // gives (378−330−4)/378, about 0.116 m.
      hIzq = (orgY - marcaIzq.y - marcaIzq.height/2) /escala;
      if(hIzq<0.1)     // No permitimos alturas inferiores a 0,1 m
      {
        hIzq=0.1;
        marcaIzq.y=orgY-(int)(0.1*escala)-marcaIzq.height/2;
      }
      if(hIzq>0.7)     // No permitimos alturas superiores a 0,7 m
      {
        hIzq=0.7;
        marcaIzq.y=orgY-(int)(0.7*escala)-marcaIzq.height/2;
      }
    }
    // Runs on every release, even if no marker was grabbed, resetting the left levels to hIzq.
    yIzq_1=yIzq_2=hIzq;
    if (bArrastrarDcha){
      bArrastrarDcha=false;
      marcaDcha.y = marcaDcha.y + ev.getY()-yMarca;
      hDcha = (orgY - marcaDcha.y - marcaDcha.height/2) /escala;
      if(hDcha<0.1)     // No permitimos alturas inferiores a 0,1 m
      {
        hDcha=0.1;
        marcaDcha.y=orgY-(int)(0.1*escala)-marcaDcha.height/2;
      }
      if(hDcha>0.7)     // No permitimos alturas superiores a 0,7 m
      {
        hDcha=0.7;
        marcaDcha.y=orgY-(int)(0.7*escala)-marcaDcha.height/2;
      }
    }
    yDcha_1=yDcha_2=hDcha;
    yMarca = ev.getY();
    repaint();
  }

  public void mouseDragged(MouseEvent ev){
    int y1=orgY-(int)(0.7*escala), y2=orgY-(int)(0.1*escala);
    // A marker moves only while its centre lies roughly within the 0.1–0.7 m band; yMarca still
    // follows the pointer, so movement outside the band is lost and the release clamps the level.
    if (bArrastrarIzq && marcaIzq.y+marcaIzq.height/2>= y1  && marcaIzq.y-marcaIzq.height/2<= y2){
      marcaIzq.y = marcaIzq.y + ev.getY()-yMarca;
      hIzq = ( orgY - marcaIzq.y - marcaIzq.height/2) /escala;
    }
    if (bArrastrarDcha && marcaDcha.y+marcaDcha.height/2>= y1
      && marcaDcha.y-marcaDcha.height/2<= y2){
      marcaDcha.y = marcaDcha.y + ev.getY() - yMarca;
      hDcha = ( orgY-marcaDcha.y - marcaDcha.height/2)/escala;
    }
    yMarca = ev.getY();
    yDcha_1=yDcha_2=hDcha;
    yIzq_1=yIzq_2=hIzq;
    repaint();
  }

  public void mouseClicked(MouseEvent ev){}

  public void mouseEntered(MouseEvent ev){}

  public void mouseExited(MouseEvent ev){}

  public void mouseMoved(MouseEvent ev){}


}
