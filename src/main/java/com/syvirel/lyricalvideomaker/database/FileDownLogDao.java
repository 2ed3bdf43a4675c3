/*
 * Stores material download records in the SQLite table filedownlog and reads them back as
 * DownloadTask or MusicMaterial objects. Most methods open their own database through the
 * inherited helper, do their work in a transaction, and close the database in finally.
 * getNextMaterialId can instead reuse a database the caller passes in. saveDownload writes a full
 * row and, for tasks whose category is nonzero, first takes a fresh material id from
 * getNextMaterialId; updateDownloadProgress later rewrites only the progress columns of that row.
 * Errors are caught, so callers get null, an empty list or no effect rather than an exception;
 * three of the load methods also clear the application-wide list of downloaded ids.
 */
package com.syvirel.lyricalvideomaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.material2.DownloadTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Every public method except getNextMaterialSort and getNextMaterialId is synchronized on this
 * instance, so calls made through one dao instance never interleave.
 */
public class FileDownLogDao extends DatabaseHolder {

	public FileDownLogDao(Context context) {
		super(context);
	}

	/**
	 * Reads every row, whatever its state, into a table keyed by giphy id for type 12 rows and by
	 * material id otherwise, and refills the app-wide downloaded-id list as it goes. Returns an
	 * empty table when filedownlog has no rows and null if anything throws.
	 */
	public synchronized Hashtable<String, DownloadTask> loadAllByMaterialId() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Hashtable<String, DownloadTask> hashTable = new Hashtable<String, DownloadTask>();
		// The list is cleared before the query, so if the query fails the list is left empty
		// rather than holding ids from an earlier load.
		VideoEditorApplication.getInstance().getDownloadMaterialIds().clear();
		try {
			db = helper.openReadableDatabase();
			db.beginTransaction();
			cursor = db.query("filedownlog", new String[] { "downpath",
					"savepath", "icon", "savename", "material_name",
					"material_id", "music_id", "material_type",
					"material_vercode", "material_price", "material_paper",
					"material_detail", "material_pub_time", "material_is_new",
					"material_pic", "material_sort", "filesize", "downlength",
					"downstate", "downstateheader", "is_first_url", "log_id",
					"material_giphy" }, null, null, null, null, null, null);
			// The loop is driven by the row count, so with zero rows the body never runs.
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.zipUrl = cursor.getString(0);
				downloadTask.sFilePath = cursor.getString(1);
				downloadTask.materialIcon = cursor.getString(2);
				downloadTask.sFileName = cursor.getString(3);
				downloadTask.materialName = cursor.getString(4);
				// The integer column becomes its decimal string, e.g. 1200001 becomes "1200001",
				// the same form saveDownload turns back into an int with Integer.parseInt.
				downloadTask.materialID = cursor.getInt(5) + "";

				downloadTask.musicID = cursor.getInt(6);
				downloadTask.materialType = cursor.getInt(7);
				downloadTask.materialVerCode = cursor.getInt(8);
				downloadTask.materialPrice = cursor.getDouble(9);
				downloadTask.materialPaper = cursor.getString(10);
				downloadTask.materialDetail = cursor.getString(11);
				downloadTask.materialPubTime = cursor.getString(12);
				downloadTask.materialIsNew = cursor.getInt(13);
				downloadTask.materialPic = cursor.getString(14);
				
				downloadTask.materialSort = cursor.getInt(15);

				downloadTask.fileSize = cursor.getInt(16);
				downloadTask.downloadLength = cursor.getInt(17);
				downloadTask.state = cursor.getInt(18);
				downloadTask.downloadstateHeader = cursor.getInt(19);
				downloadTask.isFirstUrl = cursor.getInt(20);
				downloadTask.logId = cursor.getString(21);

				// Column 22 is read in its own try so a failure there only leaves the giphy id as
				// "" instead of aborting the whole load.
				try {
					downloadTask.materialGiphyId = cursor.getString(22);

				} catch (Exception e) {
					downloadTask.materialGiphyId = "";
					e.printStackTrace();
				}
				// Hashtable rejects null keys, so without this a type 12 row with no giphy id
				// would throw in put and the method would return null. Rows without one all share
				// the key "", and the last such row wins, as with any repeated key.
				if (downloadTask.materialGiphyId == null) {
					downloadTask.materialGiphyId = "";
				}

				// States 0 and -1 are read back as 1; every other stored state is kept as it is.
				if (downloadTask.state == 0 || downloadTask.state == -1) {
					downloadTask.state = 1;
				}
				// type 12 entries are keyed by their giphy id
				hashTable
						.put(downloadTask.materialType == 12 ? downloadTask.materialGiphyId
								: downloadTask.materialID, downloadTask);

				// An id is added only if absent, so each id appears in the list once. Which id is
				// added depends on materialCategory (material id when 0, otherwise the giphy id),
				// not on materialType as the table key does.
				if (!VideoEditorApplication
						.getInstance()
						.getDownloadMaterialIds()
						.contains(
								downloadTask.materialCategory == 0 ? downloadTask.materialID
										: downloadTask.materialGiphyId)) {
					VideoEditorApplication
							.getInstance()
							.getDownloadMaterialIds()
							.add(downloadTask.materialCategory == 0 ? downloadTask.materialID
									: downloadTask.materialGiphyId);
				}
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return hashTable;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}
		// Reached only after an exception.
		return null;
	}

	/**
	 * Returns only finished rows (downstate 3) that carry a nonempty giphy id, keyed by that id.
	 * It clears the app-wide id list but, unlike loadAllByMaterialId, adds nothing back to it.
	 */
	public synchronized Hashtable<String, DownloadTask> loadDownloadedByGiphyId() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Hashtable<String, DownloadTask> hashTable = new Hashtable<String, DownloadTask>();
		VideoEditorApplication.getInstance().getDownloadMaterialIds().clear();
		try {
			db = helper.openReadableDatabase();
			db.beginTransaction();
			cursor = db.query("filedownlog", new String[] { "downpath",
					"savepath", "icon", "savename", "material_name",
					"material_id", "music_id", "material_type",
					"material_vercode", "material_price", "material_paper",
					"material_detail", "material_pub_time", "material_is_new",
					"material_pic", "material_sort", "filesize", "downlength",
					"downstate", "downstateheader", "is_first_url", "log_id",
					"material_giphy" }, null, null, null, null, null, null);
			int count = cursor.getCount();

			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				// Starting from "" means a failed read of column 22 counts as no giphy id, and the
				// row is skipped.
				String material_giphy = "";
				try {
					material_giphy = cursor.getString(22);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (material_giphy == null) {
					material_giphy = "";
				}

				// Column 18 is downstate. Rows are filtered before any DownloadTask is built, so
				// unfinished or giphy-less rows cost no object.
				if (!TextUtils.isEmpty(material_giphy)
						&& cursor.getInt(18) == 3) {
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.zipUrl = cursor.getString(0);
					downloadTask.sFilePath = cursor.getString(1);
					downloadTask.materialIcon = cursor.getString(2);
					downloadTask.sFileName = cursor.getString(3);
					downloadTask.materialName = cursor.getString(4);
					downloadTask.materialID = cursor.getInt(5) + "";

					downloadTask.musicID = cursor.getInt(6);
					downloadTask.materialType = cursor.getInt(7);
					downloadTask.materialVerCode = cursor.getInt(8);
					downloadTask.materialPrice = cursor.getDouble(9);
					downloadTask.materialPaper = cursor.getString(10);
					downloadTask.materialDetail = cursor.getString(11);
					downloadTask.materialPubTime = cursor.getString(12);
					downloadTask.materialIsNew = cursor.getInt(13);
					downloadTask.materialPic = cursor.getString(14);
					downloadTask.materialSort = cursor.getInt(15);

					downloadTask.fileSize = cursor.getInt(16);
					downloadTask.downloadLength = cursor.getInt(17);
					downloadTask.state = cursor.getInt(18);
					downloadTask.downloadstateHeader = cursor.getInt(19);
					downloadTask.isFirstUrl = cursor.getInt(20);
					downloadTask.logId = cursor.getString(21);
					downloadTask.materialGiphyId = material_giphy;

					if (downloadTask.state == 0 || downloadTask.state == -1) {
						downloadTask.state = 1;
					}
					// When two finished rows share a giphy id, only the later one stays in the
					// table.
					hashTable.put(downloadTask.materialGiphyId, downloadTask);
				}
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return hashTable;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Inserts or replaces the full row for a task, filling in its material id first when its
	 * category is nonzero. Failures are printed and nothing is written.
	 */
	public synchronized void saveDownload(DownloadTask downloadTask) {
		SQLiteDatabase db = null;
		try {
			db = helper.openWritableDatabase();
			db.beginTransaction();
			// The new id is the largest material_id stored for the type plus one, e.g. 1200005
			// when 1200004 is the highest, or 1200001 for a type 12 task when none is stored. The
			// open db is passed so the lookup runs inside this transaction and getNextMaterialId
			// does not close it. The id is written back into the task, so the caller sees it.
			if (downloadTask.materialCategory != 0) {
				int materialId = getNextMaterialId(db, downloadTask.materialType) + 1;
				downloadTask.materialID = materialId + "";
			}

			ContentValues values = new ContentValues();
			values.put("downpath", downloadTask.zipUrl);
			values.put("savepath", downloadTask.sFilePath);
			values.put("icon", downloadTask.materialIcon);
			values.put("savename", downloadTask.sFileName);
			values.put("material_name", downloadTask.materialName);

			// materialID must be a decimal int string; a null or non-numeric value throws
			// NumberFormatException, which is caught below, so no row is written.
			values.put("material_id", Integer.parseInt(downloadTask.materialID));

			values.put("music_id", downloadTask.musicID);
			values.put("material_type", downloadTask.materialType);
			values.put("material_vercode", downloadTask.materialVerCode);
			values.put("material_price", downloadTask.materialPrice);
			values.put("material_paper", downloadTask.materialPaper);
			values.put("material_detail", downloadTask.materialDetail);
			values.put("material_pub_time", downloadTask.materialPubTime);
			values.put("material_is_new", downloadTask.materialIsNew);
			values.put("material_pic", downloadTask.materialPic);

			values.put("material_sort", downloadTask.materialSort);
			// item_list is read back only by getDownloadedMaterialItems, which puts it into the
			// title.
			values.put("item_list", downloadTask.itemList);

			values.put("filesize", downloadTask.fileSize);
			values.put("downlength", downloadTask.downloadLength);
			values.put("downstate", downloadTask.state);

			values.put("downstateheader", downloadTask.downloadstateHeader);
			values.put("is_first_url", downloadTask.isFirstUrl);
			values.put("log_id", downloadTask.logId);
			// The null check also changes the task itself, so later updateDownloadProgress or
			// findByGiphyId calls compare against the same "" that is stored.
			if (downloadTask.materialGiphyId == null) {
				downloadTask.materialGiphyId = "";
			}
			values.put("material_giphy", downloadTask.materialGiphyId);

			// replace is SQLite INSERT OR REPLACE: a row that clashes with an existing one on a
			// unique constraint of the table takes its place. "material_id" is only the
			// null-column hint used when values is empty, which it never is here.
			db.replace("filedownlog", "material_id", values);
			db.setTransactionSuccessful();
			if (db != null) {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Rewrites only the progress-related columns of an existing row. If no row matches, nothing
	 * changes and no row is inserted.
	 */
	public synchronized void updateDownloadProgress(DownloadTask task) {
		SQLiteDatabase db = null;
		try {
			db = helper.openWritableDatabase();
			db.beginTransaction();
			// With null turned into "", a task with a nonzero category and no giphy id matches the
			// rows saveDownload stored with "".
			if (task.materialGiphyId == null) {
				task.materialGiphyId = "";
			}
			// The key is chosen the same way loadAllByMaterialId picks entries for the app-wide id
			// list: materialID when category is 0, otherwise the giphy id. It is compared against
			// material_id or material_giphy to match.
			db.execSQL("update filedownlog set downlength=?, filesize=?, downstate=?,is_first_url=?,log_id=?, material_sort=? ,downstateheader=? where "
					+ (task.materialCategory == 0 ? "material_id" : "material_giphy") + "=?", new Object[] {
					task.downloadLength,
					task.fileSize,
					task.state,
					task.isFirstUrl,
					task.logId,
					task.materialSort,
					task.downloadstateHeader,
					task.materialCategory == 0 ? task.materialID
							: task.materialGiphyId });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Matches on material_id and returns the first matching row with fewer fields than the load
	 * methods. Price, paper, detail, publish time, is-new, picture, sort and giphy id are not read
	 * and keep DownloadTask's defaults. Returns null when no row matches or on error.
	 */
	public synchronized DownloadTask findByMaterialId(int materialid_searchid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.openReadableDatabase();
			db.beginTransaction();
			cursor = db.query("filedownlog", new String[] { "downpath",
					"savepath", "icon", "savename", "material_name",
					"material_id", "music_id", "material_type",
					"material_vercode", "filesize", "downlength", "downstate",
					"downstateheader", "is_first_url", "log_id" },
					"material_id = ?", new String[] { String
							.valueOf(materialid_searchid) }, null, null, null,
					null);
			DebugLog.logError("FileDownLoadDB", "cursor.getCount()"
					+ cursor.getCount());
			// An empty result commits and returns null; the finally block still closes the cursor
			// and the database.
			if (cursor.getCount() == 0) {
				db.setTransactionSuccessful();
				db.endTransaction();
				return null;
			}
			DownloadTask downloadTask = new DownloadTask();
			cursor.moveToFirst();
			downloadTask.zipUrl = cursor.getString(0);
			downloadTask.sFilePath = cursor.getString(1);
			downloadTask.materialIcon = cursor.getString(2);
			downloadTask.sFileName = cursor.getString(3);
			downloadTask.materialName = cursor.getString(4);
			downloadTask.materialID = cursor.getInt(5) + "";
			downloadTask.musicID = cursor.getInt(6);
			downloadTask.materialType = cursor.getInt(7);
			downloadTask.materialVerCode = cursor.getInt(8);
			downloadTask.fileSize = cursor.getInt(9);
			downloadTask.downloadLength = cursor.getInt(10);
			downloadTask.state = cursor.getInt(11);
			downloadTask.downloadstateHeader = cursor.getInt(12);
			downloadTask.isFirstUrl = cursor.getInt(13);
			downloadTask.logId = cursor.getString(14);
			db.setTransactionSuccessful();
			db.endTransaction();
			return downloadTask;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Works like findByMaterialId but matches on material_giphy and also reads the giphy id back,
	 * as "" when it is null or unreadable. Passing "" finds rows saved without a giphy id. A null
	 * argument makes the query throw, which is caught, so the method returns null.
	 */
	public synchronized DownloadTask findByGiphyId(String materialGiphyId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.openReadableDatabase();
			db.beginTransaction();
			cursor = db.query("filedownlog", new String[] { "downpath",
					"savepath", "icon", "savename", "material_name",
					"material_id", "music_id", "material_type",
					"material_vercode", "filesize", "downlength", "downstate",
					"downstateheader", "is_first_url", "log_id",
					"material_giphy" }, "material_giphy = ?",
					new String[] { materialGiphyId }, null, null, null, null);
			DebugLog.logError("FileDownLoadDB", "cursor.getCount()"
					+ cursor.getCount());
			if (cursor.getCount() == 0) {
				// The cursor is closed here and again in finally, where the second close sits in
				// its own try.
				cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				return null;
			}
			DownloadTask downloadTask = new DownloadTask();
			cursor.moveToFirst();
			downloadTask.zipUrl = cursor.getString(0);
			downloadTask.sFilePath = cursor.getString(1);
			downloadTask.materialIcon = cursor.getString(2);
			downloadTask.sFileName = cursor.getString(3);
			downloadTask.materialName = cursor.getString(4);
			downloadTask.materialID = cursor.getInt(5) + "";
			downloadTask.musicID = cursor.getInt(6);
			downloadTask.materialType = cursor.getInt(7);
			downloadTask.materialVerCode = cursor.getInt(8);
			downloadTask.fileSize = cursor.getInt(9);
			downloadTask.downloadLength = cursor.getInt(10);
			downloadTask.state = cursor.getInt(11);
			downloadTask.downloadstateHeader = cursor.getInt(12);
			downloadTask.isFirstUrl = cursor.getInt(13);
			downloadTask.logId = cursor.getString(14);

			try {
				downloadTask.materialGiphyId = cursor.getString(15);

			} catch (Exception e) {
				downloadTask.materialGiphyId = "";
				e.printStackTrace();
			}
			if (downloadTask.materialGiphyId == null) {
				downloadTask.materialGiphyId = "";
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			return downloadTask;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Deletes every row with this material id. Errors are swallowed without logging, so a failed
	 * delete gives no sign to the caller.
	 */
	public synchronized void deleteByMaterialId(int materialId) {
		SQLiteDatabase db = null;
		try {
			db = helper.openWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from filedownlog where material_id=?",
					new Object[] { materialId });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Deletes every row with this giphy id. Errors are swallowed without logging, as in
	 * deleteByMaterialId.
	 */
	public synchronized void deleteByGiphyId(String materialGiphyId) {
		SQLiteDatabase db = null;
		try {
			db = helper.openWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from filedownlog where material_giphy=?",
					new Object[] { materialGiphyId });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Builds MusicMaterial objects for finished rows (downstate 3) of one type, highest
	 * material_sort first. The setters do not follow the column names. material_sort goes to start
	 * time, material_type to sort index, material_vercode to category and material_pub_time to
	 * url. material_is_new goes to length, material_paper to description, material_detail to icon
	 * and material_pic to source path. Returns null on error.
	 */
	public synchronized List<MusicMaterial> getDownloadedMaterials(
			int materialType) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<MusicMaterial> materials = new ArrayList<MusicMaterial>();
		try {
			db = helper.openReadableDatabase();
			db.beginTransaction();

			String[] columns = new String[] { "material_sort", "material_id",
					"music_id", "icon", "material_name", "material_type",
					"material_vercode", "material_price", "material_pub_time",
					"material_is_new", "material_paper", "material_detail",
					"material_pic", "savepath" };
			cursor = db.query("filedownlog", columns,
					"material_type=? and downstate=? ", new String[] {
							materialType + "",
							"3" }, null, null,
					"material_sort desc", null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				MusicMaterial materail = new MusicMaterial();
				materail.setStartTime(cursor.getInt(0));
				materail.setId(cursor.getInt(1));
				materail.setMusicId(cursor.getInt(2));
				materail.setThumbnail(cursor.getString(3));
				materail.setFileName(cursor.getString(4));
				materail.setSortIndex(cursor.getInt(5));
				materail.setCategory(cursor.getInt(6));
				// The price is read as a float, while the load methods read the same column as a
				// double.
				materail.setPrice(cursor.getFloat(7));
				materail.setUrl(cursor.getString(8));
				materail.setLength(cursor.getInt(9));
				materail.setDescription(cursor.getString(10));
				materail.setIcon(cursor.getString(11));
				materail.setSourcePath(cursor.getString(12));

				// For types 4 and 7 the artist field holds an audio file path built from savepath
				// and the id. For example, savepath "/m" and id 42 give "/m/42material/audio.mp3".
				// Every other type gets "".
				if (materialType == 4
						|| materialType == 7) {
					materail.setArtist(cursor.getString(13) + File.separator
							+ materail.getId() + "material" + File.separator
							+ "audio.mp3");
				} else {
					materail.setArtist("");
				}

				materials.add(materail);
				cursor.moveToNext();
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			return materials;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the database is handed to helper.releaseDatabase, then closed in finally,
			// and the method returns null.
			helper.releaseDatabase(db);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}

		return null;
	}

	/**
	 * Uses the same filter and order as getDownloadedMaterials but reads columns by name and fills
	 * fewer fields. The artist gets the material's directory path with a trailing separator, and
	 * the title gets item_list. Unlike getDownloadedMaterials, an error yields an empty list,
	 * never null.
	 */
	public synchronized List<MusicMaterial> getDownloadedMaterialItems(
			int materialType) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<MusicMaterial> materials = new ArrayList<MusicMaterial>();
		try {
			db = helper.openReadableDatabase();
			db.beginTransaction();

			String[] columns = new String[] { "material_id", "music_id",
					"material_name", "icon", "material_type", "savepath",
					"item_list" };
			cursor = db.query("filedownlog", columns,
					"material_type=? and downstate=?", new String[] {
							materialType + "",
							"3" }, null, null,
					"material_sort desc", null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				MusicMaterial materail = new MusicMaterial();
				materail.setId(cursor.getInt(cursor
						.getColumnIndex("material_id")));
				materail.setMusicId(cursor.getInt(cursor
						.getColumnIndex("music_id")));
				materail.setFileName(cursor.getString(cursor
						.getColumnIndex("material_name")));
				materail.setThumbnail(cursor.getString(cursor
						.getColumnIndex("icon")));
				materail.setSortIndex(cursor.getInt(cursor
						.getColumnIndex("material_type")));
				// getId returns the value just set from material_id, so that setter must run
				// first. For example, savepath "/m" and id 42 give "/m/42material/".
				materail.setArtist(cursor.getString(cursor
						.getColumnIndex("savepath"))
						+ File.separator
						+ materail.getId()
						+ "material"
						+ File.separator);
				materail.setTitle(cursor.getString(cursor
						.getColumnIndex("item_list")));
				materials.add(materail);
				cursor.moveToNext();
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			return materials;
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing drops the rows read before the failure, so callers get either every row or
			// none.
			materials.clear();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}

		return materials;
	}

	/**
	 * Uses the same filter as loadDownloadedByGiphyId (nonempty giphy id and downstate 3) but
	 * returns a list in cursor order, so every row sharing a giphy id is kept. It also clears the
	 * app-wide id list without refilling it. Returns null on error.
	 */
	public synchronized List<DownloadTask> listDownloadedGiphys() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<DownloadTask> hashTable = new ArrayList<DownloadTask>();
		VideoEditorApplication.getInstance().getDownloadMaterialIds().clear();
		try {
			db = helper.openReadableDatabase();
			db.beginTransaction();
			cursor = db.query("filedownlog", new String[] { "downpath",
					"savepath", "icon", "savename", "material_name",
					"material_id", "music_id", "material_type",
					"material_vercode", "material_price", "material_paper",
					"material_detail", "material_pub_time", "material_is_new",
					"material_pic", "material_sort", "filesize", "downlength",
					"downstate", "downstateheader", "is_first_url", "log_id",
					"material_giphy" }, null, null, null, null, null, null);
			int count = cursor.getCount();

			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				String material_giphy = "";
				try {
					material_giphy = cursor.getString(22);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (material_giphy == null) {
					material_giphy = "";
				}

				if (!TextUtils.isEmpty(material_giphy)
						&& cursor.getInt(18) == 3) {
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.zipUrl = cursor.getString(0);
					downloadTask.sFilePath = cursor.getString(1);
					downloadTask.materialIcon = cursor.getString(2);
					downloadTask.sFileName = cursor.getString(3);
					downloadTask.materialName = cursor.getString(4);
					downloadTask.materialID = cursor.getInt(5) + "";

					downloadTask.musicID = cursor.getInt(6);
					downloadTask.materialType = cursor.getInt(7);
					downloadTask.materialVerCode = cursor.getInt(8);
					downloadTask.materialPrice = cursor.getDouble(9);
					downloadTask.materialPaper = cursor.getString(10);
					downloadTask.materialDetail = cursor.getString(11);
					downloadTask.materialPubTime = cursor.getString(12);
					downloadTask.materialIsNew = cursor.getInt(13);
					downloadTask.materialPic = cursor.getString(14);
					downloadTask.materialSort = cursor.getInt(15);

					downloadTask.fileSize = cursor.getInt(16);
					downloadTask.downloadLength = cursor.getInt(17);
					downloadTask.state = cursor.getInt(18);
					downloadTask.downloadstateHeader = cursor.getInt(19);
					downloadTask.isFirstUrl = cursor.getInt(20);
					downloadTask.logId = cursor.getString(21);
					downloadTask.materialGiphyId = material_giphy;

					if (downloadTask.state == 0 || downloadTask.state == -1) {
						downloadTask.state = 1;
					}
					hashTable.add(downloadTask);
				}
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return hashTable;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Returns one more than the highest material_sort among finished rows of the type. With no
	 * such row, max() is NULL, which the cursor reads as 0, giving 1; on error it returns 0. It
	 * runs without a transaction.
	 */
	public int getNextMaterialSort(int materialType) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int sort = 0;
		try {
			db = helper.openReadableDatabase();
			String sql = "select max(material_sort) from filedownlog where material_type=? and downstate=?";
			cursor = db.rawQuery(sql, new String[] { materialType + "",
					"3" });
			cursor.moveToFirst();
			int maxSort = cursor.getInt(0);
			sort = maxSort + 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}
		return sort;
	}

	/**
	 * Returns the largest material_id stored for the type, not that value plus one; saveDownload
	 * adds the one. It uses the caller's database when one is given and closes only a database it
	 * opened itself, so saveDownload's transaction stays open.
	 */
	public int getNextMaterialId(SQLiteDatabase db, int materialType) {
		Cursor cursor = null;
		int materialId = 0;
		boolean isNew = false;
		try {
			if (db == null) {
				isNew = true;
				db = helper.openReadableDatabase();
			}
			// The bound is joined into the SQL as the literal 2147483647, so a row whose id equals
			// Integer.MAX_VALUE is left out of the max.
			String sql = "select max(material_id) from filedownlog where material_type=? and material_id <"
					+ Integer.MAX_VALUE;
			cursor = db.rawQuery(sql, new String[] { materialType + "" });
			cursor.moveToFirst();

			// With no matching row, max() is NULL and reads as 0, the value the type 12 check
			// below looks for.
			materialId = cursor.getInt(0);
			cursor.close();

			if (db != null && isNew) {
				db.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// type 12 ids start at 1200000 when none is stored yet
			if (materialType == 12 && materialId == 0) {
				materialId=1200000;
			}
		}
		return materialId;
	}
}
