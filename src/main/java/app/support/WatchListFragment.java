/*
 * Fragment listing device watches: each resume reloads them with WatchSyncTask, and its menus
 * start change tasks or open the device_watch editor. While resumed it listens to the Wearable
 * message client and keeps the last trigger payload; pausing removes the listener. A new watch
 * needs the multi-watch unlock once any watch exists, and on API 33 or later the notification
 * permission first. Editor results under request 30 refresh the list, and permission results under
 * request 11 reopen the editor.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import ccc71.bw.R;
import ccc71.bw.activities.device_watch;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

public class WatchListFragment extends BaseFragment implements View.OnClickListener, MessageClient.OnMessageReceivedListener {

	/**
	 * Zero lets the first new watch open without the unlock check in openWatchEditor.
	 */
	public int watchCount;
	/**
	 * Set by a row click or the context menu, then used by the menu actions.
	 */
	public Watch selectedWatch;
	/**
	 * Static, so it is shared by every instance and each trigger message overwrites it.
	 */
	public static String lastMessage;

	@Override
	public final String getHelpUrl() {
		return "https://vendor.example/wp/?page_id=345";
	}

	@Override
	public final void onPaused() {
		active = false;

		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// Undoes the listener added in onResumed; skipped when the fragment has no activity.
			Wearable.getMessageClient(activity).removeListener(this);
		}
	}

	@Override
	public final boolean onContextItemClicked(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_delete) {
			// Only asks for confirmation here; WatchSyncListener handles the answer, and true is
			// returned without calling super.
			new YesNoDialog(getActivity(), DialogType.DELETE_WATCH, R.string.text_watch_delete_confirm, new WatchSyncListener(this));
			return true;
		} else if (itemId == R.id.menu_enable) {
			final ChangeTask task = new ChangeTask(this, 1);
			task.execute(new Context[]{getHostContext()});
		} else if (itemId == R.id.menu_up) {
			// -1 moves the watch up and 1 moves it down.
			final WatchPriorityTask wpTask = new WatchPriorityTask(this, this.selectedWatch, -1);
			wpTask.execute(new Void[0]);
		} else if (itemId == R.id.menu_down) {
			final WatchPriorityTask wpTask = new WatchPriorityTask(this, this.selectedWatch, 1);
			wpTask.execute(new Void[0]);
		} else if (itemId == R.id.menu_disable) {
			final ChangeTask task = new ChangeTask(this, 2);
			task.execute(new Context[]{getHostContext()});
		} else if (itemId == R.id.menu_clone) {
			final BatteryTask task = new BatteryTask(this, 3);
			task.execute(new Void[0]);
		} else if (itemId == R.id.menu_edit) {
			openWatchEditor(this.selectedWatch);
			return true;
		}
		// Enable, disable, up, down and clone start their task and then still return the result of
		// super.
		return super.onContextItemClicked(item);
	}

	@Override
	public final void onResumed() {
		super.onResumed();

		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// Filter type 0 matches the path literally, so only this exact path reaches
			// onMessageReceived.
			Wearable.getMessageClient(activity).addListener(this, Uri.parse("wear:/ccc-bw-triggers"), 0);
		}

		// Reloads on every resume, so edits made elsewhere show up.
		loadWatches();
	}

	public final void openWatchEditor(final Watch watch) {
		final Context context = getHostContext();
		final Intent intent = new Intent(context, device_watch.class);
		if (watch == null) {
			// An existing watch count with no unlock returns without starting the editor.
			if (watchCount != 0 && !InAppPurchaseDialog.isFeatureUnlocked(getActivity(), AppKeyState.getInstance().getMultiWatches())) {
				return;
			}
		} else {
			// The watch travels to the editor as its toString text.
			intent.putExtra("ccc71.at.watch", watch.toString());
		}
		// Request code 30 is what onActivityResult checks to refresh after editing.
		startActivityForResult(intent, 30);
	}

	public final void loadWatches() {
		watchesLoaded = false;

		final WatchSyncTask task = new WatchSyncTask(this);
		// The Exception records the call stack at the moment the task is started. It is put before
		// the start: the task removes itself at the end of its background work, which may be before
		// execute returns.
		tasks.put(task, new Exception());
		task.execute(new Void[0]);
	}

	public static void refreshWatches(final WatchListFragment fragment) {
		final TranslationTask task = new TranslationTask(fragment);
		task.execute(new Void[0]);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 0 is a cancel, so a cancelled editor or denied request does nothing.
		if (requestCode == 30 && resultCode != 0 && data != null) {
			refreshWatches(this);
			// Skips a second sync while one is already loading.
			if (!isLoading()) {
				loadWatches();
			}
		} else if (requestCode == 11 && resultCode != 0) {
			openWatchEditor(null);
		}
	}

	@Override
	public final void onClick(final View view) {
		if (view.getId() == R.id.menu) {
			registerForContextMenu(view);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Menus.showContextMenuCompat(view);
			} else {
				view.showContextMenu();
			}
			// Unregistering right after showing keeps a long press on this view from opening the
			// menu again.
			unregisterForContextMenu(view);
		} else {
			// Rows other than the menu button carry their watch in the tag.
			this.selectedWatch = (Watch) view.getTag();
			openWatchEditor(this.selectedWatch);
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.menu) {
			this.selectedWatch = (Watch) v.getTag();

			final Activity activity = getActivity();
			if (activity != null) {
				activity.getMenuInflater().inflate(R.menu.watch_context, menu);
			}
			// With bit 1 of flags set, Enable is hidden and Disable kept; with it clear, the
			// reverse.
			if ((this.selectedWatch.flags & 1) != 0) {
				menu.removeItem(R.id.menu_enable);
			} else {
				menu.removeItem(R.id.menu_disable);
			}

			// The list or its adapter may be absent, and then Up and Down both stay.
			final ListView list = (ListView) rootView.findViewById(R.id.lv_watches);
			if (list != null) {
				final DeviceWatcherAdapter adapter = (DeviceWatcherAdapter) list.getAdapter();
				if (adapter != null) {
					final ArrayList items = adapter.conditions;
					final long pos = items.indexOf(this.selectedWatch);
					// indexOf gives -1 when the watch is absent. Down is hidden for the last
					// position: with 5 items, position 4 loses it.
					if (pos == 0) {
						menu.removeItem(R.id.menu_up);
					}
					// For an absent watch this holds only on an empty list: size 0 gives -1 >= -1.
					if (pos >= items.size() - 1) {
						menu.removeItem(R.id.menu_down);
					}
				}
			}
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.at_new_item, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		inflateView(container, inflater, R.layout.device_watcher);
		return rootView;
	}

	@Override
	public final void onMessageReceived(MessageEvent messageEvent) {
		if (messageEvent.getPath().equals("/ccc-bw-triggers")) {
			// Payloads on other paths are ignored; the bytes are decoded with the platform default
			// charset.
			lastMessage = new String(messageEvent.getData());
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_new) {
			// Below API 33 the editor opens at once; from 33 only when the notification permission
			// is granted, else once the request answers (onActivityResult 11).
			if (!Lib3cUtils.isSdkAtLeast(33) || AppState.checkPermissions(getActivity(), this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 0, 11)) {
				openWatchEditor(null);
			}
			// Returns true even while the permission request is still pending.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
