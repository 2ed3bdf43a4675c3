/*
 * Stores and restores editor drafts as Java-serialized DraftBoxEntity files in a draft directory
 * on external storage, with a second lookup directory under the legacy app dir and a backup copy
 * made on each load that finds a file. Handler state (the current entity, the project draft name
 * and the last saved path) is filled through setDraftBoxData and setProjectDraftName, used by
 * saveDraftBoxData to name and write the file, and cleared by init at begin, end and reset. Reads
 * go through getDraftBoxDataFullPath with a class-restricting stream, after which getDraftBoxData
 * drops clips and sounds whose files are gone. draftSerialToJson, at most once per handler, lists
 * drafts on a background thread through loadDate, converts each unfinished one and hands a new
 * entity to DraftBoxManager.
 */
package org.dradelor.videoeditor.database;

import android.os.Environment;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.model.FxFilterEntity;
import com.syvirel.lyricalvideomaker.model.FxTransEntity;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dradelor.videoeditor.draft.DraftBoxManager;

public class DraftBoxHandler {
	
	/**
	 * Returns true when the path is null or no file exists there, so callers cannot tell a
	 * deletion from nothing to delete; false comes only from a failed File.delete.
	 */
	public boolean deleteDraftBoxDataFullPath(String fullPath) {
		boolean result=true;
		if(fullPath==null)
			return true;
		File file=new File(fullPath);
		if(file.exists()){
			result = file.delete();
		}
		return result;
	}

	public static String getDraftBoxExt() {
		return DRAFTBOX_DIR_EXT;
	}

	public static String getDraftBoxDirPath() {
		// Each directory getter builds storage root + app dir + subpath + separator, so a name is
		// appended directly, e.g. getDraftBoxDirPath()+"a"+".xvid" ends in
		// "workspace/DraftBox/a.xvid".
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+StoragePaths.appDir+DRAFTBOX_DIR_PATH+File.separator;
		return path;
	}
	public static String getDraftBoxDirPathBackup() {
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+StoragePaths.appDir+DRAFTBOX_DIR_PATH_BACKUP+File.separator;
		return path;
	}
	public static String getDraftBoxDirPathHist() {
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+StoragePaths.legacyAppDir+DRAFTBOX_DIR_PATH+File.separator;
		// Only this getter creates its directory; the main one is created by saveDraftBoxData
		// before writing.
		FileUtils.ensureDir(path);
		return path;
	}
	
	/**
	 * Begin and end both just clear the handler state, so no entity, name or last path carries
	 * over between save sessions.
	 */
	public void setSaveDraftBoxBegin() {
		init();
	}

	public void setSaveDraftBoxEnd() {
		init();
	}

	public void deleteDraftBoxAfterExport() {
		setSaveDraftBoxEnd();
	}

	/** A new project starts: no draft is continued. */
	public void resetDraft() {
		init();
		// Clearing the manager's current draft keeps saveDraft from continuing an earlier draft.
		VideoEditorApplication.getInstance().getDraftBoxManager().clearCurrentDraft();
	}

	public void reset() {
		resetDraft();
	}

	/**
	 * The editor's save goes to the draft box; a draft the editor was opened with (set through
	 * setDraftBoxEntity) is the one updated.
	 */
	public boolean saveDraft(MediaDatabase editorProject) {
		DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
		// The handler's entity becomes the manager's current draft only when the manager has none
		// and the entity came from a file (filePath set); otherwise the manager's own state
		// decides what saveDraft updates.
		if (manager.getCurrentDraft() == null && draftBoxEntity != null && draftBoxEntity.filePath != null) {
			manager.setCurrentDraft(draftBoxEntity);
		}
		return manager.saveDraft(editorProject);
	}
    
	/**
	 * Resets the three fields that tie this handler to one draft; the file lists and
	 * isSerialToJson are left as they are.
	 */
	private void init() {
		draftBoxEntity=null;
		lastSaveFullPath=null;
		projectDraftName=null;
	}
	
