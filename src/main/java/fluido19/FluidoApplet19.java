/*
 * Builds the applet's window: a MiCanvas drawing area in the centre and a bottom bar with a hint
 * label and four buttons, all wired to one Accion listener. The size comes from the WIDTH and
 * HEIGHT parameters, two marker images are loaded and waited for, and then the Hilo is started.
 * Each button handler changes which buttons are enabled and posts a numeric message to the Hilo,
 * while canvas.setInicio and canvas.setNuevo switch the canvas between its editing and running
 * states.
 */
package fluido19;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;

public class FluidoApplet19 extends Applet
{
  Panel Panel1 = new Panel();
  Panel Panel3 = new Panel();
  Button btnEmpieza = new Button();
  Button btnPausa = new Button();
  Button btnPaso = new Button();

  FlowLayout flowLayout2 = new FlowLayout();
  Panel bevelPanel5 = new Panel();
  FlowLayout flowLayout4 = new FlowLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  Button btnInicio = new Button();

  MiCanvas canvas;
  Hilo hilo;

  /**
   * True while the pause button reads Pausa, so its next press posts message 0 and relabels it;
   * false while it reads Continua, so its next press posts message 2.
   */
  boolean bPausa = false;
  Image marca1, marca2;
  Label label1 = new Label();

  /** Construye el Applet */
  public FluidoApplet19(){}
  /** Se inicializa el Applet */
  public void init()
  {
    // A missing or non-numeric WIDTH or HEIGHT makes parseInt throw, which lands here and leaves
    // the layout unbuilt and the Hilo unstarted.
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  /** Componente inicial */
  private void jbInit() throws Exception {
    int ancho = Integer.parseInt(getParameter("WIDTH"));
    int alto = Integer.parseInt(getParameter("HEIGHT"));
    setSize(new Dimension(ancho,alto));

    hilo = new Hilo(this);
    canvas = new MiCanvas(this);

    Panel1.setBackground(Color.lightGray);
    Panel1.setLayout(borderLayout2);
    Panel3.setLayout(flowLayout2);
    Panel3.setBackground(Color.gray);
    Accion oAccion = new Accion(this);
    btnEmpieza.setLabel("Empieza");
    btnEmpieza.addActionListener(oAccion);
    btnPausa.setLabel("  Pausa  ");
    btnPausa.addActionListener(oAccion);
    btnPaso.setLabel("Paso");
    btnPaso.addActionListener(oAccion);
    btnInicio.setLabel("Inicio");
    btnInicio.addActionListener(oAccion);
    flowLayout2.setVgap(1);
    bevelPanel5.setLayout(flowLayout4);
    flowLayout4.setAlignment(FlowLayout.RIGHT);
    flowLayout4.setVgap(1);
    setLayout(borderLayout3);
    add(Panel1, BorderLayout.SOUTH);
    add(canvas, BorderLayout.CENTER);
    Panel1.add(bevelPanel5, BorderLayout.WEST);
    bevelPanel5.add(label1, null);
    Panel1.add(Panel3, BorderLayout.EAST);
    Panel3.add(btnInicio, null);
    Panel3.add(btnEmpieza, null);
    Panel3.add(btnPausa, null);
    Panel3.add(btnPaso, null);

    label1.setText("Arrastrar con el puntero del ratón las flechas");

    // Both images share ID 0, so waitForID blocks until both have finished loading or failed; an
    // interrupt just ends the wait early.
    MediaTracker tracker = new MediaTracker(this);
    marca1 = getImage(getDocumentBase(),"marcaIzq.gif");
    marca2 = getImage(getDocumentBase(),"marcaDcha.gif");
    tracker.addImage(marca1,0);
    tracker.addImage(marca2,0);
    try{
      tracker.waitForID(0);
    } catch (InterruptedException e) {}

    // Only Inicio starts enabled, so Inicio must be pressed before Empieza, and Empieza before
    // Pausa or Paso.
    btnEmpieza.setEnabled(false);
    btnPausa.setEnabled(false);
    btnPaso.setEnabled(false);

    hilo.start();
  }

  void btnInicio_actionPerformed(ActionEvent e){
    hilo.putMsg(0);
    btnEmpieza.setEnabled(true);
    btnPausa.setEnabled(false);
    btnPaso.setEnabled(false);
    canvas.setInicio();
  }

  /**
   * setNuevo derives the starting air length from the levels the user set, and it runs before
   * message 2 is posted.
   */
  void btnEmpieza_actionPerformed(ActionEvent e){
    btnPausa.setEnabled(true);
    btnPaso.setEnabled(true);
    bPausa=true;
    btnPausa.setLabel("  Pausa  ");
    canvas.setNuevo();
    hilo.putMsg(2);
    btnEmpieza.setEnabled(false);
  }

  void btnPausa_actionPerformed(ActionEvent e) {
    if (bPausa){
      hilo.putMsg(0);
      btnPausa.setLabel("Continua");
      bPausa=false;
    } else{
      btnPausa.setLabel("  Pausa  ");
      hilo.putMsg(2);
      bPausa=true;
    }
  }

  /**
   * A step leaves the same state as a pause, so the next press of the pause button takes the
   * resume branch and posts message 2.
   */
  void btnPaso_actionPerformed(ActionEvent e) {
    hilo.putMsg(1);
    btnPausa.setLabel("Continua");
    bPausa=false;
  }

  public String getAppletInfo()
  {
    return "(C) Autor Ejemplo. Institución Ejemplo";
  }

}
