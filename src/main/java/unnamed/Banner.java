package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image shown in a message panel, centred by its width.
 */
public final class Banner {
   public int width;
   private Image image;

   public Banner(Image image) {
      this.image = image;
      width = image.getWidth();
   }

   public void draw(Graphics graphics, int x, int y) {
      graphics.drawImage(image, x, y, 20);
   }
}
