/*
 * Stand-in for the applet host (a browser's Java plug-in or an applet viewer), none of which ships
 * with JDK 17. It does the host's part only: reads the page, creates the applet named by the first
 * <applet> tag, hands it its parameters, document base and images, and shows it in a Frame.
 * Start: java -cp target/classes stubs/AppletViewer.java web/index.html
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext
{
  static final Pattern ATRIBUTO = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
  final Map<String,String> parametros = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  URL documento;

  public static void main(String[] args) throws Exception {
    lanza(args[0]);
  }

  /** Starts the applet of the page and shows it; main and the tests share it. */
  public static Applet lanza(String pagina) throws Exception {
    AppletViewer host = new AppletViewer();
    Path ruta = Path.of(pagina).toAbsolutePath();
    host.documento = ruta.toUri().toURL();
    String html = Files.readString(ruta);
    Matcher etiqueta = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
    if (!etiqueta.find()) throw new IllegalArgumentException("no <applet> tag in " + pagina);
    leeAtributos(etiqueta.group(1), host.parametros);
    Matcher param = Pattern.compile("(?i)<param\\b([^>]*)>").matcher(etiqueta.group(2));
    while (param.find()) {
      Map<String,String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      leeAtributos(param.group(1), p);
      host.parametros.put(p.get("name"), p.get("value"));
    }

    Applet applet = (Applet) Class.forName(host.getParameter("code").replaceAll("\\.class$", ""))
        .getDeclaredConstructor().newInstance();
    applet.setStub(host);
    applet.setPreferredSize(new Dimension(Integer.parseInt(host.getParameter("width")),
        Integer.parseInt(host.getParameter("height"))));
    Frame marco = new Frame(applet.getClass().getSimpleName());
    marco.add(applet);
    marco.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    applet.init();
    applet.start();
    marco.pack();
    marco.setVisible(true);
    return applet;
  }

  static void leeAtributos(String texto, Map<String,String> destino) {
    Matcher a = ATRIBUTO.matcher(texto);
    while (a.find()) destino.put(a.group(1), sinComillas(a.group(2)));
  }

  static String sinComillas(String valor) {
    return valor.matches("([\"']).*\\1") ? valor.substring(1, valor.length() - 1) : valor;
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return documento; }
  public URL getCodeBase() {
    try { return new URL(documento, "."); } catch (Exception e) { throw new IllegalStateException(e); }
  }
  public String getParameter(String nombre) { return parametros.get(nombre); }
  public AppletContext getAppletContext() { return this; }
  /**
   * The applet's requests to resize are ignored here. A real host resizes the applet.
   */
  public void appletResize(int ancho, int alto) {}

  // AppletContext: only getImage does anything.
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  /**
   * Always gives null, so the applet cannot play sound here. A real context returns a clip for the
   * URL.
   */
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String nombre) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showDocument(URL url) {}
  public void showDocument(URL url, String destino) {}
  /**
   * Status messages are dropped, where a browser shows them in its status bar.
   */
  public void showStatus(String estado) {}
  public void setStream(String clave, InputStream flujo) {}
  public InputStream getStream(String clave) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
