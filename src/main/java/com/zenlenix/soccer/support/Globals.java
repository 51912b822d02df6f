package com.zenlenix.soccer.support;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;

import com.geniteam.roleplayinggame.model.InAppProduct;
import com.geniteam.roleplayinggame.model.Stage;
import com.playhaven.android.data.Purchase;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.FacebookFriends;
import com.zenlenix.soccer.activities.FactoryUpgrade;
import com.zenlenix.soccer.activities.Fight;
import com.zenlenix.soccer.activities.FightActions;
import com.zenlenix.soccer.activities.Godfather;
import com.zenlenix.soccer.activities.GodfatherNew;
import com.zenlenix.soccer.activities.Hitlist;
import com.zenlenix.soccer.activities.Jobs;
import com.zenlenix.soccer.activities.MyGang;
import com.zenlenix.soccer.activities.MyTeam;
import com.zenlenix.soccer.activities.News;
import com.zenlenix.soccer.activities.Properties;
import com.zenlenix.soccer.activities.ShoutOut;
import com.zenlenix.soccer.activities.Weapons;
import com.zenlenix.soccer.activities.WeaponsProduce;
import com.zenlenix.soccer.lite.UnityAdsHelper;

/**
 * Values the screens share while the app runs.
 */
public class Globals {
    /** The hub screen while it is open. */
    public static DashBoard dashBoardScreen;
    /** The device id the server keys the guest account by. */
    public static String appName = "";
    public static boolean tutorialMode;
    public static boolean showWeaponsHintNext;
    public static boolean showFightHintNext;
    public static boolean showGodfatherHintNext;
    public static boolean godfatherHintShown;
    /** Set to make every screen but the dashboard close when it resumes. */
    public static boolean returnToDashboard;
    /** Seconds before the next offer may be fetched (RPGParentActivity.scheduleOffer). */
    public static int offerDelay;
    public static int offerScreen;
    public static int adCallCount;
    public static int adFlag;
    /** The message of the last purchase applied. */
    public static String currentId = "";

    // The open screens that others close or call back (null while closed).
    public static Jobs jobsScreen;
    public static Weapons weaponsScreen;
    public static WeaponsProduce weaponsProduceScreen;
    public static FactoryUpgrade factoryUpgradeScreen;
    public static Properties propertiesScreen;
    public static Fight fightScreen;
    public static FightActions fightActionsScreen;
    public static Hitlist hitlistScreen;
    public static Godfather godfatherScreen;
    public static GodfatherNew godfatherNewScreen;
    public static MyGang myGangScreen;
    public static MyTeam myTeamScreen;
    public static News newsScreen;
    public static ShoutOut shoutOutScreen;
    public static FacebookFriends facebookFriendsScreen;
    public static boolean fightActionsOpen;
    public static boolean fightResultClosed;

    /** The package of the screens, to tell them apart by class name. */
    public static final String activityPackage = "com.zenlenix.soccer.activities";
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    // The store the build is published in.
    public static final int marketGoogle = 1;
    public static final int marketAmazon = 2;
    public static int currentMarket = marketGoogle;
    public static String marketUrlPrefix = "market://details?id=";
    public static String streetRacingMarketUrl = "market://details?id=com.zenlenix.streetracing";
    public static String facebookPageUrl = "https://m.facebook.com/zenlenix";
    // Ads in test mode only while the build state is the debug state.
    public static final int debugState = 1;
    public static int buildState = 0;
    public static UnityAdsHelper adsHelper;
    public static final int purchaseDisabledState = 0;
    public static int purchaseState = 1;

    // Purchases handed from the shop screens to the one that applies them.
    public static String purchaseCode = "";
    public static Purchase lastPurchase;
    public static InAppProduct playerModel;
    public static Stage selectedItem;
    public static int purchaseCounter;
    /** Jobs done since the last ad. */
    public static int jobsSinceAd;
    public static int countAV;
    public static int adCount;
    public static int adTimer;
    public static int adStep;

    /** The level bar's drawable the screens put on their progress bars. */
    public static Drawable levelProgressDrawable;
    /** The image of the item picked last, for ItemDialog. */
    public static Drawable panelDrawable;
    /** Opacity (0-255) of the tutorial arrows. */
    public static int arrowAlpha = 255;
    /** The offer cell the Godfather tutorial arrow points at. */
    public static View tutorialOfferCell;
    public static PowerManager.WakeLock wakeLock;
    public static String pendingText = "";

    // Tutorial and hint flags.
    public static boolean tutorialArrowShown;
    public static boolean tutorialBuyPending;
    public static boolean godfatherTutorialActive;
    public static boolean godfatherArrowShown;
    public static boolean hitlistArrowShown;
    public static boolean weaponHintShown;
    public static boolean showGuideArrow;
    public static boolean showHints = true;
    public static boolean hintsDisabled;
    public static boolean itemClicksDisabled;

    // State flags the screens pass on.
    public static boolean confirmEnabled = true;
    public static boolean confirmExit;
    public static boolean dialogShowing;
    public static boolean dataChanged;
    public static boolean itemsUpdated;
    public static boolean statsUpdated;
    public static boolean screenRefreshFlag;
    public static boolean fightWon;
    public static boolean flagQ;
    public static boolean flagS;
}
