package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game canvas: the state of play, the key handling that moves between screens, and paint,
 * which draws the screen of the current state through GameRenderer.
 */
public final class Game extends Canvas {
   public static final int SPLASH = 0;
   public static final int LOADING = 2;
   public static final int MAIN_MENU = 5;
   public static final int PLAY_MENU = 13;
   public static final int OPTIONS_MENU = 14;
   public static final int EXIT_PROMPT = 26;
   public static final int HELP = 40;
   public static final int CREDITS = 42;
   public static final int SOUND_PROMPT = 50;
   /**
    * Resources loaded behind the start-up progress bar, as (resource, type) pairs.
    */
   private static final byte[] startupResources = new byte[]{0, 2, 2, 2, 3, 2, 4, 2, 3, 1, 19, 1, 41, 1, 42, 1, 12, 0, 13, 0};
   private static GameMIDlet midlet;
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
   public static boolean showExtraOption;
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
   public static int[] levelTypes = new int[11];
   public static int[] levelConditions = new int[11];
   public static long selectorAnimTime;
   public static int listX;
   public static int rowX;
   public static int rowY;
   public static int listScrollY;
   public static int listScrollTarget;
   public static int shopSelection;
   public static String[] shopItemNames;
   public static String[] shopItemDescriptions;
   public static int[] shopItemPrices;
   public static boolean[] shopItemOwned;
   public static int itemsOwned;
   public static int coins;
   public static int[][] levelResults = new int[15][3];
   public static int[][] rankingEntries = new int[15][3];
   public static int[] rankingPoints = new int[15];
   public static int[] bestTimes = new int[11];
   public static boolean ghostEnabled;
   public static boolean localRecordsTab = true;
   public static int recordRows;
   public static int[] recordCounts = new int[11];
   public static int[] recordPage = new int[11];
   public static String[][][] onlineRecords = new String[11][6][3];

   public Game(GameMIDlet owner) {
      midlet = owner;
      setFullScreenMode(true);
   }

   public static int random(int range) {
      return generator.nextInt() % range;
   }

   public static void loadLevel(String name) {
   }

   public void initLevel() {
   }

   public static int findSortedIndex(short[] data, int keyOffset, int stride, int value) {
      return 0;
   }

   public static int findTileBlock(short[] blocks, int start, int x, int y) {
      return -1;
   }

   /**
    * The texts file holds one text a line, its index being the line number.
    */
   private static String[] readTexts() {
      String all = new String(GameRenderer.loader.loadData("texts.txt"));
      String[] lines = new String[320];
      int start = 0;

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
         RecordStore records = RecordStore.openRecordStore(store, true);
         byte[] data = null;
         if (records.getNumRecords() > 0) {
            data = records.getRecord(1);
         }

         records.closeRecordStore();
         return data;
      } catch (RecordStoreException e) {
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
      save("settings", new byte[]{(byte)(soundEnabled ? 1 : 0), (byte)(vibrationEnabled ? 1 : 0)});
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
         key = keyQueue[keyHead++ & 7];
      }

      switch(state) {
         case SPLASH:
            if (texts == null) {
               texts = readTexts();
               GameRenderer.loadResource((byte)0, (byte)1);
               GameRenderer.loadResource((byte)1, (byte)2);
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
               byte[] settings = load("settings");
               if (settings == null) {
                  // First start: ask for sound before the menu.
                  setState(SOUND_PROMPT);
               } else {
                  soundEnabled = settings[0] == 1;
                  vibrationEnabled = settings[1] == 1;
                  openMenu(0, MAIN_MENU);
               }
            }
            return;
         default:
            if (key != 0) {
               keyInMenu(key);
            }
      }
   }

   private void keyInMenu(int key) {
      boolean select = key == FIRE || key == -6;
      switch(state) {
         case MAIN_MENU:
            if (!moveFocus(key) && select) {
               String item = GameRenderer.menuItems[GameRenderer.focusIndex];
               if (item == texts[5]) {
                  openMenu(1, PLAY_MENU);
               } else if (item == texts[244]) {
                  openMenu(2, OPTIONS_MENU);
               } else if (item == texts[11]) {
                  setState(HELP);
               } else if (item == texts[12]) {
                  // The credits panel scrolls: textColor is its first line, textStyle its height.
                  GameRenderer.lineCount = GameRenderer.fonts[1].lineCount(texts[299].toCharArray(), 112);
                  GameRenderer.textColor = 0;
                  GameRenderer.textStyle = 6;
                  setState(CREDITS);
               } else if (item == texts[13]) {
                  setState(EXIT_PROMPT);
               }
            }
            return;
         case PLAY_MENU:
            if (!moveFocus(key) && (select || key == -7)) {
               openMenu(0, MAIN_MENU);
            }
            return;
         case OPTIONS_MENU:
            if (!moveFocus(key)) {
               if (select) {
                  toggleOption(GameRenderer.focusIndex);
                  GameRenderer.loadResource((byte)2, (byte)3);
               } else if (key == -7) {
                  openMenu(0, MAIN_MENU);
               }
            }
            return;
         case CREDITS:
            if (key == UP || key == DOWN) {
               int first = GameRenderer.textColor + (key == UP ? -1 : 1);
               GameRenderer.textColor = Math.max(0, Math.min(first, GameRenderer.lineCount - 6));
               return;
            }

            GameRenderer.textColor = 0;
            openMenu(0, MAIN_MENU);
            return;
         case HELP:
            if (select || key == -7) {
               openMenu(0, MAIN_MENU);
            }
            return;
         case SOUND_PROMPT:
            if (select || key == -7) {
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
      keyQueue[keyTail++ & 7] = keyCode < -5 ? keyCode : getGameAction(keyCode);
   }

   protected void paint(Graphics graphics) {
      switch(state) {
         case SPLASH:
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
            GameRenderer.drawOptionsHint(graphics);
            return;
         default:
            return;
      }
   }
}
