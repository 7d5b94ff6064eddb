/*
 * Checks that the translation support screen names English and its translators, and that tapping
 * the email row starts an ACTION_SENDTO intent.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TranslationSupportActivityTest {

	@Test
	public void listsTranslatorsAndMailsSupport() {
		TranslationSupportActivity activity = Robolectric.setupActivity(TranslationSupportActivity.class);
		String text = ((TextView) activity.findViewById(R.id.translator_text)).getText().toString();
		assertTrue(text, text.contains("English") && text.contains("Translators"));

		activity.findViewById(R.id.translation_support_email_layout).performClick();
		Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
		// The null check comes first, so a missing intent fails the assert instead of throwing.
		assertTrue(sent != null && Intent.ACTION_SENDTO.equals(sent.getAction()));
	}
}
