/*
 * Static set-up that every activity goes through. load() reloads the theme setting, applies the
 * matching AppCompat night mode and creates the app hooks from class names. wrapContext forces the
 * stored locale and night bits on each activity's base context. prepareActivity records a
 * "theme|language" state per activity, and resumeActivity compares it with the current state to
 * decide on a recreate. getInstance and getHandler call load lazily. Shortcut lookups walk the
 * provider's list, and font scaling keeps each text's original size in a view tag.
 */
package app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import ccc71.bw.R;

import java.util.WeakHashMap;

import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.activities.lib3c_activity_inapps;
import lib3c.ui.lib3c_inapps;

/**
 * Shared activity set-up: theme (light, dark or following the system) and language applied to each
 * activity, the app hooks (actions handler and shortcut provider, loaded by name), shortcuts,
 * links and small view helpers.
 */
public final class ActivityHelper {
    /**
     * Stays null when the hook class is missing or is not an AppActionsHandler, so getHandler can
     * still return null after load.
     */
    public static AppActionsHandler handler = null;
    /**
     * Never null after load, because a missing or wrong hook falls back to NoShortcutProvider.
     */
    public static ShortcutProvider shortcuts = null;
    // theme setting and language each activity was prepared with
    public static final WeakHashMap<Activity, String> prepared = new WeakHashMap<>();

    /**
     * Loads the theme setting and the app hooks.
     */
    public static void load(Context context) {
        lib3c_root.init(context);
        // read the theme again from the settings
        AppState.lightTheme = null;
        AppState.isLightTheme();
        applyNightMode();
        // Each hook is created only once; a handler that failed to load is tried again on the next
        // load because it is still null.
        if (handler == null) {
            Object hook = newHook("lib3c.ui.lib3c_app_settings");
            if (hook instanceof AppActionsHandler) {
                handler = (AppActionsHandler) hook;
            }
        }
        if (shortcuts == null) {
            Object hook = newHook("lib3c.ui.lib3c_shortcuts");
            shortcuts = hook instanceof ShortcutProvider ? (ShortcutProvider) hook : new NoShortcutProvider();
        }
    }

