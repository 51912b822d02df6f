/*
 * THE GAME SERVER PROTOCOL: every endpoint the client calls, its parameters and its reply. This
 * block is the contract the stand-in server (stubs/server/standin) answers; keep both in step.
 *
 * Transport: ServerApi.request POSTs the parameters form-encoded (UTF-8) to ServerApi.baseUrl +
 * endpoint (default http://127.0.0.1:8090/client/; offers.aspx is called with the full URL
 * baseUrl + "offers.aspx"). Every reply is HTTP 200 with XML text (UTF-8, text XML-escaped):
 *   failure:  <Exception>message</Exception>   (ServerApi.request throws ServerException(message));
 *   success:  <GangWar><Status>success</Status>FIELDS</GangWar>;
 *   refusal the player reads (not enough points, email taken, ...):
 *             <GangWar><Status>failure</Status><Message>text shown to the player</Message></GangWar>.
 * FIELDS: one element per value, any order. A list is its elements repeated (a wrapper element
 * around them, e.g. <Jobs><Job/>...</Jobs>, is allowed and ignored). Numbers are plain decimals
 * ("12", "12.5"), whole where the client keeps an int or long; booleans true/false; an absent
 * element reads as 0, "" or false (Active: true). Image keys/URLs are absolute or a path under
 * baseUrl (DrawableLoader). Status parsers return "success" or the refusal's Message (its Status
 * when there is no Message); the ones marked "" return "" on success and the Message otherwise.
 *
 * Shared shapes (tags inside the element; all optional unless said):
 *   GANG   <Gang> GangId Name FriendCode SuggestedFriendCode Level Experience MaxExperience
 *          TotalExperience Cash BankBalance Income Upkeep NetWorth AvailableIncome RespectPoints Energy MaxEnergy
 *          EnergyTime Health MaxHealth HealthTime Stamina MaxStamina StaminaTime CashTime Attack Defense
 *          SkillPoints GangSize FightsWon FightsLost JobCount KillCount DeathCount SuicideCount
 *          BountyKills BountyAmount BountyStatus Rank RankPosition Rating GangReputation
 *          GangGroupSize GangGroupWins GangGroupWinsCash Tutorial Recruited PowerUpEnabled
 *          SelectedPowerUp NewUser(a guest, not registered yet) [<Inventory><Item> Id Name
 *          Quantity </Item>...</Inventory>](the items got from the stores) [<Army> ARMY tags </Army>]
 *          </Gang>   (XxxTime = seconds to the next point, CashTime to the next income payout)
 *   ITEM   <Item> Id Name Description Category Type Quantity Count OwnedCount Price RpPrice
 *          Income Upkeep Attack Defense RequiredLevel Flag State Active ImageUrl AppPackage </Item>
 *          Category: weapons armor vehicles special animals consumableAttackers consumableDefencers
 *          BlackMarketWeapons mecrenaries. OwnedCount: how many the player owns; Count: how many
 *          the entry stands for (held in the stock, needed by a job). State (factory): 0 available,
 *          1 producing, 2 to collect.
 *   ARMY   <Army> Id Name SecretCode </Army>
 *   SHOUT  <ShoutOut> Id UserId Name ScreenName Title Message Time Url </ShoutOut>
 *   OFFERS [<InappOffer> Id Title Price RemainingTime </InappOffer>]
 *          [<BundleOffer> Id Title Price RemainingTime <Items><Item> Id Name Quantity RemainingTime
 *          [RewardType(2: property) <Property> Id Count </Property>] </Item>...</Items> </BundleOffer>]
 *          (present only while the offer runs; seconds)
 *   PLAYER <Player> Id Name ClubName Position(FORWARD|MID_FIELDER|DEFENDER|GOAL_KEEPER) Attack
 *          Defense Rating Cost Salary RpRequired Slot ImageKey ShirtImageKey Mvp </Player>
 *   FIGHT  Result TargetStatus(0 none, 1 hospitalized, 2 killed) DamageToUser DamageToTarget
 *          ExperienceGained CashGained DeathCount KillCount Level MyExperience MaxExperience
 *          SkillPoints PowerBoostAttack PowerUpStatus(Yes|No) PowerUpWeaponName PowerUpWeaponCount
 *          PowerUpWeaponUrl PowerUpReason; fights also MyGoals OpponentGoals; hitlist BountyStatus.
 *          (Result: addToHitlist the target's new rating, fights won|lost|draw.) [Notice]: a
 *          notice for the player, shown after the result (GameState.pendingNotice). [Cash]
 *          [Health] [Stamina] [HealthTime] [StaminaTime]: the player's values after the action
 *          (set on GameState.player); PowerUpWeaponCount: the power-up's held now
 *          (GameState.powerUpCounts).
 *   GFOFFER <GodfatherOffer> Key Id OfferId CategoryId CategoryName Price Points Message [<Weapon>
 *          Id Name Description Type Quantity Price Stat RespectCost Attack Defence ImageName
 *          </Weapon>] </GodfatherOffer>   (CategoryId: the store category of GodfatherNew, 1 default,
 *          2 special items, 3 power-ups; Id: the offer id sent back: 4/5/6 refill energy/health/
 *          stamina, 2 cash, 3 gangsters, 9 gang name, 173 friend code, 174-177 power boosts, 1000
 *          profile, others items)
 *
 * Endpoints: params -> reply FIELDS -> parser -> what it returns / fills
 *   login.aspx  imeiNumber, appVersion -> Status success|upgrade, <Gang>GANG</Gang>,
 *     <Config> UpgradeUrl <LauncherPackages><Package>p</Package>...</LauncherPackages> OffersEnabled
 *     AdFrequency EnergyInterval HealthInterval StaminaInterval CashInterval MaxPurchasesPerVisit
 *     TransactionLimit(buys/sells per visit of Weapons/Properties; 0 none) VmAdUrl SrAdUrl MdAdUrl GwAdUrl
 *     NawAdUrl FawAdUrl DgpAdUrl (where AddsDialog's ads lead) OFFERS </Config>,
 *     <ItemCount> ItemId Count </ItemCount>* (refill packs under their type 13, 14, 15),
 *     <Gift> Id Name </Gift>* (today's free gifts), <PowerUp> Id Name Description </PowerUp>*
 *     (the power-ups a fight can use) -> parseLogin -> {status}; GameState.player (its
 *     power-up names), config, offers, items, gifts, powerUps, gameReady; a new, empty
 *     GameState.syncData.
 *   getPreferBundleOffer.aspx  gangId, screenBundle -> OFFERS -> parse -> {status, message};
 *     GameState.inappOffer/bundleOffer (an absent one is cleared).
 *   registerUser.aspx  imeiNumber name gangsterType appType buildType friendCode eid password market
 *     gangId Istutorial -> Status success|failure, Message ("The email is already taken",
 *     "duplicate_name"), OFFERS -> parse -> {status, message}; offers as above.
 *   gw_loggame.aspx, deleteMessages.aspx (gangId, messageId; 0 = all), deleteNewsUpdates.aspx
 *     (gangId, newsId; 0 = all), logInvalidPurchase.aspx (gangId, weaponCount, page), updateRigistationId.aspx
 *     (registrationId, gangId) -> nothing more; the client does not parse them.
 *   updatePowerUpOption.aspx  gangId, poweruporder, enable -> the bare text "success" (no XML; the
 *     caller compares the whole reply).
 *   optNotice.aspx  gangId, optNotice (true: notices on), password, eid -> Message
 *     "Success", or Status failure with Message "alreadytaken" (the caller searches the raw reply
 *     for these words).
 *   loadOptNotice.aspx  gangId -> OptNotice(true|false) Password Email -> parseOptionValues ->
 *     {optNotice, password, email}.
 *   sw_syncRequest.aspx  gangId, imeiNumber, the values of SyncData.toParams() -> Restart(true|false)
 *     [SkillPoints] -> parseSync (ApiClient.sendRequest) -> whether the game must restart; the
 *     player's skill points (a level reached through the synced experience adds some).
 *   getLeaderBoardRewards.aspx  gangId -> <Reward> Period Rank RespectPoints Cash </Reward>* ->
 *     parseRewards.   claimLeaderBoardRewards.aspx  gangId -> Cash RespectPoints -> parseClaim.
 *   LeadersBoard.aspx  GangLimitSize GangID gangId leaderBoardCategory LeaderType -> <Leader> GangId
 *     Name Level Rank RankPosition Value </Leader>*, <Reward> Rank RespectPoints Cash </Reward>*
 *     (what each rank of this board earns), RemainingTime (seconds left in the period), MyRank,
 *     <PendingReward> Period Rank RespectPoints Cash </PendingReward>* (the player's unclaimed
 *     rewards) -> parseLeaderboard(reply, period, statType) -> the page (Value goes to the stat
 *     shown); GameState.weekly/monthlyLeaderboardRemaining, the player's rank,
 *     GameState.leaderboardRewards (the pending ones).
 *   getArmies.aspx  gangId -> ARMY*, Terms -> parseArmies -> armies; GameState.termsText.
 *   createArmy.aspx  gangId armyName secretCode requiredRespectPoints -> ARMY -> parseResponse ->
 *     status; the player's army.
 *   joinArmy.aspx  gangId armyId secretCode -> parseJoinArmy -> status.
 *   leaveArmy.aspx  gangId armyId -> parseLeaveResult -> status.
 *   getArmyShoutOut.aspx  gangId armyId -> SHOUT* -> parseArmyList(reply, firstLoad) -> shout-outs
 *     (null on a reload that brought none).
 *   getShoutOutMessages.aspx  gangId imeiNumber pageNumber -> SHOUT*, HasMore -> parseMessages(reply,
 *     firstLoad) -> shout-outs (null on a later page that brought none); GameState.hasMoreShoutOuts.
 *   sendShoutOutMessages.aspx  gangId imeiNumber message -> [RespectPoints] ->
 *     parseResponse(reply, 1).
 *   sendArmyShoutOut.aspx  gangId message armyId -> [RespectPoints] -> parseResult(reply, 1).
 *   sendMessage.aspx  gangId targetId message -> [RespectPoints] -> parse(reply, 0).
 *     (kind 1 = a paid post: RespectPoints is the player's new total; kind 0 = free.)
 *   getMessages.aspx  gangId messageId(newest held) -> <WallMessage> Id SenderId Title Text
 *     </WallMessage>*, HasMore -> parseMessages(reply) -> messages newest first;
 *     GameState.hasMoreWallMessages.
 *   getNewsUpdates.aspx  gangId newsId(newest held) -> <News> NewsId Type(2 level up, 3 action,
 *     6 hitlist, ...) Title Detail TargetId TargetName UserId </News>* newest first -> parseNewsList.
 *   addToWatchListByGangId.aspx  gangId memberId totalSize -> parseMessage -> status.
 *   getBountyAmount.aspx  gangId(the target's) -> BountyAmount -> parseBountyAmount -> amount.
 *   depositCash.aspx / withdrawCash.aspx  gangId, cashToDeposit / cashToWithdraw -> BankBalance Cash
 *     -> parseTransactionResult(reply, 1 deposit|2 withdrawal) -> {status, bankBalance, cash}.
 *   getBankInfo.aspx  gangId -> BankBalance -> parseBankInfo -> {status, bankBalance}.
 *   getHospitalInfo.aspx  gangId -> Reason HealingAmount(whole) -> parseHospitalInfo -> {status,
 *     reason, healingAmount}.   healCharacter.aspx  gangId -> Reason BankBalance Health -> parseHealResult
 *     -> {status, reason, bankBanlance}; the player's health.
 *   getJobs.aspx  gangId -> <Job> Id CategoryId Name CashReward ExperienceReward EnergyCost
 *     RequiredLevel RequiredGangSize MasteryLevel Completed ITEM*(the items the job needs, Count =
 *     how many) [<Reward> Chance ItemId WeaponName IconKey </Reward>] </Job>* -> parseStatus ->
 *     status; GameState.jobs.
 *   getWeaponsList.aspx  gangId type [myStats] [market] -> ITEM* -> parseWeapons ("") /
 *     parseWeaponsList; GameState.itemsByCategory (every category, empty when none), the player's
 *     weapons (all items).
 *   getPropertyInfo.aspx  gangId [myStats] -> <Property> Id Name Type(DEVELOPED|FACTORIES|
 *     UNDEVELOPED) FactoryType Cost(the price of one more) Value Income Upkeep Count RequiredId
 *     BuiltOn ImageUrl Active </Property>* -> parsePropertyInfo -> status; GameState.properties and
 *     the player's properties.
 *   getUpgradeFactoryTools.aspx  gangId propertyid -> <Part> Id Name Cost RespectPrice Count
 *     MaxCount PartStatus(0 to buy, 1 owned) </Part>* -> parseUpgradeTools ("");
 *     GameState.upgradeParts (currentCount = Count, count = MaxCount: what it has once bought).
 *   BuyWeaponsFactorytools.aspx  gangId propertyid respectpoint <part name>count=n... (n: the count
 *     the part is to have; n = MaxCount buys a missing part) -> [FactoryLevel]
 *     [RespectPoints] -> parseBuyParts -> status; GameState.factoryLevel, the player's respect
 *     points.
 *   getFactoryWepons.aspx  gangId propertyid -> WeaponCount ProductionTime(text, e.g. "2 hours")
 *     FactoryLevel ProductionTimeLeft(seconds, -1 idle) ITEM*(the factory's items with State)
 *     <FactoryStat> Count RespectPoints </FactoryStat>*(the count upgrades, ascending) ->
 *     parseFactoryWeapons (""); GameState.weaponCount productionTime factoryLevel productionTimeLeft
 *     factoryItems factoryStats.
 *   producerfactoryWeapon.aspx  gangId propertyid itemid level wepon_count -> ProductionTimeLeft ->
 *     parseProduceWeapon (""); GameState.productionTimeLeft.
 *   updateFactoryWeaponCount.aspx  gangId propertyid level weaponcount respectpoint -> WeaponCount
 *     [RespectPoints] -> parseWeaponCountUpdate (""); GameState.requestFailed, weaponCount.
 *   consumeSkillPoints.aspx  gangId attack defense maxEnergy maxHealth maxStamina (the points spent
 *     on each; a stamina point costs 2) -> [SkillPoints] -> parseResult.
 *   updateProfile.aspx  gangId gender(1 male, 2 female) profileImage(1..4) -> parseResult.
 *   getFights.aspx / getRivals.aspx  gangId -> <Opponent> Id Name Level GangSize Bounty HitCount
 *     </Opponent>*, [Message] -> parseFights / parseRivals -> opponents; the player's server message.
 *   addToHitlist.aspx (gangId targetId healthDelta currentStamina isBack) / punchOnFace.aspx /
 *     doFights.aspx, fightBack.aspx (+ mercSuggest) / suicideAttack.aspx -> FIGHT ->
 *     parseAddToHitlist / parsePunch / parseFightResponse(reply, true) / parseSuicide -> map.
 *   attackToHitlist.aspx  targetId gangId healthDelta currentStamina mercSuggest -> FIGHT ->
 *     parseAttackResult(reply, false) -> map.  Map keys: status result targetStatus damageToUser
 *     damageToTarget experienceGained cashGained deathCount killCount level myExperience
 *     maxExperience skillPoints powerboostattck powerupstatus powerupweaponname powerupweaponcount
 *     powerupweaponurl powerupreason myGoals opponentGoals bountyStatus (only the tags sent;
 *     a refusal puts its Message under result).
 *   getHitlist.aspx  gangId -> <Hit> Id FighterName PayerName BountyAmount Date </Hit>*,
 *     HitlistFightCount -> parseHitlist -> entries (Date as "yyyy-MM-dd HH:mm:ss"); the player's
 *     hitlist fight count.
 *   getGangDetails.aspx  gangId -> GANG -> parseGang -> the gang.
 *   getWatchList.aspx  gangId pageNumber -> GANG*, HasMore, SuicidesLeft -> parseWatchList -> gangs;
 *     GameState.hasMoreWatchlist, suicidesLeft.
 *   addToWatchList.aspx  gangId friendCode -> GANG (the gang added) -> parseAdd -> status; the gang
 *     joins GameState.watchList.  deleteWatchListMember.aspx  gangId memberId
 *     (0 = all) -> parseRemove.
 *   getGangTeam.aspx  gangId -> PLAYER* -> parseTeam(reply, allPositions) -> players by position key
 *     (goalKeepers defenders midfielders forwards).
 *   getPlayersList.aspx  gangId -> PLAYER* (Mvp true for the MVPs) -> parsePlayers(reply,
 *     allPositions) -> all players and MVPs by position key.
 *   UpdateTeam.aspx  gangId UpdatePlayerXML (the URL-encoded <GangWar><UpdateTeam><SellList>
 *     <Player><ID>id</ID><Position>slot</Position></Player>*</SellList><BuyList>(same)</BuyList>
 *     </UpdateTeam></GangWar>) -> [Cash] [RespectPoints] -> parseUpdateResult -> status; player's
 *     cash and respect points.
 *   godfatherPage.aspx  gangId -> GFOFFER* (Key: weapon cash energy health stamina gangsters suicider
 *     camouflage createArmy changeGangName changeFriendCode powerBoostAttackTwo powerBoostAttackFour
 *     powerBoostDefenceTwo powerBoostDefenceFour), <Listing> List(promotions|consumableWeapons|
 *     blackMarket) Id OfferId ItemId Type Name Description Message ImageKey Amount Points Price
 *     RespectCost Stat Attack Defence </Listing>*, Terms -> parseGodfatherPage -> offers by Key;
 *     GameState.godfatherOfferList promotionList consumableWeaponList blackMarketList termsText.
 *   getgfPage.aspx  gangId -> GFOFFER* -> parseGodfatherOffers -> offers by OfferId, in reply order
 *     (categories shown in reply order).
 *   availGodfatherOffer.aspx (gangId offerId [quantity] [respectPoints]) / availPromotionalItems.aspx
 *     (gangId itemId type offerid respectPoints) -> [Cash GangSize] [PowerUpWeaponName
 *     PowerUpWeaponCount] -> parseAvailOffer(reply, 0 | 1) -> status; the player takes Cash and
 *     GangSize when given, GameState.powerUpCounts the power-up's count held now.
 *   changeName.aspx  gangId newName respectPoints -> parseGangName.  changeFriendcode.aspx  gangId
 *     newfriendcode -> parseFriendCode.  updateProfile.aspx  gangId gender(1|2) profileImage(1-4)
 *     -> parseResult.
 *   getFirstTimePurchasedBundleOffer.aspx  gangId -> [<BundleOffer> as in OFFERS], <Product>
 *     ProductId Heading Description Points RemainingTime </Product>* -> parseFirstTimeOffer -> the
 *     bundle or null; GameState.inAppProducts.
 *   updateRespectPoints.aspx  gangId adid -> RespectPoints -> parseRespectPoints -> the new total.
 *   sendGift.aspx  gangId targetId quantity giftType itemId -> parseSendGiftResult.
 *   sendFreeGifts.aspx  gangId itemId -> <Gift> Id Name </Gift>*(those left to send) ->
 *     parseSendFreeGifts -> status; GameState.gifts.
 *   getInvitations.aspx  gangId -> <Invitation> Id InvitorName </Invitation>* -> parseInvitations.
 *   acceptInvitations.aspx / rejectInvitationById.aspx / rejectInvitations.aspx  gangId
 *     invitationIds(id or *) -> [GangSize] -> parseInvitationAction(reply, accepted) -> status.
 *   getsocialmediafriends.aspx  gangId -> <Friend> Id Name </Friend>*, <InvitedId>id</InvitedId>*
 *     -> parseSocialFriends -> status; GameState.socialFriends, invitedFriendIds.
 *   inviteUserByEmail.aspx (gangId targetEmail) / inviteMemberByFriendCode.aspx (gangId friendCode)
 *     -> [InvitedId] -> parseInviteResponse(reply, byEmail) -> status.
 *   forgetPassword.aspx  eid -> parseForgetPassword -> status (refused: "No player has this email").
 *   offers.aspx  phoneId applicationID -> <Offer> Name Description ImageKey Url </Offer>* -> parseOffers.
 */
