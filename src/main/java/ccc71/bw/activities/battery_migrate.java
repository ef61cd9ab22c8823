/*
 * Dialog activity that shows the history_migrate layout with an OK button wired to an
 * ActionClickListener with code 0. It starts a MigrateTask on the parallel executor as soon as it
 * is created.
 */
package ccc71.bw.activities;

import android.os.Bundle;

import app.support.ActionClickListener;
import app.support.DialogActivity;
import app.support.MigrateTask;

public class battery_migrate extends DialogActivity {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionClickListener closeListener = new ActionClickListener(this, 0);
        setPositiveButton(android.R.string.ok, closeListener);

        // set content
        setContentView(ccc71.bw.R.layout.history_migrate);

        // run task
        new MigrateTask(this).startOnParallel();
    }
}
