/*
 * Declares a parameterless getter for each screen or dialog, each returning an int that identifies
 * that screen's layout. Each implementation answers the same set of questions for its screen size,
 * so callers ask a provider for a layout instead of naming one directly. A getter added here must
 * also be added to every implementation.
 */
package com.zenlenix.soccer.layouts;

/**
 * The layout of each screen and dialog; LayoutFactory picks the implementation for the screen size.
 */
public interface LayoutProvider {
    int getMyWallLayout();
    int getOffersLayout();
    int getShoutoutLayout();
    int getPostShoutLayout();
    int getMyTeamLayout();
    int getPlayersLayout();
    int getCrossPromotionsLayout();
    int getGangNameDialogLayout();
    /**
     * This is separate from getCustomDialogBoxLayout, and getGodfatherLayout is separate from
     * getGodfatherNewLayout, so callers must ask for the exact variant they mean.
     */
    int getCustomDialogLayout();
    int getDailyGiftsLayout();
    int getListArmyLayout();
    int getJoinArmyLayout();
    int getShoutoutArmyLayout();
    int getPostShoutoutArmyLayout();
    int getCreateArmyLayout();
    int getTransferPointArmyLayout();
    int getAddsDialogLayout();
    int getFeaturedAppWebviewLayout();
    int getInAppProductsLayout();
    int getGangFriendCodeDialogLayout();
    int getCustomDialogBoxLayout();
    int getForgetPasswordLayout();
    int getFreeGiftsLayout();
    int getDailyOfferLayout();
    int getFacebookFriendsLayout();
    int getGodfatherNewLayout();
    int getMainLayout();
    int getInAppTimeBaseDialogLayout();
    int getDailySpinGiftsLayout();
    int getFirstTimePurchaseOfferLayout();
    int getLimitedTimeBundleOfferLayout();
    int getLimitedTimeBundleOfferAvailedLayout();
    int getMerceWeaponSuggestLayout();
    int getRefillDialogLayout();
    int getSpReallocationDialogLayout();
    int getLeaderboardRewardDialogLayout();
    int getRegistrationLayout();
    int getDashboardLayout();
    int getProfileOptionsLayout();
    int getJobsLayout();
    int getWeaponsLayout();
    int getWeaponProduceLayout();
    int getFactoryUpgradeLayout();
    int getMyGangLayout();
    int getDoctorLayout();
    int getPropertiesLayout();
    int getFightLayout();
    int getBankLayout();
    int getGodfatherLayout();
    int getHitlistLayout();
    int getNewsLayout();
    int getInvitationsLayout();
    int getGangProfileLayout();
    int getRecruitLayout();
    int getFightResultNewLayout();
    int getOptionsLayout();
    int getUpgradeSkillPointsLayout();
    int getItemDialogLayout();
    int getLeaderBoardLayout();
    int getFightActionLayout();
    int getPostMessageLayout();
}
