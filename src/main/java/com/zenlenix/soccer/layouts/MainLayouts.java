/*
 * Maps each screen and dialog of the game to a layout resource id through the LayoutProvider
 * interface. There is no state and no logic: each method returns one R.layout constant.
 * LayoutFactory keeps a single shared MainLayouts and returns it for every screen size, 480 by 320
 * included, so these ids are what the whole app receives. To point a screen at another layout,
 * change its return value here. To serve a screen size differently, LayoutFactory would have to
 * pick another LayoutProvider.
 */
package com.zenlenix.soccer.layouts;

import com.zenlenix.soccer.lite.R;

public class MainLayouts implements LayoutProvider {

    /**
     * R.layout values are constants generated at build time from layout file names. They can
     * change between builds, so they should not be stored beyond one run.
     */
    @Override
    public int getMyWallLayout() {return R.layout.my_wall;}
    @Override
    public int getOffersLayout() {
        return R.layout.offers;
    }
    @Override
    public int getShoutoutLayout() {
        return R.layout.shoutout;
    }
    @Override
    public int getPostShoutLayout() {
        return R.layout.post_shout;
    }
    @Override
    public int getMyTeamLayout() {return R.layout.my_team;}
    @Override
    public int getPlayersLayout() { return R.layout.players; }
    @Override
    public int getCrossPromotionsLayout() {return R.layout.cross_promotions;}
    @Override
    public int getGangNameDialogLayout() {return R.layout.gangname_dialog;}
    /**
     * custom_dialog here and custom_dialog_box in getCustomDialogBoxLayout are separate resources,
     * so the two methods cannot stand in for each other.
     */
    @Override
    public int getCustomDialogLayout() {return R.layout.custom_dialog;}
    @Override
    public int getDailyGiftsLayout(){return R.layout.daily_gifts;}
    @Override
    public int getListArmyLayout() {return R.layout.list_army;}
    /**
     * The resource name join_arrmy is used as written. Renaming the layout file renames this
     * generated constant and breaks the build here.
     */
    @Override
    public int getJoinArmyLayout() {return R.layout.join_arrmy;}
    /**
     * Army shoutouts use shoutout_army, a different resource from the shoutout layout returned by
     * getShoutoutLayout.
     */
    @Override
    public int getShoutoutArmyLayout() {
        return R.layout.shoutout_army;
    }
    @Override
    public int getPostShoutoutArmyLayout() {
        return R.layout.postshoutout_army;
    }
    @Override
    public int getCreateArmyLayout() {
            return R.layout.create_army;
    }
    @Override
    public int getTransferPointArmyLayout() {
        return R.layout.transferpoint_army;
    }
    @Override
    public int getAddsDialogLayout() {
        return R.layout.adds_dialog;
    }
    @Override
    public int getFeaturedAppWebviewLayout() {
        return R.layout.featuredappwebview;
    }
    @Override
    public int getInAppProductsLayout() {return R.layout.in_app_products;}
    @Override
    public int getGangFriendCodeDialogLayout() {
        return R.layout.gang_friend_code_dialog;
    }
    @Override
    public int getCustomDialogBoxLayout(){return R.layout.custom_dialog_box;}
    @Override
    public int getForgetPasswordLayout() {
    	return R.layout.forget_password;
}
    @Override
    public int getFreeGiftsLayout(){
    	return R.layout.free_gifts;
    }
    @Override
	public int getDailyOfferLayout() {
		return R.layout.dailyoffer;
	}
    @Override
	public int getFacebookFriendsLayout() {
		return R.layout.facebook_friends;
	}
    /**
     * godfather_new is a different resource from the godfather layout returned by
     * getGodfatherLayout further down.
     */
    @Override
	public int getGodfatherNewLayout() {
		return R.layout.godfather_new;
	}

	@Override
	public int getMainLayout() {
		return R.layout.main;
	}
	@Override
	public int getInAppTimeBaseDialogLayout() {
		return R.layout.inapp_time_base_dialog;
	}
	/**
	 * daily_spin_gifts is separate from both daily_gifts and free_gifts, each returned by its own
	 * method.
	 */
	@Override
	public int getDailySpinGiftsLayout(){
    	return R.layout.daily_spin_gifts;
		
    }
	@Override
	public int getFirstTimePurchaseOfferLayout() {
		return R.layout.firsttime_purchase_offer;
	}
    @Override
    public int getLimitedTimeBundleOfferLayout(){
    	return R.layout.limitedtime_bundleoffer;
		
    }
    /**
     * The availed variant is a separate layout from limitedtime_bundleoffer, so the two states of
     * the limited-time offer use different views.
     */
    @Override
    public int getLimitedTimeBundleOfferAvailedLayout(){
    	return R.layout.limitedtime_bundleoffer_availed;
		
    }
    @Override
    public int getMerceWeaponSuggestLayout(){
    	return R.layout.merce_weapon_suggest;
		
    }
    @Override
    public int getRefillDialogLayout(){return R.layout.refill_dialog;}
    @Override
    public int getSpReallocationDialogLayout(){return R.layout.sp_reallocation_dialog;}
    @Override
    public int getLeaderboardRewardDialogLayout() {
		return R.layout.leaderboard_reward_dialog;
	}
    @Override
    public int getRegistrationLayout() {
		return R.layout.registration;
	}
    @Override
    public int getDashboardLayout() {
		return R.layout.dashboard;
	}
    @Override
    public int getProfileOptionsLayout() {
		return R.layout.profile_options;
	}
    @Override
    public int getJobsLayout() {
    	return R.layout.jobs;
	}
    @Override
    public int getWeaponsLayout() {
		return R.layout.weapons;
	}
    @Override
    public int getWeaponProduceLayout() {
		return R.layout.weapon_produce;
	}
    @Override
    public int getFactoryUpgradeLayout() {
		return R.layout.factory_upgrade;
	}
    @Override
    public int getMyGangLayout() {
		return R.layout.my_gang;
	}
    @Override
    public int getDoctorLayout() {
		return R.layout.doctor;
	}

	@Override
	public int getPropertiesLayout() {
		return R.layout.properties;
	}
	@Override
	public int getFightLayout() {
		return R.layout.fight;
	}
	@Override
	public int getBankLayout() {
		return  R.layout.bank;
	}
	@Override
	public int getGodfatherLayout() {
		return R.layout.godfather;
	}
	@Override
	public int getHitlistLayout() {
		return R.layout.hitlist;
	}
	@Override
	public int getNewsLayout() {
		return R.layout.news;
	}
	@Override
	public int getInvitationsLayout() {
		return R.layout.invitations;
	}
	@Override
	public int getGangProfileLayout() {
		return R.layout.gang_profile;
	}
	@Override
	public int getRecruitLayout() {
		return R.layout.recruit;
	}
	/**
	 * fight_result_new is a layout of its own, apart from the fight and fight_action layouts.
	 */
	@Override
	public int getFightResultNewLayout() {
		return R.layout.fight_result_new;
	}
	@Override
	public int getOptionsLayout() {
		return R.layout.options;
	}
	@Override
	public int getUpgradeSkillPointsLayout() {
		return R.layout.upgrade_skill_points;
	}
	@Override
	public int getItemDialogLayout() {
		return R.layout.item_dialog;
	}
	@Override
	public int getLeaderBoardLayout() {
		return R.layout.leader_board;
	}
	@Override
	public int getFightActionLayout() {
		return R.layout.fight_action;
	}
	/**
	 * post_message is separate from post_shout and postshoutout_army, the two shout-posting
	 * layouts above.
	 */
	@Override
	public int getPostMessageLayout() {
		return R.layout.post_message;
	}
}
