package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

/**
 * Sends respect points from the loaded team to the team whose id arrives as the string extra
 * "targetId".
 */
public class TransferRespectPoints extends RPGParentActivity implements View.OnClickListener {
	private TextView rewardPointsView;
	private EditText amountInput;
	
	private ProgressDialog progressDialog;
	int targetId;
	
	boolean paused = false;
	boolean stopped = false;
	boolean active = false;
	
	private String resultMessage;
	private int pointsToSend = 0;
	
	final Handler handler = new Handler();	
	/**
	 * Runs on the UI thread once the send thread finishes, to show the result.
	 */
	final Runnable sendRunnable = new Runnable() {
					public void run() {					
						showTransferResult();
					}
	};
	
	/**	
	 * Sends the respect points to target gang members.
	 * 
	 */
	final void sendGift(String giftQuantity, int gangId) {
		// Stays "" on a request failure. resultMessage is then cleared to null,
		// which produces the generic failure toast.
		String rawData = "";		
		
		//Build the request
		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(GameState.player.getGangId()));
			params.put("targetId", String.valueOf(gangId));
			params.put("quantity", String.valueOf(giftQuantity));
			params.put("giftType", "RespectPoint");
			params.put("itemId", "0");
					
			//send the request
			rawData = ServerApi.request("sendGift.aspx", params);
		}
		catch (ServerException e) 
		{
			resultMessage = null;
		}
		
		//parse the raw data
		try
		{
			if (!rawData.equals("")) 
			{
				resultMessage = ResponseParser.parseSendGiftResult(rawData);
			}
		}
		catch (ServerException e) 
		{
			//we do not throw an exception
		}
	}	
	
	/**
	 * A parse failure leaves pointsToSend at its prior value, and the checks below can replace the
	 * parse message. For example, empty input reports the empty-field text.
	 */
	private void validateAndTransfer(String qty){
		String msg = "";
		try {			
			pointsToSend = Integer.parseInt(qty);
		} catch (NumberFormatException nfe) {
			msg = "Please enter the correct value";
		}
		
		if (qty.equals("")) {
			msg = "Please enter respect point!";
		}
		else if(pointsToSend < 1){
			msg = "Respect point should be at least one!";
		}
		else if(pointsToSend > GameState.player.getRespectPoints()){
			msg = "Respect points cannot be greater than total respect points";
		}
		
		//		display messages
		if(!msg.equals("")){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))	
			.setMessage(msg)
			.setPositiveButton(getString(R.string.txt_ok), null)
			.show();
		}
		else {//transfer amount
			startTransfer(qty);
		}
	}

	/**
	 * Shows the result of sending the points
	 */
	final void showTransferResult() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		
		try {
			// Only the exact reply "success" deducts the points locally and closes the screen. Any
			// other non-empty reply is shown as is.
			if (resultMessage != null && resultMessage.equals("success")) {
				Toast.makeText(TransferRespectPoints.this, "Respect Points has successfully sent", Toast.LENGTH_LONG).show();	
				GameState.player.setRespectPoints(GameState.player.getRespectPoints() - pointsToSend);
				finish();
			}else{
				if(resultMessage != null && !resultMessage.equals(""))
					Toast.makeText(TransferRespectPoints.this, resultMessage, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(TransferRespectPoints.this, "Unable to send respect Points. Please try again!", Toast.LENGTH_LONG).show();	
			}
		} 
		catch (Exception e) {
			Toast.makeText(TransferRespectPoints.this, "Error occure during sending Respect Points.", Toast.LENGTH_LONG).show();	
		}
		
		
		
	}

	/**
	 * Sends the respect points on a background thread
	 */
	private void startTransfer(final String qty) {
		
		progressDialog = new ProgressDialog(TransferRespectPoints.this);
		progressDialog.setMessage("sending points...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		
		//send the quantity to the server
		new Thread() { 
			public void run() 
			{				
				//send the gift
				sendGift(qty, targetId);
				
				//show the result in the UI thread
				handler.post(sendRunnable);
			}
		}.start();
		
	}
	
	/**
     * Report an error to the developers
     */
    private void reportError(String errPackage) {
    	Intent in = new Intent(TransferRespectPoints.this, ReportErr.class);
    	in.putExtra("packageName", errPackage);
    	startActivity(in);
    	finish();
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) 
			finish();
		else if(v.getId() == R.id.btnTransfer)
			validateAndTransfer(amountInput.getText().toString());
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
			try 
				{				
				super.onCreate(savedInstanceState);
				setContentView(LayoutFactory.getInstance().getTransferPointArmyLayout());
				
				findViewById(R.id.btnCancel).setOnClickListener(this);
				findViewById(R.id.btnTransfer).setOnClickListener(this);
				
				amountInput = (EditText)findViewById(R.id.edtRespectPoint);
				rewardPointsView = (TextView)findViewById(R.id.txtRewardPoints);
				// Needs a loaded game state; otherwise the catch shows the failure dialog.
				rewardPointsView.setText(new StringBuilder(String.valueOf(GameState.player.getRespectPoints())).toString());
				
				Bundle extras = getIntent().getExtras();
				// The extra must be a decimal string. A missing or non-numeric value lands in the
				// catch and leaves targetId at 0.
				targetId = Integer.parseInt(extras.getString("targetId"));
			}	
			catch (Exception e) 
			{
				Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN TransferRespectPoints: " + e.toString());
				UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
			}
		}
	
	@Override
	public void onDestroy() {
		//first make sure everything is cleaned up
		UiUtils.recycleViewTree(findViewById(R.id.Root_TransferPointArmy));
		
		//ask the gc to clean up
		System.gc();
		
		//call super
		super.onDestroy();
	}	
		
	@Override
	public void onPause() {
		//set a flag to indicate whether the activity was paused or resumed
		paused = true;
		
		super.onPause();
	}
	
	@Override
	public void onRestart() {
		if (stopped) {
			stopped = false;
		}
		
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		
		if (paused) {//check if loading the application failed or not
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				//there was a problem loading the app 
				reportError(packageName);
				
				stopped = false;
			}			
			//clear the flag
			paused = false;
		}
		
		super.onResume();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
	}
	
	@Override
	public void onStop() {
		stopped = true;
		
		super.onStop();
	}

}
