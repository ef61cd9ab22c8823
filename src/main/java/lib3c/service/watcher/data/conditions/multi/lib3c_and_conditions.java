package lib3c.service.watcher.data.conditions.multi;

import android.content.Context;

import ccc71.bw.R;

import lib3c.service.watcher.data.conditions.lib3c_condition;

/**
 * Multi and condition
 */

public class lib3c_and_conditions extends lib3c_multi_conditions {

    @Override
    public String getName(Context context) {
        return context.getString(R.string.text_and);
    }

    @Override
    public boolean isTrue() {
        // An empty or missing list counts as false rather than vacuously true.
        if (conditions == null || conditions.length == 0)
            return false;
        boolean result=true;
        // Using &= evaluates every condition, with no short-circuit after the first false. Null
        // entries are skipped.
        for (lib3c_condition condition : conditions)
            if (condition != null)
                result &= condition.isTrue();
        return result;
    }

    @Override
    public String getSummary(Context context) {
        StringBuilder builder = new StringBuilder();
        String name = getName(context);
        // Summaries are joined with the localized name between them, as "A and B and C". Null
        // entries are skipped.
        int last = conditions != null ? conditions.length : 0;
        for (int i = 0; i < last; i++) {
            lib3c_condition condition = conditions[i];
            if (condition != null) {
                if (builder.length() != 0) {
                    builder.append(" ");
                    builder.append(name);
                    builder.append(" ");
                }
                builder.append(condition.getSummary(context));
            }
        }
        return builder.toString();
    }
}
