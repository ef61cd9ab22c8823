package app.support;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;

/**
 * Callback interface through which results and events are delivered to a client.
 */
public interface ServiceCallback extends IInterface {
	
	/**
	 * Delivers a list result to the client.
	 * 
	 * @param data result data
	 */
	void onList(ArrayList data);

	/**
	 * Delivers result data to the client.
	 * 
	 * @param data result data
	 * @param args arguments used
	 */
	void onData(Bundle data, Bundle args);

	/**
	 * Delivers a response to the client.
	 * 
	 * @param result result
	 * @param args arguments passed in the request
	 */
	void onResponse(Bundle result, Bundle args);

	/**
	 * Sends event data back to the client.
	 * 
	 * @param event event data back to client
	 */
	void onEvent(Bundle event);

}
