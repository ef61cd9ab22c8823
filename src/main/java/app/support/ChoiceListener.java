package app.support;

import lib3c.ui.settings.lib3c_ui_settings;

public final class ChoiceListener implements Callback {
    public final lib3c_ui_settings settings;
    public final BrowseEntry oldFolder;
    public final BrowseEntry newFolder;
    public final int mode;

    public ChoiceListener(lib3c_ui_settings settings, BrowseEntry oldFolder, BrowseEntry newFolder, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.oldFolder = oldFolder;
        this.newFolder = newFolder;
    }

    /**
     * Only a true choice starts work; a false choice does nothing in every mode. TranslationTask
     * takes the new folder before the old one in both branches.
     */
    @Override
    public final void onResult(final boolean confirmed) {
        switch (mode) {
            case 0: {
                // reading the field makes sure SettingsActionTask is initialized
                int exportMode = SettingsActionTask.MODE_EXPORT;
                if (confirmed) {
                    new TranslationTask(settings, newFolder, oldFolder).execute(new Void[0]);
                }
                break;
            }
            default:
                if (confirmed)
                    new TranslationTask(settings, newFolder, oldFolder).execute(new Void[0]);
        }
    }
}
