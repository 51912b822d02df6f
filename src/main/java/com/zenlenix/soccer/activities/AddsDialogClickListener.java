package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

/**
 * onClick never uses the held dialog.
 */
class AddsDialogClickListener implements DialogInterface.OnClickListener {

	 /**
     * Dialog button listener for the ads dialog; clicking does nothing
     */
 final AddsDialog addsDialog;       

  AddsDialogClickListener(AddsDialog addsDialog) {
         this.addsDialog = addsDialog;
 }
 
 @Override
 public void onClick(DialogInterface dialog, int which) {   
	 
 }
}
