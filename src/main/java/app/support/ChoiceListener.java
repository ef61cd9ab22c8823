package app.support;

import lib3c.ui.settings.lib3c_ui_settings;

public final class ChoiceListener implements Callback {
    public final lib3c_ui_settings settings;
    public final BrowseEntry positiveTask;
    public final BrowseEntry negativeTask;
    public final int mode;

    public ChoiceListener(lib3c_ui_settings settings, BrowseEntry positiveTask, BrowseEntry negativeTask, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.positiveTask = positiveTask;
        this.negativeTask = negativeTask;
    }

    /**
     * Only a true choice starts work; a false choice does nothing in every mode. TranslationTask
     * takes negativeTask before positiveTask in both branches.
     */
    @Override
    public final void onResult(final boolean toPlayStore) {
        switch (mode) {
            case 0: {
                // reading the field makes sure SettingsActionTask is initialized
                int exportMode = SettingsActionTask.MODE_EXPORT;
                if (toPlayStore) {
                    new TranslationTask(settings, negativeTask, positiveTask).execute(new Void[0]);
                }
                break;
            }
            default:
                if (toPlayStore)
                    new TranslationTask(settings, negativeTask, positiveTask).execute(new Void[0]);
        }
    }
}
