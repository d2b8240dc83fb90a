/*
 * Checks local best times and ghosts, and the online records. Setup goes from a fresh start to the
 * records screen, which opens on the local tab. timeTrial races level 0 from there and drives up
 * briefly, so the recorded run has motion. It then sets the finishing ticks and puts the car just
 * below the start line, with that line due next. The online test serves pages from the JDK's
 * HttpServer on a free local port. It polls, because the request runs off the test thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.Before;
import org.junit.Test;

/**
 * Records: the best time and the ghost of each level, and the online records over HTTP.
 */
public class RecordsTest {
   @Before
   public void start() {
      Host.start();
      Host.toMenu();
      // -2 then FIRE on the main menu opens the records.
      Host.key(-2);
      Host.key(-5);
   }

   /** A time trial of the current level, finished in the given ticks. */
   private static void timeTrial(int ticks) {
      Host.key(-6);
      RaceTest.load();
      RaceTest.go();
      // Twenty frames of driving up give the kept run a movement the ghost must repeat.
      Game.playerCar.heading = 90;
      RaceTest.hold(-1, 20);
      Game.raceTime = ticks;
      // Level 0 has four lines of 5 shorts, so its start line, the last, is at offset 15.
      Game.playerCar.checkpoint = 15;
      Game.playerCar.x = 104 << 10;
      // 4 px below the start line at y 336, moving up, so the next frames cross it.
      Game.playerCar.y = 340 << 10;
      Host.until(Game.RACE_OVER);
   }

   /** From the race-over panel of a time trial back to the main menu. */
   private static void leave() {
      // FIRE, -1 and FIRE lead from the race-over panel back to the main menu.
      Host.key(-5);
      Host.key(-1);
      Host.key(-5);
   }

   /** Opens the credits from the main menu and reads their label under the panel's body. */
   private static int[] creditsLabel() {
      while(GameRenderer.menuItems[GameRenderer.focusIndex] != Game.texts[12]) {
         Host.key(-2);
      }

      Host.key(-5);
      Host.paint();
      int[] rgb = new int[122 * 12];
      // Reads a 122 by 12 area at x 27, one line spacing above y 192, into rgb with a row stride
      // of 122.
      Host.screen.getRGB(rgb, 0, 122, 27, 192 - GameRenderer.lineSpacing, 122, 12);
      Host.key(-5);
      return rgb;
   }

   @Test
   public void bestTimeAndGhostSwitchAreKept() {
      assertEquals(Game.RECORDS, Game.state);
      assertTrue(Game.localRecordsTab);
      Host.paint();
      Host.key(-2);
      assertEquals(1, Game.currentLevel);
      // -1 then FIRE flips the ghost switch, as the assertion checks.
      Host.key(-1);
      boolean ghost = Game.ghostEnabled;
      Host.key(-5);
      assertEquals(!ghost, Game.ghostEnabled);
      timeTrial(700);
      int best = (int)Game.finalTime;
      assertEquals(best, Game.bestTimes[0]);
      Host.key(-5);
      Host.key(-1);
      Host.key(-5);
      Host.key(-2);
      Host.key(-5);
      // A slower run of 900 ticks must not replace the best time.
      timeTrial(900);
      assertEquals(best, Game.bestTimes[0]);
      // Both values are set back in memory, so their kept values must come from the record store
      // after the restart.
      Game.bestTimes[0] = 0;
      Game.ghostEnabled = ghost;
      Host.restart();
      Host.until(Game.MAIN_MENU);
      assertEquals(best, Game.bestTimes[0]);
      assertEquals(!ghost, Game.ghostEnabled);
   }

   @Test
   public void theGhostReplaysTheBestRunWithItsSetup() {
      Game.ghostEnabled = true;
      timeTrial(700);
      // The first run has no kept record, so no ghost drives.
      assertNull(Game.ghostCar);
      leave();
      Host.key(-2);
      Host.key(-5);
      // The player's setup changes, but the ghost keeps the setup recorded with its run.
      Game.carSetup = 1;
      Host.key(-6);
      RaceTest.load();
      assertTrue(Game.ghostFromRecord);
      assertEquals(0, Game.ghostCar.recordedSetup);
      RaceTest.go();
      // The kept run drove up from the start line: the ghost does the same, the car stands.
      for(int frame = 0; frame < 20; ++frame) {
         Host.frame();
      }

      // The ghost is at least 5 px higher on the same column, while the player's car, with no key
      // held, has not moved.
      assertTrue(Game.ghostCar.y < Game.playerCar.y - (5 << 10));
      assertEquals(Game.playerCar.x >> 10, Game.ghostCar.x >> 10);
      Host.paint();
      // Reset, because carSetup is static and outlives this test.
      Game.carSetup = 0;
   }

   @Test
   public void theGhostIsInNoRaceButItsTimeTrial() {
      Game.ghostEnabled = true;
      timeTrial(700);
      leave();
      Host.key(-2);
      Host.key(-5);
      timeTrial(700);
      assertTrue(Game.ghostFromRecord);
      leave();
      RaceTest.toQuickRace();
      RaceTest.load();
      // A quick race gets no ghost, even with the ghost switch on and a record kept.
      assertNull(Game.ghostCar);
   }

   @Test
   public void creditsKeepTheirLabelAfterATimeTrial() {
      Host.key(-7);
      int[] label = creditsLabel();
      Host.key(-2);
      Host.key(-5);
      timeTrial(700);
      leave();
      assertArrayEquals(label, creditsLabel());
   }

   @Test
   public void onlinePagesComeFromTheRecordsServerAndAFailureIsShown() throws Exception {
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      final StringBuffer asked = new StringBuffer();
      // Each request's query is logged with a "|" after it, so the assertion also checks that
      // exactly one request came.
      server.createContext("/records", exchange -> {
         asked.append(exchange.getRequestURI().getQuery()).append('|');
         byte[] page = "1 -1\n7;Gina;478\n8;Hugo;491\n".getBytes();
         exchange.sendResponseHeaders(200, page.length);
         OutputStream body = exchange.getResponseBody();
         body.write(page);
         body.close();
      });
      server.start();
      Game.recordsUrl = "http://localhost:" + server.getAddress().getPort() + "/records";
      // -4 switches to the online tab and sends the request.
      Host.key(-4);
      // Polls for up to 2 s, 100 waits of 20 ms.
      for(int wait = 0; wait < 100 && Game.state != Game.RECORDS; ++wait) {
         Thread.sleep(20);
      }

      assertEquals("level=0&page=0|", asked.toString());
      assertFalse(Game.localRecordsTab);
      assertEquals(2, Game.recordCounts[0]);
      assertEquals(1, Game.recordPage[0]);
      assertEquals("Hugo", Game.onlineRecords[0][1][1]);
      Host.paint();
      server.stop(0);
      // With the server stopped, -3 asks for another page, which fails into ONLINE_ERROR; -7 then
      // goes back to the local tab.
      Host.key(-3);
      for(int wait = 0; wait < 100 && Game.state != Game.ONLINE_ERROR; ++wait) {
         Thread.sleep(20);
      }

      assertEquals(Game.ONLINE_ERROR, Game.state);
      Host.paint();
      Host.key(-7);
      assertTrue(Game.localRecordsTab);
   }
}