	/*put the analyzed data into the DraftBox */
	public void setDraftBoxData(DraftBoxEntity draftEntity) {
		draftBoxEntity=draftEntity;
	}
	/**
	 * An existing entity is reused, so a draft loaded earlier is updated rather than replaced.
	 * With isNewOpgl all three parts are set as given, nulls included, and editorProject must be
	 * non-null; otherwise only non-null parts overwrite, so older parts survive. Either way the
	 * editor project ends up marked isDraftNewOpgl and isDraftMultEditor.
	 */
	public void setDraftBoxData(MediaDatabase editorProject,ProjectDatabase trimProject,SerializeEditData trimProjectSerial,boolean isNewOpengl) {		
		if (draftBoxEntity==null) {
			draftBoxEntity=new DraftBoxEntity();
		}
			if(isNewOpengl) {				
				editorProject.isDraftNewOpgl=true;
				if (!editorProject.isDraftMultEditor) {
					editorProject.isDraftMultEditor=true;
				}
				draftBoxEntity.setPreviewProjectDatabase(editorProject);
				draftBoxEntity.setAddProjectDatabase(trimProject);
				draftBoxEntity.setTrimProjectDatabase(trimProjectSerial);
			}else {
				if (editorProject!=null) {
					if (!editorProject.isDraftMultEditor) {
						editorProject.isDraftMultEditor=true;
					}
					editorProject.isDraftNewOpgl=true;
					draftBoxEntity.setPreviewProjectDatabase(editorProject);					
				}
				if (trimProject!=null) {
					draftBoxEntity.setAddProjectDatabase(trimProject);
				}				
				if (trimProjectSerial!=null) {
					draftBoxEntity.setTrimProjectDatabase(trimProjectSerial);
				}
			}
	}
	
	/*to get data, may return null*/
	public DraftBoxEntity getDraftBoxData(String draftName,boolean isFullname) {
		// A null name falls back to projectDraftName, and null is returned when that is unset too.
		// The main dir is tried first; if nothing loads and the name lacks the extension, the hist
		// dir is tried with the extension added, while a full name is not retried there.
		if (draftName==null) {
			if (projectDraftName!=null) {
				draftName=projectDraftName;				
			}else {
				return null;				
			}			
		}
		
		String fullPath=getDraftBoxDirPath()+draftName;
		if (!isFullname) {
			fullPath+=DRAFTBOX_DIR_EXT;
		}
		
		DraftBoxEntity getDraftBoxPreviewEntity=getDraftBoxDataFullPath(fullPath);
		
		if (getDraftBoxPreviewEntity==null) {			
			fullPath=getDraftBoxDirPathHist()+draftName;
			if (!isFullname) {
				fullPath+=DRAFTBOX_DIR_EXT;				
				getDraftBoxPreviewEntity=getDraftBoxDataFullPath(fullPath);
			}
		}
		//Check the files,Automatically remove files that don't exist..
		if (getDraftBoxPreviewEntity != null) {
			// Filtering changes only the loaded object in memory; the file itself changes only
			// through the delete below or a later save.
			MediaDatabase editorClips=getDraftBoxPreviewEntity.getPreviewProjectDatabase();
			if (editorClips!=null) {
				ArrayList<MediaClip> clips=editorClips.getClipArray();
				ArrayList<MediaClip> clipsNeed=new ArrayList<MediaClip>();
				// An empty clip list yields null but, unlike the no-existing-clips case below, the
				// file is kept.
				if (clips==null||clips.size()<=0) {
					return null;
				}
				
				for (int i = 0; i < clips.size(); i++) {
					MediaClip mediaClip = clips.get(i);
					if (FileUtils.fileExists(mediaClip.path)) {
						// index keeps the clip's position in the saved list, so clips 0, 1, 2 with
						// 1 missing keep indices 0 and 2; the conversion in draftSerialToJson
						// reads it.
						mediaClip.index=i;
						clipsNeed.add(mediaClip);
					}
				}
				
				if (editorClips.getSoundList()!=null) {
					ArrayList<SoundEntity> sounds=new  ArrayList<SoundEntity>();
					for (SoundEntity soundEntity : editorClips.getSoundList()) {
						if (FileUtils.fileExists(soundEntity.path)) {
							sounds.add(soundEntity);
						}
					}
					editorClips.setSoundList(sounds);
				}
				
				if (editorClips.getVoiceList()!=null) {
					ArrayList<SoundEntity> sounds=new  ArrayList<SoundEntity>();
					for (SoundEntity soundEntity : editorClips.getVoiceList()) {
						if (FileUtils.fileExists(soundEntity.path)) {
							sounds.add(soundEntity);
						}
					}				
					editorClips.setVoiceList(sounds);
				}
				// when there is no file , directly delete the draft
				if (clipsNeed.size()==0) {
					// fullPath is the path last tried, which is the hist path when the main lookup
					// found nothing.
					FileUtils.deleteFile(fullPath);
					return null;
				}else {
					editorClips.setClipArray(clipsNeed);
				}				
			}
			
			//backup DraftBox file
			FileUtils.copyToDir(fullPath, getDraftBoxDirPathBackup());
		}
		
		return getDraftBoxPreviewEntity;
	}
	
