/*
 * Holds twelve frame ids, 1 through 12, as one shared public array.
 */
package com.jazzyworlds.sticker;

/**
 * The ids of the frames that the editor lists, in the filter server's numbering. Index i of the
 * sorted list pairs with lock state i.
 */
public final class StickerList {

	public static final int[] ids = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	private StickerList() {
	}
}
