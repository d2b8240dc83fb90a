package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * An .ssf bitmap font. Layout, big-endian: byte height, byte line spacing, int colour (RGB), byte
 * first character, byte glyph count; then for each glyph a byte advance width and one short a row,
 * bit n set where column n is ink. Characters outside the set draw nothing and advance like a
 * space. Anchors are the MIDP Graphics ones. Like a font cut from an image, text sets its own clip,
 * the text's rectangle or the box it is cut to, whatever clip the caller left, and leaves the whole
 * 176x220 screen clipped after it.
 */
public final class BitmapFont {
   public int height;
   public int spacing;
   private int color;
   private int firstChar;
   private byte[] widths;
   private short[][] rows;

   /**
    * The second argument is a colour table that no caller passes, so glyphs keep the file's colour.
    */
   public BitmapFont(byte[] data, int[][] colors) {
      try {
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         // Height, spacing, first character and count are unsigned bytes, 0 to 255.
         height = input.readUnsignedByte();
         spacing = input.readUnsignedByte();
         color = input.readInt();
         firstChar = input.readUnsignedByte();
         widths = new byte[input.readUnsignedByte()];
         rows = new short[widths.length][height];

         for(int glyph = 0; glyph < widths.length; ++glyph) {
            widths[glyph] = input.readByte();

            for(int row = 0; row < height; ++row) {
               rows[glyph][row] = input.readShort();
            }
         }
      } catch (IOException e) {
         throw new RuntimeException("Bad SSF data");
      }
   }

   private int glyphIndex(char character) {
      // A character outside the set uses glyph 0, the file's first character.
      int glyph = character - firstChar;
      if (glyph >= 0 && glyph < widths.length) {
         return glyph;
      }

      return 0;
   }

   private int textWidth(char[] text, int start, int end) {
      int width = 0;

      for(int index = start; index < end; ++index) {
         width += widths[glyphIndex(text[index])];
      }

      return width;
   }

   private void drawChars(Graphics graphics, char[] text, int start, int end, int x, int y, int anchor, int rgb, boolean ownClip) {
      int width = textWidth(text, start, end);
      if ((anchor & Graphics.HCENTER) != 0) {
         // For a 30 px wide text at x 88, a centred anchor starts it at 73.
         x -= width / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= width;
      }

      if ((anchor & Graphics.VCENTER) != 0) {
         y -= height / 2;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         y -= height;
      }

      if (ownClip) {
         // The clip is the text's own rectangle, computed after the anchor has moved x and y.
         graphics.setClip(x, y, width, height);
      }

      graphics.setColor(rgb);

      for(int index = start; index < end; ++index) {
         int glyph = glyphIndex(text[index]);

         for(int row = 0; row < height; ++row) {
            // The mask drops the short's sign extension. Otherwise a row with bit 15 set stays
            // negative under >>, never reaches 0, and the loop does not end.
            int bits = rows[glyph][row] & 65535;

            // One fillRect a run of ink.
            for(int column = 0; bits != 0; ++column) {
               if ((bits & 1) != 0) {
                  // For row bits 0110, the run starts at column 1. The inner loop leaves column at
                  // 3, so one fillRect 2 px wide is drawn.
                  int run = column;

                  while((bits & 1) != 0) {
                     bits >>= 1;
                     ++column;
                  }

                  graphics.fillRect(x + run, y + row, column - run, 1);
               }

               // This shift, with the loop's ++column, steps past the zero bit that ended the run,
               // keeping column and bits in step.
               bits >>= 1;
            }
         }

         x += widths[glyph];
      }

      if (ownClip) {
         // The whole 176x220 screen, whatever clip was set before the call.
         graphics.setClip(0, 0, 176, 220);
      }

   }

   public void drawText(Graphics graphics, char[] text, int x, int y, int anchor) {
      drawChars(graphics, text, 0, text.length, x, y, anchor, color, true);
   }

