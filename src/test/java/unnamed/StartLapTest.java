/*
 * Checks the race's start, laps, finish and pause on level 0, with setup leaving the quick race at
 * RACE_START. cross() puts the car 6 px before a point, backwards along its heading, at speed
 * 3000, and runs three frames. lap() crosses the four lines' midpoints in track order: top going
 * right, right going down, bottom going left, then the start line going up. The tests set the race
 * clock and car by hand to fix times, positions and the level type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The race: its start, laps, finish and pause, on level 0 (track lines across the top, right,
 * bottom and left sides, the last one the start line).
 */
public class StartLapTest {
   @Before
   public void start() {
      RaceTest.toSetup();
      RaceTest.load();
   }

   /** Puts the car just before a point and drives it across. */
   private static void cross(int x, int y, int heading) {
      // The same placement as ChampionshipTest.race: at heading 0, cos is 1024, so x starts at
      // point - 6 and grows.
      Game.playerCar.x = x - FixedMath.cos(heading) * 6 / 1024 << 10;
      Game.playerCar.y = y + FixedMath.sin(heading) * 6 / 1024 << 10;
      Game.playerCar.heading = heading;
      Game.playerCar.speed = 3000;
      Host.frame();
      Host.frame();
      Host.frame();
   }

   private static void lap() {
      cross(336, 104, 0);
      cross(568, 336, 270);
      cross(336, 568, 180);
      cross(104, 336, 90);
   }

   @Test
   public void meterPowerGivesTheStartItsSpeedAndTheClockRunsFromGo() {
      assertEquals(Game.RACE_START, Game.state);
      Host.frame();
      int power = Game.launchPower;
      Host.frame();
      // The start meter's power changes from frame to frame until FIRE holds it.
      assertTrue(Game.launchPower != power);
      Host.paint();
      for(int frame = 0; frame < 30; ++frame) {
         Host.frame();
      }

      Host.key(-5);
      power = Game.launchPower;
      assertEquals(1, Game.starterState);
      Host.until(Game.RACING);
      Host.paint();
      int y = Game.playerCar.y;
      for(int frame = 0; frame < 69; ++frame) {
         Host.frame();
      }

      // Through the countdown's first 69 frames the car stays put and the clock stays at 0.
      assertEquals(y, Game.playerCar.y);
      assertEquals(0, Game.raceTime);
      Host.frame();
      Host.frame();
      assertEquals(2, Game.raceTime);
      // The launch speed scales with the held meter power over 200, less a margin of 48.
      assertTrue(Game.playerCar.speed >= Car.baseStats[2] * 9 / 10 * power / 200 - 48);
   }

   @Test
   public void linesInOrderMakeALapAndAMissedOneShowsTheHint() {
      RaceTest.go();
      // The start line crossed the wrong way while the top line is due: the hint starts and the
      // checkpoint stays at 0.
      cross(104, 336, 270);
      assertTrue(Game.playerCar.hintTimer > 56);
      assertEquals(0, Game.playerCar.checkpoint);
      // In a dry race too, whatever clip the objects left, the arrow shows.
      assertEquals(0, Game.weather);
      Host.paint();
      assertEquals(0xffe000, Host.pixel(94, 67));
      cross(336, 104, 0);
      // The top line's crossing moves the checkpoint to the next line's offset, 5, and clears the
      // hint.
      assertEquals(5, Game.playerCar.checkpoint);
      assertEquals(0, Game.playerCar.hintTimer);
      cross(568, 336, 270);
      cross(336, 568, 180);
      Game.raceTime = 500;
      cross(104, 336, 90);
      assertEquals(0, Game.playerCar.checkpoint);
      // Crossed on the second frame of three.
      assertEquals(501, Game.playerCar.lapTime);
      assertEquals(60, Game.playerCar.lapMessageTimer);
      // Level 0's other drivers lap in 426 to 547 ticks: the fastest 8 are ahead of 501.
      assertEquals(9, Game.racePosition);
      assertEquals(501 - 426, Game.timeGap);
      Host.paint();
   }

   @Test
   public void lastLapShowsTheFinalTimeStopsTheKeysAndEndsTheRace() {
      // Type 1 runs three laps; it is reset below because the array is static.
      Game.levelTypes[0] = 1;
      RaceTest.go();
      lap();
      lap();
      assertFalse(Game.showFinalTime);
      lap();
      assertTrue(Game.showFinalTime);
      long last = Game.finalTime;
      Game.playerCar.speed = 0;
      Game.playerCar.heading = 90;
      // After the finish, -1 held for 10 frames leaves the car at 0 speed, and the final time does
      // not change.
      RaceTest.hold(-1, 10);
      assertEquals(0, Game.playerCar.speed);
      assertEquals(last, Game.finalTime);
      Host.until(Game.RACE_OVER);
      Game.levelTypes[0] = 0;
      Host.paint();
      Host.key(-5);
      assertEquals(Game.AFTER_RACE_MENU, Game.state);
      Host.key(-2);
      Host.key(-5);
      assertEquals(Game.MAIN_MENU, Game.state);
      // Leaving to the main menu releases the race's resources.
      assertNull(GameRenderer.lqaSprites[2]);
      assertNull(GameRenderer.pngImages[20]);
   }

   @Test
   public void pauseKeepsTheRaceBehindItsMenusAndResumesItsClock() {
      RaceTest.go();
      RaceTest.hold(-1, 10);
      int time = Game.raceTime;
      Host.paint();
      // A pixel of the race screen, which must look the same behind the pause menu.
      int pixel = Host.pixel(80, 15);
      Host.key(-7);
      assertEquals(Game.PAUSE_MENU, Game.state);
      Host.paint();
      assertEquals(pixel, Host.pixel(80, 15));
      // Twenty frames in the pause menu must not advance the race clock.
      for(int frame = 0; frame < 20; ++frame) {
         Host.frame();
      }

      Host.key(-5);
      assertEquals(Game.RACING, Game.state);
      assertEquals(time, Game.raceTime);
      // hideNotify pauses the game into SYSTEM_PAUSE, and FIRE resumes.
      Host.game.hideNotify();
      assertEquals(Game.SYSTEM_PAUSE, Game.state);
      Host.paint();
      Host.key(-5);
      assertEquals(Game.RACING, Game.state);
      // -7 and three -2 presses reach the race options; FIRE turns off the sound turned on at the
      // first start.
      Host.key(-7);
      Host.key(-2);
      Host.key(-2);
      Host.key(-2);
      Host.key(-5);
      assertEquals(Game.RACE_OPTIONS, Game.state);
      Host.key(-5);
      assertFalse(Game.soundEnabled);
      Host.key(-7);
      // -7 back, two -1 presses and FIRE reach the quit prompt, and -6 confirms.
      Host.key(-1);
      Host.key(-1);
      Host.key(-5);
      assertEquals(Game.QUIT_PROMPT, Game.state);
      Host.paint();
      Host.key(-6);
      assertEquals(Game.MAIN_MENU, Game.state);
   }
}
