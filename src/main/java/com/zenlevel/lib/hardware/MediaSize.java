/*
 * Width and height pair ordered by pixel area, with null-tolerant helpers that pick the larger or
 * smaller of two sizes and the largest of a list. Sizes of equal area compare as equal even when
 * shaped differently.
 */
package com.zenlevel.lib.hardware;

import com.zenlevel.lib.debug.RLog;

import java.util.List;

public abstract class MediaSize implements Comparable<MediaSize> {
	public abstract int getWidth();

	public abstract int getHeight();

	@Override
	public String toString() {
		return getWidth() + "x" + getHeight();
	}

	public int size() {
		return getWidth() * getHeight();
	}

	public boolean greaterThan(MediaSize rhs) {
		return compareTo(rhs) == 1;
	}

	public boolean lessThan(MediaSize rhs) {
		return compareTo(rhs) == -1;
	}

	@Override
	public int compareTo(MediaSize rhs) {
		Integer lhsSize = size();
		Integer rhsSize = rhs.size();
		return lhsSize.compareTo(rhsSize);
	}

	public static MediaSize max(MediaSize a, MediaSize b) {
		MediaSize sizeToReturn;
		if (a == null) {
			if (b == null) {
				sizeToReturn = null;
			}
			else {
				sizeToReturn = b;
			}
		}
		else if (b == null) {
			sizeToReturn = a;
		}
		else {
			// On equal areas greaterThan is false, so b is returned; min below likewise returns b
			// on a tie.
			sizeToReturn = a.greaterThan(b) ? a : b;
		}
		return sizeToReturn;
	}

	public static MediaSize min(MediaSize a, MediaSize b) {
		MediaSize sizeToReturn;
		if (a == null) {
			if (b == null) {
				sizeToReturn = null;
			}
			else {
				sizeToReturn = b;
			}
		}
		else if (b == null) {
			sizeToReturn = a;
		}
		else {
			sizeToReturn = a.lessThan(b) ? a : b;
		}
		return sizeToReturn;
	}

	public static MediaSize max(List<MediaSize> mediaSizes) {
		MediaSize mediaSizeToReturn;
		// A null or empty list gives null.
		if (mediaSizes == null || mediaSizes.size() == 0) {
			mediaSizeToReturn = null;
		}
		else {
			mediaSizeToReturn = mediaSizes.get(0);
			for (int index = 1; index < mediaSizes.size(); ++index) {
				// The current best is passed as b, so on an area tie the earlier entry stays; e.g.
				// 1280x720 then 720x1280, both 921600 pixels, keeps 1280x720.
				mediaSizeToReturn = MediaSize.max(mediaSizes.get(index), mediaSizeToReturn);
			}
			RLog.v("size", "Best size: " + mediaSizeToReturn.getWidth() + ", " + mediaSizeToReturn.getHeight());
		}
		return mediaSizeToReturn;
	}
}
