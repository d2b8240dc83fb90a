package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game canvas: the state of play, the key handling that moves between screens, and paint,
 * which draws the screen of the current state through GameRenderer.
 */
public final class Game extends Canvas implements Runnable {
   /**
    * The states, each a screen; drawBackground groups them by their backdrop.
    */
   public static final int SPLASH = 0;
   public static final int RACE_SETUP = 1;
   public static final int LOADING = 2;
   public static final int CAR_CHOICE = 3;
   public static final int MAIN_MENU = 5;
   public static final int RACE_LOADING = 8;
   public static final int PAUSE_MENU = 9;
   public static final int RACE_START = 10;
   public static final int RACING = 11;
   public static final int SYSTEM_PAUSE = 12;
   public static final int PLAY_MENU = 13;
   public static final int OPTIONS_MENU = 14;
   public static final int LEVEL_INFO = 15;
   public static final int CHAMPIONSHIP_END = 16;
   public static final int CHAMPIONSHIP_MENU = 17;
   public static final int RESULTS = 18;
   public static final int STANDINGS = 19;
   public static final int AFTER_RACE_MENU = 20;
   public static final int SHOP_ITEM = 21;
   public static final int RACE_HELP = 24;
   public static final int RACE_OPTIONS = 25;
   public static final int EXIT_PROMPT = 26;
   public static final int QUIT_PROMPT = 27;
   public static final int RACE_EXIT_PROMPT = 28;
   public static final int RACE_OVER = 29;
   public static final int HELP = 40;
   public static final int CREDITS = 42;
   public static final int SHOP = 43;
   public static final int LEVEL_STRIP = 45;
   public static final int RECORDS = 46;
   public static final int ONLINE_MENU = 48;
   public static final int SOUND_PROMPT = 50;
   public static final int SEND_PROMPT = 60;
   public static final int ONLINE_LOADING = 61;
   public static final int ONLINE_ERROR = 62;
   /**
    * Resources loaded behind the start-up progress bar, as (resource, type) pairs.
    */
   private static final byte[] startupResources = new byte[]{0, 2, 2, 2, 3, 2, 4, 2, 3, 1, 19, 1, 41, 1, 42, 1, 12, 0, 13, 0, 38, 1, 39, 1, 40, 1, 16, 0};
   /**
    * A race loads in the order that loadResource requires: the level before the cars, the sprites
    * and the tiles, initLevel (which places the camera) before the map buffer.
    */
   private static final byte[] raceResources = new byte[]{0, 4, 0, 0, 2, 0, 7, 0, 8, 0, 9, 0, 10, 0, 6, 0, 15, 0, 17, 0, 2, 1, 20, 1, 1, 4, 2, 4};
   /**
    * Laps of the level types 0 to 3 (texts 24 to 27).
    */
   private static final int[] lapCounts = new int[]{1, 3, 5, 7};
   private static GameMIDlet midlet;
   /**
    * The records server's address, the MIDlet property Records-URL.
    */
   static String recordsUrl;
   private static String recordsQuery;
   /**
    * The time trial's run, x, y and heading a tick, and the ghost's, replayed.
    */
   private static short[] run = new short[12000];
   private static int runLength;
   private static short[] ghostRun = new short[0];
   private static int pausedState;
   private static long pausedAt;
   private static int lapsDone;
   private static int lapStart;
   /**
    * The lap time, in ticks, of each of the other 14 drivers on this level; 0 is the player.
    */
   static int[] rivalLaps = new int[15];
   private static int keysHeld;
   private static Random generator = new Random();
   /**
    * Keys pressed and not yet handled, one handled a frame.
    */
   private static int[] keyQueue = new int[8];
   private static int keyHead;
   private static int keyTail;
   public static int state = SPLASH;
   public static long currentTime;
   public static long stateTime;
   public static String[] texts;
   public static Car playerCar;
   public static Car ghostCar;
   public static int selectedCar;
   public static int carSkin;
   public static int carSetup;
   public static boolean ghostFromRecord;
   public static int currentLevel;
   public static int environment;
   public static int weather;
   public static int gameMode;
   public static int dialogType;
   public static int loadingMode;
   public static int loadProgress;
   public static int loadTotal = 1;
   /**
    * The main menu's seventh entry, the shop.
    */
   public static boolean showExtraOption = true;
   public static boolean soundEnabled = true;
   public static boolean vibrationEnabled = true;
   public static boolean debugMode;
   public static boolean showFinalTime;
   public static long finalTime;
   public static boolean softKeysVisible = true;
   public static int savedProgress;
   public static long introStartTime;
   public static int starterState;
   public static long starterStateTime;
   public static int launchPower;
   public static long countdownStart;
   public static long countdownDuration;
   public static int raceTime;
   public static int racePosition;
   public static int timeGap;
   /**
    * The championship's type and weather of each level; a quick race sets its own type.
    */
   public static int[] levelTypes = new int[11];
   public static int[] levelConditions = new int[11];
   public static long selectorAnimTime;
   public static int listX = 10;
   public static int rowX;
   public static int rowY;
   public static int listScrollY;
   public static int listScrollTarget;
   public static int shopSelection;
   /**
    * The 30 items, names texts 320 on, descriptions 350 on; item 2 is never listed. The others
    * cost 4750 coins in all.
    */
   public static String[] shopItemNames = new String[30];
   public static String[] shopItemDescriptions = new String[30];
   public static int[] shopItemPrices = new int[]{100, 100, 0, 270, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 270, 270, 270, 270};
   public static boolean[] shopItemOwned = new boolean[30];
   public static int itemsOwned;
   public static int coins;
   public static int[][] levelResults = new int[15][3];
   public static int[][] rankingEntries = new int[15][3];
   /**
    * The championship points of each place.
    */
   public static int[] rankingPoints = new int[]{25, 18, 15, 12, 10, 8, 6, 4, 2, 1, 0, 0, 0, 0, 0};
   public static int[] bestTimes = new int[11];
   public static boolean ghostEnabled;
   public static boolean localRecordsTab = true;
   public static int recordRows;
   public static int[] recordCounts = new int[11];
   public static int[] recordPage = new int[11];
   public static String[][][] onlineRecords = new String[11][6][3];

   public Game(GameMIDlet owner) {
      midlet = owner;
      recordsUrl = owner.getAppProperty("Records-URL");
      debugMode = "on".equals(owner.getAppProperty("Debug-Mode"));
      setFullScreenMode(true);
   }

   public static int random(int range) {
      // The remainder keeps nextInt's sign, so the result runs from -(range - 1) to range - 1.
      return generator.nextInt() % range;
   }

