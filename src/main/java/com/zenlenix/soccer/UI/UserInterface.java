package com.zenlenix.soccer.UI;

/**
 * One int per screen or dialog for a given resolution. UIManager hands out a single shared
 * instance, so adding a getter here means adding it to every implementing class.
 */
public interface UserInterface {
	
	/* Properties for Splash screen */
	public int getSplashScreen();
	/* Properties for Splash screen */

	/* Properties for Register Screen */
	public int getRegisterationScreen();
	/* Properties for Register Screen */
	
	/* Properties for MyTeam Screen*/
	public int getMyTeamScreen();
	/* Properties For MyTeam Screen */
	
	/* Properties for MyWall Screen*/
	public int getMyWallScreen();
	/* Properties For MyWall Screen */
	
	/* Properties for Invitations Screen*/
	public int getInvitationsScreen();
	/* Properties For Invitations Screen */
	
	/* Properties for Jobs Screen*/
	public int getJobsScreen();
	/* Properties For Jobs Screen */
	
	/* Properties for Proprties Screen*/
	public int getPropertiesScreen();
	/* Properties For Properties Screen */
	
	/* Properties for Weapons Screen*/
	public int getWeaponsScreen();
	/* Properties For Weapons Screen */
	
	/* Properties for Players Screen*/
	public int getPlayersScreen();
	/* Properties For Players Screen */
	
	/* Properties for Bank Screen*/
	public int getBankScreen();
	/* Properties For Bank Screen */
	
	/* Properties for Fight Screen*/
	public int getFightScreen();
	/* Properties For Fight Screen */
	
	/* Properties for FightAction Screen*/
	public int getFightActionScreen();
	/* Properties For FightAction Screen */
	
	/* Properties for FightResult Screen*/
	public int getFightResultScreen();
	/* Properties For FightResult Screen */
	
	/* Properties for Godfather Screen*/
	public int getGodfatherScreen();
	/* Properties For Godfather Screen */
	
	/* Properties for Recruit Screen*/
	public int getRecruitScreen();
	/* Properties For Recruit Screen */
	
	/* Properties for Options Screen*/
	public int getOptionsScreen();
	/* Properties For Options Screen */
	
	/* Properties for News Screen*/
	public int getNewsScreen();
	/* Properties For News Screen */
	
	/* Properties for AddsDialog Screen*/
	public int getAddsDialog();
	/* Properties For AddsDialog Screen */
	
	/* Properties for MyGang Screen*/
	public int getMyGangScreen();
	/* Properties For MyGang Screen */
	
	public int getTJFAppNotifierDisplay();
	/**
	 * The getters below have no section markers; like the rest, each returns an int for one screen
	 * or dialog.
	 */
	public int getCrossPromotionScreen();
	public int getCustomDialogScreen();
	
	/* Properties for respect and skill points screens */
	public int getTransferRespectPointsScreen();
	public int getUpgradeSkillPointsScreen();	
	
	/* Properties for Facebook Dialog Screen*/
	public int getFacebookDialogScreen();
	public int getShoutOutScreen();
	public int getTwitterDialogScreen();

	/* Properties for Offers Screen */
	public int getOffersScreen();
	/* Properties For Offers Screen */
	
	public int getPostMessageScreen();
	
	public int getDoctorScreen();
	
	/* Properties for Featured App Web View */
	public int getFeaturedAppWebView();
	/* Featured App Web View */
	
	public int getProfileScreen();
	
	/**
	 * Order here carries no meaning; callers reach each value by method name, not by position.
	 */
	public int getLeadersBoardScreen();
	
	public int getGiftScreen();
	
	public int getShoutOutMessageScreen();
	
	public int getHitlistScreen();
	
	public int getItemDialogScreen();
	
	public int getGangNameDialogScreen();

}
