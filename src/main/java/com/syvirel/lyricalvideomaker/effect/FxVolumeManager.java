/*
 * Keeps one shared set of volume-change spans, each a time range with a volume percentage, in
 * three lists: background music, original voice and sound effects. During preview, getVideoVolume
 * finds the span that covers a playback time and turns its volume into the level for the original
 * audio. During export, fillMuxInfo calls isVolumeMismatch and isLastFxFadingOut and copies up to
 * 50 spans per list into the mux parameters. startGradualLastMusicVolume starts a background
 * thread that fades a MediaPlayer over the last music or voice span; the shared musicGradualActive
 * and voiceGradualActive flags stop that thread. setPlayer must be called before any path that
 * reads the output duration or current time, because those paths dereference the stored player.
 */
package com.syvirel.lyricalvideomaker.effect;

import android.media.MediaPlayer;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.model.VolumeEntity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.TimeComparator;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.Collections;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

public class FxVolumeManager {
    private final String TAG = "FxVolumeManager";
    /**
     * Created on the first getInstance call, so every caller then shares the same lists and flags.
     */
    private static FxVolumeManager instance = null;
    /**
     * Re-sorted on each add, so this list's order decides which span getVideoVolume finds first
     * and which span the fade logic treats as last.
     */
    private ArrayList<VolumeEntity> musicFxList = null; //存放背景音乐的音量fxVolume
    private ArrayList<VolumeEntity> voiceFxList = null; //存放原视频中声音音量的fxVolume
    private ArrayList<VolumeEntity> unusedFxList = null; //待删除或未用到的fx
    /**
     * Unlike the music and voice lists, this list is never sorted, so it keeps insertion order and
     * the earliest added covering span wins in getVideoVolume.
     */
    private ArrayList<VolumeEntity> soundFxList = null; //存放音效的音量fxVolume
    /**
     * Clearing voiceGradualActive (type 2) or musicGradualActive (type 1) makes the fade thread of
     * that type leave its loop on its next pass.
     */
    private boolean voiceGradualActive = false; //用来管理两种声音渐变的同步
    private boolean musicGradualActive = false; //用来管理两种声音渐变的同步
    /**
     * Supplies the output duration and current render time; it is null until setPlayer is called.
     */
    private hl.productor.player.DisplayConfig player = null ;
    public static FxVolumeManager getInstance() {
        if (instance == null) {
            instance = new FxVolumeManager();
        }
        return instance;
    }

    public void setPlayer(hl.productor.player.DisplayConfig player) {
        this.player = player ;
    }
    /**
     * 添加改变音量的Fx
     * volumeType: 1全部, 2配乐, 3配音, 4音效
     */
    public void addFxVolume(VolumeEntity fxVolume, int volumeType) {
        // A null entity is ignored. Type 1 adds the same entity object to all three lists, so a
        // change to it is seen through each list.
        if (fxVolume == null) return;
        if ((2 == volumeType
                || 1 == volumeType)) {
            if (musicFxList == null) {
                musicFxList = new ArrayList<VolumeEntity>();
            }
            musicFxList.add(fxVolume);
            // Re-sorting after each add keeps the order from sortByStartTime, which the lookups
            // and the last-span checks rely on.
            sortByStartTime(musicFxList);
        }

        if (3 == volumeType
                || 1 == volumeType) {
        	
            if (voiceFxList == null) {
                voiceFxList = new ArrayList<VolumeEntity>();
            }
            voiceFxList.add(fxVolume);
            sortByStartTime(voiceFxList);
        }
        
        if (4 == volumeType
                || 1 == volumeType) {
        	
        	
            if (soundFxList == null) {
            	soundFxList = new ArrayList<VolumeEntity>();
            }
            // This list is not sorted, so sound spans stay in insertion order.
            soundFxList.add(fxVolume);
        }
    }

    /**
     * 清空改变音量的Fx列表
     */
    public void clearFxVolumes(int volumeType) {
        // Types follow addFxVolume: type 1 empties every list, including unusedFxList, and types
        // 2, 3 and 4 empty only their own list; lists that were never created stay null.
        if (2 == volumeType
                || 1 == volumeType) {
            if (musicFxList != null) {
                musicFxList.clear();
            }
        }

        if (3 == volumeType
                || 1 == volumeType) {
            if (voiceFxList != null) {
                voiceFxList.clear();
            }
        }
        if (1 == volumeType) {
            if (unusedFxList != null) {
                unusedFxList.clear();
            }
            
        }
        if (4 == volumeType || 1 == volumeType) {
            if (soundFxList != null) {
            	soundFxList.clear();
            }
        }
    }


