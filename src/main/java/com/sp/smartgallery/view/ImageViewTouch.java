/*
 * Sends every touch first to the scale detector and, when no pinch is running, to the gesture
 * detector, which turns taps, double taps, drags and flings into calls to the zoom and pan methods
 * of ImageViewTouchBase. GIF playback is shared between the main thread and one worker thread
 * through gifState and gifThread. startGifAnimation creates the worker, stopGifAnimation clears
 * and interrupts it, and the worker quits once it is no longer gifThread. Frames reach the view
 * only through the handler.
 */
package com.sp.smartgallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.File;
import java.nio.IntBuffer;

/**
 * The viewer's picture view: pinch or double-tap to zoom, drag or fling to pan while zoomed, a
 * single tap goes to the TapListener. It also plays the GIF file given by setFile.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface TapListener {
		void onTap();
	}

	private TapListener tapListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private File gifFile;
	// 1 while the GIF plays, 0 otherwise.
	private volatile int gifState;
	/**
	 * The worker compares itself with this field before every frame, so replacing the field or
	 * setting it to null stops an old worker even if the interrupt is missed.
	 */
	private volatile Thread gifThread;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the base class's handler with one bound to the main looper; playGif sends its
		// frame messages to this handler.
		handler = new ImageViewTouchHandler(this, Looper.getMainLooper());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onTap();
				}
				// Returns true even with no listener, so the tap is always consumed.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed out to the fitted size, or in to twice it at the tapped point.
				if (isZoomed()) {
					zoomTo(1F, 200F);
				} else {
					// Math.min keeps the target at or below maxZoom; with a max zoom of 1.5, a
					// double tap zooms only to 1.5.
					zoomTo(Math.min(2F, maxZoom), e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// When the picture is not zoomed, or a second finger is down, the drag is left
				// unhandled, because the fitted picture has nothing to pan.
				if (!isZoomed() || e2.getPointerCount() > 1) {
					return false;
				}
				// distanceX and distanceY are the old position minus the new one, so they are
				// negated to move the picture with the finger.
				panBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!isZoomed() || e2.getPointerCount() > 1) {
					return false;
				}
				// Hands ScrollRunnable a span of 300, the start time, and one eighth of each fling
				// velocity.
				handler.post(new ScrollRunnable(ImageViewTouch.this, 300, System.currentTimeMillis(),
						velocityX / 8, velocityY / 8));
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, so it multiplies the
				// current scale; for example, scale 2 with factor 1.1 gives a target of 2.2.
				// zoomTo caps the target at maxZoom, and onZoomed snaps anything at or below 1
				// back to the fitted size.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While a pinch runs, the gesture detector gets no events, so the pinch's moves are not
		// also taken as drags.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always true, so the view keeps receiving the rest of every gesture.
		return true;
	}

	public void setSingleTapListener(TapListener listener) {
		tapListener = listener;
	}

	public boolean isZoomed() {
		// Strictly greater than 1, because onZoomed resets the user matrix to exactly 1 at or
		// below the fitted size.
		return getScale() > 1F;
	}

	/**
	 * Shows a still picture: a GIF playing here stops first.
	 */
	public void displayBitmap(Bitmap bitmap, boolean reset, Matrix matrix, float maxZoom) {
		stopGifAnimation();
		setImageBitmap(bitmap, reset, matrix, maxZoom);
	}

	public void setFile(File file) {
		// Only stored here; playback needs a later startGifAnimation.
		gifFile = file;
	}

	public int getGifState() {
		return gifState;
	}

	/**
	 * Plays the file from setFile on its own thread; nothing happens while one is playing.
	 */
	public void startGifAnimation() {
		// Without a file from setFile there is nothing to decode, so no thread starts either.
		if (gifState == 1 || gifFile == null) {
			return;
		}
		// gifState is set before the thread starts, so a second call made right away already sees
		// 1.
		gifState = 1;
		gifThread = new Thread(new ImageViewTouchRunnable(this));
		gifThread.start();
	}

	public void stopGifAnimation() {
		// The state drops to 0 at once, even though the worker may still be finishing its current
		// frame.
		gifState = 0;
		if (gifThread != null) {
			// The interrupt wakes a worker that is sleeping between frames; Thread.sleep throws,
			// and the catch ends playback.
			gifThread.interrupt();
			gifThread = null;
		}
	}

	/**
	 * The GIF thread's work: decodes frame after frame into one bitmap until stopped or out of
	 * frames. The decoder's pixels keep red in the lowest byte, the bitmap's own memory order, so
	 * they are copied in raw. The first frame is set through the handler (message 0), later ones
	 * only redraw (message 1), each after the frame's delay.
	 */
	void playGif() {
		GifDecoder decoder = new GifDecoder(gifFile);
		Bitmap frame = null;
		try {
			decoder.readHeader();
			int w = decoder.getWidth();
			int h = decoder.getHeight();
			// Checked before each frame: after stopGifAnimation or a newer start, this thread is
			// no longer gifThread and it quits.
			while (gifThread == Thread.currentThread() && decoder.hasMoreFrames()) {
				int[] pixels = decoder.nextFrame();
				// A null frame ends playback the same way as running out of frames.
				if (pixels == null) {
					break;
				}
				if (frame == null) {
					// ARGB_8888 uses four bytes per pixel, one int from the decoder each, so the
					// array must hold at least w × h entries or the copy throws.
					frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					frame.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
					handler.obtainMessage(0, frame).sendToTarget();
				} else {
					frame.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
					handler.sendEmptyMessage(1);
				}
				Thread.sleep(decoder.getFrameDelay());
			}
		} catch (Exception e) {
			// a stop (interrupt or recycled frame) or a broken file ends the playback
		} finally {
			// The decoder is closed on every exit path, including a stop and a broken file.
			decoder.close();
			// Only the current worker clears the state, so an old worker that ends late cannot
			// mark a newer playback as stopped.
			if (gifThread == Thread.currentThread()) {
				gifState = 0;
			}
		}
	}
}
