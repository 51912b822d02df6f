/*
 * Runs the gang news screen. loadNews asks the server for news updates, saves them through
 * MessageStore and reads the stored type 3 news back into newsList. showNews and showFilteredNews
 * then render a list as a NewsFeedView inside News_List. Slow work is handed to helper threads
 * built with this activity, while dialogs and view changes happen in the show and open methods;
 * the delete-all thread hands its result back by posting stopTask to a Handler. onClick routes
 * filter buttons, stat boxes that open other screens, and the feed's numbered action views, which
 * set a target and open FightActions either directly or after a bounty or watch-list request.
 * Shared fields such as targetId, resultParts, the progress dialog and the hospitalized and dead
 * id lists carry state between these steps and across the FightActions round trip.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.data.storage.MessageStore;
import com.geniteam.roleplayinggame.model.FighterList;
import com.geniteam.roleplayinggame.model.NewsItem;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.adapters.NewsFeedView;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class News extends RPGParentActivity implements View.OnClickListener {
	/**
	 * Set by addToWatchListRequest. showWatchListResult treats exactly "success" as success, shows
	 * any other text as the error, and uses the generic failure message when it is empty.
	 */
	private String actionResult = "";
	/**
	 * Set in onPause and read in onResume, so the resume work runs only when returning from a
	 * pause, not on the first resume.
	 */
	boolean paused = false;
	/**
	 * Set by onStop and the back key, and cleared in onRestart after the stats are redrawn.
	 */
	boolean stopped = false;
	boolean exiting = false;
	/**
	 * Filled by fetchBountyAmount for the current targetId and passed to FightActions by
	 * openFightActions.
	 */
	private double bountyAmount = 0;
	/**
	 * The feed as last loaded. A null value makes showNews show the load-failed text instead of a
	 * list.
	 */
	private List<NewsItem> newsList;
	private List<NewsItem> filteredNews;
	private Timer timer;
	/**
	 * Id of the last item in the newest server reply. While it is non-zero, each showNews call
	 * starts a NewsAccessThread.
	 */
	long nextNewsId = 0;
	private ProgressDialog progressDialog;
	private NewsItem latestNews;
	private String targetName = "";
	long targetId;
	/**
	 * Two slots created in onCreate: [0] holds "success" or the server's error text, [1] the
	 * deleted news id as decimal text, where "0" means all news.
	 */
	private String[] resultParts;
	private TextView cashTimeView;
	private TextView energyTimeView;
	private TextView healthTimeView;
	private TextView staminaTimeView;
	private ProgressBar levelProgressBar;
	/**
	 * Passed to FightActions as "action": 4 or 2 from the feed's action views, 1 from the hit-list
	 * view.
	 */
	private byte fightAction = 0;
	private String pageName = "news";
	/**
	 * These two id lists are sent to FightActions on every launch and replaced by the lists it
	 * returns with RESULT_OK.
	 */
	private List<Long> hospitalizedIds = new ArrayList<Long>();
	private List<Long> deadIds = new ArrayList<Long>();
	/**
	 * At most one poll thread at a time; null when none is running.
	 */
	private Thread refreshThread = null;

	/**
	 * A Handler built with no argument binds to the looper of the thread creating the activity, so
	 * runnables posted to it from worker threads run on that thread.
	 */
	final Handler mainHandler = new Handler();
	final Handler updateHandler = new Handler();
	
	/**
	 * Each runnable is given this activity so it can call back into it. Within this class only
	 * stopTask is posted, by the delete-all thread.
	 */
	final Runnable reloadNewsTask = new NewsRefreshRunnable(this);
	
	final Runnable refreshStatusTask = new NewsRefreshFlagRunnable(this);
	
	final Runnable loadMoreTask = new NewsStateRunnable(this);
	
	final Runnable deleteNewsTask = new NewsUpdateRunnable(this);
	
	final Runnable bountyTask = new NewsTaskRunnable(this);
	
	final Runnable stopTask = new NewsPageRunnable(this);

	
	/**
	 * Blocking network call. Every path ends by reading the stored type 3 news, so newsList
	 * reflects the store rather than the raw reply. If the request fails, jsonData stays empty and
	 * only the store is read.
	 */
	final void loadNews() {
		String jsonData = "";
		// latestNews is reset to an empty item on every call, so it is never null afterwards.
		// showNews prepends only a loaded item that the stored type 3 news do not hold.
		this.latestNews = new NewsItem();
		try {
			// The newest stored id is sent with the gang id so the request is tied to what is
			// already stored.
			long lastNewsId = MessageStore.getLastNewsId(this, "news_new", "newsId");
			HashMap<String,String> args = new HashMap<String,String>();
			args.put("gangId", GameState.player.getGangId() +"");
			args.put("newsId", lastNewsId +"");
			jsonData = ServerApi.request("getNewsUpdates.aspx", args);
		}
		catch (ServerException e) {
		}
		if (!jsonData.equals("")){
			try{
				this.newsList = ResponseParser.parseNewsList(jsonData);
				if(this.newsList!=null  && this.newsList.size()!=0){
					// Example: a reply with ids 90, 85, 80 sets latestNews to item 90 and
					// nextNewsId to 80. A last id of 0 leaves nextNewsId unchanged.
					this.latestNews = this.newsList.get(0);
					long newsId = this.newsList.get(this.newsList.size()-1).getNewsId();
					if (newsId != 0) {
						this.nextNewsId = newsId;
					}
				}
				MessageStore.saveNews(this.newsList, this);
				this.newsList = MessageStore.getNews(this,3);
			}
			catch (ServerException e) {
				// A parse failure skips saving and falls back to the news already stored.
				this.newsList = MessageStore.getNews(this, 3);
			}
		}
		else {
			newsList = MessageStore.getNews(this, 3);
		}
		
	}
	
	/**
	 * Reads stored news of one type into filteredNews. Nothing is requested from the server.
	 */
	void fetchNewsByType(int type) {
		filteredNews = new ArrayList<NewsItem>();
		filteredNews = MessageStore.getNews(this, type);
	}
	
	/**
	 * Hides any earlier result text and shows a progress dialog before starting the worker.
	 * showFilteredNews and showNews dismiss that dialog.
	 */
	private void loadNewsByType(final int type) {
		findViewById(R.id.txt_NewsResult).setVisibility(View.GONE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_load_news) + "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		NewsIndexThread newsIndexThread = new NewsIndexThread(this,type);
		newsIndexThread.start();
	}
	
	/**
	 * Sends one delete request. Server errors are swallowed and neither newsList nor the store is
	 * touched here.
	 */
	void deleteNews(long newsId){
		try{
			HashMap<String,String> args = new HashMap<String,String>();
			args.put("gangId", GameState.player.getGangId() +"");
			args.put("newsId", newsId +"");
			ServerApi.request("deleteNewsUpdates.aspx", args);
		}
		catch (ServerException e) {
		}
	}
	
	/**
	 * The dialog shown here is dismissed by showWatchListResult.
	 */
	private void addToWatchList(long memberId){
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getString(R.string.msg_adding) + "...");
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.show();
		NewsLoadThread newsLoadThread = new NewsLoadThread(this);
		newsLoadThread.start();
	}
	
	/**
	 * Blocking call that only fills actionResult, which starts empty so a failed call reads as
	 * failure.
	 */
	void addToWatchListRequest(long memberId){
		String jsonData = "";
		this.actionResult = "";
		try {
			HashMap<String,String> args = new HashMap<String,String>();
			args.put("gangId", GameState.player.getGangId() +"");
			args.put("memberId", memberId +"");
			args.put("totalSize", 25 + "");
			jsonData = ServerApi.request("addToWatchListByGangId.aspx", args);
		}
		catch (ServerException e) {
		}
		// actionResult is set only when a reply arrives and parses. Otherwise it stays empty.
		if (!jsonData.equals("")){
			try {
				this.actionResult = ResponseParser.parseMessage(jsonData);
			}
			catch (ServerException e) {
			}
		}
	}

	/**
	 * Dismissal errors are ignored so the result dialog still shows even if the progress dialog is
	 * already gone.
	 */
	final void showWatchListResult(){
		try {
			if (this.progressDialog!=null)
				this.progressDialog.dismiss();
		}
		catch (Exception e) {
		}
		if (this.actionResult.equals("success")){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(getString(R.string.txt_addtowatchlist_success))
			.setPositiveButton(getString(R.string.txt_ok), null)
			.show();
		}
		else{
			String actionFailureMsg = getString(R.string.msg_action_failure);
			String result = this.actionResult;
			if (result.equals(""))
				result = actionFailureMsg;
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(result)
			.setPositiveButton(getString(R.string.txt_ok), null)
			.show();
		}
	}
	
	/**
	 * bountyAmount is reset before the request so a value from an earlier target is never reused.
	 * targetId is sent under the gangId key.
	 */
	final void fetchBountyAmount() {
		String jsonData = "";
		try {
			HashMap<String,String> args = new HashMap<String,String>();
			this.bountyAmount = 0;
			args.put("gangId", this.targetId +"");
			jsonData = ServerApi.request("getBountyAmount.aspx", args);
		}
		catch (ServerException e) {
		}
		// If the request or parse fails, bountyAmount stays 0.
		if (!jsonData.equals("")){
			try{
				this.bountyAmount = ResponseParser.parseBountyAmount(jsonData);
			}
			catch (ServerException e) {
			}
		}
	}
	
	/**
	 * Reads resultParts filled by the delete-all thread. On success, a non-zero id removes only
	 * the first matching item, while 0 empties newsList and latestNews. Example: {"success","0"}
	 * clears the feed, redraws it and shows the delete-all message.
	 */
	final void showDeleteResult(){
		try {
			if (this.progressDialog!=null)
				this.progressDialog.dismiss();
		}
		catch (Exception e) {
		}
		if (this.resultParts[0].equals("success")){
			// Integer.parseInt throws on text that is not a decimal int; the int is widened when
			// compared with each long news id.
			int newsId = Integer.parseInt(this.resultParts[1]);
			if (newsId != 0){
				for (int i=0; i<this.newsList.size(); i++){
					if (this.newsList.get(i).getNewsId() == newsId){
						this.newsList.remove(i);
						break;
					}
				}
			}
			else {
				this.newsList.clear();
				this.latestNews = new NewsItem();
			}
			try{
				((LinearLayout)findViewById(R.id.News_List)).removeAllViews();
				showNews(false);
			}
			catch (Exception e){
			}
			if (newsId==0){
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.msg_delete_allnews))
				.setPositiveButton(getString(R.string.txt_ok), null)
				.show();
			}
		}
		else {
			String actionFailureMsg = getString(R.string.msg_action_failure);
			// On failure, slot 0 carries the server's error text, which is shown as is unless
			// empty.
			String result = this.resultParts[0];
			if (result.equals(""))
				result = actionFailureMsg;
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(result)
			.setPositiveButton(getString(R.string.txt_ok), null)
			.show();
		}
	}
	
	/**
	 * Opens ReportErr with the given package name and closes this screen.
	 */
	private void openReportError(String packageName) {
		Intent i = new Intent(this, ReportErr.class);
		i.putExtra("packageName", packageName);
		startActivity(i);
		finish();
	}
	
	// Maps the id of a news action view to the fight action code.
	private byte actionForViewId(int id) {
		if (id == 2020)
			return 4;
		else if (id == 4040)
			return 2;
		return 0;
	}
	
	/**
	 * Resets all five filter buttons to tag "0" and the unchecked image, then marks the given one
	 * "1". onClick reads tag "1" to skip reloading the filter already shown.
	 */
	private void highlightFilter(Button button) {
		findViewById(R.id.btnAllType).setTag("0");
		findViewById(R.id.btnActionType).setTag("0");
		findViewById(R.id.btnTransactionType).setTag("0");
		findViewById(R.id.btnHitListType).setTag("0");
		findViewById(R.id.btnLevelUpType).setTag("0");
		findViewById(R.id.btnAllType).setBackgroundResource(R.drawable.btn_news_unchecked);
		findViewById(R.id.btnActionType).setBackgroundResource(R.drawable.btn_news_unchecked);
		findViewById(R.id.btnTransactionType).setBackgroundResource(R.drawable.btn_news_unchecked);
		findViewById(R.id.btnHitListType).setBackgroundResource(R.drawable.btn_news_unchecked);
		findViewById(R.id.btnLevelUpType).setBackgroundResource(R.drawable.btn_news_unchecked);
		
		button.setTag("1");
		button.setBackgroundResource(R.drawable.btn_news_checked);
	}
	
	/**
	 * With loadadditional false and an empty list, an empty feed view is still added and no text
	 * shown. With true, the no-news text is shown instead. latestNews is put first only when it is
	 * a real non-type-3 item, then reset so it is not added twice.
	 */
	void showNews(boolean loadadditional) {		
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
		catch (Exception e) {
		}
		
		updateCashAndVitals();
		
		String result = "";
		// Any non-zero nextNewsId starts another NewsAccessThread on each call, independent of the
		// checks below.
		if (this.nextNewsId != 0) {
			NewsAccessThread newsAccessThread = new NewsAccessThread(this);
			newsAccessThread.start();
		}
		if (this.newsList == null) {
			result = getString(R.string.msg_load_news_failed);
		}
		else{
			if (this.newsList.size() == 0 && loadadditional) {
				result = getString(R.string.txt_no_news);
			}
			else {
				// the stored type 3 news already hold the newest item of that type; an empty item is none
				if (this.latestNews!=null && this.newsList!=null && this.latestNews.getNewsId()!=0 && this.latestNews.getType()!=3){
					this.newsList.add(0, this.latestNews);
					this.latestNews = new NewsItem();
				}
				NewsFeedView newsFeedView;
				try {
					newsFeedView = new NewsFeedView(this, this.newsList);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout linearLayout=(LinearLayout)findViewById(R.id.News_List);
					linearLayout.addView(newsFeedView, lp);
					// Only a full redraw forces invalidation. Appended loads rely on the addView
					// itself.
					if (!loadadditional) {
						findViewById(R.id.News_List).postInvalidate();
						findViewById(R.id.News_List).refreshDrawableState() ;
					}
				} 
				catch (Resources.NotFoundException ec) {
					restartGame();
					return;
				} 
				catch (ClassNotFoundException e) {
					restartGame();
					return;
				}
			}
		}
		
		if (!result.equals("")) {
			((TextView)findViewById(R.id.txt_NewsResult)).setText(result);
			findViewById(R.id.txt_NewsResult).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unlike showNews, this always replaces the list's views. A null or empty filteredNews clears
	 * the list and shows the per-type empty text.
	 */
	void showFilteredNews(boolean loadadditional) {		
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {}
		
		String result = "";
		if (this.filteredNews == null || this.filteredNews.size() == 0) {
			result = getString(R.string.txt_no_news_type);
			((LinearLayout)findViewById(R.id.News_List)).removeAllViews();
		}
		else{
				if (this.latestNews != null && this.newsList != null && this.latestNews.getNewsId()!=0 && this.latestNews.getType()!=3){
					this.newsList.add(0, this.latestNews);
					this.latestNews = new NewsItem();
				}
				try {
					NewsFeedView newsFeedView = new NewsFeedView(this, this.filteredNews);
					((LinearLayout)findViewById(R.id.News_List)).removeAllViews();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout linearLayout = (LinearLayout)findViewById(R.id.News_List);
					linearLayout.addView(newsFeedView, lp);
					if (!loadadditional) {
						findViewById(R.id.News_List).postInvalidate();
						findViewById(R.id.News_List).refreshDrawableState() ;
					}
				} 
				catch (Resources.NotFoundException e) {
					restartGame();
					return;
				} 
				catch (ClassNotFoundException e) {
					restartGame();
					return;
				}
		}
		if (!result.equals("")) {
			((TextView)findViewById(R.id.txt_NewsResult)).setText(result);
			findViewById(R.id.txt_NewsResult).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts StartGame and closes this screen and the dashboard. Any exception from finishing the
	 * dashboard, such as when none is set, is ignored.
	 */
	private void restartGame() {
		Intent i = new Intent(this, StartGame.class);
		startActivity(i);
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Applies the shared fonts to the header labels, the level progress drawable and the white
	 * style of the delete-all button.
	 */
	private void applyTypefaces() {
		((TextView)findViewById(R.id.txtCash)).setTypeface(Fonts.boldTypeface);
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(Fonts.regularTypeface);
		((TextView)findViewById(R.id.labelExperience)).setTypeface(Fonts.regularTypeface);
		((TextView)findViewById(R.id.labelLevel)).setTypeface(Fonts.regularTypeface);
		((TextView)findViewById(R.id.txtLevel)).setTypeface(Fonts.boldTypeface);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.boldTypeface);
    	((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.boldTypeface);
    	((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.boldTypeface);
		((TextView)findViewById(R.id.txtGangSize)).setTypeface(Fonts.boldTypeface);
		((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.boldTypeface);
		((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.boldTypeface);
		((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.boldTypeface);
		((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.regularTypeface);
		((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Fonts.regularTypeface);
		((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.regularTypeface);
		((TextView)findViewById(R.id.labelGang)).setTypeface(Fonts.regularTypeface);
		((TextView)findViewById(R.id.labelNews)).setTypeface(Fonts.boldTypeface);
		((ProgressBar)findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		((TextView)findViewById(R.id.txtExpPoints)).setTypeface(Fonts.boldTypeface);
		ButtonStyler.applyStyleWithColor(((Button)findViewById(R.id.btnDeleteAll)), Color.WHITE);
	}
	
	/**
	 * A missing player restarts the game. Any other failure while filling the header shows the
	 * load-failure dialog instead of crashing.
	 */
	private void refreshStats() {
		try {
			if (GameState.player == null){
				 restartGame();
			}else{
				String formattedCash = GameUtils.formatCurrency(GameState.player.getCash());
				((TextView)findViewById(R.id.txtCash)).setText(formattedCash);
				((TextView)findViewById(R.id.txtLevel)).setText("0");
				((TextView)findViewById(R.id.txtCurrentEnergy)).setText(GameState.player.getEnergy()+ "");
		    	((TextView)findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
		    	((TextView)findViewById(R.id.txtCurrentHealth)).setText(GameState.player.getHealth()+ "");
		    	((TextView)findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
		    	((TextView)findViewById(R.id.txtCurrentStamina)).setText(GameState.player.getStamina()+ "");
		    	((TextView)findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
		    	((TextView)findViewById(R.id.txtGangSize)).setText(GameState.player.getGangSize() +"");
		    	((TextView)findViewById(R.id.txtLevel)).setText(GameState.player.getLevel() +"");
		    	
				// The bar runs from 0 to the max experience. Example: 120 of 300 fills 40% and the
				// label reads "(120/300)".
				this.levelProgressBar = (ProgressBar)findViewById(R.id.levelProgress);
		        this.levelProgressBar.setMax(GameState.player.getMaxExperience());
		        this.levelProgressBar.setProgress(GameState.player.getExperience());
		        ((TextView)findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() +"/"+ GameState.player.getMaxExperience() +")");				
			}
		}
		catch (Exception e) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}
	
	/**
	 * Expects GameState.player to be set. Refreshes only cash and current energy, health and
	 * stamina, not maxima, level or experience.
	 */
	private void updateCashAndVitals(){
		String formattedCash = GameUtils.formatCurrency(GameState.player.getCash());
		((TextView)findViewById(R.id.txtCash)).setText(formattedCash);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(GameState.player.getEnergy() + "");
    	((TextView)findViewById(R.id.txtCurrentHealth)).setText(GameState.player.getHealth() + "");
    	((TextView)findViewById(R.id.txtCurrentStamina)).setText(GameState.player.getStamina() + "");
	}
	
	/**
	 * The Action button starts with tag "1" because the first load shows stored type 3 news, which
	 * is the Action filter. So tapping Action first does nothing until another filter is picked.
	 */
	private void registerListeners() {
		findViewById(R.id.btnAllType).setOnClickListener(this);
		findViewById(R.id.btnActionType).setOnClickListener(this);
		findViewById(R.id.btnTransactionType).setOnClickListener(this);
		findViewById(R.id.btnHitListType).setOnClickListener(this);
		findViewById(R.id.btnLevelUpType).setOnClickListener(this);
		
		findViewById(R.id.txtAll).setOnClickListener(this);
		findViewById(R.id.txtAction).setOnClickListener(this);
		findViewById(R.id.txtTransaction).setOnClickListener(this);
		findViewById(R.id.txtHitList).setOnClickListener(this);
		findViewById(R.id.txtLevelUp).setOnClickListener(this);
		
		findViewById(R.id.btnAllType).setTag("0");
		findViewById(R.id.btnActionType).setTag("1");
		findViewById(R.id.btnTransactionType).setTag("0");
		findViewById(R.id.btnHitListType).setTag("0");
		findViewById(R.id.btnLevelUpType).setTag("0");
		
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
	}
	
	/**
	 * Dismisses the bounty dialog and forwards target, action, bounty, page and id lists. The
	 * launch is skipped while Globals.fightActionsOpen is set. Request code 2001 is handled in
	 * onActivityResult.
	 */
	final void openFightActions(){
		try {
			if (this.progressDialog!=null)
				this.progressDialog.dismiss();
		}
		catch (Exception e) {
		}
		Intent i = new Intent(this, FightActions.class);
		i.putExtra("targetId", this.targetId);
		i.putExtra("targetName", this.targetName);
		i.putExtra("action", this.fightAction);
		i.putExtra("bountyAmount", this.bountyAmount);
		i.putExtra("page", this.pageName);
		i.putExtra("fightFrom", "News");
		FighterList hospitalizedList = new FighterList();
		hospitalizedList.setIds(this.hospitalizedIds);
		FighterList deadList = new FighterList();
		deadList.setIds(this.deadIds);
		i.putExtra("hospitalizedList", hospitalizedList);
		i.putExtra("deadList", deadList);
		if(!Globals.fightActionsOpen)
		startActivityForResult(i, 2001);
	}
	
	/**
	 * Label order is cash, energy, health, stamina. Any failure, such as views not yet found,
	 * leaves the old text.
	 */
	final void updateTimers() {
		try	{
			String[] timerLabels = GameUtils.getTimerLabels();
			this.cashTimeView.setText(timerLabels[0]);
			this.energyTimeView.setText(timerLabels[1]);
			this.healthTimeView.setText(timerLabels[2]);
			this.staminaTimeView.setText(timerLabels[3]);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Value order is energy, health, stamina. Any failure leaves the current text.
	 */
	final void updateVitals() {
		try {
			int[] statValues = GameUtils.getStatValues();
			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(statValues[0] +"");
			((TextView)findViewById(R.id.txtCurrentHealth)).setText(statValues[1] +"");
			((TextView)findViewById(R.id.txtCurrentStamina)).setText(statValues[2] +"");
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * The null check keeps onCreate and onResume from starting a second poll thread while one is
	 * recorded.
	 */
	public void startRefreshThread() {
		if (this.refreshThread == null) {
			this.refreshThread = new Thread(new NewsPollRunnable(this));
			this.refreshThread.start();
		}
	}
	
	/**
	 * The poll thread is interrupted and the field nulled, so the next startRefreshThread can start a fresh
	 * one.
	 */
	public void stopRefreshThread() {
			if (this.refreshThread != null) {
				this.refreshThread.interrupt();
				this.refreshThread = null;
			}
	}
	
	/**
	 * openFightActions dismisses this dialog once the bounty is known.
	 */
	private void loadBountyAmount(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.txt_loading_bountyamount)+ "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		NewsUpdateThread newsUpdateThread = new NewsUpdateThread(this);
		newsUpdateThread.start();
	}
			
	/**
	 * Any result for request 2001, including a cancel, clears fightActionsOpen so FightActions can
	 * be opened again. The id lists are replaced only on RESULT_OK. Missing extras throw, are
	 * ignored, and the old lists are kept.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		
		 if (requestCode == 2001) {
			 Globals.fightActionsOpen = false;
		 }
		if (resultCode == Activity.RESULT_OK &&
				requestCode == 2001) {
			try {
				FighterList h = (FighterList)data.getSerializableExtra("hospitalizedList");
				FighterList d = (FighterList)data.getSerializableExtra("deadList");
				this.hospitalizedIds = h.getIds();
				this.deadIds = d.getIds();
			}
			catch (Exception ex) {
				//Ignore
			}
		}
	}
	
	/**
	 * Filter taps and the action views are checked in separate if blocks, while stat-box
	 * navigation is one else-if chain. The numeric ids are compared with the ids of the feed's
	 * action views, whose tag holds their NewsItem.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnBack) {
			finish();
		}
		else {
			if (v.getId() == R.id.btnAllType || v.getId()==R.id.txtAll) {
				HashMap<String,String> ForEvents = new HashMap<String,String>();
				ForEvents.put("View" , "Others");
				UiUtils.logEventWithParams(TrackingEvents.newsView, ForEvents);
				// Returning leaves onClick entirely, so tapping the active filter neither reloads
				// nor re-highlights.
				if (findViewById(R.id.btnAllType).getTag().equals("1"))
					return;
				highlightFilter((Button)findViewById(R.id.btnAllType));
				// Filter types used: All 0, Action 3, LevelUp 2, HitList 6.
				loadNewsByType(0);
			}
			if (v.getId() == R.id.btnActionType|| v.getId()==R.id.txtAction) {
				
				HashMap<String,String> ForEvents = new HashMap<String,String>();
				ForEvents.put("View" , "Action");
				UiUtils.logEventWithParams(TrackingEvents.newsView, ForEvents);
				if (findViewById(R.id.btnActionType).getTag().equals("1"))
					return;
				highlightFilter((Button)findViewById(R.id.btnActionType));
				loadNewsByType(3);
			}
			if (v.getId() == R.id.btnHitListType || v.getId()==R.id.txtHitList) {
				HashMap<String,String> ForEvents = new HashMap<String,String>();
				ForEvents.put("View" , "Hitlist");
				UiUtils.logEventWithParams(TrackingEvents.newsView, ForEvents);
				if (findViewById(R.id.btnHitListType).getTag().equals("1"))
					return;
				highlightFilter((Button)findViewById(R.id.btnHitListType));
				loadNewsByType(6);
			}
			if (v.getId() == R.id.btnLevelUpType || v.getId()==R.id.txtLevelUp) {
				HashMap<String,String> ForEvents = new HashMap<String,String>();
				ForEvents.put("View" , "LevelUp");
				UiUtils.logEventWithParams(TrackingEvents.newsView, ForEvents);
				if (findViewById(R.id.btnLevelUpType).getTag().equals("1"))
					return;
				highlightFilter((Button)findViewById(R.id.btnLevelUpType));
				loadNewsByType(2);
			}if (v.getId() == R.id.txtCash) {
				Intent i = new Intent(this, Bank.class);
				startActivity(i);
				finish();
			}else if (v.getId() == R.id.EnergyBox) {
				Intent i = new Intent(this, GodfatherNew.class);
				startActivity(i);
				finish();
			}
			else if (v.getId() == R.id.StaminaBox) {
				Intent i = new Intent(this, GodfatherNew.class);
				startActivity(i);
				finish();
			}
			else if (v.getId() == R.id.HealthBox) {
				Intent i = new Intent(this, Doctor.class);
				startActivity(i);
				finish();
			}
			else if (v.getId() == R.id.GangBox) {
				Intent i = new Intent(this, Recruit.class);
				startActivity(i);
				finish();
			}
			else if (v.getId() == R.id.ExperienceBox) {
				Intent i = new Intent(this, GangInfoDialog.class);
				i.putExtra("gang", GameState.player);
				startActivityForResult(i, 1901);
				finish();
			}
			else if (v.getId() == 2020 || v.getId() == 4040) {
				NewsItem newsItem = (NewsItem)v.getTag();
				if(this.newsList!=null && this.newsList.size()!=0){
					this.targetId = newsItem.getTargetId();
					this.targetName = newsItem.getTargetName();
					this.fightAction = this.actionForViewId(v.getId());
					if (this.fightAction == 2) {
						UiUtils.logScreen(TrackingEvents.newsFightback);
					} else {
						UiUtils.logScreen(TrackingEvents.newsPunch);
					}
					
					Intent i = new Intent(this, FightActions.class);
					i.putExtra("targetName", this.targetName);
					i.putExtra("targetId", this.targetId);
					i.putExtra("action", this.fightAction);
					i.putExtra("fightFrom", "News");
					i.putExtra("bountyAmount", 0);
					FighterList hospitalizedList = new FighterList();
					hospitalizedList.setIds(this.hospitalizedIds);
					FighterList deadList = new FighterList();
					deadList.setIds(this.deadIds);
					i.putExtra("hospitalizedList", hospitalizedList);
					i.putExtra("deadList", deadList);
					if(!Globals.fightActionsOpen)
					startActivityForResult(i, 2001);
				}
			}			
			// The hit-list view keeps the previous target if newsList is empty, then sets action
			// 1. FightActions opens after the bounty load.
			if (v.getId() == 3030) {
				UiUtils.logScreen(TrackingEvents.newsHitlist);
				NewsItem newsItem = (NewsItem)v.getTag();
				if(this.newsList!=null && this.newsList.size()!=0){
					this.targetId = newsItem.getTargetId();
					this.targetName = newsItem.getTargetName();
				}
				this.fightAction = 1;
				this.loadBountyAmount();
			}
			// The worker writes resultParts and then posts stopTask so the UI work runs on the
			// handler's thread. The local store is cleared only after the server request succeeds;
			// on failure slot 0 holds the error text.
			if (v.getId() == R.id.btnDeleteAll) {
				new Thread() {
					public void run() {
						// Slot 1 is set to "0" before the request, so the result always means all
						// news.
						resultParts[1] = "0";
						try {
							HashMap<String,String> args = new HashMap<String,String>();
							args.put("gangId", GameState.player.getGangId() +"");
							args.put("newsId", "0");
							ServerApi.request("deleteNewsUpdates.aspx", args);
							MessageStore.clearNews(News.this);
							resultParts[0] = "success";
						}
						catch (ServerException e) {
							resultParts[0] = e.getErrorMessage();
						}
						updateHandler.post(stopTask);
					}
				}.start();
			}
			// These views open their screens without closing this one.
			if (v.getId() == 5050) {
				Intent i = new Intent(this, MyWall.class);
				startActivity(i);
			}
			if (v.getId() == 7070) {
				Intent i = new Intent(this, ShoutOut.class);
				UiUtils.logScreen(TrackingEvents.newsShoutout);
				startActivity(i);
			}
			// Sends the tapped item's target to the watch-list request, only while newsList has
			// items.
			if (v.getId() == 8080) {
				NewsItem newsItem = (NewsItem)v.getTag();
				if(this.newsList!=null && this.newsList.size()!=0){
					this.targetId = newsItem.getTargetId();
					this.addToWatchList(this.targetId);
				}
			}
		}
	}
	
	/**
	 * The layout comes from LayoutFactory and is set before super.onCreate. resultParts is
	 * allocated before any delete-all tap can use it. A missing player restarts the game.
	 * Otherwise polling, the header, listeners and the global screen reference are set up before
	 * the first news load starts. Any exception is logged and reported in a dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
        	setContentView(LayoutFactory.getInstance().getNewsLayout());
            super.onCreate(savedInstanceState);
            try {
            	((RelativeLayout) findViewById(R.id.BG_Screen_News)).setLayoutParams(UiUtils.getScreenLayoutParams(this));
            } catch (Exception e) {
            	// finish does not return from onCreate, so the rest of setup still runs.
            	this.finish();
            }
            
            this.applyTypefaces();
            findViewById(R.id.btnDeleteAll).setOnClickListener(this);
            findViewById(R.id.btnBack).setOnClickListener(this);
            
            this.cashTimeView = (TextView)findViewById(R.id.txtCashTime);
            this.energyTimeView = (TextView)findViewById(R.id.txtEnergyTime);
            this.healthTimeView = (TextView)findViewById(R.id.txtHealthTime);
            this.staminaTimeView = (TextView)findViewById(R.id.txtStaminaTime);
            
            this.resultParts = new String[2];
            if(GameState.player == null){
            	restartGame();
            }else{
		        this.startRefreshThread();
		        this.refreshStats();
		        this.registerListeners();
		        Globals.newsScreen = this; 
		        this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage(getString(R.string.msg_load_news) + "...");
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.show();
		        NewsReloadThread newsThread = new NewsReloadThread(this);
			    newsThread.start();
            }
	    }
        catch (Exception e) {
    		Log.e(getString(R.string.tag_exception_oncreate), (new StringBuilder("ERROR IN News: ")).append(e.toString()).toString());
    		UiUtils.showMessageDialog(this, getString(R.string.msg_load_news_failed));
    	}
    }

	/**
	 * Clears the global reference so nothing reaches this screen after it is gone, then recycles
	 * its view tree and asks for a collection.
	 */
	@Override
	public void onDestroy() {
		Globals.newsScreen = null;
		UiUtils.recycleViewTree(this.findViewById(R.id.Root_News));
		Runtime.getRuntime().gc();
		super.onDestroy();
	}
    
	/**
	 * The back key cancels the timer, ignoring any failure including a null timer, marks the
	 * screen stopped and exiting, and still passes the event to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	try{
        		this.timer.cancel();
			}
			catch (Exception e) {
			}
			this.timer = null;
        	stopped = true;
        	exiting = true;
        	finish();
        }
        
		return super.onKeyDown(keyCode, event);
        
	}
	
	/**
	 * Polling stops while the screen is hidden. paused tells onResume to restart it.
	 */
	@Override
	public void onPause() {
		this.stopRefreshThread();
		paused = true;
		super.onPause();
	}

	/**
	 * Stats are redrawn only when returning from a stop.
	 */
	@Override
    public void onRestart() {
		if (stopped) {
			this.refreshStats();
	        stopped = false;
		}
		
        super.onRestart();
    }
	
	/**
	 * After a pause, a non-empty package name from findLauncherPackage sends the user to ReportErr
	 * and closes this screen. Otherwise polling restarts and the stats are redrawn.
	 */
	@Override
	public void onResume() {
		if (paused) {
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				this.openReportError(packageName);
				stopped = false;
			}
			else {
				this.startRefreshThread();
				refreshStats();
			}
			paused = false;
		}
		super.onResume();
	}

	/**
	 * Marks the screen stopped so onRestart redraws the stats.
	 */
	@Override
	public void onStop() {
		stopped = true;
		super.onStop();
	}	
}
