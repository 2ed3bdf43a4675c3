/*
 * Reads a whole file or stream as UTF-8 text, and takes the extension from a path string.
 */
package com.syvirel.lyricalvideomaker.file;

import com.syvirel.lyricalvideomaker.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TextFileUtils {
   public TextFileUtils() {
   }

   /**
    * Returns null when the path is null, the file is missing or reading throws; otherwise returns
    * the full contents decoded as UTF-8.
    */
   public static String readFileText(String path) {
      String text;
      if(path != null && (new File(path)).exists()) {
         text = null;

         String content;
         try {
            FileInputStream stream = new FileInputStream(path);
            content = readStream(stream);
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
            return text;
         }

         text = content;
         return text;
      } else {
         text = null;
         return text;
      }
   }

   /**
    * Reads in 1024-byte chunks until end of stream and decodes all bytes at once, so a multi-byte
    * character split across chunks still decodes correctly. Closes the caller's stream before
    * returning.
    */
   public static String readStream(InputStream input) throws Exception {
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      while(true) {
         byte[] buffer = new byte[1024];
         int read = input.read(buffer);
         if(read == -1) {
            output.close();
            input.close();
            byte[] bytes = output.toByteArray();
            String text = new String(bytes, "UTF-8");
            return text;
         }

         output.write(buffer, 0, read);
      }
   }

   /**
    * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole path
    * comes back. A dot in a directory name also counts: "a.b/c" gives "b/c". Returns "" when
    * StringUtils.isEmpty reports the path empty.
    */
   public static String getFileExtension(String path) {
      String extension;
      if(StringUtils.isEmpty(path)) {
         extension = "";
      } else {
         int dotIndex = path.lastIndexOf('.');
         extension = path.substring(dotIndex + 1);
      }

      return extension;
   }
}
