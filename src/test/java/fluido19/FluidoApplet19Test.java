/*
 * Tests the applet through its own page, web/index.html, as a user would. Each test gets a fresh
 * applet from AppletViewer.lanza and waits for the first paint. It then presses buttons and drags
 * the left marker through the AWT event queue, and reads the canvas fields the worker thread
 * changes. cierra stops that thread and hides the frame after each test.
 */
package fluido19;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.AppletViewer;

/** Starts the applet from its page through the host stand-in, as the start command does. */
public class FluidoApplet19Test
{
  /**
   * Water each canvas.mover() call adds to xLiquido, 0.5 mm in metres; the step tests compare
   * against whole multiples of it.
   */
  static final double PASO = 0.0005;
  FluidoApplet19 applet;
  MiCanvas canvas;

  @Before
  public void arranca() throws Exception {
    applet = (FluidoApplet19) AppletViewer.lanza("web/index.html");
    canvas = applet.canvas;
    espera(() -> canvas.escala > 0);  // first paint places the markers
  }

  @After
  public void cierra() {
    // putMsg waits for a running step to end, so no step runs on this applet after the test.
    // Hiding the frame skips windowClosing and its System.exit, which would end the test run.
    applet.hilo.putMsg(0);
    applet.getParent().setVisible(false);
  }

  static void espera(BooleanSupplier condicion) throws Exception {
    // Polls every 50 ms for at most 100 rounds, about 5 s, then checks the condition one last time
    // so the failure carries the message.
    for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue("condition not met within 5 s", condicion.getAsBoolean());
  }

  void pulsa(Button boton) throws Exception {
    // invokeAndWait blocks until the button's listeners have run on the event thread, so the
    // assertions that follow already see their effect.
    EventQueue.invokeAndWait(() -> boton.dispatchEvent(
        new ActionEvent(boton, ActionEvent.ACTION_PERFORMED, boton.getActionCommand())));
  }

  void raton(int id, int x, int y) throws Exception {
    EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id,
        System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
  }

  /** Presses the left marker, drags it dy pixels and releases it dySuelta pixels further. */
  void arrastraIzq(int dy, int dySuelta) throws Exception {
    // The marker image is 16 pixels wide and is drawn 4 pixels above its level (see the marcaIzq.y
    // check below), so this point is its centre on the level line.
    int x = canvas.marcaIzq.x + 8, y = canvas.marcaIzq.y + 4;
    raton(MouseEvent.MOUSE_PRESSED, x, y);
    raton(MouseEvent.MOUSE_DRAGGED, x, y + dy);
    raton(MouseEvent.MOUSE_RELEASED, x, y + dy + dySuelta);
  }

  void empiezaYCorre() throws Exception {
    pulsa(applet.btnInicio);
    pulsa(applet.btnEmpieza);
    // More than four steps added proves the worker is running on its own, not just that one step
    // ran.
    espera(() -> canvas.xLiquido > 4 * PASO);
  }

  @Test
  public void inicioDelApplet() {
    assertTrue(applet.btnInicio.isEnabled());
    assertFalse(applet.btnEmpieza.isEnabled());
    assertFalse(applet.btnPausa.isEnabled());
    assertFalse(applet.btnPaso.isEnabled());
    assertEquals(16, applet.marca1.getWidth(null));
    assertEquals(16, applet.marca2.getWidth(null));
    assertEquals(0.25, canvas.hIzq, 0);
    assertEquals(0.45, canvas.hDcha, 0);
  }

  @Test
  public void arrastrarMarcaIzquierda() throws Exception {
    // The level in pixels, truncated, plus the 40-pixel drag. With escala 400, 100 + 40 = 140
    // pixels, which reads back as 0.35 m.
    int pixeles = (int) (0.25 * canvas.escala) + 40;
    arrastraIzq(-40, 0);
    assertEquals(pixeles / canvas.escala, canvas.hIzq, 1e-9);
    assertEquals(canvas.hIzq, canvas.yIzq_1, 0);
    assertEquals(canvas.hIzq, canvas.yIzq_2, 0);

    arrastraIzq(0, -1000);  // released far above: clamped to 0.7 m
    assertEquals(0.7, canvas.hIzq, 0);
    // The marker's top sits at the clamped level in pixels above orgY, less 4.
    assertEquals(canvas.orgY - (int) (0.7 * canvas.escala) - 4, canvas.marcaIzq.y);
    arrastraIzq(0, 1000);   // and below: clamped to 0.1 m
    assertEquals(0.1, canvas.hIzq, 0);
  }

  @Test
  public void inicioTrasUnaCorrida() throws Exception {
    pulsa(applet.btnInicio);
    assertTrue(applet.btnEmpieza.isEnabled());
    empiezaYCorre();
    pulsa(applet.btnInicio);
    assertTrue(applet.btnEmpieza.isEnabled());
    assertFalse(applet.btnPausa.isEnabled());
    assertFalse(applet.btnPaso.isEnabled());
    assertEquals(0, canvas.xLiquido, 0);
    assertEquals(canvas.pAtm, canvas.presionFin, 0);
    assertEquals(canvas.hIzq, canvas.yIzq_1, 0);
    assertEquals(canvas.hIzq, canvas.yIzq_2, 0);
    assertEquals(canvas.hDcha, canvas.yDcha_1, 0);
    assertEquals(canvas.hDcha, canvas.yDcha_2, 0);
    // Inicio has stopped the worker, so the water stays at zero after a pause.
    Thread.sleep(200);
    assertEquals(0, canvas.xLiquido, 0);
    double antes = canvas.hIzq;
    arrastraIzq(-40, 0);    // the markers drag again
    assertTrue(canvas.hIzq > antes);
  }

