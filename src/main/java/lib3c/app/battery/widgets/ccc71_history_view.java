/*
 * A ListView of battery history records, shown in reverse order of displayList. setHistoryData
 * copies the records into historyData, resets displayList to an empty list and starts a
 * HistoryDataLoader for it. setMarkers and setFullHistory rebuild through setHistoryData from the
 * stored historyData, and setFullHistory also tries to keep the same record on top. While the list
 * scrolls, onScroll sends the dates of the visible rows to the GraphHighlightListener.
 * setViewLimits works the other way, moving the list toward a requested date range. setText
 * replaces the records with plain text lines.
 */
package lib3c.app.battery.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import app.support.AppState;
import app.support.BatteryRecord;
import app.support.GraphHighlightListener;
import app.support.GraphMarker;
import app.support.HistoryAdapter;
import app.support.HistoryDataLoader;
import app.support.OnMissingDataListener;

import ccc71.bw.R;

import java.util.ArrayList;
import java.util.Date;

public class ccc71_history_view extends ListView implements AbsListView.OnScrollListener {
	public boolean loading = false;
    public String[] textLines;
    /**
     * Null until setHistoryData runs and again after setText. Each setHistoryData call replaces it
     * with a new, empty list for the loader it starts.
     */
    public ArrayList displayList = null;
    public GraphMarker[] markers;
	public int historySize;
	/**
	 * Holds a copy of the last data given to setHistoryData. setMarkers and setFullHistory pass it
	 * back in to rebuild.
	 */
	public final ArrayList historyData = new ArrayList();
	public boolean fullHistory;
    public boolean dualBatteries;
    public GraphHighlightListener viewSwitchListener = null;

    /**
     * The scroll state of the list
     */
    public int scrollState = SCROLL_STATE_IDLE;
    public boolean showMA;
    public int lastFirstPosition;
    
    /**
     * Context of the current instance
     */
    public final Context context;

	public ccc71_history_view(Context _context) {
		this(_context, null);
	}

	public ccc71_history_view(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		context = _context;
		
		_context.getResources().getString(R.string.text_charges);
		_context.getResources().getString(R.string.text_drains);
		_context.getResources().getString(R.string.text_min_max);
			
		// The adapter gets showMA at its default of false, because setShowMA can only run after
		// construction. A later setShowMA takes effect only when setText builds a new adapter.
		setAdapter(new HistoryAdapter(this, showMA));
		  
		// set listener for scrolling
		setOnScrollListener(this);
		setDividerHeight(0);     
    }

	/**
	 * A null argument keeps the current markers. With no stored data, the markers are only saved.
	 * Otherwise the list is rebuilt, using the date of the last stored record as "now".
	 */
	public void setMarkers(GraphMarker[] markers) {
		if (markers != null)
			this.markers = markers;
		if (historyData.size() == 0)
			return;
		BatteryRecord currentRecord = (BatteryRecord) historyData.get(historyData.size()-1);
		setHistoryData(historyData, fullHistory, this.markers, currentRecord != null ? currentRecord.date : new Date());
	}

