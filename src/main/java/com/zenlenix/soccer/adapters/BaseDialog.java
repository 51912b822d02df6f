/*
 * Dialog base that keeps its creating context under two field names and can link to a parent
 * dialog, so dismissWithParent closes this dialog and then each parent up the chain.
 */
package com.zenlenix.soccer.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class BaseDialog extends Dialog{
	
	protected Context mContext;
	/** The same context under the name other dialogs use. */
	protected Context context;
	protected BaseDialog parent_dialog;
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		this.context = context;
	}
	
	/**
	 * This constructor always uses a full-screen translucent theme without a title bar; a null
	 * parent ends the chain in dismissWithParent.
	 */
	public BaseDialog(Context context,BaseDialog parent) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		this.context = context;
		parent_dialog = parent;
	}
	
	public void dismissWithParent(){
		this.dismiss();		
		if(parent_dialog != null)
			parent_dialog.dismissWithParent();		
	}	
    
    @Override
	public void dismiss() {
		// A garbage collection is requested before every dismissal.
		System.gc();
		super.dismiss();
	}
    
    @Override
    public void setContentView(View layout) {
    	super.setContentView(layout);
    }

}