    public void clearAll() {
        clearFxVolumes(1);
    }


    /**
     * 获取每一时刻的音量值，根据播放时间和Fx设计要求
     */
    public int getVideoVolume(int time, int volumeType, int videoVolume) {
    	

        DebugLog.logInfo(TAG, "getVideoVolume time:" + time
                + " volumeType:" + volumeType);
    	
    	// -1 means no span in that list covers the time. A stored volume is the added track's
    	// share, so 100 - volume is the level left for the original audio; for example, a music
    	// span with volume 30 gives 70.
    	int musicVolume = -1;
        int voiceVolume = -1;
        int soundVolume = -1;
        if ((2 == volumeType
        		|| 1 == volumeType)
                && musicFxList != null 
                && musicFxList.size() > 0) {
            for (VolumeEntity fxVolume : musicFxList) {
                // Both bounds are inclusive, and the loop stops at the first covering span, so
                // overlapping spans resolve in list order.
                if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
                    musicVolume = 100 - fxVolume.volume;
                    DebugLog.logInfo(TAG, "muteErrDebug getVideoVolume music fxVolume:"+fxVolume.toString());
                    break ;
                }
            }
        }


        if ((3 == volumeType 
        		|| 1 == volumeType)
                && voiceFxList != null
                && voiceFxList.size() > 0) {
            for (VolumeEntity fxVolume : voiceFxList) {
                if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
                	DebugLog.logInfo(TAG, "muteErrDebug getVideoVolume voice fxVolume:"+fxVolume.toString());
                	voiceVolume = 100 - fxVolume.volume;
                    break;
                }
            }
        }
        
        if ((4 == volumeType 
        		|| 1 == volumeType)
        		&& soundFxList != null
        		&& soundFxList.size() > 0) {
        	for (VolumeEntity fxVolume : soundFxList) {
        		if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
        			DebugLog.logInfo(TAG, "muteErrDebug getVideoVolume voice fxVolume:"+fxVolume.toString());
        			soundVolume = 100 - fxVolume.volume;
                    break;
                }
        	} 
        	
        }

        int retVideoVolume = videoVolume ;
        // When music and voice both cover the time, the quieter level wins; sound is used only
        // when neither of them covers it. With no covering span the caller's videoVolume comes
        // back unchanged. Example: music volume 30 and voice volume 60 give min(70, 40) = 40.
        if (musicVolume != -1 && voiceVolume!=-1) {
            retVideoVolume =  Math.min(musicVolume, voiceVolume);
        } else if (musicVolume != -1) {
            retVideoVolume = musicVolume;
        } else if (voiceVolume != -1) {
            retVideoVolume = voiceVolume;
        } else if (soundVolume != -1) {
        	retVideoVolume = soundVolume;
        }

        return retVideoVolume;
    }


    /**
     * 获取改变音量fx的总个数
     */
    public int getTotalCount() {
        // Sums the three list sizes, so a type-1 entity, which sits in all three lists, is counted
        // three times.
        int totalCount = 0;
        if (musicFxList != null) {
            totalCount += musicFxList.size();
        }

        if (voiceFxList != null) {
            totalCount += voiceFxList.size();
        }
        
        if (soundFxList != null) {
        	totalCount += soundFxList.size();
        }

        return totalCount;
    }
    /**
     * 获取BGM改变音量fx的个数
     */
    public int getMusicCount() {
        // Returns zero while the list has never been created; the voice and sound counters below
        // work the same way.
        int totalCount = 0;
        if (musicFxList != null) {
            totalCount += musicFxList.size();
        }
        return totalCount;
    }
    /**
     *  获取视频改变音量fx的个数
     */
    public int getVoiceCount() {
        int totalCount = 0;
        if (voiceFxList != null) {
            totalCount += voiceFxList.size();
        }
        return totalCount;
    }
    
    /**
     * 获取音效改变音量fx的个数
     */
    public int getSoundCount() {
        int totalCount = 0;
        if (soundFxList != null) {
        	totalCount += soundFxList.size();
        }
        return totalCount;
    }

    /**
     * A true result makes fillMuxInfo set HaveMultiVolumeAdjust and write the per-span volume
     * lists.
     */
    public boolean isVolumeMismatch() {
        boolean diffVolume = false;
        int totalClipMusicTime = 0;
        int totalClipVideoTime = 0;
        int totalClipSoundTime = 0;
        int totalVideoMusicClipCount = 0;
        int totalVideoSoundClipCount = 0;
        int totalMusicClipCount = 0;
        int totalMiddleMusicClipCount = 0;
        
        float videoLength = player.getTotalOutputTime() ;
        // Scaled by 1000 to the unit of the span start and end times it is compared with below.
        int videoTime = (int) (videoLength * 1000);
        
    	// Holds the distinct volume values across all lists as strings, so contains() compares
    	// them by value.
    	ArrayList<String> volumeTimes = new ArrayList<String>();

		ArrayList<MediaClipEntity> mediaClips = player.getMediaDatabase().getClipList();
		if (mediaClips != null) {
			boolean allImage = true;
			// The loop stops at the first clip that is not an image.
			for (int i = 0, size = mediaClips.size(); i < size && allImage; i++) {
				FxClipType type = mediaClips.get(i).type;
				if (type != FxClipType.Image)
					allImage = false;
			}

			// An image-only project, or one flagged isVideosMuteExceptSoundArea, returns true
			// before any span is counted; an empty clip list also counts as all images.
			if (allImage || player.getMediaDatabase().isVideosMuteExceptSoundArea)
				return true;
		}
    	
        if (musicFxList != null && musicFxList.size() > 0) {
            for (VolumeEntity fxVolume : musicFxList) {
            	totalMusicClipCount++;
            	// Span lengths are summed per list, so overlapping spans are counted more than
            	// once.
            	totalClipMusicTime += (fxVolume.endTime - fxVolume.startTime);
            	if (!volumeTimes.contains("" + fxVolume.volume)) {
            		volumeTimes.add("" + fxVolume.volume);
            	} 
            }
        }


        if (voiceFxList != null
                && voiceFxList.size() > 0) {
            for (VolumeEntity fxVolume : voiceFxList) {
            	totalVideoMusicClipCount++;
            	totalClipVideoTime += (fxVolume.endTime - fxVolume.startTime);
            	if (!volumeTimes.contains("" + fxVolume.volume)) {
            		volumeTimes.add("" + fxVolume.volume);
            	}
            }
        }
        
        if (soundFxList != null
        		&& soundFxList.size() > 0) {
        	for (VolumeEntity fxVolume : soundFxList) {
        		totalVideoSoundClipCount++;
        		totalClipSoundTime += (fxVolume.endTime - fxVolume.startTime);
        		if (!volumeTimes.contains("" + fxVolume.volume)) {
        			volumeTimes.add("" + fxVolume.volume);
                }
        	} 
        	
        }
        
        // Type-1 entities add to all three counts.
        totalMiddleMusicClipCount = totalMusicClipCount + totalVideoMusicClipCount + totalVideoSoundClipCount;

        // The branches are checked in order: no spans gives false; a single distinct volume of 50
        // gives false whatever the coverage; a single volume in exactly one list gives true only
        // if the spans leave the video partly uncovered; any other mix gives true.
        if (totalMiddleMusicClipCount == 0) {
        	// 音乐或背景音没有使用
        	DebugLog.logInfoWithContext("cxs", VideoEditorApplication.appContext, "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
            diffVolume = false;
        } else if (volumeTimes.size() == 1 && volumeTimes.contains("50")) {
        	// 只有一种音量且为50%
        	DebugLog.logInfoWithContext("cxs", VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_50");
            diffVolume = false;
        } else if (volumeTimes.size() == 1 && ((totalMusicClipCount == 0 && totalVideoMusicClipCount != 0 && totalVideoSoundClipCount == 0) 
        		|| (totalMusicClipCount != 0 && totalVideoMusicClipCount == 0 && totalVideoSoundClipCount == 0)
        		|| (totalMusicClipCount == 0 && totalVideoMusicClipCount == 0 && totalVideoSoundClipCount != 0))) {//只有一类声音
        	// Example: one music span from 0 to 8000 at volume 30 in a 10000 video gives 8000 + 10
        	// < 10000, so true; a span covering 9995 gives 10005, so false.
        	if((totalClipMusicTime + totalClipVideoTime + totalClipSoundTime + 10) < videoTime) {
           		diffVolume = true;
            }
        	
        	DebugLog.logInfoWithContext("cxs", VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
        } else {
        	DebugLog.logInfoWithContext("cxs", VideoEditorApplication.appContext, "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
            diffVolume = true;//配音+配乐+音效或几种
        }

        return diffVolume ;
    }


    /**
     * 对Fx的List进行排序
     */
    public void sortByStartTime(ArrayList<VolumeEntity> fxVolumeList) {
    	// Sorts the given list in place with TimeComparator(1); the list must not be null.
    	Collections.sort(fxVolumeList, new TimeComparator(1));
    }
    
    /**
     * 判断Fx的列表中是否是淡出状态的Fx
     */
    public boolean isLastFxFadingOut() {
    	// Returns true only when keepAlpha is on, the last music span applies a gradual change,
    	// and that span ends no more than 500 before the output end. Example: an output of 10 s
    	// gives 10000, so a span ending at 9600 gives 100 >= 0 and counts, while one ending at
    	// 9400 does not.
    	if (FxConfig.keepAlpha) {
    		if (musicFxList != null && musicFxList.size() > 0) {
    			VolumeEntity lastFxVolumeEntity = musicFxList.get(musicFxList.size() - 1);
    			float videoDuration = player.getTotalOutputTime() ;
    			int videoDurationInt = (int) (videoDuration * 1000);
    			if(lastFxVolumeEntity.shouldApplyGradual()) {
                    return ((lastFxVolumeEntity.endTime - videoDurationInt + 500) >= 0);
                }
    		} 	
    	}
        return false;
    }
    
    
    /**
     * 填MuxInfo的声音相关参数
     */
    public void fillMuxInfo(AudioVideoMuxInfo muxInfo){
        // isVolumeMismatch also returns true for image-only or muted projects before it looks at
        // any span.
        boolean diffVolume = isVolumeMismatch();
    	if(isLastFxFadingOut()) {
    		muxInfo.EnableGradualVolume = 1;
    	} else {
    		muxInfo.EnableGradualVolume = 0;
    	}
    	// The fade length is set to 2000 whether or not fading is enabled.
    	muxInfo.GraduleVolumeDuration = 2000;
    	if (!diffVolume) {
    		//配乐、配音、音效同一音量
    		muxInfo.HaveMultiVolumeAdjust = 0;
    	} else {
    		//有声音混合
    		muxInfo.HaveMultiVolumeAdjust = 1;
    		// The counts are the full list sizes, while the loops below append at most 50 entries
    		// per list.
    		muxInfo.BMVolumeMultiAdjustNum = getMusicCount();
    		muxInfo.BVVolumeMultiAdjustNum = getVoiceCount();
    		muxInfo.FXSoundVolumeMultiAdjustNum = getSoundCount();
    		DebugLog.logInfo("JNIMsg", "data.FXSoundVolumeMultiAdjustNum = "+muxInfo.FXSoundVolumeMultiAdjustNum);
    		if(musicFxList!=null) {
    			int mSize = musicFxList.size();
    			if(mSize>50) {
    				DebugLog.logWarn(TAG, "audio multiple clip nums must not exceed 50");
    			}
    			// Each span appends four parallel strings to whatever muxInfo already holds: the
    			// volume, the original-audio level 100 - volume, the start and the end; volume 30
    			// gives "30" and "70".
    			for(int i=0; i<mSize && i<50; i++) {
    				VolumeEntity bmEntity = musicFxList.get(i);
    				muxInfo.BGMusicMultiVolume.add(""+bmEntity.volume);
    				muxInfo.OrignAudioMultiVolumeToBM.add("" + (100 - bmEntity.volume) );
    				muxInfo.BMTrimMultiStartTime.add(""+bmEntity.startTime);
    				muxInfo.BMTrimMultiEndTime.add(""+bmEntity.endTime);
    				
    			}
    		}
    		if(voiceFxList!=null) {
    			int vSize = voiceFxList.size();
    			if(vSize>50) {
    				DebugLog.logWarn(TAG, "audio multiple clip nums must not exceed 50");
    			}
    			for(int i=0; i<vSize && i<50; i++) {
    				VolumeEntity bvEntity = voiceFxList.get(i);
    				muxInfo.BGVoiceMultiVolume.add(""+bvEntity.volume);
    				muxInfo.OrignAudioMultiVolumeToBV.add("" + (100 - bvEntity.volume));
    				muxInfo.BVTrimMultiStartTime.add(""+bvEntity.startTime);
    				muxInfo.BVTrimMultiEndTime.add(""+bvEntity.endTime);
    			}
    		}
    		if (soundFxList != null) {
    			int sSize = soundFxList.size();
    			if (sSize > 50) {
    				DebugLog.logWarn(TAG, "audio multiple clip nums must not exceed 50");
    			}
    			for (int i=0; i<sSize && i<50; i++) {
    				VolumeEntity soundEntity = soundFxList.get(i);
    				muxInfo.FXSoundMultiVolume.add("" + soundEntity.volume);
    				muxInfo.OrignAudioMultiVolumeToFX.add("" + (100 - soundEntity.volume));
    				muxInfo.FXSoundTrimMultiStartTime.add("" + soundEntity.startTime);
    				muxInfo.FXSoundTrimMultiEndTime.add("" + soundEntity.endTime);
    			}
    		}
        }
        
    }

    /**
     * 设置声音渐变的标志
     */
    public void setGradualFlag(int type, boolean param) {
        // Type 1 is music and type 2 is voice; any other value changes nothing. Passing false ends
        // a running fade thread of that type on its next pass.
        if(type==1) {
            musicGradualActive = param;
        } else if(type==2){
            voiceGradualActive = param;
        }
    }

  

    /**
     * 对最后一个音量fx启动音量渐变线程
     * mode为2时音量渐弱，其他时先渐强
     */

    public boolean startGradualLastMusicVolume(final MediaPlayer player,
    										   final SoundEntity soundEntity,
    										   int type,
    										   int mode) {
    	// Returns true only when a fade thread was started; each early return leaves the type's
    	// flag false. A type other than 1 or 2 leaves fxVolumeList null and returns false.
    	boolean doIt = false;
        
    	DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:"+player
    			+" soundEntity:"+soundEntity);
    	
    	//先关闭以前的线程，然后再启动
    	try {
            // Clearing the flag and then sleeping 100 ms gives an earlier fade thread of the same
            // type, which also sleeps 100 ms per pass, a pass in which to see the flag and leave
            // its loop.
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if( player==null || soundEntity==null) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return doIt;
        }
        
        ArrayList<VolumeEntity> fxVolumeList = null;
        if (type == 1) {
            fxVolumeList = musicFxList;
            // The flag is raised before the remaining checks, and each check below that fails
            // lowers it again.
            musicGradualActive = true;
        } else if (type == 2) {
            fxVolumeList = voiceFxList;
            voiceGradualActive = true;
        }
        
        if( fxVolumeList==null) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return doIt;
        }
        
        int fxVolumeSize = fxVolumeList.size();
        if( fxVolumeSize<=0) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return doIt;
        }
        
        int lastIndex = fxVolumeSize-1;
        // The last entry in the sorted order is the span to fade.
        final VolumeEntity fxVolumeEntity = fxVolumeList.get(lastIndex);
        
		// The fade goes ahead only when the span's bounds exactly equal the sound's
		// gVideoStartTime and gVideoEndTime.
		DebugLog.logInfo(TAG, "FxVoumeManager.gradualLastMusicVolume fxVolumeEntity:"						
				+"[" + fxVolumeEntity.startTime + "," + fxVolumeEntity.endTime + "]"
				+ ","
				+"soundEntity:"+"[" + soundEntity.gVideoStartTime + "," + soundEntity.gVideoEndTime + "]");
        
        //比较fx和sound时间是否合理
        if (fxVolumeEntity.startTime!=soundEntity.gVideoStartTime ||
            fxVolumeEntity.endTime!=soundEntity.gVideoEndTime) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return doIt;
        }
        
        // Repeats the isLastFxFadingOut test, but on this type's last span: keepAlpha on, a
        // gradual change wanted, and an end within 500 of the output end.
        boolean lastFading = FxConfig.keepAlpha && fxVolumeEntity.shouldApplyGradual()
                && (fxVolumeEntity.endTime - (int) (FxVolumeManager.this.player.getTotalOutputTime() * 1000) + 500) >= 0;
        if(!lastFading) {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
            return doIt;
        }
        
        if(fxVolumeEntity!=null && fxVolumeEntity.shouldApplyGradual()) {
            // Sets the starting level before the thread runs. Mode 1 starts silent for a fade-in;
            // mode 2 starts at (100 - musicset_video) / 100, so a musicset_video of 20 gives 0.8;
            // other modes leave the player's level as it is.
            switch (mode) {
                case 1:
                    DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume1:"+0);
                    player.setVolume(0,0);
                    break;
                case 2:
                    DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume2:"+
                            ((100-soundEntity.musicset_video)/100.0f));
                    player.setVolume((100-soundEntity.musicset_video)/100.0f, (100-soundEntity.musicset_video)/100.0f);
                    break;
            }
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Mode 2 only fades out; every other mode fades in first and then switches to
                    // fade-out once the fade-in time has passed.
                    boolean isUp = false;
                    switch (mode) {
                        case 1:
                            isUp = true;
                            break;
                        case 2:
                            isUp = false;
                            break;
                        default:
                            isUp = true;
                            break;
                    }
                    
					float videoTotalTime = FxVolumeManager.this.player
							.getTotalOutputTime() ;
                    // The output duration is read once, when the thread starts.
                    int videoTotalTimeInt = (int)(videoTotalTime * 1000);
                    
                    // Keeps looping while the flag of its own type stays true, so setGradualFlag
                    // or a new call for the same type ends it.
                    while ((type != 1 || musicGradualActive) && (type != 2 || voiceGradualActive)) {
                        
                        if(FxVolumeManager.this.player==null || player==null) {
                            if (type == 1) {
                                musicGradualActive = false;
                            } else if (type == 2) {
                                voiceGradualActive = false;
                            }
                        	break;
                        }
                        
                        int rendTime = (int)(FxVolumeManager.this.player.getCurrentTime()*1000.0f);
                        // Leaving the sound's time range ends the fade and lowers the flag.
                        if((soundEntity.gVideoStartTime>rendTime) || (rendTime>soundEntity.gVideoEndTime)) {
                        	DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume return rendTime:"+rendTime);
                            if (type == 1) {
                                musicGradualActive = false;
                            } else if (type == 2) {
                                voiceGradualActive = false;
                            }
                        	break;
                        }
                        DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume release");
                        try {
                            float rate = 1.0f;
                            if(isUp) {
                                // The fade-in rate is elapsed time divided by
                                // startGradualChangeTime; 500 into a 1000 fade-in gives 0.5, and
                                // past 1000 the thread switches to fade-out at full rate.
                                int curTime = rendTime - soundEntity.gVideoStartTime;
                                
                                DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume-1 curTime:"+curTime);
                                if( curTime>fxVolumeEntity.startGradualChangeTime) {
                                    isUp = false;
                                    rate = 1.0f;
                                } else {
                                    rate = ((float)curTime*1.0f)/fxVolumeEntity.startGradualChangeTime;
                                }
                            } else {
                                // Time left runs to the sound's end or the output end, whichever
                                // comes first. Until it drops below endGradualChangeTime the loop
                                // only sleeps and polls; with 400 left of a 1000 fade-out, the
                                // rate is 0.4.
                                int curTime = Math.min(soundEntity.gVideoEndTime-rendTime, videoTotalTimeInt-rendTime);
                                DebugLog.logInfo(null,  "AudioTest FxVolumeManager gradualLastMusicVolume-2 curTime:"+curTime+
                                        " soundEndTime:"+soundEntity.gVideoEndTime+" renderTime:"+rendTime+" videoTotalTime:"+videoTotalTimeInt);
                                if( curTime>=fxVolumeEntity.endGradualChangeTime) {
                                    Thread.sleep(100);
                                    continue;
                                } else {
                                    rate = ((float)curTime*1.0f)/fxVolumeEntity.endGradualChangeTime;
                                }
                            }
                            // The span's volume is scaled by the rate, so volume 80 at a rate of
                            // 0.5 sets 0.4 on both channels.
                            float volume = (float)fxVolumeEntity.volume*rate/100.0f;
                            DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:"+String.valueOf(player)+" volume3:"+volume+ " rate:"+rate
                                    +" isUp:"+isUp);
                            player.setVolume(volume, volume);
                            Thread.sleep(100);
                        } catch (IllegalStateException e) {
                            DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume IllegalStateException ");
                        	e.printStackTrace();
                            if (type == 1) {
                                musicGradualActive = false;
                            } else if (type == 2) {
                                voiceGradualActive = false;
                            }
                        	break;
                        } catch (Exception ex) {
                            DebugLog.logInfo(null, "AudioTest FxVolumeManager gradualLastMusicVolume Exception ");
                            ex.printStackTrace();
                            if (type == 1) {
                                musicGradualActive = false;
                            } else if (type == 2) {
                                voiceGradualActive = false;
                            }
                            break;
                        }
                    }
                }
            }).start();
            // True means a fade thread was started for this span.
            doIt = true;
        } else {
            if (type == 1) {
                musicGradualActive = false;
            } else if (type == 2) {
                voiceGradualActive = false;
            }
        }
        
        return doIt;
    }
    
    // 不做任何处理
    public static void resetPlayerVolume(MediaPlayer player) {}
}
