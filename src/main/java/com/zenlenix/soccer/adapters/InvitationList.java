/*
 * Shows invitations as a vertical, centred list of inflated rows, each with the invitor's name and
 * accept and reject buttons. Both buttons send clicks to the Context, which must implement
 * View.OnClickListener. The handler tells the buttons apart by id, and the tag says which
 * invitation they act on.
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

import com.geniteam.roleplayinggame.model.Invitation;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

public class InvitationList extends LinearLayout {

	public InvitationList(Context context, List<Invitation> invitationList) throws ClassNotFoundException {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		for (int index = 0; index < invitationList.size(); index++) {
			Invitation invitation = invitationList.get(index);
			RelativeLayout invitationRowLayout = createInvitationRow(context, invitation);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Rows get 5dip side margins and a 15dip top margin, so the first row also sits 15dip
			// below the top of the list.
			layoutParams.setMargins(UiUtils.dipToPx(5, context), UiUtils.dipToPx(15, context), UiUtils.dipToPx(5, context), 0);
			addView(invitationRowLayout, layoutParams);
		}
	}

	private RelativeLayout createInvitationRow(Context context, Invitation invitation) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rowLayout = (RelativeLayout) mInflater.inflate(R.layout.invitation_row, null);
	
		TextView txtInvitor = (TextView) rowLayout.findViewById(R.id.txtInvitorName);
		txtInvitor.setText(invitation.getInvitorName());
		txtInvitor.setMaxLines(1);
		txtInvitor.setEllipsize(TextUtils.TruncateAt.END);
		txtInvitor.setTypeface(Fonts.titleFont);
		// setTextSize(float) takes scaled pixels, so the 18.67 sp name follows the user's font
		// scale setting.
		txtInvitor.setTextSize(18.67f);
		txtInvitor.setTextColor(Color.WHITE);
		
		Button btnReject = (Button) rowLayout.findViewById(R.id.btnReject);
    	// Fixed ids 1010 for reject and 1020 for accept replace the layout ids. Every row reuses
    	// these ids, so only the tag, the invitation id as a string, tells rows apart.
    	btnReject.setId(1010);
    	btnReject.setTag(new StringBuilder().append(invitation.getId()).toString());
    	btnReject.setBackgroundResource(R.drawable.reject_button);
    	btnReject.setOnClickListener((OnClickListener) context);
    	
    	Button btnAccept = (Button) rowLayout.findViewById(R.id.btnAccept);
    	btnAccept.setId(1020);
    	btnAccept.setTag(new StringBuilder().append(invitation.getId()).toString());
    	btnAccept.setBackgroundResource(R.drawable.accept_button);
    	btnAccept.setOnClickListener((OnClickListener) context);
		return rowLayout;
	}

}
