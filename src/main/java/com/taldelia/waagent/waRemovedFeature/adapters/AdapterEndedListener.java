/*
 * Declares a single callback, onDataDone, that a listener implements to be told data is done.
 */
package com.taldelia.waagent.waRemovedFeature.adapters;

public interface AdapterEndedListener {

    void onDataDone();

}