    /**
     * Builds the hook through its public no-argument constructor. Any failure (class absent, no
     * such constructor, constructor throwing) is logged and gives null.
     */
    private static Object newHook(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w("3c.ui", "No app hook " + className + ": " + e);
            return null;
        }
    }

    /**
     * AppCompat activities follow the theme setting: -1 the system, 0 dark, 1 light.
     */
    private static void applyNightMode() {
        int setting = AppState.getThemeSetting();
        // Maps the setting: -1 follows the system, 0 forces night (dark), and any other value,
        // such as 1, forces day.
        final int mode = setting == -1 ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : (setting == 0 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // Setting the default night mode makes AppCompat re-apply it to running activities, so it
        // is set only when it really changes.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            // Off the main thread the change is posted to the main looper. Until that runs,
            // getDefaultNightMode still reports the old mode, so a second call may post again.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                AppCompatDelegate.setDefaultNightMode(mode);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppCompatDelegate.setDefaultNightMode(mode);
                    }
                });
            }
        }
    }

    /**
     * @return the app theme (a DayNight theme, light or dark as set)
     */
    public static int getThemeId() {
        return R.style.AppTheme;
    }

    /**
     * @return the theme of dialog-like activities
     */
    public static int getTheme() {
        return R.style.AppTheme_Dialog;
    }

    /**
     * Wraps an activity's base context with the stored language and the night mode of the theme
     * setting.
     */
    public static Context wrapContext(Context base) {
        lib3c_root.init(base);
        applyNightMode();
        // Works on a copy so the resources' live configuration is not changed.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(LocaleHelper.getLocale(base));
        int setting = AppState.getThemeSetting();
        // With -1 the system's night bit is kept. Otherwise only the night bits are replaced, e.g.
        // setting 0 puts UI_MODE_NIGHT_YES and keeps the other uiMode bits.
        if (setting != -1) {
            configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | (setting == 0 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        }
        // Returns a new context; the base context itself keeps its configuration.
        return base.createConfigurationContext(configuration);
    }

    /**
     * Registers a new activity with lib3c_activity_control, noting the theme and language it
     * starts with.
     */
    public static void prepareActivity(Activity activity) {
        lib3c_activity_control.add(activity);
        synchronized (prepared) {
            prepared.put(activity, getState(activity));
        }
    }

    /**
     * Recreates a resumed activity when the theme or language changed since it started.
     */
    public static void resumeActivity(Activity activity) {
        String state;
        synchronized (prepared) {
            state = prepared.get(activity);
        }
        // An activity never prepared, or already dropped from the weak map, is only recorded now
        // and is not recreated.
        if (state == null) {
            prepareActivity(activity);
        } else if (!state.equals(getState(activity))) {
            Log.d("3c.ui", "Theme or language changed, recreating " + activity.getClass().getSimpleName());
            activity.recreate();
        }
    }

    private static String getState(Context context) {
        // Gives e.g. "-1|fr", so a change of either the theme setting or the language alters the
        // string.
        return AppState.getThemeSetting() + "|" + AppState.getLanguage(context);
    }

    /**
     * @return the app's shortcut provider
     */
    public static ShortcutProvider getInstance() {
        if (shortcuts == null) {
            load(lib3c_root.getContext());
        }
        return shortcuts;
    }

    /**
     * @return the shortcut with that id, or null
     */
    public static ActivityEntry getEntry(int id) {
        // Linear scan; with duplicate ids the first entry in the provider's order wins.
        for (ActivityEntry entry : getInstance().getAllShortcuts()) {
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * @return an intent opening the shortcut's activity (the app's launcher activity for an
     * unknown id)
     */
    public static Intent shortcutToIntent(int id) {
        ActivityEntry entry = getEntry(id);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (entry != null) {
            // unflattenFromString returns null for a component without '/', leaving an intent with
            // no component.
            intent.setComponent(ComponentName.unflattenFromString(entry.component));
        } else {
            // An unknown id falls back to this app's launcher activity, limited to this package.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(lib3c_root.getContext().getPackageName());
        }
        return intent;
    }

    /**
     * Makes an intent fit to start from outside an activity (notifications): a new task, or the
     * running one brought forward.
     */
    public static Intent prepareIntent(Context context, Intent intent) {
        // The context is not used. CLEAR_TOP closes the activities above an already running
        // instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("3c.ui", "No activity to open " + url);
        }
    }

    /**
     * Applies the font size setting to a newly inflated view tree.
     */
    public static void styleView(Activity activity, ViewGroup view) {
        refreshViews(activity, view);
    }

    /**
     * Applies the font size setting to the root layout of an activity.
     */
    public static void applyRootLayout(Activity activity, ViewGroup root) {
        refreshViews(activity, root);
    }

    /**
     * Scales the texts of a view tree by the font size setting (16 sp being normal). Each text
     * view keeps its original size in a tag, so the scale can be applied again.
     */
    public static void refreshViews(Context context, View view) {
        // For example, a font size of 20 gives a scale of 1.25, so a text first measured at 32 px
        // becomes 40 px.
        applyFontScale(view, AppState.getFontSize() / 16f);
    }

    private static void applyFontScale(View view, float scale) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The original pixel size is stored only once, so repeated calls scale from it and do
            // not compound. Scale 1.25 and then 1.0 brings a 32 px text back to 32 px.
            Object size = textView.getTag(R.id.tag_font_size);
            if (!(size instanceof Float)) {
                size = textView.getTextSize();
                textView.setTag(R.id.tag_font_size, size);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) size * scale);
        }
        // Text views that are also view groups get scaled and then recursed into; other views are
        // only recursed into when they are groups.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFontScale(group.getChildAt(i), scale);
            }
        }
    }

    /**
     * @return the small icon of a notification: the given one, or the app's own notification icon
     * when none is given or useDefault is set
     */
    public static int getNotificationIcon(Context context, int icon, boolean useDefault) {
        // The given icon wins unless it is 0 or useDefault is set.
        if (icon != 0 && !useDefault) {
            return icon;
        }
        // The fallback order is the main shortcut's notification icon, then the application's own
        // icon.
        ActivityEntry entry = getEntry(getInstance().getShortcutForMain());
        if (entry != null && entry.notificationIcon != 0) {
            return entry.notificationIcon;
        }
        return context.getApplicationInfo().icon;
    }

    /**
     * @return the drawable a theme attribute points to
     */
    public static Drawable getThemedDrawable(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            // The attribute is resolved against the context's current theme. The array is recycled
            // in finally, even when getDrawable throws.
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    /**
     * @return the app's actions handler (lib3c.ui.lib3c_app_settings)
     */
    public static AppActionsHandler getHandler() {
        if (handler == null) {
            load(lib3c_root.getContext());
        }
        return handler;
    }

    public static AppActionsHandler getAppInterface() {
        return getHandler();
    }

    /**
     * Starts the purchase of a chosen product.
     */
    public static void handleSelection(Context context, String productId) {
        Intent intent = new Intent(context, lib3c_activity_inapps.class);
        // The product id travels in the "in-app" extra that lib3c_activity_inapps reads.
        intent.putExtra("in-app", productId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Offers the purchase of the ads removal, in a dialog over an activity host.
     */
    public static void promptPurchase(Object host, Context context, boolean showStore) {
        // This creates a fresh lib3c_inapps instead of using the AppKeyState singleton.
        String productId = new lib3c_inapps().getAdsRemovalID();
        // The dialog needs an Activity host; any other host goes straight to the purchase screen.
        if (host instanceof Activity) {
            new InAppPurchaseDialog((Activity) host, productId, showStore, false).show();
        } else {
            handleSelection(context, productId);
        }
    }

    public static void setItalic(TextView textView, boolean italic) {
        if (textView != null) {
            // Creates from the current typeface; clearing italic asks for NORMAL, so a bold face
            // also loses bold.
            textView.setTypeface(Typeface.create(textView.getTypeface(), italic ? Typeface.ITALIC : Typeface.NORMAL));
        }
    }

    /**
     * @return false when the component of this context (a service, a receiver...) was disabled
     */
    public static boolean isEnabled(Context context) {
        try {
            // The component is looked up by the context's own class, so it only means something
            // for a context declared in the manifest.
            int state = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, context.getClass()));
            // Both the DEFAULT and ENABLED states count as enabled.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (IllegalArgumentException e) {
            // not a declared component
            return true;
        }
    }

    /**
     * @return true while an activity of the app is open
     */
    public static boolean isAppRunning(Context context) {
        // The context is unused. The answer comes from the activities registered through
        // prepareActivity.
        return !lib3c_activity_control.getActivities().isEmpty();
    }
}
