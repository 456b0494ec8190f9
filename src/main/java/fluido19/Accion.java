/*
 * Routes every button press in the applet to the matching FluidoApplet19 handler by comparing the
 * event's action command, which for these buttons is their label; any unmatched command goes to
 * the pause handler.
 */
package fluido19;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Accion implements ActionListener
{
  FluidoApplet19 applet;
  public void actionPerformed(ActionEvent e){
    String titulo = e.getActionCommand();
    if(titulo.equals("Inicio")) applet.btnInicio_actionPerformed(e);
    else if(titulo.equals("Empieza")) applet.btnEmpieza_actionPerformed(e);
    else if(titulo.equals("Paso")) applet.btnPaso_actionPerformed(e);
    else applet.btnPausa_actionPerformed(e);  //titulo="Pausa" o "Continua"
  }
  public Accion(FluidoApplet19 applet){
    this.applet = applet;
  }
}
