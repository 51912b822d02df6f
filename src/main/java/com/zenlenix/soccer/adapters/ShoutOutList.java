/*
 * Builds a vertical, centered list with one shout-out row per ArmyMember, in list order, and adds
 * a more button when GameState.hasMoreShoutOuts is set. Rows whose member has a nonzero user id
 * get message and hit-list buttons. Rows with user id 0 keep only a link button, which opens a URL
 * or an in-app screen through launchScreen. The message, hit-list and more buttons send clicks to
 * the Context, so the Context must implement View.OnClickListener, and fixed view ids tell its
 * handler which button was pressed.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.ArmyMember;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.Bank;
import com.zenlenix.soccer.activities.Doctor;
import com.zenlenix.soccer.activities.Fight;
import com.zenlenix.soccer.activities.GodfatherNew;
import com.zenlenix.soccer.activities.Hitlist;
import com.zenlenix.soccer.activities.InAppProducts;
import com.zenlenix.soccer.activities.Invitations;
import com.zenlenix.soccer.activities.Jobs;
import com.zenlenix.soccer.activities.LeaderBoard;
import com.zenlenix.soccer.activities.MyGang;
import com.zenlenix.soccer.activities.MyWall;
import com.zenlenix.soccer.activities.News;
import com.zenlenix.soccer.activities.Options;
import com.zenlenix.soccer.activities.Properties;
import com.zenlenix.soccer.activities.Recruit;
import com.zenlenix.soccer.activities.UpgradeSP;
import com.zenlenix.soccer.activities.Weapons;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

public class ShoutOutList extends LinearLayout{

	/**
	 * An empty list yields no rows, leaving at most the more button; each row fills the width with
	 * 5 dp side margins and an 8 dp gap below.
	 */
	public ShoutOutList(Context c,List<ArmyMember> armyMembers) {
		super(c);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		for(int i=0; i<armyMembers.size();i++) {
			RelativeLayout armyMembersRow = buildShoutRow(c, armyMembers.get(i),i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(UiUtils.dipToPx(5, c),0, UiUtils.dipToPx(5, c),UiUtils.dipToPx(8, c));
			this.addView(armyMembersRow,params);
		}
		
		// The more button sits in its own wrap-content LinearLayout, so it keeps its natural size
		// while this layout centers it.
		if(GameState.hasMoreShoutOuts) {
			//add more button
			LinearLayout moreButtonLayout = new LinearLayout(c);
			Button moreButton = new Button(c);
			moreButton.setBackgroundResource(R.drawable.more_button);
			// Id 2003 identifies the more button in the Context's onClick; the cast on the next
			// line throws ClassCastException if the Context is not a View.OnClickListener.
			moreButton.setId(2003);
			moreButton.setOnClickListener((OnClickListener) c);
			LinearLayout.LayoutParams moreButtonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			moreButtonParam.setMargins(0, 2, 0, 8);
			moreButtonLayout.addView(moreButton,moreButtonParam);
			this.addView(moreButtonLayout,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Inflates one shoutout_row and fills its time, title and message views from the member, then
	 * sets up the buttons according to whether the member has a user id.
	 */
	private RelativeLayout buildShoutRow(Context c, ArmyMember armyMember, int index) {
		LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.shoutout_row, null);
	
		//Message Time
		TextView txtTitle = (TextView) layout.findViewById(R.id.txtTime);
		// The view found as txtTime gets the member's time string in small green single-line text.
		txtTitle.setTextSize(10);
		txtTitle.setTextColor(Color.rgb(177, 212, 61));
		txtTitle.setGravity(Gravity.TOP);
		txtTitle.setMaxLines(1);
		txtTitle.setText(armyMember.getTime());
		// The text set just above is replaced: one trailing period is dropped and the rest is
		// uppercased, so "2 hours ago." shows as "2 HOURS AGO".
		String message = armyMember.getTime();
		if(message.endsWith("."))
			message = message.substring(0,message.length()-1);		
		txtTitle.setText(message.toUpperCase());
		txtTitle.setTypeface(Fonts.regularFont);

		// The view found as txtTitle shows the title on one line, ending in an ellipsis when the
		// title is too long.
		TextView txtTime = (TextView) layout.findViewById(R.id.txtTitle);
		txtTime.setTextSize(14);
		txtTime.setTypeface(Fonts.titleFont);
		txtTime.setTextColor(Color.WHITE);
		txtTime.setText(armyMember.getTitle());
		txtTime.setMaxLines(1);
		txtTime.setEllipsize(TextUtils.TruncateAt.END);

		//To put the message
		TextView txtMessage = (TextView) layout.findViewById(R.id.txtDetail);
		txtMessage.setTextSize(11);
		txtMessage.setTextColor(Color.WHITE);
		String Message = armyMember.getMessage();
		txtMessage.setText(Message.trim());
		txtMessage.setTypeface(Fonts.regularFont);
		
        // A nonzero user id marks a row from a player, which gets message and hit-list buttons and
        // no link button.
        if(armyMember.getUserId() != 0) {
        	Button btnMessage = (Button) layout.findViewById(R.id.btnMessage);
    		btnMessage.setBackgroundResource(R.drawable.message_button);
    		// Id 6060, with the user id as tag, lets the Context's onClick know which player to
    		// message.
    		btnMessage.setId(6060);
    		btnMessage.setTag(armyMember.getUserId());
    		btnMessage.setOnClickListener((OnClickListener) c);
    		
    		Button btnAddToHitList = (Button) layout.findViewById(R.id.btnAddToHitList);
    		// Id 1950 marks the hit-list button, and its tag is the whole ArmyMember rather than
    		// just the id.
    		btnAddToHitList.setId(1950);
    		btnAddToHitList.setTag(armyMember);
    		btnAddToHitList.setOnClickListener((OnClickListener) c);

            Button btnURL = (Button) layout.findViewById(R.id.btnURL);
    		btnURL.setVisibility(View.GONE);
        } else if(armyMember.getUserId() == 0) {
			Button btnURL = (Button) layout.findViewById(R.id.btnURL);
			if(armyMember.getUrl().toString() != null && !armyMember.getUrl().toString().equals(""))
			{	
				// The player's id and a fixed gamename are appended as a query, so base B with
				// player id 42 becomes B?id=42&gamename=soccer.
				String url = armyMember.getUrl().toString()+"?id="+GameState.player.getUserId()+"&gamename=soccer";
				btnURL.setOnClickListener(new ShoutOutUrlClickListener(this, url, c));
			} else if(armyMember.getScreenName() != null && !armyMember.getScreenName().equals("") && !armyMember.getScreenName().equals("Nothing")) {
				String screenName = armyMember.getScreenName();
				btnURL.setOnClickListener(new ShoutOutClickListener(this, c, screenName));
			}
			
			//make all components invisible other than  Btn url
			txtTitle.setVisibility(View.GONE);
			
			// Link rows hide the time view and both player buttons, leaving the title, message
			// text and link button.
			Button btnMessage = (Button) layout.findViewById(R.id.btnMessage);
			btnMessage.setVisibility(View.GONE);
			
			Button btnAddToHitList = (Button) layout.findViewById(R.id.btnAddToHitList);
			btnAddToHitList.setVisibility(View.GONE);
        }
		
		return layout;
	}
	
	/**
	 * Maps a screen name to an activity by exact, case-sensitive match and starts it from the
	 * given Context. An unknown name starts nothing, and a null name throws NullPointerException
	 * at the first equals.
	 */
	public static void launchScreen(Context c, String screenName) {
		if(screenName.equals("Jobs")) {
			Intent intent = new Intent(c, Jobs.class);
			c.startActivity(intent);
		}
		else if (screenName.equals("Weapons")) {
			Intent intent = new Intent(c, Weapons.class);
			c.startActivity(intent);
		}
		else if (screenName.equals("MyGang")) {
			Intent intent = new Intent(c, MyGang.class);
			c.startActivity(intent);
		}
		else if (screenName.equals("Doctor")) {
			Intent intent = new Intent(c, Doctor.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("Properties")) {
			Intent intent = new Intent(c, Properties.class);	
			c.startActivity(intent);
		}
		else if(screenName.equals("Fight")) {
			Intent intent = new Intent(c, Fight.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("Bank")) {
			Intent intent = new Intent(c, Bank.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("GodfatherNew")) {
			Intent intent = new Intent(c, GodfatherNew.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("Hitlist")) {
			Intent intent = new Intent(c, Hitlist.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("News")) {
			Intent intent = new Intent(c, News.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("Invitations")) {
			Intent intent = new Intent(c, Invitations.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("Recruit")) {
			Intent intent = new Intent(c, Recruit.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("Options")) {
			Intent intent = new Intent(c, Options.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("UpgradeSP")) {
			Intent intent = new Intent(c, UpgradeSP.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("LeaderBoard")) {
			Intent intent = new Intent(c, LeaderBoard.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("MyWall")) {
			Intent intent = new Intent(c, MyWall.class);
			c.startActivity(intent);
		}
		else if(screenName.equals("InAppProducts")) {
			Intent intent = new Intent(c, InAppProducts.class);
			// Only the InAppProducts screen gets an extra, telling it that the launch came from a
			// shout-out.
			intent.putExtra("inAppFrom", "ShoutOut");
			c.startActivity(intent);
		}	
	}		
}
