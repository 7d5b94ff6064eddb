/*
 * Builds and drives the app's settings screen from a preference XML resource. onCreate first
 * prunes entries that do not apply to the device, permissions or ad state, then attaches change
 * listeners and shows only the lock settings matching the stored lock type. The three lock lists
 * are the shared state that the show methods swap in and out of one category. Clicks on action
 * items are routed through onPreferenceTreeClick. Results from launched screens come back through
 * onActivityResult keyed by request code, and changes the caller must react to are reported as
 * boolean extras on the activity's own result intent.
 */
package com.sp.smartgallery.free;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.sp.ads.AdManager;
import com.sp.ads.AppUtils;
import com.sp.smartgallery.locktype.LockScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each change listener is handed this activity so it can call back into the package-level methods
 * such as applyLockType and setDialRunNumberSummary.
 */
public class PreferencesActivity extends PreferenceActivity {

	/**
	 * The lock lists hold the Preference objects themselves, so an entry stays reachable and keeps
	 * its state while it is detached from the screen.
	 */
	private List<Preference> passwordPreferences = new ArrayList<Preference>();
	private List<Preference> patternPreferences = new ArrayList<Preference>();
	private List<Preference> passcodePreferences = new ArrayList<Preference>();

	/**
	 * Default shared preferences are assigned in onCreate and read later for the lock type and the
	 * saved pattern.
	 */
	private SharedPreferences prefs;

