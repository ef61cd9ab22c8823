package app.support;

import android.database.sqlite.SQLiteDatabase;

/** Defines the basic interface implemented by a database helper:
 * its name, its version, and how to create and upgrade it.
 */
public interface DatabaseSpec {
  /** Return the name of the database, defining the sqlite database name.
   */
  String getName();

  /** Return the version of the database, for comparison as upgrades are
   * applied.
   */
  int getVersion();

  /** Generic handler to create the database.
   *
   * @param sqldb The database being created.
   */
  void onCreate(SQLiteDatabase sqldb);

  /** Generic handler to upgrade the database from the currently saved
   * local version (oldVer) to the current database version.
   *
   * @param sqldb The database being upgraded.
   * @param oldVer The version of the currently stored database
   */
  void onUpgrade(SQLiteDatabase sqldb, int oldVer);
}