	/*to delete data*/
	public boolean deleteDraftBoxData(String draftName,boolean isFullname) {
		// Only the main draft dir is touched, never the hist one.
		if (draftName==null) {
			return false;
		}
		String fullPath=getDraftBoxDirPath()+draftName;
		
		if (!isFullname) {
			fullPath+=DRAFTBOX_DIR_EXT;
		}
		return deleteDraftBoxDataFullPath(fullPath);
	}

	//save existing DraftBoxData,give the name
	public boolean saveDraftBoxData(String draftName,boolean isForce,boolean isFullname) {
		// create DraftBox Dir.
		String dirPath = getDraftBoxDirPath();
		FileUtils.ensureDir(dirPath);

		// An explicit name is used as given; otherwise the project draft name (forced) or
		// "AutoDraft" is used, and in both of those cases the extension is always appended.
		String currentName = "";
		long time = 0;
		//use the input name
		if (draftName != null && draftName.length() > 0) {
			currentName += draftName;
		}else{
			if (projectDraftName!=null) {
				currentName += projectDraftName;
				// A project name maps to a fixed file, so forcing skips the time suffix and the
				// delete of the previous save.
				isForce=true;
			}else {
				currentName += AUTO_SAVE_DRAFT_NAME;
			}
			isFullname=false;
		}
		
		// whether to generate a new name
		if (!isForce) {
			// Unforced saves get "_" plus a formatted time: the entity's own time when set, else
			// now, e.g. name "A" gives "A_"+formatTime(t,false)+".xvid".
			if (draftBoxEntity.getTime()==0) {
				time = TimeUtil.currentTime();
				currentName += "_" + TimeUtil.formatTime(time, false);
			}else {
				currentName += "_" + TimeUtil.formatTime(draftBoxEntity.getTime(), false);
				// Stored before the extension is added, so when isFullname is false it differs
				// from fullPath and the check at the end deletes this path and then records
				// fullPath.
				lastSaveFullPath=dirPath+currentName;
			}

		}
		String fullPath=dirPath + currentName; 
		if (!isFullname) {
			fullPath+= DRAFTBOX_DIR_EXT;
		}
		// time is nonzero only on an unforced save of an entity without a time, so a forced save
		// leaves the entity's time at 0.
		if (draftBoxEntity!=null&&draftBoxEntity.getTime()==0) {
			draftBoxEntity.setTime(time);
		}
		// showtime records every save moment, while time keeps the first one.
		draftBoxEntity.setShowtime(TimeUtil.currentTime());
		draftBoxEntity.setPath(fullPath);
		boolean result = saveDraftBoxDataFullPath(fullPath);
		// The first successful save becomes the last path.
		if (result&&lastSaveFullPath==null) {
			lastSaveFullPath=fullPath;
		}
		// On unforced saves under a new name the earlier file is deleted, so only the newest
		// timestamped copy remains; forced saves leave older files alone.
		if (result&&!isForce&&lastSaveFullPath!=null&&!lastSaveFullPath.equalsIgnoreCase(fullPath)) {
			deleteDraftBoxDataFullPath(lastSaveFullPath);
			lastSaveFullPath=fullPath;
		}
		return result;
	}
	
