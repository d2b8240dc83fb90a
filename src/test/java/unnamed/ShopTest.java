/*
 * Checks the shop's list and item page. Setup moves the main menu focus to text 14's entry and
 * resets shopSelection, a static carried between tests. It then opens the shop. The list's scroll
 * only moves when the screen is painted, so the tests paint repeatedly to let it settle. A
 * purchase is checked against the record store by clearing it in memory and restarting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The shop: the item list and the item page, kept across starts.
 */
public class ShopTest {
   @Before
   public void start() {
      Host.start();
      Host.toMenu();
      while(GameRenderer.menuItems[GameRenderer.focusIndex] != Game.texts[14]) {
         Host.key(-2);
      }

      Game.shopSelection = 0;
      Host.key(-5);
   }

   @Test
   public void theListSkipsItemTwoAndScrollsToTheSelection() {
      assertEquals(Game.SHOP, Game.state);
      Host.key(-2);
      Host.key(-2);
      // From item 0, two -2 presses reach item 3, skipping item two; -1 then goes back to item 1.
      assertEquals(3, Game.shopSelection);
      Host.key(-1);
      assertEquals(1, Game.shopSelection);
      for(int item = 0; item < 40; ++item) {
         Host.key(-2);
      }

      // Forty presses down stop at item 29, the last.
      assertEquals(29, Game.shopSelection);
      for(int frame = 0; frame < 30; ++frame) {
         Host.paint();
      }

      // The list stops at its end, then the selected row settles at y 74.
      assertEquals(-450, Game.listScrollY);
      for(int item = 0; item < 19; ++item) {
         Host.key(-1);
      }

      for(int frame = 0; frame < 30; ++frame) {
         Host.paint();
      }

      assertEquals(10, Game.shopSelection);
      // Rows are 20 px apart, so item 10 at y 74 means a scroll of -126. At the end, item 29 sits
      // at -450 + 580 = 130.
      assertEquals(74, Game.listScrollY + 20 * Game.shopSelection);
   }

   @Test
   public void buyingNeedsTheCoinsAndIsKept() {
      Game.coins = 300;
      Host.key(-2);
      Host.key(-2);
      Host.key(-5);
      assertEquals(Game.SHOP_ITEM, Game.state);
      Host.paint();
      Host.key(-5);
      assertTrue(Game.shopItemOwned[3]);
      assertEquals(1, Game.itemsOwned);
      // Item 3 takes 270 of the 300 coins. A second FIRE on an owned item charges nothing.
      assertEquals(30, Game.coins);
      Host.key(-5);
      assertEquals(30, Game.coins);
      Host.key(-7);
      Host.key(-2);
      Host.key(-5);
      // Item 4 is not bought with 30 coins, and the coins stay the same.
      Host.key(-5);
      assertFalse(Game.shopItemOwned[4]);
      assertEquals(30, Game.coins);
      Game.shopItemOwned[3] = false;
      Host.restart();
      Host.until(Game.MAIN_MENU);
      assertTrue(Game.shopItemOwned[3]);
      assertEquals(1, Game.itemsOwned);
      assertEquals(30, Game.coins);
   }
}
