package com.zennenor.android.rasmobile.util;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A linear byte buffer that you can add stuff to and remove stuff, in order, from.
 * 
 */
public class ByteQueue {
	/**
	 * A chunk keeps the caller's array by reference, with nothing copied.
	 */
	private class Chunk {
		public Chunk(byte[] data, int length) {
			this.data = data;
			this.length = length;
		}

		public byte[] data;
		public int length;
	}

	Queue<Chunk> chunks = new LinkedList<Chunk>();
	/** The total amount of data in the queue. */
	int size;
	/** The amount of data into the first chunk we are. */
	int offset = 0;

	/**
	 * Appends the given byte array to the queue.
	 * 
	 * @param data
	 *            The byte array contents to append. This array should not be modified after this method is called.
	 * @param length
	 *            The length of the data to append.
	 */
	public void append(byte[] data, int length) {
		// Empty appends are skipped so every queued chunk has at least one byte for read to
		// advance over.
		if (length <= 0) {
			return;
		}

		size += length;
		chunks.add(new Chunk(data, length));
	}

	/**
	 * Attempts to fill the given byte array, reading {@code length} bytes from the queue. Does nothing unless we can read
	 * that many bytes.
	 * 
	 * @return True if we successfully filled the array, false if we don't have enough bytes yet.
	 */
	public boolean read(byte[] array, int length) {
		if (length > size) {
			return false;
		}

		// The check above ensures the queued chunks hold at least length bytes.
		size -= length;

		Chunk bytes = chunks.peek();
		int copyEnd = bytes.length - offset;
		int copied = 0;
		// With chunks of 3 and 5 bytes, offset 1 and a read of 4, this copies 2 bytes, drops the
		// first chunk, then copies 2 more and leaves offset at 2.
		while (length > copyEnd) {
			System.arraycopy(bytes.data, offset, array, copied, copyEnd);
			copied += copyEnd;
			length -= copyEnd;

			chunks.remove();
			bytes = chunks.peek();
			offset = 0;
			copyEnd = bytes.length;
		}

		System.arraycopy(bytes.data, offset, array, copied, length);
		offset += length;
		// A fully read chunk is dropped so offset always points inside the head chunk.
		if (offset == bytes.length) {
			chunks.remove();
			offset = 0;
		}

		return true;
	}
}
