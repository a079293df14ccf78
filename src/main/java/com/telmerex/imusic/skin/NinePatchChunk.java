package com.telmerex.imusic.skin;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the padding of a compiled nine-patch chunk (Bitmap.getNinePatchChunk): after the four
 * count bytes and the two div offsets come the left, right, top and bottom paddings as native-order
 * ints.
 */
public class NinePatchChunk {
	public final Rect mPaddings = new Rect();

	public static NinePatchChunk deserialize(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
		NinePatchChunk chunk = new NinePatchChunk();
		chunk.mPaddings.left = buffer.getInt(12);
		chunk.mPaddings.right = buffer.getInt(16);
		chunk.mPaddings.top = buffer.getInt(20);
		chunk.mPaddings.bottom = buffer.getInt(24);
		return chunk;
	}
}
