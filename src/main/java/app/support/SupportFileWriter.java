/*
 * Gathers the pieces of a support mail. openFile creates a file and records its path, and
 * writeLine writes UTF-8 text into an open stream. setMessage turns the recorded paths into
 * content URIs and opens a chooser for an ACTION_SEND_MULTIPLE mail. The caller owns the streams
 * and must close them before setMessage, or buffered bytes may not yet be in the attached files.
 */
package app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import lib3c.files.file_provider;

/**
 * The files and mail of a support request. Each file opened with openFile is attached, as is each
 * path added to attachments; setMessage completes the request and offers it to the mail apps, the
 * attachments going as file_provider content URIs.
 */
public final class SupportFileWriter {
    public final Context context;
    public final ArrayList<String> attachments = new ArrayList<>();
    public final StringBuilder body = new StringBuilder();
    public String subject;
    public String recipient;

    public SupportFileWriter(Context context) {
        this.context = context;
    }

    /**
     * Creates (or empties) the file and its folders, and attaches it.
     *
     * @return the stream to write to, null when the file cannot be created
     */
    public BufferedOutputStream openFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked here; the FileOutputStream then fails and the method
        // returns null.
        if (parent != null)
            parent.mkdirs();
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            // The path is recorded only after the file opened, so a file that could not be created
            // is never attached.
            attachments.add(path);
            return os;
        } catch (IOException e) {
            Log.e("3c.support", "Cannot create support file " + path, e);
            return null;
        }
    }

    /**
     * Writes the text as is (the caller ends its lines).
     */
    public void writeLine(BufferedOutputStream os, String text) {
        // A null stream, which openFile returns on failure, makes writing a no-op, so callers need
        // not check each open.
        if (os == null)
            return;
        try {
            // A null text throws NullPointerException from getBytes.
            os.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("3c.support", "Cannot write support file", e);
        }
    }

    /**
     * Sets the mail text (message, then body) and offers the mail with every existing attachment.
     */
    public void setMessage(String message) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : attachments) {
            File file = new File(path);
            // a watch that sent no logs leaves its listed log file missing
            if (file.exists())
                uris.add(file_provider.getUri(context, file.getAbsolutePath()));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The message and the collected body are separated by a blank line made of two CRLF pairs.
        intent.putExtra(Intent.EXTRA_TEXT, message + "\r\n\r\n" + body);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving mail app read the content URIs without holding a permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, subject);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e("3c.support", "No app to send the support request", e);
        }
    }
}
