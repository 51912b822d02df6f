/*
 * Builds a vertical list of wall message rows, with the last message in the list shown first. A
 * load-more button is added after the rows when GameState.hasMoreWallMessages is set. Each row has
 * reply and delete buttons that share fixed ids across all rows and are told apart by their tags.
 * The Context handles every click and must implement OnClickListener.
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

import com.geniteam.roleplayinggame.model.WallMessage;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

public class MyWallView extends LinearLayout {
    public MyWallView(Context context, List<WallMessage> Messages) {
        super(context);
        this.setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Walks the list backwards. With three messages, rows appear in the order 2, 1, 0.
        for (int i = Messages.size() - 1; i >= 0; i--) {
            RelativeLayout messageRow = createWallRow(context, Messages.get(i), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Row margins are 5 dp on the left and right and 8 dp below.
            params.setMargins(
                    UiUtils.dipToPx(5, context), 0,
                    UiUtils.dipToPx(5, context), UiUtils.dipToPx(8, context));
            this.addView(messageRow, params);
        }

        if (GameState.hasMoreWallMessages) {
            // button to load more messages
            LinearLayout morePlayers = new LinearLayout(context);
            Button buttonLoadMore = new Button(context);
            buttonLoadMore.setBackgroundResource(R.drawable.more_button);
            // The handler tells this button apart by the fixed id 2003.
            buttonLoadMore.setId(2003);
            buttonLoadMore.setOnClickListener((OnClickListener) context);
            LinearLayout.LayoutParams morePlayersParams = new LinearLayout.LayoutParams
                    (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp: 2 above and 8 below.
            morePlayersParams.setMargins(0, 2, 0, 8);
            morePlayers.addView(buttonLoadMore, morePlayersParams);
            this.addView(morePlayers, new LinearLayout.LayoutParams
                    (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Inflates one row and binds the message's title, text and buttons.
     */
    private RelativeLayout createWallRow(Context context, WallMessage message, int index) {
        LayoutInflater messageInflate = ((LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE));
        RelativeLayout messagePanel = (RelativeLayout) messageInflate
                .inflate(R.layout.mywall_row, null);

        TextView txtTitle = (TextView) messagePanel.findViewById(R.id.txtTitle);

        txtTitle.setTextSize(14);
        txtTitle.setTypeface(Fonts.accent);
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setText(message.getTitle());
        // Keeps the title on one line and ends it with an ellipsis when it is too long.
        txtTitle.setMaxLines(1);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setPadding(0, 0, 5, 0);

        TextView txtMessage = (TextView) messagePanel.findViewById(R.id.txtDetail);
        txtMessage.setTypeface(Fonts.regular);
        txtMessage.setTextSize(11);
        txtMessage.setTextColor(Color.WHITE);
        // getText must not return null, or trim throws.
        txtMessage.setText(message.getText().trim());

        Button btnReply = (Button) messagePanel.findViewById(R.id.btnReply);
        btnReply.setBackgroundResource(R.drawable.reply_button);
        // Every reply button gets id 2020. The boxed sender id in the tag identifies which message
        // the reply is for.
        btnReply.setId(2020);
        btnReply.setTag(Long.valueOf(message.getSenderId()));
        btnReply.setOnClickListener((OnClickListener) context);

        Button btnDelete = (Button) messagePanel.findViewById(R.id.btnDelete);
        btnDelete.setBackgroundResource(R.drawable.delete_button);
        // Every delete button gets id 3030, with the message id as its tag.
        btnDelete.setId(3030);
        btnDelete.setTag(Long.valueOf(message.getId()));
        btnDelete.setOnClickListener((OnClickListener) context);

        return messagePanel;
    }

}
