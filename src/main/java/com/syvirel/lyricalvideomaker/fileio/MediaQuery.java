/*
 * Queries the MediaStore on external storage for images, videos or both, and groups the rows into
 * Album objects by folder through AlbumLoader. Rows are filtered by file extension, optionally
 * narrowed to one album name and folder prefix, and ordered newest-modified first. In mixed mode
 * images and videos are queried separately, and each video album is folded into an album that has
 * the same folderPath. The static albumMode chooses the column used for album matching and is also
 * passed to AlbumLoader.
 */
package com.syvirel.lyricalvideomaker.fileio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvirel.lyricalvideomaker.tool.AlbumLoader;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 用法 {@link #queryMedia(Context, int)}
 *
 * 查询媒体文件, 图片, 视频, 图片和视频.
 *
 *            <p/>
 *            查询后的媒体文件按专辑, 即文件夹形式归组.
 */

public class MediaQuery {

    static Cursor imageCursor = null;
    static Cursor videoCursor = null;

    // 默认是按照Album分类
    static int albumMode = 1;
    /**
     * Scratch flag for the merge loop, reset for each video album.
     */
    private static boolean merged;

    /**
     * @description 查询媒体文件, 图片, 视频, 图片和视频.
     * @param context
     * @param queryMediaType
     * 0代表查询图片，2代表查询视频，1代表既查询图片也查询视频
     * @return List<Album> 查询后的媒体文件按专辑, 即文件夹形式归组.
     */
    public static List<Album> queryMedia(Context context, int queryMediaType) {
        return queryMedia(context, queryMediaType, null, null);
    }

    public static List<Album> queryMedia(Context context, int queryMediaType,
                                         String albumName, String folder) {
        List<Album> albums = new ArrayList<Album>();
        switch (queryMediaType) {
            case 0:
            case 2:
                // Types 0 and 2 return the single query's result as is; any value other than 0, 1
                // or 2 yields an empty list.
                albums = queryMediaType(context, queryMediaType, albumName, folder);
                break;
            case 1:
                // 单独查询图片,合并为列表视图用
                List<Album> pictures = queryMediaType(context, 0, albumName, folder);
                // The SQL LIKE on folder + "%" also matches subfolders, so when more than one
                // album comes back only those whose folderPath equals folder exactly are kept; a
                // single result is kept as it is.
                if (folder != null && pictures.size() > 1) {
                    List<Album> list = new ArrayList<Album>();
                    for (Album p1 : pictures) {
                        if (p1 != null && p1.folderPath != null
                                && p1.folderPath.equals(folder)) {
                            list.add(p1);
                        }
                    }
                    pictures = list;
                }

                // 单独查询视频,合并为列表视图用
                List<Album> videos = queryMediaType(context, 2, albumName, folder);
                if (folder != null && videos.size() > 1) {
                    List<Album> list = new ArrayList<Album>();
                    for (Album p2 : videos) {
                        if (p2 != null && p2.folderPath != null
                                && p2.folderPath.equals(folder)) {
                            list.add(p2);
                        }
                    }
                    videos = list;
                }

                albums.addAll(pictures);

                // Each video album is merged into the first album with an equal folderPath, with
                // its items appended after that album's images; with no match it is added as an
                // album of its own. Example: images in /DCIM/Camera plus videos in /DCIM/Camera
                // and /Movies give two albums, with Camera holding both kinds.
                for (Album vAlbum : videos) {
                    merged = false;
                    for (Album album2 : albums) {
                        if (album2.folderPath.equals(vAlbum.folderPath)) {
                            album2.images.addAll(vAlbum.images);
                            merged = true;
                            album2.count = 1;
                            break;
                        }
                    }

                    if (!merged)
                        albums.add(vAlbum);

                }

            default:
                break;
        }
        return albums;

    }

    public static boolean isVideoFile(String path) {
        if (path != null && !path.equals("")) {
            // The suffix keeps the dot, e.g. "clip.mp4" passes ".mp4"; a path without any dot is
            // never treated as a video.
            int index = path.lastIndexOf(".");
            if(index != -1){
                String suffix = path.substring(index);
                if (SystemUtility
                        .isSupVideoFormatPont(suffix)) {
                    return true;
                }
            }
        }

        return false;
    }
    /* 得到相机相册文件目录 */
    private static List<Album> queryMediaType(Context context,
                                              int queryMediaType, String albumName, String folder) {
        Cursor cursor = null;
        List<Album> albums = null;
        String type = "";
        // MediaStore column naming each row's folder, which the default mode matches album names
        // against.
        String albumColumn = "bucket_display_name";

        if (albumMode == 0) {
            albumColumn = "albums";
        }
        String albumSelection = "";
        // 专辑名和目录作为参数传入, 不拼接进查询语句
        String[] selectionArgs = null;

        Uri baseUri = null;

        switch (queryMediaType) {
            case 0:
                type = "image";
                if (albumName == null) {
                    // With no album name only the extension filter applies, so every matching
                    // image on external storage is returned.
                    albumSelection = MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.jpg' or "
                            + MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.jpeg' or "
                            + MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.png' or "
                            + MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.bmp'";

                } else {
                    albumSelection = albumColumn + "=? and "

                            +

                            MediaStore.Images.ImageColumns.DATA
                            + " LIKE ? and ("
                            + MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.jpg' or "
                            + MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.jpeg' or "
                            + MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.png' or "
                            + MediaStore.Images.ImageColumns.DATA
                            + " LIKE  '%.bmp')";
                    // Both values are bound as selection arguments, so the album name and folder
                    // are never parsed as SQL; the trailing % turns the folder into a path prefix.
                    selectionArgs = new String[]{albumName, folder + "%"};
                }

                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;

            // Type 1 is handled as video here; queryMedia itself only passes 0 or 2.
            case 1:
            case 2:
                type = "video";
                if (albumName == null) {
                    albumSelection = MediaStore.Video.VideoColumns.DATA
                            + " LIKE  '%.mp4' or "
                            + MediaStore.Video.VideoColumns.DATA
                            + " LIKE  '%.3gp' or "
                            + MediaStore.Video.VideoColumns.DATA + " LIKE  '%.m4v'";

                } else {
                    albumSelection = albumColumn + "=? and "
                            + MediaStore.Video.VideoColumns.DATA + " LIKE ? and ("
                            + MediaStore.Video.VideoColumns.DATA
                            + " LIKE  '%.mp4' or "
                            + MediaStore.Video.VideoColumns.DATA
                            + " LIKE  '%.3gp' or "
                            + MediaStore.Video.VideoColumns.DATA + " LIKE  '%.m4v')";
                    selectionArgs = new String[]{albumName, folder + "%"};
                }

                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;

            default:
                break;
        }
        try {
            long t1 = System.currentTimeMillis();
            // A null projection fetches every column; rows come newest-modified first.
            cursor = context.getContentResolver().query(baseUri, null,
                    albumSelection, selectionArgs, "date_modified desc");
            DebugLog.logInfo("ClipThumbLoad", "queryMediaForType cursor == " +
                    (System.currentTimeMillis() - t1));
            t1 = System.currentTimeMillis();
            // AlbumLoader has to finish reading the cursor here, because the finally block closes
            // it before the list is returned.
            albums = AlbumLoader.loadAlbums(albumMode, cursor, type);
            DebugLog.logInfo("ClipThumbLoad", "queryMediaForType albums == " +
                    (System.currentTimeMillis() - t1));
            t1 = System.currentTimeMillis();
            DebugLog.logInfo("ClipThumbLoad", "queryMediaForType albums it == " +
                    (System.currentTimeMillis() - t1));
            System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return albums;
    }
}
