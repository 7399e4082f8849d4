/*
 * Keeps a list of EventItem objects per key in memory and, when persistence is enabled, mirrors
 * each key's list to preferences opened through PrefsFactory. addEvent and popEvent first pull a
 * key's stored list into memory if it is not loaded yet, change the list, then write it back, so
 * stored and in-memory state stay aligned call by call.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventCache {
	private final String snapshotKey = "umeng_event_snapshot";
	private boolean persistEnabled = false;
	private Map<String, ArrayList<EventItem>> eventsByKey = new HashMap<String, ArrayList<EventItem>>();
	private SharedPreferences prefs;

	public EventCache(Context context) {
		this.prefs = PrefsFactory.getPreferences(context, this.snapshotKey);
	}

	public void setPersistEnabled(boolean flag) {
		this.persistEnabled = flag;
	}

	public int countEvents(String key) {
		if (!this.eventsByKey.containsKey(key))
			return 0;
		// Reads memory only, so a persisted list that has not been loaded yet counts as zero.
		return ((ArrayList) this.eventsByKey.get(key)).size();
	}

	public void addEvent(String key, EventItem item) {
		if (this.persistEnabled)
			loadFromPrefs(key);
		if (!this.eventsByKey.containsKey(key)) {
			ArrayList events = new ArrayList();
			events.add(item);
			this.eventsByKey.put(key, events);
		} else {
			((ArrayList) this.eventsByKey.get(key)).add(item);
		}
		if (this.persistEnabled)
			saveToPrefs(key);
	}

	public EventItem popEvent(String key) {
		EventItem event = null;
		if (this.persistEnabled)
			loadFromPrefs(key);
		if (this.eventsByKey.containsKey(key)) {
			ArrayList events = (ArrayList) this.eventsByKey.get(key);
			if (events.size() > 0)
				event = (EventItem) events.remove(events.size() - 1);
		}
		if (this.persistEnabled)
			saveToPrefs(key);
		return event;
	}

	// keeps only the newest four events per key
	private void saveToPrefs(String key) {
		String serialized = null;
		if (this.eventsByKey.containsKey(key)) {
			ArrayList events = (ArrayList) this.eventsByKey.get(key);
			// Trimming changes the in-memory list as well, so with six events the two oldest are
			// dropped from both memory and storage.
			while (events.size() > 4)
				events.remove(0);
			serialized = SerialUtil.serialize(events);
		}
		// A key with no list is written as null.
		this.prefs.edit().putString(key, serialized).commit();
	}

	private boolean loadFromPrefs(String key) {
		ArrayList events = null;
		// A list already in memory always wins over the stored copy; both callers ignore the
		// returned flag.
		if (this.eventsByKey.containsKey(key))
			return true;
		String serialized = this.prefs.getString(key, null);
		if (serialized == null) {
			return false;
		}
		events = (ArrayList) SerialUtil.deserialize(serialized);
		if (events != null) {
			this.eventsByKey.put(key, events);
			return true;
		}
		return false;
	}
}
