package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An .lqa file: one PNG sheet, the frames cut from it, and the animations as timed frame
 * sequences. Layout, big-endian: int PNG length, the PNG; short frame count, then six shorts a
 * frame (x, y, width, height, offset x, offset y); short animation count, then for each a short
 * step count and two shorts a step (frame, duration in ms).
 */
public final class Animation {
   private Image sheet;
   private short[] frames;
   private short[][] steps;

   public Animation(byte[] data) {
      try {
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         byte[] png = new byte[input.readInt()];
         input.readFully(png);
         sheet = Image.createImage(png, 0, png.length);
         // Six shorts a frame, so frame n begins at index n * 6; frameAt and the getters use that
         // offset.
         frames = new short[input.readShort() * 6];

         for(int index = 0; index < frames.length; ++index) {
            frames[index] = input.readShort();
         }

         steps = new short[input.readShort()][];

         for(int animation = 0; animation < steps.length; ++animation) {
            steps[animation] = new short[input.readShort() * 2];

            for(int index = 0; index < steps[animation].length; ++index) {
               steps[animation][index] = input.readShort();
            }
         }
      } catch (IOException e) {
         // A file that ends early throws EOFException, which is an IOException, so it also comes
         // out here.
         throw new RuntimeException("Bad LQA data");
      }
   }

   /**
    * The frame shown at a time. A negative time counts as the same time since the start, a looping
    * animation wraps, and one that does not loop holds its last frame.
    */
   private int frameAt(int animation, long time, boolean loop) {
      short[] sequence = steps[animation];
      long total = 0L;

      // Durations are at the odd indices. For steps (3, 100 ms) and (5, 50 ms) the total is 150.
      for(int index = 1; index < sequence.length; index += 2) {
         total += sequence[index];
      }

      time = Math.abs(time);
      if (loop) {
         // A looping animation needs a total above 0, since a long remainder by zero throws.
         time %= total;
      }

      // With the steps above and time 170, looping gives 20, which lands in step 0 and shows frame
      // 3. Without looping, 170 is still 20 past the end, so the fall-through returns frame 5.
      for(int index = 0; index < sequence.length; index += 2) {
         time -= sequence[index + 1];
         if (time < 0L) {
            // This returns the offset into frames, not the frame number.
            return sequence[index] * 6;
         }
      }

      return sequence[sequence.length - 2] * 6;
   }

   public void draw(Graphics graphics, int animation, long time, int x, int y, boolean loop, int transform) {
      int frame = frameAt(animation, time, loop);
      // Offsets x and y (slots 4 and 5) move where the region lands, so frames of one sheet can
      // line up.
      graphics.drawRegion(sheet, frames[frame], frames[frame + 1], frames[frame + 2], frames[frame + 3], transform, x + frames[frame + 4], y + frames[frame + 5], GameRenderer.anchorTopLeft);
   }

   public void drawDefault(Graphics graphics, int animation, long time, int x, int y, boolean loop) {
      draw(graphics, animation, time, x, y, loop, 0);
   }

   public int frameWidth(int animation, int step) {
      // Steps are pairs, so the step's frame number sits at step * 2.
      return frames[steps[animation][step * 2] * 6 + 2];
   }

   public int frameTop(int animation) {
      // frameTop and frameHeight read the animation's first step only.
      return frames[steps[animation][0] * 6 + 5];
   }

   public int frameHeight(int animation) {
      return frames[steps[animation][0] * 6 + 3];
   }

   public int animationHeight(int animation) {
      int height = 0;

      for(int index = 0; index < steps[animation].length; index += 2) {
         height = Math.max(height, frames[steps[animation][index] * 6 + 3]);
      }

      return height;
   }
}
