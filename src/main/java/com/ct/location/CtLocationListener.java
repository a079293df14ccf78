/*
 * Listener type for this library; it adds nothing to LocationListener and inherits its callbacks.
 */
package com.ct.location;

import android.location.LocationListener;

public interface CtLocationListener extends LocationListener {

}
