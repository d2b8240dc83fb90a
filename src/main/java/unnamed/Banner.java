package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The banner of the records server's message panel: the logo animation, centred by its width.
 */
public final class Banner {
   public int width;
   private Animation logo;

   public Banner(Animation logo) {
      this.logo = logo;
      // Only the first frame of animation 0 is measured. A logo whose frames vary in width keeps
      // that first width.
      width = logo.frameWidth(0, 0);
   }

   public void draw(Graphics graphics, int x, int y) {
      logo.draw(graphics, 0, Game.currentTime, x, y, true, 0);
   }
}
