/*
 * Lists the free gifts and sends the one the user taps to the server. Tapping a gift view with id
 * 1000 or more finds the matching Gift in GameState.gifts, shows a progress dialog and starts a
 * worker thread that posts the request and stores the parsed reply in result. The worker then
 * posts showResultTask through resultHandler, so showResult dismisses the dialog and shows one of
 * three messages on the UI thread. The sending flag blocks a second send until that point, and
 * onDestroy clears worker so a late reply is dropped.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Gift;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.GiftListView;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

public class FreeGifts extends  RPGParentActivity implements OnClickListener{
	
	private GiftListView giftsView;
	private ProgressDialog diag;
	private boolean paused=false;
    /**
     * Thread of the latest send. onDestroy interrupts it and sets it to null, and showResultTask
     * returns early while it is null, so a reply that arrives after destruction shows no dialog.
     */
    private Thread worker;
	
	final Handler resultHandler = new Handler();
	/**
	 * Written by postGift on the worker thread and read by showResult once the handler runs it.
	 * Empty means no usable reply, "success" means the gift was sent, and any other text is shown
	 * to the user as the message.
	 */
	private String result="";
	private boolean sending=false;
	Gift sGift;
	
	/**
	 * Fills the gifts container with the gift list view.
	 */
	private void showGiftList(){
		// Existing children are removed first, so calling this again after a successful send
		// rebuilds the list instead of adding a second one; any failure is only logged.
		try{
		((LinearLayout) findViewById(R.id.gifts_list)).removeAllViews();
		
		 giftsView=new GiftListView(this);
		 ((LinearLayout) findViewById(R.id.gifts_list)).addView(giftsView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	private void reportError(String packageName){
		Intent ban=new Intent(this,ReportErr.class);
		ban.putExtra("packageName", packageName);
		
		startActivity(ban);
		finish();
	}
	
	//show the result on the UI thread
	final Runnable showResultTask = new Runnable() {
        public void run() {
        	if(worker==null){ return; }
        	showResult(sGift);
        }
    };
    
 //Post gift
	final void postGift(final Gift gift)
	{					
		String res="";
		try {
			
			HashMap<String, String> params = new HashMap<String, String>();
			
			// The player's id goes as gangId and the gift's id as itemId. If gift is null, getId
			// throws inside the try, res stays empty, and result ends up empty.
			params.put("gangId", GameState.player.getId()+"");
			params.put("itemId",gift.getId()+"");
			sending=true;
			res=ServerApi.request("sendFreeGifts.aspx", params);
            
  		}catch (Exception ex) {
  			
  		}
			
  		// An empty reply, including one left by an exception above, clears result. If parsing
  		// throws ServerException, result is cleared as well.
  		if(!res.equals("")){
  			try{
  				result=ResponseParser.parseSendFreeGifts(res);
				
			}catch(ServerException e){result="";}
  		}
  		else{result="";}
  				
	}
	
	
	//new gift net action
	void sendGift(Gift gift)
	{
		// The progress dialog stays up until showResult dismisses it on the UI thread.
		diag = new ProgressDialog(this);
		diag.setMessage(getString(R.string.msg_sending));
		diag.setIndeterminate(true);
		diag.show();
		// The gift is kept in sGift so the worker thread and showResultTask both read the same
		// one.
		sGift=gift;
 		Thread t = new Thread() {
			   public void run() {
				   postGift(sGift);
				   // resultHandler was created on the UI thread, so showResult runs there after the
				   // request finishes.
				   resultHandler.post(showResultTask);
			   }
		   };
		   worker=t;
		   t.start();
			
	}
	
	//display result
	private void	showResult(Gift gift)	{
		//close the dialog
		try{
			if(diag!=null)
			{
			diag.dismiss();
			}
		}catch(Exception e){}
		
		// Clearing sending here lets gift taps start another send.
		sending=false;
		// Three outcomes: "success" shows the sent message and rebuilds the list, other text is
		// shown as is, and an empty result shows a fixed string resource.
		if(!result.equals("")){
			if(result.equals("success"))
			{
				//show dialog
				Builder builder = new AlertDialog.Builder(this); 
				 builder.setTitle(getString(R.string.dialog_title));
				 builder.setMessage(getString(R.string.msg_send_gift));	    
				 builder.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() 
				 {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
				 });
				AlertDialog alert = builder.create(); alert.show();
				showGiftList(); // the gift sent leaves the list
			}
			else{
				//show dialog
				Builder builder = new AlertDialog.Builder(this); 
				builder.setTitle(getString(R.string.dialog_title));
				builder.setMessage(result);	    
				builder.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{				   
					  dialog.dismiss();
					}
				});
				
				AlertDialog alert = builder.create(); alert.show();
				
			}
					
		}
		else{
			Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(getString(R.string.dialog_title));	    
			builder.setMessage(getString(R.string.gps_data_settings));	    
			builder.setPositiveButton(getString(R.string.txt_ok), null);
			AlertDialog alert = builder.create(); alert.show();
		
		}
	}
	
	public void onClick(View v){
	
		
		
		/*------------------------------------return---------------------------------------*/
		if(v.getId() == R.id.imageViewClose){
			this.finish();
			
		}
		
		/*---------------------------------------Select-----------------------------------------*/
		else if(v.getId()>=1000){
		
			//get the item
			long id=((Gift)(v.getTag())).getId();
			Gift selectedGift=null;
			List<Gift> gifts=GameState.gifts;
					
			// Linear search by id that stops at the first match. If no gift in GameState.gifts has
			// the tag's id, selectedGift stays null and is still passed to sendGift.
			for(int i=0; i<gifts.size();i++)
			{
				if(gifts.get(i).getId()==id){
					selectedGift=gifts.get(i);
				break;
		     		}					
			}	
			// sending is set here before the send starts and cleared in showResult. Taps
			// are ignored from then until the result dialog appears.
			if(!sending){
				sending=true;
				sendGift(selectedGift);
			}
		}
	
		
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		Log.i("dalvikvm", "FreeGifts.java");
		
		System.gc();
		
		try{
				super.onCreate(savedInstanceState);
		    	this.setContentView(LayoutFactory.getInstance().getFreeGiftsLayout());
		    	
		    	/*---------------------------------------top buttons------------------------------------------*/
			    findViewById(R.id.imageViewClose).setOnClickListener(this);

			    
				//get all items
				if(GameState.gameReady){ showGiftList(); }
				else{ this.finish();}
				    
				 
					    
			}catch(Exception e){
				Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN FreeGifts: " +e.toString());
				 StringWriter sw = new StringWriter();
				 e.printStackTrace(new PrintWriter(sw));
				 this.finish();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}	
	}	

    protected void onDestroy() {
        
      
        System.gc();
        // The shared gift list is cleared and the list view released before the view tree is
        // recycled; then the worker is interrupted and nulled so showResultTask skips a late
        // reply.
        GameState.gifts=null;
        if(giftsView!=null){ giftsView.release();};
        UiUtils.recycleViewTree(findViewById(R.id.Root_free_gifts));
        System.gc();      
        super.onDestroy( );
        try{
        if(worker!=null){
        	worker.interrupt();
        	worker=null;
        }
        }catch(Exception e){}

    }

    protected void onStart() {
        super.onStart();
             
    }
    
    public void onStop() {
    	
        super.onStop();
        	
    }
    
    public void onRestart() {
   		super.onRestart();
   		
    }  
    
    public void onPause() {      
        super.onPause();
        paused=true;
    }
    
    public void onResume() {
    	// paused is set by onPause, so this check runs on each resume that follows a pause, not on
    	// the first one; a non-empty package from findLauncherPackage opens ReportErr and finishes
    	// this screen.
    	if(paused)
    	{
			String launcher = UiUtils.findLauncherPackage(this);	
			if(launcher!=null && !launcher.equals("")){
    			reportError(launcher);
			}
			
			paused=false;
    	}
         super.onResume();
        
    }
   
}
