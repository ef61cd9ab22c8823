// Stand-in for the Play Billing library's internal immutable list (of the items of a purchase).
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class zzu extends AbstractList {
    private final Object[] items;

    public zzu(Object... items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
