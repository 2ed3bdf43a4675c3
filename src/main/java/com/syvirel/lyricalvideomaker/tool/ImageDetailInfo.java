package com.syvirel.lyricalvideomaker.tool;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media item metadata passed between components as a Parcelable.
 */
public class ImageDetailInfo implements Parcelable {
	public int width;
	public int index;
	public String path;
	public int height;
	public long dateAdded;
	public String title;
	public long dateModified;
	public String mimeType;
	public int orientation;
	public int rotation;
	public long size;
	public long duration;
	public int sortOrder;
	public int selected = 0;
	/** The media store row and kind (1 photo, else video) the scan found it as. */
	public int id;
	public int type;
	public String bucketName;
	/** The day it was modified, "yyyy-MM-dd", which groups it into a moment. */
	public String dateStr;
	/** 1 once it was shown in a moment notification. */
	public int shown;
	/** Its row in the album database and the other values kept there. */
	public int dbId;
	public long time;
	public String name;
	public int section;
	public int mediaType;
	public long addTime;
	public int isDelete;

	/**
	 * orientation 0 is the default for items not read from a parcel.
	 */
	public ImageDetailInfo() {
		orientation = 0;
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them. index and selected are
	 * not parcelled, so they come back as 0.
	 */
	public ImageDetailInfo(Parcel in) {
		this.width = in.readInt();
		this.path = in.readString();
		this.height = in.readInt();
		this.dateAdded = in.readLong();
		this.title = in.readString();
		this.dateModified = in.readLong();
		this.mimeType = in.readString();
		this.orientation = in.readInt();
		this.rotation = in.readInt();
		this.size = in.readLong();
		this.duration = in.readLong();
		this.sortOrder = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(width);
		out.writeString(path);
		out.writeInt(height);
		out.writeLong(dateAdded);
		out.writeString(title);
		out.writeLong(dateModified);
		out.writeString(mimeType);
		out.writeInt(orientation);
		out.writeInt(rotation);
		out.writeLong(size);
		out.writeLong(duration);
		out.writeInt(sortOrder);
	}

	public static final Creator<ImageDetailInfo> CREATOR = new Creator<ImageDetailInfo>() {
		public ImageDetailInfo[] newInstances(int size) {
			return new ImageDetailInfo[size];
		}

		public ImageDetailInfo readFromParcel(Parcel in) {
			return new ImageDetailInfo(in);
		}

		@Override
		public ImageDetailInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public ImageDetailInfo[] newArray(int i) {
			return newInstances(i);
		}
	};
}
