/*
 * Checks the main menu's screens, from a fresh start at the main menu. choose() steps the focus
 * with -2 until the entry is the given text, then presses FIRE. Options are checked against the
 * record store by setting the opposite values in memory and restarting. The private menuItemCode
 * is called by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;

/**
 * The menus and information screens reached from the main menu.
 */
public class MenuTest {
   @Before
   public void start() {
      Host.start();
      Host.toMenu();
   }

   /** Moves the main menu's focus to the entry of that text and presses FIRE. */
   private static void choose(int text) {
      // A reference comparison, so the entry must be the very string from Game.texts; if no entry
      // matches, the loop never ends.
      while(GameRenderer.menuItems[GameRenderer.focusIndex] != Game.texts[text]) {
         Host.key(-2);
      }

      Host.key(-5);
   }

   @Test
   public void playOpensTheModeMenu() {
      choose(5);
      assertEquals(Game.PLAY_MENU, Game.state);
      assertEquals(Game.texts[52], GameRenderer.menuItems[2]);
      Host.paint();
      Host.key(-7);
      assertEquals(Game.MAIN_MENU, Game.state);
   }

   @Test
   public void optionsToggleAtOnceAndAreReadBackAtTheNextStart() {
      choose(244);
      // The first FIRE in the options flips sound at once.
      Host.key(-5);
      assertEquals("Sound: off", GameRenderer.menuItems[0]);
      Host.key(-2);
      Host.key(-5);
      assertEquals("Vibration: off", GameRenderer.menuItems[1]);
      Host.paint();
      // Set back to on in memory, so the "off" after the restart must come from the record store.
      Game.soundEnabled = true;
      Game.vibrationEnabled = true;
      Host.restart();
      Host.until(Game.MAIN_MENU);
      assertFalse(Game.soundEnabled);
      assertFalse(Game.vibrationEnabled);
   }

   @Test
   public void firstStartPromptNoTurnsSoundOff() {
      // Starts again, because setup has already passed the first-start prompt.
      Host.start();
      Host.until(Game.SOUND_PROMPT);
      Host.paint();
      Host.key(-7);
      assertEquals(Game.MAIN_MENU, Game.state);
      assertFalse(Game.soundEnabled);
   }

   @Test
   public void helpShowsAndReturns() {
      choose(11);
      assertEquals(Game.HELP, Game.state);
      Host.paint();
      Host.key(-6);
      assertEquals(Game.MAIN_MENU, Game.state);
   }

   @Test
   public void creditsScrollToTheirLastLineAndReturn() {
      choose(12);
      assertTrue(GameRenderer.lineCount > 6);
      for(int line = 0; line < GameRenderer.lineCount; ++line) {
         Host.key(-2);
      }

      // With 6 lines visible, the scroll stops at lineCount - 6, even after more presses than
      // lines.
      assertEquals(GameRenderer.lineCount - 6, GameRenderer.firstTextLine);
      Host.paint();
      Host.key(-5);
      assertEquals(Game.MAIN_MENU, Game.state);
      assertEquals(0, GameRenderer.firstTextLine);
   }

   @Test
   public void menuIconsFollowTheEntryText() throws Exception {
      // A static private method, so it is invoked with a null target.
      Method code = GameRenderer.class.getDeclaredMethod("menuItemCode", int.class, boolean.class);
      code.setAccessible(true);
      assertEquals(4, code.invoke(null, 0, false));
      assertEquals(10, code.invoke(null, 0, true));
      choose(244);
      // After the options are opened, entry 0 gives 1, and stays 1 after the toggle; entry 1 gives
      // 0.
      assertEquals(1, code.invoke(null, 0, false));
      Host.key(-5);
      assertEquals(1, code.invoke(null, 0, false));
      assertEquals(0, code.invoke(null, 1, false));
   }
}
