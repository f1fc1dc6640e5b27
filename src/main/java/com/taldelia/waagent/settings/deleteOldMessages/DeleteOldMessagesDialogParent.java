/*
 * Abstract DialogFragment base whose subclasses must implement initViews to set up the dialog's
 * views from a given root View.
 */
package com.taldelia.waagent.settings.deleteOldMessages;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public abstract class DeleteOldMessagesDialogParent extends DialogFragment {

    private TextView daysTextView;
    private SeekBar daysSeekBar;
    private TextView howManyMessagesTextView;



    public abstract void initViews(View view);

}
