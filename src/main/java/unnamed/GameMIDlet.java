/*
 * Starts the game and drives its clock. The first startApp builds the Game canvas and its
 * GameRenderer, sets running and starts a thread on run(); any later startApp only shows the
 * canvas again. Each pass of the loop stamps Game.currentTime, updates, repaints and waits for the
 * paint to finish. destroyApp clears running, so the loop stops after its current pass.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game canvas and the renderer, and runs the loop that advances
 * Game.currentTime, updates and repaints, 20 frames a second.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
   private static Game game;
   static boolean running;

   protected void startApp() {
      // A second startApp, after a pause, must not build a second game or start a second loop
      // thread.
      if (game == null) {
         game = new Game(this);
         new GameRenderer(game);
         running = true;
         (new Thread(this)).start();
      }

      Display.getDisplay(this).setCurrent(game);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      running = false;
   }

   public void exit() {
      destroyApp(true);
      notifyDestroyed();
   }

   public void run() {
      while(running) {
         long start = System.currentTimeMillis();
         Game.currentTime = start;
         game.update();
         game.repaint();
         // Waits for the paint, so the frame's measured time includes drawing.
         game.serviceRepaints();
         // A frame that took 30 ms sleeps 20; one that took 50 ms or more runs the next frame at
         // once.
         long wait = 50L - (System.currentTimeMillis() - start);
         if (wait > 0L) {
            try {
               Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
         }
      }

   }
}
