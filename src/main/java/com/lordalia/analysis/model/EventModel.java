/*
 * Keeps an in-memory, call-ordered log of custom events and page start and end marks, which Gson
 * turns into JSON. Each Event and Lifecycle entry is stamped with System.currentTimeMillis when it
 * is built. The three event overloads map one-to-one onto the three Event constructors, and
 * onPageStart and onPageEnd add Lifecycle entries.
 */
package com.lordalia.analysis.model;

import android.content.Context;

import com.google.gson.stv.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EventModel {

	public static final class Event {
		/**
		 * type records which constructor built the event: 1 for a name only, 2 for a name and
		 * value, 3 for a name, value and map; for example, event("play", "movie") gives type 2,
		 * value "movie" and map null.
		 */
		public int type = 1;
		public String name;
		public String value;
		public HashMap<String, String> map;
		public long time;

		public Event(String eName) {
			name = eName;
			time = System.currentTimeMillis();
		}

		public Event(String eName, String eValue) {
			type = 2;
			name = eName;
			value = eValue;
			time = System.currentTimeMillis();
		}

		public Event(String eName, String eValue, HashMap<String, String> eMap) {
			type = 3;
			name = eName;
			value = eValue;
			map = eMap;
			time = System.currentTimeMillis();
		}
	}

	public static final class Lifecycle {
		public static enum Type {
			page_start, page_end
		};

		public String name;
		/**
		 * The enum is stored by its name, so the JSON holds "page_start" or "page_end" as a plain
		 * string.
		 */
		public String type;
		public long time;

		public Lifecycle(String name, Type type) {
			this.name = name;
			this.type = type.name();
			time = System.currentTimeMillis();
		}
	}

	// 生命周期
	public ArrayList<Lifecycle> lifecycles = new ArrayList<Lifecycle>();
	// 事件
	public ArrayList<Event> events = new ArrayList<Event>();

	public EventModel(Context context) {

	}

	public static EventModel getInstanceFromJson(String jsonString) {
		// Gson fills fields straight from the JSON, so lists absent from the text end up null
		// rather than empty.
		return new Gson().fromJson(jsonString, EventModel.class);
	}

	public void event(String id) {
		// 默认事件
		events.add(new Event(id));
	}

	public void event(String id, String label) {
		events.add(new Event(id, label));
	}

	/**
	 * The map is kept by reference, so changes made to it before serialization show up in the
	 * output.
	 */
	public void event(String id, String label, HashMap<String, String> mapData) {
		events.add(new Event(id, label, mapData));
	}

	/** 页面结束 */
	public void onPageEnd(String pageName) {
		// Starts and ends are appended on their own, and nothing checks that each end has a
		// matching start.
		lifecycles.add(new Lifecycle(pageName, Lifecycle.Type.page_end));
	}

	/** 页面开始 */
	public void onPageStart(String pageName) {
		lifecycles.add(new Lifecycle(pageName, Lifecycle.Type.page_start));
	}

	public final String toJson() {
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}

}
