package fluido19;

/**
 * Worker thread of the applet: each step calls canvas.mover(), which adds 0.5 mm of water.
 * putMsg(0) stops the run, putMsg(2) runs it continuously and putMsg(1) runs one step and stops.
 */
class Hilo extends Thread
{
  FluidoApplet19 applet;
  int msg=0;          // último mensaje recibido
  final long pausa=50;  // milisegundos entre pasos en marcha continua

  public Hilo(FluidoApplet19 applet){
    this.applet = applet;
  }

  /**
   * A step runs holding this lock, so putMsg(0) from the AWT thread waits for it to end and no
   * step runs after it returns; mover calls putMsg from this thread, which already holds the lock.
   */
  synchronized void putMsg(int msg){
    this.msg = msg;
    // Wakes the waits in run, including the 50 ms pause, so a new message is seen before the next
    // step.
    notifyAll();
  }

  public void run(){
    try{
      synchronized(this){
        while(true){
          while(msg==0) wait();         // parado hasta Empieza, Continua o Paso
          // If mover stops the run with putMsg(0), neither branch below matches and the next loop
          // waits.
          applet.canvas.mover();
          if(msg==1) msg=0;             // Paso: un solo paso
          else if(msg==2) wait(pausa);  // suelta el cerrojo mientras espera
        }
      }
    } catch (InterruptedException e) {}
  }
}
