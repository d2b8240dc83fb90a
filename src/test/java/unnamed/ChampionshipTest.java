/*
 * Drives the championship through its screens, from a fresh first start. Setup reaches the
 * championship menu, which lists one entry with no kept progress and two once progress is kept.
 * race() starts the current level through the quick-race helpers. It then sets the finishing tick
 * count and puts the car just before the start line. The start line is the next checkpoint, so the
 * car's next crossing finishes the race. Kept values are checked by zeroing them in memory and
 * restarting, so they must come back from the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The championship: new or continued, the level information, results, standings and the end.
 */
public class ChampionshipTest {
   @Before
   public void start() {
      // Clears coins, progress and record stores, so every test begins as after installing.
      Host.start();
      Host.toMenu();
      // FIRE twice: Play, then Championship.
      Host.key(-5);
      Host.key(-5);
   }

   /** Races the current level from its information screen and finishes it in the given ticks. */
   static void race(int ticks) {
      // -6 leaves the level information, and load takes the setup screens as offered.
      Host.key(-6);
      RaceTest.load();
      RaceTest.go();
      Game.raceTime = ticks;
      Game.levelTypes[Game.currentLevel] = 0;
      // trackLines holds 5 shorts per line, with the end points at +1..+4. The checkpoint is the
      // offset of the next line to cross, so length - 5 makes the last line, the start line, due
      // next.
      Game.playerCar.checkpoint = GameRenderer.trackLines.length - 5;
      short[] line = GameRenderer.trackLines;
      int index = line.length - 5;
      // Across the start line, from the side the level's heading leaves it.
      int heading = GameRenderer.headingAngles[Game.currentLevel];
      // The car goes to the start line's midpoint, stepped 6 px back along the heading, with sin
      // and cos scaled by 1024. The shift applies to the whole sum. At heading 90, cos is 0 and
      // sin is 1024, so x is the midpoint and y is the midpoint + 6. The car stands 6 px below the
      // line.
      Game.playerCar.x = (line[index + 1] + line[index + 3]) / 2 - FixedMath.cos(heading) * 6 / 1024 << 10;
      Game.playerCar.y = (line[index + 2] + line[index + 4]) / 2 + FixedMath.sin(heading) * 6 / 1024 << 10;
      Game.playerCar.heading = heading;
      // Fast enough to cross the line within Host.until's 200 frames.
      Game.playerCar.speed = 3000;
      Host.until(Game.RESULTS);
   }

   @Test
   public void newChampionshipStartsAtTheFirstLevelWithClearedStandings() {
      // A planted value, which starting a new championship must clear.
      Game.levelResults[3][2] = 40;
      assertEquals(1, GameRenderer.menuItems.length);
      Host.key(-5);
      assertEquals(Game.LEVEL_INFO, Game.state);
      assertEquals(0, Game.currentLevel);
      assertEquals(0, Game.levelResults[3][2]);
      assertEquals(Game.texts[99], GameRenderer.levelNames[0]);
      Host.paint();
      Host.key(-7);
      assertEquals(Game.PLAY_MENU, Game.state);
   }

   @Test
   public void resultsStandingsAndCoinsAreKeptAndContinued() {
      Host.key(-5);
      race(400);
      // 400 ticks beat every other driver on level 0.
      assertEquals(0, Game.rankingEntries[0][0]);
      assertEquals(1, Game.rankingEntries[0][2]);
      assertEquals(250, Game.coins);
      assertEquals("250", GameRenderer.subtitleValue);
      // Column 1 of the ranking grows down the rows.
      assertTrue(Game.rankingEntries[14][1] > Game.rankingEntries[13][1]);
      Host.paint();
      Host.key(-2);
      assertEquals(1, GameRenderer.scrollIndex);
      // Scrolled down, the up arrow shows at the top right.
      Host.paint();
      assertEquals(0xffffff, Host.pixel(145, 46));
      Host.key(-5);
      assertEquals(Game.STANDINGS, Game.state);
      assertEquals(0, Game.levelResults[0][0]);
      assertEquals(25, Game.levelResults[0][2]);
      Host.paint();
      Host.key(-6);
      assertEquals(Game.LEVEL_STRIP, Game.state);
      Host.paint();
      Host.key(-7);
      assertEquals(Game.MAIN_MENU, Game.state);
      // Zeroed in memory, so the values asserted after the restart must be read back from the
      // record store.
      Game.coins = 0;
      Game.levelResults[0][2] = 0;
      Host.restart();
      Host.until(Game.MAIN_MENU);
      assertEquals(1, Game.savedProgress);
      assertEquals(250, Game.coins);
      Host.key(-5);
      Host.key(-5);
      // With progress kept, the championship menu has a second entry; -2 then FIRE continues at
      // level 1.
      assertEquals(2, GameRenderer.menuItems.length);
      Host.key(-2);
      Host.key(-5);
      assertEquals(1, Game.currentLevel);
      assertEquals(25, Game.levelResults[0][2]);
   }

   @Test
   public void backingOutOfANewChampionshipLeavesTheKeptOne() {
      Host.key(-5);
      race(400);
      Host.key(-5);
      Host.key(-6);
      Host.key(-7);
      // Play, Championship, New championship, then Back on the level information.
      Host.key(-5);
      Host.key(-5);
      Host.key(-5);
      Host.key(-7);
      Host.key(-5);
      Host.key(-2);
      Host.key(-5);
      assertEquals(1, Game.currentLevel);
      assertEquals(25, Game.levelResults[0][2]);
   }

   @Test
   public void theTenthLevelEndsTheChampionshipAndClearsTheProgress() {
      Host.key(-5);
      // Each pass takes the results to the standings (FIRE), then the level strip (-6), then the
      // next level's information (-6).
      for(int level = 0; level < 10; ++level) {
         assertEquals(level, Game.currentLevel);
         race(2000);
         Host.key(-5);
         Host.key(-6);
         Host.key(-6);
      }

      assertEquals(Game.CHAMPIONSHIP_END, Game.state);
      assertEquals(0, Game.savedProgress);
      Host.paint();
      Host.key(-7);
      assertEquals(Game.MAIN_MENU, Game.state);
   }
}
