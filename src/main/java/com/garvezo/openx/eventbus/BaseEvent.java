package com.garvezo.openx.eventbus;

/**
 * A plain event on the bus, told apart by its what code (BaseEventType).
 */
public class BaseEvent {

	public int what;

	public BaseEvent(int what) {
		this.what = what;
	}
}