package com.geniteam.roleplayinggame.network;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Army;
import com.geniteam.roleplayinggame.model.ArmyMember;
import com.geniteam.roleplayinggame.model.FactoryStat;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Game;
import com.geniteam.roleplayinggame.model.Gift;
import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.HitlistEntry;
import com.geniteam.roleplayinggame.model.InAppProduct;
import com.geniteam.roleplayinggame.model.InventoryItem;
import com.geniteam.roleplayinggame.model.Invitation;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemCount;
import com.geniteam.roleplayinggame.model.Job;
import com.geniteam.roleplayinggame.model.JobReward;
import com.geniteam.roleplayinggame.model.LauncherPackages;
import com.geniteam.roleplayinggame.model.Listing;
import com.geniteam.roleplayinggame.model.NewsItem;
import com.geniteam.roleplayinggame.model.Offer;
import com.geniteam.roleplayinggame.model.Opponent;
import com.geniteam.roleplayinggame.model.Player;
import com.geniteam.roleplayinggame.model.PlayerLists;
import com.geniteam.roleplayinggame.model.PlayerPosition;
import com.geniteam.roleplayinggame.model.PowerUp;
import com.geniteam.roleplayinggame.model.Property;
import com.geniteam.roleplayinggame.model.PropertyType;
import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.model.SocialFriend;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.model.Team;
import com.geniteam.roleplayinggame.model.UpgradePart;
import com.geniteam.roleplayinggame.model.WallMessage;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.LeaderboardPage;
import com.geniteam.roleplayinggame.utils.Period;
import com.geniteam.roleplayinggame.utils.StatType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the server's XML replies (the protocol comment above lists every endpoint's tags) into
 * the session state and the values the screens use.
 */
