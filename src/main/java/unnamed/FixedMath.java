package unnamed;

/**
 * Trigonometry of whole degrees in fixed point: the value times 1024.
 */
public final class FixedMath {
   public static int sin(int degrees) {
      // Rounding half up gives sin(90) = 1024 and sin(30) = 512.
      return (int)Math.floor(Math.sin(Math.toRadians(degrees)) * 1024.0D + 0.5D);
   }

   public static int cos(int degrees) {
      return (int)Math.floor(Math.cos(Math.toRadians(degrees)) * 1024.0D + 0.5D);
   }
}
