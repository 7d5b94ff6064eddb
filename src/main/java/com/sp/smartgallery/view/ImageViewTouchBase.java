/*
 * Combines two matrices on every update. baseMatrix is set by fitBaseMatrix from the view and
 * drawable sizes, and currentMatrix is changed by zoomTo and panBy. Each change applies base
 * followed by current to the ImageView, and then onZoomed and center enforce the limits. A
 * drawable given before the view has a width waits in pendingDrawable until onLayout runs it, so
 * the fit is never computed for a zero-width view.
 */
package com.sp.smartgallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture into the view (base matrix) and keeps the user's zoom and
 * pan in a second matrix (currentMatrix). A scale of 1 is the fitted picture; zoom stays between 1
 * and the max zoom, and a picture larger than the view never shows a gap at its edges.
 */
public class ImageViewTouchBase extends ImageView {

	Easing easing = new CubicEasing();
	/**
	 * ImageViewTouch replaces this with a main-looper handler; the timed zoomTo posts its
	 * ZoomRunnable here.
	 */
	Handler handler = new Handler();
	/**
	 * Holds only the user's zoom and pan; scale 1 with no translation is the fitted view.
	 */
	Matrix currentMatrix = new Matrix();
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Reused as the result of getImageViewMatrix, so each call overwrites the previous result.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	/**
	 * Default cap until a bitmap arrives with its own maxZoom.
	 */
	protected float maxZoom = 5.0F;
	// Set when a drawable arrives before the view has a size; run from onLayout.
	private Runnable pendingDrawable;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A waiting drawable goes first, because its own fit already uses the new size. Otherwise
		// a size change refits the current drawable and keeps the user's zoom and pan.
		Runnable r = pendingDrawable;
		if (r != null) {
			// Cleared before running, so a layout triggered during the run does not apply it a
			// second time.
			pendingDrawable = null;
			r.run();
		} else if (changed && getDrawable() != null) {
			fitBaseMatrix(getDrawable());
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows the bitmap (null clears the view). reset drops the zoom and pan, or starts from matrix
	 * when one is given.
	 */
	public void setImageBitmap(Bitmap bitmap, boolean reset, Matrix matrix, float maxZoom) {
		Drawable drawable = bitmap != null ? new PaintedBitmapDrawable(bitmap) : null;
		// Before the first layout the width is 0 and fitBaseMatrix would compute a scale of 0, so
		// the call is saved instead; a later call made before layout replaces the saved one.
		if (getWidth() <= 0) {
			pendingDrawable = new DrawableSetRunnable(this, drawable, reset, matrix, maxZoom);
			return;
		}
		applyImageDrawable(drawable, reset, matrix, maxZoom);
	}

	void applyImageDrawable(Drawable drawable, boolean reset, Matrix matrix, float maxZoom) {
		// A null drawable leaves an identity base matrix; center and getCenter return early when
		// there is no drawable.
		if (drawable != null) {
			fitBaseMatrix(drawable);
		} else {
			baseMatrix.reset();
		}
		super.setImageDrawable(drawable);
		// Without reset, the old zoom and pan carry over to the new picture. With reset, a given
		// matrix becomes the starting zoom and pan; otherwise the picture starts at the fitted
		// size.
		if (reset) {
			currentMatrix.reset();
			if (matrix != null) {
				currentMatrix.set(matrix);
			}
		}
		setImageMatrix(getImageViewMatrix());
		this.maxZoom = maxZoom;
	}

	private void fitBaseMatrix(Drawable drawable) {
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		// The smaller ratio makes the whole picture fit. Example: a 2000 × 1000 picture in a 1000
		// × 1000 view gets min(0.5, 1) = 0.5, so it shows as 1000 × 500, shifted down by (1000 −
		// 500) / 2 = 250.
		float scale = Math.min(getWidth() / w, getHeight() / h);
		baseMatrix.reset();
		// Scaling comes first and translation after, so the offset is in view pixels.
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies currentMatrix after baseMatrix, so the user's zoom and pan work in
		// view coordinates on top of the fitted picture.
		displayMatrix.postConcat(currentMatrix);
		return displayMatrix;
	}

	/**
	 * The user's zoom: 1 is the fitted picture.
	 */
	public float getScale() {
		currentMatrix.getValues(matrixValues);
		// Reads the x scale entry, which equals the zoom as long as currentMatrix holds only
		// uniform scales and translations, which is what zoomTo and panBy add.
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms at once to scale (at most maxZoom) around the point (centerX, centerY).
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		// Only the upper bound is enforced here; a result at or below 1 is reset by onZoomed.
		if (scale > maxZoom) {
			scale = maxZoom;
		}
		// postScale multiplies, so the factor needed is the target divided by the current scale.
		// Example: going from 2 to 3 gives a delta of 1.5, applied about the given point so that
		// point stays still on screen.
		float deltaScale = scale / getScale();
		currentMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		// onZoomed runs before center, so after a snap back to the fit the centring finds a zero
		// offset.
		onZoomed(getScale());
		center(true, true);
	}

	/**
	 * Zooms to scale around the view centre, eased over durationMs.
	 */
	public void zoomTo(float scale, float durationMs) {
		float oldScale = getScale();
		// The change is passed as a difference from the current scale and centred on the view;
		// nothing changes until the posted ZoomRunnable runs on the handler's thread.
		handler.post(new ZoomRunnable(this, durationMs, System.currentTimeMillis(),
				scale - oldScale, oldScale, getWidth() / 2F, getHeight() / 2F));
	}

	/**
	 * Below the fitted size the picture snaps back to it, with no pan left over.
	 */
	void onZoomed(float scale) {
		// At or below 1 also covers a pinch that ends at exactly 1, so any pan left at that size
		// is cleared.
		if (scale <= 1F) {
			currentMatrix.reset();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Moves the picture so that, on each asked axis, it is centred when smaller than the view and
	 * leaves no gap at an edge when larger.
	 */
	void center(boolean horizontal, boolean vertical) {
		if (getDrawable() == null) {
			return;
		}
		RectF rect = getCenter(currentMatrix, horizontal, vertical);
		// When the picture already sits correctly, both offsets are zero and the matrix is left
		// alone.
		if (rect.left != 0 || rect.top != 0) {
			currentMatrix.postTranslate(rect.left, rect.top);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * The offset (left = x, top = y) that center would apply with the given user matrix.
	 */
	RectF getCenter(Matrix matrix, boolean horizontal, boolean vertical) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return new RectF(0, 0, 0, 0);
		}
		RectF rect = getBitmapRect(matrix);
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			// Smaller than the view: the picture moves so its top sits at half the leftover space.
			// Example: a picture 500 tall in a 1000 view with its top at 300 gets (1000 − 500) / 2
			// − 300 = −50.
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		return new RectF(deltaX, deltaY, 0, 0);
	}

	private RectF getBitmapRect(Matrix matrix) {
		Drawable drawable = getDrawable();
		// Works on a copy of baseMatrix, so a trial matrix can be measured without touching the
		// view.
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(matrix);
		// Maps the drawable's own bounds into view coordinates, which gives where the picture
		// appears on screen.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}

	/**
	 * Moves the picture by (dx, dy), then pulls it back so no edge gap opens.
	 */
	void panBy(double dx, double dy) {
		currentMatrix.postTranslate((float) dx, (float) dy);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/**
	 * Applies the offset that getCenter found at the end of a scroll.
	 */
	void applyCenterOffset(float dx, float dy) {
		// Goes through panBy, so this offset is still clamped by center.
		panBy(dx, dy);
	}
}
