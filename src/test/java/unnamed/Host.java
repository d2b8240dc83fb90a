/*
 * Runs the game on MicroEmulator's MIDP with no window, for the tests. restart sets up the
 * emulator only once per JVM, keeping its record stores in memory, so they outlive later restarts.
 * It then builds a new Game and GameRenderer as startApp does, but with no loop thread. frame()
 * does one pass of the loop on a simulated clock. key() taps a key and runs a frame, paint() draws
 * into a 176x220 off-screen image, and pixel() reads it back. All of this is static and shared by
 * every test class.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's MIDP, headless, and a game started as GameMIDlet starts it, with
 * the loop's steps run by hand.
 */
final class Host {
   static Game game;
   static Image screen;
   /**
    * Set once the emulator is set up, so later restarts keep the same in-memory record stores.
    */
   private static boolean started;

   /** A new start, as after installing: no records kept. */
   static void start() {
      // These statics outlive any Game instance, so they are reset by hand to first-install
      // values.
      Game.coins = 0;
      Game.savedProgress = 0;
      Game.bestTimes = new int[11];
      Game.currentLevel = 0;
      // restart comes first, so on the first call the emulator is ready before RecordStore is
      // used.
      restart();
      try {
         String[] stores = RecordStore.listRecordStores();

         // MIDP returns null from listRecordStores when there are no stores.
         for(int index = 0; stores != null && index < stores.length; ++index) {
            RecordStore.deleteRecordStore(stores[index]);
         }
      } catch (Exception e) {
      }
   }

   /** The next start, with what the last one kept. */
   static void restart() {
      if (!started) {
         started = true;
         EmulatorContext context = new EmulatorContext() {
            private DisplayComponent display = new NoUiDisplayComponent();
            private InputMethod input = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
         };
         List<String> params = new ArrayList<String>();
         // Record stores kept in memory: they last through restarts in one JVM run, but not across
         // runs.
         params.add("--rms");
         params.add("memory");
         new Common(context).initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
         screen = Image.createImage(176, 220);
      }

      // The state and texts are set back as on a first start, so the new Game goes through its
      // splash again.
      Game.state = Game.SPLASH;
      Game.texts = null;
      game = new Game(new GameMIDlet());
      new GameRenderer(game);
   }

   /** One frame of the loop, time advanced by 50 ms. */
   static void frame() {
      // The clock only moves by this fixed step, so the timing is the same on every run; no paint
      // happens here.
      Game.currentTime += 50L;
      game.update();
   }

   /** Runs frames until the state is reached, at most 200. */
   static void until(int state) {
      // At most 200 frames, 10 s of game time. If the state never comes, the method returns
      // quietly and the caller's assertions report it.
      for(int count = 0; count < 200 && Game.state != state; ++count) {
         frame();
      }
   }

   /** From the start to the main menu, sound turned on at the first-start prompt. */
   static void toMenu() {
      until(Game.SOUND_PROMPT);
      key(-5);
      until(Game.MAIN_MENU);
   }

   static void key(int keyCode) {
      game.keyPressed(keyCode);
      // Press and release both come before the frame, as a tap; RaceTest.hold keeps a key down
      // across frames instead.
      game.keyReleased(keyCode);
      frame();
   }

   static Graphics graphics() {
      Graphics graphics = screen.getGraphics();
      graphics.setClip(0, 0, 176, 220);
      // Cleared to black, so every pixel read afterwards comes from this paint.
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      return graphics;
   }

   static void paint() {
      game.paint(graphics());
   }

   static int pixel(int x, int y) {
      int[] rgb = new int[1];
      screen.getRGB(rgb, 0, 1, x, y, 1, 1);
      // The alpha is masked off, so tests compare plain 0xRRGGBB values.
      return rgb[0] & 0xffffff;
   }
}
