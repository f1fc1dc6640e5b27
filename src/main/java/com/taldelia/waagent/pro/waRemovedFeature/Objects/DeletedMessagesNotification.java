/*
 * Gives the shared deleted-messages notification its target, an intent for ParentActivity built
 * with the context passed to the constructor.
 */
package com.taldelia.waagent.pro.waRemovedFeature.Objects;

import android.content.Context;
import android.content.Intent;

import com.taldelia.waagent.pro.ParentActivity;
import com.taldelia.waagent.waRemovedFeature.Objects.DeletedMessagesNotificationParent;

public class DeletedMessagesNotification extends DeletedMessagesNotificationParent {

    private Context ctx;

    public DeletedMessagesNotification(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public Intent getParentActivityIntent(){
        // A plain explicit intent; no flags or extras are set here.
        return new Intent(ctx, ParentActivity.class);
    }

}
