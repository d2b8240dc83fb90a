package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A car on the track: the player's or the ghost. x and y are fixed point (>>10 gives pixels),
 * speed is fixed point pixels a frame, heading is in degrees with 90 pointing up the screen.
 */
public final class Car {
   /**
    * Acceleration, braking, top speed and steering of car types 0 and 2.
    */
   public static int[] baseStats = new int[]{48, 112, 5120, 5};
   /**
    * Car type 1: acceleration, braking, steering, then unused slots, and its top speed at 5.
    */
   public static int[] altStats = new int[]{64, 128, 6, 0, 0, 4608};
   public int x;
   public int y;
   public int heading;
   public int speed;
   public int gear;
   public int carType;
   public int checkpoint;
   public int lapMessageTimer;
   public int lapTime;
   public int hintTimer;
   public int recordedSetup;
   public boolean ghost;
   private int acceleration;
   private int braking;
   private int topSpeed;
   private int steering;

   public Car(int x, int y, int unused, int car, boolean ghost) {
      reset(x, y, unused, car, ghost);
   }

   public void reset(int x, int y, int unused, int car, boolean ghost) {
      // Positions are kept in 1/1024 px.
      this.x = x << 10;
      this.y = y << 10;
      carType = car;
      this.ghost = ghost;
      speed = 0;
      gear = 1;
      checkpoint = 0;
      lapMessageTimer = 0;
      hintTimer = 0;
   }

   /**
    * Setup 0 trades a tenth of the top speed for sharper steering; setup 1 keeps the car's stats.
    */
   public void applySetup(int setup) {
      if (carType == 1) {
         acceleration = altStats[0];
         braking = altStats[1];
         steering = altStats[2];
         topSpeed = altStats[5];
      } else {
         acceleration = baseStats[0];
         braking = baseStats[1];
         topSpeed = baseStats[2];
         steering = baseStats[3];
      }

      if (setup == 0) {
         // Type 0 has a top speed of 5120, which becomes 4608 (the same as type 1's), and steering
         // goes from 5 to 7.
         topSpeed = topSpeed * 9 / 10;
         steering += 2;
      }
   }

   /**
    * The start's speed: the launch power, 0 to 200, of the top speed.
    */
   public void launch(int power) {
      // Power 200 gives the full top speed and 100 gives half.
      speed = topSpeed * power / 200;
   }

   /**
    * One frame of driving by the held keys, none once the race is over: up accelerates, down brakes and then reverses, left
    * and right steer while the car moves. A crash into a wall or an object puts the car back and
    * bounces it.
    */
   public void update() {
      int oldX = x;
      int oldY = y;
      boolean driving = !Game.showFinalTime;
      if (driving && Game.isHeld(Canvas.UP)) {
         speed = Math.min(speed + acceleration, topSpeed);
      } else if (driving && Game.isHeld(Canvas.DOWN)) {
         // Reversing is capped at a quarter of the top speed: 5120 allows -1280.
         speed = Math.max(speed - braking, -topSpeed / 4);
      } else if (speed > 0) {
         // Coasting loses 24 a frame toward 0 from either direction, never crossing it.
         speed = Math.max(speed - 24, 0);
      } else {
         speed = Math.min(speed + 24, 0);
      }

      // A car standing still does not turn.
      if (driving && speed != 0 && Game.isHeld(Canvas.LEFT)) {
         heading += steering;
      } else if (driving && speed != 0 && Game.isHeld(Canvas.RIGHT)) {
         heading -= steering;
      }

      // Adding 360 before the remainder keeps the heading in 0 to 359 when steering right passes
      // 0: -5 becomes 355. This holds while steering stays under 360.
      heading = (heading + 360) % 360;
      // The product is shifted back out of fixed point. Heading 0 at speed 5120 adds 1024 * 5120
      // >> 10 = 5120, which is 5 px. y goes down the screen, hence the minus.
      x += FixedMath.cos(heading) * speed >> 10;
      y -= FixedMath.sin(heading) * speed >> 10;
      // The gear is 1 to 4, and 1 when reversing. Speed 2560 of 5120 gives 1 + 10240 / 5121 = 2.
      gear = 1 + Math.max(0, speed) * 4 / (topSpeed + 1);
      if (crashed()) {
         x = oldX;
         y = oldY;
         // The car is put back to where it was before this frame, and the bounce sends it the
         // other way at half speed.
         speed = -speed / 2;
         Game.vibrate();
      }

   }

   /**
    * A crash: the car's 12 px box meets a wall or an object near it. The first wall segment is the
    * start line, not a wall. Objects are compared where drawSprite shows them, from their point
    * down to their frame's bottom; tall, depth-sorted ones stop the car at their base only.
    */
   private boolean crashed() {
      int carX = x >> 10;
      int carY = y >> 10;
      short[] walls = GameRenderer.wallLines;

      // Starting at 4 skips the first segment, the start line.
      for(int index = 4; index < walls.length; index += 4) {
         if (nearSegment(carX, carY, walls[index], walls[index + 1], walls[index + 2], walls[index + 3])) {
            return true;
         }
      }

      // The span is refreshed here so that the object bounds read below follow the car's current
      // position.
      GameRenderer.updateCameraSpan();
      short[] entities = GameRenderer.entityData;

      // Objects are sorted largest-first, so the walk goes down from objectBoundLeft in steps of
      // stride.
      for(int index = GameRenderer.objectBoundLeft; index > GameRenderer.objectBoundRight; index -= GameRenderer.stride) {
         short id = entities[index];
         int bottom = entities[index + 2] - GameRenderer.tileSize + GameRenderer.spriteExtent(id);
         int top = entities[index + 2];
         if (isDepthSorted(id)) {
            top = bottom - 6;
         }

         // Only ids below 52 can be hit.
         if (id < 52 && GameRenderer.rectsOverlap(carX - 22, carY - 22, 12, 12, entities[index + 1], top, GameRenderer.spriteWidth(id), bottom - top)) {
            return true;
         }
      }

      return false;
   }

   private static boolean nearSegment(int px, int py, int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int length = dx * dx + dy * dy;
      int along = (px - x1) * dx + (py - y1) * dy;
      // The projection is clamped to the segment, so the segment's ends count as points. A segment
      // needs a nonzero length, since the length is a divisor.
      along = Math.max(0, Math.min(along, length));
      int nearX = x1 + dx * along / length - px;
      int nearY = y1 + dy * along / length - py;
      // A distance under 6 px, since 36 is 6 squared.
      return nearX * nearX + nearY * nearY < 36;
   }

   /**
    * Draws the frame of the heading, one of 16, where drawGameHud puts the car.
    */
   public void draw(Graphics graphics) {
      int sheet = ghost ? 6 : 0;
      graphics.setClip(0, 0, 176, 220);
      // (heading * 2 + 22) / 45 is heading / 22.5, rounded. Heading 90 gives 4 and 350 gives 16,
      // which wraps to 0. Each heading is an animation of the sheet.
      GameRenderer.lqaSprites[sheet].draw(graphics, (heading * 2 + 22) / 45 % 16, Game.currentTime, (x >> 10) - GameRenderer.cameraX - GameRenderer.tileSize, (y >> 10) - GameRenderer.cameraY - GameRenderer.tileSize, true, 0);
   }

   /**
    * Environment objects (ids below 27) are tall: the car passes behind them.
    */
   public static boolean isDepthSorted(short id) {
      return id < GameRenderer.firstSpriteIndexLimit;
   }
}
