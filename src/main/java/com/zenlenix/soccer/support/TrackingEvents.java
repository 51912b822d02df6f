/*
 * Each value is the literal text of an event, so editing a value renames that event. Most take the
 * form Area, Action or Area, Action, Detail, and the tutorial group uses StepN: Action. The fields
 * are not final, so an assignment at runtime changes the name for every later reader.
 */
package com.zenlenix.soccer.support;

/**
 * Names of the tracked analytics events.
 *
 */
public class TrackingEvents {
	/**
	 * Sign-in and account-creation outcomes; each action has a Success and a Failure value that
	 * differ only after the comma.
	 */
	public static String loginSuccess									= "Login, Success";
	public static String loginFailure									= "Login, Failure";
	public static String registrationSuccess							= "Registration, Success";
	public static String registrationFailure							= "Registration, Failure";
	/**
	 * Single-word value with no area prefix.
	 */
	public static String logout											= "Logout";
	/**
	 * Four back-navigation names that are separate strings, differing even in letter case.
	 */
	public static String back											= "Back";
	public static String menuBack										= "MBack";
	public static String backButton										= "back button";
	public static String topBack										= "TopBack";
	/**
	 * Outcome pair for the step before registration, in the same Success and Failure form.
	 */
	public static String preRegistrationSuccess							= "PreRegistration, Success";
	public static String preRegistrationFailure							= "PreRegistration, Failure";
	/**
	 * Presses on the Login and ForgetPwd screens, named area first and control second.
	 */
	public static String loginLogin										= "Login, login";
	public static String loginForgetPwd									= "Login, forgetPwd";
	public static String forgetPwdSend									= "ForgetPwd, Send";
	public static String registrationNext								= "Registration, Next";
	/**
	 * Tutorial entries run from Step1 to Step11 with several actions per step. The spacing around
	 * the colon varies, as in Step5:Recruit and Step 11: Training Success, and that spacing is
	 * part of each name.
	 */
	public static String tutorialStart									= "Tutorial Start";
	public static String step1Jobs										= "Step1: Jobs";
	public static String step1DoJob										= "Step1: Do Job";
	public static String step2Weapons									= "Step2: Weapons";
	public static String step2TapWeapon									= "Step2: Tap Weapon";
	public static String step2BuyWeapon									= "Step2: Buy Weapon";
	public static String step3Properties								= "Step3: Properties";
	public static String step3TapProperty								= "Step3:Tap Property";
	public static String step3BuyProperty								= "Step3: Buy Property";
	public static String step4Fight										= "Step4: Fight";
	public static String step4TapFight									= "Step4: Tap Fight";
	public static String step4FightResult								= "Step4: Fight Result";
	public static String step5Recruit									= "Step5:Recruit";
	public static String step5TapInvite									= "Step5:Tap Invite";
	public static String step5InviteSuccess								= "Step5: Invite Success";
	public static String step6Hitlist									= "Step6: Hitlist";
	public static String step6Attack									= "Step6: Attack";
	public static String step6AttackResult								= "Step6: Attack Result";
	public static String step7Godfather									= "Step7: Godfather";
	public static String step8HealthRefill								= "Step8: Health Refill";
	public static String step8HealthRefillSuccess						= "Step8: HealthRefill Success";
	public static String step9Profile									= "Step9: Profile";
	public static String step9Runner									= "Step9:Runner";
	public static String step9Wrestler									= "Step9: Wrestler";
	public static String step9Fighter									= "Step9:Fighter";
	public static String step9ProfileSuccess							= "Step9: Profile Success";
	public static String step10Register									= "Step10:Register";
	public static String step10RegistrationSuccess						= "Step10: Registration Success";
	public static String step11Training									= "Step11: Training";
	public static String step11TapTrain									= "Step11: Tap Train";
	public static String step11TrainingSuccess							= "Step 11: Training Success";
	/**
	 * One entry for each dashboard destination, each prefixed Dashboard and a comma.
	 */
	public static String dashboardJobs									= "Dashboard, Jobs";
	public static String dashboardWeapons								= "Dashboard, Weapons";
	public static String dashboardFight									= "Dashboard, Fight";
	public static String dashboardProperties							= "Dashboard, Properties";
	public static String dashboardHitlist								= "Dashboard, Hitlist";
	public static String dashboardInvitations							= "Dashboard, Invitations";
	public static String dashboardWatchlist								= "Dashboard, Watchlist";
	public static String dashboardGodfather								= "Dashboard, Godfather";
	public static String dashboardDoctor								= "Dashboard, Doctor";
	public static String dashboardBank									= "Dashboard, Bank";
	public static String dashboardLeaderboard							= "Dashboard, Leaderboard";
	public static String dashboardNews									= "Dashboard, News";
	public static String dashboardMyWall								= "Dashboard, My Wall";
	public static String dashboardOptions								= "Dashboard, Options";
	public static String dashboardShoutOut								= "Dashboard, ShoutOut";
	public static String dashboardUnderworld							= "Dashboard, Underworld";
	public static String dashboardChallenges							= "Dashboard, Challenges";
	public static String dashboardFbLike								= "Dashboard, FBLike";
	/**
	 * Carries no comma-separated area, unlike the dashboard entries above.
	 */
	public static String fbLikeButtons									= "FB Like Buttons";
	/**
	 * Per-screen action names begin here, with the area before the comma and the action after it.
	 */
	public static String jobPerformJob									= "Job, PerformJob";
	public static String weaponBuy										= "Weapon, Buy";
	public static String weaponSell										= "Weapon, Sell";
	public static String weaponFwInstall								= "Weapon, FWInstall";
	public static String weaponSave										= "Weapon, Save";
	/**
	 * Fight screen actions, including three-part names for the result.
	 */
	public static String fightGangLoadIssue								= "Fight, GangLoadIssue";
	public static String fightAdd2hl									= "Fight, Add2HL";
	public static String fightPunch										= "Fight, Punch";
	public static String fightFight										= "Fight, Fight";
	public static String fightResultOk									= "Fight, Result, OK";
	public static String fightResultGetPowerUp							= "Fight, Result, GetPowerUp";
	public static String fightEnablePowerUp								= "Fight, EnablePowerUp";
	public static String fightDisablePowerUp							= "Fight, DisablePowerUp";
	public static String fightSave										= "Fight, Save";
	public static String fightPowerUpOrder								= "Fight, PowerUpOrder";
	public static String fightPowerUpHide								= "Fight, PowerUpHide";
	/**
	 * Three-part names for FactoryDialog: the dialog, then the section, then the button.
	 */
	public static String factoryDialogFirstTimeOk						= "FactoryDialog, FirstTime, OK";
	public static String factoryDialogPlaceOrder						= "FactoryDialog, PlaceOrder";
	public static String factoryDialogOrderComplete						= "FactoryDialog, OrderComplete";
	public static String factoryDialogGetMoreBuy						= "FactoryDialog, GetMore, Buy";
	public static String factoryDialogGetMoreRemaining					= "FactoryDialog, GetMore, Remaing";
	public static String factoryDialogGetMoreFinish						= "FactoryDialog, GetMore, Finish";
	public static String factoryDialogUpgradeOk							= "FactoryDialog, Upgrade, ok";
	public static String factoryDialogUpgradeLater						= "FactoryDialog, Upgrade, Later";
	/**
	 * Property screen actions.
	 */
	public static String propertiesZooLifeInstall						= "Properties, ZooLifeInstall";
	public static String propertiesBuy									= "Properties, Buy";
	public static String propertiesSell									= "Properties, Sell";
	public static String propertiesSave									= "Properties, Save";
	/**
	 * Level-up sharing and skill-point upgrade actions.
	 */
	public static String levelUpFb										= "LevelUp, FB";
	public static String levelUpTweet									= "LevelUp, Tweet";
	public static String levelUpUpgradeSkillPoints						= "LevelUp, Upgrade, SKillPoints";
	/**
	 * Hitlist and invitation actions; the invitation group has single and All forms.
	 */
	public static String hitlistEmpty									= "Hitlist, Empty";
	public static String hitlistAttack									= "Hitlist, Attack";
	public static String invitationAccept								= "Invitation, Accept";
	public static String invitationReject								= "Invitation, Reject";
	public static String invitationAcceptAll							= "Invitation, AcceptAll";
	public static String invitationRejectAll							= "Invitation, RejectAll";
	/**
	 * One WatchList entry for adding, then a WatchList, Action, X value for each item of its
	 * action set.
	 */
	public static String watchListAdd									= "WatchList, Add";
	public static String watchListActionDetails							= "WatchList, Action, Details";
	public static String watchListActionRemove							= "WatchList, Action, Remove";
	public static String watchListActionMessage							= "WatchList, Action, Message";
	public static String watchListActionAdd2hl							= "WatchList, Action, Add2HL";
	public static String watchListActionPunch							= "WatchList, Action, Punch";
	public static String watchListActionFight							= "WatchList, Action, Fight";
	public static String watchListActionChallenge						= "WatchList, Action, Challenge";
	public static String watchListActionSuicide							= "WatchList, Action, Suicide";
	public static String watchListActionTransferRp						= "WatchList, Action, TransferRP";
	/**
	 * GodFather sections; the power-up buy value ends in the literal word Name.
	 */
	public static String godFatherOffers								= "GodFather, Offers";
	public static String godFatherPowerUpBuyName						= "GodFather, PowerUp, Buy, Name";
	public static String godFatherBlackMarket							= "GodFather, BlackMarket";
	public static String godFatherPromos								= "GodFather, Promos";
	/**
	 * MDDialog variants, one each for RP, energy, stamina and health.
	 */
	public static String mdDialogNotEnoughRp							= "MDDialog, NotEnoughRP";
	public static String mdDialogNotEnoughEnergy						= "MDDialog, NotEnoughEnergy";
	public static String mdDialogNotEnoughStamina						= "MDDialog, NotEnoughStamina";
	public static String mdDialogNotEnoughHealth						= "MDDialog, NotEnoughHealth";
	/**
	 * Doctor, bank and leaderboard actions.
	 */
	public static String doctorRefill									= "Doctor, Refill";
	public static String doctorNoThanks									= "Doctor, NoThanks";
	public static String bankWithDraw									= "Bank, WithDraw";
	public static String bankDeposit									= "Bank, Deposit";
	public static String bankDepositAll									= "Bank, DepositAll";
	public static String leaderboardTabs								= "Leaderboard, Tabs";
	/**
	 * News feed actions.
	 */
	public static String newsView										= "News, View";
	public static String newsFightback									= "News, Fightback";
	public static String newsHitlist									= "News, Hitlist";
	public static String newsPunch										= "News, Punch";
	public static String newsShoutout									= "News, Shoutout";
	/**
	 * Wall and options actions; Options alone has no action part.
	 */
	public static String myWallReply									= "MyWall, Reply";
	public static String myWallDelete									= "MyWall, Delete";
	public static String options										= "Options";
	public static String optionsSave									= "Options, Save";
	/**
	 * Shout-out actions, followed by the Underworld versions with an extra area prefix.
	 */
	public static String shoutOutRefresh								= "ShoutOut, Refresh";
	public static String shoutOutShout									= "ShoutOut, Shout";
	public static String shoutOutShoutOut								= "ShoutOut, Shout, ShoutOut";
	public static String shoutOutAdminMessageClick						= "ShoutOut, AdminMessage, Click";
	public static String underworldShoutOutShout						= "Underworld, ShoutOut, Shout";
	public static String underworldShoutOutRefresh						= "Underworld, ShoutOut, Refresh";
	public static String underworldJoin									= "Underworld, Join";
	/**
	 * Challenges and in-app purchase actions, the latter ending in a Success and Failure pair.
	 */
	public static String challengesSupport								= "Challenges, Support";
	public static String inAppBuy										= "InApp, Buy";
	public static String inAppPurchaseSuccess							= "InApp, Purchase, Success";
	public static String inAppPurchaseFailure							= "InApp, Purchase, Failure";
	
	/**
	 * The last six values have a different shape: plain labels, or a Success and Failure pair
	 * without an area, instead of Area, Action.
	 */
	public static String currentScreenName								= "Current Screen Name";
	public static String purchasePaidItemSuccess						= "Purchase Paid Item, Success";
	public static String purchasePaidItemFailure						= "Purchase Paid Item, Failure";
	public static String itemId											= "Item ID";
	public static String purchaseItem									= "Purchase Item";
	public static String itemCategory									= "Item Category";
}