   /**
    * A .lev file, big-endian shorts: the environment, then arrays each led by its length: the row
    * widths of the tile blocks, each block's tiles, the blocks (id, x, y; sorted by y, largest
    * first), the objects (id, x, y; sorted the same way), the walls (x1, y1, x2, y2; the first is
    * the start line) and the track lines (hint arrow frame, x1, y1, x2, y2; in driving order).
    */
   public static void loadLevel(String name) {
      try {
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(GameRenderer.loader.loadData(name)));
         environment = input.readShort();
         GameRenderer.tilesPerRowTable = readShorts(input);
         GameRenderer.tileGrid = new short[GameRenderer.tilesPerRowTable.length][];

         for(int block = 0; block < GameRenderer.tileGrid.length; ++block) {
            GameRenderer.tileGrid[block] = readShorts(input);
         }

         GameRenderer.staticObjects = readShorts(input);
         GameRenderer.entityData = readShorts(input);
         GameRenderer.wallLines = readShorts(input);
         GameRenderer.trackLines = readShorts(input);
      } catch (IOException e) {
         // The level's name is the message, so a bad or short file can be told apart from the
         // others.
         throw new RuntimeException(name);
      }
   }

   private static short[] readShorts(DataInputStream input) throws IOException {
      short[] values = new short[input.readShort()];

      for(int index = 0; index < values.length; ++index) {
         values[index] = input.readShort();
      }

      return values;
   }

   /**
    * Puts the race at its start: the clock at 0 and the camera, and its tile, on the player's car.
    */
   public void initLevel() {
      raceTime = 0;
      lapsDone = 0;
      lapStart = 0;
      showFinalTime = false;
      short[] lines = GameRenderer.trackLines;
      int length = 0;

      // The course's length through the middles of its track lines; the drivers average 4 px a
      // tick, the fastest 8% under and the slowest 18% over.
      for(int index = 0; index < lines.length; index += 5) {
         // The last line is paired with the first, so the length covers the closed course.
         int next = (index + 5) % lines.length;
         // The distance between the two lines' midpoints is measured in x plus y. Lines centred at
         // (10, 0) and (40, 40) add 30 + 40 = 70.
         length += Math.abs(lines[index + 1] + lines[index + 3] - lines[next + 1] - lines[next + 3]) / 2 + Math.abs(lines[index + 2] + lines[index + 4] - lines[next + 2] - lines[next + 4]) / 2;
      }

      for(int driver = 1; driver < 15; ++driver) {
         // A course of 2000 gives driver 1 a lap of 460 ticks and driver 14 one of 590.
         rivalLaps[driver] = length / 4 * (90 + driver * 2) / 100;
      }

      GameRenderer.sortedByX = 0;
      followCamera();
      // The tile is taken after followCamera, from the camera's starting position.
      GameRenderer.tileColumn = (short)(GameRenderer.cameraX / GameRenderer.tileSize);
      GameRenderer.tileRow = (short)(GameRenderer.cameraY / GameRenderer.tileSize);
   }

   /**
    * Keeps the car at the middle of the screen, the camera never left of or above the world.
    */
   private static void followCamera() {
      // 88 and 110 are half of the 176x220 screen. Subtracting tileSize matches Car.draw, which
      // draws at the car's position minus the camera and tileSize.
      GameRenderer.cameraX = (short)Math.max(0, (playerCar.x >> 10) - 88 - GameRenderer.tileSize);
      GameRenderer.cameraY = (short)Math.max(0, (playerCar.y >> 10) - 110 - GameRenderer.tileSize);
   }

   /**
    * Data sorted by its key, largest first: the index of the last entry whose key is at least the
    * value, or -stride when there is none. Walking down from there reaches smaller keys.
    */
   public static int findSortedIndex(short[] data, int keyOffset, int stride, int value) {
      int index = 0;

      // With keys 50, 30, 10, stride 3 and value 20, the walk stops at 6 and returns 3, the entry
      // with key 30.
      while(index < data.length && data[index + keyOffset] >= value) {
         index += stride;
      }

      return index - stride;
   }

   /**
    * The first 7x7-tile block from start on that holds the point, or -1.
    */
   public static int findTileBlock(short[] blocks, int start, int x, int y) {
      for(int index = Math.max(0, start); index < blocks.length; index += GameRenderer.stride) {
         if (x >= blocks[index + 1] && x < blocks[index + 1] + GameRenderer.mapPixelWidth && y >= blocks[index + 2] && y < blocks[index + 2] + GameRenderer.mapPixelHeight) {
            return index;
         }
      }

      return -1;
   }

   static boolean isHeld(int action) {
      // One bit a game action, set in keyPressed and cleared in keyReleased.
      return (keysHeld & 1 << action) != 0;
   }

   static void vibrate() {
      if (vibrationEnabled) {
         Display.getDisplay(midlet).vibrate(100);
      }
   }

   /**
    * The texts file holds one text a line, its index being the line number.
    */
   private static String[] readTexts() {
      String all = new String(GameRenderer.loader.loadData("texts.txt"));
      String[] lines = new String[380];
      int start = 0;

      // At most 380 texts. Slots past the file's last line stay null.
      for(int index = 0; index < lines.length && start < all.length(); ++index) {
         int end = all.indexOf('\n', start);
         if (end < 0) {
            end = all.length();
         }

         lines[index] = all.substring(start, end);
         start = end + 1;
      }

      return lines;
   }

   /**
    * Each RecordStore of the game holds one record.
    */
   static byte[] load(String store) {
      try {
         // The store is created when it is missing. The single record is record 1, the first one
         // added.
         RecordStore records = RecordStore.openRecordStore(store, true);
         byte[] data = null;
         if (records.getNumRecords() > 0) {
            data = records.getRecord(1);
         }

         records.closeRecordStore();
         return data;
      } catch (RecordStoreException e) {
         // A failure reads as no record, the same as an empty store.
         return null;
      }
   }

   static void save(String store, byte[] data) {
      try {
         RecordStore records = RecordStore.openRecordStore(store, true);
         if (records.getNumRecords() == 0) {
            records.addRecord(data, 0, data.length);
         } else {
            records.setRecord(1, data, 0, data.length);
         }

         records.closeRecordStore();
      } catch (RecordStoreException e) {
      }
   }

   private static void saveSettings() {
      // This byte order is the one read back in the LOADING state.
      save("settings", new byte[]{(byte)(soundEnabled ? 1 : 0), (byte)(vibrationEnabled ? 1 : 0), (byte)(ghostEnabled ? 1 : 0)});
   }

   private static void setState(int newState) {
      state = newState;
      stateTime = currentTime;
   }

   private static void openMenu(int menu, int newState) {
      GameRenderer.loadResource((byte)menu, (byte)3);
      GameRenderer.focusIndex = 0;
      selectorAnimTime = currentTime;
      setState(newState);
   }

   /**
    * One frame of play: the key pressed since the last frame, then the work of the state.
    */
   public void update() {
      int key = 0;
      if (keyHead != keyTail) {
         // Queue indices only grow, and & 7 keeps them in the 8 slots.
         key = keyQueue[keyHead++ & 7];
      }

      switch(state) {
         case SPLASH:
            if (texts == null) {
               texts = readTexts();
               GameRenderer.loadResource((byte)0, (byte)1);
               GameRenderer.loadResource((byte)1, (byte)2);
               // The 2 s of the splash count from here, after its resources are loaded.
               stateTime = currentTime;
            } else if (currentTime - stateTime > 2000L || key != 0) {
               loadingMode = 0;
               loadProgress = 0;
               loadTotal = startupResources.length / 2;
               setState(LOADING);
            }
            return;
         case LOADING:
            GameRenderer.loadResource(startupResources[loadProgress * 2], startupResources[loadProgress * 2 + 1]);
            ++loadProgress;
            if (loadProgress == loadTotal) {
               GameRenderer.unloadResource((byte)0, (byte)1);
               readProgress();
               readShop();
               readBestTimes();
               byte[] settings = load("settings");
               if (settings == null) {
                  // First start: ask for sound before the menu.
                  setState(SOUND_PROMPT);
               } else {
                  // The settings bytes are sound, vibration and ghost, in the order saveSettings
                  // writes them.
                  soundEnabled = settings[0] == 1;
                  vibrationEnabled = settings[1] == 1;
                  ghostEnabled = settings[2] == 1;
                  openMenu(0, MAIN_MENU);
               }
            }
            return;
         case RACE_LOADING:
            GameRenderer.loadResource(raceResources[loadProgress * 2], raceResources[loadProgress * 2 + 1]);
            ++loadProgress;
            if (loadProgress == loadTotal) {
               // Only a ghost read from the store survives, so any other race runs without one.
               if (!ghostFromRecord) {
                  ghostCar = null;
               }

               runLength = 0;
               introStartTime = currentTime;
               starterState = 0;
               countdownStart = 0L;
               countdownDuration = 0L;
               setState(RACE_START);
            }
            return;
         case RACE_START:
            // Codes below -5 are queued as they are, and -7 is one of those.
            if (key == -7) {
               pause(PAUSE_MENU);
               return;
            }

            if (starterState == 0) {
               // The meter sweeps up and down, 1.6 s a round; FIRE after the intro takes its power.
               int phase = (int)((currentTime - introStartTime) % 1600L) / 4;
               launchPower = 200 - Math.abs(200 - phase);
               // FIRE does nothing in the first 1.2 s.
               if (key == FIRE && currentTime > introStartTime + 1200L) {
                  starterState = 1;
                  starterStateTime = currentTime;
               }
            } else if (currentTime - starterStateTime > 600L && starterState == 1) {
               starterState = 2;
               starterStateTime = currentTime;
            } else if (currentTime - starterStateTime > 600L) {
               countdownStart = currentTime;
               countdownDuration = 3500L;
               setState(RACING);
            }

            scrollMap();
            return;
         case RACING:
            if (key == -7) {
               pause(PAUSE_MENU);
               return;
            }

            // The car waits for the countdown's "go", then starts with the launch power.
            if (currentTime >= countdownStart + countdownDuration) {
               // raceTime is 0 only on the first tick after the countdown, so the launch power is
               // given once.
               if (raceTime == 0) {
                  playerCar.launch(launchPower);
               }

               int oldX = playerCar.x >> 10;
               int oldY = playerCar.y >> 10;
               playerCar.update();
               checkLines(oldX, oldY);
               replayAndRecord();
               if (playerCar.hintTimer > 0) {
                  --playerCar.hintTimer;
               }

               // raceTime keeps counting after the last lap; 60 ticks later the race closes.
               if (showFinalTime && raceTime > finalTime + 60L) {
                  raceOver();
               }

               ++raceTime;
            }

            scrollMap();
            return;
         default:
            if (key != 0) {
               keyInMenu(key);
            }
      }
   }

   /**
    * The camera follows the car, the ring buffer takes in each tile column and row it crosses, and
    * the objects on screen and the particles follow.
    */
   private static void scrollMap() {
      followCamera();

      while(GameRenderer.tileColumn < GameRenderer.cameraX / GameRenderer.tileSize) {
         GameRenderer.scrollMapRight();
      }

      while(GameRenderer.tileColumn > GameRenderer.cameraX / GameRenderer.tileSize) {
         GameRenderer.scrollMapLeft();
      }

      while(GameRenderer.tileRow < GameRenderer.cameraY / GameRenderer.tileSize) {
         GameRenderer.scrollMapDown();
      }

      while(GameRenderer.tileRow > GameRenderer.cameraY / GameRenderer.tileSize) {
         GameRenderer.scrollMapUp();
      }

      GameRenderer.updateCameraBounds();
      if (weather == 2 || weather == 3) {
         GameRenderer.updateParticles();
      }

   }

   /**
    * Track lines are crossed in their order; crossing another one shows the hint arrow for 3 s.
    * Crossing the last one ends a lap, and the level's last lap ends the race.
    */
   private static void checkLines(int oldX, int oldY) {
      short[] lines = GameRenderer.trackLines;
      int x = playerCar.x >> 10;
      int y = playerCar.y >> 10;

      // A line is crossed when the car leaves one side of it, for the other side or onto it.
      for(int index = 0; index < lines.length; index += 5) {
         int before = side(lines[index + 1], lines[index + 2], lines[index + 3], lines[index + 4], oldX, oldY);
         // The car must leave the line's side for the other side or onto the line, and the line's
         // two ends must not both lie on one side of the car's step. Without the second test,
         // crossing the line's extension beyond its ends would count.
         if (before != 0 && before != side(lines[index + 1], lines[index + 2], lines[index + 3], lines[index + 4], x, y) && side(oldX, oldY, x, y, lines[index + 1], lines[index + 2]) * side(oldX, oldY, x, y, lines[index + 3], lines[index + 4]) <= 0) {
            // The wrong line shows the hint for 60 ticks and does not move the checkpoint.
            if (index != playerCar.checkpoint) {
               playerCar.hintTimer = 60;
            } else if (index + 5 < lines.length) {
               playerCar.checkpoint = index + 5;
               playerCar.hintTimer = 0;
            } else {
               playerCar.checkpoint = 0;
               playerCar.hintTimer = 0;
               lapDone();
            }
            // At most one line counts a tick.
            return;
         }
      }

   }

   private static int side(int x1, int y1, int x2, int y2, int x, int y) {
      int cross = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
      return cross > 0 ? 1 : cross < 0 ? -1 : 0;
   }

   /**
    * The lap message: the lap's time, the place among the drivers' times after as many laps, and
    * the gap to the fastest of them.
    */
   private static void lapDone() {
      ++lapsDone;
      playerCar.lapTime = raceTime - lapStart;
      lapStart = raceTime;
      playerCar.lapMessageTimer = 60;
      racePosition = 1;

      for(int driver = 1; driver < 15; ++driver) {
         // A driver ahead has a total after as many laps below the player's clock. Driver 1 at 460
         // a lap is ahead after 2 laps when raceTime is over 920.
         if (rivalLaps[driver] * lapsDone < raceTime) {
            ++racePosition;
         }
      }

      // The gap is measured to driver 1, the fastest of the drivers.
      timeGap = Math.abs(raceTime - rivalLaps[1] * lapsDone);
      // The number of laps comes from the level's type, so a time trial, set to type 0, ends after
      // 1.
      if (lapsDone == lapCounts[levelTypes[currentLevel]]) {
         finalTime = raceTime;
         showFinalTime = true;
      }

   }

   private void raceOver() {
      if (gameMode == 2) {
         // A best of 0 means no time has been kept yet.
         if (bestTimes[currentLevel] == 0 || finalTime < bestTimes[currentLevel]) {
            bestTimes[currentLevel] = (int)finalTime;
            saveBest();
         }

         dialogType = 8;
         GameRenderer.titleText = texts[52];
         GameRenderer.pendingText = (new StringBuffer()).append(texts[283]).append(" ").append(GameRenderer.formatTime((int)finalTime)).append(", ").append(texts[45]).append(" ").append(GameRenderer.formatTime(bestTimes[currentLevel])).toString();
         showPanel(GameRenderer.pendingText);
         pause(RACE_OVER);
         return;
      }

      if (gameMode == 0) {
         snapshot();
         championshipResult();
         GameRenderer.scrollIndex = 0;
         setState(RESULTS);
         return;
      }

      dialogType = 8;
      GameRenderer.titleText = texts[298];
      GameRenderer.pendingText = (new StringBuffer()).append(texts[284]).append(" ").append(racePosition).append(" / 15, ").append(texts[283]).append(" ").append(GameRenderer.formatTime((int)finalTime)).toString();
      showPanel(GameRenderer.pendingText);
      pause(RACE_OVER);
   }

   /**
    * A time trial keeps its run tick by tick; the ghost replays the best run of the level.
    */
   private static void replayAndRecord() {
      // The tick is clamped to the ghost's last one, so the ghost stops at its end. An empty run
      // gives -3, which the next test skips.
      int tick = Math.min(raceTime, ghostRun.length / 3 - 1) * 3;
      if (ghostCar != null && tick >= 0) {
         ghostCar.x = ghostRun[tick] << 10;
         ghostCar.y = ghostRun[tick + 1] << 10;
         ghostCar.heading = ghostRun[tick + 2];
      }

      // 12000 shorts hold 4000 ticks. A longer run is cut there.
      if (gameMode == 2 && !showFinalTime && runLength < run.length) {
         run[runLength++] = (short)(playerCar.x >> 10);
         run[runLength++] = (short)(playerCar.y >> 10);
         run[runLength++] = (short)playerCar.heading;
      }

   }

   /**
    * The "records" store holds the best time of each level; "ghostN" the setup and the run of
    * level N's best.
    */
   private static void saveBest() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);

         for(int level = 0; level < bestTimes.length; ++level) {
            output.writeInt(bestTimes[level]);
         }

         save("records", bytes.toByteArray());
         // The buffer is reused for the second store once the first has been saved.
         bytes.reset();
         output.writeInt(carSetup);
         output.writeInt(runLength);

         for(int index = 0; index < runLength; ++index) {
            output.writeShort(run[index]);
         }

         save((new StringBuffer()).append("ghost").append(currentLevel).toString(), bytes.toByteArray());
      } catch (IOException e) {
      }

   }

   private static void readBestTimes() {
      byte[] data = load("records");
      try {
         // A missing store (null data) or a short record throws; the catch leaves the levels not
         // yet read at their current values, 0 until a best is kept.
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));

         for(int level = 0; level < bestTimes.length; ++level) {
            bestTimes[level] = input.readInt();
         }
      } catch (Exception e) {
      }

   }

   /**
    * A time trial of the records screen's level, one lap, with the ghost of its best run when
    * the ghost is on and a best is kept.
    */
   private static void startTimeTrial() {
      gameMode = 2;
      weather = 0;
      // Type 0 is one lap.
      levelTypes[currentLevel] = 0;
      ghostFromRecord = false;
      byte[] data = load((new StringBuffer()).append("ghost").append(currentLevel).toString());
      if (ghostEnabled && bestTimes[currentLevel] > 0 && data != null) {
         try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // The ghost drives the player's chosen car, with the setup of the saved run.
            ghostCar = new Car(0, 0, 0, selectedCar, true);
            ghostCar.recordedSetup = input.readInt();
            ghostRun = new short[input.readInt()];

            for(int index = 0; index < ghostRun.length; ++index) {
               ghostRun[index] = input.readShort();
            }

            // Set only after a complete read. A read that fails leaves it false, and RACE_LOADING
            // then drops the ghost.
            ghostFromRecord = true;
         } catch (IOException e) {
         }
      }

      startRaceLoading();
   }

   /**
    * Asks the records server, on a thread of its own, while drawLoadingPanel shows.
    */
   private void askServer(String query) {
      // The query is kept so that ONLINE_ERROR can ask again with it.
      recordsQuery = query;
      setState(ONLINE_LOADING);
      (new Thread(this)).start();
   }

   private void askPage(int page) {
      askServer((new StringBuffer()).append("?level=").append(currentLevel).append("&page=").append(page).toString());
   }

   /**
    * The server answers a page of the level's records: a line with the page and the row to
    * highlight (-1 for none), then a line a record, "rank;name;ticks", 6 at the most.
    */
   public void run() {
      try {
         HttpConnection connection = (HttpConnection)Connector.open((new StringBuffer()).append(recordsUrl).append(recordsQuery).toString());
         InputStream input = connection.openInputStream();
         String answer = new String(GameRenderer.loader.readAll(input));
         input.close();
         connection.close();
         int end = answer.indexOf('\n');
         int space = answer.indexOf(' ');
         // The first line is "page row".
         recordPage[currentLevel] = Integer.parseInt(answer.substring(0, space));
         GameRenderer.subSelectedIndex = Integer.parseInt(answer.substring(space + 1, end).trim());
         int row = 0;

         for(int start = end + 1; start < answer.length() && row < 6; ++row) {
            // Every record line must end with '\n'. Without it, indexOf gives -1, substring
            // throws, and the catch shows ONLINE_ERROR.
            end = answer.indexOf('\n', start);
            String line = answer.substring(start, end);
            int first = line.indexOf(';');
            int second = line.indexOf(';', first + 1);
            onlineRecords[currentLevel][row][0] = line.substring(0, first);
            onlineRecords[currentLevel][row][1] = line.substring(first + 1, second);
            onlineRecords[currentLevel][row][2] = line.substring(second + 1).trim();
            start = end + 1;
         }

         // Rows past this count keep the strings of an earlier page.
         recordCounts[currentLevel] = row;
         localRecordsTab = false;
         setState(RECORDS);
      } catch (Exception e) {
         setState(ONLINE_ERROR);
      }

   }

   /**
    * drawTitledPanel scrolls a body of more than 6 lines: firstTextLine is its first line,
    * maxTextLines its height.
    */
   private static void showPanel(String body) {
      // The body is wrapped to 112 px in font 1, the same width drawTitledPanel needs.
      GameRenderer.lineCount = GameRenderer.fonts[1].lineCount(body.toCharArray(), 112);
      GameRenderer.firstTextLine = 0;
      GameRenderer.maxTextLines = 6;
   }

   /**
    * Keeps a snapshot of the race in image 20, which the pause screens show behind them.
    */
   private void pause(int pauseState) {
      // The snapshot comes first, while state is still the race's, so that pausedState and resume
      // return to it.
      snapshot();
      openMenu(6, pauseState);
   }

   private void snapshot() {
      pausedState = state;
      pausedAt = currentTime;
      paint(GameRenderer.offscreenGraphics);
   }

   /**
    * The race's places by time, the points of each place added to the standings, and 10 coins a
    * point for the player; the progress is kept, cleared after the tenth level.
    */
   private static void championshipResult() {
      int laps = lapCounts[levelTypes[currentLevel]];
      int earned = 0;

      for(int driver = 0; driver < 15; ++driver) {
         rankingEntries[driver][0] = driver;
         // The player's time against each driver's lap time times the laps.
         rankingEntries[driver][1] = driver == 0 ? (int)finalTime : rivalLaps[driver] * laps;
      }

      // Ascending by time. The sort is stable, so on a tie a lower driver number, the player
      // first, ranks higher.
      sortRows(rankingEntries, 1, 1);

      for(int place = 0; place < 15; ++place) {
         int driver = rankingEntries[place][0];
         // The player's row gets icon 1, the other drivers on the podium icon 2.
         rankingEntries[place][2] = driver == 0 ? 1 : place < 3 ? 2 : 0;
         if (driver == 0) {
            earned = rankingPoints[place] * 10;
         }

         // The standings rows are matched by driver, not by position, since earlier sorts have
         // reordered them.
         for(int row = 0; row < 15; ++row) {
            if (levelResults[row][0] == driver) {
               levelResults[row][1] += rankingEntries[place][1];
               levelResults[row][2] += rankingPoints[place];
            }
         }
      }

      // Descending by points.
      sortRows(levelResults, 2, -1);
      coins += earned;
      GameRenderer.titleLine = texts[99 + currentLevel];
      GameRenderer.subtitleValue = Integer.toString(earned);
      // After level 9, the tenth, this becomes 0, which marks no championship kept.
      savedProgress = (currentLevel + 1) % 10;
      saveProgress();
   }

   /**
    * Sorts the rows by a column, order 1 ascending and -1 descending.
    */
   private static void sortRows(int[][] rows, int column, int order) {
      for(int index = 1; index < rows.length; ++index) {
         // An insertion sort. Equal keys give a product of 0 and stay in place, which keeps the
         // sort stable.
         for(int row = index; row > 0 && (rows[row - 1][column] - rows[row][column]) * order > 0; --row) {
            int[] swap = rows[row];
            rows[row] = rows[row - 1];
            rows[row - 1] = swap;
         }
      }

   }

   /**
    * The "progress" store: the next level (0 for none), the coins and the standings.
    */
   static void saveProgress() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(savedProgress);
         output.writeInt(coins);

         for(int row = 0; row < 15; ++row) {
            for(int column = 0; column < 3; ++column) {
               output.writeInt(levelResults[row][column]);
            }
         }

         save("progress", bytes.toByteArray());
      } catch (IOException e) {
      }

   }

   /**
    * The "shop" store: a byte an item, 1 where it is owned.
    */
   private static void readShop() {
      byte[] owned = load("shop");
      itemsOwned = 0;

      for(int item = 0; item < 30; ++item) {
         shopItemNames[item] = texts[320 + item];
         shopItemDescriptions[item] = texts[350 + item];
         // With no store, nothing is owned.
         shopItemOwned[item] = owned != null && owned[item] == 1;
         if (shopItemOwned[item]) {
            ++itemsOwned;
         }
      }

   }

   /**
    * Buys the selected item when the coins cover its price, and keeps both.
    */
   private static void buy() {
      int item = shopSelection;
      // An owned item is not bought again.
      if (!shopItemOwned[item] && coins >= shopItemPrices[item]) {
         coins -= shopItemPrices[item];
         shopItemOwned[item] = true;
         ++itemsOwned;
         byte[] owned = new byte[30];

         for(int index = 0; index < 30; ++index) {
            owned[index] = (byte)(shopItemOwned[index] ? 1 : 0);
         }

         save("shop", owned);
         // The coins are kept in the progress store, so it is saved too.
         saveProgress();
      }

   }

   private static void readProgress() {
      byte[] data = load("progress");
      if (data != null) {
         try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            savedProgress = input.readInt();
            coins = input.readInt();

            for(int row = 0; row < 15; ++row) {
               for(int column = 0; column < 3; ++column) {
                  levelResults[row][column] = input.readInt();
               }
            }
         } catch (IOException e) {
         }
      }

   }

   /**
    * A new championship: the first level, the standings cleared, each level's type and weather.
    */
   private static void newChampionship() {
      for(int row = 0; row < 15; ++row) {
         levelResults[row][0] = row;
         levelResults[row][1] = 0;
         levelResults[row][2] = 0;
      }

      currentLevel = 0;
      showLevelInfo();
   }

   private static void showLevelInfo() {
      // Reassigned on each call, which undoes the type a quick race or a time trial set for a
      // level.
      levelTypes = new int[]{0, 1, 0, 1, 1, 0, 2, 1, 2, 3, 0};
      levelConditions = new int[]{0, 1, 3, 2, 0, 3, 2, 1, 3, 0, 0};
      openMenu(21, LEVEL_INFO);
   }

   /**
    * Back to the race; its timers skip the time spent paused.
    */
   private static void resume() {
      // raceTime counts ticks and does not advance while paused. Only the millisecond timers need
      // shifting.
      long paused = currentTime - pausedAt;
      introStartTime += paused;
      starterStateTime += paused;
      countdownStart += paused;
      setState(pausedState);
   }

   /**
    * Leaves the race for the menus and frees what it loaded.
    */
   private static void quitRace() {
      // These are the type-0 resources of raceResources.
      byte[] sprites = new byte[]{0, 2, 6, 7, 8, 9, 10, 15, 17};

      for(int index = 0; index < sprites.length; ++index) {
         GameRenderer.unloadResource(sprites[index], (byte)0);
      }

      GameRenderer.unloadResource((byte)2, (byte)1);
      GameRenderer.unloadResource((byte)20, (byte)1);
      GameRenderer.unloadResource((byte)2, (byte)4);
      openMenu(0, MAIN_MENU);
   }

   protected void hideNotify() {
      if (state == RACE_START || state == RACING) {
         // Any key resumes from SYSTEM_PAUSE.
         pause(SYSTEM_PAUSE);
      }

   }

   private static void startRaceLoading() {
      // Only a time trial, or its restart, replays the ghost it loaded.
      if (gameMode != 2) {
         ghostFromRecord = false;
      }

      // The object sheet and the tiles follow the level's environment: load them anew.
      GameRenderer.unloadResource((byte)2, (byte)0);
      GameRenderer.unloadResource((byte)2, (byte)1);
      GameRenderer.loadResource((byte)1, (byte)1);
      loadingMode = 4;
      loadProgress = 0;
      loadTotal = raceResources.length / 2;
      setState(RACE_LOADING);
   }

   /**
    * Left and right step the focused row of a choice screen through its labels, wrapping.
    */
   private static void stepOption(int key) {
      int step = key == RIGHT ? 1 : key == LEFT ? -1 : 0;
      if (GameRenderer.focusIndex == 0) {
         // Adding the length first keeps the index non-negative. With index 0, step -1 and 4
         // labels, the result is 3.
         GameRenderer.firstRowIndex = (GameRenderer.firstRowIndex + step + GameRenderer.firstRowLabels.length) % GameRenderer.firstRowLabels.length;
      } else if (GameRenderer.focusIndex == 1) {
         GameRenderer.secondRowIndex = (GameRenderer.secondRowIndex + step + GameRenderer.secondRowLabels.length) % GameRenderer.secondRowLabels.length;
      } else {
         GameRenderer.thirdRowIndex = (GameRenderer.thirdRowIndex + step + GameRenderer.thirdRowLabels.length) % GameRenderer.thirdRowLabels.length;
      }

   }

   private void keyInMenu(int key) {
      // FIRE or the -6 soft key.
      boolean select = key == FIRE || key == -6;
      switch(state) {
         case MAIN_MENU:
            if (!moveFocus(key) && select) {
               String item = GameRenderer.menuItems[GameRenderer.focusIndex];
               // Entries are compared by reference, so menuItems must hold the same String objects
               // as texts.
               if (item == texts[5]) {
                  openMenu(1, PLAY_MENU);
               } else if (item == texts[244]) {
                  openMenu(2, OPTIONS_MENU);
               } else if (item == texts[11]) {
                  setState(HELP);
               } else if (item == texts[12]) {
                  dialogType = 0;
                  showPanel(texts[299]);
                  setState(CREDITS);
               } else if (item == texts[13]) {
                  setState(EXIT_PROMPT);
               } else if (item == texts[9]) {
                  localRecordsTab = true;
                  setState(RECORDS);
               } else if (item == texts[14]) {
                  selectorAnimTime = currentTime;
                  setState(SHOP);
               }
            }
            return;
         case PLAY_MENU:
            if (!moveFocus(key)) {
               if (select && GameRenderer.menuItems[GameRenderer.focusIndex] == texts[7]) {
                  openMenu(20, CHAMPIONSHIP_MENU);
               } else if (select && GameRenderer.menuItems[GameRenderer.focusIndex] == texts[52]) {
                  localRecordsTab = true;
                  setState(RECORDS);
               } else if (select && GameRenderer.menuItems[GameRenderer.focusIndex] == texts[8]) {
                  gameMode = 1;
                  openMenu(5, RACE_SETUP);
               } else if (select || key == -7) {
                  openMenu(0, MAIN_MENU);
               }
            }
            return;
         case RACE_SETUP:
            if (!moveFocus(key)) {
               stepOption(key);
               if (key == -6) {
                  currentLevel = GameRenderer.firstRowIndex;
                  levelTypes[currentLevel] = GameRenderer.secondRowIndex;
                  weather = GameRenderer.thirdRowIndex;
                  openMenu(3, CAR_CHOICE);
               } else if (key == -7) {
                  openMenu(1, PLAY_MENU);
               }
            }
            return;
         case CAR_CHOICE:
            if (!moveFocus(key)) {
               stepOption(key);
               // Menu 3 picks the car and its setup, then menu 4 its paint, the setup still shown.
               if (key == -6 && GameRenderer.menuItems.length == 2) {
                  selectedCar = GameRenderer.firstRowIndex;
                  carSetup = GameRenderer.secondRowIndex;
                  openMenu(4, CAR_CHOICE);
               } else if (key == -6) {
                  carSkin = GameRenderer.firstRowIndex;
                  startRaceLoading();
               } else if (key == -7 && GameRenderer.menuItems.length == 2) {
                  openMenu(5, RACE_SETUP);
               } else if (key == -7) {
                  openMenu(3, CAR_CHOICE);
               }
            }
            return;
         case OPTIONS_MENU:
            if (!moveFocus(key)) {
               if (select) {
                  toggleOption(GameRenderer.focusIndex);
                  // The toggle comes first, so that the menu loaded again reads the new setting.
                  GameRenderer.loadResource((byte)2, (byte)3);
               } else if (key == -7) {
                  openMenu(0, MAIN_MENU);
               }
            }
            return;
         case CREDITS:
            if (key == UP || key == DOWN) {
               int first = GameRenderer.firstTextLine + (key == UP ? -1 : 1);
               // The last first line shows the body's last 6 lines. A body of 6 lines or fewer
               // stays at 0.
               GameRenderer.firstTextLine = Math.max(0, Math.min(first, GameRenderer.lineCount - 6));
               return;
            }

            GameRenderer.firstTextLine = 0;
            openMenu(0, MAIN_MENU);
            return;
         case HELP:
            if (select || key == -7) {
               openMenu(0, MAIN_MENU);
            }
            return;
         case SOUND_PROMPT:
            if (select || key == -7) {
               // Selecting turns sound on, and backing out turns it off. Either way the choice is
               // saved and the prompt is not shown again.
               soundEnabled = select;
               saveSettings();
               openMenu(0, MAIN_MENU);
            }
            return;
         case EXIT_PROMPT:
            if (select) {
               midlet.exit();
            } else if (key == -7) {
               openMenu(0, MAIN_MENU);
            }
            return;
         case PAUSE_MENU:
            if (!moveFocus(key) && select) {
               String item = GameRenderer.menuItems[GameRenderer.focusIndex];
               if (item == texts[15]) {
                  resume();
               } else if (item == texts[290]) {
                  startRaceLoading();
               } else if (item == texts[291]) {
                  setState(RACE_HELP);
               } else if (item == texts[244]) {
                  openMenu(8, RACE_OPTIONS);
               } else if (item == texts[292]) {
                  setState(QUIT_PROMPT);
               } else {
                  setState(RACE_EXIT_PROMPT);
               }
            } else if (key == -7) {
               resume();
            }
            return;
         case SYSTEM_PAUSE:
            resume();
            return;
         case RACE_OPTIONS:
            if (!moveFocus(key)) {
               if (select && GameRenderer.focusIndex < 2) {
                  toggleOption(GameRenderer.focusIndex);
                  GameRenderer.loadResource((byte)8, (byte)3);
               } else if (select || key == -7) {
                  openMenu(6, PAUSE_MENU);
               }
            }
            return;
         case RACE_HELP:
         case QUIT_PROMPT:
         case RACE_EXIT_PROMPT:
            if (select && state == QUIT_PROMPT) {
               quitRace();
            } else if (select && state == RACE_EXIT_PROMPT) {
               midlet.exit();
            } else if (select || key == -7) {
               openMenu(6, PAUSE_MENU);
            }
            return;
         case RACE_OVER:
            if (select && gameMode == 2) {
               openMenu(22, ONLINE_MENU);
            } else if (select) {
               openMenu(7, AFTER_RACE_MENU);
            }
            return;
         case RECORDS:
            // Up and down pick the level; on the local tab FIRE switches the ghost and OK races;
            // left and right change tab, and on the online tab page.
            int page = recordPage[currentLevel];
            if (key == UP || key == DOWN) {
               // Adding 9 modulo 10 steps back one level, so 0 wraps to 9.
               currentLevel = (currentLevel + (key == UP ? 9 : 1)) % 10;
               localRecordsTab = true;
            } else if (localRecordsTab && key == FIRE) {
               ghostEnabled = !ghostEnabled;
               saveSettings();
            } else if (localRecordsTab && key == RIGHT) {
               askPage(0);
            } else if (localRecordsTab && key == -6) {
               startTimeTrial();
            } else if (!localRecordsTab && key == RIGHT) {
               askPage(page + 1);
            } else if (!localRecordsTab && (key == LEFT || key == -6) && page > 0) {
               askPage(page - 1);
            } else if (key == LEFT) {
               localRecordsTab = true;
            } else if (key == -7) {
               quitRace();
            }
            return;
         case ONLINE_MENU:
            if (!moveFocus(key) && select && GameRenderer.focusIndex == 0) {
               // The banner measures the logo when it is built, so sprite 18 must be in place
               // first.
               GameRenderer.loadResource((byte)18, (byte)0);
               GameRenderer.banner = new Banner(GameRenderer.lqaSprites[18]);
               setState(SEND_PROMPT);
            } else if (select && GameRenderer.focusIndex == 1) {
               askPage(0);
            } else if (select || key == -7) {
               quitRace();
            }
            return;
         case SEND_PROMPT:
            if (key == -6) {
               // The name sent is texts[130].
               askServer((new StringBuffer()).append("?level=").append(currentLevel).append("&name=").append(texts[130]).append("&time=").append(finalTime).toString());
            } else if (key == -7) {
               openMenu(22, ONLINE_MENU);
            }
            return;
         case ONLINE_ERROR:
            if (select) {
               askServer(recordsQuery);
            } else if (key == -7) {
               localRecordsTab = true;
               setState(RECORDS);
            }
            return;
         case CHAMPIONSHIP_MENU:
            if (!moveFocus(key) && select && GameRenderer.focusIndex == 0) {
               newChampionship();
            } else if (select) {
               // The kept championship, as saved: a new one that was not raced leaves it as it was.
               readProgress();
               // Progress 0 starts the championship again from the first level.
               currentLevel = savedProgress;
               showLevelInfo();
            } else if (key == -7) {
               openMenu(1, PLAY_MENU);
            }
            return;
         case LEVEL_INFO:
            if (key == -6) {
               gameMode = 0;
               weather = levelConditions[currentLevel];
               startRaceLoading();
            } else if (key == -7) {
               // Not raced: the kept championship stands as it was.
               readProgress();
               openMenu(1, PLAY_MENU);
            }
            return;
         case RESULTS:
         case STANDINGS:
         case LEVEL_STRIP:
            // Up and down scroll the 15 rows, 5 a page (6 beside the strip).
            if (key == UP || key == DOWN) {
               // 15 rows at 5 a page end at row 10, and at 6 a page at row 9.
               int last = state == LEVEL_STRIP ? 9 : 10;
               GameRenderer.scrollIndex = Math.max(0, Math.min(last, GameRenderer.scrollIndex + (key == UP ? -1 : 1)));
            } else if (state == RESULTS && (select || key == -7)) {
               GameRenderer.scrollIndex = 0;
               setState(STANDINGS);
            } else if (state == STANDINGS && select) {
               GameRenderer.scrollIndex = 0;
               setState(LEVEL_STRIP);
            } else if (state == LEVEL_STRIP && select && savedProgress == 0) {
               setState(CHAMPIONSHIP_END);
            } else if (state == LEVEL_STRIP && select) {
               currentLevel = savedProgress;
               showLevelInfo();
            } else if (state == LEVEL_STRIP && key == -7) {
               quitRace();
            }
            return;
         case SHOP:
            if (key == UP || key == DOWN) {
               // Item 2 is skipped.
               int step = key == UP ? -1 : 1;
               // From 1, down goes to 3, and from 3, up goes to 1. Moves past either end are
               // ignored.
               int item = shopSelection + step == 2 ? shopSelection + step * 2 : shopSelection + step;
               if (item >= 0 && item < 30) {
                  shopSelection = item;
                  selectorAnimTime = currentTime;
               }
            } else if (select) {
               setState(SHOP_ITEM);
            } else if (key == -7) {
               openMenu(0, MAIN_MENU);
            }
            return;
         case SHOP_ITEM:
            if (select) {
               buy();
            } else if (key == -7) {
               setState(SHOP);
            }
            return;
         case CHAMPIONSHIP_END:
            if (select) {
               newChampionship();
            } else if (key == -7) {
               quitRace();
            }
            return;
         case AFTER_RACE_MENU:
            if (!moveFocus(key) && select && GameRenderer.focusIndex == 0) {
               startRaceLoading();
            } else if (select) {
               quitRace();
            }
            return;
         default:
            return;
      }
   }

   /**
    * Row 0 of the options menus is sound, row 1 vibration; the choice is kept at once.
    */
   private static void toggleOption(int row) {
      if (row == 0) {
         soundEnabled = !soundEnabled;
      } else if (row == 1) {
         vibrationEnabled = !vibrationEnabled;
      }

      saveSettings();
   }

   /**
    * Up and down move the focus over the menu, wrapping at its ends, and restart the selector.
    */
   private static boolean moveFocus(int key) {
      int count = GameRenderer.menuItems.length;
      if (key == UP) {
         // Adding count before subtracting 1 keeps the index non-negative, so 0 wraps to the last
         // entry.
         GameRenderer.focusIndex = (GameRenderer.focusIndex + count - 1) % count;
      } else if (key == DOWN) {
         GameRenderer.focusIndex = (GameRenderer.focusIndex + 1) % count;
      } else {
         return false;
      }

      selectorAnimTime = currentTime;
      return true;
   }

   protected void keyPressed(int keyCode) {
      // Soft keys below -5 are kept as raw codes and other keys become game actions. Raw codes are
      // negative, so they never set a held bit.
      int action = keyCode < -5 ? keyCode : getGameAction(keyCode);
      // Eight slots. Pressing more than 8 keys before they are handled overwrites ones not yet
      // read.
      keyQueue[keyTail++ & 7] = action;
      if (action > 0) {
         keysHeld |= 1 << action;
      }

   }

   protected void keyReleased(int keyCode) {
      if (keyCode >= -5) {
         // Only keys that can be held are released; soft keys were never set.
         keysHeld &= ~(1 << getGameAction(keyCode));
      }

   }

   protected void paint(Graphics graphics) {
      switch(state) {
         case RACE_SETUP:
            GameRenderer.drawSelectorMenu(graphics);
            return;
         case CAR_CHOICE:
            GameRenderer.drawCarChoice(graphics, GameRenderer.menuItems[GameRenderer.focusIndex]);
            return;
         case RACE_LOADING:
            GameRenderer.drawProgressBar(graphics);
            return;
         case RACE_START:
            GameRenderer.drawGameHud(graphics);
            return;
         case RACING:
            GameRenderer.drawRaceScreen(graphics);
            return;
         case PAUSE_MENU:
            GameRenderer.drawPanelWithTitle(graphics, texts[0]);
            return;
         case SYSTEM_PAUSE:
            GameRenderer.drawEmptyPanel(graphics);
            return;
         case RACE_HELP:
            GameRenderer.drawHelpScreen(graphics);
            return;
         case RACE_OPTIONS:
            GameRenderer.drawPanelWithTitle(graphics, texts[244]);
            return;
         case QUIT_PROMPT:
            GameRenderer.drawQuitPrompt(graphics);
            return;
         case RACE_EXIT_PROMPT:
            GameRenderer.drawExitPrompt(graphics);
            return;
         case CHAMPIONSHIP_MENU:
            GameRenderer.drawMenuList(graphics);
            return;
         case LEVEL_INFO:
            GameRenderer.drawLevelInfo(graphics);
            return;
         case RESULTS:
            GameRenderer.drawResults(graphics);
            return;
         case STANDINGS:
            GameRenderer.drawStandings(graphics);
            return;
         case LEVEL_STRIP:
            GameRenderer.drawLevelStrip(graphics);
            return;
         case CHAMPIONSHIP_END:
            GameRenderer.drawWinPrompt(graphics);
            return;
         case SHOP:
            GameRenderer.drawShop(graphics);
            return;
         case RECORDS:
            GameRenderer.drawRecords(graphics);
            return;
         case ONLINE_MENU:
            GameRenderer.drawPanelWithTitle(graphics, texts[52]);
            return;
         case SEND_PROMPT:
            graphics.drawImage(GameRenderer.pngImages[20], 0, 0, GameRenderer.anchorTopLeft);
            GameRenderer.drawMessagePanel(graphics, texts[295]);
            return;
         case ONLINE_LOADING:
            GameRenderer.drawLoadingPanel(graphics);
            return;
         case ONLINE_ERROR:
            GameRenderer.drawErrorPrompt(graphics);
            return;
         case SHOP_ITEM:
            GameRenderer.drawShopItem(graphics);
            return;
         case RACE_OVER:
            GameRenderer.drawTitledPanel(graphics, GameRenderer.titleText, GameRenderer.pendingText);
            return;
         case AFTER_RACE_MENU:
            GameRenderer.drawPanelWithTitle(graphics, texts[298]);
            return;
         case SPLASH:
            // Until its image is loaded, the splash draws nothing.
            if (GameRenderer.pngImages[0] != null) {
               GameRenderer.drawSplash(graphics);
            }
            return;
         case LOADING:
            GameRenderer.drawProgressBar(graphics);
            return;
         case MAIN_MENU:
            GameRenderer.drawScrollMenu(graphics);
            return;
         case PLAY_MENU:
         case OPTIONS_MENU:
            GameRenderer.drawMenuList(graphics);
            return;
         case EXIT_PROMPT:
            GameRenderer.drawExitPrompt(graphics);
            return;
         case HELP:
            GameRenderer.drawHelpScreen(graphics);
            return;
         case CREDITS:
            GameRenderer.drawCreditsScreen(graphics);
            return;
         case SOUND_PROMPT:
            GameRenderer.drawSoundPrompt(graphics);
            return;
         default:
            return;
      }
   }
}
