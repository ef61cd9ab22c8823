/*
 * Backs the list of the translation editor. Rows appear in the sequence given by order, and each
 * entry of order is an index into the three parallel arrays. Each recycled row view carries one
 * TranslationWatcher as its tag. getView points that watcher at the row's index, so typing in the
 * EditText updates translations in place.
 */
package app.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import ccc71.bw.R;

import java.lang.ref.WeakReference;

import lib3c.ui.settings.activities.lib3c_translate;

/**
 * Rows of the translation editor: keys, translations and defaults (English texts) are parallel
 * arrays, order gives the display sequence. An edited row writes its text into translations.
 */
public final class TranslationAdapter extends BaseAdapter {
    public WeakReference<lib3c_translate> activity;
    public String[] keys;
    public String[] translations;
    public String[] defaults;
    public int[] order;

    @Override
    public final int getCount() {
        // No order yet means an empty list.
        return order == null ? 0 : order.length;
    }

    @Override
    public final Object getItem(int position) {
        return keys[order[position]];
    }

    @Override
    public final long getItemId(int position) {
        // The id is the index into the arrays, so it stays with its key whatever the display
        // order.
        return order[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TranslationWatcher watcher;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib3c_translate_item, parent, false);
            // The watcher is added only once, when the view is inflated; recycled views reuse it
            // through the tag instead of getting another listener.
            watcher = new TranslationWatcher(this);
            ((EditText) view.findViewById(R.id.et_translation)).addTextChangedListener(watcher);
            view.setTag(watcher);
        } else {
            watcher = (TranslationWatcher) view.getTag();
        }
        int index = order[position];
        // no row is written while the texts are set
        watcher.index = -1;
        ((TextView) view.findViewById(R.id.tv_default)).setText(defaults[index]);
        ((EditText) view.findViewById(R.id.et_translation)).setText(translations[index]);
        // The watcher is pointed at this row only after both texts are set. setText fires
        // afterTextChanged, and with a live index a recycled view would copy this row's text into
        // the row it showed before.
        watcher.index = index;
        return view;
    }

    public static final class TranslationWatcher implements TextWatcher {
        public final TranslationAdapter adapter;
        public int index = -1;

        public TranslationWatcher(TranslationAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (index != -1) {
                adapter.translations[index] = s.toString();
            }
        }
    }
}