   /**
    * Places the text in the box by the anchor and cuts off what lies outside it.
    */
   public void drawTextInBox(Graphics graphics, char[] text, int x, int y, int width, int boxHeight, int anchor) {
      graphics.setClip(x, y, width, boxHeight);
      // The box offset puts the anchor point inside the box, and drawChars then shifts by the
      // text's width. A centred anchor in a 100 px box starts a 30 px text at x + 35.
      drawChars(graphics, text, 0, text.length, x + boxX(anchor, width), y + boxY(anchor, boxHeight), anchor, color, false);
      graphics.setClip(0, 0, 176, 220);
   }

   private static int boxX(int anchor, int width) {
      if ((anchor & Graphics.HCENTER) != 0) {
         return width / 2;
      }

      return (anchor & Graphics.RIGHT) != 0 ? width : 0;
   }

   private static int boxY(int anchor, int boxHeight) {
      if ((anchor & Graphics.VCENTER) != 0) {
         return boxHeight / 2;
      }

      return (anchor & Graphics.BOTTOM) != 0 ? boxHeight : 0;
   }

   /**
    * End of the line that starts at start: before the last space that still fits, or at the last
    * character that fits when one word is wider than the box.
    */
   private int lineEnd(char[] text, int start, int width) {
      int lastSpace = -1;
      int lineWidth = 0;

      for(int index = start; index < text.length; ++index) {
         lineWidth += widths[glyphIndex(text[index])];
         if (lineWidth > width) {
            // A space at start itself does not count, so a line never comes out empty.
            if (lastSpace > start) {
               return lastSpace;
            }

            // A line always takes at least one character. Without start + 1, a glyph wider than
            // the box would leave start where it was and lineCount would loop forever.
            return Math.max(index, start + 1);
         }

         // The space is recorded after the width test, so the space that overflows is not taken as
         // a break inside this line.
         if (text[index] == ' ') {
            lastSpace = index;
         }
      }

      return text.length;
   }

   private static int nextStart(char[] text, int end) {
      // The one space at a break is dropped, so the next line does not begin with it.
      return end < text.length && text[end] == ' ' ? end + 1 : end;
   }

   /**
    * How many lines the text takes when wrapped to the width.
    */
   public int lineCount(char[] text, int width) {
      int count = 0;

      for(int start = 0; start < text.length; start = nextStart(text, lineEnd(text, start, width))) {
         ++count;
      }

      return count;
   }

   /**
    * Word-wraps the text to the box and draws lines firstLine on, at most maxLines of them, each
    * line placed across the box by the anchor; a vertically centred anchor centres the block.
    */
   public void drawTextBlock(Graphics graphics, char[] text, int x, int y, int width, int boxHeight, int anchor, int firstLine, int maxLines) {
      drawTextBlockColored(graphics, text, x, y, width, boxHeight, anchor, firstLine, maxLines, color);
   }

   public void drawTextBlockColored(Graphics graphics, char[] text, int x, int y, int width, int boxHeight, int anchor, int firstLine, int maxLines, int rgb) {
      int pitch = height + spacing;
      // Lines from firstLine on, at most maxLines. With 10 lines, firstLine 8 and maxLines 6, that
      // is 2.
      int lines = Math.min(maxLines, lineCount(text, width) - firstLine);
      int lineY = y;
      if ((anchor & Graphics.VCENTER) != 0) {
         // In a 100 px box, 3 lines with a pitch of 12 start 32 px down.
         lineY = y + (boxHeight - lines * pitch) / 2;
      }

      graphics.setClip(x, y, width, boxHeight);
      int line = 0;

      // Lines before firstLine are still wrapped, only to find where the drawn ones begin.
      for(int start = 0; start < text.length && line < firstLine + maxLines; ++line) {
         int end = lineEnd(text, start, width);
         if (line >= firstLine) {
            // The vertical anchor bits are removed because lineY already places each line.
            drawChars(graphics, text, start, end, x + boxX(anchor, width), lineY, anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT), rgb, false);
            lineY += pitch;
         }

         start = nextStart(text, end);
      }

      graphics.setClip(0, 0, 176, 220);
   }
}
