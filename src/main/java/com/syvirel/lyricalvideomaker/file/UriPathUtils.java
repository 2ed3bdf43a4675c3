/*
 * Turns URIs into filesystem paths in two ways: one rewrites file URIs under the sdcard aliases
 * onto the external storage directory, the other asks a content provider for the _data column.
 */
package com.syvirel.lyricalvideomaker.file;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class UriPathUtils {
   public UriPathUtils() {
   }

   public static String uriToPath(Uri uri) {
      Object path = null;
      String decoded = Uri.decode(uri.toString());
      String sdcardPrefix = "file:///sdcard" + File.separator;
      String mntSdcardPrefix = "file:///mnt/sdcard" + File.separator;
      if(decoded.startsWith(sdcardPrefix)) {
         File storageDir = Environment.getExternalStorageDirectory();
         StringBuilder builder = (new StringBuilder()).append(storageDir.getPath()).append(File.separator);
         int prefixLength = sdcardPrefix.length();
         path = builder.append(decoded.substring(prefixLength)).toString();
      } else if(decoded.startsWith(mntSdcardPrefix)) {
         File storageDir = Environment.getExternalStorageDirectory();
         StringBuilder builder = (new StringBuilder()).append(storageDir.getPath()).append(File.separator);
         int prefixLength = mntSdcardPrefix.length();
         path = builder.append(decoded.substring(prefixLength)).toString();
      }

      return (String)path;
   }

   /**
    * Returns the first row's _data value, or "" when the cursor is null or empty, the column is
    * missing, or the query throws. The value can be null if the stored entry is null. managedQuery
    * ties the cursor to the activity's lifecycle, so it is not closed here.
    */
   public static String queryDataPath(Activity activity, Uri uri) {
      String path = "";

      try {
         Cursor cursor = activity.managedQuery(uri, new String[]{"_data"}, (String)null, (String[])null, (String)null);
         if(cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
               String value = cursor.getString(columnIndex);
               path = value;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return path;
   }
}
