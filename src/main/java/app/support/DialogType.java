/*
 * The position of each kind is stored, so moving or removing a kind changes which saved answer
 * applies.
 */
package app.support;

/**
 * Kinds of yes/no questions. The ordinal is part of the "YesNo_Ask_<n>" preference that keeps a
 * "do not ask again" answer, so new kinds go at the end.
 */
public enum DialogType {
    PERMANENT,
    ROOT_REQUEST,
    DELETE_WATCH,
    DELETE_CYCLE,
    DELETE_FAVS,
    DELETE_FAVS_URI,
    RESET_YESNO,
    APP_DATA_LINKED,
    MOVE_APP_DATA
}
