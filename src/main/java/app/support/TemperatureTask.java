/*
 * Background task that writes a temperature chosen on a widget into the watched condition, then
 * updates the widget. doInBackground stores the snapped value as an int; onPostExecute clears busy
 * and shows the value.
 */
package app.support;

import ccc71.bw.data.device_watch_condition;

import lib3c.service.watcher.data.conditions.lib3c_condition_int;
import lib3c.ui.widgets.lib3c_temperature;

public final class TemperatureTask extends HueTask {
	/**
	 * With step 0.5, 37.8 becomes 37.5; the int cast truncates toward zero, so -3.7 with step 1
	 * gives -3.
	 */
	public float value;
	public final lib3c_temperature temperatureView;

	public TemperatureTask(final lib3c_temperature tempView, final float value) {
		this.temperatureView = tempView;
		// Round down to a multiple of the widget's step
		this.value = (((int) (value / this.temperatureView.step)) * this.temperatureView.step);
	}

	@Override
	public final void doInBackground(final Object[] params) {
		((lib3c_condition_int) ((device_watch_condition) this.temperatureView.listener).condition).data = (int) this.value;
	}

	@Override
	public final void onPostExecute(final Object result) {
		this.temperatureView.busy = false;
		this.temperatureView.setTemperature(this.value);
	}
}
