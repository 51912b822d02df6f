package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.UpgradePart;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;

import java.util.List;

/**
 * Vertical list of the upgrade parts of one factory (GameState.upgradeParts), one row per part. A row's
 * view id is the part id + 500 and its tag is the part, so FactoryUpgrade finds the row again
 * after a purchase (txtCurrentCount) and knows which part a click means. Clicks go to the
 * context, which must be a View.OnClickListener (FactoryUpgrade).
 */
public class PartsListView extends LinearLayout {

    /**
     * @throws ClassNotFoundException when the context cannot take the row clicks (it is not a
     *         View.OnClickListener); FactoryUpgrade then falls back to the start screen.
     */
    public PartsListView(Context context) throws ClassNotFoundException {
        super(context);
        if (!(context instanceof OnClickListener)) {
            throw new ClassNotFoundException(OnClickListener.class.getName());
        }
        this.setOrientation(LinearLayout.VERTICAL);

        List<UpgradePart> parts = GameState.upgradeParts;
        // Without a loaded parts list the view stays empty.
        if (parts != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < parts.size(); i++) {
                RelativeLayout row = buildPartRow(context, inflater, parts.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 2, 0, 2);
                this.addView(row, params);
            }
        }
    }

    private RelativeLayout buildPartRow(Context context, LayoutInflater inflater, UpgradePart part) {
        RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.factory_part_row, null);

        ((TextView) row.findViewById(R.id.txtPartName)).setText(part.getTitle() + "");
        ((TextView) row.findViewById(R.id.txtCurrentCount)).setText(part.getCurrentCount() + "");
        ((TextView) row.findViewById(R.id.txtMaxCount)).setText("/" + part.getMaxCount());
        ((TextView) row.findViewById(R.id.txtPartCost)).setText(part.getCost() + " RP");

        // A part already at its maximum still takes the click: FactoryUpgrade answers it with
        // the "already at max" notice.
        row.setId(part.getId() + 500);
        row.setTag(part);
        row.setOnClickListener((OnClickListener) context);
        return row;
    }
}
