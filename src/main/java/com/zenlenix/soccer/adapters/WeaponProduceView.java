/*
 * Builds a horizontal strip with one box per item in GameState.factoryItems. Each box registers
 * its image view in viewsByKey under the item's image id, and the loader thread then fills
 * drawableCache and pendingKeys for those keys. Each post of refreshTask calls applyNextDrawable,
 * which applies one queued drawable. Box clicks go to the Context, which must implement
 * View.OnClickListener.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Horizontal row of produce boxes from GameState.factoryItems. Images load on a background
 * thread and are applied on the thread that built the view, through the handler.
 */
public class WeaponProduceView extends LinearLayout {

	Thread loaderThread;
	private int index = 0;
	/**
	 * Created during construction, so it is bound to the constructing thread's looper, and
	 * refreshTask runs there.
	 */
	final Handler handler = new Handler();
	private volatile boolean running = false;
	final Runnable refreshTask = new ProduceRefreshRunnable(this);

	/**
	 * drawableCache and pendingKeys are written by the loader thread and read by
	 * applyNextDrawable, both while holding this view's monitor.
	 */
	HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
	/**
	 * Keyed by image id string, so when two items share an image id only the later image view
	 * stays registered.
	 */
	HashMap<String, ImageView> viewsByKey = new HashMap<String, ImageView>();
	List<String> pendingKeys = new ArrayList<String>();

	public WeaponProduceView(Context context) {
		
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		// With null factoryItems the view stays empty and no loader starts; each box is 93 by 162
		// dp with 9 dp side margins.
		if(GameState.factoryItems != null) {
			List<Item2> weapons = GameState.factoryItems;
			LinearLayout layout = new LinearLayout(context);
			for(int i=0; i < weapons.size(); i++) {
				RelativeLayout producedWeapons = buildProduceBox(context, weapons.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dipToPx(93,context), UiUtils.dipToPx(162,context));
				params.setMargins(UiUtils.dipToPx(9,context),0,UiUtils.dipToPx(9,context),0);
				layout.addView(producedWeapons, params);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 5, 0, 10);
			this.addView(layout, params);
			// The loader starts only after every box has registered its image view, because the
			// thread reads viewsByKey's keys when it runs.
			startLoader();
		}
	}

	private RelativeLayout buildProduceBox(Context c, Item2 item2) {
		
		LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) li.inflate(R.layout.weapon_produce_box_layout, null);
		
		ImageView weaponImage = (ImageView) view.findViewById(R.id.imgWeapon);
		viewsByKey.put(item2.getImageId()+"",weaponImage);
		
		TextView txtWeaponName = (TextView) view.findViewById(R.id.txtWeaponName);
		txtWeaponName.setText(item2.getName());
		
		TextView txtWeaponAttack = (TextView) view.findViewById(R.id.txtAttack);
		txtWeaponAttack.setText(item2.getAttack()+"");
		
		TextView txtWeaponDefense = (TextView) view.findViewById(R.id.txtDefense);
		txtWeaponDefense.setText(item2.getDefense()+"");
		
		Button btnAvailable = (Button) view.findViewById(R.id.btnAvilable);
		Button btnInProcess = (Button) view.findViewById(R.id.btnInProcess);
		Button btnCollect = (Button) view.findViewById(R.id.btnCollect);
		
		// State 0 shows the available button, 1 the in-process button and 2 the collect button;
		// any other state leaves all three as inflated.
		if(item2.getState()==0){
			btnAvailable.setVisibility(View.VISIBLE);
			btnInProcess.setVisibility(View.GONE);
			btnCollect.setVisibility(View.GONE);
		} else if(item2.getState()==1) {
			btnAvailable.setVisibility(View.GONE);
			btnInProcess.setVisibility(View.VISIBLE);
			btnCollect.setVisibility(View.GONE);
		} else if(item2.getState()==2) {
			btnAvailable.setVisibility(View.GONE);
			btnInProcess.setVisibility(View.GONE);
			btnCollect.setVisibility(View.VISIBLE);
		}
		
		// Id -1 marks a placeholder box: the stats and details are hidden, and the name shows the
		// get-more-items string.
		if(item2.getId() == -1) {
			view.findViewById(R.id.AttackDefenceLayout).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.weaponDetailLayout).setVisibility(View.INVISIBLE);
			txtWeaponName.setText(c.getString(R.string.msg_get_more_items));
		}		
		
		// The id is item id + 1000, so the placeholder gets 999; the tag carries the Item2 for the
		// click handler.
		view.setId((int)item2.getId() + 1000);
		view.setTag(item2);
		view.setOnClickListener((OnClickListener) c);
		
		return view;
	}
	
	private void startLoader() {
		//start process
		loaderThread = new ImageLoaderThread(this);
		loaderThread.start();
	}	
	
	/**
	 * Each call dequeues at most one key, matching one handler post per loaded drawable; an empty
	 * queue returns at once.
	 */
	final synchronized void applyNextDrawable() {
		String key = "";
		if(pendingKeys.size()>0) {
			key = pendingKeys.get(0);
			pendingKeys.remove(0);
		}
		
		if(key==null||key.equals(""))
			return;
		ImageView iv = viewsByKey.get(key);
		Drawable d = drawableCache.get(key);

		if(d!=null && iv!=null) {
			try {
				// The drawable is set as the image view's background, not its image source.
				iv.setBackgroundDrawable(d);
			} catch(Exception ex) {
				Log.w(getClass().getSimpleName(),ex.getMessage());
			}
			iv.forceLayout();
			this.postInvalidate();
			this.refreshDrawableState();
		}
	}
}