    /**
     * Does nothing when the flag is unchanged, and only stores the flag while nothing has been
     * displayed yet.
     */
    public void setFullHistory(boolean fh) {
    	if (fullHistory == fh) return;
    	fullHistory = fh;
    	if (displayList == null)
    		return;
    	
    	// store the current position for reuse
    	int firstPos = getFirstVisiblePosition();
    	// The list shows displayList in reverse, so list position p maps to index size - 1 - p;
    	// with 10 records and position 2 on top, that is index 7. A list still loading has no top
    	// record.
    	BatteryRecord topRecord = firstPos < displayList.size() ? (BatteryRecord) displayList.get(displayList.size() - firstPos - 1) : null;
		
		// update if we have data to update
		if (historyData.size() != 0) {
			// This reads displayList before setHistoryData replaces it, so "now" is the date of
			// its last entry, or the current time if it is empty.
			BatteryRecord currentRecord;
			if (displayList.size()==0)
				currentRecord = null;
			else
				currentRecord = (BatteryRecord) displayList.get(displayList.size()-1);
			setHistoryData(historyData, fullHistory, markers, currentRecord != null ? currentRecord.date : new Date());
		}
		
		// now try to figure out the record position after
		if (topRecord != null && topRecord.date != null) {
			// Picks the index whose date is closest to the old top record, skipping entries
			// without a date. An exact match stops the scan, and ties keep the lower index. For
			// example, with the old top at 10:00 and entries at 9:58 and 10:03, 9:58 wins (2
			// minutes against 3).
			long ts = topRecord.date.getTime();
    		long distance = Long.MAX_VALUE;
    		int newfirst = -1;
    		int count = displayList.size();
    		for (int i = 0; i < count; i++) {
    			BatteryRecord record = (BatteryRecord) displayList.get(i);
    			if (record == null || record.date == null)
    				continue;
    	   		long dist = Math.abs(record.date.getTime() - ts);
				if (dist < distance) {
	    			newfirst = i;
	    			distance = dist;
					if (dist == 0)
						break;
	    		}
    		}
    		if (newfirst != -1) {
    			// Turns the index back into a list position with the same reverse mapping
    			// described above.
    			setSelection(displayList.size() - 1 - newfirst);
    		}
    	}   
    }
    
    public void setDualBatteries(boolean dualBatteries) {
        this.dualBatteries = dualBatteries;
    }

    public void setShowMA(boolean showMA) {
    	this.showMA = showMA;
    }
    
	public void setHistoryData(ArrayList<BatteryRecord> data, boolean full_history) {
		setHistoryData(data, full_history, markers, new Date());
	}
	
	public void setHistoryData(ArrayList<BatteryRecord> data, boolean full_history, Date now) {
		setHistoryData(data, full_history, markers, now);
	}
	
	public void setHistoryData(ArrayList<BatteryRecord> data, boolean full_history, GraphMarker[] markers) {
		setHistoryData(data, full_history, markers, new Date());
	}
	
	public synchronized void setHistoryData(ArrayList<BatteryRecord> data, boolean full_history, GraphMarker[] markers, Date now) {
		// The size is twice the monitoring interval, but never below 120. An interval of 30 gives
		// 60, which is raised to 120. An interval of 90 gives 180.
		historySize = 2 * AppState.getBatteryMonitoringInterval(getContext());
		if (historySize < 120) historySize = 120;

		fullHistory = full_history;
		this.markers = markers;
		
		int count = data.size();
		// Empty input keeps the old records and display, but the flag and markers above are
		// already updated.
		if (count == 0) return;
			
		// copy elements 
		if (historyData != data) {
			historyData.clear();
			historyData.addAll(data);
		}
		// create list of displayed records
		displayList = new ArrayList();
		// reset displayed text, if any
		textLines = null;
		(new HistoryDataLoader(this, count, now)).execute(new Void[0]);
	}

    public void setOnViewSwitch(GraphHighlightListener _listener) {
    	viewSwitchListener = _listener;
    }
    
    public void setText(String text) {
    	// Splits on runs of CR and LF, so blank lines vanish: "a\r\n\r\nb" becomes two lines, "a"
    	// and "b".
    	textLines = text.split("[\r\n]+");
    	displayList = null;
     	setAdapter(new HistoryAdapter(this, showMA));
    	invalidate();
    }

    public void setOnMissingDataListener(OnMissingDataListener listener) {
    }
    
