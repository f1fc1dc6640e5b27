/*
 * Callback that receives the file behind a tapped status card.
 */
package com.taldelia.waagent.statusesSaverFeature;

import java.io.File;

public interface OnClickStatusFromAdapter {
    void onClickStatusAction(File image);
}
