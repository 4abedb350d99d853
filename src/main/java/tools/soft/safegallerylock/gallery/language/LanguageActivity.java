/*
 * Lists the languages from LanguageCodes as single-choice rows, with the stored language
 * preselected. Done asks for confirmation in a dialog. On confirm it saves the chosen code, makes
 * it the default locale and the resource configuration, and restarts at MainActivity. The choice
 * lives in each adapter item's selected flag, and the click listener mirrors it into the list's
 * checked states. As a PasswordLockActivity it adjusts inherited lock flags on back, on resume and
 * when the user leaves.
 */
package tools.soft.safegallerylock.gallery.language;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.rey.material.widget.ListView;

import java.util.Locale;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.gallerylock.LanguageCodes;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;

public class LanguageActivity extends PasswordLockActivity {
	private Button               doneButton;
	private LanguageAdapter		 adapter = null;
	private PrefsStore           settings = null;
	private TextView statusBarSpacer;

	private boolean languageChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On KitKat and above the bars become translucent, so a spacer as tall as the status bar
		// and coloured orange_500 is added to the decor view to fill that strip.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			statusBarSpacer = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight());
			statusBarSpacer.setBackgroundColor(getResources().getColor(R.color.orange_500));
			statusBarSpacer.setLayoutParams(lp);
			((ViewGroup)getWindow().getDecorView()).addView(statusBarSpacer);
		}

		setContentView(R.layout.activity_language);

		settings = PrefsStore.getInstance(this);
		doneButton = (com.rey.material.widget.Button) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
		// Seeds "en" when no language has been stored yet.
		if(settings.getString(PrefsStore.keyLanguage, "").equals(""))
			settings.putString(PrefsStore.keyLanguage, "en");

		adapter = new LanguageAdapter(this, R.layout.row_language_list);

		// The device's default language is passed as the fallback for the stored-language lookup.
		Locale locale = Locale.getDefault();
		Configuration config = new Configuration();
		config.locale = locale;
		String language = settings.getString(PrefsStore.keyLanguage,
				config.locale.getLanguage());

		// Builds one row per language id and marks a row selected when its code equals the stored
		// language.
		for (int i = 0; i < LanguageCodes.languageIds.length; i++)
		{
			LanguageData data = new LanguageData();
			data.displayName = getLanguageName(LanguageCodes.languageIds[i]);
			data.code = LanguageCodes.getLanguageCode(LanguageCodes.languageIds[i]);
			if (data.code.equals(language))
				data.selected = true;
			else
				data.selected = false;
			adapter.add(data);
		}
		languageList = (ListView) findViewById(R.id.language_list);
		languageList.setAdapter(adapter);
		languageList.setScrollingCacheEnabled(false);   
		languageList.setItemsCanFocus(false);
		// Multiple-choice mode is set, but itemClickListener clears every other row before
		// selecting one, so at most one stays selected.
		languageList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		languageList.setOnItemClickListener(itemClickListener);

		// Copies each item's selected flag into the list's checked state; the list count equals
		// the adapter count here.
		for (int i = 0; i < languageList.getCount(); i++) {
			if (adapter.getItem(i).selected)
				languageList.setItemChecked(i, true);
			else
				languageList.setItemChecked(i, false);
		}

	}

	@SuppressWarnings("deprecation")
	private void showConfirmDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.custom_exit_dialogue);

		TextView messageView = (TextView) dialog.findViewById(R.id.tvMsg);
		TextView titleView = (TextView) dialog.findViewById(R.id.tvFileNameForDeteleConfirmDialog);

		titleView.setText(getResources().getString(R.string.hint_select_language));
		messageView.setText(getResources().getString(R.string.lan_msg));

		dialog.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Applies whichever item is selected; if none is, nothing happens and the dialog
				// stays open.
				for (int i = 0; i < adapter.getCount(); i++)
				{
					if (adapter.getItem(i).selected)
					{		

						settings.putString(PrefsStore.keyLanguage, adapter.getItem(i).code);
						String lang =settings.getString(PrefsStore.keyLanguage, "");	
						Locale locale = new Locale(lang);
						Locale.setDefault(locale);
						// The key is overwritten with the Locale's string form, which can differ
						// in letter case from the stored code, since Locale lowercases the
						// language.
						settings.putString(PrefsStore.keyLanguage,String.valueOf(locale));				
						Configuration config = new Configuration();
						config.locale = locale;
						// Updating the resource configuration makes screens created afterwards
						// load strings in the new language.
						getResources().updateConfiguration(config, null);

						finish();
						// FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
						// MainActivity, so the app reopens at MainActivity.
						Intent localIntent = new Intent(LanguageActivity.this, MainActivity.class);						
						localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(localIntent);
						dialog.dismiss();
					}

				}
			}
		});
		dialog.show();

	}

	@Override
	public void onBackPressed() {
		finish();
		// onUserLeaveHint below finishes the screen whenever loginChecked is false.
		ignorePauseLock = true;
		loginChecked = false;
	}

	@Override
	public void onResume() {
		if (languageChanged) {
			languageChanged = false;
			lockRequired = false;
		}
		// lockRequired is cleared before super.onResume runs, so the base resume sees the new
		// value.
		super.onResume();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {	

			// Tapping the already selected row only re-checks it, so a selection cannot be
			// removed. Tapping another row clears all flags and checks, then selects the tapped
			// one.
			if (adapter.getItem(position).selected)
			{
				languageList.setItemChecked(position, adapter.getItem(position).selected);

			}
			else
			{
				for (int i = 0; i < adapter.getCount(); i++)
				{
					adapter.getItem(i).selected = false;
					languageList.setItemChecked(i, adapter.getItem(i).selected);
				}
				adapter.getItem(position).selected = true;
				languageList.setItemChecked(position, adapter.getItem(position).selected);
			}
		}

	};

	/**
	 * Assigned in onCreate; the click listener reads it only after that.
	 */
	private ListView languageList = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button takes the same path as the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps ids 0 to 6 to string resources; any other id yields an empty name.
	 */
	private String getLanguageName(int languageId) {

		String status = "";
		switch (languageId) {
			case 0: // English
				status = getString(R.string.lang_english);
				break;
			case 1: // Catalan
				status = getString(R.string.lang_catalan);
				break;
			case 2: // Danish
				status = getString(R.string.lang_danish);
				break;
			case 3: // French
				status = getString(R.string.lang_french);
				break;
			case 4: // Hindi
				status = getString(R.string.lang_hindi);
				break;
			case 5: // Indonesia
				status = getString(R.string.lang_indonesia);
				break;
			case 6: // Japanese
				status = getString(R.string.lang_japanese);
				break;

			default:
				status = "";
				break;
		}
		return status;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving the app by home or a similar action closes this screen unless loginChecked is
		// set.
		if (!loginChecked)
			finish();
	}
}
