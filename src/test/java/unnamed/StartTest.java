/*
 * Drives start-up, the main menu and the exit prompt through Host, which advances frames, paints
 * and sends key codes, then checks the static state of Game, GameRenderer and GameMIDlet plus
 * painted pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Start-up, the main menu and leaving, run as the MIDlet's loop runs them.
 */
public class StartTest {
   @Before
   public void start() {
      Host.start();
   }

   @Test
   public void splashThenLoadingBarFollowsTheResourcesThenMainMenu() {
      Host.frame();
      Host.paint();
      assertEquals(Game.SPLASH, Game.state);
      assertEquals(0x203060, Host.pixel(10, 10));
      Host.until(Game.LOADING);
      Host.frame();
      Host.frame();
      Host.frame();
      assertEquals(3, Game.loadProgress);
      Host.paint();
      // 3 loaded: 3 * 105 / loadTotal - 2 px filled from x 37.
      int fill = 3 * 105 / Game.loadTotal - 2;
      // Example: with loadTotal 15, fill is 3 * 105 / 15 - 2 = 19, so x 55 must be bar colour and
      // x 57 must not.
      assertEquals(16711677, Host.pixel(37 + fill - 1, 186));
      assertTrue(Host.pixel(37 + fill + 1, 186) != 16711677);
      Host.toMenu();
      assertEquals(Game.texts[5], GameRenderer.menuItems[0]);
   }

   @Test
   public void downMovesTheSelectorAndTheHighlightedRow() {
      Host.toMenu();
      Host.key(-2);
      assertEquals(1, GameRenderer.focusIndex);
      Host.frame();
      Host.frame();
      Host.paint();
      // The second row sits one lineSpacing below the first row at y 73.
      int rowY = 73 + GameRenderer.lineSpacing;
      assertEquals(0xc04040, Host.pixel(2, rowY + 5));
      assertTrue(0xc04040 != Host.pixel(2, 73 + 5));
      // Focus goes from 1 to 0, then wraps to the last entry.
      Host.key(-1);
      Host.key(-1);
      assertEquals(GameRenderer.menuItems.length - 1, GameRenderer.focusIndex);
   }

   @Test
   public void exitEntryAsksThenGoesBackOrEndsTheMidlet() {
      Host.toMenu();
      // Up from the first entry wraps to the last entry, which the test selects with -5.
      Host.key(-1);
      Host.key(-5);
      assertEquals(Game.EXIT_PROMPT, Game.state);
      Host.paint();
      Host.key(-7);
      assertEquals(Game.MAIN_MENU, Game.state);
      Host.key(-1);
      Host.key(-5);
      // Running is set true first, so the check below shows that key -6 cleared it.
      GameMIDlet.running = true;
      Host.key(-6);
      assertFalse(GameMIDlet.running);
   }
}
