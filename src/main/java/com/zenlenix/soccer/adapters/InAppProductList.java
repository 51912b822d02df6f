/*
 * Lists in-app products as a vertical, centred column of inflated rows. Each row shows points,
 * heading and description and sends clicks to the Context, which must implement
 * View.OnClickListener.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.InAppProduct;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

public class InAppProductList extends LinearLayout {

	public InAppProductList(Context context, List<InAppProduct> products ) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		for (int index = 0; index < products.size(); index++) {
			InAppProduct product = products.get(index);
			LinearLayout productRowLayout = createProductRow(context, product,index);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Margins are 5dip left and right and 8dip below, converted to pixels for each row.
			layoutParams.setMargins(UiUtils.dipToPx(5, context), 0, UiUtils.dipToPx(5, context), UiUtils.dipToPx(8, context));
			addView(productRowLayout, layoutParams);
		}
	}

	private LinearLayout createProductRow(Context context, InAppProduct product, int pos) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout rowLayout = (LinearLayout) mInflater.inflate(R.layout.in_app_layout_row, null);
		TextView textRp = (TextView) rowLayout.findViewById(R.id.rp);
		TextView textRpFree = (TextView) rowLayout.findViewById(R.id.rpFree);
		// Zero points swaps the numeric label for the free label. Otherwise the free label keeps
		// whatever visibility the layout gives it.
		if(product.getPoints()==0) {
			textRp.setVisibility(View.GONE);
			textRpFree.setVisibility(View.VISIBLE);
		} else {
			textRp.setText(new StringBuilder().append(product.getPoints()).toString());
			
		}
		
		TextView offerHeading =  (TextView) rowLayout.findViewById(R.id.offerHeading);
		offerHeading.setText(product.getHeading());
		TextView textDesc = (TextView) rowLayout.findViewById(R.id.rpdesc);
		textDesc.setText(product.getDescription());
		// The row id combines points and position, so 50 points at index 2 gives 1000 + 50 + 2 =
		// 1052. The tag holds the product itself for the click handler.
		rowLayout.setId(1000+product.getPoints()+pos);
		rowLayout.setTag(product);
		rowLayout.setOnClickListener((OnClickListener) context);
		return rowLayout;
	}

}
