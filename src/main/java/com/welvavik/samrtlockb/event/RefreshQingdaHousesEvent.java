/*
 * A field-less event that makes QingdaHouseListDialog fetch its department list again.
 */
package com.welvavik.samrtlockb.event;

public class RefreshQingdaHousesEvent {
}
