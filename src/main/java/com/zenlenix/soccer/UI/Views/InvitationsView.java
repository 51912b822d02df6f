/*
 * Builds the invitations screen body: a 25 px header row at the top, then one 45 px row per
 * InvitationInfo showing the inviter's name with accept and reject buttons on the right. The
 * Context is cast to View.OnClickListener and receives both kinds of button click. Each button's
 * id tells which action it is, and its tag holds the invitation id as text.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bo.InvitationInfo;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class InvitationsView extends LinearLayout {

	/**
	 * A null list throws NullPointerException. An empty list still adds the header row. The
	 * context must implement View.OnClickListener.
	 */
	public InvitationsView(final Context context,
			final List<InvitationInfo> invitationsList) {
		super(context);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		final RelativeLayout optionsRow = createOptionsRow(context);
		// The header row is added before the loop, so it always comes first, with 7 px below it.
		final LinearLayout.LayoutParams optionsRowParams = new LinearLayout.LayoutParams(451, 25);
		optionsRowParams.setMargins(0, 0, 0, 7);
		this.addView(optionsRow, optionsRowParams);
		for (int i = 0; i < invitationsList.size(); i++) {
			final RelativeLayout invitationRow = createInvitationRow(context,
					invitationsList.get(i));
			final LinearLayout.LayoutParams invitationRowParams = new LinearLayout.LayoutParams(
					451, 45);
			invitationRowParams.setMargins(0, 0, 0, 10);
			this.addView(invitationRow, invitationRowParams);
		}
	}

	private RelativeLayout createInvitationRow(final Context context,
			final InvitationInfo invitation) {
		final RelativeLayout invitationRow = new RelativeLayout(context);
		invitationRow.setBackgroundResource(R.drawable.fight_row_bg);
		// The 15 px side padding keeps the name off the left edge and the reject button off the
		// right edge of the row background.
		invitationRow.setPadding(15, 0, 15, 0);

		// Create Invitor Name
		final TextView txtInvitorName = new TextView(context);
		txtInvitorName.setText(invitation.getInvitorName());
		txtInvitorName.setMaxLines(1);
		txtInvitorName.setEllipsize(TextUtils.TruncateAt.END);
		txtInvitorName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtInvitorName.setTextSize(14);
		txtInvitorName.setTextColor(Color.WHITE);

		final RelativeLayout.LayoutParams txtGangNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtGangNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		invitationRow.addView(txtInvitorName, txtGangNameParams);

		// Create Reject Button and add it to the row
		final Button btnReject = new Button(context);
		btnReject.setId(1010);
		// The tag is the invitation id turned into a String, so the listener reads a string tag,
		// not an InvitationInfo object.
		btnReject.setTag(new StringBuilder().append(invitation.getId())
				.toString());
		btnReject.setBackgroundResource(R.drawable.reject_button);
		btnReject.setOnClickListener((View.OnClickListener) context);
		final RelativeLayout.LayoutParams btnRejectParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25);
		btnRejectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnRejectParams.addRule(RelativeLayout.CENTER_VERTICAL);
		invitationRow.addView(btnReject, btnRejectParams);

		// Create Accept Button and add it to the row
		final Button btnAccept = new Button(context);
		// The ids 1010 (reject) and 1020 (accept) let the shared listener tell the two actions
		// apart.
		btnAccept.setId(1020);
		btnAccept.setTag(new StringBuilder().append(invitation.getId())
				.toString());
		btnAccept.setBackgroundResource(R.drawable.accept_button);
		btnAccept.setOnClickListener((View.OnClickListener) context);
		final RelativeLayout.LayoutParams btnAcceptParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25);
		btnAcceptParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Accept is placed relative to reject, which is pinned right, so the pair ends up on the
		// right edge with 7 px between them.
		btnAcceptParams.addRule(RelativeLayout.LEFT_OF, btnReject.getId());
		btnAcceptParams.setMargins(0, 0, 7, 0);
		invitationRow.addView(btnAccept, btnAcceptParams);

		return invitationRow;
	}
	
	/**
	 * Returns an empty RelativeLayout with 8 px right padding. It holds no children, so it only
	 * takes up its 25 px of height above the rows.
	 */
	private RelativeLayout createOptionsRow(final Context context) {
		final RelativeLayout optionsRow = new RelativeLayout(context);
		optionsRow.setPadding(0, 0, 8, 0);

		return optionsRow;
	}
}
