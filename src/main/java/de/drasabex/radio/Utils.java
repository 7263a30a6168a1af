/*
 * Independent static helpers that share no state. They pick a file name that does not clash with
 * an existing file, resolve a playlist-like resource to a stream URL, sleep without throwing, and
 * re-decode a title read as ISO-8859-1 as UTF-8.
 */
package de.drasabex.radio;

import de.drasabex.bdk.net.IcecastProbe;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class Utils {
   // Appends a two-digit counter to the file name until no such file exists
   public static File uniqueFile(File file, String end) {
      int counter = 0;

      String base = null;
      String index = null;

      while (file.exists()) {
         counter++;
         if (counter == 1) {
            base = file.getAbsolutePath();
         } else {
            // From the second round the name already ends in _NN plus end, so dropping the last
            // underscore part strips the old counter; e.g. /a/song_01.mp3 gives base /a/song, then
            // /a/song_02.mp3.
            String[] parts = file.getAbsolutePath().split("_");
            base = "" + parts[0];
            for (int i = 1; i < parts.length - 1; i++) {
               base += "_" + parts[i];
            }
         }

         index = "" + counter;
         if (counter < 10) {
            index = "0" + counter;
         }
         // Only in the first round does the base still carry the extension, which is then moved
         // after the counter.
         if (base.endsWith(end)) {
            file = new File(base.substring(0, base.length() - end.length()) + "_" + index + end);
         } else {
            file = new File(base + "_" + index + end);
         }
      }

      return file;
   }

   // Returns the first http URL found in the first 100 lines of the resource, or the URL itself
   public static String resolveStreamUrl(String url) {
      BufferedReader in = null;
      try {
         URL urlStream = new URL(url);
         // A stream that IcecastProbe identifies as Shoutcast is returned unchanged without being
         // read.
         if (IcecastProbe.isShoutcastStream(urlStream)) {
            return url;
         }

         in = new BufferedReader(new InputStreamReader(urlStream.openStream()));
         String line = in.readLine();

         int count = 0;
         do {
            int index;
            if ((index = line.indexOf("http://")) >= 0) {
               line = line.substring(index);
               if ((index = line.indexOf("\"")) >= 0) {
                  return line.substring(0, index);
               } else {
                  return line;
               }
            } else {
               line = in.readLine();
               count++;
            }
         } while (line != null && count < 100);

         return url;
      } catch (Exception ex) {
         ex.printStackTrace();
         // Any failure, including a malformed URL, returns null rather than the input.
         return null;
      } finally {
         // Closing the reader also closes the connection behind it.
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   public static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }

   public static String decodeTitle(String title) {
      // Use charset ISO-8859-1, decode with UTF-8
      try {
         // Turns the title's characters back into ISO-8859-1 bytes and decodes them strictly as
         // UTF-8; e.g. "Ã©" becomes "é". Malformed UTF-8 throws, and the original title is kept.
         return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(title.getBytes("ISO-8859-1"))).toString();
      } catch (Exception e) {
         // Default to source encoding
         System.out.println("Use source encoding for station title.");
         return title;
      }
   }
}
