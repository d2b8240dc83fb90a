/*
 * Checks the quick race, and holds the helpers the other race tests use. toSetup and toQuickRace
 * reach the race setup from a fresh start or from the main menu. load accepts the setup screens
 * until RACE_START, and go runs the intro, fires the start meter and waits out the countdown. hold
 * keeps a key down across several frames, which key() cannot do. The tests place the car and
 * camera by hand, and read private tile lookups by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/**
 * The quick race: setup, car choice, loading, level data, driving, camera and map.
 */
public class RaceTest {
   @Before
   public void start() {
      toSetup();
   }

   /** From a new start to the quick race's setup. */
   static void toSetup() {
      Host.start();
      Host.toMenu();
      toQuickRace();
   }

   /** From the main menu to the quick race's setup. */
   static void toQuickRace() {
      // FIRE on Play, -2 down to the quick race, then FIRE.
      Host.key(-5);
      Host.key(-2);
      Host.key(-5);
   }

   /** From the race setup to the race's start, all as offered. */
   static void load() {
      // Three -6 presses accept the setup, the car choice and the screen after it, which starts
      // the loading.
      Host.key(-6);
      Host.key(-6);
      Host.key(-6);
      Host.until(Game.RACE_START);
   }

   /** Past the intro, FIRE at the meter, the starter, then the countdown to "go". */
   static void go() {
      // 30 frames for the intro before FIRE sets the start meter.
      for(int frame = 0; frame < 30; ++frame) {
         Host.frame();
      }

      Host.key(-5);
      Host.until(Game.RACING);
      // The countdown: StartLapTest finds the car still held and the clock at 0 after 69 frames,
      // so 70 frames end just at "go".
      for(int frame = 0; frame < 70; ++frame) {
         Host.frame();
      }
   }

   static void toRace() {
      load();
      go();
   }

   static void hold(int keyCode, int frames) {
      Host.game.keyPressed(keyCode);
      for(int frame = 0; frame < frames; ++frame) {
         Host.frame();
      }

      Host.game.keyReleased(keyCode);
   }

   @Test
   public void setupRowsBecomeLevelTypeAndWeather() {
      assertEquals(Game.RACE_SETUP, Game.state);
      // -4 on the level row, -2 down, -4 on the type row, -2 down, then -3 twice on the weather
      // row. The result is level 1, type 1 and weather 2.
      Host.key(-4);
      Host.key(-2);
      Host.key(-4);
      Host.key(-2);
      Host.key(-3);
      Host.key(-3);
      Host.paint();
      Host.key(-6);
      assertEquals(1, Game.currentLevel);
      assertEquals(1, Game.levelTypes[1]);
      assertEquals(2, Game.weather);
      assertEquals(Game.CAR_CHOICE, Game.state);
   }

   @Test
   public void carChoiceGivesCarSetupAndPaintAndTheCarReachesItsTopSpeed() {
      Host.key(-6);
      // On the car choice, -4 picks car 1, -2 moves down and -4 picks setup 1. The next screen's
      // -4 picks paint 1.
      Host.key(-4);
      Host.key(-2);
      Host.key(-4);
      Host.paint();
      Host.key(-6);
      Host.key(-4);
      Host.key(-6);
      assertEquals(1, Game.selectedCar);
      assertEquals(1, Game.carSetup);
      assertEquals(1, Game.carSkin);
      Host.until(Game.RACE_START);
      go();
      Game.playerCar.speed = 0;
      // 80 frames with the key held, from a standstill, are enough to reach the alternate setup's
      // top speed, altStats[5].
      hold(-1, 80);
      assertEquals(Car.altStats[5], Game.playerCar.speed);
      Host.paint();
   }

   @Test
   public void loadingFollowsTheRaceResourcesAndStartsTheCarOnTheStartLine() {
      Host.key(-6);
      Host.key(-6);
      Host.key(-6);
      assertEquals(4, Game.loadingMode);
      Host.paint();
      Host.frame();
      Host.frame();
      // One step of loading progress per frame.
      assertEquals(2, Game.loadProgress);
      Host.until(Game.RACE_START);
      assertEquals(2, Game.environment);
      assertTrue(GameRenderer.lqaSprites[2] != null && GameRenderer.pngImages[2] != null);
      short[] walls = GameRenderer.wallLines;
      // The car starts at the midpoint of wallLines' first pair, with its x in the 10-bit fixed
      // point.
      assertEquals((walls[0] + walls[2]) / 2, Game.playerCar.x >> 10);
      assertEquals(90, Game.playerCar.heading);
   }

