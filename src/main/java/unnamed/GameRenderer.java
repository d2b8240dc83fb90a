/*
 * Draws every screen of a car racing game on a 176x220 MIDP display, and holds the shared state
 * those screens read: loaded sprite sheets, images and bitmap fonts, menu label arrays, the camera
 * and a wrap-around tile buffer of the map. loadResource fills the static caches by numeric id and
 * type, and unloadResource clears them; the drawing methods index those caches directly, and
 * lineSpacing is set only once font 0 has loaded. During a race, rebuildMap paints the whole tile
 * buffer, the scrollMap methods repaint one edge row or column as the view moves a tile, and
 * drawMapBackground stitches the buffer onto the screen in four pieces. Entity ranges from
 * updateCameraBounds and updateCameraSpan feed drawWorld, which layers objects around the player's
 * car by y. The menu, shop, ranking and panel screens mostly start from drawBackground, which
 * picks the backdrop from Game.state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer {
   /**
    * Set by the constructor; only loadResource type 4, resource 1 reads it, so a GameRenderer must
    * be constructed before that call.
    */
   private static Game game;
   /**
    * Sprite sheets by resource id, filled by loadResource type 0, which skips a filled slot except
    * for ids 0 and 6.
    */
   public static Animation[] lqaSprites = new Animation[19];
   /**
    * Images by resource id from loadResource type 1: slot 2 is the tile sheet drawTile reads, slot
    * 20 a blank 176x220 canvas, and slot 3 the backdrop of many drawBackground states.
    */
   public static Image[] pngImages = new Image[43];
   /**
    * Bitmap fonts 0 to 4; screens index them with no null check, so each must be loaded before a
    * screen that uses it is drawn.
    */
   public static BitmapFont[] fonts = new BitmapFont[5];
   /**
    * Height plus spacing of font 0, set when that font loads; most layouts step rows by it, so it
    * stays 0 until then.
    */
   public static int lineSpacing;
   public static int firstTextLine;
   public static int maxTextLines;
   public static int lineCount;
   public static String titleText;
   public static String pendingText;
   public static String[] menuItems;
   public static int selectedIndex;
   public static int focusIndex;
   public static int subSelectedIndex;
   public static String[] firstRowLabels;
   public static int firstRowIndex;
   public static String[] secondRowLabels;
   public static int secondRowIndex;
   public static String[] thirdRowLabels;
   public static int thirdRowIndex;
   public static String[] levelNames;
   /**
    * MIDP Graphics anchor flags: 20 is TOP|LEFT (16+4), 24 is TOP|RIGHT (16+8), 17 is TOP|HCENTER
    * (16+1) and 3 is HCENTER|VCENTER (1+2).
    */
   public static int anchorTopLeft = 20;
   public static int anchorTopRight = 24;
   public static int anchorHCenterTop = 17;
   public static int anchorCenter = 3;
   /**
    * Outline height of the loading bar; its clip is one pixel taller so the bottom edge that
    * drawRect paints at y + barHeight is kept.
    */
   public static short barHeight = 6;
   public static ResourceLoader loader = null;
   public static Banner banner;
   public static Graphics offscreenGraphics;
   public static Graphics mapBufferGraphics;
   public static String hudText;
   public static String regionName;
   public static short speedBarWidth = 40;
   /**
    * Side of one map tile in pixels; world coordinates are divided by it to find cells, and car
    * and debug positions are shifted by it on screen.
    */
   public static short tileSize = 16;
   /**
    * Tile index tileAt returns when no static block covers the point.
    */
   public static short noTileValue = 39;
   /**
    * Widest span a static block is taken to cover, seven tiles or 112 px; tileAt walks back over
    * blocks starting within this distance of the point.
    */
   public static short mapPixelWidth = (short)(tileSize * 7);
   public static short mapPixelHeight = (short)(tileSize * 7);
   /**
    * Tiles per row in the tile sheet pngImages[2]; drawTile splits a tile index into sheet column
    * and row with it.
    */
   public static short tilesPerRow = 8;
   /**
    * Sentinel compared with the result of Game.findTileBlock.
    */
   public static short noValue = -1;
   /**
    * Each record in entityData and staticObjects is stride (3) shorts: id at idIndex 0, x at
    * xOffsetIndex 1 and y at yOffsetIndex 2.
    */
   public static short xOffsetIndex = 1;
   public static short yOffsetIndex = 2;
   public static short idIndex = 0;
   public static short stride = 3;
   /**
    * Used as the square clip for one object sprite and as the margin around the view when choosing
    * which objects to draw.
    */
   public static short viewWidth = 120;
   /**
    * Distance in pixels on each side of the player's car searched by updateCameraSpan.
    */
   public static short viewMargin = 100;
   /**
    * Sprite ids below 27 come from sheet 2, ids 27 to 51 from sheet 7 with 27 subtracted, and
    * larger ids from sheet 8 with 52 subtracted.
    */
   public static short firstSpriteIndexLimit = 27;
   public static short zero = 0;
   public static int frameCounter = 0;
   /**
    * 1 when the object lists are ordered by x instead of y; it switches the searches in
    * updateCameraSpan and tileAt and turns off updateCameraBounds and the object passes of
    * drawWorld.
    */
   public static short sortedByX = 0;
   /**
    * Map blocks as [block id, x, y] records; the block id indexes tileGrid and tilesPerRowTable.
    */
   public static short[] staticObjects = null;
   public static short[] entityData = null;
   /**
    * Segments of four shorts (x1, y1, x2, y2); the midpoint of the first one is where both cars
    * start.
    */
   public static short[] wallLines = null;
   /**
    * Records of five shorts whose last four are a segment's endpoints; drawRaceScreen also reads
    * the single entry at the car's checkpoint as an arrow animation index.
    */
   public static short[] trackLines = null;
   /**
    * Range into entityData for drawWorld, set by updateCameraBounds; drawWorld walks down from
    * entityStartIndex while the index stays above entityEndIndex, so the start must be the larger
    * index.
    */
   public static int entityEndIndex;
   public static int entityStartIndex;
   /**
    * Range into entityData near the player's car, set by updateCameraSpan.
    */
   public static int objectBoundRight;
   public static int objectBoundLeft;
   /**
    * Tile indices for each block, stored row by row with tilesPerRowTable[block] tiles per row.
    */
   public static short[][] tileGrid = null;
   public static short[] tilesPerRowTable = null;
   public static short[] spawnSchedule = null;
   public static short[] spawnTime = null;
   /**
    * World pixel of the view's top-left corner; a point's screen position is its world position
    * minus this.
    */
   public static short cameraX;
   public static short cameraY;
   /**
    * World tile column and row held at the tile buffer's logical origin; each scrollMap method
    * moves one of them by one.
    */
   public static short tileColumn = 0;
   public static short tileRow = 0;
   public static int scrollTimerX;
   public static int scrollTimerY;
   /**
    * Size of the tile buffer in tiles, 14 by 16, set by initMapBuffer.
    */
   public static int mapColumns;
   public static int mapRows;
   /**
    * Tile buffer painted through mapBufferGraphics and used as a ring, so a scroll repaints only
    * one edge.
    */
   private static Image mapImage;
   public static short mapWidthPx;
   public static short mapHeightPx;
   public static short mapTileCount;
   /**
    * Pixel position in mapImage where the logical origin of the ring lies; buffer content before
    * it belongs after the right or bottom edge.
    */
   private static int scrollOffsetX;
   private static int scrollOffsetY;
   /**
    * Weather particles, 20 entries, allocated by initParticles.
    */
   public static int[] particleX;
   public static int[] particleY;
   public static int[] particleColor;
   /**
    * Direction passed to FixedMath.cos and sin to move and draw particles; initParticles sets it
    * to 250.
    */
   public static int particleAngle;
   /**
    * Vertical nudges for the selector sprite and row text on the option screens.
    */
   public static int labelOffset = 15;
   public static int itemOffset = 5;
   /**
    * Size of one arrow cell in pngImages[42]; the up arrow shows the sheet's top cell and the down
    * arrow, drawn arrowHeight above its clip, the cell below it.
    */
   private static int arrowWidth = 7;
   private static int arrowHeight = 5;
   /**
    * Top margin for the logo in drawBackground: the logo is centred at half its height plus this
    * value, so its top sits 6 px down.
    */
   private static int arrowY = 6;
   /**
    * Most rows drawScrollMenu shows at once.
    */
   private static int scrollStep = 7;
   public static int visibleItems = 7;
   /**
    * First menu row shown by drawScrollMenu.
    */
   public static int scrollTop = 0;
   /**
    * Rows shown at once by drawResults and drawStandings.
    */
   public static int visibleRows = 5;
   /**
    * First entry shown in the ranking lists of drawLevelStrip, drawResults and drawStandings.
    */
   public static int scrollIndex = 0;
   /**
    * Start heading of both cars for each Game.currentLevel; 16 entries.
    */
   public static short[] headingAngles = new short[]{90, 90, 90, 90, 0, 0, 90, 0, 90, 90, 90, 0, 270, 270, 90, 90};
   /**
    * Header strings shown by drawResults; they must be set before that screen draws.
    */
   public static String titleLine;
   public static String subtitleValue;

   /**
    * Must run before loadResource, which reads the loader created here and, for level set-up, the
    * stored game.
    */
   public GameRenderer(Game game) {
      GameRenderer.game = game;
      loader = new ResourceLoader();
   }

   /**
    * Loads or builds one resource chosen by type: 0 sprite sheet, 1 image, 2 font, 3 menu labels,
    * 4 level step. Types 0 to 2 turn an id that is already loaded into -1, so the inner switch
    * returns without reloading; types 3 and 4 have no cache and rebuild on each call. Ids not
    * listed reach a default case that leaves their slot empty.
    */
   public static void loadResource(byte resource, byte type) {
      (new StringBuffer()).append("   Load resource res=").append(resource).append(" type=").append(type).toString();
      switch(type) {
         case 0:
            // Ids 0 and 6 bypass the cache check because they also place and reset the player or
            // ghost car on every call, even when the sheet is loaded.
            if (lqaSprites[resource] != null && resource != 0 && resource != 6) {
               (new StringBuffer()).append("     RES_CACHE: LQA resource number ").append(resource).append(" already loaded").toString();
               resource = -1;
            }

            switch(resource) {
               case -1:
                  return;
               case 0: {
                  if (lqaSprites[resource] == null) {
                     if (Game.carSkin == 0) {
                        lqaSprites[resource] = new Animation(loader.loadData("coche.lqa"));
                     } else if (Game.carSkin == 1) {
                        lqaSprites[resource] = new Animation(loader.loadData("coche.lqa"));
                     }
                  }

                  // Start position is the midpoint of the first wall segment, e.g.
                  // (100,40)-(140,40) gives (120,40); the heading passed below is 0 and the
                  // level's headingAngles entry is assigned afterwards.
                  int startX = (wallLines[0] + wallLines[2]) / 2;
                  int startY = (wallLines[1] + wallLines[3]) / 2;
                  short heading = headingAngles[Game.currentLevel];
                  // The player Car is created once and reset on later loads.
                  if (Game.playerCar == null) {
                     Game.playerCar = new Car(startX, startY, 0, Game.selectedCar, false);
                  } else {
                     Game.playerCar.reset(startX, startY, 0, Game.selectedCar, false);
                  }

                  Game.playerCar.heading = heading;
                  Game.playerCar.applySetup(Game.carSetup);
                  return;
               }
               // The object sheet depends on Game.environment; environments 0 and 2 share one
               // file, and any other value leaves the slot as it was and leaves through break.
               case 2:
                  if (Game.environment == 3) {
                     lqaSprites[resource] = new Animation(loader.loadData("obj_nieve.lqa"));
                     return;
                  }

                  if (Game.environment == 1) {
                     lqaSprites[resource] = new Animation(loader.loadData("obj_desierto.lqa"));
                     return;
                  }

                  if (Game.environment == 2) {
                     lqaSprites[resource] = new Animation(loader.loadData("obj_bosque.lqa"));
                     return;
                  }

                  if (Game.environment == 0) {
                     lqaSprites[resource] = new Animation(loader.loadData("obj_bosque.lqa"));
                     return;
                  }
                  break;
               case 6: {
                  if (lqaSprites[resource] == null) {
                     lqaSprites[resource] = new Animation(loader.loadData("coche.lqa"));
                  }

                  int startX = (wallLines[0] + wallLines[2]) / 2;
                  int startY = (wallLines[1] + wallLines[3]) / 2;
                  short heading = headingAngles[Game.currentLevel];
                  if (Game.ghostCar == null) {
                     Game.ghostCar = new Car(startX, startY, 0, Game.selectedCar, true);
                  } else {
                     Game.ghostCar.reset(startX, startY, 0, Game.selectedCar, true);
                  }

                  Game.ghostCar.heading = heading;
                  // A ghost replayed from a record uses the setup stored on itself; otherwise it
                  // copies the player's current setup.
                  if (Game.ghostFromRecord) {
                     Game.ghostCar.applySetup(Game.ghostCar.recordedSetup);
                     return;
                  }

                  Game.ghostCar.applySetup(Game.carSetup);
                  return;
               }
               case 7:
                  lqaSprites[resource] = new Animation(loader.loadData("obj_comunes.lqa"));
                  return;
               case 8:
                  lqaSprites[resource] = new Animation(loader.loadData("publico.lqa"));
                  return;
               case 9:
                  lqaSprites[resource] = new Animation(loader.loadData("efectos.lqa"));
                  return;
               case 10:
                  lqaSprites[resource] = new Animation(loader.loadData("arrows.lqa"));
                  return;
               case 12:
                  lqaSprites[resource] = new Animation(loader.loadData("iconos_menu.lqa"));
                  return;
               case 13:
                  lqaSprites[resource] = new Animation(loader.loadData("selector_animado.lqa"));
                  return;
               case 15:
                  lqaSprites[resource] = new Animation(loader.loadData("efectos2.lqa"));
                  return;
               case 16:
                  lqaSprites[resource] = new Animation(loader.loadData("money.lqa"));
                  return;
               case 17:
                  lqaSprites[resource] = new Animation(loader.loadData("321go.lqa"));
                  return;
               case 18:
                  lqaSprites[resource] = new Animation(loader.loadData("logo.lqa"));
                  return;
               default:
                  (new StringBuffer()).append("ERRROR: Can't load LQA resource number ").append(resource).toString();
                  return;
            }
            break;
         case 1:
            if (pngImages[resource] != null) {
               (new StringBuffer()).append("      RES_CACHE: PNG resource number ").append(resource).append(" already loaded").toString();
               resource = -1;
            }

            switch(resource) {
               case -1:
                  return;
               case 0:
                  pngImages[resource] = loader.loadImage("splash.png");
                  return;
               case 1:
                  pngImages[resource] = loader.loadImage("cover.png");
                  return;
               // Tile sheet for drawTile, chosen by Game.environment like sprite sheet 2.
               case 2:
                  if (Game.environment == 3) {
                     pngImages[resource] = loader.loadImage("mockup.png");
                     return;
                  }

                  if (Game.environment == 1) {
                     pngImages[resource] = loader.loadImage("mockup3.png");
                     return;
                  }

                  if (Game.environment == 2) {
                     pngImages[resource] = loader.loadImage("mockup4.png");
                     return;
                  }

                  if (Game.environment == 0) {
                     pngImages[resource] = loader.loadImage("mockup5.png");
                     return;
                  }
                  break;
               case 3:
                  pngImages[resource] = loader.loadImage("menu_bg.png");
                  return;
               // Id 18 loads nothing and its slot stays empty.
               case 18:
                  return;
               case 19:
                  pngImages[resource] = loader.loadImage("night.png");
                  return;
               // Id 20 is a blank 176x220 image whose Graphics is kept in offscreenGraphics for
               // painting into it; drawBackground shows it for the third group of states.
               case 20:
                  pngImages[resource] = Image.createImage(176, 220);
                  offscreenGraphics = pngImages[resource].getGraphics();
                  return;
               case 38:
                  pngImages[resource] = loader.loadImage("niveles.png");
                  return;
               case 39:
                  pngImages[resource] = loader.loadImage("icono_ranking1.png");
                  return;
               case 40:
                  pngImages[resource] = loader.loadImage("icono_ranking2.png");
                  return;
               case 41:
                  pngImages[resource] = loader.loadImage("logo.png");
                  return;
               case 42:
                  pngImages[resource] = loader.loadImage("flechas.png");
                  return;
               default:
                  (new StringBuffer()).append("ERRROR: Can't load PNG resource number ").append(resource).toString();
                  return;
            }
            break;
         case 2:
            if (fonts[resource] != null) {
               (new StringBuffer()).append("      RES_CACHE: SSF resource number ").append(resource).append(" already loaded").toString();
               resource = -1;
            }

            switch(resource) {
               case -1:
                  return;
               // Loading font 0 also sets lineSpacing, which most layouts use, so font 0 has to
               // load before those screens are drawn.
               case 0:
                  fonts[0] = new BitmapFont(loader.loadData("fontMenu.ssf"), (int[][])null);
                  lineSpacing = fonts[0].height + fonts[0].spacing;
                  return;
               case 1:
                  fonts[1] = new BitmapFont(loader.loadData("fontSmall.ssf"), (int[][])null);
                  return;
               case 2:
                  fonts[2] = new BitmapFont(loader.loadData("fontSmall2.ssf"), (int[][])null);
                  return;
               case 3:
                  fonts[3] = new BitmapFont(loader.loadData("numbers.ssf"), (int[][])null);
                  return;
               case 4:
                  fonts[4] = new BitmapFont(loader.loadData("fontGame.ssf"), (int[][])null);
                  return;
               default:
                  (new StringBuffer()).append("ERRROR: Can't load SSF resource number ").append(resource).toString();
                  return;
            }
         // Type 3 builds label arrays from Game.texts and resets the selection indices it owns;
         // nothing is cached, so each call rebuilds the labels.
         case 3:
            switch(resource) {
               case -1:
                  return;
               // Game.showExtraOption adds one entry, Game.texts[14]; menuItemCode matches these
               // labels by reference, so they must stay the same String objects found in
               // Game.texts.
               case 0:
                  if (Game.showExtraOption) {
                     menuItems = new String[]{Game.texts[5], Game.texts[9], Game.texts[244], Game.texts[11], Game.texts[14], Game.texts[12], Game.texts[13]};
                     return;
                  }

                  menuItems = new String[]{Game.texts[5], Game.texts[9], Game.texts[244], Game.texts[11], Game.texts[12], Game.texts[13]};
                  return;
               case 1:
                  menuItems = new String[]{Game.texts[7], Game.texts[8], Game.texts[52]};
                  return;
               // Sound and vibration labels get ': ' plus texts[249] or texts[250] by the current
               // flag; menuItemCode recognizes the sound label by building this string again.
               case 2:
                  menuItems = new String[]{Game.texts[10], Game.texts[246]};
                  if (Game.soundEnabled) {
                     menuItems[0] = (new StringBuffer()).append(menuItems[0]).append(": ").append(Game.texts[249]).toString();
                  } else {
                     menuItems[0] = (new StringBuffer()).append(menuItems[0]).append(": ").append(Game.texts[250]).toString();
                  }

                  if (Game.vibrationEnabled) {
                     menuItems[1] = (new StringBuffer()).append(menuItems[1]).append(": ").append(Game.texts[249]).toString();
                     return;
                  }

                  menuItems[1] = (new StringBuffer()).append(menuItems[1]).append(": ").append(Game.texts[250]).toString();
                  return;
               // Option screens reset focus and row indices to 0, so a reopened screen starts at
               // its first choices.
               case 3:
                  focusIndex = 0;
                  firstRowIndex = 0;
                  secondRowIndex = 0;
                  menuItems = new String[]{Game.texts[28], Game.texts[256]};
                  firstRowLabels = new String[]{Game.texts[30], Game.texts[29], Game.texts[31]};
                  secondRowLabels = new String[]{Game.texts[38], Game.texts[39]};
                  return;
               case 4:
                  focusIndex = 0;
                  firstRowIndex = 0;
                  menuItems = new String[]{Game.texts[253]};
                  firstRowLabels = new String[]{Game.texts[257], Game.texts[258]};
                  return;
               // The ten level labels come from Game.texts[99] through Game.texts[108].
               case 5:
                  focusIndex = 0;
                  firstRowIndex = 0;
                  secondRowIndex = 0;
                  thirdRowIndex = 0;
                  menuItems = new String[]{Game.texts[263], Game.texts[23], Game.texts[32]};
                  firstRowLabels = new String[10];

                  for(int index = 0; index < firstRowLabels.length; ++index) {
                     firstRowLabels[index] = Game.texts[99 + index];
                  }

                  secondRowLabels = new String[]{Game.texts[24], Game.texts[243], Game.texts[26], Game.texts[27]};
                  thirdRowLabels = new String[]{Game.texts[260], Game.texts[34], Game.texts[262], Game.texts[261]};
                  return;
               case 6:
                  menuItems = new String[]{Game.texts[15], Game.texts[290], Game.texts[291], Game.texts[244], Game.texts[292], Game.texts[13]};
                  return;
               case 7:
                  menuItems = new String[]{Game.texts[316], Game.texts[317]};
                  return;
               // Same sound and vibration labels as id 2, plus a third entry texts[64].
               case 8:
                  menuItems = new String[]{Game.texts[10], Game.texts[246], Game.texts[64]};
                  if (Game.soundEnabled) {
                     menuItems[0] = (new StringBuffer()).append(menuItems[0]).append(": ").append(Game.texts[249]).toString();
                  } else {
                     menuItems[0] = (new StringBuffer()).append(menuItems[0]).append(": ").append(Game.texts[250]).toString();
                  }

                  if (Game.vibrationEnabled) {
                     menuItems[1] = (new StringBuffer()).append(menuItems[1]).append(": ").append(Game.texts[249]).toString();
                     return;
                  }

                  menuItems[1] = (new StringBuffer()).append(menuItems[1]).append(": ").append(Game.texts[250]).toString();
                  return;
               // With Game.savedProgress at 0 only one entry is offered.
               case 20:
                  if (Game.savedProgress == 0) {
                     menuItems = new String[]{Game.texts[16]};
                     return;
                  }

                  menuItems = new String[]{Game.texts[16], Game.texts[15]};
                  return;
               case 21:
                  focusIndex = 0;
                  // This variant starts from preset indices (1, 2, 2) instead of 0. thirdRowLabels
                  // has 3 entries here, so its last, thirdRowIndex = 2, is the snow label.
                  firstRowIndex = 1;
                  secondRowIndex = 2;
                  thirdRowIndex = 2;
                  menuItems = new String[]{Game.texts[263], Game.texts[23], Game.texts[32]};
                  firstRowLabels = new String[10];

                  for(int index = 0; index < firstRowLabels.length; ++index) {
                     firstRowLabels[index] = Game.texts[99 + index];
                  }

                  secondRowLabels = new String[]{Game.texts[24], Game.texts[243], Game.texts[26], Game.texts[27]};
                  thirdRowLabels = new String[]{Game.texts[260], Game.texts[262], Game.texts[261]};
                  // levelNames is filled only here, and drawLevelInfo indexes it by
                  // Game.currentLevel, so this id must load before that screen.
                  levelNames = new String[10];

                  for(int index = 0; index < 10; ++index) {
                     levelNames[index] = Game.texts[99 + index];
                  }

                  return;
               case 22:
                  focusIndex = 0;
                  menuItems = new String[]{Game.texts[293], Game.texts[294], Game.texts[64]};
                  return;
               default:
                  (new StringBuffer()).append("ERRROR: Can't load SSF resource number ").append(resource).toString();
                  return;
            }
         case 4:
            switch(resource) {
               // Level 10 reads map file number 15; every other level reads its own number, e.g.
               // level 3 loads mapa3.lev.
               case 0: {
                  int levelNumber;
                  if ((levelNumber = Game.currentLevel) == 10) {
                     levelNumber = 15;
                  }

                  Game.loadLevel((new StringBuffer()).append("mapa").append(levelNumber).append(".lev").toString());
                  // Particles are created only for weather 2 and 3; drawParticles and
                  // updateParticles read the arrays with no null check, so they are used only
                  // under the same weather values.
                  if (Game.weather != 2 && Game.weather != 3) {
                     break;
                  }

                  initParticles();
                  return;
               }
               // Calls the Game instance passed to the constructor.
               case 1:
                  game.initLevel();
                  return;
               // Allocates the tile buffer and paints it from the current camera, so level data
               // and camera must be set first.
               case 2:
                  initMapBuffer();
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

   }

   /**
    * Scatters 20 particles over the 176x220 screen at random; weather 2 gets grey shades of 80
    * plus the magnitude of Game.random(155), weather 3 gets white.
    */
   private static void initParticles() {
      particleX = new int[20];
      particleY = new int[20];
      particleColor = new int[20];

      for(int index = 0; index < 20; ++index) {
         particleX[index] = Math.abs(Game.random(176));
         particleY[index] = Math.abs(Game.random(220));
         if (Game.weather == 2) {
            particleColor[index] = Math.abs(Game.random(155)) + 80;
         } else if (Game.weather == 3) {
            particleColor[index] = 255;
         }
      }

      particleAngle = 250;
   }

   /**
    * Weather 2 draws each particle as a streak of 10 px along particleAngle, weather 3 as a 4x4
    * filled circle; the cos and sin results are scaled by 10 and shifted right 10 bits, treating
    * them as fractions of 1024.
    */
   private static void drawParticles(Graphics graphics) {
      // Both offsets point opposite to the step updateParticles applies, so each streak trails
      // behind its particle.
      int dx = -(FixedMath.cos(particleAngle) * 10) >> 10;
      int dy = FixedMath.sin(particleAngle) * 10 >> 10;
      // Resets the clip so a narrow clip left by earlier drawing does not cut the particles.
      graphics.setClip(0, 0, 176, 220);

      for(int index = 0; index < 20; ++index) {
         int shade = particleColor[index];
         graphics.setColor(shade, shade, shade);
         if (Game.weather == 2) {
            graphics.drawLine(particleX[index], particleY[index], particleX[index] + dx, particleY[index] + dy);
         } else if (Game.weather == 3) {
            graphics.fillArc(particleX[index], particleY[index], 4, 4, 0, 360);
         }
      }

   }

   /**
    * Moves every particle one step along particleAngle: 10 px for weather 2, 5 px for weather 3
    * and none for other weather. A particle past x -10 or at y 220 and below restarts at y -10, at
    * an x from the magnitude of Game.random(264), a span wider than the 176 px screen.
    */
   public static void updateParticles() {
      int dx = 0;
      int dy = 0;
      if (Game.weather == 2) {
         dx = FixedMath.cos(particleAngle) * 10 >> 10;
         dy = FixedMath.sin(particleAngle) * 10 >> 10;
      } else if (Game.weather == 3) {
         dx = FixedMath.cos(particleAngle) * 5 >> 10;
         dy = FixedMath.sin(particleAngle) * 5 >> 10;
      }

      for(int index = 0; index < 20; ++index) {
         particleX[index] = particleX[index] + dx;
         // Screen y grows downward, so subtracting dy moves a particle down for a negative sine
         // and up for a positive one.
         particleY[index] = particleY[index] - dy;
         if (particleX[index] <= -10 || particleY[index] >= 220) {
            particleX[index] = Math.abs(Game.random(264));
            particleY[index] = -10;
         }
      }

   }

   /**
    * Releases a cached slot so a later loadResource of that id loads it again. Menu labels (type
    * 3) are kept, and for type 4 only id 2 releases anything, the tile buffer.
    */
   public static void unloadResource(byte resource, byte type) {
      switch(type) {
         case 0:
            lqaSprites[resource] = null;
            return;
         case 1:
            switch(resource) {
               // PNG id 22 clears a block of 15 slots, 22 through 36.
               case 22:
                  for(int index = 0; index < 15; ++index) {
                     pngImages[resource + index] = null;
                  }
                  return;
               default:
                  pngImages[resource] = null;
                  return;
            }
         case 2:
            fonts[resource] = null;
            return;
         case 3:
            return;
         case 4:
            switch(resource) {
               case 2:
                  mapImage = null;
                  return;
               default:
                  return;
            }
         default:
            break;
      }

   }

   /**
    * Pre-race screen: map, an animation from sheet 8 beside the car, the world, the race clock
    * and, while Game.starterState is 0, a launch power gauge to the upper right of the car.
    */
   public static void drawGameHud(Graphics graphics) {
      drawMapBackground(graphics);
      // Car positions are fixed point with 10 fraction bits; shifting right by 10 gives pixels,
      // then the camera and one tileSize are subtracted.
      int carScreenX = (Game.playerCar.x >> 10) - cameraX - tileSize;
      int carScreenY = (Game.playerCar.y >> 10) - cameraY - tileSize;
      // Within 1200 of introStartTime on the Game.currentTime clock, the intro animation plays;
      // after that the animation follows starterState, looping only in state 0.
      if (Game.currentTime < Game.introStartTime + 1200L) {
         lqaSprites[8].draw(graphics, 0, Game.currentTime - Game.introStartTime, (Game.playerCar.x >> 10) - cameraX - tileSize - 20, (Game.playerCar.y >> 10) - cameraY - tileSize, false, 0);
      } else if (Game.starterState == 0) {
         lqaSprites[8].draw(graphics, 1, Game.currentTime - Game.starterStateTime, carScreenX - 20, carScreenY, true, 0);
      } else if (Game.starterState == 1) {
         lqaSprites[8].draw(graphics, 1, Game.currentTime - Game.starterStateTime, carScreenX - 20, carScreenY, false, 0);
      } else if (Game.starterState == 2) {
         lqaSprites[8].draw(graphics, 2, Game.currentTime - Game.starterStateTime, carScreenX - 20, carScreenY, false, 0);
      }

      drawWorld(graphics);
      fonts[3].drawText(graphics, formatTime(Game.raceTime).toCharArray(), 78, 10, anchorTopLeft);
      if (Game.starterState == 0) {
         lqaSprites[10].draw(graphics, 75, Game.currentTime, carScreenX, carScreenY - 40, true, 0);
         // Clip covers the gauge's 17x100 rounded body plus two more pixels to the right and
         // below.
         graphics.setClip(carScreenX + 40, carScreenY - 50, 19, 102);
         graphics.setColor(13421772);
         graphics.fillRoundRect(carScreenX + 40, carScreenY - 50, 17, 100, 5, 5);
         // Fill height maps launchPower onto the 92 px trough, a value of 200 filling it, e.g. 100
         // gives 46; the red bar grows upward because its top is lowered by 92 - fillHeight.
         int fillHeight = Game.launchPower * 92 / 200;
         graphics.setColor(0);
         graphics.fillRect(carScreenX + 40 + 2, carScreenY - 50 + 4, 12, 92);
         graphics.setColor(16711680);
         graphics.fillRect(carScreenX + 40 + 4, carScreenY - 50 + 4 + (92 - fillHeight), 9, fillHeight);
         graphics.setColor(16777215);
         graphics.drawRect(carScreenX + 40 + 2, carScreenY - 50 + 4, 12, 92);
      }

   }

   /**
    * Race screen: map, world, debug lines when Game.debugMode is set, weather, timed messages,
    * clock, speed, gear, the countdown sprite and the soft key label.
    */
   public static void drawRaceScreen(Graphics graphics) {
      drawMapBackground(graphics);
      drawWorld(graphics);
      if (Game.debugMode) {
         drawWallLines(graphics);
      }

      if (Game.debugMode) {
         drawTrackLines(graphics);
      }

      if (Game.weather == 2 || Game.weather == 3) {
         drawParticles(graphics);
      }

      // The lap message timer drops by one per drawn frame, so how long the message stays depends
      // on how often this screen is drawn.
      if (Game.playerCar.lapMessageTimer > 0) {
         fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.texts[76]).append(" ").append(formatTime(Game.playerCar.lapTime)).toString()).toCharArray(), 88, 73, anchorHCenterTop);
         // In game mode 1 a first place shows the gap with '-', every other case with '+'.
         if (Game.gameMode == 1 && Game.racePosition == 1) {
            fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.texts[284]).append(" ").append(Game.racePosition).append(" -").append(formatTime(Game.timeGap)).toString()).toCharArray(), 88, 73 + lineSpacing, anchorHCenterTop);
         } else {
            fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.texts[284]).append(" ").append(Game.racePosition).append(" +").append(formatTime(Game.timeGap)).toString()).toCharArray(), 88, 73 + lineSpacing, anchorHCenterTop);
         }

         Game.playerCar.lapMessageTimer--;
      }

      // While hintTimer runs, an arrow from sheet 10 is drawn near screen centre, its animation
      // index read from trackLines at the car's checkpoint.
      if (Game.playerCar.hintTimer > 0) {
         clearScreen(graphics);
         lqaSprites[10].draw(graphics, trackLines[Game.playerCar.checkpoint], Game.currentTime, 88, 61, true, 0);
      }

      // After the finish the fixed Game.finalTime replaces the running clock.
      if (Game.showFinalTime) {
         fonts[3].drawText(graphics, formatTime((int)Game.finalTime).toCharArray(), 78, 10, anchorTopLeft);
      } else {
         fonts[3].drawText(graphics, formatTime(Game.raceTime).toCharArray(), 78, 10, anchorTopLeft);
      }

      fonts[3].drawText(graphics, ((new StringBuffer()).append("").append(currentSpeed()).toString()).toCharArray(), 5, 200, anchorTopLeft);
      fonts[3].drawText(graphics, ((new StringBuffer()).append("").append(Game.playerCar.gear).toString()).toCharArray(), 5, 180, anchorTopLeft);
      // The countdown sprite plays during the window from countdownStart, and the soft key label
      // appears only after it ends.
      if (Game.currentTime < Game.countdownStart + Game.countdownDuration) {
         lqaSprites[17].draw(graphics, 0, Game.currentTime - Game.countdownStart, 88, 110, false, 0);
      }

      if (Game.softKeysVisible && Game.currentTime > Game.countdownStart + Game.countdownDuration) {
         fonts[2].drawText(graphics, Game.texts[0].toCharArray(), 171, 206, anchorTopRight);
      }

   }

   /**
    * Formats a tick count at 20 ticks per second as MM:SS:FF, each part padded to two digits; the
    * last part is the tick within the second times 3, so it runs 00 to 57. Example: 1234 ticks are
    * 61 s and 14 ticks, so minutes 1, seconds 1, fraction 42 give '01:01:42'. Minutes above 99
    * print more digits, and negative parts are not padded.
    */
   public static String formatTime(int ticks) {
      int fraction = ticks % 20 * 3;
      int seconds = ticks / 20 % 60;
      int minutes;
      String minuteText;
      if ((minutes = ticks / 20 / 60) < 10 && minutes >= 0) {
         minuteText = (new StringBuffer()).append("0").append(minutes).toString();
      } else {
         minuteText = (new StringBuffer()).append("").append(minutes).toString();
      }

      String secondText;
      if (seconds < 10 && seconds >= 0) {
         secondText = (new StringBuffer()).append("0").append(seconds).toString();
      } else {
         secondText = (new StringBuffer()).append("").append(seconds).toString();
      }

      String fractionText;
      if (fraction < 10 && fraction >= 0) {
         fractionText = (new StringBuffer()).append("0").append(fraction).toString();
      } else {
         fractionText = (new StringBuffer()).append("").append(fraction).toString();
      }

      return (new StringBuffer()).append("").append(minuteText).append(":").append(secondText).append(":").append(fractionText).toString();
   }

   /**
    * HUD speed: the car's speed scaled so that a speed equal to the chosen stat reads 160, e.g.
    * half that stat reads 80; negative results are clamped to 0. Car type 1 divides by
    * Car.altStats[5], other types by Car.baseStats[2].
    */
   private static int currentSpeed() {
      int speed = Game.playerCar.speed;
      if (Game.playerCar.carType == 1) {
         return Math.max(160 * speed / Car.altStats[5], 0);
      }

      return Math.max(160 * speed / Car.baseStats[2], 0);
   }

   /**
    * Level details: the name from levelNames, the type label texts[24 + levelTypes[level]] and the
    * condition label texts[33 + condition], except condition 3, which shows texts[261] instead of
    * texts[36].
    */
   public static void drawLevelInfo(Graphics graphics) {
      drawBackground(graphics);
      drawHeaderPanel(graphics, Game.texts[7], Game.texts[21]);
      fonts[1].drawText(graphics, levelNames[Game.currentLevel].toCharArray(), 88, 111, anchorHCenterTop);
      // The type line sits three font-2 lines below y 110, lifted 2 px.
      int y = 110 + 3 * fonts[2].height;
      fonts[2].drawText(graphics, ((new StringBuffer()).append(Game.texts[23]).append(": ").append(Game.texts[24 + Game.levelTypes[Game.currentLevel]]).toString()).toCharArray(), 88, y + 5 - 3, anchorHCenterTop);
      if (Game.levelConditions[Game.currentLevel] == 3) {
         fonts[1].drawText(graphics, ((new StringBuffer()).append(Game.texts[32]).append(": ").append(Game.texts[261]).toString()).toCharArray(), 88, 160, anchorHCenterTop);
      } else {
         fonts[1].drawText(graphics, ((new StringBuffer()).append(Game.texts[32]).append(": ").append(Game.texts[33 + Game.levelConditions[Game.currentLevel]]).toString()).toCharArray(), 88, 160, anchorHCenterTop);
      }

      drawSoftKeyRight(graphics, Game.texts[64]);
      drawSoftKeyLeft(graphics, Game.texts[62]);
   }

   /**
    * Credits use the scrolling text panel, so firstTextLine and lineCount choose what it shows.
    */
   public static void drawCreditsScreen(Graphics graphics) {
      drawBackground(graphics);
      drawTitledPanel(graphics, Game.texts[318], Game.texts[299]);
   }

   /**
    * Each prompt screen here draws the backdrop and then drawInfoPanel with one message from
    * Game.texts.
    */
   public static void drawHelpScreen(Graphics graphics) {
      drawBackground(graphics);
      drawInfoPanel(graphics, Game.texts[89]);
   }

   public static void drawSoundPrompt(Graphics graphics) {
      drawBackground(graphics);
      drawInfoPanel(graphics, Game.texts[279]);
   }

   public static void drawExitPrompt(Graphics graphics) {
      drawBackground(graphics);
      drawInfoPanel(graphics, Game.texts[17]);
   }

   public static void drawWinPrompt(Graphics graphics) {
      drawBackground(graphics);
      drawInfoPanel(graphics, Game.texts[276]);
   }

   public static void drawQuitPrompt(Graphics graphics) {
      drawBackground(graphics);
      drawInfoPanel(graphics, Game.texts[1]);
   }

   public static void drawErrorPrompt(Graphics graphics) {
      drawBackground(graphics);
      drawInfoPanel(graphics, Game.texts[245]);
   }

   /**
    * Allocates a 14x16-tile buffer (224x256 px, 224 cells) and paints it at once;
    * mapBufferGraphics stays bound to this image for the scroll methods.
    */
   private static void initMapBuffer() {
      mapColumns = 14;
      mapRows = 16;
      mapWidthPx = (short)(mapColumns * tileSize);
      mapHeightPx = (short)(mapRows * tileSize);
      mapTileCount = (short)(mapColumns * mapRows);
      mapImage = Image.createImage(mapWidthPx, mapHeightPx);
      mapBufferGraphics = mapImage.getGraphics();
      rebuildMap();
   }

   /**
    * Draws one tile of the sheet in pngImages[2] by clipping to a tileSize square at (x, y) and
    * drawing the whole sheet shifted so the wanted cell falls inside it. Tile 19 with 8 tiles per
    * row is column 3, row 2, so the sheet is drawn at (x - 48, y - 32).
    */
   private static void drawTile(Graphics graphics, short tile, int x, int y) {
      int sourceX = tile % tilesPerRow * tileSize;
      int sourceY = tile / tilesPerRow * tileSize;
      graphics.setClip(x, y, tileSize, tileSize);
      graphics.drawImage(pngImages[2], x - sourceX, y - sourceY, anchorTopLeft);
   }

   /**
    * Lists 30 shop entries, entry 2 skipped, in 20 px rows inside a clip from y 30 to 152, with an
    * eased scroll that keeps the selected row near y 74 and a scrollbar on the right.
    */
   private static void drawShopRows(Graphics graphics) {
      int startX = 0;
      int startY = 0;
      int distance;
      // Eases listScrollY toward listScrollTarget by a third of the gap per frame, at least 1 px:
      // going from 20 to 74 the steps are 18, 12, 8, 5 and so on.
      if ((distance = Game.listScrollTarget - Game.listScrollY) != 0) {
         int step = Math.max(1, Math.abs(distance / 3));
         if (Math.abs(distance) < step) {
            Game.listScrollY = Game.listScrollTarget;
         } else if (distance > 0) {
            Game.listScrollY += step;
         } else if (distance < 0) {
            Game.listScrollY -= step;
         }
      }

      // Retargets so the selected row's top, listScrollTarget + 20 * shopSelection, lands at 74;
      // the second branch sets the target to 74 - 20 * shopSelection, e.g. -26 for selection 5.
      if (Game.listScrollTarget + 20 * Game.shopSelection < 74) {
         Game.listScrollTarget += 74 - Game.listScrollY - 20 * Game.shopSelection;
      } else if (Game.listScrollTarget + 20 * Game.shopSelection > 74) {
         Game.listScrollTarget -= Game.listScrollTarget + 20 * Game.shopSelection - 14 - 60;
      }

      // Clamps the shown offset to the range -450 to 30; 30 rows of 20 px span 600 px.
      if (Game.listScrollY > 30) {
         Game.listScrollY = 30;
      }

      if (Game.listScrollY + 600 < 150) {
         Game.listScrollY = -450;
      }

      Game.rowX = Game.listX;
      Game.rowY = Game.listScrollY;

      // rowY advances 20 px per entry, including rows outside the visible band, so each entry
      // keeps its fixed slot in the list.
      for(int item = 0; item < 30; ++item) {
         // item 2 is never listed
         if (item == 2) {
            ++item;
         }

         graphics.setClip(Game.rowX, 30, 136, 122);
         if (item == Game.shopSelection) {
            lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, Game.rowY + 10, false, 0);
         }

         if (30 <= Game.rowY + 20 && Game.rowY + 20 <= 150) {
            graphics.setColor(16777215);
            graphics.setStrokeStyle(1);
            graphics.drawLine(Game.rowX, Game.rowY + 22, Game.rowX + 176 - 25, Game.rowY + 22);
         }

         if (30 <= Game.rowY + 5 && Game.rowY + 5 <= 140) {
            char[] name;
            // Names longer than 15 chars become their first 15 chars plus '...': 16 chars are
            // copied into an 18-char array, then slots 15 to 17 are overwritten with dots.
            if ((name = Game.shopItemNames[item].toCharArray()).length > 15) {
               char[] shortened = new char[18];

               for(int index = 0; index < 16; ++index) {
                  shortened[index] = name[index];
               }

               shortened[17] = '.';
               shortened[16] = '.';
               shortened[15] = '.';
               name = shortened;
            }

            if (item == Game.shopSelection) {
               fonts[4].drawTextInBox(graphics, name, Game.rowX, Game.rowY + itemOffset, 176 - Game.rowX * 2, 22, anchorTopLeft);
            } else {
               fonts[1].drawTextInBox(graphics, name, Game.rowX, Game.rowY + itemOffset, 176 - Game.rowX * 2, 22, anchorTopLeft);
            }

            // Owned entries show an icon from sheet 16, frame 1 when selected and 0 otherwise;
            // other entries show their price right-aligned.
            if (Game.shopItemOwned[item]) {
               if (item == Game.shopSelection) {
                  lqaSprites[16].drawDefault(graphics, 1, Game.currentTime, Game.rowX + 136 - 15, Game.rowY + 11, true);
               } else {
                  lqaSprites[16].drawDefault(graphics, 0, Game.currentTime, Game.rowX + 136 - 15, Game.rowY + 11, true);
               }
            } else {
               fonts[1].drawText(graphics, Integer.toString(Game.shopItemPrices[item]).toCharArray(), Game.rowX + 136 - 7, Game.rowY + itemOffset, anchorTopRight);
            }
         }

         Game.rowY += 20;
      }

      graphics.setColor(16777215);
      graphics.setStrokeStyle(0);
      graphics.setClip(153, 20, 5, 122);
      graphics.drawRect(153, 20, 4, 120);
      // Thumb position 120 * 20 * shopSelection / 600 reduces to 4 px per entry, capped at 105 so
      // the 15 px thumb stays in the 120 px track; selection 10 puts its top at y 60.
      graphics.fillRect(154, 20 + Math.min(105, 120 * (20 * Game.shopSelection) / 600), 3, 15);
   }

   /**
    * Shop list screen; under the list a footer shows items owned out of 29 and coins out of 4750.
    */
   public static void drawShop(Graphics graphics) {
      int y = 130 + lineSpacing * 2;
      drawBackground(graphics);
      fonts[0].drawText(graphics, Game.texts[266].toCharArray(), 88, 12, anchorHCenterTop);
      drawShopRows(graphics);
      fonts[1].drawText(graphics, Game.texts[269].toCharArray(), 15, y, anchorTopLeft);
      fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.itemsOwned).append("/29").toString()).toCharArray(), 161, y, anchorTopRight);
      fonts[1].drawText(graphics, Game.texts[270].toCharArray(), 15, y + fonts[1].height, anchorTopLeft);
      fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.coins).append("/4750").toString()).toCharArray(), 161, y + fonts[4].height, anchorTopRight);
      drawSoftKeyLeft(graphics, Game.texts[267]);
      drawSoftKeyRight(graphics, Game.texts[64]);
   }

   /**
    * Detail page for the selected shop entry: name, a three-line description block, price, an
    * ownership line and the same owned and coins footer as drawShop, spaced by font-2 lines.
    */
   public static void drawShopItem(Graphics graphics) {
      drawBackground(graphics);
      fonts[0].drawText(graphics, Game.texts[272].toCharArray(), 88, 12, anchorHCenterTop);
      fonts[4].drawText(graphics, Game.shopItemNames[Game.shopSelection].toCharArray(), 88, 27, anchorHCenterTop);
      fonts[1].drawTextBlock(graphics, Game.shopItemDescriptions[Game.shopSelection].toCharArray(), 5, 37, 166, 30, anchorHCenterTop, 0, 3);
      String price = (new StringBuffer()).append(Integer.toString(Game.shopItemPrices[Game.shopSelection])).append(" LEMONCOINS").toString();
      fonts[1].drawText(graphics, price.toCharArray(), 88, 100, anchorHCenterTop);
      if (Game.shopItemOwned[Game.shopSelection]) {
         fonts[1].drawText(graphics, Game.texts[268].toCharArray(), 88, 120, anchorHCenterTop);
      } else {
         fonts[1].drawText(graphics, Game.texts[273].toCharArray(), 88, 120, anchorHCenterTop);
      }

      fonts[2].drawText(graphics, Game.texts[274].toCharArray(), 88, 146, anchorHCenterTop);
      fonts[2].drawText(graphics, Game.texts[269].toCharArray(), 15, 146 + fonts[2].height * 2, anchorTopLeft);
      fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.itemsOwned).append("/29").toString()).toCharArray(), 161, 146 + fonts[2].height * 2, anchorTopRight);
      fonts[2].drawText(graphics, Game.texts[270].toCharArray(), 15, 146 + fonts[2].height * 3, anchorTopLeft);
      fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.coins).append("/4750").toString()).toCharArray(), 161, 146 + fonts[2].height * 3, anchorTopRight);
      drawSoftKeyRight(graphics, Game.texts[64]);
   }

   /**
    * Draws one map object by id, offset up and left by tileSize. Ids 52 and 53 are animations 0
    * and 1 of sheet 15; other ids follow the ranges of firstSpriteIndexLimit, and the sheet-8
    * range is drawn 10 px higher. An id of -1 draws nothing but still sets the clip.
    */
   private static void drawSprite(Graphics graphics, short spriteId, int x, int y) {
      graphics.setClip(x, y, viewWidth, viewWidth);
      if (spriteId != -1) {
         if (spriteId == 53) {
            lqaSprites[15].draw(graphics, 1, Game.currentTime, x - tileSize, y - tileSize, true, 0);
            return;
         }

         if (spriteId == 52) {
            lqaSprites[15].draw(graphics, 0, Game.currentTime, x - tileSize, y - tileSize, true, 0);
            return;
         }

         if (spriteId < firstSpriteIndexLimit) {
            lqaSprites[2].draw(graphics, spriteId, Game.currentTime, x - tileSize, y - tileSize, true, 0);
            return;
         }

         if (spriteId < 52) {
            lqaSprites[7].draw(graphics, spriteId - firstSpriteIndexLimit, Game.currentTime, x - tileSize, y - tileSize, true, 0);
            return;
         }

         lqaSprites[8].draw(graphics, spriteId - 52, Game.currentTime, x - tileSize, y - tileSize - 10, true, 0);
      }
   }

   /**
    * Width of frame 0 of the object's animation, by the same id ranges as drawSprite but without
    * its special case, so ids 52 and 53 map to frames 0 and 1 of sheet 8.
    */
   public static int spriteWidth(short spriteId) {
      if (spriteId < firstSpriteIndexLimit) {
         return lqaSprites[2].frameWidth(spriteId, 0);
      }

      if (spriteId < 52) {
         return lqaSprites[7].frameWidth(spriteId - firstSpriteIndexLimit, 0);
      }

      return lqaSprites[8].frameWidth(spriteId - 52, 0);
   }

   /**
    * Distance from the animation origin to the bottom of the object's frame, its frameTop plus
    * frameHeight, with the same id mapping as spriteWidth.
    */
   public static int spriteExtent(short spriteId) {
      if (spriteId < firstSpriteIndexLimit) {
         return lqaSprites[2].frameTop(spriteId) + lqaSprites[2].frameHeight(spriteId);
      }

      if (spriteId < 52) {
         return lqaSprites[7].frameTop(spriteId - firstSpriteIndexLimit) + lqaSprites[7].frameHeight(spriteId - firstSpriteIndexLimit);
      }

      return lqaSprites[8].frameTop(spriteId - 52) + lqaSprites[8].frameHeight(spriteId - 52);
   }

   // The map buffer is a wrap-around ring; it is drawn in four quadrants split at the scroll offsets.
   private static void drawMapBackground(Graphics graphics) {
      // splitX is the width from scrollOffsetX to the buffer's right edge; that part goes to the
      // screen's left, followed by the first scrollOffsetX columns. With offsets 112 and 128 in a
      // 224x256 buffer, each of the four pieces is 112x128.
      int splitX = mapWidthPx - scrollOffsetX;
      int splitY = mapHeightPx - scrollOffsetY;
      // Sub-tile shift is cameraX % tileSize plus tileSize - 1, e.g. cameraX 37 gives 5 + 15 = 20
      // px, so moving inside one tile only shifts the drawing and needs no repaint.
      int shiftX = cameraX % tileSize + tileSize - 1;
      int shiftY = cameraY % tileSize + tileSize - 1;
      graphics.setClip(0 - shiftX, 0 - shiftY, splitX, splitY);
      graphics.drawImage(mapImage, -scrollOffsetX - shiftX, -scrollOffsetY - shiftY, anchorTopLeft);
      graphics.setClip(splitX - shiftX, 0 - shiftY, scrollOffsetX, splitY);
      graphics.drawImage(mapImage, splitX - shiftX, -scrollOffsetY - shiftY, anchorTopLeft);
      graphics.setClip(0 - shiftX, splitY - shiftY, splitX, scrollOffsetY);
      graphics.drawImage(mapImage, -scrollOffsetX - shiftX, splitY - shiftY, anchorTopLeft);
      graphics.setClip(splitX - shiftX, splitY - shiftY, scrollOffsetX, scrollOffsetY);
      graphics.drawImage(mapImage, splitX - shiftX, splitY - shiftY, anchorTopLeft);
   }

   /**
    * Repaints the whole tile buffer for the current camera. The ring origin is reset to the
    * buffer's middle, and each view cell, counted from the camera rounded down to a tile, is
    * written rotated by that origin: cells before the middle land after it and the rest wrap to
    * the start. With a 112 px origin, view x 0 goes to buffer x 112 and view x 128 to buffer x 16.
    */
   public static void rebuildMap() {
      int offsetX = cameraX % tileSize;
      int offsetY = cameraY % tileSize;
      scrollOffsetX = mapWidthPx / 2;
      scrollOffsetY = mapHeightPx / 2;

      for(short tile = 0; tile < mapTileCount; ++tile) {
         int x = tile % mapColumns * tileSize;
         int y = tile / mapColumns * tileSize;
         if (x < scrollOffsetX && y < scrollOffsetY) {
            drawTile(mapBufferGraphics, tileAt(cameraX - offsetX + x, cameraY - offsetY + y), scrollOffsetX + x, scrollOffsetY + y);
         } else if (x >= scrollOffsetX && y < scrollOffsetY) {
            drawTile(mapBufferGraphics, tileAt(cameraX - offsetX + x, cameraY - offsetY + y), x - scrollOffsetX, scrollOffsetY + y);
         } else if (x < scrollOffsetX && y >= scrollOffsetY) {
            drawTile(mapBufferGraphics, tileAt(cameraX - offsetX + x, cameraY - offsetY + y), scrollOffsetX + x, y - scrollOffsetY);
         } else {
            drawTile(mapBufferGraphics, tileAt(cameraX - offsetX + x, cameraY - offsetY + y), x - scrollOffsetX, y - scrollOffsetY);
         }
      }

   }

   /**
    * Advances one tile right: tileColumn is incremented, the column slot at scrollOffsetX, which
    * held the leftmost column, is repainted with world column tileColumn + mapColumns - 1, then
    * the origin moves one tile and wraps at 224 px.
    */
   public static void scrollMapRight() {
      ++tileColumn;
      int column = scrollOffsetX;
      int row = 0;

      for(short index = 0; index < mapRows; ++index) {
         int y = index * tileSize;
         int worldX = (tileColumn + mapColumns - 1) * tileSize;
         int worldY = (tileRow + index) * tileSize;
         // Rows before the vertical split go below the origin row and later rows wrap to the top:
         // with scrollOffsetY 128 in a 256 px buffer, y 0 goes to 128 and y 128 to 0.
         if (y < mapHeightPx - scrollOffsetY) {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), column, y + scrollOffsetY);
         } else {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), column, y - (mapHeightPx - scrollOffsetY));
         }
      }

      scrollOffsetX += tileSize;
      if (scrollOffsetX == mapColumns * tileSize) {
         scrollOffsetX = 0;
      }

   }

   /**
    * Moves one tile left: the origin steps back first, and the slot it lands on receives world
    * column tileColumn after the decrement, the new leftmost column.
    */
   public static void scrollMapLeft() {
      scrollOffsetX -= tileSize;
      if (scrollOffsetX < 0) {
         // With 16 rows and 14 columns, (mapRows - 3) * tileSize is 208, the last of the 14 column
         // slots.
         scrollOffsetX = (mapRows - 3) * tileSize;
      }

      --tileColumn;
      int column = scrollOffsetX;
      int row = 0;

      for(short index = 0; index < mapRows; ++index) {
         int y = index * tileSize;
         int worldX = tileColumn * tileSize;
         int worldY = (tileRow + index) * tileSize;
         mapBufferGraphics.setColor(16776960);
         if (y < mapHeightPx - scrollOffsetY) {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), column, y + scrollOffsetY);
         } else {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), column, y - (mapHeightPx - scrollOffsetY));
         }
      }

   }

   /**
    * Moves one tile up: the origin row steps back, wrapping to 240, the last of 16 rows, and
    * receives world row tileRow after the decrement, each column rotated by the horizontal ring
    * offset.
    */
   public static void scrollMapUp() {
      scrollOffsetY -= tileSize;
      if (scrollOffsetY < 0) {
         scrollOffsetY = (mapRows - 1) * tileSize;
      }

      --tileRow;
      int rowY = scrollOffsetY;
      int row = 0;

      for(short index = 0; index < mapColumns; ++index) {
         int x = index * tileSize;
         int worldX = (tileColumn + index) * tileSize;
         int worldY = tileRow * tileSize;
         if (x < mapWidthPx - scrollOffsetX) {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), x + scrollOffsetX, rowY);
         } else {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), x - (mapWidthPx - scrollOffsetX), rowY);
         }
      }

   }

   /**
    * Moves one tile down: the origin row, which held the top row, is repainted with world row
    * tileRow + mapRows, then the origin advances and wraps at 256 px. tileRow is incremented only
    * at the end because the repaint uses its old value.
    */
   public static void scrollMapDown() {
      int rowY = scrollOffsetY;
      int row = 0;

      for(short index = 0; index < mapColumns; ++index) {
         int x = index * tileSize;
         int worldX = (tileColumn + index) * tileSize;
         int worldY = (tileRow + mapRows) * tileSize;
         if (x < mapWidthPx - scrollOffsetX) {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), x + scrollOffsetX, rowY);
         } else {
            drawTile(mapBufferGraphics, tileAt(worldX, worldY), x - (mapWidthPx - scrollOffsetX), rowY);
         }
      }

      scrollOffsetY += tileSize;
      if (scrollOffsetY >= mapRows * tileSize) {
         scrollOffsetY = 0;
      }

      ++tileRow;
   }

   /**
    * Index range of entities sorted by y, from a margin above the camera to a margin below the
    * screen. It is skipped when sortedByX is 1.
    */
   public static void updateCameraBounds() {
      if (sortedByX == 1) {
         return;
      }

      // The range runs from 60 px above the camera to 220 + 120 px below its top.
      entityStartIndex = Game.findSortedIndex(entityData, yOffsetIndex, stride, cameraY - viewWidth / 2);
      entityEndIndex = Game.findSortedIndex(entityData, yOffsetIndex, stride, cameraY + 220 + viewWidth);
   }

   /**
    * Objects near the player's car are sorted by x when sortedByX is 1 and by y otherwise, each
    * within 100 px.
    */
   public static void updateCameraSpan() {
      if (sortedByX == 1) {
         // Car x and y are fixed point with 10 fraction bits, hence the shift before the 100 px
         // margin is applied.
         objectBoundLeft = Game.findSortedIndex(entityData, xOffsetIndex, stride, (Game.playerCar.x >> 10) - viewMargin);
         objectBoundRight = Game.findSortedIndex(entityData, xOffsetIndex, stride, (Game.playerCar.x >> 10) + viewMargin);
         return;
      }

      objectBoundLeft = Game.findSortedIndex(entityData, yOffsetIndex, stride, (Game.playerCar.y >> 10) - viewMargin);
      objectBoundRight = Game.findSortedIndex(entityData, yOffsetIndex, stride, (Game.playerCar.y >> 10) + viewMargin);
   }

   /**
    * Draws weather, then the objects between entityStartIndex and entityEndIndex in two passes:
    * objects Car.isDepthSorted rejects, then the ghost car in states 10 and 11, then depth-sorted
    * objects with the player's car slotted in by y. An object is drawn only if its x lies between
    * cameraX - 120 and cameraX + mapHeightPx. When sortedByX is 1, only particles and the car are
    * drawn.
    */
   private static void drawWorld(Graphics graphics) {
      boolean carDrawn = false;
      if (Game.weather == 2 || Game.weather == 3) {
         drawParticles(graphics);
      }

      if (sortedByX != 1) {
         for(int index = entityStartIndex; index > entityEndIndex; index -= stride) {
            if (!Car.isDepthSorted(entityData[index]) && entityData[index + xOffsetIndex] > cameraX - viewWidth && entityData[index + xOffsetIndex] < cameraX + mapHeightPx) {
               drawSprite(graphics, entityData[index + idIndex], entityData[index + xOffsetIndex] - cameraX, entityData[index + yOffsetIndex] - cameraY);
            }
         }

         if (Game.ghostCar != null && (Game.state == 11 || Game.state == 10)) {
            Game.ghostCar.draw(graphics);
         }

         // depth-sorted objects: the player's car is drawn before the first object below it
         for(int index = entityStartIndex; index > entityEndIndex; index -= stride) {
            if (Car.isDepthSorted(entityData[index]) && entityData[index + xOffsetIndex] > cameraX - viewWidth && entityData[index + xOffsetIndex] < cameraX + mapHeightPx) {
               // carDrawn prevents a second draw; depth-sorted objects drawn after this point
               // overlap the car.
               if (Game.playerCar.y >> 10 < entityData[index + yOffsetIndex] && !carDrawn) {
                  Game.playerCar.draw(graphics);
                  carDrawn = true;
               }

               drawSprite(graphics, entityData[index + idIndex], entityData[index + xOffsetIndex] - cameraX, entityData[index + yOffsetIndex] - cameraY);
            }
         }
      }

      // If no depth-sorted object lies below the car, or the passes were skipped, the car is drawn
      // last.
      if (!carDrawn) {
         Game.playerCar.draw(graphics);
      }

   }

   /**
    * Debug overlay of wall segments in white, moved into screen space with the same tileSize shift
    * as the cars.
    */
   private static void drawWallLines(Graphics graphics) {
      clearScreen(graphics);
      graphics.setColor(16777215);

      for(int index = 0; index < wallLines.length; index += 4) {
         graphics.drawLine(wallLines[index] - (cameraX + tileSize), wallLines[index + 1] - (cameraY + tileSize), wallLines[index + 2] - (cameraX + tileSize), wallLines[index + 3] - (cameraY + tileSize));
      }

   }

   /**
    * Debug overlay of track segments in yellow; the first short of each 5-short record is skipped
    * and the next four are the endpoints.
    */
   private static void drawTrackLines(Graphics graphics) {
      clearScreen(graphics);
      graphics.setColor(16776960);

      for(int index = 0; index < trackLines.length; index += 5) {
         graphics.drawLine(trackLines[index + 1] - (cameraX + tileSize), trackLines[index + 2] - (cameraY + tileSize), trackLines[index + 3] - (cameraX + tileSize), trackLines[index + 4] - (cameraY + tileSize));
      }

   }

   /**
    * Finds the tile under world point (x, y). A binary search on the sorted axis gives a start
    * record, then the walk steps back while earlier blocks still start within 112 px before the
    * point, since such a block may still cover it. Game.findTileBlock searches from there; a hit
    * is turned into a cell inside that block, and no hit gives noTileValue.
    */
   private static short tileAt(int x, int y) {
      int searchStart;
      if (sortedByX == 1) {
         int found = Game.findSortedIndex(staticObjects, xOffsetIndex, stride, x);
         int index;
         for(index = found - stride; index > 0 && staticObjects[index + xOffsetIndex] <= x && mapPixelWidth + staticObjects[index + xOffsetIndex] >= x; index -= stride) {
         }

         searchStart = index + stride;
      } else {
         int found = Game.findSortedIndex(staticObjects, yOffsetIndex, stride, y);
         int index;
         for(index = found - stride; index > 0 && staticObjects[index + yOffsetIndex] <= y && mapPixelHeight + staticObjects[index + yOffsetIndex] >= y; index -= stride) {
         }

         searchStart = index + stride;
      }

      int block;
      if ((block = Game.findTileBlock(staticObjects, searchStart, x, y)) != noValue && block < staticObjects.length) {
         // Cell index is column plus width times row inside the block: a block at (200, 300) with
         // 10 tiles per row gives, for point (250, 340), column 3, row 2, index 23.
         return tileGrid[staticObjects[block]][(x - staticObjects[block + xOffsetIndex]) / tileSize + tilesPerRowTable[staticObjects[block]] * ((y - staticObjects[block + yOffsetIndex]) / tileSize)];
      }

      return noTileValue;
   }

   /**
    * Axis-aligned overlap test with strict comparisons, so rectangles that only share an edge do
    * not overlap: (0,0,10,10) and (10,0,10,10) give false.
    */
   public static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
      if (y1 + height1 > y2 && y1 < y2 + height2 && x1 < x2 + width2 && x1 + width1 > x2) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Icon frame for a menu entry in sheet 12: 4, 5, 2 and 3 for specific Game.texts entries, 1 for
    * the sound label in either state, 0 for anything else, plus 6 when selected. Most tests
    * compare references, so a label with equal text built anew gets 0; the sound label is built by
    * concatenation in loadResource, so it is matched with equals against the same concatenation.
    */
   private static int menuItemCode(int item, boolean selected) {
      int code = 0;
      if (menuItems[item] == Game.texts[5]) {
         code = 4;
      } else if (menuItems[item] == Game.texts[11]) {
         code = 5;
      } else if (!menuItems[item].equals((new StringBuffer()).append(Game.texts[10]).append(": ").append(Game.texts[249]).toString()) && !menuItems[item].equals((new StringBuffer()).append(Game.texts[10]).append(": ").append(Game.texts[250]).toString())) {
         if (menuItems[item] == Game.texts[14]) {
            code = 2;
         } else if (menuItems[item] == Game.texts[9]) {
            code = 3;
         }
      } else {
         code = 1;
      }

      if (selected) {
         code += 6;
      }

      return code;
   }

   /**
    * Menu list showing at most scrollStep rows from scrollTop; the row at focusIndex gets the
    * animated selector and font 4, the others font 1.
    */
   public static void drawScrollMenu(Graphics graphics) {
      drawBackground(graphics);
      int y = 73;
      visibleItems = scrollStep;
      if (menuItems.length < visibleItems) {
         visibleItems = menuItems.length;
      }

      for(int item = scrollTop; item < scrollTop + visibleItems; ++item) {
         graphics.setClip(0, 0, 176, 220);
         if (item == focusIndex) {
            // While selectorAnimTime is at least 250 ahead of currentTime, frame set 1 loops; once
            // currentTime comes within 250 of it, set 0 plays once with selectorAnimTime -
            // currentTime as its time.
            if (Game.selectorAnimTime < Game.currentTime + 250L) {
               lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, y + 5, false, 0);
            } else {
               lqaSprites[13].draw(graphics, 1, Game.currentTime, 0, y + 5, true, 0);
            }

            lqaSprites[12].draw(graphics, menuItemCode(item, true), Game.currentTime, 12, y + 5, true, 0);
            fonts[4].drawText(graphics, menuItems[item].toCharArray(), 33, y, anchorTopLeft);
         } else if (item == selectedIndex) {
            lqaSprites[12].draw(graphics, menuItemCode(item, false), Game.currentTime, 12, y + 5, true, 0);
            fonts[1].drawText(graphics, menuItems[item].toCharArray(), 33, y, anchorTopLeft);
         } else {
            lqaSprites[12].draw(graphics, menuItemCode(item, false), Game.currentTime, 12, y + 5, true, 0);
            fonts[1].drawText(graphics, menuItems[item].toCharArray(), 33, y, anchorTopLeft);
         }

         y += lineSpacing;
      }

      // Down arrow while rows remain below the seventh slot: with 10 items, scrollTop 0 shows it
      // (6 < 9) and scrollTop 3 does not (9 < 9).
      if (scrollTop + 7 - 1 < menuItems.length - 1) {
         drawScrollDownArrow(graphics);
      }

      if (scrollTop > 0) {
         drawScrollUpArrow(graphics);
      }

      drawSoftKeyLeft(graphics, Game.texts[65]);
      // State 5 shows only the left soft key.
      if (Game.state != 5) {
         drawSoftKeyRight(graphics, Game.texts[64]);
      }

   }

   /**
    * Unscrolled form of drawScrollMenu: every entry is drawn, one lineSpacing apart from y 73.
    */
   public static void drawMenuList(Graphics graphics) {
      drawBackground(graphics);

      for(int item = 0; item < menuItems.length; ++item) {
         int y = 73 + item * lineSpacing;
         graphics.setClip(0, 0, 176, 220);
         if (item == focusIndex) {
            if (Game.selectorAnimTime < Game.currentTime + 250L) {
               lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, y + 5, false, 0);
            } else {
               lqaSprites[13].draw(graphics, 1, Game.currentTime, 0, y + 5, true, 0);
            }

            lqaSprites[12].draw(graphics, menuItemCode(item, true), Game.currentTime, 12, y + 5, true, 0);
            fonts[4].drawText(graphics, menuItems[item].toCharArray(), 33, y, anchorTopLeft);
         } else if (item == selectedIndex) {
            lqaSprites[12].draw(graphics, menuItemCode(item, false), Game.currentTime, 12, y + 5, true, 0);
            fonts[1].drawText(graphics, menuItems[item].toCharArray(), 33, y, anchorTopLeft);
         } else {
            lqaSprites[12].draw(graphics, menuItemCode(item, false), Game.currentTime, 12, y + 5, true, 0);
            fonts[1].drawText(graphics, menuItems[item].toCharArray(), 33, y, anchorTopLeft);
         }
      }

      drawSoftKeyRight(graphics, Game.texts[64]);
      drawSoftKeyLeft(graphics, Game.texts[65]);
   }

   /**
    * Level progress strip over a ranking list. Four thumbnails from pngImages[38] sit at x 35, 70,
    * 105 and 140 (176 * slot / 5), numbered, with the current level boxed; below them six result
    * rows come from Game.levelResults.
    */
   public static void drawLevelStrip(Graphics graphics) {
      drawBackground(graphics);
      drawHeaderPanel(graphics, Game.texts[280], "");
      fonts[0].drawText(graphics, Game.texts[281].toCharArray(), 88, 73, anchorHCenterTop);
      graphics.setClip(0, 41, 176, 20);
      graphics.setColor(16777215);
      graphics.drawLine(15, 46, 161, 46);
      // End caps mark an end of the strip: the left one for levels 1 to 3 counted from 1, the
      // right one for level 10.
      if (Game.currentLevel + 1 < 4) {
         graphics.drawLine(15, 41, 15, 51);
      } else if (Game.currentLevel + 1 > 9) {
         graphics.drawLine(161, 41, 161, 51);
      }

      graphics.setClip(0, 34, 176, 55);

      for(int slot = 1; slot < 5; ++slot) {
         graphics.drawImage(pngImages[38], 176 * slot / 5, 41, anchorHCenterTop);
      }

      // The red box sits 12 px left of its thumbnail centre: level index 0 boxes slot 1, index 1
      // slot 2, indexes 2 to 8 slot 3 and index 9 slot 4.
      if (Game.currentLevel == 0) {
         graphics.setColor(16711680);
         graphics.drawRect(23, 39, 24, 18);
         graphics.drawRect(24, 40, 22, 16);
      } else if (Game.currentLevel == 1) {
         graphics.setColor(16711680);
         graphics.drawRect(58, 39, 24, 18);
         graphics.drawRect(59, 40, 22, 16);
      } else if (Game.currentLevel + 1 < 10) {
         graphics.setColor(16711680);
         graphics.drawRect(93, 39, 24, 18);
         graphics.drawRect(94, 40, 22, 16);
      } else {
         graphics.setColor(16711680);
         graphics.drawRect(128, 39, 24, 18);
         graphics.drawRect(129, 40, 22, 16);
      }

      String prefix = "";
      // Labels are 1-based level numbers chosen so the boxed slot reads currentLevel + 1: index 4
      // gives 3, 4, 5, 6 with 5 boxed, index 9 gives 7 to 10, and indexes 0 and 1 give 1 to 4.
      if (Game.currentLevel + 1 >= 3) {
         if (Game.currentLevel + 1 < 10) {
            int slot = 1;

            for(int level = Game.currentLevel - 1; level < Game.currentLevel + 3; ++level) {
               fonts[1].drawText(graphics, ((new StringBuffer()).append(prefix).append(level).toString()).toCharArray(), 176 * slot / 5, 27, anchorHCenterTop);
               ++slot;
            }
         } else {
            int slot = 1;

            for(int level = Game.currentLevel - 2; level < Game.currentLevel + 2; ++level) {
               fonts[1].drawText(graphics, ((new StringBuffer()).append(prefix).append(level).toString()).toCharArray(), 176 * slot / 5, 27, anchorHCenterTop);
               ++slot;
            }
         }
      } else {
         for(int slot = 1; slot < 5; ++slot) {
            fonts[1].drawText(graphics, ((new StringBuffer()).append(prefix).append(slot).toString()).toCharArray(), 176 * slot / 5, 27, anchorHCenterTop);
         }
      }

      fonts[4].drawText(graphics, Game.texts[282].toCharArray(), 14, 73 + fonts[0].height * 2, anchorTopLeft);
      fonts[4].drawText(graphics, Game.texts[283].toCharArray(), 88, 73 + fonts[0].height * 2, anchorTopLeft);
      fonts[4].drawText(graphics, Game.texts[284].toCharArray(), 146, 73 + fonts[0].height * 2, anchorHCenterTop);

      // Screen rows 4 to 9 show levelResults from scrollIndex onward with ranks from scrollIndex +
      // 1; the down arrow stays while scrollIndex is under 9, so the list reaches
      // levelResults[14].
      for(int entry = 4 + scrollIndex; entry < 10 + scrollIndex; ++entry) {
         int row = entry - scrollIndex;
         int font;
         // Entries whose first field is 0 use font 1, others font 2; the same field picks the name
         // in Game.texts counted from 130.
         if (Game.levelResults[entry - 4][0] == 0) {
            font = 1;
         } else {
            font = 2;
         }

         char[] name;
         // Names over 10 chars become 10 chars plus '...': 11 are copied, then slots 10 to 12 are
         // set to dots.
         if ((name = Game.texts[130 + Game.levelResults[entry - 4][0]].toCharArray()).length > 10) {
            char[] shortened = new char[13];

            for(int index = 0; index < 11; ++index) {
               shortened[index] = name[index];
            }

            shortened[12] = '.';
            shortened[11] = '.';
            shortened[10] = '.';
            name = shortened;
         }

         fonts[font].drawText(graphics, name, 14, 73 + fonts[0].height * row, anchorTopLeft);
         fonts[font].drawText(graphics, formatTime(Game.levelResults[entry - 4][1]).toCharArray(), 88, 73 + fonts[0].height * row, anchorTopLeft);
         fonts[font].drawText(graphics, ((new StringBuffer()).append("").append(entry - 3).toString()).toCharArray(), 146, 73 + fonts[0].height * row, anchorHCenterTop);
      }

      if (scrollIndex > 0) {
         drawScrollUpArrow(graphics);
      }

      if (scrollIndex < 9) {
         drawScrollDownArrow(graphics);
      }

      drawSoftKeyRight(graphics, Game.texts[13]);
      drawSoftKeyLeft(graphics, Game.texts[62]);
   }

   /**
    * Race results: title and subtitle from titleLine and subtitleValue, then visibleRows ranking
    * rows from scrollIndex with rank, an icon 39 or 40 chosen by field 2, name, time and points.
    * The down arrow stays while scrollIndex is below 15 - visibleRows, so 15 entries can be
    * reached.
    */
   public static void drawResults(Graphics graphics) {
      drawBackground(graphics);
      fonts[4].drawText(graphics, titleLine.toCharArray(), 88, 20, anchorHCenterTop);
      fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.texts[81]).append(": ").append(subtitleValue).toString()).toCharArray(), 88, 20 + fonts[4].height, anchorHCenterTop);
      fonts[4].drawText(graphics, Game.texts[284].toCharArray(), 14, 55, anchorHCenterTop);
      fonts[4].drawText(graphics, Game.texts[282].toCharArray(), 29, 55, anchorTopLeft);
      fonts[4].drawText(graphics, Game.texts[283].toCharArray(), 102, 55, anchorTopLeft);
      fonts[4].drawText(graphics, Game.texts[285].toCharArray(), 170, 55, anchorTopRight);

      for(int entry = 0 + scrollIndex; entry < visibleRows + scrollIndex; ++entry) {
         int row = entry - scrollIndex;
         if (Game.rankingEntries[entry][2] == 1) {
            graphics.drawImage(pngImages[39], 24, 44 + lineSpacing * (2 + row), anchorTopLeft);
         } else if (Game.rankingEntries[entry][2] == 2) {
            graphics.drawImage(pngImages[40], 24, 44 + lineSpacing * (2 + row), anchorTopLeft);
         }

         fonts[2].drawText(graphics, ((new StringBuffer()).append("").append(entry + 1).toString()).toCharArray(), 14, 44 + lineSpacing * (2 + row), anchorHCenterTop);
         char[] name;
         // Names over 11 chars become 11 chars plus '...'.
         if ((name = Game.texts[130 + Game.rankingEntries[entry][0]].toCharArray()).length > 11) {
            char[] shortened = new char[14];

            for(int index = 0; index <= 10; ++index) {
               shortened[index] = name[index];
            }

            shortened[13] = '.';
            shortened[12] = '.';
            shortened[11] = '.';
            name = shortened;
         }

         fonts[1].drawText(graphics, name, 29, 44 + lineSpacing * (2 + row), anchorTopLeft);
         fonts[2].drawText(graphics, formatTime(Game.rankingEntries[entry][1]).toCharArray(), 106, 44 + lineSpacing * (2 + row), anchorTopLeft);
         fonts[2].drawText(graphics, ((new StringBuffer()).append("").append(Game.rankingPoints[entry]).toString()).toCharArray(), 168, 44 + lineSpacing * (2 + row), anchorHCenterTop);
      }

      if (scrollIndex > 0) {
         drawScrollUpArrow(graphics);
      }

      if (scrollIndex < 15 - visibleRows) {
         drawScrollDownArrow(graphics);
      }

      drawSoftKeyRight(graphics, Game.texts[277]);
      drawSoftKeyLeft(graphics, Game.texts[62]);
   }

   /**
    * Standings after a level: a header with the level number out of 10, then entries scrollIndex +
    * 1 to scrollIndex + visibleRows, each with rank, name from Game.texts[130 + field 0] and
    * points from field 2.
    */
   public static void drawStandings(Graphics graphics) {
      drawBackground(graphics);
      drawHeaderPanel(graphics, Game.texts[7], "");
      fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.texts[298]).append(" ").append(Game.currentLevel + 1).append(" / ").append(10).toString()).toCharArray(), 88, 20, anchorHCenterTop);
      fonts[4].drawText(graphics, Game.texts[284].toCharArray(), 14, 55, anchorHCenterTop);
      fonts[4].drawText(graphics, Game.texts[282].toCharArray(), 29, 55, anchorTopLeft);
      fonts[4].drawText(graphics, Game.texts[285].toCharArray(), 176, 55, anchorTopRight);

      for(int entry = 1 + scrollIndex; entry <= visibleRows + scrollIndex; ++entry) {
         // entry is 1-based here, so row runs from 1 to visibleRows and the y formula uses row -
         // 1.
         int row = entry - scrollIndex;
         fonts[2].drawText(graphics, ((new StringBuffer()).append("").append(entry).toString()).toCharArray(), 14, 44 + lineSpacing * (2 + row - 1), anchorHCenterTop);
         fonts[2].drawText(graphics, Game.texts[130 + Game.levelResults[entry - 1][0]].toCharArray(), 29, 44 + lineSpacing * (2 + row - 1), anchorTopLeft);
         fonts[2].drawText(graphics, ((new StringBuffer()).append("").append(Game.levelResults[entry - 1][2]).toString()).toCharArray(), 161, 44 + lineSpacing * (2 + row - 1), anchorHCenterTop);
      }

      if (scrollIndex > 0) {
         drawScrollUpArrow(graphics);
      }

      if (scrollIndex < 15 - visibleRows) {
         drawScrollDownArrow(graphics);
      }

      drawSoftKeyLeft(graphics, Game.texts[62]);
   }

   /**
    * Three-row option screen; each row is a '<' label '>' selector, and focusIndex chooses which
    * row gets the selector sprite and font 4. The first two rows get -1 and so show no image.
    */
   public static void drawSelectorMenu(Graphics graphics) {
      drawBackground(graphics);
      drawHeaderPanel(graphics, Game.texts[8], Game.texts[251]);
      if (focusIndex == 0) {
         lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, 120 + labelOffset - 10, false, 0);
      }

      drawFirstRow(graphics, -1, 110 + itemOffset, focusIndex == 0);
      if (focusIndex == 1) {
         lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, 131 + labelOffset, false, 0);
      }

      drawSecondRow(graphics, -1, 130 + itemOffset, focusIndex == 1);
      if (focusIndex == 2) {
         lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, 165 - labelOffset + 16 + 4, false, 0);
      }

      drawThirdRow(graphics, 165 - labelOffset + itemOffset + 4, focusIndex == 2);
      drawSoftKeyRight(graphics, Game.texts[64]);
      drawSoftKeyLeft(graphics, Game.texts[62]);
   }

   /**
    * Records for the current level in two tabs. The local tab shows the best time, or '--:--:--'
    * when it is 0, and a ghost on/off line; the online tab lists up to recordRows entries from
    * Game.onlineRecords and the page number.
    */
   public static void drawRecords(Graphics graphics) {
      int footerY = 215 - lineSpacing - 10;
      int listHeight = 205 - lineSpacing * 3;
      // Rows that fit between header and footer, capped at 6: with lineSpacing 20, (205 - 60) / 20
      // = 7, cut to 6.
      Game.recordRows = listHeight / lineSpacing;
      if (Game.recordRows > 10) {
         Game.recordRows = 10;
      }

      if (Game.recordRows > 6) {
         Game.recordRows = 6;
      }

      // Writes back to Game.recordCounts, clamping this level's stored count to 6.
      if (Game.recordCounts[Game.currentLevel] > 6) {
         Game.recordCounts[Game.currentLevel] = 6;
      }

      drawBackground(graphics);
      fonts[0].drawText(graphics, Game.texts[99 + Game.currentLevel].toCharArray(), 88, 10, anchorHCenterTop);
      // '<' shows on the online tab and '>' on the local tab, and the active tab's name uses font
      // 4.
      if (!Game.localRecordsTab) {
         fonts[1].drawText(graphics, "<".toCharArray(), 5, 10 + lineSpacing, anchorTopLeft);
      }

      fonts[1].drawText(graphics, "/".toCharArray(), 88, 10 + lineSpacing, anchorHCenterTop);
      if (Game.localRecordsTab) {
         fonts[1].drawText(graphics, ">".toCharArray(), 171, 10 + lineSpacing, anchorTopRight);
      }

      if (Game.localRecordsTab) {
         fonts[4].drawText(graphics, Game.texts[40].toCharArray(), 44, 10 + lineSpacing, anchorHCenterTop);
         fonts[1].drawText(graphics, Game.texts[41].toCharArray(), 132, 10 + lineSpacing, anchorHCenterTop);
         fonts[4].drawText(graphics, Game.texts[45].toCharArray(), 88, 73, anchorHCenterTop);
         if (Game.bestTimes[Game.currentLevel] == 0) {
            fonts[1].drawText(graphics, "--:--:--".toCharArray(), 88, 73 + lineSpacing, anchorHCenterTop);
         } else {
            fonts[1].drawText(graphics, formatTime(Game.bestTimes[Game.currentLevel]).toCharArray(), 88, 73 + lineSpacing, anchorHCenterTop);
         }

         lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, 110 + lineSpacing, false, 0);
         // Anchor 10 is VCENTER|RIGHT and 6 is VCENTER|LEFT, so the label ends at x 83 and the
         // value starts at x 93, either side of the centre.
         fonts[4].drawText(graphics, ((new StringBuffer()).append(Game.texts[96]).append(": ").toString()).toCharArray(), 83, 110 + lineSpacing, 10);
         if (Game.ghostEnabled) {
            fonts[2].drawText(graphics, Game.texts[249].toCharArray(), 93, 110 + lineSpacing, 6);
         } else {
            fonts[2].drawText(graphics, Game.texts[250].toCharArray(), 93, 110 + lineSpacing, 6);
         }
      } else {
         fonts[1].drawText(graphics, Game.texts[40].toCharArray(), 44, 10 + lineSpacing, anchorHCenterTop);
         fonts[4].drawText(graphics, Game.texts[41].toCharArray(), 132, 10 + lineSpacing, anchorHCenterTop);

         for(int row = 0; row < Game.recordRows; ++row) {
            if (row < Game.recordCounts[Game.currentLevel]) {
               if (row == subSelectedIndex) {
                  String rank = (new StringBuffer()).append(Integer.toString(row + 1)).append(".").toString();
                  fonts[4].drawText(graphics, rank.toCharArray(), 10, 10 + lineSpacing * (2 + row), anchorTopLeft);
                  fonts[4].drawText(graphics, Game.onlineRecords[Game.currentLevel][row][1].toCharArray(), 25, 10 + lineSpacing * (2 + row), anchorTopLeft);
                  // Online entries hold strings: index 1 is the name and index 2 a tick count read
                  // with Integer.parseInt, which throws NumberFormatException on text that is not
                  // a number.
                  String time = formatTime(Integer.parseInt(Game.onlineRecords[Game.currentLevel][row][2]));
                  fonts[4].drawText(graphics, time.toCharArray(), 166, 10 + lineSpacing * (2 + row), anchorTopRight);
               } else {
                  String rank = (new StringBuffer()).append(Integer.toString(row + 1)).append(".").toString();
                  fonts[2].drawText(graphics, rank.toCharArray(), 10, 10 + lineSpacing * (2 + row), anchorTopLeft);
                  fonts[2].drawText(graphics, Game.onlineRecords[Game.currentLevel][row][1].toCharArray(), 25, 10 + lineSpacing * (2 + row), anchorTopLeft);
                  String time = formatTime(Integer.parseInt(Game.onlineRecords[Game.currentLevel][row][2]));
                  fonts[2].drawText(graphics, time.toCharArray(), 166, 10 + lineSpacing * (2 + row), anchorTopRight);
               }
            } else {
               String rank = (new StringBuffer()).append(Integer.toString(row + 1)).append(".").toString();
               fonts[2].drawText(graphics, rank.toCharArray(), 10, 10 + lineSpacing * (2 + row), anchorTopLeft);
               fonts[2].drawText(graphics, "--------".toCharArray(), 25, 10 + lineSpacing * (2 + row), anchorTopLeft);
               fonts[2].drawText(graphics, "--:--:--".toCharArray(), 166, 10 + lineSpacing * (2 + row), anchorTopRight);
            }
         }

         String pageText = (new StringBuffer()).append("< ").append(Game.texts[275]).append(": ").append(Game.recordPage[Game.currentLevel]).append(" >").toString();
         fonts[4].drawText(graphics, pageText.toCharArray(), 88, footerY, anchorHCenterTop);
      }

      drawSoftKeyRight(graphics, Game.texts[64]);
      // The left soft key shows on the local tab, and on the online tab only past page 0.
      if (Game.localRecordsTab || !Game.localRecordsTab && Game.recordPage[Game.currentLevel] > 0) {
         drawSoftKeyLeft(graphics, Game.texts[62]);
      }

   }

   /**
    * Two-row choice screen under the caller's title; the first row uses drawCarouselRow and the
    * second the shared secondRowLabels selector, both given -1 and so showing no picture.
    */
   public static void drawCarChoice(Graphics graphics, String title) {
      drawBackground(graphics);
      drawHeaderPanel(graphics, title, Game.texts[251]);
      if (focusIndex == 0) {
         lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, 131 + labelOffset - 8, false, 0);
      }

      drawCarouselRow(graphics, -1, 130 + itemOffset - 8, focusIndex == 0);
      if (focusIndex == 1) {
         lqaSprites[13].draw(graphics, 0, Game.selectorAnimTime - Game.currentTime, 0, 166, false, 0);
      }

      drawSecondRow(graphics, -1, 146 + itemOffset + 4, focusIndex == 1);
      drawSoftKeyRight(graphics, Game.texts[64]);
      drawSoftKeyLeft(graphics, Game.texts[62]);
   }

   /**
    * Title in font 0 at the top and a subtitle in font 4 about one line below it.
    */
   private static void drawHeaderPanel(Graphics graphics, String title, String subtitle) {
      fonts[0].drawText(graphics, title.toCharArray(), 88, 5, anchorHCenterTop);
      fonts[4].drawText(graphics, subtitle.toCharArray(), 88, 10 + lineSpacing - 5, anchorHCenterTop);
   }

   /**
    * One selector row: an optional image pngImages[image + firstRowIndex], then '<', the current
    * label and '>' under it; with image -1 there is no image and the text sits 5 px below y. A
    * selected row uses font 4, others font 1.
    */
   private static void drawFirstRow(Graphics graphics, int image, int y, boolean selected) {
      int imageHeight = 0;
      if (image != -1) {
         imageHeight = pngImages[image + firstRowIndex].getHeight();
         graphics.setClip(0, y, 176, imageHeight);
         graphics.drawImage(pngImages[image + firstRowIndex], 88, y, anchorHCenterTop);
      }

      if (selected) {
         fonts[4].drawText(graphics, "<".toCharArray(), 22, y + imageHeight + 5, anchorTopLeft);
         fonts[4].drawText(graphics, ">".toCharArray(), 154, y + imageHeight + 5, anchorTopRight);
         fonts[4].drawText(graphics, firstRowLabels[firstRowIndex].toCharArray(), 88, y + imageHeight + 5, anchorHCenterTop);
         return;
      }

      fonts[1].drawText(graphics, "<".toCharArray(), 22, y + imageHeight + 5, anchorTopLeft);
      fonts[1].drawText(graphics, ">".toCharArray(), 154, y + imageHeight + 5, anchorTopRight);
      fonts[1].drawText(graphics, firstRowLabels[firstRowIndex].toCharArray(), 88, y + imageHeight + 5, anchorHCenterTop);
   }

   /**
    * Same layout as drawFirstRow for secondRowLabels, with the arrows at x 29 and 146.
    */
   private static void drawSecondRow(Graphics graphics, int image, int y, boolean selected) {
      int imageHeight = 0;
      if (image != -1) {
         imageHeight = pngImages[image + secondRowIndex].getHeight();
         graphics.setClip(0, y, 176, imageHeight);
         graphics.drawImage(pngImages[image + secondRowIndex], 88, y, anchorHCenterTop);
      }

      if (selected) {
         fonts[4].drawText(graphics, "<".toCharArray(), 29, y + imageHeight + 5, anchorTopLeft);
         fonts[4].drawText(graphics, ">".toCharArray(), 146, y + imageHeight + 5, anchorTopRight);
         fonts[4].drawText(graphics, secondRowLabels[secondRowIndex].toCharArray(), 88, y + imageHeight + 5, anchorHCenterTop);
         return;
      }

      fonts[1].drawText(graphics, "<".toCharArray(), 29, y + imageHeight + 5, anchorTopLeft);
      fonts[1].drawText(graphics, ">".toCharArray(), 146, y + imageHeight + 5, anchorTopRight);
      fonts[1].drawText(graphics, secondRowLabels[secondRowIndex].toCharArray(), 88, y + imageHeight + 5, anchorHCenterTop);
   }

   /**
    * Text-only selector for thirdRowLabels; imageHeight stays 0, so the text is 5 px below y.
    */
   private static void drawThirdRow(Graphics graphics, int y, boolean selected) {
      int imageHeight = 0;
      if (selected) {
         fonts[4].drawText(graphics, "<".toCharArray(), 29, y + imageHeight + 5, anchorTopLeft);
         fonts[4].drawText(graphics, ">".toCharArray(), 146, y + imageHeight + 5, anchorTopRight);
         fonts[4].drawText(graphics, thirdRowLabels[thirdRowIndex].toCharArray(), 88, y + imageHeight + 5, anchorHCenterTop);
         return;
      }

      fonts[1].drawText(graphics, "<".toCharArray(), 29, y + imageHeight + 5, anchorTopLeft);
      fonts[1].drawText(graphics, ">".toCharArray(), 146, y + imageHeight + 5, anchorTopRight);
      fonts[1].drawText(graphics, thirdRowLabels[thirdRowIndex].toCharArray(), 88, y + imageHeight + 5, anchorHCenterTop);
   }

   /**
    * Selector row for firstRowLabels with an optional animated picture from lqaSprites[sprite],
    * its frame chosen by Game.environment: 3 gives 1, 1 or 2 give 0, any other value 2. The text
    * then drops by the height animationHeight reports for focusIndex.
    */
   private static void drawCarouselRow(Graphics graphics, int sprite, int y, boolean selected) {
      int spriteHeight = 0;
      if (sprite != -1) {
         int frame;
         if (Game.environment == 3) {
            frame = 1;
         } else if (Game.environment != 2 && Game.environment != 1) {
            frame = 2;
         } else {
            frame = 0;
         }

         lqaSprites[sprite].draw(graphics, frame, Game.currentTime, 88, y, true, 0);
         spriteHeight = lqaSprites[sprite].animationHeight(focusIndex);
      }

      if (selected) {
         fonts[4].drawText(graphics, "<".toCharArray(), 22, y + spriteHeight + 5, anchorTopLeft);
         fonts[4].drawText(graphics, ">".toCharArray(), 154, y + spriteHeight + 5, anchorTopRight);
         fonts[4].drawText(graphics, firstRowLabels[firstRowIndex].toCharArray(), 88, y + spriteHeight + 5, anchorHCenterTop);
         return;
      }

      fonts[1].drawText(graphics, "<".toCharArray(), 22, y + spriteHeight + 5, anchorTopLeft);
      fonts[1].drawText(graphics, ">".toCharArray(), 154, y + spriteHeight + 5, anchorTopRight);
      fonts[1].drawText(graphics, firstRowLabels[firstRowIndex].toCharArray(), 88, y + spriteHeight + 5, anchorHCenterTop);
   }

   /**
    * Soft key labels sit at the bottom corners and are skipped when Game.softKeysVisible is false.
    */
   private static void drawSoftKeyLeft(Graphics graphics, String label) {
      if (Game.softKeysVisible) {
         fonts[1].drawText(graphics, label.toCharArray(), 5, 206, anchorTopLeft);
      }

   }

   private static void drawSoftKeyRight(Graphics graphics, String label) {
      if (Game.softKeysVisible) {
         fonts[1].drawText(graphics, label.toCharArray(), 171, 206, anchorTopRight);
      }

   }

   /**
    * Panel box at (22, 27), 132x165: the clip limits pngImages[19], drawn from the screen origin,
    * to that box, and the white 131x164 border stays inside the clip. The clip is left set for the
    * caller.
    */
   private static void drawPanelFrame(Graphics graphics) {
      graphics.setClip(22, 27, 132, 165);
      graphics.drawImage(pngImages[19], 0, 0, anchorTopLeft);
      graphics.setColor(16777215);
      graphics.drawRect(22, 27, 131, 164);
   }

   /**
    * Panel with title, a divider and the menuItems list centred one line apart; the entry at
    * focusIndex uses font 4.
    */
   public static void drawPanelWithTitle(Graphics graphics, String title) {
      drawBackground(graphics);
      drawPanelFrame(graphics);
      fonts[4].drawText(graphics, title.toCharArray(), 88, 32, anchorHCenterTop);
      graphics.setClip(22, 27, 132, 165);
      graphics.setColor(16777215);
      graphics.drawLine(27, 27 + lineSpacing, 149, 27 + lineSpacing);

      for(int item = 0; item < menuItems.length; ++item) {
         if (item == focusIndex) {
            fonts[4].drawText(graphics, menuItems[item].toCharArray(), 88, 32 + lineSpacing + item * lineSpacing, anchorHCenterTop);
         } else {
            fonts[1].drawText(graphics, menuItems[item].toCharArray(), 88, 32 + lineSpacing + item * lineSpacing, anchorHCenterTop);
         }
      }

      fonts[2].drawText(graphics, Game.texts[65].toCharArray(), 27, 178, anchorTopLeft);
   }

   /**
    * Panel with two fixed lines from Game.texts and no list.
    */
   public static void drawEmptyPanel(Graphics graphics) {
      drawBackground(graphics);
      drawPanelFrame(graphics);
      graphics.setClip(22, 27, 132, 165);
      graphics.setColor(16777215);
      fonts[4].drawText(graphics, Game.texts[318].toCharArray(), 88, 73, anchorHCenterTop);
      fonts[4].drawText(graphics, Game.texts[15].toCharArray(), 88, 146, anchorHCenterTop);
   }

   /**
    * Text panel with title, divider and body. A body of more than 6 lines by lineCount uses the
    * coloured block, 6 lines from firstTextLine in a narrower area; a shorter one uses the plain
    * block with maxTextLines. The footer is texts[62] only for dialog type 8 in game mode 2.
    */
   public static void drawTitledPanel(Graphics graphics, String title, String body) {
      drawBackground(graphics);
      drawPanelFrame(graphics);
      fonts[4].drawText(graphics, title.toCharArray(), 88, 32, anchorHCenterTop);
      graphics.setClip(22, 27, 132, 165);
      graphics.setColor(16777215);
      graphics.drawLine(27, 27 + lineSpacing, 149, 27 + lineSpacing);
      if (lineCount > 6) {
         fonts[1].drawTextBlockColored(graphics, body.toCharArray(), 27, 27 + lineSpacing + 4, 112, 165 - 3 * lineSpacing - 8, anchorHCenterTop, firstTextLine, 6, 16777215);
      } else {
         fonts[1].drawTextBlock(graphics, body.toCharArray(), 27, 27 + lineSpacing, 122, lineSpacing * 6, anchorHCenterTop, firstTextLine, maxTextLines);
      }

      if (Game.dialogType == 8 && Game.gameMode == 2) {
         fonts[2].drawText(graphics, Game.texts[62].toCharArray(), 88, 192 - lineSpacing, anchorHCenterTop);
         return;
      }

      fonts[2].drawText(graphics, Game.texts[248].toCharArray(), 88, 192 - lineSpacing, anchorHCenterTop);
   }

   /**
    * Panel showing '...' in the body area.
    */
   public static void drawLoadingPanel(Graphics graphics) {
      drawBackground(graphics);
      drawPanelFrame(graphics);
      fonts[1].drawTextBlock(graphics, "...".toCharArray(), 27, 27 + lineSpacing, 122, lineSpacing * 6, anchorHCenterTop, firstTextLine, maxTextLines);
   }

   /**
    * Message with a banner centred in the 132 px panel at x 22 + 66 - width / 2, plus two soft
    * labels; no backdrop is drawn, so it paints over the current screen.
    */
   public static void drawMessagePanel(Graphics graphics, String message) {
      drawPanelFrame(graphics);
      fonts[1].drawTextBlock(graphics, message.toCharArray(), 27, 32, 122, lineSpacing * 6, anchorHCenterTop, 0, 4);
      banner.draw(graphics, 22 + (66 - banner.width / 2), 109);
      fonts[1].drawText(graphics, Game.texts[62].toCharArray(), 27, 192 - lineSpacing, anchorTopLeft);
      fonts[1].drawText(graphics, Game.texts[64].toCharArray(), 149, 192 - lineSpacing, anchorTopRight);
   }

   /**
    * Message block starting two lines above y 109, with labels texts[2] and texts[3] in the
    * panel's bottom corners; it draws no backdrop, so callers draw one first.
    */
   private static void drawInfoPanel(Graphics graphics, String message) {
      drawPanelFrame(graphics);
      fonts[1].drawTextBlock(graphics, message.toCharArray(), 27, 109 - lineSpacing * 2, 122, lineSpacing * 6, anchorHCenterTop, 0, 4);
      fonts[1].drawText(graphics, Game.texts[2].toCharArray(), 27, 192 - lineSpacing, anchorTopLeft);
      fonts[1].drawText(graphics, Game.texts[3].toCharArray(), 149, 192 - lineSpacing, anchorTopRight);
   }

   /**
    * Backdrop chosen by Game.state, after resetting the clip. The first group uses pngImages[3],
    * or a solid fill if it is not loaded; the second adds the logo pngImages[41] at the top
    * centre; the third uses the canvas pngImages[20], or black if it is missing; state 2 and every
    * other state get a solid fill.
    */
   private static void drawBackground(Graphics graphics) {
      clearScreen(graphics);
      switch(Game.state) {
         case 1:
         case 3:
         case 15:
         case 16:
         case 17:
         case 21:
         case 43:
         case 45:
         case 46:
         case 47:
         case 50:
         case 51:
            if (pngImages[3] == null) {
               graphics.setColor(10916752);
               graphics.fillRect(0, 0, 176, 220);
               return;
            }

            graphics.drawImage(pngImages[3], 0, 0, anchorTopLeft);
            return;
         case 2:
            graphics.setColor(7342641);
            graphics.fillRect(0, 0, 176, 220);
            return;
         case 5:
         case 13:
         case 14:
         case 26:
         case 40:
         case 42:
            // These states draw pngImages[3] and pngImages[41] with no null check, so both must be
            // loaded first.
            graphics.drawImage(pngImages[3], 0, 0, anchorTopLeft);
            // A centre anchor at half the logo's height plus 6 puts the logo's top at y 6.
            graphics.drawImage(pngImages[41], 88, pngImages[41].getHeight() / 2 + arrowY, anchorCenter);
            return;
         case 9:
         case 12:
         case 18:
         case 19:
         case 20:
         case 24:
         case 25:
         case 27:
         case 28:
         case 29:
         case 48:
         case 60:
         case 61:
         case 62:
         case 63:
            if (pngImages[20] == null) {
               graphics.setClip(0, 0, 176, 220);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 176, 220);
               return;
            }

            graphics.drawImage(pngImages[20], 0, 0, anchorTopLeft);
            return;
         default:
            graphics.setColor(7342641);
            graphics.fillRect(0, 0, 176, 220);
            return;
      }
   }

   public static void drawSplash(Graphics graphics) {
      drawBackground(graphics);
      graphics.drawImage(pngImages[0], 88, 110, anchorCenter);
   }

   /**
    * Loading bar. Loading mode 4 draws over the cover image with a text block; other modes use the
    * normal backdrop. The fill is loadProgress * 105 / loadTotal - 2 px wide, e.g. 50 of 100 gives
    * 50 px inside a 105 px outline; loadTotal must be nonzero, since integer division by zero
    * throws.
    */
   public static void drawProgressBar(Graphics graphics) {
      if (Game.loadingMode == 4) {
         drawProgressFrame(graphics);
         fonts[1].drawTextBlock(graphics, Game.texts[319].toCharArray(), 22, 183, 132, 36, anchorCenter, 0, 2);
         fonts[1].drawText(graphics, Game.texts[4].toCharArray(), 88, 159, anchorCenter);
         graphics.setClip(35, 171, 106, barHeight + 1);
         graphics.setColor(16711677);
         graphics.fillRect(37, 173, Game.loadProgress * 105 / Game.loadTotal - 2, 3);
         graphics.setColor(14990592);
         graphics.drawRect(35, 171, 105, barHeight);
         return;
      }

      drawBackground(graphics);
      fonts[1].drawText(graphics, Game.texts[4].toCharArray(), 88, 171, anchorCenter);
      graphics.setClip(35, 183, 106, barHeight + 1);
      graphics.setColor(16711677);
      graphics.fillRect(37, 185, Game.loadProgress * 105 / Game.loadTotal - 2, 3);
      graphics.setColor(14990592);
      graphics.drawRect(35, 183, 105, barHeight);
   }

   public static void drawProgressFrame(Graphics graphics) {
      graphics.drawImage(pngImages[1], 88, 110, anchorCenter);
   }

   /**
    * Only resets the clip to the full 176x220 screen; nothing is painted. Callers use it to undo
    * the narrow clips left by tile and sprite drawing.
    */
   public static void clearScreen(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
   }

   /**
    * Up arrow from the top cell of pngImages[42], placed by state: centred above y 73 for most
    * states, at x 144 for state 18 above y 49 and for state 19 above y 73, and at x 5 beside the
    * list for state 45.
    */
   private static void drawScrollUpArrow(Graphics graphics) {
      if (Game.state != 18 && Game.state != 19 && Game.state != 45) {
         graphics.setClip(88 - arrowWidth / 2, 73 - arrowHeight + 0, arrowWidth, arrowHeight);
         graphics.drawImage(pngImages[42], 88 - arrowWidth / 2, 73 - arrowHeight + 0, anchorTopLeft);
         return;
      }

      // Only states 18, 19 and 45 reach this test, so it separates 45 from the other two.
      if (Game.state != 45 && Game.state != 46 && Game.state != 47) {
         if (Game.state == 18) {
            graphics.setClip(88 - 3 * arrowWidth / 2 + 66, 49 - arrowHeight, arrowWidth, arrowHeight);
            graphics.drawImage(pngImages[42], 88 - 3 * arrowWidth / 2 + 66, 49 - arrowHeight, anchorTopLeft);
            return;
         }

         graphics.setClip(88 - 3 * arrowWidth / 2 + 66, 73 - arrowHeight, arrowWidth, arrowHeight);
         graphics.drawImage(pngImages[42], 88 - 3 * arrowWidth / 2 + 66, 73 - arrowHeight, anchorTopLeft);
         return;
      }

      graphics.setClip(5, 73 + fonts[0].height * 4 + arrowHeight - 0 - 4, arrowWidth, arrowHeight);
      graphics.drawImage(pngImages[42], 5, 73 + fonts[0].height * 4 + arrowHeight - 0 - 4, anchorTopLeft);
   }

   /**
    * Down arrow from the lower cell of pngImages[42]: the image is placed arrowHeight above its
    * clip window so only the second cell shows. Placement follows the same state groups as the up
    * arrow.
    */
   private static void drawScrollDownArrow(Graphics graphics) {
      if (Game.state != 18 && Game.state != 19 && Game.state != 45) {
         graphics.setClip(88 - arrowWidth / 2, 192 - arrowHeight + 4 + 0 + 0, arrowWidth, arrowHeight);
         graphics.drawImage(pngImages[42], 88 - arrowWidth / 2, 192 - 2 * arrowHeight + 4 + 0 + 0, anchorTopLeft);
         return;
      }

      if (Game.state == 45) {
         graphics.setClip(5, 73 + fonts[0].height * 10 - 0 - 4, arrowWidth, arrowHeight);
         graphics.drawImage(pngImages[42], 5, 73 + fonts[0].height * 10 - arrowHeight - 0 - 4, anchorTopLeft);
         return;
      }

      graphics.setClip(88 - 3 * arrowWidth / 2 + 66, 192 - 3 * arrowHeight + 4 + 0, arrowWidth, arrowHeight);
      graphics.drawImage(pngImages[42], 88 - 3 * arrowWidth / 2 + 66, 192 - 4 * arrowHeight + 4 + 0, anchorTopLeft);
   }
}
