/*
 * Builds one job row from an inflated layout and fills it with the job's payout, experience,
 * energy, special item and up to two required items. Click handling is delegated to the Context,
 * which must implement OnClickListener. Each icon key found while binding is mapped to its
 * ImageView. One JobIconLoader thread is started per key. Each loader stores its drawable and
 * queues the key under this view's monitor, then posts iconUpdater. On the handler's thread,
 * applyNextIcon dequeues one key per run and sets that key's image. releaseResources stops further
 * loader starts and empties all three collections.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.Job;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobRowView extends RelativeLayout {

    /**
     * Created during construction, so it is bound to the constructing thread's looper. Loader
     * threads post through it so that applyNextIcon runs on that thread, not on the loader thread.
     */
    final Handler handler = new Handler();
    /**
     * Volatile because releaseResources may set it while loadIcons is reading it.
     */
    private volatile boolean stopped = false;

    final Runnable iconUpdater = new JobRowUpdater(this);

    /**
     * iconCache and pendingIcons are written by JobIconLoader threads while they hold this view's
     * monitor, and read by the synchronized applyNextIcon.
     */
    HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
    /**
     * Keyed by the icon key as a string. If two items share a key, the later put replaces the
     * earlier ImageView, and only that view gets the icon.
     */
    private HashMap<String, ImageView> iconViews = new HashMap<String, ImageView>();
    List<String> pendingIcons = new ArrayList<String>();



    public JobRowView(Context context, Job job) {
        super(context);

        int dpForJobsButton = UiUtils.dipToPx(107,context);
        int dpForJobsHeight = UiUtils.dipToPx(40,context);

        LayoutInflater rowInflater = ((LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE));

        RelativeLayout RowLayout = (RelativeLayout) rowInflater.inflate(R.layout.job_row_layout,
                null);

        Button btnPerformJob = (Button) RowLayout.findViewById(R.id.btnPerformJob);
        LinearLayout.LayoutParams jobButtonParams = new LinearLayout.LayoutParams(dpForJobsButton,
                dpForJobsHeight);
        int dpForJobsParams = UiUtils.dipToPx(10,context);
        jobButtonParams.setMargins(0,0,dpForJobsParams,0);
        // Encodes the job id in the view id. For example, job 12 gives 1012.
        btnPerformJob.setId(1000 + job.getId());
        // The check compares references, so only the exact Job object at index 0 of GameState.jobs
        // counts as the first job.
        if(Globals.tutorialMode){
            // during the tutorial only the first job can be performed
            if (GameState.jobs.get(0) == job) {
                // The cast throws ClassCastException if the Context does not implement
                // OnClickListener.
                btnPerformJob.setOnClickListener((OnClickListener) context);
                Animation jobButtonAnim = AnimationUtils
                        .loadAnimation(context, R.anim.shake_right_left);
                // Each shake cycle lasts 10000 ms and repeats forever, so the arrow keeps moving
                // for as long as the row is shown.
                jobButtonAnim.setDuration(10000);
                jobButtonAnim.setRepeatCount(Animation.INFINITE);

                ImageView iconArrowDoJob = (ImageView) RowLayout.findViewById(R.id.ArrowDoJob);
                iconArrowDoJob.setVisibility(View.VISIBLE);
                iconArrowDoJob.setAlpha(Globals.arrowAlpha);
                iconArrowDoJob.startAnimation(jobButtonAnim);

                Animation buttonAnim = AnimationUtils
                        .loadAnimation(context, R.anim.tutorial_scapupdown);
                btnPerformJob.startAnimation(buttonAnim);

            }
            else {
                btnPerformJob.setOnClickListener(null);
            }
        }else{
            btnPerformJob.setOnClickListener((OnClickListener) context);
        }

        TextView tvDollarSign = (TextView) RowLayout.findViewById(R.id.dollarSign);
        tvDollarSign.setTypeface(Fonts.accent);

        TextView tvJobPayout = (TextView)RowLayout.findViewById(R.id.txtJobPayout);
        String  jobPayout = GameUtils.formatCurrency(job.getCashReward());
        // Drops the first character of the formatted amount, because the row shows the currency
        // sign in its own view. The formatted string must be non-empty, or substring(1) throws.
        tvJobPayout.setText(jobPayout.substring(1));


        tvJobPayout.setTypeface(Fonts.regular);
        // For example, job 12 gives payout view id 3012.
        tvJobPayout.setId(3000 + job.getId());
        TextView tvlbljobExperience = (TextView) RowLayout.findViewById(R.id.lblExperience);
        tvlbljobExperience.setTypeface(Fonts.regular);

        TextView tvjobExperience = (TextView) RowLayout.findViewById(R.id.txtExperience);
        tvjobExperience.setText(""+job.getExperience());
        tvjobExperience.setTypeface(Fonts.regular);
        TextView tvjobName = (TextView) RowLayout.findViewById(R.id.txtJobName);
        tvjobName.setText(job.getName());
        tvjobName.setTypeface(Fonts.regular);
        LinearLayout llSpecialItem =(LinearLayout)RowLayout.findViewById(R.id.specialItems);
        ImageView imgSpecialItem;
        // Registering the ImageView under the item's icon key lets loadIcons fetch the special
        // item's image. With no special item, the block is made INVISIBLE rather than GONE, so it
        // still takes its space.
        if(job.getSpecialItem() != null)
        {
            imgSpecialItem = (ImageView)llSpecialItem.findViewById(R.id.imgSpecialItem);
            iconViews.put(""+job.getSpecialItem().getIconKey(), imgSpecialItem);
            TextView txtProbability = (TextView) RowLayout.findViewById(R.id.txtProbability);
            txtProbability.setText(job.getSpecialItem().getDropChance() +"%");
        }
        else
        {
            llSpecialItem.setVisibility(View.INVISIBLE);
        }

        TextView tvrequiredEnergy = (TextView) RowLayout.findViewById(R.id.txtRequiredEnergy);
        tvrequiredEnergy.setText(job.getRequiredEnergy()+"");
        tvrequiredEnergy.setTypeface(Fonts.regular);
        TextView txtRequiredGangsters = (TextView)RowLayout.findViewById(R.id.requiredGangsters);
        txtRequiredGangsters.setText(job.getRequiredGangsters()+ "");
        txtRequiredGangsters.setTypeface(Fonts.regular);

        // The layout has slots only for indexes 0 and 1, so the loop needs a job to have at most
        // two required items.
        for (int i = 0; i < job.getRequiredItems().size(); i++) {
            Item2 item = job.getRequiredItems().get(i);
            RelativeLayout weaponLayout = null;
            TextView txtWeaponCount = null;
            ImageView imageWeapon = null;

            if(i==0) {
                weaponLayout = (RelativeLayout) RowLayout.findViewById(R.id.requiredWeapon1);
                txtWeaponCount = (TextView) RowLayout.findViewById(R.id.txtWeaponCount1);
                imageWeapon = (ImageView) RowLayout.findViewById(R.id.imgWeapon1);
            }
            else if(i==1){

                weaponLayout = (RelativeLayout) RowLayout.findViewById(R.id.requiredWeapon2);
                txtWeaponCount = (TextView) RowLayout.findViewById(R.id.txtWeaponCount2);
                imageWeapon = (ImageView) RowLayout.findViewById(R.id.imgWeapon2);
            }
			// The id is 100000 + item id + job id + job cash reward, the formula Jobs decodes and looks rows
			// up with. For example, item 5, job 12 and reward 3 give 100020. Different triples can give the same sum.
			weaponLayout.setId((int)(100000 + item.getId()+ job.getId() + job.getCashReward() ));
            if (job.getName().equals(
                    "Pick off the Enemy Troops")) {
                int weaponLayoutId = (int)(100000 + item.getId()+ job.getId() + job.getCategoryId());
            }
            // The Job tag lets the click listener get the job back from the view. Outside the
            // tutorial these slots get no listener at all.
            weaponLayout.setTag(job);
            if(!Globals.tutorialMode){
                weaponLayout.setOnClickListener((OnClickListener) context);
            }

            iconViews.put(""+item.getIconKey(),imageWeapon);
            // For example, item 5 gives count view id 100000085.
            txtWeaponCount.setId((int)(100000080 + item.getId()));

            // Both branches make the slot clickable and show the required count. Only the
            // background differs: normal when the owned count covers the requirement, red when it
            // falls short.
            if (item.getRequiredCount() <=  item.getOwnedCount()) {
                txtWeaponCount.setBackgroundResource(R.drawable.weapon_count_bg);
                weaponLayout.setClickable(true);
                txtWeaponCount.setText(item.getRequiredCount() + "");
            } else {
                txtWeaponCount.setBackgroundResource(R.drawable.weapon_count_red_bg);
                weaponLayout.setClickable(true);
                txtWeaponCount.setText(item.getRequiredCount() + "");
            }
            txtWeaponCount.setTextColor(Color.rgb(46,46,46));
            weaponLayout.setVisibility(View.VISIBLE);

        }

        // INVISIBLE hides the button at mastery 300 or more but keeps its space in the row.
        if (job.getMasteryLevel() >= 300)
            btnPerformJob.setVisibility(View.INVISIBLE);

        this.addView(RowLayout);
        // Runs last, so every icon view is already registered before any loader thread starts.
        loadIcons();
    }

    /**
     * Starts one thread per distinct key. If stopped is set during the loop, no further threads
     * are started.
     */
    private void loadIcons(){
        for (String iconId : iconViews.keySet()) {
            if(stopped) return;
            JobIconLoader updater = new JobIconLoader(this,iconId);
            updater.start();
        }
    }

    /**
     * Holds the same monitor as the loaders. Each call removes the oldest queued key and sets its
     * cached drawable on the ImageView mapped to that key. When the queue is empty, or the
     * drawable or view is missing, nothing is applied. Because each loader posts once per queued
     * key, the number of runs matches the number of keys queued.
     */
    synchronized final void applyNextIcon(){
        String iconId = "";
        if(pendingIcons.size() > 0){
            iconId = pendingIcons.get(0);
            pendingIcons.remove(0);
        }

        if(!iconId.equals("")){
            ImageView imgView = iconViews.get(iconId);
            Drawable drawable = iconCache.get(iconId);

            if(drawable != null && imgView != null){
                try{
                    imgView.setImageDrawable(drawable);
                    // The tag keeps the drawable with the view.
                    imgView.setTag(drawable);
                }catch(Exception e){
                }

                // Requests a new layout and a redraw so the replaced image appears.
                imgView.forceLayout();
                postInvalidate();
                refreshDrawableState();
            }
        }
    }

    /**
     * Sets stopped so loadIcons starts no more threads. Clearing the collections means later
     * applyNextIcon calls find nothing to apply.
     */
    public void releaseResources() {
        stopped = true;
        iconViews.clear();
        pendingIcons.clear();
        iconCache.clear();
        // Only asks the VM for a collection; it may be ignored.
        System.gc();
    }
}
