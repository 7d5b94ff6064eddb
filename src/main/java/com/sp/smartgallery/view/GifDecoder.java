/*
 * Decodes an animated GIF file frame by frame into int pixel arrays the size of the logical
 * screen. readHeader must be called first: it opens the file, parses the screen descriptor and
 * global color table, and records where the block data starts. Each nextFrame call walks the
 * blocks, applying extensions such as the loop count and graphic control, until an image
 * descriptor is found. It then LZW-decodes that image into framePixels and composes it onto the
 * canvas, honoring disposal and transparency. At the terminator, if loops remain, the stream is
 * reopened at the recorded offset. The returned array is one of the decoder's own buffers, so
 * later calls overwrite it.
 */
package com.sp.smartgallery.view;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GifDecoder {
	/**
	 * Entries are packed with alpha in the top byte and red in the lowest byte (see
	 * readColorTable).
	 */
	private final int[] globalColorTable = new int[256]; // Global color table
	private final int[] localColorTable = new int[256]; // Local color table
	/**
	 * Scratch space for raw RGB triples; 768 bytes holds the largest table of 256 entries.
	 */
	private final byte[] colorTableBytes = new byte[256 * 3];

	/**
	 * A sub-block's length is a single byte, so readBlock writes at most 255 bytes here.
	 */
	private final byte[] blockBuffer = new byte[257]; // Current data block

	private InputStream inputStream; // Input data stream
	private final File file;
	/**
	 * Byte offset just past the header and global color table; nextFrame skips to it when it
	 * starts another loop.
	 */
	private long nextFrameOffset;

	// Logical screen size
	// (taken from the header)
	private int width;
	private int height;

	// Active color table
	// (local or global)
	private int[] activeColorTable;
	private boolean hasGlobalColorTable;
	private boolean hasLocalColorTable;

	/**
	 * Full logical-screen composite that carries over from one frame to the next.
	 */
	private int[] canvas; // Image frame pixels
	/**
	 * Output buffer for frames with disposal 2 or 3, so canvas keeps the state from before the
	 * frame.
	 */
	private int[] backupCanvas; // Previous image frame pixels
	/**
	 * LZW output for the current frame in rows frameWidth wide; it grows when a frame needs more
	 * room and is never shrunk.
	 */
	private int[] framePixels;
	/**
	 * For each table code, the index in framePixels where that code's string was last written,
	 * rather than a true prefix code.
	 */
	private final int[] prefixCodes = new int[4097]; // Used by LZW decoder
	/**
	 * Length in pixels of each code's string.
	 */
	private final int[] codeLengths = new int[4097]; // Used by LZW decoder
	/**
	 * All ones after readHeader; copied over the root codes at the start of each frame.
	 */
	private final int[] initialCodeLengths = new int[4097];

	// Current frame parameters
	private int frameWidth;
	private int frameHeight;
	private int frameLeft;
	private int frameTop;
	private boolean interlaced;

	// Transparency settings
	private boolean hasTransparency;
	private int transparentIndex;

	private int disposalMethod; // Frame disposal method (0 to 3)
	private int frameDelay; // Frame delay in milliseconds
	// (taken from the
	// graphic control extension)

	private int frameCount; // Number of frames decoded
	private int loopCount; // The GIF loop count
	private int loopsDone; // How many times the GIF looped

	/**
	 * Goes false when the terminator block is read and true again when another loop starts.
	 */
	private boolean inFrames; // Inside frame blocks?

	// Error descriptions
	private final IOException unexpectedEofError = new IOException("Unexpected end of file");
	private final IOException formatError = new IOException("Incorrect file format");

	public GifDecoder(File file) {
		this.file = file;
	}

	// ===============[ STATE QUERIES ]======================================

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameDelay() {
		return frameDelay;
	}

	// ===============[ I/O ]================================================

	public void readHeader() throws IOException {
		// Opening the stream here lets readHeader restart decoding from the start of the file.
		openStream();

		// Read the GIF header
		String gifMarker = "";
		// Reads six bytes such as "GIF89a"; only the "GIF" prefix is checked and the version is
		// ignored.
		for (int i = 0; i < 6; i++)
			gifMarker += (char) readByte();
		// Verify the GIF signature
		if (!gifMarker.startsWith("GIF"))
			throw formatError;

		// Logical screen descriptor
		width = readShort();
		height = readShort();
		int flags = readByte();
		hasGlobalColorTable = (flags & 0x80) != 0;
		// The low three flag bits n give 2 << n entries, so n = 0 gives 2 and n = 7 gives 256.
		int colorSize = 2 << (flags & 7);

		readByte(); // Background index
		readByte(); // Pixel aspect ratio

		// The header (6 bytes) plus the logical screen descriptor (7 bytes) make 13.
		nextFrameOffset = 13;

		if (hasGlobalColorTable) {
			readColorTable(globalColorTable, colorSize);
			// A 256-entry table adds 768 bytes, moving the offset to 781.
			nextFrameOffset += colorSize * 3;
		}

		// pixelCount rejects screens too large for an int array, such as 65535 x 65535.
		canvas = new int[pixelCount(width, height)];
		// Each root code stands for exactly one pixel.
		for (int i = 0; i < initialCodeLengths.length; i++)
			initialCodeLengths[i] = 1;
		// Set the number of times to play the GIF
		// 1 (default) means play once, 0 means loop forever
		loopCount = 1;
		loopsDone = 0;
		// Comes last because resetFrameState clears canvas, which must already be allocated.
		resetFrameState();
	}

	/**
	 * Returns the number of pixels in an area, or fails if it cannot be held
	 * in a pixel array.
	 */
	private int pixelCount(int w, int h) throws IOException {
		// Multiplying in long lets the product be checked before any int overflow can occur.
		long count = (long) w * h;
		if (count > Integer.MAX_VALUE)
			throw formatError;
		return (int) count;
	}

	/**
	 * (Re)opens the input stream at the start of the file.
	 */
	private void openStream() throws IOException {
		// Closing first lets nextFrame reopen the file for a new loop without leaving the old
		// stream open.
		if (inputStream != null)
			inputStream.close();
		inputStream = new BufferedInputStream(new FileInputStream(this.file), 32 * 1024);
	}

	public void close() {
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e) { /* Do nothing */
		}
		// A second close does nothing more, because the null check skips it.
		inputStream = null;
	}

	private void readColorTable(int[] colorTable, int colorSize) throws IOException {
		int size = colorSize * 3;
		// Fails when this single read returns fewer than size bytes.
		if (inputStream.read(colorTableBytes, 0, size) < size)
			throw formatError;

		// Parse GIF color table entries (stored with red in the lowest byte)
		int pos = 0;
		for (int i = 0; i < colorSize; i++) {
			int r = colorTableBytes[pos++] & 0xff;
			int g = colorTableBytes[pos++] & 0xff;
			int b = colorTableBytes[pos++] & 0xff;
			// For example, r = 0x12, g = 0x34, b = 0x56 packs to 0xff563412.
			colorTable[i] = 0xff << 24 | b << 16 | g << 8 | r;
		}
	}

	// ===============[ FRAME DECODING ]=====================================

	private void resetFrameState() {
		inFrames = true;
		frameCount = 0;
		resetGraphicControl();

		// Clear the image
		Arrays.fill(canvas, 0);
	}

	public boolean hasMoreFrames() {
		// A loopCount of 0 means endless; otherwise frames remain until loopsDone reaches
		// loopCount.
		return inFrames && (loopCount == 0 || loopsDone < loopCount);
	}

	/**
	 * Decodes and returns the next frame.
	 * 
	 * @return The next frame in the animation, or null if the animation has no
	 *         more frames (see hasMoreFrames()).
	 */
	public int[] nextFrame() throws IOException {
		int[] pixels = null;
		loop: while (inFrames) {
			// Read block code
			switch (readByte()) {
			case 0: // Skip spacer bytes
				continue;

			case 44: // New frame?
				pixels = readImageFrame();
				break loop;

			case 59: // The last block is the GIF terminator?
				inFrames = false;
				continue;

			case 33: // Take care of a GIF extension
				skipExtension();
				continue;

			default:
				throw formatError;
			}
		}

		// Oops, there were no frames in the image
		if (frameCount == 0)
			throw new IOException("No GIF frames in file");

		// No more frames?
		if (!inFrames) {
			// Reaching the terminator completes one loop; with loopCount 1, loopsDone becomes 1
			// and null is returned.
			loopsDone++;
			if (loopCount == 0 || loopsDone < loopCount) {
				// Another loop, reset the state
				resetFrameState();
				// Reopening and skipping nextFrameOffset resumes right after the global color
				// table, so the header is not parsed again.
				openStream();

				inputStream.skip(nextFrameOffset);
				// The recursive call returns the first frame of the new loop; frameCount was reset
				// to 0, so a loop with no image throws.
				return nextFrame();

			} else
				// Sorry, all out of frames
				return null;
		}

		// Return the new frame
		return pixels;
	}

	/**
	 * Skips a GIF extension block.
	 */
	private void skipExtension() throws IOException {
		switch (readByte()) {
		case 255: // Should be 11 bytes long,
			// Reads the first sub-block, which holds the application identifier.
			readBlock(); // but let's accept longer

			// Read the animation loop count
			String netscape = "";
			// The identifier is taken from the first 11 bytes of that sub-block.
			for (int i = 0; i < 11; i++)
				netscape += (char) blockBuffer[i];
			if (netscape.equals("NETSCAPE2.0"))
				readNetscapeExtension();

			// Some other standard extension, ignore
			else
				skipBlocks();
			break;

		case 249: // Gr Ctrl Ext should be 4 bytes, but GIF specs
			readGraphicControl(); // don't actually require this
			break;

		case 1: // Skippable extensions
		case 254: // Comment extension
		default: // Skip unknown extensions
			skipBlocks();
		}
	}

	/**
	 * Reads the Netscape extension block, which contains the GIF loop count.
	 */
	private void readNetscapeExtension() throws IOException {
		// A Netscape extension block contains
		// sub-blocks. We're really only interested
		// in one of them.
		while (readBlock() > 0) {
			// Sub-block id 1 carries the loop count as a little-endian 16-bit value; for example,
			// bytes 0x05 0x00 give 5, and 0 means loop forever.
			if (blockBuffer[0] == 1) {
				// Set loop count
				int b1 = blockBuffer[1] & 0xff;
				int b2 = blockBuffer[2] & 0xff;

				loopCount = b2 << 8 | b1;
			}
		}
	}

	private void resetGraphicControl() {
		disposalMethod = 0;
		hasTransparency = false;
		frameDelay = 100;
		transparentIndex = 0;
	}

	/**
	 * Reads Graphics Control extension values
	 */
	private void readGraphicControl() throws IOException {
		readByte(); // Block size, fixed bytes to follow

		int flags = readByte();
		// Bits 2 to 4 of the packed byte hold the disposal method; any value other than 2 or 3 is
		// treated as 0.
		disposalMethod = (flags & 0x1c) >> 2;
		if (disposalMethod != 2 && disposalMethod != 3)
			disposalMethod = 0;

		hasTransparency = (flags & 1) != 0;
		// The delay is stored in hundredths of a second; multiplying by 10 gives milliseconds, and
		// anything under 20 ms, including 0, becomes 100 ms.
		frameDelay = 10 * readShort();
		if (frameDelay < 20)
			frameDelay = 100;
		transparentIndex = readByte();
		readByte(); // Block terminator
	}

	/**
	 * Reads next frame image
	 */
	private int[] readImageFrame() throws IOException {
		frameLeft = readShort(); // (sub)image position & size
		frameTop = readShort();

		frameWidth = readShort();
		frameHeight = readShort();
		// Called only to reject frames whose pixel count overflows an int; the result is
		// discarded.
		pixelCount(frameWidth, frameHeight);

		int flags = readByte();
		hasLocalColorTable = (flags & 0x80) != 0;
		int colorSize = 2 << (flags & 7);
		interlaced = (flags & 0x40) != 0;
		// Determine the color model for this frame
		if (hasLocalColorTable) {
			readColorTable(localColorTable, colorSize);
			activeColorTable = localColorTable;
		} else if (hasGlobalColorTable) {
			activeColorTable = globalColorTable;
		} else
			throw formatError;

		// The transparent entry is set to 0 while decoding, so transparent pixels come out as 0,
		// which the copy step skips. The saved color is restored afterwards because the global
		// table is shared with later frames.
		if (hasTransparency) {
			// Save the current color
			int savedColor = activeColorTable[transparentIndex];

			// Set transparent color if specified
			activeColorTable[transparentIndex] = 0;
			// Decode pixels
			try {
				decodeLzw();
			} catch (Exception e) {
			}
			// Restore the transparent entry in the color table
			activeColorTable[transparentIndex] = savedColor;
		} else {
			// Decode pixels
			try {
				decodeLzw();
			} catch (Exception e) {
			}
		}
		// Skip any remaining blocks
		skipBlocks();
		// Any image sub-blocks left after decoding have already been skipped, so the stream sits
		// at the next block code when the frame is returned.
		final int[] pixels = composeFrame();
		frameCount++;
		return pixels;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	private void decodeLzw() throws IOException {
		// framePixels is reused when it is large enough, so entries past framePixelCount can still
		// hold data from older frames.
		final int framePixelCount = frameWidth * frameHeight;
		if (framePixels == null || framePixels.length < framePixelCount) {
			framePixels = new int[framePixelCount];
		}

		final byte[] block = blockBuffer;
		final int[] prefixCodes = this.prefixCodes;
		final int[] codeLengths = this.codeLengths;
		final int[] pixels = framePixels;
		final int[] colorTable = activeColorTable;

		// Initialize GIF data stream decoder
		int dataSize = readByte();
		// With a minimum code size of 8, clear is 256 and end-of-information is 257; codes start 9
		// bits wide with mask 511.
		int clear = 1 << dataSize;
		int end_of_information = clear + 1;
		int codeSize = dataSize + 1;
		int code_mask = (1 << codeSize) - 1;
		// Root codes each stand for a single pixel, so their lengths are reset to 1.
		System.arraycopy(initialCodeLengths, 0, codeLengths, 0, clear);

		int lastStart = 0; // Where the most recently written string starts
		int i = 0; // Next pixel to write
		// bi is the read position in blockBuffer, datum holds pending bits with the least
		// significant first, and bits counts them.
		int bi = 0;
		int datum = 0;
		int old_code = 0;
		int bits = 0;
		// Starts at the end-of-information slot. The entry made for the first code after a clear
		// has no real prefix and lands there, and that slot is never read as a string because
		// end-of-information is tested before codes above clear.
		int available = clear + 1;
		int bytesLeft = 0; // Bytes left in the current data block

		// Decode GIF pixel stream
		while (i < framePixelCount) {
			// Codes are packed least significant bit first, so each new byte is shifted above the
			// bits already held.
			if (bits < codeSize) {
				// Load bytes until there are enough bits for a code
				if (bytesLeft == 0) {
					bytesLeft = readBlock();
					bi = 0;
				}

				if (bytesLeft > 0) {
					datum |= (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					bytesLeft--;
					continue;
				}
				// An empty block: go on with the bits at hand
			}

			// Get the next code
			int code = datum & code_mask;
			// Drops the code's bits; for example, with codeSize 9, a datum of 0x3FF holding 10
			// bits gives code 0x1FF and leaves 1 bit.
			datum >>= codeSize;
			bits -= codeSize;
			// A code not yet in the table is handled as the entry about to be added: the previous
			// string plus its own first pixel.
			boolean known = code < available;

			if (!known) {
				// Code not in the table yet: previous string plus its first pixel
				int end;
				// If the previous code was a table string it is copied again; if it was a root,
				// its color is written once.
				if (old_code > clear) {
					int src = prefixCodes[old_code];
					int len = codeLengths[old_code];
					end = i;
					for (int j = 0; j < len; j++) {
						pixels[end++] = pixels[src + j];
					}
				} else {
					end = i + 1;
					pixels[i] = colorTable[old_code];
				}
				// Repeats the first pixel of what was just written, completing the new string.
				pixels[end] = pixels[i];
				lastStart = i;
				i = end + 1;
			}

			// The new entry records where the previous string starts and is one pixel longer,
			// because the next pixel in framePixels is the first pixel of the current string. This
			// works only because strings are written back to back.
			prefixCodes[available] = lastStart;
			codeLengths[available] = codeLengths[old_code] + 1;
			available++;
			// Once available passes the mask, codes widen by one bit: at 9 bits, available 512 >
			// 511 gives 10 bits and mask 1023. At 4096 the width stays at 12 bits.
			if ((available > code_mask) && (available < 4096)) {
				codeSize++;
				code_mask |= available;
			}

			// Interpret the code
			if (known) {
				// Clear restores the starting width and shrinks the table back to the root codes.
				if (code == clear) {
					codeSize = dataSize + 1;
					code_mask = (1 << codeSize) - 1;
					available = clear + 1;
				} else if (code == end_of_information) {
					break;
				} else if (code > clear) {
					// A table string is copied from its earlier occurrence in framePixels rather
					// than from a separate store.
					int src = prefixCodes[code];
					int len = codeLengths[code];
					int dst = i;
					for (int j = 0; j < len; j++) {
						pixels[dst++] = pixels[src + j];
					}
					lastStart = i;
					i = dst;
				} else {
					pixels[i] = colorTable[code];
					lastStart = i++;
				}
			}
			old_code = code;
		}
		// Pixels never produced, because the data ran out or end-of-information came first, are
		// set to 0, which the copy step treats as transparent.
		for (; i < framePixelCount; i++)
			pixels[i] = 0; // Clear missing pixels
	}

	/**
	 * Extracts the current frame's pixels.
	 */
	private int[] composeFrame() {

		int[] pixels;

		// Initialize the frame if necessary
		if (disposalMethod == 0) { // No disposal specified
			// With disposal 0 the frame is drawn straight onto canvas, so it carries into the next
			// frame.
			pixels = canvas; // Just leave previous contents

		} else {
			// For disposal 2 or 3 the frame is drawn onto a copy of canvas, leaving canvas as the
			// base for the next frame.
			if (backupCanvas == null)
				backupCanvas = new int[width * height];

			pixels = backupCanvas;
			System.arraycopy(canvas, 0, pixels, 0, canvas.length);
		}

		// The fast path needs a non-interlaced frame that covers the whole screen and does not
		// clear canvas; otherwise the row-by-row copy handles offsets, clipping, interlacing and
		// disposal 2.
		if (!interlaced && disposalMethod != 2 && frameLeft == 0 && frameTop == 0 && frameWidth == width
				&& frameHeight == height) {
			copyFrameDirect(pixels);
		} else {
			copyFrameInterlaced(pixels);
		}
		return pixels;
	}

	private void copyFrameDirect(int[] dstPixels) {
		final int[] srcPixels = framePixels;
		final int len = dstPixels.length;
		for (int i = 0; i < len; i++) {
			int pixelFrame = srcPixels[i];
			// A zero source pixel (transparent or missing) leaves the previous color in the
			// destination.
			if (pixelFrame != 0) {
				dstPixels[i] = pixelFrame;
			}

		}
	}

	private void copyFrameInterlaced(int[] dstPixels) {
		final int[] srcPixels = framePixels;
		// Copy each source line to the appropriate place in the destination
		int pass = 1;
		// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, then every 2nd from 1. A height of 10 gives row order 0, 8, 4, 2, 6, 1, 3, 5, 7,
		// 9.
		int inc = 8;
		int line = 0;
		int linePos;
		int copyPos;
		int end;
		for (int i = 0; i < frameHeight; i++) {
			linePos = i;
			if (interlaced) {
				if (line >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						line = 4;
						break;
					case 3:
						line = 2;
						inc = 4;
						break;
					case 4:
						line = 1;
						inc = 2;
					}
				}
				linePos = line;
				line += inc;
			}
			// Rows are shifted by the frame's top position, and rows that fall below the screen
			// are dropped.
			linePos += frameTop;

			if (linePos < height) {
				copyPos = linePos * width + frameLeft;
				end = copyPos + frameWidth;
				// Clips the row at the screen's right edge: with width 100, frameLeft 90 and
				// frameWidth 20, only 10 pixels are copied.
				if ((linePos * width + width) < end) {
					end = linePos * width + width;
				}
				// pixelPos walks row i of the frame's own pixels, which is frameWidth wide.
				for (int pixelPos = frameWidth * i; copyPos < end; pixelPos++, copyPos++) {
					int pixelFrame = srcPixels[pixelPos];

					if (pixelFrame != 0) {
						dstPixels[copyPos] = pixelFrame;
					}

					// Disposal 2 clears this frame's area in canvas, so the next frame starts with
					// it transparent, while the returned copy still shows the frame.
					if (disposalMethod == 2)
						canvas[copyPos] = 0;
				}
			}
		}
	}

	private int readByte() throws IOException {
		int b = inputStream.read();
		if (b == -1)
			throw unexpectedEofError;
		return b;
	}

	private int readShort() throws IOException {
		// read 16-bit value, LSB first
		int b = inputStream.read();
		if (b == -1)
			throw unexpectedEofError;
		int b2 = inputStream.read();
		if (b2 == -1)
			throw unexpectedEofError;
		// Little-endian: bytes 0x2C 0x01 give 300.
		return b | b2 << 8;
	}

	/**
	 * Reads a length byte and then that many bytes into blockBuffer, looping because read can
	 * return fewer bytes than asked; returns the length, which is 0 for the terminator.
	 */
	private int readBlock() throws IOException {
		int count = inputStream.read();
		if (count == -1)
			throw unexpectedEofError;
		int n = 0;
		while (n < count) {
			int c = inputStream.read(blockBuffer, n, count - n);
			if (c == -1)
				throw unexpectedEofError;
			n += c;
		}
		return count;
	}

	private void skipBlocks() throws IOException {
		int count;
		// Stops after the zero-length terminator sub-block has been read.
		do {
			count = readBlock();
		} while (count > 0);
	}
}
