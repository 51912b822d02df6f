/*
 * Builds a vertical layout that lists the player's properties from GameState.properties. The
 * constructor first splits the properties by type with loadLists. It then adds an income, upkeep
 * and cash-flow header sized to the screen width. After that it adds a section header and a grid
 * of property cells for factories (only when the player has factories), then undeveloped lots,
 * then developed places. The field nextIndex is a cursor into the current group's filtered list,
 * shared by both loops of addPropertyRows, so it is reset to 0 before each group. Each cell
 * carries its Property as its tag and uses the context as its click listener, so the context must
 * implement View.OnClickListener.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Property;
import com.geniteam.roleplayinggame.model.PropertyType;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ImageLoader;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PropertyListView extends LinearLayout
{
	/**
	 * Built from the application context, so it does not hold on to the hosting context.
	 */
	private ImageLoader imageLoader;
	private List<Property> undevelopedProperties;
	private List<Property> developedProperties;
	private List<Property> factoryProperties;
	/**
	 * Index of the next property cell to create within the list being laid out; it only grows
	 * during one addPropertyRows call.
	 */
	private int nextIndex;
	private final Handler handler=new Handler();
	private volatile boolean recycled=false;

	public PropertyListView(Context context) throws ClassNotFoundException
	{
		super(context);
		imageLoader=new ImageLoader(context.getApplicationContext());
		this.setOrientation(LinearLayout.VERTICAL);
		// Must run before any addPropertyRows call, which reads the three lists it fills.
		loadLists();
		RelativeLayout lblIncomeStatsList=createStatsHeader(context);
		LinearLayout.LayoutParams params;
		// Narrow screens get a 420 dip header instead of 458 dip. The threshold compares
		// ScreenSize.screenWidth in pixels with 458 dip converted to pixels.
		if(ScreenSize.screenWidth<UiUtils.dipToPx(458, context))
		  params=new LinearLayout.LayoutParams(UiUtils.dipToPx(420, context), UiUtils.dipToPx(65, context));
		else
		{
		  params=new LinearLayout.LayoutParams(UiUtils.dipToPx(458, context), UiUtils.dipToPx(65, context));
		}
				// These margins are raw pixels, 3 above and 5 below, not dip.
				params.setMargins(0, 3, 0, 5);
		params.gravity=Gravity.CENTER_HORIZONTAL;
		this.addView(lblIncomeStatsList, params);
				// The factories section and its header appear only when the player owns factories.
				if(GameState.player.hasFactories())
		{
			View v=createSectionHeader(context, "Factories Lots");
			this.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Resetting the cursor is required because addPropertyRows indexes the filtered list
			// of the group it is given, starting from nextIndex.
			nextIndex=0;
			addPropertyRows(context, factoryProperties);
		}

		View t=createSectionHeader(context, "Undeveloped Lots");
		this.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		nextIndex=0;
		addPropertyRows(context, undevelopedProperties);

		View v=createSectionHeader(context, "Developed Places");
		LinearLayout.LayoutParams firstParams=
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The developed section header gets a 3 pixel top gap that the other section headers do
		// not get.
		firstParams.setMargins(0, 3,0,0);
		this.addView(v, firstParams);
		nextIndex=0;
		addPropertyRows(context, developedProperties);
	}
	/**
	 * Inflates one grid cell for a property and fills it in. Factory cells show only an image and
	 * a localized name. Other cells show an availability background, an optional hint arrow, the
	 * image, the name, the income, the price and the count. Every cell is tagged with its
	 * Property, and the context handles clicks on it.
	 */
	private LinearLayout createPropertyView(Context context, final Property item)
	{
		LayoutInflater inflater=(LayoutInflater)context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout  linearLayout;
		if(item.getType()==PropertyType.FACTORIES)
		{
			linearLayout=(LinearLayout)
							inflater.inflate(R.layout.property_produce_weapon_layout, null);			ImageView imageView=(ImageView)linearLayout.findViewById(R.id.imgproperty);
			imageView.setBackgroundResource(R.drawable.loading_properties);
			loadImage(item.getImageUrl(), imageView);
			TextView propertyText=(TextView) linearLayout.findViewById(R.id.txtPropertyName);
			// Names are matched exactly and case-sensitively; a factory whose name matches none of
			// these four keeps the text from the layout.
			if(item.getName().equals("Amour Factory"))
				propertyText.setText(context.getString(R.string.msg_armour_factory));
			else if(item.getName().equals("Private Zoo"))
				propertyText.setText(context.getString(R.string.msg_private_zoo));
			else if(item.getName().equals("Car Factory"))
				propertyText.setText(context.getString(R.string.msg_car_factory));
			else if(item.getName().equals("Weapon Depot"))
				propertyText.setText(context.getString(R.string.msg_weapons_depot));
		}
		else
		{			
			linearLayout=(LinearLayout)
                      inflater.inflate(R.layout.property_item_layout, null);
			
			
			// Properties that are not available get the inactive background but are still shown
			// when the player owns some, as filtered in addPropertyRows.
			if(!item.isAvailable())
			   linearLayout.setBackgroundResource(R.drawable.weapons_bg_inactive);
			else
				linearLayout.setBackgroundResource(R.drawable.weapons_bg);
			// The hint arrow is considered only while the player owns no factories.
			if(!GameState.player.hasFactories())
			{
				// Point an arrow at the cheapest available undeveloped lot
				Property least = null;
				// The starting value acts as an upper bound, so a lot priced at or above it is
				// never picked. The strict less-than keeps the earliest of equally cheap lots.
				// With prices 300, 200 and 200, the first lot priced 200 wins.
				double lowest = 1000000000000000L;
				// The scan covers all of GameState.properties, not only the current group, and it
				// is repeated for every non-factory cell.
				for(int i = 0; i < GameState.properties.size(); i++)
					if(GameState.properties.get(i).isAvailable() && GameState.properties.get(i).getPrice() < lowest && GameState.properties.get(i).getType()==PropertyType.UNDEVELOPED)
					{
						lowest = GameState.properties.get(i).getPrice();
						least = GameState.properties.get(i);
					}
				// The check compares references, so only the exact Property instance found
				// cheapest gets the arrow. If no lot qualifies, least stays null and no cell
				// matches.
				if(least == item)
				{			
					Animation leftrightAnim = null;
					leftrightAnim = AnimationUtils.loadAnimation(context, R.anim.shake_right_left);
					// Each shake cycle lasts 10000 ms.
					leftrightAnim.setDuration(10000);
					// The arrow keeps shaking for as long as the view lives.
					leftrightAnim.setRepeatCount(Animation.INFINITE);
					ImageView mArrowBuyProperty = (ImageView)linearLayout.findViewById(R.id.ArrowBuyProperty);
					mArrowBuyProperty.setVisibility(View.VISIBLE);
					mArrowBuyProperty.setAlpha(Globals.arrowAlpha);					
					mArrowBuyProperty.startAnimation(leftrightAnim);
				}			
			}
						ImageView imageView=(ImageView)linearLayout.findViewById(R.id.imgproperty);
			imageView.setBackgroundResource(R.drawable.loading_properties);
			loadImage(item.getImageUrl(), imageView);
			TextView propertyText=(TextView) linearLayout.findViewById(R.id.txtPropertyName);			propertyText.setText(item.getName());			propertyText.setTypeface(Fonts.regular);

			TextView incomeText=(TextView) linearLayout.findViewById(R.id.lblIncome);
			incomeText.setTypeface(Fonts.regular);
			TextView incomePercentageText=(TextView) linearLayout.findViewById(R.id.txtIncome);
			// Every non-factory cell's income view gets the same id, 742.
			int idNew=742;
			// The dollar sign is kept but preceded by a space, while the price below drops it
			// entirely.
			incomePercentageText.setId(idNew);			incomePercentageText.setText(GameUtils.formatCurrency(item.getIncome()).replace("$", " $"));
			incomePercentageText.setTypeface(Fonts.regular);
			
						TextView priceText=(TextView) linearLayout.findViewById(R.id.txtPropertyPrice);
			// The price and count view ids derive from the property id. A property with id 7 gets
			// price view id 1507 and count view id 507.
			idNew=(int)(1500+item.getId());
			priceText.setId(idNew);			priceText.setText(GameUtils.formatCurrency(item.getPrice()).replace("$", ""));		
			priceText.setTypeface(Fonts.regular);


			TextView countLabelText=(TextView) linearLayout.findViewById(R.id.lblCount);
			countLabelText.setTypeface(Fonts.regular);
			TextView countText=(TextView) linearLayout.findViewById(R.id.txtCount);
			idNew=(int)(500+item.getId());
			countText.setId(idNew);
			countText.setText("" + item.getCount());
			countText.setTypeface(Fonts.regular);

		}
		// All cells share id 499, so a click handler tells them apart by the Property stored in
		// the tag.
		linearLayout.setId(499);
		linearLayout.setTag(item);
		linearLayout.setOnClickListener((OnClickListener) context);
		return linearLayout;
	}

	/**
	 * The left padding of 25 is in pixels. The text size of 13 uses the TextView default unit,
	 * scaled pixels.
	 */
	private LinearLayout createSectionHeader(Context context, String text)
	{
		LinearLayout linearLayout=new LinearLayout(context);
		linearLayout.setBackgroundResource(R.drawable.subheading_bg);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setPadding(25, 0, 0, 0);
		TextView propertyText=new TextView(context);
		propertyText.setText(text);
		propertyText.setTypeface(Fonts.bold);
		propertyText.setTextSize(13);
		propertyText.setTextColor(Color.BLACK);
		linearLayout.addView(propertyText, new LinearLayout.
                             LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                             ViewGroup.LayoutParams.WRAP_CONTENT));
		return linearLayout;
	}
	/**
	 * Fills the stats header from the player's current totals. Cash flow is income minus upkeep,
	 * so income 500 with upkeep 200 shows 300. The three value views get ids 731, 732 and 733.
	 */
	private RelativeLayout createStatsHeader(Context context)
	{
		RelativeLayout header =
            (RelativeLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.income_stats_layout, null);
		TextView lblTotalIncome = ((TextView)header.findViewById(R.id.lblTotalIncome));
		lblTotalIncome.setTypeface(Fonts.regular);
		TextView valueView = (TextView)header.findViewById(R.id.txtTotalIncome);
		valueView.setId(731);
		valueView.setText(GameUtils.formatCurrency(GameState.player.totalIncome()).replace("$", "$ "));
		valueView.setTypeface(Fonts.bold);
		lblTotalIncome = ((TextView)header.findViewById(R.id.lblCashFlow));
		lblTotalIncome.setTypeface(Fonts.regular);
		valueView = (TextView)header.findViewById(R.id.txtCashFlow);
		valueView.setId(732);
		valueView.setText(GameUtils.formatCurrency(GameState.player.totalIncome() - GameState.player.totalUpkeep()).replace("$", "$ "));
		valueView.setTypeface(Fonts.bold);
		lblTotalIncome = ((TextView)header.findViewById(R.id.lblTotalUpkeep));
		lblTotalIncome.setTypeface(Fonts.regular);
		valueView = (TextView)header.findViewById(R.id.txtTotalUpkeep);
		valueView.setId(733);
		valueView.setText(GameUtils.formatCurrency(GameState.player.totalUpkeep()).replace("$", "$ "));
		valueView.setTypeface(Fonts.bold);
		return header;
	}

	/**
	 * Lays out the given properties in rows of equal-sized cells. The column count is the screen
	 * width divided by 110 dip in pixels. For example, a 720 pixel screen with 110 dip equal to
	 * 220 pixels gives 3 columns. Eight shown properties then make two full rows and a last row of
	 * 2. A column count of at least one is assumed for the divisions. Cells are taken from the
	 * filtered list starting at nextIndex.
	 */
	private void addPropertyRows(Context context, List<Property> properties)
	{
		ArrayList shownProperties=new ArrayList();

		for(int i = 0; i < properties.size(); i++) {
			Property property = properties.get(i);
			// Only properties that can be bought or that the player already owns are shown.
			if(property.isAvailable() || property.getCount() > 0)
				shownProperties.add(properties.get(i));
		}
	
		
		final int CELL_WIDTH  = 110;
		final int MARGIN = 9;
		int maxColumnCount =ScreenSize.screenWidth/UiUtils.dipToPx(CELL_WIDTH, context) ;
		int rowCount   = (shownProperties.size()/maxColumnCount) ;
		int colCount   = maxColumnCount;
		
		for(int row = 0; row < rowCount; row++)
		{
			LinearLayout linearLayout=new LinearLayout(context);
			for(int hor = 0; hor < colCount; hor++)
			{
				LinearLayout propertyView =createPropertyView(context, (Property)shownProperties.get(nextIndex));
				// Each cell is 93 by 162 dip with 9 dip margins on the left and right.
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(UiUtils.dipToPx(93, context),UiUtils.dipToPx(162, context));				 layoutParams.setMargins(UiUtils.dipToPx(MARGIN, context), 0,UiUtils.dipToPx(MARGIN, context), 0);
				linearLayout.addView(propertyView, layoutParams);
				nextIndex++;
			}
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Row margins are raw pixels: 10 on the left, 5 on top and 10 below.
			layoutParams.setMargins( 10 , 5 ,0,10);			this.addView(linearLayout, layoutParams);
		}
		
		// Properties left over after the full rows go into one shorter final row; when the count
		// divides evenly, none is added.
		int remaining = shownProperties.size() % maxColumnCount;
		
		if(remaining > 0)
		{
			LinearLayout linearLayout=new LinearLayout(context);
			for(int hor = 0; hor < remaining; hor++)
			{				
				LinearLayout propertyView =createPropertyView(context, (Property)shownProperties.get(nextIndex));
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(UiUtils.dipToPx(93, context),UiUtils.dipToPx(162, context));
				layoutParams.setMargins(UiUtils.dipToPx(MARGIN, context), 0,UiUtils.dipToPx(MARGIN, context), 0);
				linearLayout.addView(propertyView, layoutParams);	
				nextIndex++;
			}
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins( 10 , 5 ,0,10);			this.addView(linearLayout, layoutParams);
		}
	}

	/**
	 * Any exception from the loader is swallowed, so a failed load leaves the cell with the
	 * placeholder background set before the call.
	 */
	private void loadImage(String url, final ImageView dest) {				try
				{
					imageLoader.displayImage(url, dest);
				}
				catch(Exception ex)
				{
				}								
				
		
	}
	
	/**
	 * Splits GameState.properties by type and keeps their order. Properties of any other type go
	 * into none of the lists and are never shown.
	 */
	private void loadLists()
	{
		undevelopedProperties=new ArrayList<Property>();
		developedProperties=new ArrayList<Property>();
		factoryProperties=new ArrayList<Property>();
		for(int i=0;i<GameState.properties.size();i++)
		{
			if(GameState.properties.get(i).getType()==PropertyType.UNDEVELOPED)
				undevelopedProperties.add(GameState.properties.get(i));
			else if(GameState.properties.get(i).getType()==PropertyType.DEVELOPED)
				developedProperties.add(GameState.properties.get(i));
			else if(GameState.properties.get(i).getType()==PropertyType.FACTORIES)
		       factoryProperties.add(GameState.properties.get(i));
		}
	}
	
	/**
	 * Sets the recycled flag and requests a garbage collection.
	 */
	public void recycle()
	{
        recycled=true;
		System.gc();
	}
}
