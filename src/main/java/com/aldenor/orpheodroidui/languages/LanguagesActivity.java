/*
 * Shows the loaded application's languages as an animated list. When one is picked, or chosen
 * automatically, it is stored in the application object, optionally saved, and the next screen
 * opens. initActivity builds the views and action bar, then asks the file persistence for the
 * application. Its callback onSuccessLoadApplication fills and reorders the shared languages
 * field, binds MyListAdapter, and may skip the list by calling startNextActivity itself. The
 * adapter and the click listener both read the languages field at use time, so they follow
 * whatever list the callback assigned. startNextActivity launches the home or configured next
 * activity and then tries to open an intro tour in the chosen language.
 */
package com.aldenor.orpheodroidui.languages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.aldenor.orpheodroidcontroller.AppId;
import com.aldenor.orpheodroidcontroller.managers.DataIntegrityManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Language;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidutils.ClassUtils;
import com.aldenor.orpheodroidutils.Color;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the integrity callback so a failed check started in onSuccessLoadApplication can mark
 * the action bar.
 */
public class LanguagesActivity extends NavigationViewActivity implements DataIntegrityManager.DataIntegrityCallback {

    private static final String TAG = "LanguagesActivity";

    protected SharedPreferences mPrefs;

    private ImageView background;
    private ListView list;

    /**
     * Replaced by the metadata's language list in onSuccessLoadApplication; list view positions
     * map directly to indices in this list.
     */
    protected List<Language> languages = new ArrayList<>();
    /**
     * When true the list is always shown and none of the automatic selections in
     * onSuccessLoadApplication happen.
     */
    private boolean forceDisplayLanguages = false;

    protected IDataPersistence dataPersistence;