    /**
     * Returns {date of the last visible row, date of the first visible row}. A row without a date
     * gives Long.MAX_VALUE or Long.MIN_VALUE. If either row is not a BatteryRecord, as in text
     * mode, it returns {0, 0}.
     */
    public long [] getViewRange() {
    	int visible = getLastVisiblePosition();
    	Object last = getItemAtPosition(visible);
		if (last instanceof BatteryRecord) {
			BatteryRecord record = (BatteryRecord) last;
			long last_date = Long.MAX_VALUE;
			if (record.date != null) {
				last_date = record.date.getTime();
			}
			int first = getFirstVisiblePosition();
	    	Object current = getItemAtPosition(first);
	    	if (current instanceof BatteryRecord) {
	    		BatteryRecord currentRecord = (BatteryRecord) current;
	    		long first_date = Long.MIN_VALUE;
	    		if (currentRecord.date != null) {
	    			first_date = currentRecord.date.getTime();
	    		}
	    		return new long [] { last_date, first_date };
	    	}
		}
    	return new long [] { 0, 0 };
    }

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (viewSwitchListener != null) {
	    	// detect view changes
	    	if (firstVisibleItem != lastFirstPosition) {
	    		lastFirstPosition = firstVisibleItem;
	    		long [] range = getViewRange();
	    		// This check keeps the {0, 0} fallback from reaching the listener.
	    		if (range != null && range[0] != 0 && range[1] != 0) {
		    		viewSwitchListener.highlightRange(
		    				range[0], 
		    				range[1],	
		    				scrollState != SCROLL_STATE_IDLE
		    				);
	    		}
	    	}
	    	// the range at either end of the list is read but not acted on
	    	if (firstVisibleItem == 0) {
	    		getViewRange();
	    	} else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
	    		getViewRange();
	    	}
	    }
	}
	
	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Kept so that onScroll can tell the listener whether the user is still scrolling.
		this.scrollState = scrollState;
	}

	/**
	 * range[0] is compared with the last visible row and range[1] with the first. The first pass
	 * moves both positions toward 0 until the last row's date reaches range[0]. The second pass
	 * moves the first position toward the end while range[1] is earlier than that row's date. Only
	 * the first position is applied.
	 */
	public void setViewLimits(Date [] range) {
		// requested view limits
		long lastDate = range[0].getTime();
		long firstDate = range[1].getTime();

		int last = getLastVisiblePosition();
		int first = getFirstVisiblePosition();
		Object lastItem = getItemAtPosition(last);
		if (lastItem instanceof BatteryRecord) {
			BatteryRecord record = (BatteryRecord) lastItem;
			long date = Long.MAX_VALUE;
			if (record.date != null)
				date = record.date.getTime();
			if (lastDate > date) {
				while (last > 0 && date < lastDate) {
					--last;
					--first;
					BatteryRecord rec = (BatteryRecord) getItemAtPosition(last);
					if (rec == null || rec.date == null)
						date = Long.MAX_VALUE;
					else
						date = rec.date.getTime();
				}
			}
		}
		Object firstItem = getItemAtPosition(first);
		if (firstItem instanceof BatteryRecord) {
			BatteryRecord record = (BatteryRecord) firstItem;
			long date = Long.MIN_VALUE;
			if (record.date != null)
				date = record.date.getTime();
			if (firstDate < date) {
				while (first < (getCount()-1) && firstDate < date) {
					++first;
					BatteryRecord rec = (BatteryRecord) getItemAtPosition(first);
					if (rec == null || rec.date == null)
						date = Long.MIN_VALUE;
					else
						date = rec.date.getTime();
				}
			}
		}
		
		if (first != getFirstVisiblePosition()) {
			// The listener is detached for the programmatic jump so that the jump is not reported
			// back to viewSwitchListener as a user scroll.
			setOnScrollListener(null);
			setSelectionFromTop(first, 0);
			setOnScrollListener(this);
		}
	}
	
	/**
	 * Selects position count - i for the first index, scanning from 0, whose record is dated after
	 * topRecord. With 10 records and a match at index 3, that is position 7. Nothing moves if
	 * there is no match.
	 */
	public void setTopItemFromBottom(BatteryRecord topRecord) {
		int count = displayList.size();
		for (int i = 0; i < count; i++) {
			BatteryRecord record = (BatteryRecord) displayList.get(i);
			if (record.date.after(topRecord.date)) {
        		setSelectionFromTop(count - i, 0);
        		return;
        	}
        }
	}
	
	/**
	 * Works like setTopItemFromBottom, but scans from the end for the first record dated before
	 * topRecord.
	 */
	public void setTopItemFromTop(BatteryRecord topRecord) {
		int count = displayList.size();
		for (int i = count - 1; i >= 0; i--) {
			BatteryRecord record = (BatteryRecord) displayList.get(i);
			if (record.date.before(topRecord.date)) {
        		setSelectionFromTop(count - i, 0);
        		return;
        	}
        }
	}
}