	/* Save the draftBoxEntity*/
	private boolean saveDraftBoxDataFullPath(String fullpath) {
		// Returns false without writing when there is no entity or path; the stream opens in
		// overwrite mode, so a file at the path is replaced.
		boolean result=true;
		if(draftBoxEntity==null||fullpath==null)
			return false;
		
		try
		{
		     long start=System.currentTimeMillis();
			 FileOutputStream fos= new FileOutputStream(fullpath, false);		    
			 ObjectOutputStream oos= new ObjectOutputStream(fos);
			 
			 oos.writeObject(draftBoxEntity);
			 fos.flush();
			 // Closing oos flushes its own buffer into fos and closes fos as well.
			 oos.close();
			 fos.close();
			 DebugLog.logDebug("DraftBoxEntity","saveDraftBoxDataFullPath: "+(System.currentTimeMillis()-start));
		}catch(IOException e)
		{
			 // Any exception is printed and reported as false; a partly written file can stay on
			 // disk, since the stream truncated it on open.
			 e.printStackTrace();
			 result=false;
		}catch(Exception ee){
			ee.printStackTrace();
			result=false;
		}
		return result;
	}
	
	/**
	 * Returns null for a null path, a missing file or any read or cast failure, including a class
	 * refused by DraftObjectInputStream.
	 */
	public DraftBoxEntity getDraftBoxDataFullPath(String fullPath) {
		if(fullPath==null)
			return null;
		
		File file=new File(fullPath);
		if(!file.exists())
			return null;
				
		DraftBoxEntity draft=null;
		try
		{
			long start=System.currentTimeMillis();
			FileInputStream fis=new  FileInputStream(fullPath);
			// Classes are checked as each one is read, so a file naming any other class fails with
			// InvalidClassException and yields null.
			ObjectInputStream ois=new  DraftObjectInputStream(fis);
			draft=(DraftBoxEntity)ois.readObject();
			ois.close();
			fis.close();
			DebugLog.logDebug("DraftBoxEntity",fullPath);
			DebugLog.logDebug("DraftBoxEntity","getDraftBoxDataFullPath: "+(System.currentTimeMillis()-start));
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return draft;
	}

	/** Reads a draft file back: only the draft's own classes, their enums, strings and lists are made from it. */
	static class DraftObjectInputStream extends ObjectInputStream {
		DraftObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// Strips array markers so an array is checked by its element type: "[Lcom.x.Y;"
			// becomes "com.x.Y" and "[[I" becomes "I".
			String name=desc.getName().replaceFirst("^\\[+L?", "").replace(";", "");
			// Single-letter names (primitive array elements) pass; otherwise only the database and
			// model package prefixes, String, ArrayList and Enum resolve.
			if (name.length()>1&&!name.startsWith("org.dradelor.videoeditor.database.")&&!name.startsWith("com.syvirel.lyricalvideomaker.model.")
					&&!name.equals("java.lang.String")&&!name.equals("java.util.ArrayList")&&!name.equals("java.lang.Enum")) {
				throw new InvalidClassException(desc.getName(), "not part of a draft");
			}
			return super.resolveClass(desc);
		}
	}

	public void setProjectDraftName(String projectDraftName ) {
		this.projectDraftName =projectDraftName;
	}
	public String getProjectDraftName() {
		return projectDraftName;
	}

