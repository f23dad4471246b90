/*
 * Marker event with no fields; receivers act on its type alone.
 */
package com.garvezo.openx.eventEntity;

public class UpdateEvent {
}
