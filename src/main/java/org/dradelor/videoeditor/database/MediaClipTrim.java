/*
 * Parcelable trim range for a media clip: duration, start and end time as ints, plus a bitmap
 * field that writeToParcel does not write.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaClipTrim implements Parcelable {
	public int duration = 0;
	public int startTime = 0;
	public int endTime = 0;
	public Bitmap bitmap;

	public MediaClipTrim() {
	}
	
	/**
	 * Reads the three ints in the same order writeToParcel writes them; the bitmap is not restored
	 * and stays null.
	 */
	public MediaClipTrim(Parcel in) {
		super();
		duration = in.readInt();
		startTime = in.readInt();
		endTime = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(duration);
		dest.writeInt(startTime);
		dest.writeInt(endTime);
	}
	
	public static final Parcelable.Creator<MediaClipTrim> CREATOR 
		= new Parcelable.Creator<MediaClipTrim>() {
		
		@Override
		public MediaClipTrim[] newArray(int size) {
			return new MediaClipTrim[size];
		}
		
		@Override
		public MediaClipTrim createFromParcel(Parcel in) {
			return new MediaClipTrim(in);
		}
	};
}
