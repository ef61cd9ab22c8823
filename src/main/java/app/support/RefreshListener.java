/*
 * A ReadyListener whose work depends on the kind fixed at construction. target is cast to the type
 * that kind expects, so a wrong type throws ClassCastException.
 */
package app.support;

/**
 * Refreshes a favorites list or a fragment once ready.
 */
public final class RefreshListener extends ReadyListener {

    public final Object target;
    public final int kind;

    public RefreshListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kinds 0 and 1 reload favorite names and paths and redraw the list; any other kind treats the
     * target as a BatteryTask.
     */
    @Override
    public final void onReady(boolean ready) {
        // kind never changes, so one listener always takes the same branch.
        switch (kind) {
            case 0: {
                // Kinds 0 and 1 run the same steps.
                BrowseController ctx = (BrowseController) target;
                FavoritesDb favorites = new FavoritesDb(ctx.context, 0);
                String[] titles = favorites.getFavoriteNames();
                FileListData fld = ctx.fileList;
                fld.names = titles;
                fld.paths = favorites.getFavoritePaths();
                // Called only after both arrays are replaced, so the redraw never mixes old names
                // with new paths.
                ctx.notifyDataSetChanged();
                break;
            }
            case 1: {
                BrowseController ctx = (BrowseController) target;
                FavoritesDb favorites = new FavoritesDb(ctx.context, 0);
                String[] titles = favorites.getFavoriteNames();
                FileListData fld = ctx.fileList;
                fld.names = titles;
                fld.paths = favorites.getFavoritePaths();
                ctx.notifyDataSetChanged();
                break;
            }
            default: {
                // The ready flag is not read in any branch. This branch needs task.target to be
                // both a HistoryTabFragment and a BaseFragment, and also a CapacityFragment when
                // it is active.
                BatteryTask task = (BatteryTask) target;
                // If items are pending and the fragment is not loaded, history starts now when the
                // fragment is active; otherwise it is only marked as pending.
                if (!((HistoryTabFragment) task.target).isLoaded() && !HistoryTabFragment.pendingItems.isEmpty()) {
                    final BaseFragment ctx = (BaseFragment) task.target;
                    if (ctx.active) {
                        ((CapacityFragment) ctx).startLoadingHistory();
                    } else {
                        ctx.pending = true;
                    }
                }
                // Started on every pass through this branch, whether or not loading began above.
                new BackgroundTask(0, this, ((HistoryTabFragment) task.target).getAppContext());
                break;
            }
        }
    }



}
