package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A car on the track: the player's or the ghost. x and y are fixed point (>>10 gives pixels).
 */
public final class Car {
   public static int[] baseStats = new int[]{0, 0, 1};
   public static int[] altStats = new int[]{0, 0, 0, 0, 0, 1};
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

   public Car(int x, int y, int unused, int car, boolean ghost) {
      reset(x, y, unused, car, ghost);
   }

   public void reset(int x, int y, int unused, int car, boolean ghost) {
      this.x = x << 10;
      this.y = y << 10;
      carType = car;
      this.ghost = ghost;
   }

   public void applySetup(int setup) {
   }

   public void draw(Graphics graphics) {
   }

   public static boolean isDepthSorted(short id) {
      return false;
   }
}
