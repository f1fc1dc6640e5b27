/*
 * Callbacks for a message's media click, its long click, and a cleared selection.
 */
package com.taldelia.waagent.waRemovedFeature.adapters;

import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

public interface MessageClickListener {

    void onMediaClicked(WAMessage message);

    void onLongClick(WAMessage message);

    void onNoSelection();

}
