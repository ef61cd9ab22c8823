/*
 * The weak references let a finished activity be collected while a request is pending, so each
 * get() can return null.
 */
package app.support;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A pending "add a favourite from a document provider" request, waiting for the picked tree.
 */
public final class DocumentTreeRequest {
    public WeakReference<Activity> activity;
    public WeakReference<FileListData> fileList;
    public WeakReference<BrowseController> controller;
}
