/*
 * Lays out GameState.watchList two entries per row, filling the left panel and then the right. A
 * final row shows a leftover odd entry in its left panel with the right panel hidden. placedCount
 * carries the list index through both loops. Each entry's button has the Fighter as its tag and
 * sends clicks to the Context. A load-more button follows when GameState.hasMoreWatchlist is set.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;

public class WatchlistView extends LinearLayout {

    public WatchlistView(Context context) throws ClassNotFoundException {
        super(context);
        this.setOrientation(VERTICAL);

        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater vi;

        // A null list gives an empty view, with no load-more button even if hasMoreWatchlist is
        // set.
        if (GameState.watchList != null) {
            // Builds size / 2 full rows. For example, 5 entries give two full rows for indexes 0
            // to 3, and index 4 goes to the leftover row.
            for (int i = 0; i < GameState.watchList.size() / 2; i++) {
                vi = ((LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE));
                LinearLayout rowLayout = (LinearLayout) vi.inflate(R.layout.watchlist_row_layout,
                        null);

                for (int innerLoop = 0; innerLoop < 2; innerLoop++) {
                    // Each full row starts at an even index, so index 2r goes left and 2r + 1 goes
                    // right.
                    if (placedCount % 2 == 0) {
                        RelativeLayout playerPanel = (RelativeLayout) rowLayout
                                .findViewById(R.id.leftPenal);
                        bindWatchlistItem(context, GameState.watchList.get(placedCount), playerPanel);

                    } else {
                        RelativeLayout playerPanel = (RelativeLayout) rowLayout
                                .findViewById(R.id.rightPenal);
                        bindWatchlistItem(context, GameState.watchList.get(placedCount), playerPanel);
                    }
                    placedCount++;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 5);
                this.addView(rowLayout, params);

            }

            // if Watchlist is not in pair of 2
            if (GameState.watchList.size() % 2 > 0) {
                vi = ((LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE));
                LinearLayout rowLayout = (LinearLayout) vi.inflate(R.layout.watchlist_row_layout,
                        null);

                // size % 2 is 1 here, so the loop runs once with placedCount equal to size - 1.
                // That value is even, so the entry goes to the left panel.
                for (int k = 0; k < GameState.watchList.size() % 2; k++) {
                    if (placedCount % 2 == 0) {
                        RelativeLayout playerPanel = (RelativeLayout) rowLayout
                                .findViewById(R.id.leftPenal);
                        bindWatchlistItem(context, GameState.watchList.get(placedCount), playerPanel);

                        RelativeLayout playerPanelTemp = (RelativeLayout) rowLayout
                                .findViewById(R.id.rightPenal);
                        // INVISIBLE rather than GONE keeps the right panel's space in the row.
                        playerPanelTemp.setVisibility(View.INVISIBLE);
                    }
                    placedCount++;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 5);
                this.addView(rowLayout, params);

            }

            if (GameState.hasMoreWatchlist) {
                // button to load more entries
                LinearLayout morePlayers = new LinearLayout(context);
                Button buttonLoadMore = new Button(context);
                // Shares id 2003 with the wall's load-more button, and no background is set on it
                // here.
                buttonLoadMore.setId(2003);
                buttonLoadMore.setOnClickListener((OnClickListener) context);
                LinearLayout.LayoutParams morePlayersParams = new LinearLayout.LayoutParams
                        (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                morePlayersParams.setMargins(0, 10, 0, 0);
                morePlayers.addView(buttonLoadMore, morePlayersParams);
                this.addView(morePlayers, new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Every panel gets id 22000 and every button id 14000. Only the Fighter tag on the button
     * tells entries apart on click.
     */
    private void bindWatchlistItem(Context context, Fighter watchList,
                                   RelativeLayout playerPanel) {
        playerPanel.setId(22000);

        Button playerButton = (Button) playerPanel.findViewById(R.id.btnAction);
        playerButton.setId(14000);
        playerButton.setTag(watchList);
        playerButton.setOnClickListener((OnClickListener) context);

        TextView txtName = (TextView) playerPanel.findViewById(R.id.txtName);
        txtName.setText(watchList.getName());
        txtName.setMaxLines(1);
        txtName.setEllipsize(TextUtils.TruncateAt.END);
        txtName.setTypeface(Fonts.regular);

        TextView txtLevel = (TextView) playerPanel.findViewById(R.id.txtLevel);
        // Shows the level as "Level " followed by the fighter's level number.
        txtLevel.setText("Level " + watchList.getLevel());
        txtLevel.setTypeface(Fonts.regular);

    }

    /**
     * Instance field initializers run before the constructor body, so this is 0 when the loops
     * start, even though it is declared below the constructor.
     */
    private int placedCount = 0;
}
