/*
 * A mutable serializable record whose public fields a caller fills in before passing the whole
 * object on. Nothing ties the count fields to the sizes of the arrays and lists beside them:
 * inputFileTotalNum, trimTotalNum, splitTotalNum and mergeTotalNum are set separately, so whoever
 * fills the record must keep each count equal to its list.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the native trim/split/merge tool is handed: the input files and, per edit type, the spans
 * to cut (ms), the files to split into or merge, and the temporary files it works with.
 */
public class SerializeEditData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int editType;
    public int MediaMergeType;
    public String tempDir;
    public String ffTmpDir;
    public String blankAudioPath;

    public int inputFileTotalNum;
    public ArrayList<String> inputFilePath;

    public int trimMode;
    public int trimOnlyAudioOrNot;
    public int trimTotalNum;
    public int[] trimStartTime;
    public int[] trimDuration;
    public ArrayList<String> trimFilePath;
    public ArrayList<String> trimTmpFilePath;
    public ArrayList<String> trimTsFilePath;
    public ArrayList<String> trimTmpInputListFilePath;

    public int splitTotalNum;
    public int[] splitStartTime;
    public int[] splitDuration;
    public ArrayList<String> splitOutputFilePath;

    public int mergeTotalNum;
    public ArrayList<String> mergeTmpFilePath;
    public ArrayList<String> mergeOutputFilePath;

    public int compressWidth;
    public int compressHeight;
    public int ffSpeed;
    public int ffVideoVolume;

    @Override
    public String toString() {
        // Logs the type, the input list and the three counts but none of the spans; string
        // concatenation prints a list that was never set as null.
        return "SerializeEditData editType:" + editType + " inputs:" + inputFilePath + " trims:" + trimTotalNum
                + " splits:" + splitTotalNum + " merges:" + mergeTotalNum;
    }
}
