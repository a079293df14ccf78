/*
 * Plain record of one event, which JsonTool.eventsConvertJson writes under "events" after passing
 * each string field through jsonFilter.
 */
package com.mellerex.network.model;

public class Event {

	public String eventID;
	public String subEvent;
	public String otherMsg;
	public String createTime;

	public Event() {
		super();
	}

}
