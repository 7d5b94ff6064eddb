/*
 * Shows the translator credits and a thank-you note, and sends taps on the email row to
 * SupportEmailClickListener.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.StringTokenizer;

public class TranslationSupportActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translation_support_main);
		
		TextView translatorTextView = (TextView)findViewById(R.id.translator_text);
		
		// 译者赞助者信息设置
		String translatorSupporterText = getString(R.string.translation_support_translator);
		// The credits string is a "#"-separated list of "language@names" entries; each language is
		// drawn in gray at 1.2 times size, its names in a second color on the next line, with a
		// blank line between entries. Every entry needs an "@", since the names start one
		// character past the language, e.g. "French@A, B" gives "French" then "A, B".
		StringTokenizer tokenizer1 = new StringTokenizer(translatorSupporterText, "#");
		while (tokenizer1.hasMoreElements()) {
			String supporterLang = tokenizer1.nextToken();
			StringTokenizer tokenizer2 = new StringTokenizer(supporterLang, "@");
			SpannableStringBuilder languageBuilder = new SpannableStringBuilder(tokenizer2.nextToken());
			languageBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBEBEBE")), 0, languageBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			languageBuilder.setSpan(new RelativeSizeSpan(1.2f), 0, languageBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			translatorTextView.append(languageBuilder);
			translatorTextView.append("\n");
			SpannableStringBuilder authorBuilder = new SpannableStringBuilder(supporterLang.substring(languageBuilder.length() + 1));
			authorBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1c706a")), 0, authorBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			translatorTextView.append(authorBuilder);
			translatorTextView.append("\n\n");
		}
		String thanksText = getString(R.string.translation_support_thanks);
		SpannableStringBuilder thanksBuilder = new SpannableStringBuilder(thanksText);
		// The thanks text is appended last, in its own color.
		thanksBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#99FB7F4F")), 0, thanksText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		translatorTextView.append(thanksBuilder);
		
		LinearLayout emailLayout = (LinearLayout)findViewById(R.id.translation_support_email_layout);
		emailLayout.setOnClickListener(new SupportEmailClickListener(this));
	}
}
