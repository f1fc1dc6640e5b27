/*
 * Callback interface with one method, onDeleteMessagesOrSenders, for implementers to receive.
 */
package com.taldelia.waagent.settings.helpers;

public interface DeleteMessagesCompleteListener {

    void onDeleteMessagesOrSenders();
}
