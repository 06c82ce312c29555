/*
 * A marker event with no fields; its type alone signals subscribers.
 */
package com.welvavik.samrtlockb.event;

public class TakePhotoEvent {
}
