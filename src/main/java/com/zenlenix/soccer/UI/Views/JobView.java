/*
 * Builds one row of a job list as a RelativeLayout, with the payout, experience and job name on
 * the left, an optional special-weapon reward tile, the energy and gang requirements, tiles for
 * required weapons and properties, and a "do job" button pinned to the right edge. The constructor
 * casts the given Context to OnClickListener for the button and the weapon tiles, so that Context
 * must implement it. Each image slot starts as a placeholder and is recorded in imageViews under
 * its URL. loadImages then fetches each URL on its own thread. Each worker stores its result under
 * this view's lock and posts displayUI, and every displayImage run applies one finished image on
 * the handler's thread.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bl.ImageLoader;
import com.geniteam.roleplayinggame.bo.JobInfo;
import com.geniteam.roleplayinggame.bo.PropertyInfo;
import com.geniteam.roleplayinggame.bo.WeaponInfo;
import com.geniteam.roleplayinggame.exception.GWException;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.geniteam.roleplayinggame.utils.Methods;
import com.zenlenix.soccer.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JobView extends RelativeLayout {
	
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs this view; that thread must have a Looper.
	 */
	private final Handler imageHandler = new Handler();
	/**
	 * Posted once for each successful image load; each run drains exactly one queued URL in
	 * displayImage.
	 */
	final Runnable displayUI = new Runnable() {
	    public void run() { displayImage();  }
	};
	/**
	 * Written by loader threads and read in displayImage, always while holding the JobView
	 * monitor.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * Keyed by URL, so if two slots share a URL the later put replaces the earlier, and only the
	 * last ImageView receives the loaded image.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * FIFO queue of URLs whose drawable is ready; loader threads append and displayImage removes
	 * from the front.
	 */
	private List<String> loadedURLs = new ArrayList<String>();
	
	public JobView(Context context, JobInfo p_jobInfo) {
		super(context);
		
		this.setBackgroundResource(R.drawable.job_row_bg);
		
		final JobInfo s_jobInfo = p_jobInfo;
		
		LinearLayout linLayout00 = new LinearLayout(context);
		
		LinearLayout linLayout01 = new LinearLayout(context);
		linLayout01.setOrientation(LinearLayout.VERTICAL);
		linLayout01.setGravity(Gravity.CENTER_VERTICAL);
		linLayout01.setPadding(10, 0, 0, 0);
			
		RelativeLayout relLayout01 = new RelativeLayout(context);
			
		TextView txtDollarSign = new TextView(context);
		// Fixed id 101 so the cash text below can be laid out with RIGHT_OF this view.
		txtDollarSign.setId(101);
		txtDollarSign.setText("$");
		txtDollarSign.setTypeface(CoreConstants.Typefaces.BOLD);
		txtDollarSign.setTextSize(12);
		txtDollarSign.setTextColor(Color.rgb(182,224, 93));
		
		TextView txtCash = new TextView(context);
		String s_cash = Methods.getFormattedCash(s_jobInfo.getPayout());
		// Drops the first character of the formatted payout, because the "$" is drawn by its own
		// bold view; this needs a non-empty string.
		txtCash.setText(s_cash.substring(1)+"");
		txtCash.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtCash.setTextSize(12);
		txtCash.setTextColor(Color.rgb(182,224, 93));
		

		TextView txtEperience = new TextView(context);
		txtEperience.setText("Exp: " + s_jobInfo.getExperienceGained());
		txtEperience.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtEperience.setTextSize(12);
		txtEperience.setTextColor(Color.rgb(182,224, 93));
		
		RelativeLayout.LayoutParams dollarLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		relLayout01.addView(txtDollarSign, dollarLayout);
		
		dollarLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dollarLayout.addRule(RelativeLayout.RIGHT_OF, txtDollarSign.getId());
		relLayout01.addView(txtCash, dollarLayout);
		
		dollarLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A fixed 85-pixel left offset with no RIGHT_OF rule, so the experience text's position
		// does not depend on how wide the cash text is.
		dollarLayout.setMargins(85, 0, 0, 0);
		relLayout01.addView(txtEperience, dollarLayout);
		
		TextView txtJobName = new TextView(context);
		txtJobName.setText(s_jobInfo.getName());
		txtJobName.setTypeface(CoreConstants.Typefaces.REGULAR);
		// Names of 18 characters or fewer use size 13 and longer ones use size 10; for example a
		// 19-character name gets 10. A single line with END ellipsis trims anything that still
		// does not fit.
		if(s_jobInfo.getName().length() <= 18) {
			txtJobName.setTextSize(13);
		} else {
			txtJobName.setTextSize(10);
		}
		txtJobName.setTextColor(Color.WHITE);
		txtJobName.setMaxLines(1);
		txtJobName.setEllipsize(TextUtils.TruncateAt.END);
		txtJobName.setHeight(32);
		txtJobName.setGravity(Gravity.CENTER_VERTICAL);
		
		linLayout01.addView(txtJobName, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams relLayout01Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		relLayout01Params.setMargins(0, 2, 0, 3);
		linLayout01.addView(relLayout01, relLayout01Params);
		
		// The left column has a fixed width of 160, so the columns that follow start at the same x
		// position in every row.
		linLayout00.addView(linLayout01, new LinearLayout.LayoutParams(
				160,  LayoutParams.FILL_PARENT));
		
		// Add special weapon
		if(s_jobInfo.getWeaponGained() != null) {
			LinearLayout linLayoutSpecial = new LinearLayout(context);
			linLayoutSpecial.setOrientation(LinearLayout.VERTICAL);
			linLayoutSpecial.setBackgroundResource(R.drawable.special_weapon_bg);
			linLayoutSpecial.setGravity(Gravity.CENTER);
			
			ImageView imgSpecialWeapon = new ImageView(context);
			imgSpecialWeapon.setImageResource(R.drawable.questions_mark_box);			
			// The placeholder stays until loadImages delivers this URL's drawable. The ""
			// concatenation turns a null URL into the key "null" instead of a null key.
			imageViews.put(s_jobInfo.getWeaponGained().getImageUrl()+"", imgSpecialWeapon);
			
			TextView txtProbability = new TextView(context);
			// getCount() is shown as a percentage here, while in the required lists the same
			// getter is shown as a quantity.
			txtProbability.setText(s_jobInfo.getWeaponGained().getCount()+"%");
			txtProbability.setTypeface(CoreConstants.Typefaces.BOLD);
			txtProbability.setTextSize(9);
			txtProbability.setTextColor(Color.BLACK);
			txtProbability.setGravity(Gravity.CENTER_HORIZONTAL);
			txtProbability.setPadding(1, 3, 0, 0);
			
			linLayoutSpecial.addView(imgSpecialWeapon, new LinearLayout.LayoutParams(25, 25));
			linLayoutSpecial.addView(txtProbability, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));	
			
			LinearLayout.LayoutParams linLayoutSpecialParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linLayoutSpecialParams.gravity = Gravity.CENTER_VERTICAL;
			
			linLayout00.addView(linLayoutSpecial, linLayoutSpecialParams);
		}
		
		// Item required
		LinearLayout linLayout02 = new LinearLayout(context);
		linLayout02.setOrientation(LinearLayout.HORIZONTAL);
		linLayout02.setPadding(5, 0, 6, 0);
		
		LinearLayout linLayout03 = new LinearLayout(context);
		linLayout03.setOrientation(LinearLayout.VERTICAL);
		linLayout03.setGravity(Gravity.CENTER_VERTICAL);
		linLayout03.setPadding(3, 0, 0, 0);
		
		LinearLayout linLayout04 = new LinearLayout(context);
		ImageView imgEnergy = new ImageView(context);
		imgEnergy.setBackgroundResource(R.drawable.energy_icon_small);
		TextView txtEnergy = new TextView(context);
		txtEnergy.setText(s_jobInfo.getEnergyRequired()+"");
		txtEnergy.setTypeface(CoreConstants.Typefaces.BOLD);
		txtEnergy.setTextSize(10);
		txtEnergy.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams energyParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		energyParams.setMargins(7, 0, 10, 0);
		linLayout04.addView(imgEnergy,energyParams);
		linLayout04.addView(txtEnergy,new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout linLayout05 = new LinearLayout(context);
		linLayout05.setPadding(0, 6, 0, 0);
		ImageView imgGang = new ImageView(context);
		imgGang.setBackgroundResource(R.drawable.gang_icon_small);
		TextView txtGang = new TextView(context);
		txtGang.setText(s_jobInfo.getGangstersRequired()+"");
		txtGang.setTypeface(CoreConstants.Typefaces.BOLD);
		txtGang.setTextSize(10);
		txtGang.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams gangParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gangParams.setMargins(4, 0, 6, 0);
		linLayout05.addView(imgGang,gangParams);
		linLayout05.addView(txtGang,new LinearLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		linLayout03.addView(linLayout04, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linLayout03.addView(linLayout05, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		ImageView imgRequired = new ImageView(context);
		imgRequired.setBackgroundResource(R.drawable.text_required);

		LinearLayout.LayoutParams linLayout03Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linLayout03Params.gravity = Gravity.CENTER_VERTICAL;
		
		linLayout02.addView(imgRequired, linLayout03Params);
		linLayout02.addView(linLayout03, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));		
		linLayout00.addView(linLayout02, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			
		// Weapons and properties required
		LinearLayout linLayout06 = new LinearLayout(context);
		linLayout06.setGravity(Gravity.CENTER_VERTICAL);
		
		// Gets the list again on each iteration and assumes it is non-null; an empty list adds no
		// tiles.
		for(int w=0; w < s_jobInfo.getWeaponsRequired().size(); w++){
			WeaponInfo rWeapon = s_jobInfo.getWeaponsRequired().get(w);
		
			RelativeLayout relLayout02 = new RelativeLayout(context);
			// The id is the sum of 100000, the weapon id and the job id, computed in long and cast
			// to int; for example weapon 5 and job 7 give 100012. Different weapon/job pairs with
			// the same sum get equal ids.
			relLayout02.setId((int) (100000L + rWeapon.getId() + s_jobInfo.getId()));
			relLayout02.setBackgroundResource(R.drawable.button_usercash);
			// Tagged with the job so a click handler can recover which job the tile belongs to.
			relLayout02.setTag(s_jobInfo);
			relLayout02.setOnClickListener((OnClickListener)context);
			
			ImageView imgWeapon = new ImageView(context);
			imgWeapon.setImageResource(R.drawable.questions_mark_box);			
			imageViews.put(rWeapon.getImageUrl()+"", imgWeapon);
			
			RelativeLayout.LayoutParams weaponParams = new RelativeLayout.LayoutParams(
					36, 28);	
			weaponParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			weaponParams.addRule(RelativeLayout.CENTER_VERTICAL);			
			relLayout02.addView(imgWeapon, weaponParams);

			TextView txtWeaponCount = new TextView(context);
			// Offset by 100000080 plus the weapon id, so the count view's id does not include the
			// job id.
			txtWeaponCount.setId((int) (100000080L + rWeapon.getId())); 
			
			// setOnClickListener above already made the tile clickable, so this branch must come
			// after it. When the user owns at least the required count (for example needs 2, owns
			// 3), the tile shows the normal badge and stops being clickable. Otherwise it shows
			// the red badge and stays clickable.
			if(rWeapon.getCount() <= rWeapon.getUserWeaponCount()){
				txtWeaponCount.setBackgroundResource(R.drawable.weapon_count_bg);
				relLayout02.setClickable(false);
			} else {
				txtWeaponCount.setBackgroundResource(R.drawable.weapon_count_red_bg);
				relLayout02.setClickable(true);
			}
			
			txtWeaponCount.setText(rWeapon.getCount()+"");
			txtWeaponCount.setTypeface(CoreConstants.Typefaces.BOLD);
			txtWeaponCount.setTextColor(Color.WHITE);
			txtWeaponCount.setTextSize(9);
			txtWeaponCount.setGravity(Gravity.CENTER);
			
			RelativeLayout.LayoutParams weaponCountParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			weaponCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			weaponCountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relLayout02.addView(txtWeaponCount, weaponCountParams);		
			 
			LinearLayout.LayoutParams weaponLinLayoutParam = new LinearLayout.LayoutParams(
					36, 28);
			weaponLinLayoutParam.setMargins(0, 0, 2, 0);	
			linLayout06.addView(relLayout02, weaponLinLayoutParam);
		}	

		// Property tiles are 40 wide rather than 36 and have no id, tag or click listener.
		for(int p=0; p < s_jobInfo.getPropertiesRequired().size(); p++){
			PropertyInfo rProperty = s_jobInfo.getPropertiesRequired().get(p);
			
			RelativeLayout relLayout99 = new RelativeLayout(context);
			
			ImageView imgProperty = new ImageView(context);
			imgProperty.setBackgroundResource(R.drawable.questions_mark_box);			
			imageViews.put(rProperty.getImageUrl()+"", imgProperty);
			
			RelativeLayout.LayoutParams propertyParams = new RelativeLayout.LayoutParams(
					40, 28);	
			propertyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			propertyParams.addRule(RelativeLayout.CENTER_VERTICAL);			
			relLayout99.addView(imgProperty, propertyParams);

			TextView txtPropertyCount = new TextView(context);
			// Always uses the normal badge, because ownership is not compared for properties.
			txtPropertyCount.setBackgroundResource(R.drawable.weapon_count_bg); // same as weapon
			txtPropertyCount.setText(rProperty.getCount()+"");
			txtPropertyCount.setTypeface(CoreConstants.Typefaces.BOLD);
			txtPropertyCount.setTextColor(Color.WHITE);
			txtPropertyCount.setTextSize(9);
			txtPropertyCount.setGravity(Gravity.CENTER);
			
			RelativeLayout.LayoutParams weaponCountParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			weaponCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			weaponCountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relLayout99.addView(txtPropertyCount, weaponCountParams);		
			 
			LinearLayout.LayoutParams propertyLinLayoutParam = new LinearLayout.LayoutParams(
					40, 28);		
			propertyLinLayoutParam.setMargins(0, 0, 2, 0);																				
			linLayout06.addView(relLayout99, propertyLinLayoutParam);
		}
		
		// The requirements strip is attached only when at least one weapon or property is
		// required, so rows without requirements have no empty strip.
		if(s_jobInfo.getWeaponsRequired().size() + s_jobInfo.getPropertiesRequired().size() > 0){
			linLayout00.addView(linLayout06, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));	
		}
		
		Button btnDoJob = new Button(context);
		// The id is 1000 plus the job id, computed in long and cast to int; for example job 7
		// gives 1007.
		btnDoJob.setId((int) (1000L + s_jobInfo.getId()));
		btnDoJob.setBackgroundResource(R.drawable.do_job_button);
		btnDoJob.setOnClickListener((OnClickListener)context);
		
		// Add layout to job view 
		addView(linLayout00, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		RelativeLayout.LayoutParams doJobButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25);
		doJobButtonParams.setMargins(0, 0, 10, 0);
		doJobButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		doJobButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
		addView(btnDoJob, doJobButtonParams);
		
		// Runs last, after every image slot has been registered in imageViews.
		this.loadImages();		
	}
	
	
	/**
	 * Starts one unmanaged thread for each distinct URL key and returns at once. Loads finish in
	 * any order, and completion order decides the order in displayUI's queue.
	 */
	private void loadImages(){
		Iterator<String> urls = imageViews.keySet().iterator();
		
		while(urls.hasNext()){
			final String url = urls.next();
			
			Thread t = new Thread(){
	    	    public void run() {	    	    	
	    	    	try {
	    	    		Drawable d = ImageLoader.load(url);
	    	    		// Locks the same monitor as the synchronized displayImage, so the map
	    	    		// write and the queue append appear together to the UI thread.
	    	    		synchronized (JobView.this) {
				    	drawables.put(url, d);
				    	loadedURLs.add(url);
	    	    		}
						// Posted only after the URL is queued, so the displayImage run this
						// triggers always finds at least one entry. The Handler's Looper thread
						// applies the drawable, not this worker.
						imageHandler.post(displayUI);
					} catch (GWException e) {
						
					}
	    	    }
			};
			t.start();
	    }
	}
	
	/**
	 * Takes the oldest ready URL, which is not necessarily the one whose worker posted this run.
	 * Because each post matches one queued URL, every loaded image is applied once.
	 */
	private synchronized void displayImage() {
		String url = "";
		
		if(loadedURLs.size() > 0){
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		
		// The empty string means the queue was empty, and the method then does nothing.
		if(!url.equals("")){
			ImageView img = imageViews.get(url);
	    	Drawable d = drawables.get(url);
	    	
	    	// Both must exist: the view was registered in the constructor and the drawable stored
	    	// by a loader.
	    	if(d != null && img != null){    		
	    		try {
	    			img.setImageDrawable(d);
	    			// Also stores the drawable as the view's tag, so other code can read it back
	    			// from the ImageView.
	    			img.setTag(d);
	    		} catch(Exception ex){}
		    	
	    		// Asks for a new layout and redraw so the real image replaces the placeholder's
	    		// size and content.
	    		img.forceLayout();
				JobView.this.postInvalidate();
				JobView.this.refreshDrawableState();	    		
	    	}
		}
	}

}
