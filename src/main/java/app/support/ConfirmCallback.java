/*
 * A yes answer wraps the dialog, choices, selections and title in a SelectionPayload and
 * dispatches it with the dialog's context. A no answer dismisses the dialog.
 */
package app.support;

public final class ConfirmCallback implements ActionHandler {
	public final ListDialog dialog;
	public final int[] choices;
	public final int[] selections;
	public final String title;

	public ConfirmCallback(ListDialog dialog, int[] choice, int[] selection, String text) {
		this.dialog = dialog;
		choices = choice;
		selections = selection;
		title = text;
	}

	@Override
    public void onResult(boolean acknowledge) {
		if (acknowledge) {
			SelectionPayload payload = new SelectionPayload(dialog, choices, selections, title);
			TaskDispatcher.dispatch(dialog.context, payload);
		} else {
			dialog.dismiss();
		}
	}
}
