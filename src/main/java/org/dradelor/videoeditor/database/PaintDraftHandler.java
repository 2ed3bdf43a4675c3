/*
 * Stores paint drafts as serialized PaintDraftEntity objects in a PaintDraftBox folder under the
 * app's external-storage workspace. A single current entity is kept in the handler: the save path
 * fills it and writes it to draft<name>.xvid, and setSavePaintDraftEnd clears it. Listing takes
 * two calls in order: getPaintDraftAllFilesName(true) rescans the folder into the shared name list
 * and keeps only .xvid names, then getPaintDraftEntities loads each of them. Loading a draft also
 * deletes any draft whose referenced files are incomplete and discards it.
 */
package org.dradelor.videoeditor.database;

import android.os.Environment;

import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class PaintDraftHandler {
    private final boolean PAINTDRAFT_ONLY_SAVE_ONE_WORKS = false;

    /**
     * The entity that savePaintDraftDataFullPath serializes; savePaintDraftData creates it when
     * null, and init resets it to null.
     */
    private PaintDraftEntity paintDraftEntity = null;
    
    private final static String PAINTDRAFT_DIR = "PaintDraftBox";
    private final static String PAINTDRAFTCONSTRUCT_DIR = "PaintDraftConstruct";

    private final static String PAINTDRAFT_FILE_PRE = "draft";
    private final static String PAINTDRAFT_FILE_EXT = ".xvid";

    private final static String PAINTDRAFT_FG_PRE = "fg";
    private final static String PAINTDRAFT_BG_PRE = "bg";
    private final static String PAINTDRAFT_THUMBNAIL_PRE = "thumbnail";
        
    private final static String PAINTWORKS_FILE = "";
    
    private String lastSaveFullPath = null;
    
    private String projectDraftName = null;
    
    /**
     * Filled by getPaintDraftAllFilesInfo and then pruned in place, so getPaintDraftAllFilesName
     * and getPaintDraftEntities both read whatever the last scan and filter left here.
     */
    private ArrayList<String> filePathList = new ArrayList<String>();
    private ArrayList<String> fileNameList =  new ArrayList<String>();

    public PaintDraftHandler() {
        init();
    }

    /**
     * Clears the current entity and names but leaves the scanned file lists untouched.
     */
    private void init() {
        paintDraftEntity = null;
        lastSaveFullPath = null;
        projectDraftName = null;
    }

    public void setSavePaintDraftEnd()
    {
        init();
    }

    public void deletePaintDraft()
    {
        
    }

    /**
     * 获取工程名称
     */
    public String getProjectDraftName() {
        return projectDraftName;
    }

    public void setProjectDraftName(String name) {
        projectDraftName = name;
    }
    
    public PaintDraftEntity getPaintDraftEntity() {
        return paintDraftEntity;
    }

    public void setPaintDraftEntity(PaintDraftEntity aPaintDraftEntity) {
        paintDraftEntity = aPaintDraftEntity;
    }

    public static String getPaintDraftDirPath()
    {
        String paintDraftDirPath = "";
        // Builds external storage root + StoragePaths.ROOT_DIR + "workspace/PaintDraftBox/"; the
        // trailing separator lets callers append a bare file name.
        paintDraftDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.ROOT_DIR + "workspace/"+PAINTDRAFT_DIR + File.separator;
        // The folder is created on every call, so callers never need to create it before reading
        // or writing.
        FileUtils.createDirs(paintDraftDirPath);
        return paintDraftDirPath;
    }

      
    public static String getPaintDraftConstructDirPath()
    {
        String paintDraftConstructDirPath = "";
        // Same path as getPaintDraftDirPath with a PaintDraftConstruct subfolder, also ending in a
        // separator.
        paintDraftConstructDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.ROOT_DIR +  "workspace/"+PAINTDRAFT_DIR + File.separator+PAINTDRAFTCONSTRUCT_DIR+File.separator;
        FileUtils.createDirs(paintDraftConstructDirPath);
        return paintDraftConstructDirPath;
    }

    /**
     * 按照文件全路径删除文件
     */
    public boolean deletePaintDraftFullPath(String currentFilePath) {
        // A null path or a file that does not exist counts as success; false comes only from a
        // failed File.delete.
        boolean res = true;

        if (currentFilePath == null) {
            return res;
        }

        File file = new File(currentFilePath);
        if (file.exists()) {
            res = file.delete();
        }
        return res;
    }
    
    /**
     * 获得当前目录下所有文件的路径和名称
     */
    private void getPaintDraftAllFilesInfo() {
        // Both lists are cleared first so a rescan never keeps names of drafts deleted since the
        // last scan.
        filePathList.clear();
        fileNameList.clear();
        String currentFilePath = getPaintDraftDirPath();
        FileUtils.getAllFiles(filePathList, fileNameList, currentFilePath, true);
    }

    private void filterPaintDraftFile(ArrayList<String> fileNameList) {
        if (fileNameList != null && fileNameList.size() > 0) {
            Iterator<String> iterator = fileNameList.iterator();
            while (iterator.hasNext()) {
                String fileName = iterator.next();
                // Only the extension is checked, so a name like draft1396868153401.xvid stays and
                // the draft prefix is not required.
                if (!fileName.endsWith(PAINTDRAFT_FILE_EXT)) {
                    iterator.remove();
                }
            }
        }
    }
    /**
     * 获得所有的文件名
     * @param isGetTmp 是否从SD卡中更新获得
     */
    public ArrayList<String> getPaintDraftAllFilesName(boolean isGetTmp) {
        // With false, no rescan happens and the previous list is filtered again and returned, the
        // same list object the handler keeps.
        if (isGetTmp) {
            getPaintDraftAllFilesInfo();
        }
        filterPaintDraftFile(fileNameList);
        return fileNameList;
    }

    /**
     * 列出所有目录下的PaintDraftEntity
     * @return PaintDraftEntity链表
     */
    public ArrayList<PaintDraftEntity> getPaintDraftEntities() {
        ArrayList<PaintDraftEntity> paintDraftEntities = new ArrayList<PaintDraftEntity>();

        // Empty unless getPaintDraftAllFilesName has filled fileNameList beforehand.
        for (String currentTextString : fileNameList) {
            // The names already end in .xvid, so isCompleteName is true; drafts that fail to load
            // or are discarded for missing files are left out.
            PaintDraftEntity paintDraftData = getPaintDraftData(currentTextString, true);
            if (paintDraftData != null) {
                paintDraftEntities.add(paintDraftData);
            }
        }
        
        return paintDraftEntities;
    }
    
    public boolean savePaintDraftData(String paintProjectName, int backgroundColor, String backgroundPicturePath, 
    		String foregoundPicturePath, String thumbnailPicturePath)
    {
        boolean isSuccess = true;
        String currentFilePath = getPaintDraftDirPath();
        // For paintProjectName 1396868153401 this gives draft1396868153401.xvid inside the
        // PaintDraftBox folder.
        String paintDraftFileName = PAINTDRAFT_FILE_PRE+paintProjectName+PAINTDRAFT_FILE_EXT;
        String paintDraftFullName = currentFilePath+paintDraftFileName;
        
        DebugLog.logInfo(null, backgroundColor+"");
        // An entity set earlier through setPaintDraftEntity is reused and its fields overwritten,
        // not replaced.
        if (paintDraftEntity == null) {
            paintDraftEntity = new PaintDraftEntity();
        }
        
        // The project name must be a decimal number that fits in a long, or parseLong throws
        // NumberFormatException before anything is written.
        paintDraftEntity.setTime(Long.parseLong(paintProjectName));
        paintDraftEntity.setBackgroundColor(backgroundColor);
        paintDraftEntity.setBackgroundPicturePath(backgroundPicturePath);
        paintDraftEntity.setFroegroundPciturePath(foregoundPicturePath);
        paintDraftEntity.setThumbnailPciturePath(thumbnailPicturePath);
        // The entity stores its own full path, which getPaintDraftData later checks to decide
        // whether the draft is still valid.
        paintDraftEntity.setPaintDraftPath(paintDraftFullName);
        
        isSuccess = savePaintDraftDataFullPath(paintDraftFullName);
        
        return isSuccess;
    }
    
    /**
     * 从目录中读入文件并且赋值给PaintDraftEntity
     * @param paintProjectName
     *            文件名称 1396868153401
     */
    public PaintDraftEntity getPaintDraftData(String paintProjectName, boolean isCompleteName) {
        // paintProjectName is appended directly to the folder path, so it must be a file name, not
        // a path.
        String currentTextPath = getPaintDraftDirPath()+paintProjectName;
        String textPathNew = null;

        // true means the name already carries .xvid; false appends only the extension, with no
        // draft prefix added.
        if (isCompleteName) {
            textPathNew = currentTextPath;
        } else {
            textPathNew = currentTextPath + PAINTDRAFT_FILE_EXT;
        }

        PaintDraftEntity paintWorksB = null;

        paintWorksB = getPaintDraftDataFullPath(textPathNew);

        String foregoundPicturePath = null;
        String thumbnailPicturePath = null;
        String backgroundPicturePath = null;
        String paintDraftPath = null;
        long time;
        int backgroundColor;
        
        if (paintWorksB != null) {
            time = paintWorksB.getTime();
            backgroundColor = paintWorksB.getBackgroundColor();
            paintDraftPath = paintWorksB.getPaintDraftPath();
            backgroundPicturePath = paintWorksB.getBackgroundPicturePath();
            foregoundPicturePath = paintWorksB.getFroegroundPciturePath();
            thumbnailPicturePath = paintWorksB.getThumbnailPciturePath();
            
            // 任一文件缺失时删除其余文件并丢弃该草稿
            boolean idDelNullPathPaintDraft = false;
            // Checked in order draft file, thumbnail, foreground, background; the first missing
            // one is enough to discard the draft.
            if (!FileUtils.fileExists(paintDraftPath)) {
                idDelNullPathPaintDraft = true;
            } else if (!FileUtils.fileExists(thumbnailPicturePath)) {
                idDelNullPathPaintDraft = true;
            } else  if (!FileUtils.fileExists(foregoundPicturePath)) {
                idDelNullPathPaintDraft = true;
            } else if (!FileUtils.fileExists(backgroundPicturePath) && !backgroundPicturePath.equals("transparent")) {
                idDelNullPathPaintDraft = true;
            }
            
            if (idDelNullPathPaintDraft) {
                // Every file that still exists is removed so a partial draft leaves nothing
                // behind; a transparent background is skipped as it names no file.
                if (FileUtils.fileExists(paintDraftPath)) FileUtils.deleteFile(paintDraftPath);
                if (FileUtils.fileExists(foregoundPicturePath)) FileUtils.deleteFile(foregoundPicturePath);
                if (!backgroundPicturePath.equals("transparent")&&FileUtils.fileExists(backgroundPicturePath)) FileUtils.deleteFile(backgroundPicturePath);
                if (FileUtils.fileExists(thumbnailPicturePath)) FileUtils.deleteFile(thumbnailPicturePath);
                // Returning null makes getPaintDraftEntities skip this draft.
                paintWorksB = null;
            }
        }
        return paintWorksB;
    }

    /**
     * 保存PaintDraftEntity的全路径数据
     * @param currentFilePath
     * @return boolean 保存结果 true成功,false:失败
     */
    public boolean savePaintDraftDataFullPath(String currentFilePath) {
        boolean res = true;
        // 保存对象
        if (paintDraftEntity == null) {
            res = false;
            return res;
        }
        if (currentFilePath == null) {
            res = false;
            return res;
        }
        try {
            // false opens the file in overwrite mode, so saving an existing draft name replaces
            // its contents.
            FileOutputStream fos = new FileOutputStream(currentFilePath, false);
            ObjectOutputStream objectOut;
            objectOut = new ObjectOutputStream(fos);
            objectOut.writeObject(paintDraftEntity);
            fos.flush();
            objectOut.close();
            fos.close();
        } catch (IOException e) {
            // Any exception during writing yields false instead of propagating, so the caller only
            // sees the boolean.
            e.printStackTrace();
            res = false;
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * 私有函数，PaintDraftEntity的全路径数据
     * @param currentFilePath
     */
    private PaintDraftEntity getPaintDraftDataFullPath(String currentFilePath) {
        PaintDraftEntity textEntity = null;
        // The labeled block lets each failed precondition jump straight to the return with
        // textEntity still null.
        borstopaintdraftdatafullpath: {
            if (currentFilePath == null) {
                break borstopaintdraftdatafullpath;
            }
            File file = new File(currentFilePath);
            if (!file.exists()) {
                break borstopaintdraftdatafullpath;
            }
            try {
                FileInputStream fis = new FileInputStream(currentFilePath);
                ObjectInputStream objectIn;
                // Deserialization goes through DraftBoxHandler.DraftObjectInputStream, an
                // ObjectInputStream subclass, not the plain stream.
                objectIn = new DraftBoxHandler.DraftObjectInputStream(fis);
                // A read or cast failure is caught below, leaving textEntity null, so callers see
                // a missing file and a broken file the same way.
                textEntity = (PaintDraftEntity) objectIn.readObject();
                objectIn.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return textEntity;
    }
}
