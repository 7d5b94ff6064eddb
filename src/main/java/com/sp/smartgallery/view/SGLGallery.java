/*
 * Gallery that pushes each child back along the camera's z axis in proportion to its distance from
 * the gallery's center, so the centered child looks nearest and the others look smaller. The
 * distance is measured in child widths and capped at one.
 */
package com.sp.smartgallery.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class SGLGallery extends Gallery {

	/**
	 * Static and replaced by each new instance, so every instance uses the one created last.
	 */
	private static Camera camera;

	public SGLGallery(Context context) {
		this(context, null);
	}

	public SGLGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SGLGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		camera = new Camera();
		setLayoutParams(new Gallery.LayoutParams(60, 60));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		int galleryCenter = (this.getWidth()-getPaddingLeft()-getPaddingRight()) / 2 + getPaddingLeft();

		int childCenter = child.getLeft() + child.getWidth() / 2;

		int difference = galleryCenter - childCenter;
		int size = child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// distance of the child's center from the gallery's center,
		// in child widths, capped at 1.0
		float distance = (float) (difference) / size;
		distance = Math.abs(distance);

		// The negated test also caps the infinity or NaN that a zero-width child produces.
		if (!(distance < 1.0f)) {
			distance = 1.0f;
		}

		camera.save();
		Matrix matrix = t.getMatrix();
		// A child a full width or more away is pushed back 100 units; a child half a width away,
		// 50.
		camera.translate(0, 0, (float) (100.0 * distance));
		camera.getMatrix(matrix);
		// Translating before and after makes the camera transform act about the child's center
		// rather than its top-left corner.
		matrix.preTranslate(-(size / 2), -(size / 2));
		matrix.postTranslate(size / 2, size / 2);
		// save and restore leave the shared camera unchanged from one child to the next.
		camera.restore();

		// Returning true tells Gallery to apply the transformation.
		return true;
	}

}
