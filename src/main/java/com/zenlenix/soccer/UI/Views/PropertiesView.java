/*
 * Builds a vertical panel for the player's property lots from the static data in CoreConstants,
 * which is read once at construction. The panel holds a box with total income, total upkeep and
 * cash flow, then the undeveloped lots and the developed lots in two-column rows, then an optional
 * ad. While the cards are built, each image slot is stored in imageViews under its image URL.
 * loadImages then downloads those URLs on a worker thread and hands each finished image back
 * through imageHandler to displayImage, which sets it on the matching slot.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.geniteam.roleplayinggame.bl.AdsConfiguration;
import com.geniteam.roleplayinggame.bl.ImageLoader;
import com.geniteam.roleplayinggame.bo.PropertyInfo;
import com.geniteam.roleplayinggame.bo.PropertyInfo.PropertyType;
import com.geniteam.roleplayinggame.exception.GWException;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.geniteam.roleplayinggame.utils.CoreConstants.Typefaces;
import com.geniteam.roleplayinggame.utils.Methods;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.preferences.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertiesView extends LinearLayout {

	/**
	 * Position in the filtered list currently being placed by setUpPropertiesViews; its parity
	 * picks the left or right column, so it must be reset to 0 before each list is laid out.
	 */
	private int propertyIndex;

	private List<PropertyInfo> developed;
	private List<PropertyInfo> undeveloped;

	/**
	 * Created during construction, so its posts run on the thread that built the view, which is
	 * where displayImage touches the image views.
	 */
	private final Handler imageHandler = new Handler();

	public PropertiesView(Context context) {
		super(context);

		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Must run before setUpPropertiesViews, which reads the two lists it fills.
		getPropertiesCounts();
		
		LinearLayout userStats = createUserIncomeStats(context);
		// Fixed pixel size for the stats box, not scaled for screen density.
		LinearLayout.LayoutParams premiumCashParams = new LinearLayout.LayoutParams(
				455, 72);
		premiumCashParams.setMargins(0, 3, 0, 15);
		this.addView(userStats, premiumCashParams);

		LinearLayout subHeading = createSubHeading(context, "UNDEVELOPED LOTS");
		this.addView(subHeading, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Each list starts from its own first element, so a developed list does not inherit the
		// column parity or offset left by the undeveloped one.
		propertyIndex = 0;
		setUpPropertiesViews(context, undeveloped);

		subHeading = createSubHeading(context, "DEVELOPED PLACES");
		LinearLayout.LayoutParams subHeadingParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subHeadingParam.setMargins(0, 3, 0, 0);
		this.addView(subHeading, subHeadingParam);

		propertyIndex = 0;
		setUpPropertiesViews(context, developed);

		createAdMobView(context);

		loadImages();
	}
	
	/**
	 * Splits CoreConstants.PROPERTIES into the two lists, keeping their order; any type other than
	 * UNDEVELOPED counts as developed.
	 */
	private void getPropertiesCounts(){
		undeveloped = new ArrayList<PropertyInfo>();
		developed = new ArrayList<PropertyInfo>();
		for(int i=0; i< CoreConstants.PROPERTIES.size(); i++){
			if(CoreConstants.PROPERTIES.get(i).getType() == PropertyType.UNDEVELOPED){
				undeveloped.add(CoreConstants.PROPERTIES.get(i));
			}else{
				developed.add(CoreConstants.PROPERTIES.get(i));
			}
		}
	}

	private LinearLayout createSubHeading(Context context,
			String subHeadingText) {
		LinearLayout subHeading = new LinearLayout(context);
		subHeading.setBackgroundResource(R.drawable.subheading_bg);
		subHeading.setGravity(Gravity.CENTER_VERTICAL);
		subHeading.setPadding(25, 0, 0, 0);

		TextView txtSubHeading = new TextView(context);
		txtSubHeading.setText(subHeadingText);
		txtSubHeading.setTypeface(Typefaces.BOLD);
		txtSubHeading.setTextSize(11);
		txtSubHeading.setTextColor(Color.BLACK);
		subHeading.addView(txtSubHeading, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return subHeading;
	}

	/**
	 * Shows only lots that are active or already owned (count above 0), two per row; cards are
	 * read through propertyIndex, not index. Example with 5 shown lots: 5 / 2 gives 2 full rows
	 * using indexes 0 to 3, then 5 % 2 = 1 leaves one lot, index 4, alone in a last row.
	 */
	private void setUpPropertiesViews(Context context, List<PropertyInfo> propertyList) {
		List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		for (int index = 0; index < propertyList.size(); index++) {
			PropertyInfo propertyInfo = propertyList.get(index);
			if (propertyInfo.isActive() || propertyInfo.getCount() > 0) properties.add(propertyList.get(index));
		}
		
		// The cast applies to size() alone, so this is plain integer division that drops the odd
		// leftover lot.
		for (int noOfRow = 0; noOfRow < (int) properties.size() / 2; noOfRow++) {
			RelativeLayout propertiesRow = new RelativeLayout(context);
			for (int rowIndex = 0; rowIndex < 2; rowIndex++) {
				RelativeLayout propertyView = createPropertyView(context,
						properties.get(propertyIndex));

				RelativeLayout.LayoutParams propertyViewParams = new RelativeLayout.LayoutParams(
						221, 84);
				// Even indexes sit at the left edge with a 13 px left margin; odd ones are pinned
				// to the right edge with a 13 px right margin.
				if (propertyIndex % 2 == 0) {
					propertyViewParams.setMargins(13, 0, 0, 5);
				} else {
					propertyViewParams.setMargins(0, 0, 13, 5);
					propertyViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				propertiesRow.addView(propertyView, propertyViewParams);
				propertyIndex++;
			}
			LinearLayout.LayoutParams propertiesRowParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			propertiesRowParams.setMargins(0, 5, 0, 5);
			this.addView(propertiesRow, propertiesRowParams);
		}

		// The leftover count is at most 1, so this loop places a single card. propertyIndex is not
		// advanced here, so the caller's reset before the next list still matters.
		if ((properties.size() % 2) > 0) {
			RelativeLayout propertiesRow = new RelativeLayout(context);
			for (int rowIndex = 0; rowIndex < (properties.size() % 2); rowIndex++) {
				RelativeLayout propertyView = createPropertyView(context,
						 properties.get(propertyIndex));
				RelativeLayout.LayoutParams propertyViewParams = new RelativeLayout.LayoutParams(
						221, 69);
				if (propertyIndex % 2 == 0) {
					propertyViewParams.setMargins(13, 0, 0, 5);
				} else {
					propertyViewParams.setMargins(0, 0, 13, 5);
					propertyViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				propertiesRow.addView(propertyView, propertyViewParams);
			}
			LinearLayout.LayoutParams propertiesRowParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			propertiesRowParams.setMargins(0, 5, 0, 5);
			this.addView(propertiesRow, propertiesRowParams);
		}
	}

	/**
	 * Builds one lot card: image at the right, name at the top left, and a bottom-left column
	 * stacked upward of count, income line, and buying price. The card's tag is the lot id as a
	 * string.
	 */
	private RelativeLayout createPropertyView(Context context, 
			PropertyInfo property) {
		RelativeLayout propertyView = new RelativeLayout(context);
		if(!property.isActive()){
			propertyView.setBackgroundResource(R.drawable.property_bg_inactive);
		}else{
			propertyView.setBackgroundResource(R.drawable.property_bg);
		}
		propertyView.setPadding(6, 7, 7, 5);
		// Every card gets this same id; the card is told apart by its tag.
		propertyView.setId(499);
		propertyView.setTag(property.getId() + "");
		// The context must implement View.OnClickListener, or this cast throws ClassCastException.
		propertyView.setOnClickListener((OnClickListener)context);

		ImageView imgProperty = new ImageView(context);
		imgProperty.setBackgroundResource(R.drawable.loading_properties);
		// Registers the slot for loadImages. A later lot with the same image URL replaces the
		// earlier entry, so only the last such slot gets the downloaded image.
		imageViews.put(property.getImageUrl(), imgProperty);

		RelativeLayout.LayoutParams imgPropertyParams = new RelativeLayout.LayoutParams(
				91, 64);
		imgPropertyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		propertyView.addView(imgProperty, imgPropertyParams);

		TextView txtPropertyname = new TextView(context);
		txtPropertyname.setText(property.getName());
		txtPropertyname.setMaxLines(2);
		txtPropertyname.setEllipsize(TruncateAt.END);
		txtPropertyname.setTypeface(Typefaces.REGULAR);
		txtPropertyname.setTextSize(11);
		txtPropertyname.setTextColor(Color.WHITE);
		propertyView.addView(txtPropertyname, new RelativeLayout.LayoutParams(
				115, LayoutParams.WRAP_CONTENT));

		TextView txtCount = new TextView(context);
		// The id is needed because the income label and income value are placed ABOVE this view by
		// id.
		txtCount.setId(500 + (int)property.getId());
		txtCount.setText(property.getCount() + "");
		txtCount.setTypeface(Typefaces.REGULAR);
		txtCount.setTextSize(15);
		txtCount.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams txtCountParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		propertyView.addView(txtCount, txtCountParams);

		TextView lblIncome = new TextView(context);
		lblIncome.setText("INCOME");
		// The income value is placed RIGHT_OF this id, and the price is placed ABOVE it.
		lblIncome.setId(742);
		lblIncome.setTypeface(Typefaces.REGULAR);
		lblIncome.setTextSize(9);
		lblIncome.setTextColor(Color.rgb(163, 163, 163));

		RelativeLayout.LayoutParams lblIncomeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblIncomeParams.addRule(RelativeLayout.ABOVE, txtCount.getId());
		propertyView.addView(lblIncome, lblIncomeParams);

		TextView txtIncome = new TextView(context);
		String income = Methods.getFormattedCash(property.getIncome());
		// Inserts a space after every dollar sign in the formatted text; the same rewrite is
		// applied to every money value in this view.
		txtIncome.setText(income.replace("$", "$ "));
		txtIncome.setTypeface(Typefaces.REGULAR);
		txtIncome.setTextSize(9);
		txtIncome.setTextColor(Color.rgb(177, 212, 61));
		txtIncome.setMaxLines(1);
		txtIncome.setEllipsize(TruncateAt.END);

		RelativeLayout.LayoutParams txtIncomeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtIncomeParams.addRule(RelativeLayout.ABOVE, txtCount.getId());
		txtIncomeParams.addRule(RelativeLayout.RIGHT_OF, lblIncome.getId());
		txtIncomeParams.setMargins(2, 0, 0, 0);
		propertyView.addView(txtIncome, txtIncomeParams);

		TextView txtAmount = new TextView(context);
		txtAmount.setId(1500 + (int)property.getId());
		String buyingAmount = Methods.getFormattedCash(property
				.getBuyingAmount());
		txtAmount.setText(buyingAmount.replace("$", "$ "));
		txtAmount.setTypeface(Typefaces.REGULAR);
		txtAmount.setTextSize(10);
		txtAmount.setTextColor(Color.rgb(177, 212, 61));
		txtAmount.setMaxLines(1);
		txtAmount.setEllipsize(TruncateAt.END);

		RelativeLayout.LayoutParams txtAmountParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtAmountParams.addRule(RelativeLayout.ABOVE, lblIncome.getId());
		propertyView.addView(txtAmount, txtAmountParams);

		return propertyView;
	}

	private void createAdMobView(Context context) {
				
		// The ad is added only when the configured ads level is strictly above the threshold for
		// this screen; if creating or adding it throws, the panel is shown without an ad.
		if (Settings.ADS_LEVEL > AdsConfiguration.getPropertiesConfig()) {
			try {
				AdView adProperties = new AdView(context);
				LinearLayout.LayoutParams adPropertiesParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				adPropertiesParams.setMargins(0, 5, 0, 0);
				this.addView(adProperties, adPropertiesParams);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Downloaded images keyed by URL; written by the loader thread under the view's lock and read
	 * in displayImage.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * Field initializers run before the constructor body, so this map exists when
	 * createPropertyView fills it during construction.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * Queue of URLs whose image is ready but not yet shown; the loader appends and displayImage
	 * removes from the front.
	 */
	private List<String> loadedURLs = new ArrayList<String>();

	/**
	 * Loads the images one after another on one new thread. A URL whose load throws GWException is
	 * skipped, and its slot keeps the loading background.
	 */
	private void loadImages() {

		final Thread t = new Thread() {
			public void run() {
				for (String url : imageViews.keySet()) {
					try {
						Drawable d =ImageLoader.load(url);
						// Locks the same monitor as the synchronized displayImage, so the queue is
						// not changed while an entry is being taken off it.
						synchronized (PropertiesView.this) {
							drawables.put(url, d);
							loadedURLs.add(url);
						}
						// display on the UI thread.
						imageHandler.post(displayUI);
					} catch (GWException e) {
					}
				}
			}
		};
		t.start();
	}

	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};

	/**
	 * Takes the oldest queued URL, so images appear in the order they finished loading; an empty
	 * queue leaves the empty string and nothing is done.
	 */
	private synchronized void displayImage() {
		String url = "";

		if (loadedURLs.size() > 0) {
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		if (!url.equals("")) {
			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);
			// A missing drawable or a slot that is not registered skips the update. An exception
			// while setting the background is ignored, and the relayout and redraw requests still
			// run.
			if (d != null) {
				if (img != null) {
					try {
						img.setBackgroundDrawable(d);
					} catch (Exception ex) {
					}
					img.forceLayout();
					// postInvalidate can be called from any thread and schedules a redraw so the
					// new background appears.
					postInvalidate();
					this.refreshDrawableState();
				}
			}

		}

	}

	/**
	 * Three label and value lines taken from CoreConstants.GANG_INFO. The label right margins
	 * differ (20, 21 and 38 px), which lines up the value boxes of different-width labels.
	 */
	private LinearLayout createUserIncomeStats(Context context) {
		LinearLayout userStats = new LinearLayout(context);
		userStats.setOrientation(LinearLayout.VERTICAL);
		userStats.setPadding(20, 6, 15, 3);
		userStats.setBackgroundResource(R.drawable.job_row_bg);

		LinearLayout totalIncome = new LinearLayout(context);
		totalIncome.setGravity(Gravity.CENTER_VERTICAL);

		TextView lblTotalIncome = new TextView(context);
		lblTotalIncome.setText("TOTAL INCOME");
		lblTotalIncome.setTypeface(Typefaces.REGULAR);
		lblTotalIncome.setTextSize(11);
		lblTotalIncome.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams lblTotalIncomeParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblTotalIncomeParams.setMargins(0, 0, 20, 0);
		totalIncome.addView(lblTotalIncome, lblTotalIncomeParams);

		TextView txtTotalIncome = new TextView(context);
		txtTotalIncome.setId(731);
		txtTotalIncome.setBackgroundResource(R.drawable.income_stats_bg);
		String income = Methods.getFormattedCash(CoreConstants.GANG_INFO.getIncome());
		txtTotalIncome.setText(income.replace("$", "$ "));
		txtTotalIncome.setTypeface(Typefaces.BOLD);
		txtTotalIncome.setTextSize(11);
		txtTotalIncome.setTextColor(Color.WHITE);
		txtTotalIncome.setPadding(10, 2, 10, 0);
		txtTotalIncome.setMaxLines(1);
		totalIncome.addView(txtTotalIncome, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout totalUpkeep = new LinearLayout(context);
		totalUpkeep.setGravity(Gravity.CENTER_VERTICAL);

		TextView lblTotalUpkeep = new TextView(context);
		lblTotalUpkeep.setText("TOTAL UPKEEP");
		lblTotalUpkeep.setTypeface(Typefaces.REGULAR);
		lblTotalUpkeep.setTextSize(11);
		lblTotalUpkeep.setTextColor(Color.rgb(164, 164, 164));

		LinearLayout.LayoutParams lblTotalUpkeepParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblTotalUpkeepParams.setMargins(0, 0, 21, 0);
		totalUpkeep.addView(lblTotalUpkeep, lblTotalUpkeepParams);

		TextView txtTotalUpkeep = new TextView(context);
		txtTotalUpkeep.setId(733);
		txtTotalUpkeep.setBackgroundResource(R.drawable.income_stats_bg);

		String upkeep = Methods.getFormattedCash(CoreConstants.GANG_INFO.getUpkeep());
		txtTotalUpkeep.setText(upkeep.replace("$", "$ "));
		txtTotalUpkeep.setTypeface(Typefaces.BOLD);
		txtTotalUpkeep.setTextSize(11);
		txtTotalUpkeep.setTextColor(Color.WHITE);
		txtTotalUpkeep.setPadding(10, 2, 10, 0);
		txtTotalUpkeep.setMaxLines(1);
		totalUpkeep.addView(txtTotalUpkeep, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout cashFlow = new LinearLayout(context);
		cashFlow.setGravity(Gravity.CENTER_VERTICAL);

		TextView lblCashFlow = new TextView(context);
		lblCashFlow.setText("CASH FLOW");

		lblCashFlow.setTypeface(Typefaces.REGULAR);
		lblCashFlow.setTextSize(11);
		lblCashFlow.setTextColor(Color.rgb(177, 212, 61));

		LinearLayout.LayoutParams lblCashFlowParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblCashFlowParams.setMargins(0, 0, 38, 0);
		cashFlow.addView(lblCashFlow, lblCashFlowParams);

		TextView txtCashFlow = new TextView(context);
		txtCashFlow.setId(732);
		txtCashFlow.setBackgroundResource(R.drawable.income_stats_bg);
		// Cash flow is income minus upkeep, so with income 500 and upkeep 800 the formatter gets
		// -300.
		String cashflowAmount = Methods.getFormattedCash(CoreConstants.GANG_INFO.getIncome() - CoreConstants.GANG_INFO.getUpkeep());
		txtCashFlow.setText(cashflowAmount.replace("$", "$ "));
		txtCashFlow.setTypeface(Typefaces.BOLD);
		txtCashFlow.setTextSize(11);
		txtCashFlow.setTextColor(Color.WHITE);
		txtCashFlow.setPadding(10, 2, 10, 0);
		txtCashFlow.setMaxLines(1);
		cashFlow.addView(txtCashFlow, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// One params object is shared by all three lines; they all use the same wrap-content size
		// and 2 px bottom margin.
		LinearLayout.LayoutParams paramsStats = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsStats.setMargins(0, 0, 0, 2);

		userStats.addView(totalIncome, paramsStats);
		userStats.addView(totalUpkeep, paramsStats);
		userStats.addView(cashFlow, paramsStats);

		return userStats;
	}
}
