/*
 * Builds a single-choice dialog offering a light and a dark theme, with the stored theme
 * preselected. Tapping an item only updates a local selection. OK saves it to
 * GeneralSharedPreferences and notifies the listener, but only if it differs from the starting
 * choice; Cancel discards it. getDialog returns the dialog without showing it, so callers must
 * call show.
 */
package com.taldelia.waagent.settings.helpers.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldelia.waagent.Global.GeneralSharedPreferences;
import com.taldelia.waagent.R;
import com.taldelia.waagent.settings.helpers.ThemeSelectionListener;

public class ThemeSelectionDialog {


    //region =============================================================================>tools
    private Context context;
    private GeneralSharedPreferences generalSharedPreferences;
    private ThemeSelectionListener themeSelectionListener;
    //endregion


    //region =============================================================================>lifecycle
    public ThemeSelectionDialog(Context context, ThemeSelectionListener themeSelectionListener){
        this.context = context;
        this.generalSharedPreferences = new GeneralSharedPreferences(context);
        this.themeSelectionListener = themeSelectionListener;
    }
    //endregion


    //region =============================================================================>create & show dialog
    public AlertDialog getDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // The item index is the theme code: 0 is light and 1 is dark. getDialogSelection and
        // saveUserSelection rely on this mapping.
        CharSequence [] items = new CharSequence[]{
                context.getString(R.string.light_theme_text),//0
                context.getString(R.string.dark_theme_text)//1
        };

        // The stored theme is read once, when the dialog is built; the OK check compares against
        // this value.
        final int previousSelection = getDialogSelection();
        //array holder so the listeners can update the selection
        final int[] currentSelection = {previousSelection};
        dialogBuilder.setTitle(context.getString(R.string.theme_selection_dialog_title));
        dialogBuilder.setSingleChoiceItems(items, previousSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A single-choice tap does not close the dialog; it only records the index until
                // OK or Cancel is pressed.
                currentSelection[0] = i;
            }
        });


        //positive button saves the user's choice to shared prefs
        dialogBuilder.setPositiveButton(context.getString(R.string.OK_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //no action if user didn't make a change
                if( currentSelection[0] == previousSelection){
                    //close
                    dialog.dismiss();
                    // Returning here skips both the save and the listener when the choice is
                    // unchanged.
                    return;
                }
                //saving the user selections
                saveUserSelection(currentSelection[0]);
                // The listener runs after the save, so it reads the new value. For example, with
                // dark stored (1), tapping light sets 0, and OK saves false and then notifies.
                themeSelectionListener.onThemeChanged();

            }
        });

        //cancel
        dialogBuilder.setNegativeButton(context.getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return dialogBuilder.create();

    }
    //endregion


    //region =============================================================================>dialog selection
    private int getDialogSelection(){
        // Dark stored maps to index 1; anything else preselects light at 0.
        if(generalSharedPreferences.isDarkTheme()){
            return 1;
        }

        return 0;
    }
    //endregion

    //region =============================================================================>user selection
    private void saveUserSelection(int selectedIndex){
        // Only index 1 stores dark; index 0 stores false, which is light.
        boolean isDarkThemeChecked = selectedIndex == 1;
        generalSharedPreferences.setIsDarkTheme(isDarkThemeChecked);
    }
    //endregion
}
