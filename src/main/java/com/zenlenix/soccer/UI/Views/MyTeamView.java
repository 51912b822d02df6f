/*
 * Lays out a team as four centered rows of shirt boxes (goalkeepers, defenders, midfielders,
 * forwards), then fetches shirt images in the background. Building a box for a real player queues
 * a PlayerShirts entry in imageViews. After all rows exist, loadImages starts one thread that
 * loads those URLs in order and records each result in drawables and loadedURLs. For each result
 * it posts a task through imageHandler, and that task calls displayImage on the thread that built
 * the view.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bl.ImageLoader;
import com.geniteam.roleplayinggame.bo.PlayerInfo;
import com.geniteam.roleplayinggame.bo.PlayerShirts;
import com.geniteam.roleplayinggame.exception.GWException;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.zenlenix.soccer.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyTeamView extends LinearLayout
{
	private HashMap<String, Drawable> drawables;
	private List<PlayerShirts> imageViews;
	private List<String> loadedURLs;
	int playerNumber = 1;
	/**
	 * Created during construction, so posted tasks run on the constructing thread's looper.
	 */
	private final Handler imageHandler = new Handler();
	private ImageView playershirt = null;

	final Runnable displayUI = new Runnable()
	{
		public void run()
		{
			displayImage();
		}
	};

	public MyTeamView(Context context, HashMap<String, List<PlayerInfo>> team)
	{
		super(context);

		this.drawables = new HashMap<String, Drawable>();

		this.imageViews = new ArrayList<PlayerShirts>();

		this.loadedURLs = new ArrayList<String>();

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		if (team != null)
		{
			// Each of the four keys must map to a non-null list, because addPlayersRow calls
			// size() on it. An empty list yields placeholder boxes instead.
			List<PlayerInfo> goalKeepers = team.get("goalKeepers");
			int size = Formation.GOAL_KEEPERS;
			addPlayersRow(context, goalKeepers, size);

			List<PlayerInfo> defenders = team.get("defenders");
			size = Formation.DEFENDERS;
			addPlayersRow(context, defenders, size);

			List<PlayerInfo> midFielders = team.get("midfielders");
			size = Formation.MID_FIELDERS;
			addPlayersRow(context, midFielders, size);

			List<PlayerInfo> forwards = team.get("forwards");
			size = Formation.FORWARDS;
			addPlayersRow(context, forwards, size);

			// Starts only after every row is built, so imageViews is complete before the loader
			// thread iterates it.
			loadImages();
		}

	}

	private void addPlayersRow(Context context, List<PlayerInfo> goalKeepers, int size)
	{
		LinearLayout playersRow = new LinearLayout(context);
		playersRow.setOrientation(LinearLayout.HORIZONTAL);
		playersRow.setGravity(Gravity.CENTER_HORIZONTAL);

		// An empty list is replaced by that row's Formation count; an empty defenders list, for
		// example, gives 4 empty boxes.
		int loopLength = goalKeepers.size();
		if (loopLength == 0)
		{
			loopLength = size;
		}

		// Rows of 1 or 3 use 130 pixel boxes; any other count, 4 included, uses 118.
		int boxWidth = 118;
		if (loopLength == 4)
		{
			boxWidth = 118;
		}
		else if (loopLength == 3)
		{
			boxWidth = 130;
		}
		else if (loopLength == 1)
		{
			boxWidth = 130;
		}

		for (int i = 0; i < loopLength; i++)
		{
			LinearLayout playerBox;

			if (goalKeepers.size() == 0)
			{
				playerBox = createPlayerBox(context, null, boxWidth);
			}
			else
			{
				playerBox = createPlayerBox(context, goalKeepers.get(i), boxWidth);
			}

			playersRow.addView(playerBox, new LinearLayout.LayoutParams(boxWidth, LayoutParams.WRAP_CONTENT));
		}

		LinearLayout.LayoutParams playersRowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		playersRowParams.setMargins(0, 3, 0, 10);

		addView(playersRow, playersRowParams);
	}

	private LinearLayout createPlayerBox(Context context, PlayerInfo player, int width)
	{
		LinearLayout playerBox = new LinearLayout(context);
		playerBox.setOrientation(LinearLayout.VERTICAL);
		playerBox.setGravity(Gravity.CENTER_HORIZONTAL);
		// Post-increment: the first box gets id 1001 and leaves playerNumber at 2, so its shirt
		// gets 502. The next box is 1002 with shirt 503.
		playerBox.setId(playerNumber++ + 1000);
		// Placeholders get a null tag but keep the click listener, so the host receives clicks
		// with a null PlayerInfo.
		playerBox.setTag(player);
		playerBox.setOnClickListener((OnClickListener) context);

		ImageView imgShirt = new ImageView(context);
		imgShirt.setId(playerNumber + 500);
		imgShirt.setBackgroundResource(R.drawable.player_shirt);
		playerBox.addView(imgShirt, new LinearLayout.LayoutParams(84, 64));

		TextView txtPlayerName = new TextView(context);
		txtPlayerName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtPlayerName.setTextSize(10.0f);
		txtPlayerName.setTextColor(Color.BLACK);
		txtPlayerName.setGravity(Gravity.CENTER_VERTICAL);
		txtPlayerName.setPadding(5, 0, 5, 0);
		txtPlayerName.setMaxLines(1);
		txtPlayerName.setEllipsize(TextUtils.TruncateAt.END);
		txtPlayerName.setMaxWidth(width);

		// Only real players get a name background, text and a queued download; placeholders keep
		// the default player_shirt image.
		if (player != null)
		{
			txtPlayerName.setBackgroundResource(R.drawable.player_name_bg);
			txtPlayerName.setText(player.getName());

			PlayerShirts shirt = new PlayerShirts();
			shirt.setId(player.getId());
			shirt.setImageURL(player.getImageUrl());
			shirt.setImageView(imgShirt);

			imageViews.add(shirt);

		}
		LinearLayout.LayoutParams txtPlayerNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtPlayerNameParams.setMargins(0, 3, 0, 0);
		playerBox.addView(txtPlayerName, txtPlayerNameParams);

		return playerBox;
	}

	private void loadImages()
	{

		Thread loader = new Thread()
		{
			@Override
			public void run()
			{
				Drawable drawable = null;
				Iterator<PlayerShirts> iterate = imageViews.iterator();
				while (iterate.hasNext())
				{
					PlayerShirts shirt = (PlayerShirts) iterate.next();

					String url = shirt.getImageURL();

					try
					{
						drawable = ImageLoader.load(url);

						synchronized (MyTeamView.this)
						{
							drawables.put(url, drawable);

							loadedURLs.add(url);
						}

						final ImageView shirtImage = shirt.getImage();

						// One task is posted per successful load, in the same order URLs are
						// appended. The nth task therefore pops the nth URL and pairs it with its
						// own shirt. A GWException skips both the append and the post, which keeps
						// the pairing aligned.
						imageHandler.post(new Runnable()
						{
							public void run()
							{
								playershirt = shirtImage;
								displayImage();
							}
						});
					}
					catch (GWException e)
					{
					}
				}
			}
		};
		loader.start();

	}

	private synchronized void displayImage()
	{
		String url = "";
		ImageView img = playershirt;

		if (loadedURLs.size() > 0)
		{
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}

		if (!url.equals(""))
		{
			Drawable drawable = drawables.get(url);

			// A null drawable or a missing target leaves the default shirt in place.
			if ((drawable != null) && (img != null))
			{
				try
				{
					img.setBackgroundDrawable(drawable);
				}
				catch (Exception e)
				{

				}

				img.forceLayout();
				MyTeamView.this.postInvalidate();
				refreshDrawableState();
			}
		}
	}

	protected class Formation
	{
		/**
		 * Placeholder counts for an empty line, giving a 1-4-3-3 layout.
		 */
		public static final int GOAL_KEEPERS = 1;
		public static final int DEFENDERS = 4;
		public static final int MID_FIELDERS = 3;
		public static final int FORWARDS = 3;
	}
}
