// Stand-in for the adapter type CountedListAdapter extends (origin unknown); it declares no
// member the copies use.
package app.support;

public interface BaseAdapterExtra {
}
