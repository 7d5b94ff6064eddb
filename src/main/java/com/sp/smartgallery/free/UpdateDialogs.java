package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sp.ads.AdManager;
import com.sp.utils.DialogContentsBuilder;

/**
 * At most one startup dialog is shown per call, and the update notice takes priority over the
 * rating prompt.
 */
@SuppressWarnings("deprecation")
public class UpdateDialogs
{

	/**
	 * Shows the update notice when the stored version is older than the
	 * installed one. Otherwise shows the rating prompt if the user has not
	 * rated the app yet, private images exist and more than a week has
	 * passed since the installation date.
	 *
	 * @param context The context
	 */
	public static void showStartupDialogs(Context context)
	{

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final AlertDialog updateDialog = buildUpdateDialog(context, prefs);
		if (updateDialog != null)
		{
			updateDialog.show();
		}
		else
		{
			// The rating prompt is considered only when no update notice is due.
			final AlertDialog reviewDialog = buildRatingDialog(context, prefs);
			if (reviewDialog != null)
			{
				reviewDialog.show();
			}
		}
	}

	/**
	 * Returns null on a fresh install, when the version is unchanged, or on any exception, such as
	 * an unknown package name.
	 */
	private static AlertDialog buildUpdateDialog(Context context, SharedPreferences prefs)
	{
		AlertDialog dialog = null;
		AlertDialog.Builder builder = null;

		try
		{
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			int version = info.versionCode;

			// The default 0 means no version is stored yet.
			int savedVersion = prefs.getInt("version", 0);

			if (savedVersion < version)
			{
				if (savedVersion != 0)
				{
					// Not a fresh install, so this is an app update
					AdManager.createAdFlagFile();
				}

				if (savedVersion == 0)
				{
					// When the version number is 0, it is a fresh
					// install.
					// Therefore, just store the version number.
					prefs.edit()
							.putInt("version", version)
							.commit();
				}
				else
				{
					DialogContentsBuilder layout = new DialogContentsBuilder(context);
					TextView detailsLabel = new TextView(context);
					detailsLabel.setText(R.string.update_details);
					detailsLabel.setTextColor(Color.WHITE);
					detailsLabel.setPadding(8, 0, 8, 0);
					layout.addContent(detailsLabel);

					builder = new AlertDialog.Builder(context);
					try
					{
						builder.setTitle(R.string.update_title);
						builder.setView(layout.getContents());
						// The new version is saved only on OK. Cancelling keeps the old one, so
						// the notice shows again on the next start.
						builder.setPositiveButton(R.string.dialog_ok,
								new SaveVersionListener(prefs, version))
								.setNegativeButton(R.string.dialog_cancel,
										null);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		if (builder != null)
		{
			dialog = builder.create();
		}

		return dialog;
	}

	/**
	 * Returns null once the user has rated, when there are no private images, or within a week of
	 * install.
	 */
	private static AlertDialog buildRatingDialog(Context context, SharedPreferences prefs)
	{
		AlertDialog dialog = null;
		AlertDialog.Builder builder = null;

		if (!prefs.getBoolean("rate", false))
		{
			int totalMediaCount = MediaUtils.countRows(context,
					"private_image");
			if (totalMediaCount > 0)
			{
				// A missing install date reads as 0, so the week check passes at once.
				long installDate = prefs.getLong(
						context.getString(R.string.pref_key_install_date_dont_use_ad), 0);

				// Only prompt once more than a week has passed since installation
				if (System.currentTimeMillis() - installDate > DateUtils.WEEK_IN_MILLIS)
				{
					View ratePromptView = LayoutInflater.from(context)
							.inflate(R.layout.play_store_rating_view, null);
					builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.dialog_title_rating);
					builder.setView(ratePromptView);
					// Only OK sets "rate". Any other dismissal leaves it false, so the prompt can
					// return on a later start.
					builder.setPositiveButton(R.string.dialog_ok,
							new RateAppListener(context, prefs));
				}
			}
		}

		if (builder != null)
		{
			dialog = builder.create();
		}

		return dialog;
	}
	}
