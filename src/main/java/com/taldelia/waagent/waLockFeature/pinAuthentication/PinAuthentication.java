/*
 * Drives a four-digit PIN pad inside a given view: eleven keypad buttons write into or clear four
 * single-entry fields, and filling the last field hands the joined entry to an
 * OnPinAuthenticationDone callback. The constructor only stores references. start must run before
 * anything else, because it looks up the views, attaches the click listener and builds the field
 * and button lists that onClick, the helpers and clearPins read. Digits go into the first empty
 * field and backspace empties the last filled one, so the fields fill left to right and empty
 * right to left.
 */
package com.taldelia.waagent.waLockFeature.pinAuthentication;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.taldelia.waagent.R;

import java.util.ArrayList;

public class PinAuthentication implements View.OnClickListener {

    OnPinAuthenticationDone onPinAuthenticationDone;

    EditText pinOne, pinTwo, pinThree, pinFour;
    Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnBackSpace;

    Activity activity;
    View view;

    ArrayList<EditText> editTextArrayList;
    ArrayList<Button> buttonArrayList;
    String TAG = "pin_auth";

    public PinAuthentication(Activity activity,View view, OnPinAuthenticationDone onPinAuthenticationDone){
        this.activity = activity;
        this.view = view;
        this.onPinAuthenticationDone = onPinAuthenticationDone;
       Log.i(TAG,"CONST DONE");
    }

    public void start(){
        initViews(this.view);
        setListeners();
        editTextArrayList = getPins();
        buttonArrayList = getButtons();

        // With this flag the window does not interact with the soft keyboard, so digits come only
        // from the keypad buttons.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        pinFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher also fires when pinFour is cleared, by backspace or by clearPins,
                // and this length test keeps that empty change from being evaluated. Example:
                // presses 1, 2, 3, backspace, 3, 7 fill pinOne to pinThree, empty pinThree, refill
                // it, then fill pinFour, so evaluatePin receives 1237.
                if (pinFour.getText().toString().length() > 0){
                    Log.i(TAG,"DONE PIN, GO TO AUTHENTICATION");
                    StringBuilder finalPin = new StringBuilder();
                    for (EditText view : editTextArrayList){
                        finalPin.append(view.getText().toString());
                    }
                    Log.i(TAG,"final pin length: " + finalPin.length());
                    onPinAuthenticationDone.evaluatePin(finalPin.toString());
                    Log.i(TAG,"METHOD DONE");
                }
            }
        });
    }



    private void initViews(View view){
        pinOne = view.findViewById(R.id.pinOne);
        pinTwo = view.findViewById(R.id.pinTwo);
        pinThree = view.findViewById(R.id.pinThree);
        pinFour = view.findViewById(R.id.pinFour);

        btnOne = view.findViewById(R.id.btnOne);
        btnTwo = view.findViewById(R.id.btnTwo);
        btnThree = view.findViewById(R.id.btnThree);
        btnFour = view.findViewById(R.id.btnFour);
        btnFive = view.findViewById(R.id.btnFive);
        btnSix = view.findViewById(R.id.btnSix);
        btnSeven = view.findViewById(R.id.btnSeven);
        btnEight = view.findViewById(R.id.btnEight);
        btnNine = view.findViewById(R.id.btnNine);
        btnZero = view.findViewById(R.id.btnZero);
        btnBackSpace = view.findViewById(R.id.btnBackSpace);

    }

    private void setListeners(){
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        btnBackSpace.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from anything other than the registered keypad buttons are ignored. Backspace is
        // told apart by its id, and every other button supplies its own label as the digit.
        if (view instanceof Button){
            Button button = (Button) view;
          if (btnIsOurs(button)){
              if (view.getId() != R.id.btnBackSpace) {
                  setPinValue(button);
              }else{
                  clearAValue();
              }
          }

        }

    }

    private void setPinValue(Button button) {
        // When all four fields are full no field is returned and the press is dropped, so extra
        // digits after a complete entry are lost.
        EditText pin = getTheEmptyPin();
        if (pin != null) {
            pin.setText(button.getText().toString());
        }
    }

    private boolean btnIsOurs(Button button){
        if (buttonArrayList.contains(button)){
            return true;
        }else
            return false;
        }

    private void clearAValue() {
        // A null result means every field is already empty, and backspace then does nothing.
        EditText pin = getTheFilledPin();
        if (pin != null){
            pin.getText().clear();
        }
    }

    /**
     * Empties the fields in order. Clearing pinFour fires its watcher with empty text, which does
     * not trigger evaluation.
     */
    public void clearPins(){
        for (EditText view : editTextArrayList){
            view.getText().clear();
        }
    }

    private EditText getTheEmptyPin() {
        for (int i = 0;i < editTextArrayList.size();i++){
            if (TextUtils.isEmpty(editTextArrayList.get(i).getText().toString())){
                return editTextArrayList.get(i);//so it gets the first empty only
            }
        }
        return null;

    }

    private EditText getTheFilledPin(){
        for (int i = editTextArrayList.size()-1;i >= 0;i--){
            if (editTextArrayList.get(i).getText().toString().length() > 0){
                return editTextArrayList.get(i);
            }
        }
        return null;
    }


    /**
     * The list order sets both where digits land and the order in which they are joined into the
     * final PIN.
     */
    private ArrayList<EditText> getPins(){
        ArrayList<EditText> editTextArrayList = new ArrayList<>();
        editTextArrayList.add(pinOne);
        editTextArrayList.add(pinTwo);
        editTextArrayList.add(pinThree);
        editTextArrayList.add(pinFour);
        return editTextArrayList;
    }


    /**
     * Includes backspace, so btnIsOurs accepts it and onClick can route it to clearAValue.
     */
    private ArrayList<Button> getButtons(){
        ArrayList<Button>  buttonArrayList = new ArrayList<>();
        buttonArrayList.add(btnOne);
        buttonArrayList.add(btnTwo);
        buttonArrayList.add(btnThree);
        buttonArrayList.add(btnFour);
        buttonArrayList.add(btnFive);
        buttonArrayList.add(btnSix);
        buttonArrayList.add(btnSeven);
        buttonArrayList.add(btnEight);
        buttonArrayList.add(btnNine);
        buttonArrayList.add(btnZero);
        buttonArrayList.add(btnBackSpace);
        return buttonArrayList;
    }

}