public class ResponseParser {
    /** The item categories of the weapons list; each one is in GameState.itemsByCategory. */
    private static final String[] CATEGORIES = {"weapons", "armor", "vehicles", "special", "animals",
            "consumableAttackers", "consumableDefencers", "BlackMarketWeapons", "mecrenaries"};

    /** The map keys of a fight reply and the tags they come from. */
    private static final String[][] FIGHT_FIELDS = {
            {"targetStatus", "TargetStatus"}, {"damageToUser", "DamageToUser"},
            {"damageToTarget", "DamageToTarget"}, {"experienceGained", "ExperienceGained"},
            {"cashGained", "CashGained"}, {"deathCount", "DeathCount"}, {"killCount", "KillCount"},
            {"level", "Level"}, {"myExperience", "MyExperience"}, {"maxExperience", "MaxExperience"},
            {"skillPoints", "SkillPoints"}, {"powerboostattck", "PowerBoostAttack"},
            {"powerupstatus", "PowerUpStatus"}, {"powerupweaponname", "PowerUpWeaponName"},
            {"powerupweaponcount", "PowerUpWeaponCount"}, {"powerupweaponurl", "PowerUpWeaponUrl"},
            {"powerupreason", "PowerUpReason"}};

    static Element root(String xml) throws ServerException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            throw new ServerException("Unreadable reply from the game server", e);
        }
    }

    /** The first child element with that tag, or null. */
    static Element child(Element parent, String tag) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                return (Element) n;
            }
        }
        return null;
    }

    static String text(Element parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? "" : e.getTextContent().trim();
    }

    static int number(Element parent, String tag) {
        String t = text(parent, tag);
        return t.isEmpty() ? 0 : (int) Double.parseDouble(t);
    }

    static long longNumber(Element parent, String tag) {
        String t = text(parent, tag);
        return t.isEmpty() ? 0 : (long) Double.parseDouble(t);
    }

    static double decimal(Element parent, String tag) {
        String t = text(parent, tag);
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }

    static boolean flag(Element parent, String tag) {
        return Boolean.parseBoolean(text(parent, tag));
    }

    static ArrayList<Element> children(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent == null ? null : parent.getElementsByTagName(tag);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /** The message of an {@code <Exception>} reply. */
    static String exceptionMessage(String reply) {
        int start = reply.indexOf("<Exception>") + "<Exception>".length();
        int end = reply.indexOf("</Exception>", start);
        String message = end < 0 ? "" : reply.substring(start, end);
        return message.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    static boolean succeeded(Element root) {
        return text(root, "Status").equalsIgnoreCase("success");
    }

    /** The refusal's text: its Message, else its Status, else a generic one. */
    static String refusal(Element root, String fallback) {
        String message = text(root, "Message");
        if (message.isEmpty()) {
            message = text(root, "Status");
        }
        return message.isEmpty() ? fallback : message;
    }

    /** "success", or the refusal's text. */
    static String status(Element root) {
        return succeeded(root) ? "success" : refusal(root, "failure");
    }

    /** "" on success, or the refusal's text. */
    static String error(Element root) {
        return succeeded(root) ? "" : refusal(root, "The server refused the request");
    }

    /**
     * Returns {status, message}; the offers a reply carries replace the ones in GameState.
     */
    public static String[] parse(String reply) throws ServerException {
        Element root = root(reply);
        readOffers(root);
        return new String[] {text(root, "Status"), text(root, "Message")};
    }

    /**
     * Reads the login reply: the player, the app config, the offers, the item counts and the free
     * gifts. Returns {status}, which is "upgrade" when the server wants a newer client.
     */
    public static String[] parseLogin(String reply) throws ServerException {
        Element root = root(reply);
        Element config = child(root, "Config");
        GameState.upgradeUrl = text(config, "UpgradeUrl");
        LauncherPackages packages = new LauncherPackages();
        for (Element p : children(config, "Package")) {
            packages.getPackageNames().add(p.getTextContent().trim());
        }
        GameState.launcherPackages = packages;
        GameState.offersEnabled = Boolean.parseBoolean(text(config, "OffersEnabled"));
        GameState.adFrequency = number(config, "AdFrequency");
        GameState.energyInterval = number(config, "EnergyInterval");
        GameState.healthInterval = number(config, "HealthInterval");
        GameState.staminaInterval = number(config, "StaminaInterval");
        GameState.cashInterval = number(config, "CashInterval");
        GameState.maxPurchasesPerVisit = number(config, "MaxPurchasesPerVisit");
        GameState.transactionLimit = number(config, "TransactionLimit");
        GameState.vmAdUrl = text(config, "VmAdUrl");
        GameState.srAdUrl = text(config, "SrAdUrl");
        GameState.mdAdUrl = text(config, "MdAdUrl");
        GameState.gwAdUrl = text(config, "GwAdUrl");
        GameState.nawAdUrl = text(config, "NawAdUrl");
        GameState.fawAdUrl = text(config, "FawAdUrl");
        GameState.dgpAdUrl = text(config, "DgpAdUrl");
        readOffers(config);
        Element gang = child(root, "Gang");
        if (gang != null) {
            GameState.player = parseGang(gang);
            // a loaded player opens the session: what the screens do from now on is recorded here
            GameState.syncData = new SyncData();
            HashMap<String, ItemCount> items = new HashMap<String, ItemCount>();
            for (Element e : children(root, "ItemCount")) {
                long id = longNumber(e, "ItemId");
                items.put(String.valueOf(id), new ItemCount(id, number(e, "Count")));
            }
            GameState.items = items;
            GameState.gifts = readGifts(root);
            ArrayList<PowerUp> powerUps = new ArrayList<PowerUp>();
            List<String> names = new ArrayList<String>();
            for (Element e : children(root, "PowerUp")) {
                PowerUp u = new PowerUp();
                u.setId(number(e, "Id"));
                u.setName(text(e, "Name"));
                u.setDescription(text(e, "Description"));
                powerUps.add(u);
                names.add(u.getName());
            }
            GameState.powerUps = powerUps;
            GameState.player.setPowerUps(names);
            GameState.gameReady = true;
        }
        return new String[] {text(root, "Status")};
    }

    static Fighter parseGang(Element g) {
        Fighter f = new Fighter();
        f.setGangId(longNumber(g, "GangId"));
        f.setName(text(g, "Name"));
        f.setFriendCode(text(g, "FriendCode"));
        f.setSuggestedFriendCode(text(g, "SuggestedFriendCode"));
        f.setLevel(number(g, "Level"));
        f.setExperience(number(g, "Experience"));
        f.setMaxExperience(number(g, "MaxExperience"));
        f.setTotalExperience(number(g, "TotalExperience"));
        f.setCash(decimal(g, "Cash"));
        f.setBankBalance(decimal(g, "BankBalance"));
        f.setIncome(decimal(g, "Income"));
        f.setUpkeep(decimal(g, "Upkeep"));
        f.setAvailableIncome(decimal(g, "AvailableIncome"));
        f.setRespectPoints(number(g, "RespectPoints"));
        f.setEnergy(number(g, "Energy"));
        f.setMaxEnergy(number(g, "MaxEnergy"));
        f.setEnergyTime(number(g, "EnergyTime"));
        f.setHealth(number(g, "Health"));
        f.setMaxHealth(number(g, "MaxHealth"));
        f.setHealthTime(number(g, "HealthTime"));
        f.setStamina(number(g, "Stamina"));
        f.setMaxStamina(number(g, "MaxStamina"));
        f.setStaminaTime(number(g, "StaminaTime"));
        f.setCashTime(number(g, "CashTime"));
        f.setAttack(number(g, "Attack"));
        f.setDefense(number(g, "Defense"));
        f.setSkillPoints(number(g, "SkillPoints"));
        f.setGangSize(number(g, "GangSize"));
        f.setFightsWon(number(g, "FightsWon"));
        f.setFightsLost(number(g, "FightsLost"));
        f.setJobCount(number(g, "JobCount"));
        f.setKillCount(number(g, "KillCount"));
        f.setDeathCount(number(g, "DeathCount"));
        f.setSuicideCount(number(g, "SuicideCount"));
        f.setBountyKills(number(g, "BountyKills"));
        f.setBountyAmount(number(g, "BountyAmount"));
        f.setBountyStatus(number(g, "BountyStatus"));
        f.setRank(number(g, "Rank"));
        f.setRankPosition(number(g, "RankPosition"));
        f.setRating(decimal(g, "Rating"));
        f.setGangReputation(number(g, "GangReputation"));
        f.setGangGroupSize(number(g, "GangGroupSize"));
        f.setGangGroupWins(number(g, "GangGroupWins"));
        f.setGangGroupWinsCash(decimal(g, "GangGroupWinsCash"));
        f.setTutorial(flag(g, "Tutorial"));
        f.setRecruited(flag(g, "Recruited"));
        f.setPowerUpEnabled(flag(g, "PowerUpEnabled"));
        f.setSelectedPowerUp(text(g, "SelectedPowerUp"));
        f.setNewUser(flag(g, "NewUser"));
        for (Element e : children(child(g, "Inventory"), "Item")) {
            InventoryItem item = new InventoryItem();
            item.setId(number(e, "Id"));
            item.setName(text(e, "Name"));
            item.setQuantity(number(e, "Quantity"));
            f.getInventory().add(item);
        }
        Element army = child(g, "Army");
        if (army != null) {
            f.setArmy(parseArmy(army));
        }
        return f;
    }

    /** The in-app and bundle offers under this element; an absent one is cleared. */
    static void readOffers(Element parent) {
        Element inapp = child(parent, "InappOffer");
        GameState.inappOffer = inapp == null ? null : parseStage(inapp);
        Element bundle = child(parent, "BundleOffer");
        GameState.bundleOffer = bundle == null ? null : parseBundle(bundle);
    }

    static Game parseBundle(Element bundle) {
        Game offer = new Game();
        offer.setId(number(bundle, "Id"));
        offer.setTitle(text(bundle, "Title"));
        offer.setPrice(text(bundle, "Price"));
        for (Element e : children(bundle, "Item")) {
            Stage stage = parseStage(e);
            Item2 item = new Item2();
            item.setId(stage.getId());
            item.setName(text(e, "Name"));
            item.setQuantity(number(e, "Quantity"));
            stage.setItem(item);
            offer.getItems().add(stage);
        }
        return offer;
    }

    static Stage parseStage(Element e) {
        Stage stage = new Stage();
        stage.setId(number(e, "Id"));
        stage.setTitle(text(e, "Title"));
        stage.setPrice(text(e, "Price"));
        stage.setRemainingSeconds(number(e, "RemainingTime"));
        stage.setRewardType(number(e, "RewardType"));
        Element property = child(e, "Property");
        if (property != null) {
            Property p = new Property();
            p.setId(longNumber(property, "Id"));
            p.setCount(number(property, "Count"));
            stage.setProperty(p);
        }
        return stage;
    }

    /** The player's unclaimed leaderboard rewards (getLeaderBoardRewards.aspx). */
    public static ArrayList<Quest> parseRewards(String reply) throws ServerException {
        ArrayList<Quest> rewards = new ArrayList<Quest>();
        for (Element r : children(root(reply), "Reward")) {
            rewards.add(new Quest(text(r, "Period"), number(r, "Rank"), number(r, "RespectPoints"),
                    decimal(r, "Cash")));
        }
        return rewards;
    }

    /** Applies a claim's reply (the player's new cash and respect points); returns the status. */
    public static String parseClaim(String reply) throws ServerException {
        Element root = root(reply);
        if (succeeded(root)) {
            if (child(root, "Cash") != null) {
                GameState.player.setCash(decimal(root, "Cash"));
            }
            if (child(root, "RespectPoints") != null) {
                GameState.player.setRespectPoints(number(root, "RespectPoints"));
            }
        }
        return text(root, "Status");
    }

    /**
     * Whether the sync reply asks the game to restart; a refusal throws with its text. The
     * player's skill points (a synced level-up adds some) are taken from the reply when it has them.
     */
    static boolean parseSync(String reply) throws ServerException {
        Element root = root(reply);
        if (!succeeded(root)) {
            throw new ServerException(refusal(root, "The server did not take the sync"));
        }
        if (child(root, "SkillPoints") != null && GameState.player != null) {
            GameState.player.setSkillPoints(number(root, "SkillPoints"));
        }
        return flag(root, "Restart");
    }

    // ---- plain status replies ----

    /** A reply that only says whether it worked (consumeSkillPoints.aspx, updateProfile.aspx). */
    public static String parseResult(String reply) throws ServerException {
        return status(root(reply));
    }

    /** A league created; the reply's Army, the new league, becomes the player's. */
    public static String parseResponse(String reply) throws ServerException {
        Element root = root(reply);
        Element army = child(root, "Army");
        if (succeeded(root) && army != null) {
            GameState.player.setArmy(parseArmy(army));
        }
        return status(root);
    }

    public static String parseLeaveResult(String reply) throws ServerException {
        return status(root(reply));
    }

    public static String parseJoinArmy(String reply) throws ServerException {
        return status(root(reply));
    }

    public static String parseMessage(String reply) throws ServerException {
        return status(root(reply));
    }

    /** A gang added to the watch list; the reply's Gang joins GameState.watchList. */
    public static String parseAdd(String reply) throws ServerException {
        Element root = root(reply);
        Element gang = child(root, "Gang");
        if (succeeded(root) && gang != null && GameState.watchList != null) {
            GameState.watchList.add(parseGang(gang));
        }
        return status(root);
    }

    public static String parseRemove(String reply) throws ServerException {
        return status(root(reply));
    }

    public static String parseForgetPassword(String reply) throws ServerException {
        return status(root(reply));
    }

    public static String parseFriendCode(String reply) throws ServerException {
        return status(root(reply));
    }

    public static String parseGangName(String reply) throws ServerException {
        return status(root(reply));
    }

    public static String parseSendGiftResult(String reply) throws ServerException {
        return status(root(reply));
    }

    /**
     * A godfather offer (kind 0) or a promotional item (kind 1) taken; the caller charges it. The
     * player's cash and gang size are taken from the reply when it has them (bought cash, gangsters).
     */
    public static String parseAvailOffer(String reply, int kind) throws ServerException {
        Element root = root(reply);
        if (succeeded(root) && child(root, "Cash") != null) {
            GameState.player.setCash(decimal(root, "Cash"));
            GameState.player.setGangSize(number(root, "GangSize"));
        }
        if (succeeded(root) && child(root, "PowerUpWeaponCount") != null) {
            GameState.powerUpCounts.put(text(root, "PowerUpWeaponName"), number(root, "PowerUpWeaponCount"));
        }
        return succeeded(root) ? "success"
                : refusal(root, kind == 1 ? "The item could not be given" : "The offer could not be given");
    }

    /** Sending a message: kind 1 is a paid post whose reply carries the new respect points. */
    public static String parse(String reply, byte kind) throws ServerException {
        Element root = root(reply);
        if (succeeded(root) && kind == 1 && child(root, "RespectPoints") != null) {
            GameState.player.setRespectPoints(number(root, "RespectPoints"));
        }
        return status(root);
    }

    /** A shout-out sent; kind as in parse(String, byte). */
    public static String parseResponse(String reply, byte kind) throws ServerException {
        return parse(reply, kind);
    }

    /** An army shout-out sent; kind as in parse(String, byte). */
    public static String parseResult(String reply, byte kind) throws ServerException {
        return parse(reply, kind);
    }

    /** The player's respect points after an ad was watched; they are stored on the player too. */
    public static String parseRespectPoints(String reply) throws ServerException {
        Element root = root(reply);
        if (!succeeded(root)) {
            return String.valueOf(GameState.player.getRespectPoints());
        }
        GameState.player.setRespectPoints(number(root, "RespectPoints"));
        return String.valueOf(GameState.player.getRespectPoints());
    }

    /** Accepting adds the inviting gangs: the reply's GangSize is the player's new size. */
    public static String parseInvitationAction(String reply, boolean accepted) throws ServerException {
        Element root = root(reply);
        if (accepted && succeeded(root) && child(root, "GangSize") != null) {
            GameState.player.setGangSize(number(root, "GangSize"));
        }
        return status(root);
    }

    /** An invite by e-mail is remembered as invited (the reply's InvitedId). */
    public static String parseInviteResponse(String reply, boolean byEmail) throws ServerException {
        Element root = root(reply);
        String invited = text(root, "InvitedId");
        if (byEmail && succeeded(root) && !invited.isEmpty()) {
            if (GameState.invitedFriendIds == null) {
                GameState.invitedFriendIds = new ArrayList<String>();
            }
            GameState.invitedFriendIds.add(invited);
        }
        return status(root);
    }

    /** The team was saved; the budget left is the player's cash. */
    public static String parseUpdateResult(String reply) throws ServerException {
        Element root = root(reply);
        if (succeeded(root) && child(root, "Cash") != null) {
            GameState.player.setCash(decimal(root, "Cash"));
        }
        if (succeeded(root) && child(root, "RespectPoints") != null) {
            GameState.player.setRespectPoints(number(root, "RespectPoints"));
        }
        return status(root);
    }

    // ---- lists of values ----

    /** {status, new bank balance, new cash}; a refusal gives {its text} only. */
    public static List<String> parseTransactionResult(String reply, byte kind) throws ServerException {
        Element root = root(reply);
        List<String> result = new ArrayList<String>();
        if (!succeeded(root)) {
            result.add(refusal(root, kind == 1 ? "The deposit failed" : "The withdrawal failed"));
            return result;
        }
        result.add("success");
        result.add(text(root, "BankBalance"));
        result.add(text(root, "Cash"));
        return result;
    }

    /** {status, bank balance}; a refusal gives {its text} only. */
    public static List<String> parseBankInfo(String reply) throws ServerException {
        Element root = root(reply);
        List<String> result = new ArrayList<String>();
        result.add(status(root));
        if (succeeded(root)) {
            result.add(text(root, "BankBalance"));
        }
        return result;
    }

    /** {notices on: "true"/"false", password, email}. */
    public static String[] parseOptionValues(String reply) throws ServerException {
        Element root = root(reply);
        return new String[] {text(root, "OptNotice"), text(root, "Password"), text(root, "Email")};
    }

    public static double parseBountyAmount(String reply) throws ServerException {
        return decimal(root(reply), "BountyAmount");
    }

    // ---- key/value replies ----

    /** A map with "status" ("success" or the refusal's Status), "reason" and the pairs given. */
    static HashMap<String, String> fields(Element root, String... keyTagPairs) {
        HashMap<String, String> map = new HashMap<String, String>();
        boolean ok = succeeded(root);
        map.put("status", ok ? "success" : refusal(root, "failure"));
        map.put("reason", ok ? text(root, "Reason") : refusal(root, ""));
        for (int i = 0; i + 1 < keyTagPairs.length; i += 2) {
            if (child(root, keyTagPairs[i + 1]) != null) {
                map.put(keyTagPairs[i], text(root, keyTagPairs[i + 1]));
            }
        }
        return map;
    }

    public static HashMap<String, String> parseHospitalInfo(String reply) throws ServerException {
        return fields(root(reply), "healingAmount", "HealingAmount");
    }

    /** A heal's reply; on success the player's health becomes the reply's Health. */
    public static HashMap<String, String> parseHealResult(String reply) throws ServerException {
        Element root = root(reply);
        if (succeeded(root) && child(root, "Health") != null && GameState.player != null) {
            GameState.player.setHealth(number(root, "Health"));
        }
        return fields(root, "bankBanlance", "BankBalance");
    }

    /**
     * A fight reply as the map the fight screens read (keys in the protocol comment). A match
     * (fights) carries the goals, a hitlist attack the bounty status.
     */
    static HashMap<String, String> fightResult(String reply, boolean match) throws ServerException {
        Element root = root(reply);
        HashMap<String, String> map = new HashMap<String, String>();
        boolean ok = succeeded(root);
        map.put("status", ok ? "success" : refusal(root, "failure"));
        map.put("result", ok ? text(root, "Result") : refusal(root, ""));
        for (String[] field : FIGHT_FIELDS) {
            if (child(root, field[1]) != null) {
                map.put(field[0], text(root, field[1]));
            }
        }
        if (!text(root, "Notice").isEmpty()) {
            GameState.pendingNotice = text(root, "Notice");
        }
        if (ok && GameState.player != null) {
            if (child(root, "Cash") != null) {
                GameState.player.setCash(decimal(root, "Cash"));
            }
            if (child(root, "Health") != null) {
                GameState.player.setHealth(number(root, "Health"));
            }
            if (child(root, "Stamina") != null) {
                GameState.player.setStamina(number(root, "Stamina"));
            }
            if (child(root, "HealthTime") != null) {
                GameState.player.setHealthTime(number(root, "HealthTime"));
            }
            if (child(root, "StaminaTime") != null) {
                GameState.player.setStaminaTime(number(root, "StaminaTime"));
            }
            if (child(root, "PowerUpWeaponCount") != null) {
                GameState.powerUpCounts.put(text(root, "PowerUpWeaponName"), number(root, "PowerUpWeaponCount"));
            }
        }
        String[][] extra = match ? new String[][] {{"myGoals", "MyGoals"}, {"opponentGoals", "OpponentGoals"}}
                : new String[][] {{"bountyStatus", "BountyStatus"}};
        for (String[] field : extra) {
            if (child(root, field[1]) != null) {
                map.put(field[0], text(root, field[1]));
            }
        }
        return map;
    }

    public static HashMap<String, String> parseAddToHitlist(String reply) throws ServerException {
        return fightResult(reply, false);
    }

    public static HashMap<String, String> parsePunch(String reply) throws ServerException {
        return fightResult(reply, false);
    }

    public static HashMap<String, String> parseSuicide(String reply) throws ServerException {
        return fightResult(reply, false);
    }

    /** A fight or fight back; match: the reply carries the goals of the match. */
    public static HashMap<String, String> parseFightResponse(String reply, boolean match) throws ServerException {
        return fightResult(reply, match);
    }

    /** An attack on a hitlist target; match as in parseFightResponse. */
    public static HashMap<String, String> parseAttackResult(String reply, boolean match) throws ServerException {
        return fightResult(reply, match);
    }

    // ---- gangs ----

    /** A gang's details (getGangDetails.aspx). */
    public static Fighter parseGang(String reply) throws ServerException {
        Element gang = child(root(reply), "Gang");
        if (gang == null) {
            throw new ServerException("The gang was not found");
        }
        return parseGang(gang);
    }

    /** One page of the watch list; sets whether more pages follow and the suicides left. */
    public static List<Fighter> parseWatchList(String reply) throws ServerException {
        Element root = root(reply);
        List<Fighter> gangs = new ArrayList<Fighter>();
        for (Element g : children(root, "Gang")) {
            gangs.add(parseGang(g));
        }
        GameState.hasMoreWatchlist = flag(root, "HasMore");
        GameState.suicidesLeft = number(root, "SuicidesLeft");
        return gangs;
    }

    /**
     * One board: its leaders and the rewards of its ranks. The reply's Value is the stat the board
     * ranks by (statType); its RemainingTime is the countdown of the period's board.
     */
    public static LeaderboardPage parseLeaderboard(String reply, Period period, StatType statType)
            throws ServerException {
        Element root = root(reply);
        ArrayList<Fighter> leaders = new ArrayList<Fighter>();
        for (Element e : children(root, "Leader")) {
            Fighter f = new Fighter();
            f.setGangId(longNumber(e, "GangId"));
            f.setName(text(e, "Name"));
            f.setLevel(number(e, "Level"));
            f.setRank(number(e, "Rank"));
            f.setRankPosition(number(e, "RankPosition"));
            setStat(f, statType, e);
            leaders.add(f);
        }
        if (child(root, "RemainingTime") != null) {
            if (period == Period.WEEKLY) {
                GameState.weeklyLeaderboardRemaining = number(root, "RemainingTime");
            } else if (period == Period.MONTHLY) {
                GameState.monthlyLeaderboardRemaining = number(root, "RemainingTime");
            }
        }
        if (child(root, "MyRank") != null && GameState.player != null) {
            GameState.player.setRank(number(root, "MyRank"));
        }
        ArrayList<Quest> rewards = new ArrayList<Quest>();
        for (Element r : children(root, "Reward")) {
            rewards.add(new Quest(period.toString(), number(r, "Rank"), number(r, "RespectPoints"),
                    decimal(r, "Cash")));
        }
        ArrayList<Quest> pending = new ArrayList<Quest>();
        for (Element r : children(root, "PendingReward")) {
            pending.add(new Quest(text(r, "Period"), number(r, "Rank"), number(r, "RespectPoints"),
                    decimal(r, "Cash")));
        }
        GameState.leaderboardRewards = pending;
        return new LeaderboardPage(leaders, rewards);
    }

    private static void setStat(Fighter f, StatType statType, Element e) {
        if (statType == StatType.GameLevel) {
            f.setLevel(number(e, "Value"));
        } else if (statType == StatType.FightsWon) {
            f.setFightsWon(number(e, "Value"));
        } else if (statType == StatType.JobsDone) {
            f.setJobCount(number(e, "Value"));
        } else if (statType == StatType.BountyKills) {
            f.setBountyKills(number(e, "Value"));
        } else if (statType == StatType.BankBalance) {
            f.setBankBalance(decimal(e, "Value"));
        } else if (statType == StatType.GangSize) {
            f.setGangSize(number(e, "Value"));
        } else if (statType == StatType.GangGroup_reputation) {
            f.setGangReputation(number(e, "Value"));
        } else if (statType == StatType.GangGroup_size) {
            f.setGangGroupSize(number(e, "Value"));
        } else if (statType == StatType.GangGroupWars_wins) {
            f.setGangGroupWins(number(e, "Value"));
        } else if (statType == StatType.GangGroupWars_wins_cash) {
            f.setGangGroupWinsCash(decimal(e, "Value"));
        }
    }

    // ---- armies and shout-outs ----

    static Army parseArmy(Element e) {
        Army army = new Army();
        army.setId(text(e, "Id"));
        army.setName(text(e, "Name"));
        army.setSecretCode(text(e, "SecretCode"));
        return army;
    }

    /** The armies to join; the terms of creating one go to GameState.termsText. */
    public static List<Army> parseArmies(String reply) throws ServerException {
        Element root = root(reply);
        List<Army> armies = new ArrayList<Army>();
        for (Element e : children(root, "Army")) {
            armies.add(parseArmy(e));
        }
        GameState.termsText = text(root, "Terms");
        return armies;
    }

    static List<ArmyMember> readShoutOuts(Element root, boolean firstLoad) {
        List<ArmyMember> list = new ArrayList<ArmyMember>();
        for (Element e : children(root, "ShoutOut")) {
            ArmyMember m = new ArmyMember();
            m.setId(longNumber(e, "Id"));
            m.setUserId(number(e, "UserId"));
            m.setName(text(e, "Name"));
            m.setScreenName(text(e, "ScreenName"));
            m.setTitle(text(e, "Title"));
            m.setMessage(text(e, "Message"));
            m.setTime(text(e, "Time"));
            m.setUrl(text(e, "Url"));
            list.add(m);
        }
        return list.isEmpty() && !firstLoad ? null : list;
    }

    /** The army's shout-outs; a reload that brings none gives null (the shown list stays). */
    public static List<ArmyMember> parseArmyList(String reply, boolean firstLoad) throws ServerException {
        return readShoutOuts(root(reply), firstLoad);
    }

    /** One page of shout-outs; a later page that brings none gives null (the shown list stays). */
    public static List<ArmyMember> parseMessages(String reply, boolean firstLoad) throws ServerException {
        Element root = root(reply);
        GameState.hasMoreShoutOuts = flag(root, "HasMore");
        return readShoutOuts(root, firstLoad);
    }

    /** The wall messages newer than the one sent, newest first. */
    public static List<WallMessage> parseMessages(String reply) throws ServerException {
        Element root = root(reply);
        List<WallMessage> messages = new ArrayList<WallMessage>();
        for (Element e : children(root, "WallMessage")) {
            WallMessage m = new WallMessage();
            m.setId(longNumber(e, "Id"));
            m.setSenderId(longNumber(e, "SenderId"));
            m.setTitle(text(e, "Title"));
            m.setText(text(e, "Text"));
            messages.add(m);
        }
        GameState.hasMoreWallMessages = flag(root, "HasMore");
        return messages;
    }

    public static List<NewsItem> parseNewsList(String reply) throws ServerException {
        List<NewsItem> news = new ArrayList<NewsItem>();
        for (Element e : children(root(reply), "News")) {
            NewsItem n = new NewsItem();
            n.setNewsId(longNumber(e, "NewsId"));
            n.setType(number(e, "Type"));
            n.setTitle(text(e, "Title"));
            n.setDetail(text(e, "Detail"));
            n.setTargetId(longNumber(e, "TargetId"));
            n.setTargetName(text(e, "TargetName"));
            n.setUserId(text(e, "UserId"));
            news.add(n);
        }
        return news;
    }

    // ---- fights and the hitlist ----

    static List<Opponent> readOpponents(String reply) throws ServerException {
        Element root = root(reply);
        List<Opponent> list = new ArrayList<Opponent>();
        for (Element e : children(root, "Opponent")) {
            Opponent o = new Opponent();
            o.setId(longNumber(e, "Id"));
            o.setName(text(e, "Name"));
            o.setBounty(decimal(e, "Bounty"));
            o.setHitCount(number(e, "HitCount"));
            o.setLevel(number(e, "Level"));
            o.setGangSize(number(e, "GangSize"));
            list.add(o);
        }
        if (GameState.player != null) {
            GameState.player.setServerMessage(text(root, "Message"));
        }
        return list;
    }

    /** The gangs the player can fight; the reply's Message becomes the player's server message. */
    public static List<Opponent> parseFights(String reply) throws ServerException {
        return readOpponents(reply);
    }

    /** The gangs that attacked the player; the reply's Message as in parseFights. */
    public static List<Opponent> parseRivals(String reply) throws ServerException {
        return readOpponents(reply);
    }

    /**
     * The hitlist; the player's hitlist fight count goes to the player. useCache is the screen's
     * load mode (first load or refresh): the reply is read the same way in both.
     */
    public static List<HitlistEntry> parseHitlist(String reply, boolean useCache) throws ServerException {
        Element root = root(reply);
        List<HitlistEntry> entries = new ArrayList<HitlistEntry>();
        for (Element e : children(root, "Hit")) {
            HitlistEntry h = new HitlistEntry();
            h.setId(text(e, "Id"));
            h.setFighterName(text(e, "FighterName"));
            h.setPayerName(text(e, "PayerName"));
            h.setBountyAmount(decimal(e, "BountyAmount"));
            h.setDate(text(e, "Date"));
            entries.add(h);
        }
        if (GameState.player != null && child(root, "HitlistFightCount") != null) {
            GameState.player.setHitlistFightCount(number(root, "HitlistFightCount"));
        }
        return entries;
    }

    // ---- items, jobs, properties and the factory ----

    static Item2 parseItem(Element e) {
        Item2 item = new Item2();
        item.setId(longNumber(e, "Id"));
        item.setName(text(e, "Name"));
        item.setDescription(text(e, "Description"));
        item.setType(number(e, "Type"));
        item.setQuantity(number(e, "Quantity"));
        item.setCount(number(e, "Count"));
        item.setOwnedCount(number(e, "OwnedCount"));
        item.setPrice(decimal(e, "Price"));
        item.setRpPrice(number(e, "RpPrice"));
        item.setIncome(number(e, "Income"));
        item.setUpkeep(number(e, "Upkeep"));
        item.setAttack(number(e, "Attack"));
        item.setDefense(number(e, "Defense"));
        item.setRequiredLevel(number(e, "RequiredLevel"));
        item.setFlag(number(e, "Flag"));
        item.setState(number(e, "State"));
        item.setActive(child(e, "Active") == null || flag(e, "Active"));
        item.setImageUrl(text(e, "ImageUrl"));
        item.setAppPackage(text(e, "AppPackage"));
        return item;
    }

    /** Fills GameState.itemsByCategory and the player's weapons; returns "" or the refusal. */
    static String readItems(String reply) throws ServerException {
        Element root = root(reply);
        if (!succeeded(root)) {
            return error(root);
        }
        HashMap<String, List<Item2>> byCategory = new HashMap<String, List<Item2>>();
        for (String category : CATEGORIES) {
            byCategory.put(category, new ArrayList<Item2>());
        }
        List<Item2> all = new ArrayList<Item2>();
        for (Element e : children(root, "Item")) {
            Item2 item = parseItem(e);
            String category = text(e, "Category");
            if (!byCategory.containsKey(category)) {
                byCategory.put(category, new ArrayList<Item2>());
            }
            byCategory.get(category).add(item);
            all.add(item);
        }
        GameState.itemsByCategory = byCategory;
        if (GameState.player != null) {
            GameState.player.setWeapons(all);
        }
        return "";
    }

    /** The store's items by category; "" on success, else the refusal's text. */
    public static String parseWeapons(String reply) throws ServerException {
        return readItems(reply);
    }

    /** The same list as parseWeapons, read for the gang info screen. */
    public static String parseWeaponsList(String reply) throws ServerException {
        return readItems(reply);
    }

    /** The jobs, with the items each needs and its reward; they go to GameState.jobs. */
    public static String parseStatus(String reply) throws ServerException {
        Element root = root(reply);
        if (!succeeded(root)) {
            return status(root);
        }
        List<Job> jobs = new ArrayList<Job>();
        for (Element e : children(root, "Job")) {
            Job job = new Job();
            job.setId(number(e, "Id"));
            job.setCategoryId(longNumber(e, "CategoryId"));
            job.setName(text(e, "Name"));
            job.setCashReward(number(e, "CashReward"));
            job.setExperienceReward(number(e, "ExperienceReward"));
            job.setEnergyCost(number(e, "EnergyCost"));
            job.setRequiredLevel(number(e, "RequiredLevel"));
            job.setRequiredGangSize(number(e, "RequiredGangSize"));
            job.setMasteryLevel(number(e, "MasteryLevel"));
            job.setCompleted(flag(e, "Completed"));
            List<Item2> items = new ArrayList<Item2>();
            for (Element i : children(e, "Item")) {
                items.add(parseItem(i));
            }
            job.setWeapons(items);
            Element r = child(e, "Reward");
            if (r != null) {
                JobReward reward = new JobReward();
                reward.setChance(number(r, "Chance"));
                reward.setItemId(longNumber(r, "ItemId"));
                reward.setWeaponName(text(r, "WeaponName"));
                reward.setIconKey(text(r, "IconKey"));
                job.setReward(reward);
            }
            jobs.add(job);
        }
        GameState.jobs = jobs;
        return "success";
    }

    /** The player's properties; they go to GameState.properties. Returns the status. */
    public static String parsePropertyInfo(String reply) throws ServerException {
        Element root = root(reply);
        if (!succeeded(root)) {
            return status(root);
        }
        List<Property> properties = new ArrayList<Property>();
        for (Element e : children(root, "Property")) {
            Property p = new Property();
            p.setId(longNumber(e, "Id"));
            p.setName(text(e, "Name"));
            String type = text(e, "Type");
            p.setType(type.isEmpty() ? PropertyType.DEVELOPED : PropertyType.valueOf(type));
            p.setFactoryType(number(e, "FactoryType"));
            p.setCost(decimal(e, "Cost"));
            p.setValue(decimal(e, "Value"));
            p.setIncome(number(e, "Income"));
            p.setUpkeep(number(e, "Upkeep"));
            p.setCount(number(e, "Count"));
            p.setRequiredId(longNumber(e, "RequiredId"));
            p.setBuiltOn(text(e, "BuiltOn"));
            p.setImageUrl(text(e, "ImageUrl"));
            p.setActive(child(e, "Active") == null || flag(e, "Active"));
            properties.add(p);
        }
        GameState.properties = properties;
        if (GameState.player != null) {
            GameState.player.setProperties(properties);
        }
        return "success";
    }

    static List<UpgradePart> readParts(Element root) {
        List<UpgradePart> parts = new ArrayList<UpgradePart>();
        for (Element e : children(root, "Part")) {
            UpgradePart part = new UpgradePart();
            part.setId(number(e, "Id"));
            part.setName(text(e, "Name"));
            part.setCost(number(e, "Cost"));
            part.setRespectPrice(number(e, "RespectPrice"));
            // count: what the part has once bought (WeaponsProduce sends it for every part)
            part.setCount(number(e, "MaxCount"));
            part.setCurrentCount(number(e, "Count"));
            part.setMaxCount(number(e, "MaxCount"));
            part.setStatus(number(e, "PartStatus"));
            parts.add(part);
        }
        return parts;
    }

    /** The factory's tools (GameState.upgradeParts); "" or the refusal's text. */
    public static String parseUpgradeTools(String reply) throws ServerException {
        Element root = root(reply);
        if (succeeded(root)) {
            GameState.upgradeParts = readParts(root);
        }
        return error(root);
    }

    /** Tools bought: the factory's new level and the player's respect points. */
    public static String parseBuyParts(String reply) throws ServerException {
        Element root = root(reply);
        if (succeeded(root)) {
            if (child(root, "FactoryLevel") != null) {
                GameState.factoryLevel = number(root, "FactoryLevel");
            }
            if (child(root, "RespectPoints") != null) {
                GameState.player.setRespectPoints(number(root, "RespectPoints"));
            }
        }
        return status(root);
    }

    /** The factory's state, its items and its count upgrades; "" or the refusal's text. */
    public static String parseFactoryWeapons(String reply) throws ServerException {
        Element root = root(reply);
        if (!succeeded(root)) {
            return error(root);
        }
        GameState.weaponCount = number(root, "WeaponCount");
        GameState.productionTime = text(root, "ProductionTime");
        GameState.factoryLevel = number(root, "FactoryLevel");
        GameState.productionTimeLeft = child(root, "ProductionTimeLeft") == null ? -1
                : number(root, "ProductionTimeLeft");
        List<Item2> items = new ArrayList<Item2>();
        for (Element e : children(root, "Item")) {
            items.add(parseItem(e));
        }
        GameState.factoryItems = items;
        ArrayList<FactoryStat> stats = new ArrayList<FactoryStat>();
        for (Element e : children(root, "FactoryStat")) {
            FactoryStat stat = new FactoryStat();
            stat.setCount(number(e, "Count"));
            stat.setRespectPoints(number(e, "RespectPoints"));
            stats.add(stat);
        }
        GameState.factoryStats = stats;
        return "";
    }

    /** Production started: the seconds until it is done. "" or the refusal's text. */
    public static String parseProduceWeapon(String reply) throws ServerException {
        Element root = root(reply);
        if (succeeded(root)) {
            GameState.productionTimeLeft = number(root, "ProductionTimeLeft");
        }
        return error(root);
    }

    /** The factory's count upgraded: its new count; GameState.requestFailed tells a refusal. */
    public static String parseWeaponCountUpdate(String reply) throws ServerException {
        Element root = root(reply);
        GameState.requestFailed = !succeeded(root);
        if (succeeded(root)) {
            GameState.weaponCount = number(root, "WeaponCount");
            if (child(root, "RespectPoints") != null) {
                GameState.player.setRespectPoints(number(root, "RespectPoints"));
            }
        }
        return error(root);
    }

    // ---- players and the team ----

    static Player parsePlayer(Element e) {
        Player p = new Player();
        p.setId(longNumber(e, "Id"));
        p.setName(text(e, "Name"));
        p.setClubName(text(e, "ClubName"));
        p.setPosition(PlayerPosition.valueOf(text(e, "Position")));
        p.setAttack(longNumber(e, "Attack"));
        p.setDefense(longNumber(e, "Defense"));
        p.setRating(number(e, "Rating"));
        p.setCost(decimal(e, "Cost"));
        p.setSalary(decimal(e, "Salary"));
        p.setRpRequired(number(e, "RpRequired"));
        p.setSlot(number(e, "Slot"));
        p.setImageKey(text(e, "ImageKey"));
        p.setShirtImageKey(text(e, "ShirtImageKey"));
        return p;
    }

    /** The key of a position's players: goalKeepers, defenders, midfielders or forwards. */
    static String positionKey(PlayerPosition position) {
        switch (position) {
            case GOAL_KEEPER:
                return "goalKeepers";
            case DEFENDER:
                return "defenders";
            case MID_FIELDER:
                return "midfielders";
            default:
                return "forwards";
        }
    }

    /** A new map by position key; allPositions: every key is there, empty when no player has it. */
    static HashMap<String, List<Player>> byPosition(boolean allPositions) {
        HashMap<String, List<Player>> map = new HashMap<String, List<Player>>();
        if (allPositions) {
            for (PlayerPosition position : PlayerPosition.values()) {
                map.put(positionKey(position), new ArrayList<Player>());
            }
        }
        return map;
    }

    static void add(HashMap<String, List<Player>> map, Player p) {
        String key = positionKey(p.getPosition());
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<Player>());
        }
        map.get(key).add(p);
    }

    /** The player's team by position key. */
    public static Team parseTeam(String reply, boolean allPositions) throws ServerException {
        HashMap<String, List<Player>> squads = byPosition(allPositions);
        for (Element e : children(root(reply), "Player")) {
            add(squads, parsePlayer(e));
        }
        Team team = new Team();
        team.setPlayersByPosition(squads);
        return team;
    }

    /** The transfer market: all players and the MVPs, each by position key. */
    public static PlayerLists parsePlayers(String reply, boolean allPositions) throws ServerException {
        HashMap<String, List<Player>> all = byPosition(allPositions);
        HashMap<String, List<Player>> mvps = byPosition(allPositions);
        for (Element e : children(root(reply), "Player")) {
            Player p = parsePlayer(e);
            add(all, p);
            if (flag(e, "Mvp")) {
                add(mvps, p);
            }
        }
        PlayerLists lists = new PlayerLists();
        lists.setAllPlayers(all);
        lists.setMvpPlayers(mvps);
        return lists;
    }

    // ---- godfather ----

    static GodfatherOffer parseGodfatherOffer(Element e) {
        GodfatherOffer offer = new GodfatherOffer();
        offer.setId(longNumber(e, "Id"));
        offer.setOfferId(number(e, "OfferId"));
        offer.setCategoryId(number(e, "CategoryId"));
        offer.setCategoryName(text(e, "CategoryName"));
        offer.setPrice(number(e, "Price"));
        offer.setPoints(number(e, "Points"));
        offer.setMessage(text(e, "Message"));
        Element w = child(e, "Weapon");
        if (w != null) {
            InventoryItem weapon = new InventoryItem();
            weapon.setId(number(w, "Id"));
            weapon.setName(text(w, "Name"));
            weapon.setDescription(text(w, "Description"));
            weapon.setType(number(w, "Type"));
            weapon.setQuantity(number(w, "Quantity"));
            weapon.setPrice(number(w, "Price"));
            weapon.setStat(number(w, "Stat"));
            weapon.setRespectCost(number(w, "RespectCost"));
            weapon.setAttack(number(w, "Attack"));
            weapon.setDefence(number(w, "Defence"));
            weapon.setImageName(text(w, "ImageName"));
            offer.setWeapon(weapon);
        }
        return offer;
    }

    /**
     * The godfather page: its offers by key; the offer list and the promotion, consumable weapon
     * and black market listings go to GameState.
     */
    public static HashMap<String, GodfatherOffer> parseGodfatherPage(String reply) throws ServerException {
        Element root = root(reply);
        HashMap<String, GodfatherOffer> offers = new HashMap<String, GodfatherOffer>();
        List<GodfatherOffer> offerList = new ArrayList<GodfatherOffer>();
        for (Element e : children(root, "GodfatherOffer")) {
            GodfatherOffer offer = parseGodfatherOffer(e);
            offers.put(text(e, "Key"), offer);
            offerList.add(offer);
        }
        List<Listing> promotions = new ArrayList<Listing>();
        ArrayList<Listing> consumables = new ArrayList<Listing>();
        List<Listing> blackMarket = new ArrayList<Listing>();
        for (Element e : children(root, "Listing")) {
            Listing l = new Listing();
            l.setId(longNumber(e, "Id"));
            l.setOfferId(number(e, "OfferId"));
            l.setItemId(number(e, "ItemId"));
            l.setType(number(e, "Type"));
            l.setName(text(e, "Name"));
            l.setDescription(text(e, "Description"));
            l.setMessage(text(e, "Message"));
            l.setImageKey(text(e, "ImageKey"));
            l.setAmount(number(e, "Amount"));
            l.setPoints(number(e, "Points"));
            l.setPrice(number(e, "Price"));
            l.setRespectCost(number(e, "RespectCost"));
            l.setStat(number(e, "Stat"));
            l.setAttack(number(e, "Attack"));
            l.setDefence(number(e, "Defence"));
            String list = text(e, "List");
            if (list.equals("consumableWeapons")) {
                consumables.add(l);
            } else if (list.equals("blackMarket")) {
                blackMarket.add(l);
            } else {
                promotions.add(l);
            }
        }
        GameState.godfatherOfferList = offerList;
        GameState.promotionList = promotions;
        GameState.consumableWeaponList = consumables;
        GameState.blackMarketList = blackMarket;
        GameState.termsText = text(root, "Terms");
        return offers;
    }

    /** The godfather offers by offer id, in the reply's order. */
    public static LinkedHashMap<Integer, GodfatherOffer> parseGodfatherOffers(String reply) throws ServerException {
        LinkedHashMap<Integer, GodfatherOffer> offers = new LinkedHashMap<Integer, GodfatherOffer>();
        for (Element e : children(root(reply), "GodfatherOffer")) {
            GodfatherOffer offer = parseGodfatherOffer(e);
            offers.put(offer.getOfferId(), offer);
        }
        return offers;
    }

    // ---- store, offers, gifts, friends, invitations ----

    /** The first-purchase bundle (null when none runs); the store's products go to GameState. */
    public static Game parseFirstTimeOffer(String reply) throws ServerException {
        Element root = root(reply);
        List<InAppProduct> products = new ArrayList<InAppProduct>();
        for (Element e : children(root, "Product")) {
            InAppProduct p = new InAppProduct();
            p.setProductId(text(e, "ProductId"));
            p.setHeading(text(e, "Heading"));
            p.setDescription(text(e, "Description"));
            p.setPoints(number(e, "Points"));
            p.setRemainingSeconds(longNumber(e, "RemainingTime"));
            products.add(p);
        }
        GameState.inAppProducts = products;
        Element bundle = child(root, "BundleOffer");
        return bundle == null ? null : parseBundle(bundle);
    }

    /** The partner offers (offers.aspx). */
    public static List<Offer> parseOffers(String reply) throws ServerException {
        List<Offer> offers = new ArrayList<Offer>();
        for (Element e : children(root(reply), "Offer")) {
            Offer o = new Offer();
            o.setName(text(e, "Name"));
            o.setDescription(text(e, "Description"));
            o.setImageKey(text(e, "ImageKey"));
            o.setUrl(text(e, "Url"));
            offers.add(o);
        }
        return offers;
    }

    static List<Gift> readGifts(Element root) {
        List<Gift> gifts = new ArrayList<Gift>();
        for (Element e : children(root, "Gift")) {
            Gift gift = new Gift();
            gift.setId(longNumber(e, "Id"));
            gift.setName(text(e, "Name"));
            gifts.add(gift);
        }
        return gifts;
    }

    /** A free gift sent; the gifts still to send replace GameState.gifts. */
    public static String parseSendFreeGifts(String reply) throws ServerException {
        Element root = root(reply);
        if (succeeded(root)) {
            GameState.gifts = readGifts(root);
        }
        return status(root);
    }

    /** The player's friends on the social network and the ids already invited. */
    public static String parseSocialFriends(String reply) throws ServerException {
        Element root = root(reply);
        if (!succeeded(root)) {
            return status(root);
        }
        ArrayList<SocialFriend> friends = new ArrayList<SocialFriend>();
        for (Element e : children(root, "Friend")) {
            SocialFriend f = new SocialFriend();
            f.setId(longNumber(e, "Id"));
            f.setName(text(e, "Name"));
            friends.add(f);
        }
        ArrayList<String> invited = new ArrayList<String>();
        for (Element e : children(root, "InvitedId")) {
            invited.add(e.getTextContent().trim());
        }
        GameState.socialFriends = friends;
        GameState.invitedFriendIds = invited;
        return "success";
    }

    public static List<Invitation> parseInvitations(String reply) throws ServerException {
        List<Invitation> invitations = new ArrayList<Invitation>();
        for (Element e : children(root(reply), "Invitation")) {
            Invitation i = new Invitation();
            i.setId(number(e, "Id"));
            i.setInvitorName(text(e, "InvitorName"));
            invitations.add(i);
        }
        return invitations;
    }
}
