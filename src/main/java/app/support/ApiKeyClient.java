/*
 * Adds no members and only extends the Play services HasApiKey interface.
 */
package app.support;

import com.google.android.gms.common.api.HasApiKey;

public interface ApiKeyClient extends HasApiKey {
}
