package com.sp.smartgallery.host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for the device's decoding of an image from a file descriptor (ImageDecoder, used by
 * ContentResolver.loadThumbnail and so by MediaStore's getThumbnail). Robolectric's legacy
 * graphics decodes streams but lacks the descriptor entry of SDK 31 and later, so the device's
 * thumbnail call got no decoder there; this reads the descriptor as a stream. Native graphics
 * keeps Robolectric's own decoder. Registered in robolectric.properties.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28, shadowPicker = HostImageDecoder.Picker.class)
public class HostImageDecoder extends ShadowImageDecoder {

	@Implementation(minSdk = 31)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source src) throws IOException {
		return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
	}

	/** Legacy graphics gets this class, native graphics Robolectric's native decoder. */
	public static final class Picker extends GraphicsShadowPicker<Object> {
		public Picker() {
			super(HostImageDecoder.class, ShadowNativeImageDecoder.class);
		}
	}
}