	public void setDraftBoxEntity(DraftBoxEntity draftBoxEntity) {
		this.draftBoxEntity=draftBoxEntity;
	}
	
	public DraftBoxEntity getDraftBoxEntity() {
		return draftBoxEntity;
	}
	
	private void getDraftBoxAllFilesInfo() {
		// Both lists are cleared, then refilled from the main dir only.
		filePathList.clear();
		fileNameList.clear();
		String pathDraftBox=getDraftBoxDirPath();
		FileUtils.collectFiles(filePathList, fileNameList, pathDraftBox, true);
	}
	private void getDraftBoxAllFilesInfoHist() {
		// Appends the hist dir's files to the same lists without clearing them.
		String pathDraftBox=getDraftBoxDirPathHist();
		FileUtils.collectFiles(filePathList, fileNameList, pathDraftBox, true);
	}
		
	/**
	 * Removes in place every name not ending in ".xvid"; null or empty lists are left as they are.
	 */
	private void filterDraftBoxFile(ArrayList<String> collectFileList) {		
		if (collectFileList!=null&&collectFileList.size()>0) {
			for (Iterator<String> iterator = collectFileList.iterator(); iterator.hasNext();) {
				String string = iterator.next();
				if (!string.endsWith(DRAFTBOX_FILE_EXT)) {
					iterator.remove();
				}				
			}
		}
	}
	
	/**
	 * Without refresh the names from the last scan are filtered and returned; the returned list is
	 * the handler's own field, and filePathList is not filtered.
	 */
	public ArrayList<String> getDraftBoxAllFilesName(boolean needRefresh) {
		if (needRefresh) {
			getDraftBoxAllFilesInfo();
		}
		// Keep only draft files
		filterDraftBoxFile(fileNameList);
		return fileNameList;
	}
	
	/**
	 * Each name from the last scan is loaded with isFullname true, so it is read from the main
	 * dir, filtered and backed up; names that do not load are skipped.
	 */
	public ArrayList<DraftBoxEntity> getdDraftBoxEntities() {
		ArrayList<DraftBoxEntity> draftBoxEntityList=new ArrayList<DraftBoxEntity>();
		for (String fileName : fileNameList) {
			DraftBoxEntity getDraftBoxEntity = getDraftBoxData(fileName, true);
			if (getDraftBoxEntity!=null) {
				draftBoxEntityList.add(getDraftBoxEntity);
			}
		}
		return draftBoxEntityList;
	}
	
	private final boolean DRAFTBOX_ALWAYS_SAVE_LAST_WORKS = true;
	private static final String DRAFTBOX_DIR = "DraftBox";
	private static final String DRAFTBOX_DIR_PATH ="workspace/"+ DRAFTBOX_DIR;
	private static final String DRAFTBOX_DIR_PATH_BACKUP ="workspace/"+ DRAFTBOX_DIR+"Backup";
	private static final String DRAFTBOX_FILE_EXT =".xvid";
	private final boolean DRAFTBOX_ONLY_SAVE_ONE_WORKS=false;
	/**
	 * Path of the last unforced save, deleted when the next unforced save picks a different name.
	 */
	private String lastSaveFullPath=null;
	private final String AUTO_SAVE_DRAFT_NAME = "AutoDraft";
	private final String SOLE_SAVE_DRAFT_NAME = "SoleEditorWorks";  

	/**
	 * Appended to names whenever isFullname is false.
	 */
	private static final String DRAFTBOX_DIR_EXT=DRAFTBOX_FILE_EXT;	
	/**
	 * The draft this handler writes; saveDraftBoxData expects it to be set.
	 */
	private DraftBoxEntity draftBoxEntity=null;
	private String projectDraftName=null;
	private ArrayList<String> filePathList = new ArrayList<String>();
	private ArrayList<String> fileNameList = new ArrayList<String>();
	

	public DraftBoxHandler() {
		super();
		init();
	}