   @Test
   public void everyPointOfTheLevelBlocksHasItsTile() throws Exception {
      toRace();
      Method tileAt = GameRenderer.class.getDeclaredMethod("tileAt", int.class, int.class);
      tileAt.setAccessible(true);
      short[] blocks = GameRenderer.staticObjects;
      // staticObjects holds triples of a block index and a block's x and y. Each block is 7 by 7
      // tiles of 16 px. Offsets 3 and 5 fall inside a tile: tile 8 is column 1, row 1, at x + 19
      // and y + 21.
      for(int index = 0; index < blocks.length; index += 3) {
         for(int tile = 0; tile < 49; ++tile) {
            int x = blocks[index + 1] + tile % 7 * 16 + 3;
            int y = blocks[index + 2] + tile / 7 * 16 + 5;
            assertEquals(GameRenderer.tileGrid[blocks[index]][tile], tileAt.invoke(null, x, y));
         }
      }

      // A point left of every block gives noTileValue.
      assertEquals(GameRenderer.noTileValue, tileAt.invoke(null, -40, 5));
   }

   @Test
   public void drivingAcceleratesBrakesSteersAndBouncesOffWalls() {
      toRace();
      hold(-1, 20);
      int speed = Game.playerCar.speed;
      // Heading 90 drives up, so y falls below wallLines[1].
      assertTrue(speed > 0 && Game.playerCar.y < GameRenderer.wallLines[1] << 10);
      hold(-2, 3);
      assertTrue(Game.playerCar.speed < speed);
      Game.playerCar.speed = 1000;
      hold(-3, 3);
      // -3 turns the heading above 90.
      assertTrue(Game.playerCar.heading > 90);
      // Straight left into the outer wall: put back and bounced.
      int wall = GameRenderer.wallLines[4];
      Game.playerCar.x = wall + 8 << 10;
      Game.playerCar.heading = 180;
      Game.playerCar.speed = 3000;
      Host.frame();
      assertEquals(wall + 8, Game.playerCar.x >> 10);
      // The frame puts the car back at wall + 8 and its speed comes out reversed.
      assertEquals(-1488, Game.playerCar.speed);
   }

   @Test
   public void mapAndObjectsFollowTheCameraWhereverTheCarDrives() throws Exception {
      toRace();
      // A test sheet where each of the 40 tiles has its own colour.
      Image sheet = Image.createImage(128, 80);
      Graphics graphics = sheet.getGraphics();
      for(int tile = 0; tile < 40; ++tile) {
         graphics.setColor(tile * 5 + 40, tile * 3, 255 - tile * 6);
         graphics.fillRect(tile % 8 * 16, tile / 8 * 16, 16, 16);
      }

      // Slot 2 is replaced by the test sheet, and the map is rebuilt from it.
      GameRenderer.pngImages[2] = sheet;
      GameRenderer.rebuildMap();
      Method tileAt = GameRenderer.class.getDeclaredMethod("tileAt", int.class, int.class);
      tileAt.setAccessible(true);
      // Across the map: columns to the right, rows down, then columns back left and rows up.
      Game.weather = 0;
      // At heading 270 the car drives down the map; later, at heading 90 from x 104, it drives
      // back up.
      Game.playerCar.x = 400 << 10;
      Game.playerCar.heading = 270;
      hold(-1, 30);
      assertMapShowsTheWorld(tileAt);
      Game.playerCar.x = 104 << 10;
      Game.playerCar.heading = 90;
      hold(-1, 50);
      assertMapShowsTheWorld(tileAt);
      // The objects on screen are those between the two bounds.
      short[] objects = GameRenderer.entityData;
      for(int index = 0; index < objects.length; index += 3) {
         int screenY = objects[index + 2] - GameRenderer.cameraY;
         // Objects are on screen when their index is at most entityStartIndex and above
         // entityEndIndex, with the screen's y bounds at -60 and 340.
         boolean inside = index <= GameRenderer.entityStartIndex && index > GameRenderer.entityEndIndex;
         assertEquals(screenY > -60 && screenY < 340, inside);
      }
   }

   private static void assertMapShowsTheWorld(Method tileAt) throws Exception {
      // The map's first tile column and row are the camera position divided by the 16 px tile
      // size.
      assertEquals(GameRenderer.cameraX / 16, GameRenderer.tileColumn);
      assertEquals(GameRenderer.cameraY / 16, GameRenderer.tileRow);
      GameRenderer.drawRaceScreen(Host.graphics());
      // The screen point (x, y) shows world point camera + point + 15.
      for(int point = 0; point < 8; ++point) {
         // The points run diagonally across the screen, from (150, 30) to (17, 184).
         int x = 150 - point * 19;
         int y = 30 + point * 22;
         int tile = ((Short)tileAt.invoke(null, GameRenderer.cameraX + x + 15, GameRenderer.cameraY + y + 15)).intValue();
         // The pixel must have the colour formula's value for the tile found at camera + point +
         // 15.
         assertEquals((tile * 5 + 40) << 16 | tile * 3 << 8 | 255 - tile * 6, Host.pixel(x, y));
      }
   }
}
