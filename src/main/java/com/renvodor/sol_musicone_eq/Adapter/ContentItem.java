package com.renvodor.sol_musicone_eq.Adapter;

import java.io.File;

/**
 * One row of the play list: a media file, its 1-based selection order (-1 when unselected) and
 * whether it is selected.
 */
public class ContentItem {
	private String mVideoPath;
	private int mIndex;
	private boolean mSelected;

	public ContentItem(String videoPath, int index) {
		mVideoPath = videoPath;
		mIndex = index;
	}

	public String getVideoPath() {
		return mVideoPath;
	}

	public String getName() {
		return new File(mVideoPath).getName();
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}
