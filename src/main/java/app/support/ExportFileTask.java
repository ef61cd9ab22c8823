/*
 * Saves one favorites entry in the background from two text fields, first removing the entry named
 * exportName, and then reports to the callback. The stored name gets a "URI:" prefix when useUri
 * is set, otherwise "SD:" when useSdCard is set, otherwise no prefix.
 */
package app.support;

import android.app.Activity;
import android.widget.EditText;

import java.util.TreeMap;

public final class ExportFileTask extends HueTask {
    public final Activity activity;
    public final String exportName;
    public final boolean useUri;
    public final boolean useSdCard;
    public final ReadyListener callback;
    public final EditText nameInput;
    public final EditText descriptionInput;

    public ExportFileTask(Activity activity, String exportName, boolean useUri, boolean useSdCard, EditText nameInput, EditText descriptionInput, ReadyListener callback) {
        this.activity = activity;
        this.exportName = exportName;
        this.useUri = useUri;
        this.useSdCard = useSdCard;
        this.nameInput = nameInput;
        this.descriptionInput = descriptionInput;
        this.callback = callback;
    }

    @Override
    public final void doInBackground(Object[] params) {
        FavoritesDb favoritesDb = new FavoritesDb(this.activity, 0);
        favoritesDb.removeFavorite(this.exportName);
        // useUri wins when both flags are true. For example, name "backup" with only useSdCard set
        // gives "SD:backup".
        String name = (this.useUri ? "URI:" : this.useSdCard ? "SD:" : "") + nameInput.getText().toString();
        String description = descriptionInput.getText().toString();
        // Stored favorites are loaded only when the in-memory map is empty, and always before
        // putFavorite adds the new entry.
        if (((TreeMap) favoritesDb.favorites).size() == 0) {
            favoritesDb.loadFavorites();
        }
        favoritesDb.putFavorite(name, description);

        favoritesDb.close2();
    }

    @Override
    public final void onPostExecute(Object result) {
        // The callback is optional; when present it always receives true.
        if (this.callback != null) {
            this.callback.onReady(true);
        }
    }
}