	/**
	 * Set on the first call of draftSerialToJson and never cleared.
	 */
	private boolean isSerialToJson=false;
	
	/**
	 * Returns at once; the work runs on a new thread. The manager first imports draft files, then,
	 * if the main dir exists, loadDate lists drafts and the first FxConfig.maxDraftCount results
	 * are converted and saved through saveNewDraft.
	 */
	public void draftSerialToJson() {
		if (isSerialToJson) {
			return;
		}		
		isSerialToJson=true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
				manager.importDraftFiles();
				
				File file=new File(getDraftBoxDirPath());
				if (file.exists()) {
					loadDate(new IoConstants.ResultCallback() {

						@Override
						public void onSuccess(Object resultObject) {
							List result = (List) resultObject;

							if(result!=null){
								DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
								for(int i=0;i<result.size();i++){
									if(i< FxConfig.maxDraftCount){
										DraftBoxEntity draft = (DraftBoxEntity) result.get(i);
										MediaDatabase editorProject = draft.getPreviewProjectDatabase();
										//Mark the project as an unfinished draft
										editorProject.isComplete=false;
										editorProject.isDraft = true;
										try {
											ArrayList<MediaClip> clips = editorProject.getClipArray();
											if(clips != null){
												int clipCount=clips.size();
												// Start of the current clip on the project timeline
												// in ms, built from clip durations plus, for image
												// clips after the first that have a transition, the
												// transition length, e.g. 0.5 s adds 500.
												int curTimeMax=0;
												FxTransEntityNew updataTrans=new FxTransEntityNew();
												for(int mi = 0; mi < clipCount; mi++) {
													MediaClip currentMediaClip = clips.get(mi);
													if (currentMediaClip.index>0) {
														if (currentMediaClip.mediaType==VideoEditData.IMAGE_TYPE&&currentMediaClip.fxTransEntityNew.transId>0) {
															curTimeMax+=(int)(currentMediaClip.fxTransEntityNew.duration*1000);
														}													
													}
													// Drafts not marked isDraftNewOpgl get each image's
													// real size and rotation from its file, flag their
													// texts isNotOpgl and receive one transition object
													// shared by all their clips.
													if (!editorProject.isDraftNewOpgl) {
														if (currentMediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
															int[] imageInfo = BitmapRotator.getImageInfo(currentMediaClip.path);
															currentMediaClip.video_w_real=imageInfo[0];
															currentMediaClip.video_h_real=imageInfo[1];
															currentMediaClip.video_rotate=imageInfo[2];
														}
														currentMediaClip.fxTransEntityNew=updataTrans;
														if(currentMediaClip.getTextList() != null){
															List<TextEntity> text = currentMediaClip.getTextList();
															
															for(TextEntity e : text){
																e.isNotOpgl=true;
															}
														}
													}
													
													if (currentMediaClip.fxFilterEntity==null) {
														currentMediaClip.fxFilterEntity=new FxFilterEntity();
													}
													
													// Drafts not marked isDraftMultEditor keep texts,
													// stickers and voices per clip; these move into the
													// project's lists, offset by curTimeMax, and the
													// clip lists are then cleared.
													if (!editorProject.isDraftMultEditor) {
														//Move the clip's texts into the MediaDatabase
														if(currentMediaClip.textList!=null)
														{
															List<TextEntity> text = null;
															text = currentMediaClip.getTextList();
															for(TextEntity e : text){
																DebugLog.logDebug("ShotsFragment","TextEntity start_time: "+e.start_time+" | end_time: "+e.end_time);
																// Texts under 500 ms are dropped. E.g. start_time
																// 1000, end_time 3000, curTimeMax 4000 gives
																// startTime 5.0 s, endTime 6.999 s and
																// gVideoStartTime 5000.
																if (e.end_time-e.start_time>=500) {
																	e.startTime=(e.start_time+curTimeMax)/1000.f;
																	e.endTime=(e.end_time+curTimeMax)/1000.f-0.001f;
																	e.gVideoStartTime=(int)(e.startTime*1000);
																	e.gVideoEndTime=(int) (e.endTime*1000);
																	e.config_offset_x = e.offset_x;
																	e.config_offset_y = e.offset_y;
																	e.config_size = e.size;
																	editorProject.getTextList().add(e);
																}
															}
															currentMediaClip.textList=null;
														}
														if(currentMediaClip.stickerList!=null)
														{
															List<FxStickerEntity> stcik = null;
															stcik = currentMediaClip.getStickerList();
															
															for(FxStickerEntity e : stcik){
																DebugLog.logInfo("ShotsFragment","FxStickerEntity start_time: "+e.startTime+" | end_time: "+e.endTime);
																// Sticker times are in seconds; ones under 0.5 s are
																// skipped, e.g. 1.0 to 2.0 with curTimeMax 4000
																// becomes 5.0 to 5.999.
																if (e.endTime-e.startTime<0.5f) {
																	continue;
																}
																e.startTime=(curTimeMax/1000.f)+e.startTime;
																e.endTime=(curTimeMax/1000.f)+e.endTime-0.001f;
																e.gVideoStartTime=(int)(e.startTime*1000);
																e.gVideoEndTime=(int) (e.endTime*1000);
																e.configStickerPosX=e.stickerPosX;
																e.configStickerPosY=e.stickerPosY;
																e.configStickerWidth=e.stickerWidth;
																e.configStickerHeight=e.stickerHeight;
																editorProject.getStickerList().add(e);
															}
															currentMediaClip.stickerList=null;
														}
														
														if(currentMediaClip.voiceList!=null)
														{
															if (editorProject.getVoiceList()==null) {
																editorProject.setVoiceList(new ArrayList<SoundEntity>());
															}
															List<VoiceEntity> voice = null;
															voice = currentMediaClip.getVoiceList();
															 
															for(VoiceEntity e : voice){
																DebugLog.logDebug("ShotsFragment","VoiceEntity starttime: "+e.starttime+" | endtime: "+e.endtime);
																//Move the clip's voice track into the project's voice list
																if (!FileUtils.fileExists(e.path)) {
																	continue;
																}
																// Voices whose file is gone or shorter than 500 ms
																// are skipped; the rest lose one ms from endtime and
																// get volume f_voice*100 as an int.
																if (e.endtime-e.starttime<500) {
																	continue;
																}
																e.endtime--;
																SoundEntity soundEntity=SoundEntity.createSoundEntity("",e.path,curTimeMax+e.starttime,curTimeMax+e.starttime,curTimeMax+e.endtime,e.endtime,true,(int) (currentMediaClip.f_voice*100));
																soundEntity.gVideoStartTime=curTimeMax+e.starttime;
																soundEntity.gVideoEndTime=curTimeMax+e.endtime;
																editorProject.addVoiceEntity(soundEntity);
															 }
															currentMediaClip.voiceList=null;
														}
													}
													// The timeline advances only after the clip's items
													// are placed, so they are offset from the clip's
													// start.
													curTimeMax+=currentMediaClip.getClipDuration();
												}
												//Set the editor music loop 
												if (!editorProject.isDraftMultEditor&&editorProject.getSoundList()!=null&&editorProject.getSoundList().size() == 1) {
													SoundEntity soundEntity=editorProject.getSoundList().get(0);
													// A single background sound with no timeline end and
													// at least 500 ms is placed from 0: a looping one
													// spans the whole project (curTimeMax), otherwise
													// its own length, e.g. 2000 to 8000 gives 6000;
													// isLoop is then set true.
													if (soundEntity.gVideoEndTime==0&&soundEntity.end_time-soundEntity.start_time>=500) {
														DebugLog.logInfo("ShotsFragment","SoundEntity start_time: "+soundEntity.start_time+" | end_time: "+soundEntity.end_time);
														soundEntity.gVideoStartTime=0;
														if (soundEntity.isLoop) {
															soundEntity.gVideoEndTime=curTimeMax;
														}else {
															soundEntity.gVideoEndTime=soundEntity.end_time-soundEntity.start_time;
														}
														soundEntity.end_time=soundEntity.end_time;
														soundEntity.start_time=soundEntity.start_time;
														soundEntity.isLoop=true;
													}
												}
											}
										} catch (Exception e) {
											// Any exception returns from onSuccess, so the
											// remaining drafts in the list are not converted.
											e.printStackTrace(); 
											return;
										}
										DraftBoxEntity newDraft = new DraftBoxEntity();
										// getDraftBoxData returns a draft with a project only when
										// it kept at least one existing clip, so the first clip is
										// there.
										newDraft.showPicPath = editorProject.getClipArray().get(0).path;
										newDraft.editorTime = draft.getTime();
										newDraft.showTime = draft.getShowtime();
										newDraft.previewProjectDatabase = editorProject;
										manager.saveNewDraft(newDraft);
									}
								}
							}
						}

						@Override
						public void onFailed(String errorCode) {
							DebugLog.logError("ShotsFragment", errorCode);
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Scans the main dir afresh and walks names from last to first, loading each through the
	 * application's handler by setting its project draft name and passing null. That handler's
	 * projectDraftName stays at the last name processed. Only drafts with a project, a nonzero
	 * time and isComplete false are returned, through the callback on the calling thread; any
	 * exception gives onFailed("ERROR").
	 */
	public void loadDate(IoConstants.ResultCallback resultCallback) {
		try {
			List<DraftBoxEntity> resultDraftBoxEntities = new ArrayList<DraftBoxEntity>();
			DraftBoxHandler draftBoxHandler = VideoEditorApplication.getInstance().getDraftBoxHandler();
			
			List<String> fileNames = getDraftBoxAllFilesName(true);
			
			if (fileNames != null && fileNames.size() > 0) {
				for (int i = fileNames.size() - 1; i >= 0; i--) {
					String fileName = fileNames.get(i);
					// getDraftBoxData(null, false) appends the extension to this base name again.
					draftBoxHandler.setProjectDraftName(FileUtils.getBaseName(fileName));
					DraftBoxEntity draft = draftBoxHandler.getDraftBoxData(null, false);
					if (draft != null) {
						MediaDatabase project = draft.getPreviewProjectDatabase();

						if (project != null)
							if (draft.getTime() > 0) {
								if(project.isComplete){
									continue;
								}
								MediaDatabase getPreviewProjectDatabase = draft.getPreviewProjectDatabase();
								// Drafts marked isDraftNewOpgl but not yet isNotMixFx get a new
								// transition per clip holding the old transition's index and id
								// (defaults when none); isNotMixFx marks this only in memory.
								if (!draft.isNotMixFx&&getPreviewProjectDatabase.isDraftNewOpgl) {
									
									try {
										DebugLog.logInfo("ShotsFragment","draftBoxEntity.isNotMixFx:"+draft.isNotMixFx);
										
										ArrayList<MediaClip> clips = getPreviewProjectDatabase.getClipArray();
										if (clips != null) {
											for (int j = 0, count = clips.size(); j < count; j++) {
												MediaClip clip = clips.get(j);
												FxTransEntityNew trans=new FxTransEntityNew();
												if (clip.fxTransEntity!=null) {
													FxTransEntity oldTrans = clip.fxTransEntity;
													trans.index=oldTrans.index;
													trans.transId=oldTrans.transId;
												}												
												clip.fxTransEntityNew=trans;
											}
										}
										
										draft.isNotMixFx=true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The draft is added even when the conversion above threw.
								resultDraftBoxEntities.add(draft);
							}
					
					}
				}
			}
			resultCallback.onSuccess(resultDraftBoxEntities);
		} catch (Exception e) {
            e.printStackTrace();
			resultCallback.onFailed("ERROR");
		}
	}
}
