/*
 * Mutable holder for one listed entry; mType, mArtist and mHide start as empty strings, while
 * other references start null until assigned.
 */
package com.pelvevex.model;

import java.util.ArrayList;

public class ItemModel {
	public int mMusicType;
	public String mName;
	public String mDisplayName;
	public String mDate;
	public String mType = "";
	public String mImage;
	public String mSize;
	public String mTime;
	public boolean mIsDirectory;
	public String mDir;
	public boolean mIsCheck;
	public int mImageId;
	public String mArtist = "";
	public String mHide = "";
	public ArrayList<String> mSubDir;
	public long mSortDate;
}