	/**
	 * Package-level so listeners can set it; when pattern drawing is abandoned with no saved
	 * pattern, onActivityResult passes this value to applyLockType to restore the lock type.
	 */
	String pendingLockType = "";
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * which is the main thread.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefereces);
		// Must be assigned before the lock-type lookup further down, which reads through this
		// field.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 애드뷰가 없는 버젼일 때는 "업그레이드" 옵션을 제거한다.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO || !AdManager.shouldShowAd(this)) {
			// The upgrade entry is dropped below FROYO or whenever ads are not shown.
			removeUpgradePreference();
		}

		// 광고 제거 버젼에서는 공유(Share) 메뉴를 제거한다.
		if (!AdManager.shouldShowAd(this)) {
			PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference(
				getString(R.string.pref_key_preferences_main));
			Preference pref = findPreference(getString(R.string.pref_key_gallery_share));
			preferenceScreen.removePreference(pref);
		}

		if (AdManager.isPurchased(this)) {
			// Reports a completed purchase by appending a suffix to the screen title.
			appendPremiumToTitle();
		}

		// 다이얼 실행 번호 설정.
		if (!AppUtils.hasPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS)) {
			PreferenceCategory cate = (PreferenceCategory)findPreference(
				getString(R.string.pref_key_cate_etc_settings));
			Preference pref = findPreference(getString(R.string.pref_key_dial_run_number));
			cate.removePreference(pref);
		} else {
			// Reaching this branch means hasPermission returned true. The summary is filled in,
			// and edits of the number go through PreferenceValueListener.
			updateDialRunNumberSummary();
			EditTextPreference pref = (EditTextPreference)
					findPreference(getString(R.string.pref_key_dial_run_number));
			pref.setOnPreferenceChangeListener(new PreferenceValueListener(this));
			// The permission is still requested through PermissionActivity, with the result going
			// to OutgoingCallsPermissionCallback.
			PermissionActivity.Request.with(this).request(
				new String[] {Manifest.permission.PROCESS_OUTGOING_CALLS},
				new OutgoingCallsPermissionCallback(this));
		}

		// MenuKey로 Navigation Bar가 없는 화면에서는 타이틀바 숨김 설정을 제거한다.
		if (!GalleryActivity.hasNavigationBar(this)) {
			PreferenceCategory cate = (PreferenceCategory)findPreference(
					getString(R.string.pref_key_cate_etc_settings));
			Preference pref = findPreference(getString(R.string.pref_key_no_gallery_title_bar));
			cate.removePreference(pref);
		}

		// 킷캣 버전에서는 수동 스캔 옵션을 제거한다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PreferenceCategory cate = (PreferenceCategory)findPreference(
				getString(R.string.pref_key_cate_settings));
			cate.removePreference(findPreference(getString(R.string.pref_key_manual_media_scan)));
			cate.removePreference(findPreference(getString(R.string.pref_key_media_scan)));
		}

		// 지문 인식 설정.
		LockScreen.FingerprintProbe probe = new LockScreen.FingerprintProbe(this);
		final CheckBoxPreference fingerprintPref = (CheckBoxPreference)
			findPreference(getString(R.string.pref_key_use_fingerprint));
		// When the probe reports spassFeatureEnabled as false, the fingerprint checkbox is
		// detached from the lock category entirely.
		if (!probe.spassFeatureEnabled) {
			PreferenceCategory cate = (PreferenceCategory)findPreference(
					getString(R.string.pref_key_lock_type_cate));
			cate.removePreference(fingerprintPref);
		} else {
			// A checked box with no registered fingerprint is unchecked here, so the stored
			// setting never claims fingerprint use the device cannot honour.
			if (!probe.fingerprintRegistered && fingerprintPref.isChecked()) {
				fingerprintPref.setChecked(false);
			}
			fingerprintPref.setOnPreferenceChangeListener(new FingerprintPreferenceListener(this, fingerprintPref));
		}

		// 숨김 모드 설정 콘트롤 객체 등록.
		final CheckBoxPreference lockModePref = (CheckBoxPreference)
			getPreferenceScreen().findPreference(getString(R.string.pref_key_hidden_mode));
		lockModePref.setOnPreferenceChangeListener(new HiddenModeChangeListener(this, lockModePref));

		// 갤러리 배경 설정 콘트롤 객체 등록.
		final ListPreference galleryBgPref = (ListPreference)
			getPreferenceScreen().findPreference(getString(R.string.pref_key_gallery_background));
		galleryBgPref.setOnPreferenceChangeListener(new GalleryBackgroundChangeListener(this));

		// 자동 실행 잠금 설정 콘트롤 객체 등록.
		final CheckBoxPreference runningLockPref = (CheckBoxPreference)
			getPreferenceScreen().findPreference(getString(R.string.pref_key_running_lock));
		runningLockPref.setOnPreferenceChangeListener(new RunningLockChangeListener(this));

		// 다양한 잠금 타입 설정 객체 초기화.
		initLockPreferenceLists();

		// 잠금 타입 설정에 따른 콘트롤 중지/활성 처리.
		String lockType = prefs.getString(getString(R.string.pref_key_lock_type),
			getString(R.string.array_item_value_lock_type_password));
		if (lockType.equals(getString(R.string.array_item_value_lock_type_pattern))) {
			showPatternLockSettings();
		} else if (lockType.equals(getString(R.string.array_item_value_lock_type_passcode))) {
			showPasscodeLockSettings();
		} else {
			showPasswordLockSettings();
		}

		// 잠금 타입 설정 콘트롤 객체 등록.
		final ListPreference thisLockTypePref = (ListPreference)
			getPreferenceScreen().findPreference(getString(R.string.pref_key_lock_type));
		// The lock-type listener is registered only after the initial entries are shown.
		thisLockTypePref.setOnPreferenceChangeListener(new LockTypeChangeListener(this, thisLockTypePref));

		// 갤러리 썸네일 보기 형태 설정 객체 등록.
		final ListPreference folderStylePref = (ListPreference)
			getPreferenceScreen().findPreference(getString(R.string.pref_key_folder_style));
		folderStylePref.setOnPreferenceChangeListener(new FolderStyleChangeListener(this));

		// Started last, after every preference is located and wired.
		startBackgroundThread();
	}

	private void initLockPreferenceLists() {
		// The auto-checking entry is added to both the password and the passcode lists as the same
		// object, so swapping between those two modes removes and re-adds one shared preference.
		passwordPreferences.add(findPreference(getString(R.string.pref_key_password)));
		passwordPreferences.add(findPreference(getString(R.string.pref_key_password_hint)));
		passwordPreferences.add(findPreference(getString(R.string.pref_key_auto_password_checking)));

		patternPreferences.add(findPreference(getString(R.string.pref_key_pattern_setting)));
		patternPreferences.add(findPreference(getString(R.string.pref_key_pattern_stealth_enable)));
		patternPreferences.add(findPreference(getString(R.string.pref_key_pattern_vibration_enable)));

		passcodePreferences.add(findPreference(getString(R.string.pref_key_passcode)));
		passcodePreferences.add(findPreference(getString(R.string.pref_key_passcode_hint)));
		passcodePreferences.add(findPreference(getString(R.string.pref_key_auto_password_checking)));
	}

	@SuppressWarnings("deprecation")
	final void showPasswordLockSettings() {
		PreferenceCategory cate = (PreferenceCategory)findPreference(
			getString(R.string.pref_key_lock_type_cate));
		for (int n = 0; n < patternPreferences.size(); n++) {
			cate.removePreference(patternPreferences.get(n));
		}
		for (int n = 0; n < passcodePreferences.size(); n++) {
			cate.removePreference(passcodePreferences.get(n));
		}
		for (int n = 0; n < passwordPreferences.size(); n++) {
			cate.addPreference(passwordPreferences.get(n));
		}
	}

	@SuppressWarnings("deprecation")
	final void showPatternLockSettings() {
		PreferenceCategory cate = (PreferenceCategory)findPreference(
			getString(R.string.pref_key_lock_type_cate));
		for (int n = 0; n < passwordPreferences.size(); n++) {
			cate.removePreference(passwordPreferences.get(n));
		}
		for (int n = 0; n < passcodePreferences.size(); n++) {
			cate.removePreference(passcodePreferences.get(n));
		}
		for (int n = 0; n < patternPreferences.size(); n++) {
			cate.addPreference(patternPreferences.get(n));
		}

		// 패턴 설정이 없으면 설정 루틴을 진행한다.
		String pattern = prefs.getString(getString(R.string.pref_key_pattern), null);
		// The dialog is not cancelable, so the user must choose Yes (PatternDrawYesListener) or No
		// (ConfirmClickListener) and cannot dismiss it silently.
		if (pattern == null) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.dialog_title_notification);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setMessage(R.string.dialog_msg_pattern_draw);
			dlg.setPositiveButton(R.string.dialog_yes, new PatternDrawYesListener(this));
			dlg.setNegativeButton(R.string.dialog_no, new ConfirmClickListener(this));
			dlg.setCancelable(false);
			dlg.create();
			dlg.show();
		}
	}

	@SuppressWarnings("deprecation")
	final void showPasscodeLockSettings() {
		PreferenceCategory cate = (PreferenceCategory)findPreference(
				getString(R.string.pref_key_lock_type_cate));
		for (int n = 0; n < passwordPreferences.size(); n++) {
			cate.removePreference(passwordPreferences.get(n));
		}
		for (int n = 0; n < patternPreferences.size(); n++) {
			cate.removePreference(patternPreferences.get(n));
		}
		for (int n = 0; n < passcodePreferences.size(); n++) {
			cate.addPreference(passcodePreferences.get(n));
		}
	}

	@SuppressWarnings("deprecation")
	final void applyLockType(String lockType) {
		if (lockType.equals(getString(R.string.array_item_value_lock_type_pattern))) {
			showPatternLockSettings();
		} else if (lockType.equals(getString(R.string.array_item_value_lock_type_passcode))) {
			showPasscodeLockSettings();
			lockType = getString(R.string.array_item_value_lock_type_passcode);
		} else {
			showPasswordLockSettings();
			lockType = getString(R.string.array_item_value_lock_type_password);
		}

		ListPreference thisLockTypePref = (ListPreference)
			findPreference(getString(R.string.pref_key_lock_type));
		// Setting the value also updates the list shown to the user, so it matches the entries
		// just swapped in.
		thisLockTypePref.setValue(lockType);
		thisLockTypePref.shouldCommit();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean result = false;

		// Each branch compares the clicked key to a string resource and sets result to true so the
		// default handling is skipped.
		if (preference.getKey().equals(getString(R.string.pref_key_manual_media_scan))) {
			// 미디어 수동 스캔 메뉴
			// 킷캣 이상 버전인 경우에는 메뉴를 제거한다.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				// Below KitKat a media-mounted broadcast for the external storage root asks the
				// media scanner to rescan it; from KitKat on, only a notice toast is shown.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} else {
				Toast.makeText(this, R.string.toast_msg_kitkat_media_scan_notice, Toast.LENGTH_LONG).show();
			}
			result = true;
		} else if (preference.getKey().equals(getString(R.string.pref_key_email_to_password))) {
			// 비밀번호 메일 보내기.
			String password = PreferenceManager.getDefaultSharedPreferences(this).getString(
				getString(R.string.pref_key_password),
				getString(R.string.default_password));

			// Any failure, such as no mail client to handle SENDTO, is swallowed, and the click
			// still counts as handled.
			try {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "] " + getString(R.string.email_to_title_password));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_to_text_password) + " " + password);
				startActivity(intent);
			} catch (Exception ex) {
				// Device has no mail client.
			}
			result = true;
			
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_media_recovery))) {
			
			// FileRecovery gets a fresh Handler and a ResultSetterCallback; a false return means
			// nothing was found to recover, and only then is a toast shown.
			boolean hasLostMedia = FileRecovery.recover(
				this, 
				new Handler(), 
				new ResultSetterCallback(this), 
				false);
			if (!hasLostMedia) {
				Toast.makeText(this, 
					R.string.no_lost_media_text, 
					Toast.LENGTH_LONG).show();
			}
			result = true;
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_feedback))) {
			// 피드백 보내기.
			try {
				// 디바이스 정보
				String msg = "* Device Info : ";
				// Builds a body like "* Device Info : Maker, Model, 23" followed by ",
				// versionName, true\n\n", where the last field is the hasCleanAppInstalled result.
				msg += Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.VERSION.SDK_INT;
				
				// 갤러리 버젼 정보 및 클린 본 사용 여부.
				try {
					// If the package lookup throws, the message keeps only the device part without
					// the trailing blank lines, and sending still proceeds.
					PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
					msg += ", " + info.versionName + ", " + GalleryActivity.hasCleanAppInstalled(this) + "\n\n";
				} catch (Exception ex) {
				}

				Intent emailer = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				emailer.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
				emailer.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				emailer.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(emailer);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
			}
			result = true;
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_spsoft_product))) {
			// 다른 제품 보기
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
				startActivity(intent);
			} catch(android.content.ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
			}
			result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_pattern_setting))) {
			// 패턴 설정 화면으로 가기
			Intent i = new Intent(this, DrawingPatternActivity.class);
			// Request code 2 is matched in onActivityResult to report pattern drawing success or
			// to roll the lock type back.
			startActivityForResult(i, 2);
			result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_full_screen_mode))) {
			// 풀스크린 모드 설정 변경
			Toast.makeText(this, R.string.toast_msg_full_screen_mode_notice, Toast.LENGTH_LONG).show();
			result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_no_gallery_title_bar))) {
			// 타이틀바 보여주기/숨기기 설정 변경
			setResult(RESULT_OK, getIntent().putExtra("EXTRA_IS_CHANGED_NO_TITLE_BAR", true));
			result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_thumbnail_cache_enable))) {
			// 축소이미지 캐쉬 파일 설정
			setResult(RESULT_OK, getIntent().putExtra("EXTRA_IS_CHANGED_CACHE_ENABLE", true));
			result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_delete_cache))) {
			// 축소이미지 캐쉬 파일 삭제
			confirmDeleteCache();
			result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_gallery_share))) {
			// 애드 제한 버젼.
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.gallery_share_text));
				// A chooser is shown so the user picks which app receives the share text; if
				// nothing can start, a toast is shown.
				startActivity(Intent.createChooser(i, getString(R.string.pref_title_gallery_share)));
			} catch(Exception e) {
				Toast.makeText(this, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
			}
    		result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_protector_link))) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sp.protector.free"));
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(this, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
			}
    		result = true;
		} else if (
			preference.getKey().equals(getResources().getString(R.string.pref_key_open_license_info))) {
			// 오픈 라이센스 정보
			showLicenseInfo();
			result = true;
		} else if (
			preference.getKey().equals(getString(R.string.pref_key_translation_support))) {
			// 번역지원 설정
			startActivity(new Intent(this, TranslationSupportActivity.class));
			result = true;
		} else if (
			preference.getKey().equals(getString(R.string.pref_key_premium_upgrade))) {
			// 프리미엄 버젼으로 업그레이드
			startActivityForResult(new Intent(this, PremiumUpgradeActivity.class), 3);
			result = true;
		} else if (
			preference.getKey().equals(getString(R.string.pref_key_lock_init_settings))) {
			// 잠금 주장치 설정
			showLockInitDialog();
			result = true;
		} else if (preference.getKey().equals(getString(R.string.pref_key_privacy_policy))) {
			try {
				Intent intent = new Intent(
					Intent.ACTION_VIEW, 
					Uri.parse("http://policy.example/about/privacy_gallery.html"));
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
			}
			result = true;
		}
		// Unhandled keys, including nested preference screens, fall through to the framework's
		// default click handling.
		if (!result) {
			result = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 carries a picked image; it is re-encoded into private app storage as the
		// gallery background.
		if (requestCode == 1) {
			// 배경화면 선택
			if (resultCode == RESULT_OK) {   
				String uriString = data.getData().toString();

				if (uriString != null) {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(Uri.parse(uriString), null, null, null, null);
					} catch (Exception ex) {
					}

					if (cursor != null) {
						BitmapFactory.Options options = null;
						if (cursor.moveToNext()) {
							int column_index = cursor.getColumnIndex("_data");
		
							// A provider without a "_data" column gives no file path, so the
							// method returns and the background stays unchanged.
							if (column_index == -1) {
								cursor.close();
								return;
							}
		
							// 존재하지 않는 파일은 제외한다.
							String path = cursor.getString(column_index);
							File file = new File(path);
							if (!file.exists()) {
								cursor.close();
								return;
							}
		
							// Files over 500000 bytes are decoded with inSampleSize 2, which
							// halves width and height. A 600000-byte image is decoded at a quarter
							// of its pixels; a 400000-byte one keeps the null options and full
							// size. An empty cursor also leaves the options null.
							if (file.length() > 500000) {
								options = new BitmapFactory.Options();
								options.inSampleSize = 2;
							}
						}
						cursor.close();

						// try-with-resources closes both streams. Catching Throwable also covers
						// errors such as OutOfMemoryError raised while decoding a large image.
						try (InputStream is = getContentResolver().openInputStream(Uri.parse(uriString))) {
							Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
							try (FileOutputStream os = openFileOutput("gallery_background.jpg", Context.MODE_PRIVATE)) {
								// Written as JPEG at quality 100 to a fixed private file name, so
								// each new pick replaces the previous background.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
							}

							ListPreference galleryBgPref = (ListPreference)getPreferenceScreen().findPreference(
								getString(R.string.pref_key_gallery_background));
							// The list value switches to the selection item only after the file
							// has been written, and the caller is flagged to reload its
							// background.
							galleryBgPref.setValue(
								getString(R.string.array_item_value_gallery_background_selection));
							setResult(RESULT_OK, getIntent().putExtra(
								"EXTRA_IS_CHANGED_BACKGROUND", true));
						} catch (Throwable ex) {
							Toast.makeText(this, R.string.toast_msg_unknown_error, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		} else if (requestCode == 2) {
			// 패턴 설정 화면
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, R.string.toast_pattern_draw_success, Toast.LENGTH_LONG).show();
			} else {
				// 패턴 설정 결과 처리 : 이전 값으로 원복 처리.
				String pattern = prefs.getString(getString(R.string.pref_key_pattern), null);
				// The rollback happens only when no pattern exists. If an earlier pattern is still
				// stored, pattern lock stays selected, and the failure toast is shown either way.
				if (pattern == null) {
					applyLockType(pendingLockType);
				}
				Toast.makeText(this, R.string.toast_pattern_draw_fail, Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				// The upgrade entry and title suffix are updated in place, so the screen reflects
				// the purchase without reopening.
				removeUpgradePreference();
				appendPremiumToTitle();
	
				// 광고 제거 처리를 위해 갤러리로 상태를 넘김.
				setResult(RESULT_OK, getIntent().putExtra("EXTRA_IS_CHANGED_AD_STATE", true));
			}
		} else if (requestCode == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager manager = (FingerprintManager)getSystemService(Context.FINGERPRINT_SERVICE);
			// The checkbox is ticked only if hardware is present and at least one fingerprint is
			// now enrolled; otherwise it is left as it was.
			if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
				// 설정이 등록된 후 돌아오면, 지문 인식 설정을 하도록 한다.
				CheckBoxPreference fingerprintPref = (CheckBoxPreference)
					findPreference(getString(R.string.pref_key_use_fingerprint));
				fingerprintPref.setChecked(true);
			}
		}
	}

	private void confirmDeleteCache() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.dialog_title_notification);
		dlg.setMessage(R.string.dialog_msg_delete_cache);
		// Deletion runs only through ClearCacheClickListener on Yes; No just closes the dialog.
		dlg.setPositiveButton(R.string.dialog_yes, new ClearCacheClickListener(this));
		dlg.setNegativeButton(R.string.dialog_no, null);
		dlg.show();
	}

	private void showLicenseInfo() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.dialog_title_open_license);
		dlg.setMessage(R.string.dialog_msg_open_license_information);
		dlg.setPositiveButton(R.string.dialog_ok, null);
		dlg.show();
	}

	@SuppressWarnings("deprecation")
	final void startBackgroundThread() {
		// CacheSizeThread gets this activity and runs at the lowest thread priority, so it
		// competes as little as possible with the UI thread.
		Thread thread = new CacheSizeThread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Fire lock initialization Dialog
	 */
	@SuppressWarnings("deprecation")
	public void showLockInitDialog() {
		// The stored email, question and answer, or empty strings when absent, prefill the dialog
		// so existing registration details can be edited.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		LayoutInflater inflater =
			(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.lock_initialization_settings_dialog, null);

		String email = pref.getString(getString(R.string.pref_key_lock_init_registered_email), "");
		String question = pref.getString(getString(R.string.pref_key_lock_init_registered_question), "");
		String answer = pref.getString(getString(R.string.pref_key_lock_init_registered_answer), "");

		EditText txtEmail = (EditText)layout.findViewById(R.id.lock_init_email_edittext);
		txtEmail.setText(email);
		EditText txtQuestion = (EditText)layout.findViewById(R.id.lock_init_question_edittext);
		txtQuestion.setText(question);
		EditText txtAnswer = (EditText)layout.findViewById(R.id.lock_init_answer_edittext);
		txtAnswer.setText(answer);

		LinearLayout emailLayout = (LinearLayout)layout.findViewById(
			R.id.lock_init_email_layout);
		LinearLayout qaLayout = (LinearLayout)layout.findViewById(
			R.id.lock_init_qa_layout);
		Spinner spinner = (Spinner)layout.findViewById(R.id.lock_init_method_spinner);
		// LayoutToggleListener receives both input layouts and is notified whenever the spinner
		// selection changes.
		spinner.setOnItemSelectedListener(new LayoutToggleListener(
			this,
			emailLayout,
			qaLayout));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_lock_init)
				.setView(layout)
				.setPositiveButton(R.string.dialog_ok, new CancelClickListener(this))
				.setNegativeButton(R.string.dialog_cancel, null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		// getButton returns the button only after show. Setting a view click listener overrides
		// the dialog's automatic dismiss, so RegisterSecurityListener is handed the dialog along
		// with the fields and preferences it needs.
		Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setOnClickListener(new RegisterSecurityListener(
			this,
			txtEmail,
			txtAnswer,
			txtQuestion,
			pref,
			alertDialog));
	}

	@SuppressWarnings("deprecation")
	private void updateDialRunNumberSummary() {
		EditTextPreference pref = (EditTextPreference)
				findPreference(getString(R.string.pref_key_dial_run_number));
		// Reuses setDialRunNumberSummary with the currently stored text, so the startup summary
		// matches the one shown after an edit.
		setDialRunNumberSummary(pref.getText());
	}

	@SuppressWarnings("deprecation")
	final void setDialRunNumberSummary(String num) {
		EditTextPreference pref = (EditTextPreference)
				findPreference(getString(R.string.pref_key_dial_run_number));
		// The summary is the fixed description, a line break, then the number in brackets; for
		// "1234" the second line reads "(1234)".
		pref.setSummary(getString(R.string.pref_summary_dial_run_number)
				+ "\n"
				+ "(" + num + ")");
	}

	@SuppressWarnings("deprecation")
	private void removeUpgradePreference() {
		// Removed from the root screen, so the key must belong to a direct child of that screen.
		Preference pref = findPreference(getString(R.string.pref_key_premium_upgrade));
		getPreferenceScreen().removePreference(pref);
	}

	private void appendPremiumToTitle() {
		// Appends to whatever title is current; for a title "Settings" the result is "Settings - "
		// followed by the premium_menu_title text.
		setTitle(getTitle() + " - " + getString(R.string.premium_menu_title));
	}
}
