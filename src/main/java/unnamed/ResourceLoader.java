/*
 * Turns a resource name into its bytes or into a decoded image. loadData opens the name from the
 * jar root and drains the stream through readAll, and loadImage decodes those bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Reads resources from the MIDlet jar.
 */
public final class ResourceLoader {
   public byte[] loadData(String name) {
      try {
         // The leading "/" makes the name absolute, so it is not looked up relative to this
         // class's package.
         InputStream input = getClass().getResourceAsStream((new StringBuffer()).append("/").append(name).toString());
         byte[] data = readAll(input);
         input.close();
         return data;
      } catch (IOException e) {
         // An IOException becomes an unchecked error that carries the resource name.
         throw new RuntimeException((new StringBuffer()).append("Can't read ").append(name).toString());
      }
   }

   public byte[] readAll(InputStream input) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];

      // The stream returns -1 at its end, which stops the loop; a count of 0 also stops it.
      for(int count = input.read(buffer); count > 0; count = input.read(buffer)) {
         output.write(buffer, 0, count);
      }

      return output.toByteArray();
   }

   public Image loadImage(String name) {
      byte[] data = loadData(name);
      return Image.createImage(data, 0, data.length);
   }
}
