package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.ImageDetailGridAdapter;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.material.EditorChooseFragment;
import com.syvirel.lyricalvideomaker.tool.Album;
import com.syvirel.lyricalvideomaker.tool.ImageDetailInfo;
import com.syvirel.lyricalvideomaker.tool.ProgressWheel;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker: photos and clips are chosen (from the albums, or from another app through the
 * system picker), then "Next" opens the editor with them. When the editor itself asked for more
 * clips ("type" = "output"), the project goes back to it instead. An album tapped in the album
 * list (event 30 with its place in the list) opens as a grid of its photos and clips.
 */
public class EditorChooseActivityTab extends BaseActivity implements View.OnClickListener, EventListener {

	/** True while the picker was opened by the editor to add clips to its project. */
	public static boolean isFromChooseTab = false;
	/** The old editor's name for the same state. */
	public static boolean isAppendMode = false;
	/** Set when a clip shot with the camera was added and the editor still has to take it. */
	public static boolean cameraReturnPending = false;
	/** The old editor's name for the same state. */
	public static boolean cameraClipAdded = false;

	/** The request code EditorChooseFragment starts the system picker with. */
	public static final int REQUEST_SYSTEM_PICKER = 1001;
	static final int REQUEST_CAMERA = 1002;
	static final String EDITOR_ACTIVITY = "com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity";

	private String type;
	private String loadType;
	private String bottomShow;
	private String editorType;
	private int applyNewThemeId;
	/**
	 * The project the choice goes into: the editor's own when it asked for more clips, else a new
	 * one.
	 */
	MediaDatabase project;
	/** The photos and clips chosen here, in the order they were picked. */
	final ArrayList<String> chosenPaths = new ArrayList<String>();

	private ProgressWheel loadingView;
	private TextView countText;
	private View albumsView;
	private StickyGridHeadersGridView albumGrid;
	private ImageDetailGridAdapter albumAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorchoose_activity_tab);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		loadType = intent.getStringExtra("load_type");
		if (loadType == null) {
			loadType = "image/video";
		}
		bottomShow = intent.getStringExtra("bottom_show");
		editorType = intent.getStringExtra("editortype");
		applyNewThemeId = intent.getIntExtra("apply_new_theme_id", 0);
		project = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
		if (project == null) {
			project = new MediaDatabase();
		}
		isFromChooseTab = "output".equals(type);
		isAppendMode = isFromChooseTab;

		loadingView = (ProgressWheel) findViewById(R.id.pw_choose_loading);
		countText = (TextView) findViewById(R.id.tv_choose_count);
		findViewById(R.id.btn_choose_next).setOnClickListener(this);
		findViewById(R.id.btn_choose_camera).setOnClickListener(this);
		albumsView = findViewById(R.id.fl_choose_albums);
		albumGrid = (StickyGridHeadersGridView) findViewById(R.id.gv_choose_album_detail);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageDetailInfo info = albumAdapter.getDetailAt(position);
				// rotation -1 marks the blank cells that fill the last row
				if (info != null && info.rotation != -1) {
					addChosen(info.path);
				}
			}
		});
		EventCenter.getInstance().register(30, this);
		updateCount();
		if (savedInstanceState == null) {
			// filter 0 queries photos, 2 clips, 1 both
			int filterType = "image".equals(loadType) ? 0 : "video".equals(loadType) ? 2 : 1;
			getSupportFragmentManager().beginTransaction().add(R.id.fl_choose_albums,
					EditorChooseFragment.newInstance(loadType, filterType, editorType, bottomShow, false)).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.getInstance().unregister(30, this);
	}

	@Override
	public void onEvent(Event event) {
		if (event.getType() == 30) {
			showAlbum((Integer) event.getData());
		}
	}

	/** The albums the album list shows for this load type, as it keeps them in MainActivity. */
	private List<Album> albums() {
		if ("video".equals(loadType)) {
			return MainActivity.itemsSecondary;
		} else if ("image".equals(loadType)) {
			return MainActivity.itemsTertiary;
		}
		return MainActivity.itemsPrimary;
	}

	/** Shows the photos and clips of the album at that place of the album list. */
	void showAlbum(int position) {
		List<Album> albums = albums();
		if (albums == null || position < 0 || position >= albums.size()) {
			return;
		}
		Album album = albums.get(position);
		albumAdapter = new ImageDetailGridAdapter(this, album, editorType);
		albumAdapter.setDetails(album.images);
		albumGrid.setAdapter(albumAdapter);
		albumsView.setVisibility(View.GONE);
		albumGrid.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back from an album's grid returns to the album list.
		if (albumGrid.getVisibility() == View.VISIBLE) {
			albumGrid.setVisibility(View.GONE);
			albumsView.setVisibility(View.VISIBLE);
			return;
		}
		super.onBackPressed();
	}

	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a photo or clip to the project (a second pick of the same file is ignored); a file the
	 * project can't take gets the editor's tip for it.
	 */
	public void addChosen(String path) {
		if (path == null || chosenPaths.contains(path)) {
			return;
		}
		int result = project.addClip(path, loadType, true);
		if (result == MediaDatabase.ADD_OK) {
			chosenPaths.add(path);
			updateCount();
		} else if (result == MediaDatabase.ADD_TOO_BIG) {
			Toast.makeText(this, R.string.too_big_video, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.unregnizeformat, Toast.LENGTH_SHORT).show();
		}
	}

	private void updateCount() {
		countText.setText(getString(R.string.choose_selected_count, chosenPaths.size()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_choose_next) {
			if (chosenPaths.isEmpty()) {
				Toast.makeText(this, R.string.choose_nothing_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			openEditor();
		} else if (v.getId() == R.id.btn_choose_camera) {
			startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA);
		}
	}

	/** Hands the project to the editor: back to it when it asked, else a new editor. */
	void openEditor() {
		project.load_type = loadType;
		Intent intent = new Intent();
		intent.putExtra("serializableImgData", project);
		intent.putExtra("load_type", loadType);
		intent.putExtra("editortype", editorType);
		if (isFromChooseTab) {
			intent.putExtra("isEditorToChooseToEditor", true);
			setResult(RESULT_OK, intent);
		} else {
			intent.setClassName(this, EDITOR_ACTIVITY);
			intent.putExtra("is_from_editor_choose", false);
			intent.putExtra("apply_new_theme_id", applyNewThemeId);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// The photos and clips taken join the choice as camera clips, for the editor to take.
			ArrayList<String> taken = data.getStringArrayListExtra(CameraActivity.EXTRA_CAPTURED);
			for (String path : taken) {
				addChosen(path);
			}
			for (MediaClip clip : project.getClipArray()) {
				clip.isCameraClip |= taken.contains(clip.path);
			}
			if (!taken.isEmpty()) {
				cameraReturnPending = cameraClipAdded = true;
			}
			return;
		}
		if (requestCode != REQUEST_SYSTEM_PICKER || resultCode != RESULT_OK || data == null) {
			return;
		}
		ClipData clips = data.getClipData();
		if (clips != null) {
			for (int i = 0; i < clips.getItemCount(); i++) {
				addChosen(pathOf(clips.getItemAt(i).getUri()));
			}
		} else {
			addChosen(pathOf(data.getData()));
		}
	}

	/** The file behind a picked Uri: a file Uri's path, or the media store's data column. */
	private String pathOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
