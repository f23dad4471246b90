/*
 * Marker event without fields; receivers react to its type alone.
 */
package com.garvezo.openx.eventbus;

public class NetworkChangeEvent {
}