  @Test
  public void empiezaAnadeAgua() throws Exception {
    empiezaYCorre();
    assertTrue(canvas.bUne);
    // Air length: 1 m less each level on both sides, plus the 0.2 m pipe. With 0.25 and 0.45 this
    // is 1.5 m.
    assertEquals(2.2 - canvas.hIzq - canvas.hDcha, canvas.lonAireIni, 1e-12);
    espera(() -> canvas.presionFin > canvas.pAtm);
    assertFalse(applet.btnEmpieza.isEnabled());
    assertTrue(applet.btnPausa.isEnabled());
    assertTrue(applet.btnPaso.isEnabled());
    double antes = canvas.hIzq;
    arrastraIzq(-40, 0);
    // The marker does not move while a run is going on.
    assertEquals(antes, canvas.hIzq, 0);
  }

  @Test
  public void pausaYContinua() throws Exception {
    empiezaYCorre();
    pulsa(applet.btnPausa);
    assertEquals("Continua", applet.btnPausa.getLabel());
    double parado = canvas.xLiquido;
    Thread.sleep(200);
    assertEquals(parado, canvas.xLiquido, 0);
    pulsa(applet.btnPausa);
    // The label includes its spaces, so the comparison needs them.
    assertEquals("  Pausa  ", applet.btnPausa.getLabel());
    espera(() -> canvas.xLiquido > parado + 2 * PASO);
  }

  @Test
  public void pasoAnadeUnPaso() throws Exception {
    empiezaYCorre();
    pulsa(applet.btnPausa);
    double parado = canvas.xLiquido;
    pulsa(applet.btnPaso);
    assertEquals("Continua", applet.btnPausa.getLabel());
    espera(() -> canvas.xLiquido > parado);
    Thread.sleep(200);
    // Exactly one step, with no drift from the continuous run that Pausa stopped.
    assertEquals(parado + PASO, canvas.xLiquido, 1e-12);
  }

  @Test
  public void seDetieneEnElLimite() throws Exception {
    empiezaYCorre();
    pulsa(applet.btnPausa);
    canvas.xLiquido = 0.88;  // some 20 steps short of the limit, instead of a 90 s run
    pulsa(applet.btnPausa);
    // The run clears bLlena when it reaches the limit, and xLiquido must then stop growing.
    espera(() -> !canvas.bLlena);
    double parado = canvas.xLiquido;
    Thread.sleep(200);
    assertEquals(parado, canvas.xLiquido, 0);
  }

  @Test
  public void moverEsIsotermo() {
    // Calls mover on the test thread while the worker waits at message 0. With xLiquido at minus
    // one step, that step brings the water back to zero, so the pressure stays at pAtm.
    canvas.lonAireIni = 2.2 - canvas.hIzq - canvas.hDcha;
    canvas.xLiquido = -PASO;  // mover adds one step: no water added
    canvas.mover();
    assertEquals(canvas.pAtm, canvas.presionFin, 1e-6);
    canvas.xLiquido = 0.1;
    canvas.mover();
    // Air runs from each inner level up to the 1 m top, plus the 20 cm pipe.
    double lonAire = 2.2 - canvas.yIzq_2 - canvas.yDcha_1;
    assertTrue(canvas.presionFin > canvas.pAtm);
    // Isothermal compression: pressure times air length keeps its starting value, as in Boyle's
    // law.
    assertEquals(canvas.pAtm * canvas.lonAireIni, canvas.presionFin * lonAire, 1e-6);
  }

  @Test
  public void mensajesDelHilo() throws Exception {
    // The value Empieza would compute from the starting levels, 2.2 − 0.25 − 0.45. It is set here
    // because Empieza is never pressed in this test.
    canvas.lonAireIni = 1.5;
    // Delays from 0 to 90 ms make putMsg(0) arrive at different points of a step or a pause. In
    // every case the water must stop as soon as the call returns.
    for (int i = 0; i < 10; i++) {
      applet.hilo.putMsg(2);
      Thread.sleep(10 * i);
      applet.hilo.putMsg(0);
      double parado = canvas.xLiquido;
      Thread.sleep(60);
      assertEquals(parado, canvas.xLiquido, 0);
    }
    applet.hilo.putMsg(2);
    Thread.sleep(30);
    double antes;
    // Holding the worker's lock keeps it out of a step. When the lock is released, it runs one
    // step for message 1 and then sets the message back to 0.
    synchronized (applet.hilo) {  // no step runs between the message and the reading
      applet.hilo.putMsg(1);      // during a continuous run: one more step, then it stops
      antes = canvas.xLiquido;
    }
    Thread.sleep(200);
    assertEquals(antes + PASO, canvas.xLiquido, 1e-12);
  }
}
