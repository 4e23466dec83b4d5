/*
 * Describes one frame: its index, its name, converted and original sizes, data size, timestamp in
 * two forms, and the pixel format read from the RCore singleton at construction. From that format
 * and the converted size it derives how many bytes a converted frame needs. The two constructors
 * differ only in whether the name arrives as an RString or a String.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.PixelFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.TimeConverter;

import java.util.Locale;

public class FrameInfo {
	public int index = 0;
	public String name = "";
	public RSize convertedSize = new RSize();
	public RSize originalSize = new RSize();
	public long dataSize = 0;
	public int type = 0;
	public long convertedBytes = 0;
	public long timeMillis = 0;
	public RDateTime time = new RDateTime();

	public FrameInfo (int index, RString name,
			RDateTime timestamp, long dataSize, RSize convertedSize, RSize originalSize) {
		this.index = index;
		this.name = name.toString();
		this.convertedSize.copyFrom(convertedSize);
		this.originalSize.copyFrom(originalSize);
		this.dataSize = dataSize;
		// type reflects the core's image format at the moment this object is built, not when it is
		// later read.
		this.type = RCore.getInstance().getImageFormat();
		this.convertedBytes = calcBufferSize(convertedSize, this.type);
		// timeMillis and time hold the same timestamp, one converted by TimeConverter and one
		// copied as is.
		this.timeMillis = TimeConverter.toMillis(timestamp);
		this.time.copyFrom(timestamp);
	}

	public FrameInfo (int index, String name,
			RDateTime timestamp, long dataSize, RSize convertedSize, RSize originalSize) {
		this.index = index;
		this.name = name;
		this.convertedSize.copyFrom(convertedSize);
		this.originalSize.copyFrom(originalSize);
		this.dataSize = dataSize;
		this.type = RCore.getInstance().getImageFormat();
		this.convertedBytes = calcBufferSize(convertedSize, this.type);
		this.timeMillis = TimeConverter.toMillis(timestamp);
		this.time.copyFrom(timestamp);
	}
	
	/**
	 * Format codes other than 1 or 2 give 0 bytes. Example: 640x480 gives 614400 bytes for type 1
	 * and 460800 for type 2.
	 */
	private static long calcBufferSize (RSize size, int type) {
		long bytes = 0;
		switch (type) {
		case 1:
			// two bytes per pixel
			bytes = size.getWidth() * size.getHeight() * 2;
			break;
		// Dividing before multiplying truncates an odd pixel count: 3x3 gives 9 / 2 * 3 = 12.
		case 2:
			// one and a half bytes per pixel
			bytes = size.getWidth() * size.getHeight() / 2 * 3;
			break;
		default:
			bytes = 0;
			break;
		}
		return bytes;
	}
	
	@Override
	public String toString () {
		// Uses the default locale, so digits follow the device's settings.
		return String.format(Locale.getDefault(), "[%d] cvt=%s, org=%s, type=%s, %s",
				index, convertedSize.toString(), originalSize.toString(),
				PixelFormat.formatName(type), time.toString());
	}
}
