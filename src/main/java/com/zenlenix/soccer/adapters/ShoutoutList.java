/*
 * Renders army shoutouts as a vertical, centred list, with one inflated row per ArmyMember entry
 * showing time, title and message. Entries with a nonzero user id also get a message button. When
 * GameState.showMoreButton is set, a more button is added after the last row. All clickable views
 * send taps to the Context, which must implement View.OnClickListener, and the handler identifies
 * them by fixed ids.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.ArmyMember;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

public class ShoutoutList extends LinearLayout {

	public ShoutoutList(Context context, List<ArmyMember> shouts) throws ClassNotFoundException {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(0, 5, 0, 0);
		for (int index = 0; index < shouts.size(); index++) {
			ArmyMember shout = shouts.get(index);
			RelativeLayout shoutRowLayout = createShoutoutRow(context, shout,index);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Rows are separated by an 8dip bottom margin, converted to pixels.
			layoutParams.setMargins(0,0,0, UiUtils.dipToPx(8, context));
			addView(shoutRowLayout, layoutParams);
		}
		if(GameState.showMoreButton){
        	// The more button sits in its own wrap-content LinearLayout, which this list's
        	// horizontal centring places in the middle.
        	LinearLayout moreBtnLayout = new LinearLayout(context);
        	Button moreBtn = new Button(context);
        	moreBtn.setBackgroundResource(R.drawable.more_button);
        	// The click handler recognises this button by id 2003 alone; it carries no tag.
        	moreBtn.setId(2003);
        	moreBtn.setOnClickListener((OnClickListener) context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,2, 0, 8);
            moreBtnLayout.addView(moreBtn, layoutParams);
            addView(moreBtnLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private RelativeLayout createShoutoutRow(Context context, ArmyMember shout, int pos) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rowLayout = (RelativeLayout) mInflater.inflate(R.layout.army_shoutout_row, null);
		TextView txtTime = (TextView) rowLayout.findViewById(R.id.txtTime);
		txtTime.setTextSize(11);
		txtTime.setTextColor(Color.WHITE);
		txtTime.setGravity(Gravity.TOP);
		txtTime.setMaxLines(1);
		txtTime.setText(shout.getTime());
		TextView txtTitle = (TextView) rowLayout.findViewById(R.id.txtTitle);
		txtTitle.setTextSize(13);
		txtTitle.setTypeface(Fonts.bodyFont);
		txtTitle.setTextColor(Color.rgb(225, 193, 30));
		txtTitle.setText(shout.getTitle());
		txtTitle.setMaxLines(1);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setPadding(0, 0, 5, 0);
		TextView txtDetail = (TextView) rowLayout.findViewById(R.id.txtDetail);
		txtDetail.setTextSize(13);
		txtDetail.setTextColor(Color.WHITE);
		// trim drops leading and trailing whitespace, so stray blank lines do not pad the message.
		txtDetail.setText(shout.getMessage().trim());
		// With a user id of 0, the message button keeps the layout's own setup and gets no
		// listener here.
		if(shout.getUserId()!=0){
		Button postMessage = (Button) rowLayout.findViewById(R.id.btnMessage);
			postMessage.setBackgroundResource(R.drawable.message_button);
			postMessage.setId(6060);
			// The tag holds the user id, boxed as an object, so the id 6060 handler knows whom to
			// message.
			postMessage.setTag(shout.getUserId());
			postMessage.setOnClickListener((OnClickListener) context);
		}
		return rowLayout;
	}

}
