/*
 * Builds a formation view with one horizontal row per line, in the order goalkeepers, defenders,
 * midfielders and forwards. A line with players gets one cell per player. An empty line gets a
 * fixed number of placeholder cells. Each player cell records its shirt view and image key as a
 * PlayerIcon target. After all rows are built, one LineupIconLoader thread fetches the images. For
 * each image it posts a Runnable that sets pendingView and calls applyNextIcon, which dequeues the
 * oldest key and sets the shirt background of that view.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Player;
import com.geniteam.roleplayinggame.model.PlayerIcon;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamLineupView extends LinearLayout {
    /**
     * Advances once per cell. The panel id uses the value before the increment and the shirt id
     * the value after it. For example, the first cell gets panel 1001 and shirt 502, and the
     * second gets panel 1002 and shirt 503.
     */
    int idCounter = 1;

    final Handler handler = new Handler();

    /**
     * Set by each posted Runnable immediately before applyNextIcon runs, with both steps on the
     * handler's thread.
     */
    ImageView pendingView = null;
    final Runnable iconUpdater = new LineupUpdater(this);

    HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
    /**
     * Filled only while the view is being built. The loader thread reads it after it is started.
     */
    List<PlayerIcon> iconTargets = new ArrayList<PlayerIcon>();
    List<String> pendingIcons = new ArrayList<String>();

    public TeamLineupView(Context context, HashMap<String, List<Player>> team) {
        super(context);
        this.setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // A null team gives an empty view and starts no loader. A non-null map must hold non-null
        // lists under all four keys, or addLineRow throws on size().
        if(team != null) {
            // The last argument is the number of placeholder cells used when a line is empty: 1,
            // 4, 3 and 3.
            addLineRow(context, team.get("goalKeepers"), 1);
            addLineRow(context, team.get("defenders"), 4);
            addLineRow(context, team.get("midfielders"), 3);
            addLineRow(context, team.get("forwards"), 3);

            // Started only after every row is added, so all targets are registered first.
            startIconLoader();
        }
    }

    /**
     * A null player gives a placeholder cell: a shirt with an empty name that has no background,
     * and no icon target.
     */
    private LinearLayout createPlayerCell(Context context, Player player, int width){
        LinearLayout.LayoutParams params;

        LinearLayout playerPanel = new LinearLayout(context);
        playerPanel.setOrientation(LinearLayout.VERTICAL);
        playerPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        playerPanel.setId(idCounter++ + 1000);
        playerPanel.setTag(player);
        // The tag is the Player, or null for a placeholder, so the listener can tell which player
        // was tapped.
        playerPanel.setOnClickListener((OnClickListener) context);

        //-- Player Shirt ICON
        ImageView believIcon = new ImageView(context);
        believIcon.setId(idCounter + 500);
        believIcon.setBackgroundResource(R.drawable.player_shirt);
        playerPanel.addView(believIcon,
                new LinearLayout.LayoutParams(UiUtils.dipToPx(84, context), UiUtils.dipToPx(64, context)));

        //-- Player name
        TextView txtPlayerName = new TextView(context);
        txtPlayerName.setTypeface(Fonts.regular);
        txtPlayerName.setTextSize(10f);
        txtPlayerName.setTextColor(Color.BLACK);
        txtPlayerName.setGravity(Gravity.CENTER_VERTICAL);
        txtPlayerName.setPadding(UiUtils.dipToPx(5, context), 0, UiUtils.dipToPx(5, context), 0);
        txtPlayerName.setMaxLines(1);
        txtPlayerName.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the name at the cell width, so long names are ellipsized instead of widening the
        // cell.
        txtPlayerName.setMaxWidth(width);

        if(player != null){
            txtPlayerName.setBackgroundResource(R.drawable.player_name_bg);
            txtPlayerName.setText(player.getName());

            PlayerIcon target = new PlayerIcon();
            target.setImageKey(player.getImageKey());
            target.setPlayerId(player.getId());
            target.setImageView(believIcon);

            iconTargets.add(target);
        }

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, UiUtils.dipToPx(3, context), 0, 0);
        playerPanel.addView(txtPlayerName,params);

        return playerPanel;
    }

    private void startIconLoader() {
        LineupIconLoader updater = new LineupIconLoader(this);
        updater.start();

    }

    private void addLineRow(Context context, List<Player> lineTeam, int emptyCellCount) {
        // An empty list falls back to the placeholder count. For example, no defenders gives 4
        // empty cells, and 5 defenders gives 5 cells.
        int count = lineTeam.size() == 0 ? emptyCellCount : lineTeam.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // 4 cells get 118 dp and 3 or 1 cells get 130 dp. Any other count, such as 2 or 5, keeps
        // the 118 dp default.
        int width = UiUtils.dipToPx(118, context);
        if(count == 4)
            width = UiUtils.dipToPx(118, context);
        else if(count == 3)
            width = UiUtils.dipToPx(130, context);
        else if(count == 1)
            width = UiUtils.dipToPx(130, context);

        for (int i = 0; i < count; i++) {
            LinearLayout lineCell;

            if(lineTeam.size() == 0)
                lineCell = createPlayerCell(context, null, width);
            else
                lineCell = createPlayerCell(context, lineTeam.get(i), width);

            layout.addView(lineCell, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

        }

        // The top margin is 3 dp, but the bottom 10 is raw pixels.
        params.setMargins(0, UiUtils.dipToPx(3, context), 0, 10);
        this.addView(layout, params);
    }

    /**
     * The single loader queues keys and posts Runnables in the same order. Since each run removes
     * the oldest key, the key matches the view of the Runnable being run. The drawable replaces
     * the shirt background resource. An empty queue, a missing drawable or a null view changes
     * nothing.
     */
    synchronized final void applyNextIcon(){
        ImageView imgView = pendingView;
        String iconId = "";
        if(pendingIcons.size() > 0){
            iconId = pendingIcons.get(0);
            pendingIcons.remove(0);
        }

        if(!iconId.equals("")){
            Drawable drawable = iconCache.get(iconId);

            if(drawable != null && imgView != null){
                try{
                    imgView.setBackgroundDrawable(drawable);
                }catch(Exception e){
                }

                imgView.forceLayout();
                postInvalidate();
                refreshDrawableState();
            }
        }
    }
}