    @Override
    protected void initActivity(Application app, Bundle savedInstanceState) {
        setContentView(R.layout.languages);

        mPrefs = getSharedPreferences(BrateriaApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE);

        dataPersistence = new DataFilesPersistence(this);

        RelativeLayout background_main = findViewById(R.id.languages_layout);
        background = findViewById(R.id.languages_background);
        list = findViewById(R.id.languages_list);

        initNavigationView(R.id.navigation_view, R.id.drawer_layout);

        // Only the presence of the extra matters; its value is never read.
        if (getIntent()!= null && getIntent().hasExtra("languages_force_display")) {
            forceDisplayLanguages = true;
        }

        // Load actionbar logo
        String asset_uri = ThemeManager.getInstance().getAssetUri("theme_actionbar_logo");
        // A themed logo replaces the text title: the title is blanked and the image is loaded into
        // the action bar's title image view.
        if (!TextUtils.isEmpty(asset_uri)) {
            actionBar.setTitle("");
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, asset_uri, actionBar.getTitleImageView());
        } else {
            actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "title_languages"));
        }

        actionBar.displayHome(false);
        actionBar.displayMenu(false);

        final String id = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "application_id");
        final String[] appUriList = getResources().getStringArray(R.array.default_server_uris);
        // The scan action is offered only when the application id translation is empty or no
        // default server URI is configured.
        if (TextUtils.isEmpty(id) || appUriList.length == 0) {
            actionBar.displayScan(true);
        }

        // Background theme color
        Integer theme_background_color = ThemeManager.getInstance().getColor("theme_language_bg_color", android.graphics.Color.WHITE);
        background_main.setBackgroundColor(theme_background_color);

        // Animate the list items
        AnimationSet set = new AnimationSet(true);
        // Each row slides in horizontally, starting one full parent width to the right and ending
        // at its final position, while the vertical position stays fixed.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        // The 0.5 delay is a fraction of the 300 ms duration, so row n starts n × 150 ms after the
        // first; the third row (n = 2) begins at 300 ms.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        list.setLayoutAnimation(controller);

        // The listener reads the languages field at click time, so the position indexes the same
        // sorted list the adapter shows.
        list.setOnItemClickListener((parent, view, position, id1) -> startNextActivity(languages.get(position)));

        // The rest of the setup, including binding the adapter and any automatic selection, runs
        // in this handler's callback.
        dataPersistence.getApplicationById(AppId.getApplicationID(this), new PersistenceHandler() {
            @Override
            public void onSuccessLoadApplication(@Nullable Application application) {
                LanguagesActivity.this.onSuccessLoadApplication(application);
            }
        });
    }


    @Override
    protected void updateBackButtonVisibility() {
        // Do not display back button
        actionBar.displayBack(false);
    }

    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        // A screen view is logged to Firebase Analytics on every resume, not only on creation.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,
                getResources().getString(R.string.analytics_screen_languages));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Manage the back hard button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Visioguide : close system dialogs when the window loses focus
        if (VisioguideManager.isVisioguide(this)) {
            // Only on a visioguide device with the power-button option set does losing focus
            // broadcast a request to close system dialogs.
            if (getResources().getBoolean(R.bool.visio_disable_power_button) && !hasFocus) {
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            }
        }
    }

    @Override
    public void onDataIntegrityFailed() {
        // A failed integrity check tints the custom action bar view red as a visible marker.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.getCustomView().setBackgroundColor(android.graphics.Color.RED);
        }
    }

    /*
     ********************************
     * ListAdapter for language list.
     */
    public class MyListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        /**
         * This is true when any language lacks a flag_<code> drawable, and then flags are hidden
         * for every row. For example, with languages en and fr but only flag_en bundled, neither
         * row shows a flag.
         */
        private boolean flagMissing;

        MyListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            flagMissing = false;
            for (Language lang : languages) {
                // getIdentifier returns 0 when no drawable of that name exists, for example
                // flag_fr for the code fr.
                int resControl = getResources().getIdentifier("flag_" + lang.getLang(), "drawable", getPackageName());
                if (resControl == 0) {
                    flagMissing = true;
                }
            }
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Language getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so items are identified by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LinearLayout layout;
            ImageView picture;
            BrateriaTextView name;

            // A new row is inflated once and its child views are cached as tags keyed by their
            // ids, so recycled rows skip findViewById.
            if (view == null) {
                layout = (LinearLayout) mInflater.inflate(R.layout.languages_item, parent, false);
                picture = (ImageView) layout.findViewById(R.id.languages_item_image);

                name = (BrateriaTextView) layout.findViewById(R.id.languages_item_text);
                name.setTextSize(FontSize.H6);

                layout.setTag(R.id.languages_item_image, picture);
                layout.setTag(R.id.languages_item_text, name);
            } else {
                layout = (LinearLayout) view;
                picture = (ImageView) view.getTag(R.id.languages_item_image);
                name = (BrateriaTextView) view.getTag(R.id.languages_item_text);
            }

            // A custom name from resources takes precedence over the language's own value.
            name.setText(getLanguageName(parent.getContext(), languages.get(position)));

            String uri = languages.get(position).getUri();
            // With the flag hidden, the name is centred instead.
            if (flagMissing || getResources().getBoolean(R.bool.languages_hide_flags)) {
                picture.setVisibility(View.GONE);
                name.setGravity(Gravity.CENTER);
            } else {
                // A remote flag URI wins over bundled drawables and is loaded by Picasso.
                if (uri != null) {
                    Picasso.get().load(languages.get(position).getUri()).into(picture);
                } else {
                    String lang = languages.get(position).getLang();

                	/* Try to get flag drawable from this application */
                    if (lang != null) {
                        int resControl = getResources().getIdentifier("flag_" + lang, "drawable", getPackageName());
                        if (resControl != 0) {
                            picture.setImageResource(resControl);
                        } else {
                            // By default display english flag
                            picture.setImageResource(R.drawable.flag_en);
                        }
                    }
                }
            }

            Integer textColor = ThemeManager.getInstance().getProperty("theme_languageitem_text_color");
            if (textColor != null) {
                name.setTextColor(textColor);
            }

            Integer itemColor = ThemeManager.getInstance().getProperty("theme_languageitem_bg_color");
            if (itemColor != null) {
                // The pressed, focused and selected colour is derived from the item colour by
                // alterColor with factor 0.8.
                int itemColorPressed = Color.alterColor(itemColor, 0.8f);

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(itemColorPressed));
                drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(itemColorPressed));
                drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(itemColorPressed));
                // The empty state set matches any state, so it must be added last, because
                // StateListDrawable uses the first entry that matches.
                drawable.addState(new int[]{}, new ColorDrawable(itemColor));

                layout.setBackground(drawable);
            }

            if(getResources().getBoolean(R.bool.languages_hide_flags)) {
                picture.setVisibility(View.GONE);
            }

            return layout;
        }
    }

    protected void startNextActivity(Language language) {
        Log.d(TAG, "selected language = " + language.getLang());

        // Set the appropriate language
        ((BrateriaApplication) getApplicationContext()).setLanguage(language);
        ((BrateriaApplication) getApplicationContext()).updateLocaleLanguage(language.getLang());

        // Saving the code lets onSuccessLoadApplication skip this screen on a later launch while
        // the same option is set.
        if (getResources().getBoolean(R.bool.languages_save_selection)) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("languages_locale", language.getLang());
            editor.apply();
        }

        Application application = TourMLManager.getInstance().getCurrentApplication();
        // Applications with a home go to the intent_home activity and others to
        // intent_languages_next_activity; both are started through
        // ActivityUtils.startActivityClearTask.
        if (TourMLManager.getInstance().hasHome(application)) {
            String homeActivityName = getResources().getString(R.string.intent_home);
            Class<?> nextClass = ClassUtils.getClassFromClassName(homeActivityName);
            // If the configured class name resolves to nothing, the method returns before the
            // intro tour is considered.
            if (nextClass == null) return;
            Intent intent = new Intent(LanguagesActivity.this, nextClass);
            ActivityUtils.startActivityClearTask(this, intent);
        } else {
            String languagesNextActivityName = getResources().getString(R.string.intent_languages_next_activity);
            Class<?> nextClass = ClassUtils.getClassFromClassName(languagesNextActivityName);
            if (nextClass == null) return;
            Intent intent = new Intent(this, nextClass);
            ActivityUtils.startActivityClearTask(this, intent);
        }

        // The tour is started only after the next activity has been launched, and it uses the
        // language just set on the application object.
        startIntroTourIfNeeded();
    }

    protected void startIntroTourIfNeeded() {
        // The theme property gives an index into the TourML tour refs; without it there is no
        // intro tour.
        Integer intro_tour_index = (Integer) ThemeManager.getInstance().getProperty("theme_intro_tour_index");
        if (intro_tour_index == null) return;

        List<TourRef> tour_list = TourMLManager.getInstance().getTourRefByIndex(intro_tour_index);

        String tour_language_code = ((BrateriaApplication) getApplication()).getLanguage().getLang();

        TourRef intro_tour = null;

        for (TourRef tourRef : tour_list) {
            // Ids match when they end in a dash plus the chosen code: with code fr, a tour id
            // intro-fr matches but intro-en does not. The first match wins.
            if (tourRef.getId() != null && tourRef.getId().endsWith("-" + tour_language_code)) {
                intro_tour = tourRef;
                break;
            }
        }

        if (intro_tour == null) return;

        // The open-once rule is ignored on visioguide devices, where the tour opens every time.
        boolean tour_open_once = !VisioguideManager.isVisioguide(this) && ThemeManager.getInstance().isProperty("theme_tour_intro_open_once");

        // The tour opens unless open-once applies and the tour has already been opened.
        if (!tour_open_once || (tour_open_once && !TourMLManager.getInstance().isTourOpened(intro_tour, this))) {
            new TourPresenter().startTourDirectly(LanguagesActivity.this, intro_tour);
        }
    }

    protected void sortLanguages() {
        // The resource is a JSON object mapping target positions to language codes, such as
        // {"0":"fr"}. Invalid JSON leaves the order unchanged.
        Map<String, String> languagesCustomOrder = null;
        try {
            languagesCustomOrder = new Gson().fromJson(getString(R.string.languages_custom_order), Map.class);
        } catch (JsonParseException ignored) {
        }
        if (languagesCustomOrder == null) return;
        final List<String> keys = new ArrayList<>(languagesCustomOrder.keySet());
        // Keys are sorted as strings, so "10" comes before "2". Moves are applied in that order,
        // and later moves can shift languages placed by earlier ones.
        Collections.sort(keys);
        for (String key : keys) {
            String languageCode = languagesCustomOrder.get(key);
            int languageIndex = -1;
            for (int i = 0; i < languages.size(); i++) {
                // Codes match case-insensitively; a code that is absent from the list skips its
                // entry.
                if (languages.get(i).getLang().equalsIgnoreCase(languageCode)) {
                    languageIndex = i;
                    break;
                }
            }
            int sortPosition = -1;
            try {
                sortPosition = Integer.parseInt(key);
            } catch (NumberFormatException ignored) {
            }
            // For example, with [en, de, fr] and {"0":"fr"}, fr at index 2 is removed and inserted
            // at 0, giving [fr, en, de]. Non-numeric, negative or too-large positions are skipped.
            // Since the position is at most size-1, it is still a valid insert index after the
            // removal.
            if (languageIndex == -1 || sortPosition < 0 || sortPosition > languages.size()-1) continue;
            Language language = languages.remove(languageIndex);
            languages.add(sortPosition, language);
        }
    }


    protected static String getLanguageName(Context context, Language lang) {
        try {
            // The resource is a JSON object keyed by language code. A parse error is logged and
            // the language's own value is returned.
            JSONObject customLocaleNames = new JSONObject(context.getString(R.string.languages_custom_locale_name));
            if (customLocaleNames.has(lang.getLang())) {
                return customLocaleNames.optString(lang.getLang());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing custom locale names from R.string.languages_custom_locale_name", e);
        }
        return lang.getValue();
    }

    protected void onSuccessLoadApplication(@Nullable Application application) {
        // The integrity check runs when the touch1 flag is set, before the null check, so it is
        // also called with a null application.
        if (getResources().getBoolean(R.bool.touch1)) {
            DataIntegrityManager integrityManager = new DataIntegrityManager(this, this);
            integrityManager.checkDataIntegrity(application);
        }

        if(application == null){
            return;
        }

        // The background image is resolved through persistence and decoded from the source's file
        // path. A missing source or an undecodable file leaves the current background.
        if(ThemeManager.getInstance().getAssetUri("theme_language_bg_image") != null){
            dataPersistence.getSourceByUri(ThemeManager.getInstance().getAssetUri("theme_language_bg_image"), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(@Nullable SourceDB source) {
                    if(source != null){
                        final Bitmap bm = ImageFactory.createBitmapFromFilePath(LanguagesActivity.this, source.getFilePath());
                        if(bm != null) {
                            background.setImageBitmap(bm);
                        }
                    }
                }
            });
        }

        // Without metadata, the languages field keeps its previous content, which is initially
        // empty.
        if (application.getApplicationMetadata() != null) {
            languages = application.getApplicationMetadata().getLanguageList();
            sortLanguages();
        }

        // The adapter is bound before any auto-selection, so the list is populated even if another
        // activity is started next.
        list.setAdapter(new MyListAdapter(this));

        if (!forceDisplayLanguages && languages != null) {
            // Auto-selection is tried in this order: a single language when its option is set,
            // then a saved code when saving is enabled, otherwise the application's current
            // language when some tour shares its code.
            if (languages.size() == 1 && getResources().getBoolean(R.bool.languages_auto_select_if_only_one_language)) {
                startNextActivity(languages.get(0));
                return;
            }

            String lang = mPrefs.getString("languages_locale", null);
            // A saved code that is not in the current list falls through and leaves the list
            // shown; the device-locale branch is not tried in that case.
            if (getResources().getBoolean(R.bool.languages_save_selection) && lang != null) {
                for (Language language : languages) {
                    if (language.getLang().equals(lang)) {
                        startNextActivity(language);
                        return;
                    }
                }
            } else {
                // This branch runs when saving is off or nothing was saved. It selects the
                // language already held by the application object when any tour ref has the same
                // code.
                if (getResources().getBoolean(R.bool.languages_auto_select_depending_on_device_locale)) {
                    if (application.getTourRefList() != null) {
                        for (TourRef tourRef : application.getTourRefList()) {
                            if (tourRef.getLang().equals(((BrateriaApplication) getApplicationContext()).getLanguage().getLang())) {
                                startNextActivity(((BrateriaApplication) getApplication()).getLanguage());
                                return;
                            }
                        }
                    }
                }
            }
        }
	}
}
