/*
 * Callback interface with one method, onExportFileCompleted, for implementers to receive.
 */
package com.taldelia.waagent.settings.helpers;

public interface ExportedFileCompleteListener {

    void onExportFileCompleted();
}
