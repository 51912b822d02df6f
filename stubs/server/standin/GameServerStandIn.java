// Stand-in for the game's server (not the real one): a loopback HTTP server answering the client's endpoints from one in-memory Game.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The protocol's reference (keep in step with the client's ServerApi/ResponseParser).
 *
 * Transport: {@code POST http://127.0.0.1:<port>/client/<endpoint>}, body form-encoded (UTF-8); GET with a
 * query string works too. Unknown endpoint: HTTP 404. Every other reply is HTTP 200, {@code text/xml;
 * charset=UTF-8}, with all text XML-escaped, and is either a failure {@code <Exception>message</Exception>}
 * or a success rooted {@code <GangWar>} that starts with {@code <Status>success</Status>} (login may say
 * upgrade). When {@code game.failure} is set, every endpoint answers {@code <Exception>failure</Exception>}.
 * A gangId that names no player: {@code <Exception>Unknown gang</Exception>}; a number that does not
 * parse: {@code <Exception>Bad number for NAME</Exception>}. Numbers may be sent as "12" or "12.0".
 *
 * login.aspx  params: imeiNumber (device id; missing -> Exception "Missing device id"), appVersion (int).
 *   appVersion < minVersion: <GangWar><Status>upgrade</Status><Config>CONFIG</Config></GangWar>
 *   else (creates the guest player of a new device id, loads it otherwise):
 *   <GangWar><Status>success</Status><Gang>PLAYER</Gang><PowerUps>..</PowerUps><Config>CONFIG</Config>GIFTS
 *   ITEMCOUNT*</GangWar>
 *   GIFTS = <Gift><Id>n</Id><Name>x</Name></Gift>... (the player's free gifts still to send today: the first
 *     login of a day gives game.freeGifts anew)
 *   ITEMCOUNT = <ItemCount><ItemId>id</ItemId><Count>n</Count></ItemCount>, one per item the player holds
 *     (the refill packs are items 13 stamina, 14 health, 15 energy).
 *   PLAYER = <GangId> <Name> <FriendCode> <SuggestedFriendCode> <Level> <Experience> <MaxExperience> <TotalExperience> <Cash>
 *     <BankBalance> <Income> <Upkeep> <NetWorth> <AvailableIncome> <RespectPoints> <Energy> <MaxEnergy> <EnergyTime> <Health>
 *     <MaxHealth> <HealthTime> <Stamina> <MaxStamina> <StaminaTime> <Attack> <Defense> <SkillPoints>
 *     <GangSize> <FightsWon> <FightsLost> <JobCount>
 *     <Tutorial>true|false</Tutorial> <Recruited>true|false</Recruited> <KillCount> <DeathCount> <SuicideCount> <BountyKills>
 *     <PowerUpEnabled> <SelectedPowerUp> <NewUser>(true: a guest, not registered yet)</NewUser>
 *     <Inventory><Item><Id> <Name> <Quantity></Item>...</Inventory>(the items got from the stores)
 *     [<Army>..</Army>], in this order; <CashTime> (= CashInterval) after Tutorial; numbers are plain whole decimals; XxxTime = seconds
 *     until the stat's next regenerated point (0 when full). SuggestedFriendCode (Recruit's first invite): while
 *     the player has not recruited, the friend code of the newest other gang not in the player's gang, else empty.
 *     New player: name "Guest<gangId>", friend code "FC" + gang id in base 36 padded to 4 (FC0001), level 1, experience 0, MaxExperience (the
 *     experience this level spans) = 10 * level * (level + 1), TotalExperience = the spans of the levels
 *     passed (10 * (level-1) * level * (level+1) / 3) + Experience, cash 500, bank 0, income Store.BASE_INCOME (200: the starting eleven's salaries and a fair pick), respect 20 (the tutorial store step's two health refills), energy 10/10, health 100/100, stamina 3/3,
 *     attack 5, defense 5, skill points 0, gang size 1, fights 0/0, tutorial true.
 *   CONFIG = <UpgradeUrl>u</UpgradeUrl> <LauncherPackages><Package>p</Package>...</LauncherPackages>
 *     <OffersEnabled>true|false</OffersEnabled> <AdFrequency>n</AdFrequency> <EnergyInterval>s</EnergyInterval>
 *     <HealthInterval>s</HealthInterval> <StaminaInterval>s</StaminaInterval> <CashInterval>s</CashInterval>
 *     <MaxPurchasesPerVisit>n</MaxPurchasesPerVisit> <TransactionLimit>n</TransactionLimit>
 *     <VmAdUrl>u</VmAdUrl> <SrAdUrl> <MdAdUrl> <GwAdUrl> <NawAdUrl> <FawAdUrl> <DgpAdUrl> (where AddsDialog's ads lead) [INAPP] [BUNDLE]
 *
 * getPreferBundleOffer.aspx  params: gangId, screenBundle (accepted, not used yet).
 *   <GangWar><Status>success</Status>[INAPP][BUNDLE]</GangWar>
 *   INAPP  = <InappOffer><Id>1</Id><Title>t</Title><Price>p</Price><RemainingTime>s</RemainingTime></InappOffer>
 *   BUNDLE = <BundleOffer><Id>2</Id><Title>t</Title><Price>p</Price><RemainingTime>s</RemainingTime>
 *            <Items><Item><Id>n</Id><Name>x</Name><Quantity>q</Quantity><RemainingTime>s</RemainingTime>[PROPERTY]</Item>...
 *            </Items></BundleOffer>
 *   PROPERTY = <RewardType>2</RewardType><Property><Id>property id</Id><Count>n</Count></Property>: a property
 *            reward (item Id 1000 + the property id); a paid bundle sets the player's count of it to n
 *            (the client sends sw_syncRequest.aspx's properties).
 *   An offer is sent only while it runs (its end time is set and not past); RemainingTime in whole seconds.
 *
 * gw_loggame.aspx  params: gangId (may be empty or 0), PackageName. Records the pair in game.loggedPackages.
 *   <GangWar><Status>success</Status></GangWar>
 *
 * sw_syncRequest.aspx  params: gangId, imeiNumber and what SyncData.toParams() sends: changes cash (added;
 *   cash never goes below 0) and experienceEarned (added to Experience; each time Experience reaches
 *   MaxExperience the player goes up a level, keeps the rest and gains JobBoard.SKILL_POINTS_PER_LEVEL (3)
 *   skill points; a level gained leaves a news item, type 2); absolute values bankBalance, energy, health,
 *   stamina, experience, level, maxExperience,
 *   skillPoints, respectPoints, jobCount, tutorial (true/false); lists items = "itemId:change,..." (items
 *   gained, bought or used; none below 0), jobs = "jobId:times:cash:energy:experience,..." (times added to
 *   the job's mastery). Other names (income, upkeep, netWorth: the server computes them; owned: the counts
 *   before a trade; funds, cashEarned, energyLeft, prize, ...) are accepted and not stored.
 *   Stores each one given, the changes first; a stat that drops below its max from full starts its
 *   regeneration then; a level sent without maxExperience sets MaxExperience by the rule above.
 *   The store's part (Store.sync, checked before anything is stored): transactions
 *   "propertyId:quantity:unitPrice:owned,..." (property counts move by quantity, cash by -quantity * unitPrice;
 *   owned, the counts before a trade, is not stored), properties "propertyId:count,..." (a paid bundle's
 *   property rewards: the counts are set), syncType 1 with propertyId: the factory's finished order
 *   is collected (its items come in items). Income and Upkeep are recomputed from the holdings.
 *   <GangWar><Status>success</Status><Restart>false</Restart><SkillPoints>n</SkillPoints></GangWar>
 *
 * getJobs.aspx  params: gangId. Every job of game.jobBoard, in order:
 *   <GangWar><Status>success</Status><Jobs><Job><Id> <CategoryId> <Name> <CashReward> <ExperienceReward>
 *   <EnergyCost> <RequiredLevel> <RequiredGangSize> <MasteryLevel>(times the player did it)
 *   <Completed>(the player holds every item it needs) <Item><Id> <Name> <Type> <Count>(needed)
 *   <OwnedCount> <Price> <RequiredLevel> <ImageUrl></Item>... [<Reward><Chance> <ItemId> <WeaponName>
 *   <IconKey></Reward>]</Job>...</Jobs></GangWar>  (an item id names one item: the job board's own items
 *   have ids apart from the store's, and all share the player's one owned count of an id)
 *
 * consumeSkillPoints.aspx  params: gangId, attack, defense, maxEnergy, maxHealth, maxStamina: the points
 *   spent on each (stamina costs 2 a point; a health point adds 10 to MaxHealth, the others 1).
 *   <GangWar><Status>success</Status><SkillPoints>left</SkillPoints></GangWar>; nothing spent or more
 *   than the player has -> <GangWar><Status>failure</Status><Message>why</Message></GangWar>, nothing changes.
 *
 * The store (Store.java has the catalogues and rules). A refusal is
 *   <GangWar><Status>failure</Status><Message>text</Message></GangWar>. ITEM = <Item> Id Name Category Type
 *   Count OwnedCount(both: owned) Price Upkeep Attack Defense RequiredLevel State </Item>.
 * getWeaponsList.aspx  gangId, type, [market] -> <Items>ITEM*</Items> (the catalogue; factory-made items once owned).
 * getPropertyInfo.aspx  gangId, [myStats] -> <Properties><Property> Id Name Type FactoryType Cost Value Income
 *   Upkeep Count RequiredId BuiltOn Active </Property>*</Properties>.
 * logInvalidPurchase.aspx  gangId, weaponCount, page -> records it (store.invalidPurchases); success.
 * getUpgradeFactoryTools.aspx  gangId, propertyid -> <Parts><Part> Id Name Cost RespectPrice(= Cost) Count
 *   MaxCount PartStatus(0 to buy, 1 bought) </Part>*</Parts>. Unknown or not owned factory: Exception.
 * BuyWeaponsFactorytools.aspx  gangId, propertyid, respectpoint, <part name>count=n... -> buys the parts sent
 *   with n >= MaxCount -> FactoryLevel RespectPoints; refusals: none to buy, not enough respect points,
 *   producing.
 * getFactoryWepons.aspx  gangId, propertyid -> WeaponCount ProductionTime(text) FactoryLevel
 *   ProductionTimeLeft(-1 idle) <Items>(Id -1: the tools box) ITEM*(State 0/1 producing/2 done)</Items>
 *   <FactoryStat> Count RespectPoints </FactoryStat>*.
 * producerfactoryWeapon.aspx  gangId, propertyid, itemid, level, wepon_count -> ProductionTimeLeft.
 * updateFactoryWeaponCount.aspx  gangId, propertyid, level, weaponcount, respectpoint -> the next tier:
 *   WeaponCount RespectPoints; refusals as above.
 *
 * getLeaderBoardRewards.aspx  params: gangId. Ended periods are rolled over (see LeadersBoard.aspx), then the
 *   player's unclaimed rewards:
 *   <GangWar><Status>success</Status><Rewards><Reward><Period>WEEKLY|MONTHLY|ALLTIME</Period><Rank>n</Rank>
 *   <RespectPoints>n</RespectPoints><Cash>n</Cash></Reward>...</Rewards></GangWar>  (<Rewards/> when none)
 *
 * claimLeaderBoardRewards.aspx  params: gangId. Adds all unclaimed rewards to the player and clears them:
 *   <GangWar><Status>success</Status><Cash>new cash</Cash><RespectPoints>new rp</RespectPoints></GangWar>
 *   none to claim -> <Exception>No rewards to claim</Exception>
 *
 * A refusal the player reads: <GangWar><Status>failure</Status><Message>text</Message></GangWar>.
 * ARMY = <Army><Id>n</Id><Name>x</Name><SecretCode>c</SecretCode></Army>; login's Gang ends with the
 *   player's ARMY when the player is in one.
 * getArmies.aspx  params: gangId. <GangWar><Status>success</Status>ARMY...<Terms>t</Terms></GangWar>
 * createArmy.aspx  params: gangId armyName secretCode requiredRespectPoints. The player pays the
 *   respect points and founds the army (its first member; joiners must hold that many respect
 *   points). Refused (in order): already in an army, empty name, secret code not 4 characters, name
 *   taken (any case), respect points below game.createArmyCost, more than the player holds.
 *   <GangWar><Status>success</Status>ARMY(the new army)</GangWar>
 * joinArmy.aspx  params: gangId armyId secretCode. Refused: no such army, already in an army, wrong
 *   secret code, fewer respect points than the army requires (not deducted).
 * leaveArmy.aspx  params: gangId armyId. Refused when the player is not in that army; an army left
 *   with no members is removed.
 * getArmyShoutOut.aspx  params: gangId armyId. Not a member: <Exception>You are not in this League</Exception>.
 *   <GangWar><Status>success</Status><ShoutOut><Id/><UserId/><Name/><ScreenName/><Title/><Message/>
 *   <Time>yyyy-MM-dd HH:mm (UTC)</Time><Url/></ShoutOut>...</GangWar>, newest first, at most 50.
 * sendArmyShoutOut.aspx  params: gangId message (URL-encoded once more by the client) armyId. Costs
 *   game.armyShoutOutCost respect points: <GangWar><Status>success</Status><RespectPoints>new total
 *   </RespectPoints></GangWar>. Refused: not a member, empty message, not enough respect points.
 * sendGift.aspx  params: gangId targetId quantity giftType(RespectPoint) itemId. Moves quantity
 *   respect points to the target gang. Refused: no such target, the player itself, another gift
 *   type, quantity below 1, more than the player holds.
 *
 * The social endpoints (watch list, news, wall, shout-outs, invitations, invites, free gifts): see Social.
 *
 * Store and offers. REFUSED = <GangWar><Status>failure</Status><Message>text</Message></GangWar>;
 * PAID = <GangWar><Status>success</Status><RespectPoints>new rp</RespectPoints></GangWar>. Paid
 * endpoints refuse "The price has changed to N RP" when a sent respectPoints differs from the
 * price, then "Not enough respect points" (price * quantity above the player's).
 * godfatherPage.aspx  params: gangId. GFOFFER* but the profile (kind 1000, which the old store cannot sell),
 *   and game.createArmyOffer (kind 10: its price is paid through createArmy.aspx), then LISTING* then
 *   <Terms> (game.armyTerms); getgfPage.aspx  params: gangId. GFOFFER*.
 *   GFOFFER = <GodfatherOffer><Key>k</Key><Id>kind</Id><OfferId>row</OfferId><CategoryId>c</CategoryId>
 *     <CategoryName>n</CategoryName><Price>rp</Price><Points>rp (shown)</Points><Message>m</Message>
 *     [<Weapon> Id Name Quantity RespectCost Attack Defence </Weapon>]</GodfatherOffer>  (game.gfOffers;
 *     kinds: 1 weapon, 2 cash, 3 gangsters, 4/5/6 energy/health/stamina refill, 8 suicider, 9 gang
 *     name, 173 friend code, 174/175 power-ups (category 3), 1000 profile)
 *   LISTING = <Listing><List>promotions|consumableWeapons|blackMarket</List><Id/><OfferId/><ItemId/>
 *     <Type/><Name/><Amount/><RespectCost/><Points>= RespectCost (shown)</Points></Listing>  (game.listings)
 * availGodfatherOffer.aspx  params: gangId, offerId (kind), [quantity] (1), [respectPoints]. Unknown
 *   kind (or 9/173/1000) -> Exception "Unknown offer"; a full stat's refill -> REFUSED "Already full"
 *   (not health during the tutorial, whose store step has the player refill it twice).
 *   Charges price * quantity; refills fill the stat, cash adds Points, gangsters add Points to
 *   GangSize, suicider adds to SuicideCount, a power-up offer its Points to the player's power-up of
 *   that name, a weapon to the player's storeItems. -> PAID, then
 *   <Cash>n</Cash><GangSize>n</GangSize> (the player's now) [a power-up offer: <PowerUpWeaponName>name
 *   </PowerUpWeaponName><PowerUpWeaponCount>held now</PowerUpWeaponCount>] before </GangWar>
 * availPromotionalItems.aspx  params: gangId, itemId, type, offerid, respectPoints. The listing of
 *   that offerid and itemId (else Exception "Unknown item"); charges its RespectCost and adds Amount
 *   (at least 1) of the item. -> PAID
 * changeName.aspx  params: gangId, newName ('' stands for '), respectPoints. 1-20 characters
 *   without space < > & " (else REFUSED "Invalid name"), not another player's (REFUSED "Name
 *   already taken"); charges kind 9's price. -> PAID
 * changeFriendcode.aspx  params: gangId, newfriendcode. 4-20 letters/digits (REFUSED "Invalid
 *   friend code"), not another player's ("Friend code already taken"); charges kind 173's price.
 * updateProfile.aspx  params: gangId, gender (1|2), profileImage (1-4) (else REFUSED "Invalid
 *   profile"). -> <GangWar><Status>success</Status></GangWar>
 * getFirstTimePurchasedBundleOffer.aspx  params: gangId. -> success, [BUNDLE while it runs], then
 *   <Product><ProductId/><Heading/><Description/><Points/></Product>* (game.products; -100 = video ad)
 * updateRespectPoints.aspx  params: gangId, adid (the client's count of videos watched; below 1 ->
 *   REFUSED "No video was watched"). Adds game.adRewardPoints, at most game.adRewardsPerDay times a
 *   day (then REFUSED "No more video rewards today"); counts player.adsRewarded. -> PAID
 * offers.aspx  params: phoneId, applicationID. -> success, <Offer><Name/><Description/><ImageKey/>
 *   <Url/></Offer>* (game.wallOffers)
 *
 * Fights (class Fights). login's PLAYER also ends with <KillCount> <DeathCount> <SuicideCount>
 *   (suicide bombers held) <PowerUpEnabled> <SelectedPowerUp>, and after </Gang> login sends
 *   <PowerUps><PowerUp><Id> <Name> <Description></PowerUp>...</PowerUps> (game.powerUps).
 *   A refusal the player reads is <GangWar><Status>failure</Status><Message>why</Message></GangWar>.
 *   targetId naming no player: <Exception>Unknown target</Exception>.
 * getFights.aspx  gangId -> <Opponents><Opponent> Id Name Level GangSize Bounty HitCount(0)
 *   </Opponent>...</Opponents>: every other player, nearest level first; Bounty = what putting
 *   that player on the hitlist costs (100 * level); none -> also <Message>.
 * getRivals.aspx  gangId -> the same shape: the gangs that hit the player, HitCount = the hits
 *   the player may still answer (each hit on the player adds one, each answer uses one); none ->
 *   <Message>.
 * doFights.aspx / fightBack.aspx / attackToHitlist.aspx  gangId targetId (healthDelta,
 *   currentStamina, mercSuggest accepted; the server's own regeneration counts) -> FIGHT.
 *   Refused: self, stamina < 1, health below the level's minimum (level <= 20: 20, <= 40: 30,
 *   else 40), target at health 0; fightBack also when the target has no hit left to answer;
 *   attackToHitlist when the target has no open bounty. Rules: score = attack (+ the power-up's
 *   attack) + health / 10 against the target's defense + health / 10; higher wins, equal draws;
 *   the winner deals 10 + the difference, the other side 5 (at most the health left); the winner
 *   takes a tenth of the loser's cash; experience won 5 + the target's levels above, draw 1,
 *   lost 0 (at MaxExperience: level + 1, 3 skill points); one stamina; fights won/lost, kills and
 *   deaths of both sides counted. Power-up: while enabled with one chosen and held, the fight uses
 *   one. A knock-out in attackToHitlist collects every bounty on the target (one bounty kill when any).
 *   FIGHT = <Status>success</Status> Result(won|lost|draw) TargetStatus(2 knocked out, 1 below
 *   its minimum health, 0) DamageToUser DamageToTarget ExperienceGained CashGained(negative when
 *   lost; + the bounty) MyGoals OpponentGoals (damage / 5, at most 9) PowerBoostAttack(true: won
 *   only thanks to the power-up) [BountyStatus(1 collected, 0) for attackToHitlist]
 *   PowerUpStatus(Yes|No) Yes: PowerUpWeaponName PowerUpWeaponCount(left) PowerUpWeaponUrl;
 *   No: PowerUpReason; then AFTER = DeathCount KillCount Level MyExperience MaxExperience
 *   SkillPoints Cash Health Stamina HealthTime StaminaTime (the player's values now; XxxTime as in
 *   login), then [Notice]: what the game had to tell the player (a bounty put on it), sent once.
 *   Every action on a target leaves it a news item (see Social's getNewsUpdates).
 * punchOnFace.aspx  gangId targetId -> Result(punched) TargetStatus DamageToTarget(attack - the
 *   target's defense / 2, at least 1) ExperienceGained(1) AFTER; one stamina; refused as fights.
 * suicideAttack.aspx  gangId targetId -> Result(killed) TargetStatus(2) DamageToTarget AFTER;
 *   uses one suicide bomber (none -> refused), no stamina or health needed.
 * addToHitlist.aspx  gangId targetId (isBack accepted) -> Result(the target's open bounties in
 *   all) Cash; the player pays 100 * the target's level (less cash -> refused); the target gets
 *   a news item and the Notice of its next fight.
 * getHitlist.aspx  gangId -> <Hits><Hit> Id(the target's gang id) FighterName PayerName
 *   BountyAmount Date(yyyy-MM-dd HH:mm:ss, UTC) </Hit>...</Hits> HitlistFightCount.
 * updatePowerUpOption.aspx  gangId poweruporder(a power-up name or "") enable(true|false) -> the
 *   bare text "success" (not XML), or "Unknown power-up".
 *
 * getGangTeam.aspx  params: gangId. The team in slot order (Squad: slot 1 goal keeper, 2-5 defenders,
 *   6-8 midfielders, 9-11 forwards): <GangWar><Status>success</Status><Players>PLAYER...</Players></GangWar>
 *   PLAYER = <Player><Id> <Name> <ClubName> <Position>GOAL_KEEPER|DEFENDER|MID_FIELDER|FORWARD</Position>
 *     <Attack> <Defense> <Rating> <Cost> <Salary> <RpRequired> <Slot> <ImageKey> <ShirtImageKey>
 *     <Mvp>true|false</Mvp></Player>  (Slot 0 in the market; image keys empty: the stand-in has no images)
 * getPlayersList.aspx  params: gangId. The whole market (game.market), MVPs marked:
 *   <GangWar><Status>success</Status><Players>PLAYER...</Players></GangWar>
 * UpdateTeam.aspx  params: gangId, UpdatePlayerXML = the URL-encoded (UTF-8) packet
 *   <GangWar><UpdateTeam><SellList><Player><ID>id</ID><Position>slot</Position></Player>...</SellList>
 *   <BuyList><Player><ID>id</ID><Position>slot</Position></Player>...</BuyList></UpdateTeam></GangWar>.
 *   A footballer both bought and sold in one packet (bought, then replaced before saving) cancels out.
 *   Sells first: each must be in the team; his slot empties and his Cost comes back in cash. Then buys:
 *   each must be in the market and not in the team, his slot free and of his position; cash pays his
 *   Cost, an MVP needs RpRequired respect points, which are spent. Refused as a whole, nothing changed,
 *   with <GangWar><Status>failure</Status><Message>why</Message></GangWar> when a rule fails, cash ends
 *   below 0 ("Not enough cash"), or the team's salaries pass income - upkeep ("Salaries too high").
 *   Success: <GangWar><Status>success</Status><Cash>new cash</Cash><RespectPoints>n</RespectPoints></GangWar>.
 *   Missing or unreadable packet: <Exception>Bad team update</Exception>.
 *
 * A refusal the player reads: <GangWar><Status>failure</Status><Message>text</Message></GangWar> (REFUSED).
 *
 * getBankInfo.aspx  params: gangId.  <GangWar><Status>success</Status><BankBalance>n</BankBalance></GangWar>
 * depositCash.aspx  params: gangId, cashToDeposit.  withdrawCash.aspx  params: gangId, cashToWithdraw.
 *   The amount (rounded) must be above 0 (REFUSED "Invalid amount") and at most the cash / bank balance
 *   held (REFUSED "Not enough cash" / "Not enough money in the bank"). A deposit moves the amount from
 *   cash to the bank less game.depositFeePercent (rounded down); a withdrawal moves it back whole.
 *   <GangWar><Status>success</Status><BankBalance>n</BankBalance><Cash>n</Cash></GangWar>
 *
 * getHospitalInfo.aspx  params: gangId. HealingAmount = missing health * healCostPerPoint * level.
 *   <GangWar><Status>success</Status><Reason>r</Reason><HealingAmount>n</HealingAmount></GangWar>
 *   (full health: HealingAmount 0, Reason "Your health is already at its maximum.")
 * healCharacter.aspx  params: gangId. Pays HealingAmount from the bank and fills health:
 *   <GangWar><Status>success</Status><Reason>You are fully healed.</Reason><BankBalance>n</BankBalance>
 *   <Health>n</Health></GangWar>; REFUSED "Your health is already at its maximum." or "Your bank
 *   balance is too low."
 *
 * LeadersBoard.aspx  params: gangId (or GangID), GangLimitSize (default 10), leaderBoardCategory (0
 *   all-time, 1 weekly, 2 monthly), LeaderType (Levels Fighters Jobs Bounty Bankers GangSize; other ->
 *   Exception "Unknown leader type X"). Ended periods are rolled over first (game.rollOver). A weekly /
 *   monthly board ranks the gain since the period began. The top GangLimitSize players, then the
 *   asking player's own row when it is not among them:
 *   <GangWar><Status>success</Status><Leader><GangId/><Name/><Level/><Rank/><RankPosition/><Value/></Leader>...
 *   [<Reward><Rank/><RespectPoints/><Cash/></Reward>... <RemainingTime>s</RemainingTime>] (weekly/monthly)
 *   <MyRank>n</MyRank> <PendingReward><Period/><Rank/><RespectPoints/><Cash/></PendingReward>... (unclaimed)
 *   </GangWar>
 *
 * loadOptNotice.aspx  params: gangId.  <GangWar><Status>success</Status><OptNotice>true|false (notices
 *   on)</OptNotice><Password>p</Password><Email>e</Email></GangWar>
 * optNotice.aspx  params: gangId, optNotice (true|false: notices on, as loaded), password, eid.
 *   Stores them: <GangWar><Status>success</Status><Message>Success</Message></GangWar>; an eid that another
 *   player holds: REFUSED "alreadytaken"; an eid without "@": REFUSED "Invalid email".
 *
 * registerUser.aspx  params: gangId, imeiNumber, name (single quotes doubled), gangsterType (club),
 *   eid, password, Istutorial, friendCode appType buildType market (accepted, not used). Stores name,
 *   email, password, club and the tutorial flag: <GangWar><Status>success</Status>[INAPP][BUNDLE]</GangWar>;
 *   REFUSED "duplicate_name" (another player's name, case ignored, or empty) or "The email is already
 *   taken".
 * forgetPassword.aspx  params: eid. An address a player holds: records it in game.passwordResets,
 *   <GangWar><Status>success</Status></GangWar>; otherwise REFUSED "No player has this email".
 */
public class GameServerStandIn {
    private final Game game;
    private final HttpServer server;
    private final ExecutorService threads;
    private final Map<String, Function<Map<String, String>, String>> handlers = new LinkedHashMap<>();

    /** A failure reply: {@code <Exception>message</Exception>}. */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private GameServerStandIn(int port, Game game) throws IOException {
        this.game = game;
        handlers.put("login.aspx", this::login);
        handlers.put("getPreferBundleOffer.aspx", this::getPreferBundleOffer);
        handlers.put("gw_loggame.aspx", this::logGame);
        handlers.put("sw_syncRequest.aspx", this::sync);
        handlers.put("getLeaderBoardRewards.aspx", this::getLeaderBoardRewards);
        handlers.put("claimLeaderBoardRewards.aspx", this::claimLeaderBoardRewards);
        handlers.put("getArmies.aspx", this::getArmies);
        handlers.put("createArmy.aspx", this::createArmy);
        handlers.put("joinArmy.aspx", this::joinArmy);
        handlers.put("leaveArmy.aspx", this::leaveArmy);
        handlers.put("getArmyShoutOut.aspx", this::getArmyShoutOut);
        handlers.put("sendArmyShoutOut.aspx", this::sendArmyShoutOut);
        handlers.put("sendGift.aspx", this::sendGift);
        Social.register(handlers, game);
        handlers.put("godfatherPage.aspx", this::godfatherPage);
        handlers.put("getgfPage.aspx", this::getgfPage);
        handlers.put("availGodfatherOffer.aspx", this::availGodfatherOffer);
        handlers.put("availPromotionalItems.aspx", this::availPromotionalItems);
        handlers.put("changeName.aspx", this::changeName);
        handlers.put("changeFriendcode.aspx", this::changeFriendcode);
        handlers.put("updateProfile.aspx", this::updateProfile);
        handlers.put("getFirstTimePurchasedBundleOffer.aspx", this::firstTimeBundle);
        handlers.put("updateRespectPoints.aspx", this::updateRespectPoints);
        handlers.put("offers.aspx", this::offerWall);
        Fights fights = new Fights(game);
        handlers.put("getFights.aspx", fights::getFights);
        handlers.put("getRivals.aspx", fights::getRivals);
        handlers.put("doFights.aspx", fights::doFights);
        handlers.put("fightBack.aspx", fights::fightBack);
        handlers.put("punchOnFace.aspx", fights::punch);
        handlers.put("suicideAttack.aspx", fights::suicide);
        handlers.put("addToHitlist.aspx", fights::addToHitlist);
        handlers.put("getHitlist.aspx", fights::getHitlist);
        handlers.put("attackToHitlist.aspx", fights::attackToHitlist);
        handlers.put("updatePowerUpOption.aspx", fights::updatePowerUpOption);
        handlers.put("getGangTeam.aspx", this::getGangTeam);
        handlers.put("getPlayersList.aspx", this::getPlayersList);
        handlers.put("UpdateTeam.aspx", this::updateTeam);
        handlers.put("getBankInfo.aspx", this::getBankInfo);
        handlers.put("depositCash.aspx", p -> bankTransfer(p, true));
        handlers.put("withdrawCash.aspx", p -> bankTransfer(p, false));
        handlers.put("getHospitalInfo.aspx", this::getHospitalInfo);
        handlers.put("healCharacter.aspx", this::healCharacter);
        handlers.put("LeadersBoard.aspx", this::leadersBoard);
        handlers.put("loadOptNotice.aspx", this::loadOptNotice);
        handlers.put("optNotice.aspx", this::optNotice);
        handlers.put("registerUser.aspx", this::registerUser);
        handlers.put("forgetPassword.aspx", this::forgetPassword);
        handlers.put("getJobs.aspx", this::getJobs);
        handlers.put("consumeSkillPoints.aspx", this::consumeSkillPoints);
        handlers.put("getWeaponsList.aspx", p -> game.store.weapons(gang(p)));
        handlers.put("getPropertyInfo.aspx", p -> game.store.propertyInfo(gang(p)));
        handlers.put("logInvalidPurchase.aspx", p -> game.store.logInvalidPurchase(gang(p), p));
        handlers.put("getUpgradeFactoryTools.aspx", p -> game.store.upgradeTools(gang(p), p));
        handlers.put("BuyWeaponsFactorytools.aspx", p -> game.store.buyTools(gang(p), p));
        handlers.put("getFactoryWepons.aspx", p -> game.store.factoryWeapons(gang(p), p, game.now()));
        handlers.put("producerfactoryWeapon.aspx", p -> game.store.produce(gang(p), p, game.now()));
        handlers.put("updateFactoryWeaponCount.aspx", p -> game.store.updateCount(gang(p), p));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/client/", this::handle);
        server.start();
    }

    /** Starts a server with a new Game on loopback; port 0 picks a free port. */
    public static GameServerStandIn start(int port) {
        return start(port, new Game());
    }

    /** Starts a server on loopback over the given game (e.g. one whose now() is shifted). */
    public static GameServerStandIn start(int port, Game game) {
        try {
            return new GameServerStandIn(port, game);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/client/";
    }

    public Game game() {
        return game;
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) {
        GameServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(s.baseUrl());
        // HttpServer's dispatcher thread keeps the JVM running until it is killed.
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String endpoint = ex.getRequestURI().getPath().substring("/client/".length());
            Function<Map<String, String>, String> handler = handlers.get(endpoint);
            if (handler == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> params = new HashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), params);
            decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String reply;
            synchronized (game) {
                try {
                    if (game.failure != null) throw new Failure(game.failure);
                    reply = handler.apply(params);
                } catch (Failure f) {
                    reply = "<Exception>" + escape(f.getMessage()) + "</Exception>";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = "<Exception>" + escape("Server error: " + e) + "</Exception>";
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** Adds the pairs of a form-encoded text (k=v&k=v) to params; later ones win. */
    static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as sent
            return s;
        }
    }

    // ---- parameter helpers ----

    /** The player named by the gangId parameter, or Exception "Unknown gang". Applies due regeneration. */
    private Player gang(Map<String, String> p) {
        Player player = null;
        try {
            String id = p.get("gangId");
            if (id != null && !id.isBlank()) player = game.player((long) Double.parseDouble(id.trim()));
        } catch (NumberFormatException e) {
            // falls through to Unknown gang
        }
        if (player == null) throw new Failure("Unknown gang");
        player.regenerate(game, game.now());
        return player;
    }

    /** The rounded number of a parameter, or null when it is missing or empty. */
    private static Long number(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isBlank()) return null;
        try {
            return Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            throw new Failure("Bad number for " + name);
        }
    }

    // ---- endpoint handlers (each runs inside synchronized (game)) ----

    private String login(Map<String, String> p) {
        String deviceId = p.get("imeiNumber");
        if (deviceId == null || deviceId.isBlank()) throw new Failure("Missing device id");
        Long version = number(p, "appVersion");
        if ((version == null ? 0 : version) < game.minVersion) {
            return "<GangWar><Status>upgrade</Status><Config>" + config() + "</Config></GangWar>";
        }
        Player g = game.login(deviceId);
        long now = game.now();
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Gang>");
        tag(x, "GangId", g.gangId);
        tag(x, "Name", g.name);
        tag(x, "FriendCode", g.friendCode);
        String suggested = ""; // Recruit's first invite: another gang's code, not in the player's gang yet
        for (Player o : game.players.values()) {
            if (!g.recruited && o != g && !g.gangMembers.contains(o.gangId)) suggested = o.friendCode;
        }
        tag(x, "SuggestedFriendCode", suggested);
        tag(x, "Level", g.level);
        tag(x, "Experience", g.experience);
        tag(x, "MaxExperience", g.maxExperience);
        tag(x, "TotalExperience", g.totalExperience());
        tag(x, "Cash", g.cash);
        tag(x, "BankBalance", g.bankBalance);
        tag(x, "Income", g.income);
        tag(x, "Upkeep", g.upkeep);
        tag(x, "NetWorth", g.netWorth);
        tag(x, "AvailableIncome", game.incomeCapPerLevel * g.level);
        tag(x, "RespectPoints", g.respectPoints);
        tag(x, "Energy", g.energy);
        tag(x, "MaxEnergy", g.maxEnergy);
        tag(x, "EnergyTime", Player.secondsToNext(g.energy, g.maxEnergy, g.energyClock, game.energyInterval, now));
        tag(x, "Health", g.health);
        tag(x, "MaxHealth", g.maxHealth);
        tag(x, "HealthTime", Player.secondsToNext(g.health, g.maxHealth, g.healthClock, game.healthInterval, now));
        tag(x, "Stamina", g.stamina);
        tag(x, "MaxStamina", g.maxStamina);
        tag(x, "StaminaTime", Player.secondsToNext(g.stamina, g.maxStamina, g.staminaClock, game.staminaInterval, now));
        tag(x, "Attack", g.attack);
        tag(x, "Defense", g.defense);
        tag(x, "SkillPoints", g.skillPoints);
        tag(x, "GangSize", g.gangSize);
        tag(x, "FightsWon", g.fightsWon);
        tag(x, "FightsLost", g.fightsLost);
        tag(x, "JobCount", g.jobCount);
        tag(x, "Tutorial", g.tutorial);
        tag(x, "Recruited", g.recruited);
        tag(x, "CashTime", game.cashInterval);
        tag(x, "KillCount", g.killCount);
        tag(x, "DeathCount", g.deathCount);
        tag(x, "SuicideCount", g.suiciders);
        tag(x, "BountyKills", g.bountyKills);
        tag(x, "PowerUpEnabled", g.powerUpEnabled);
        tag(x, "SelectedPowerUp", g.selectedPowerUp);
        tag(x, "NewUser", g.email.isEmpty());
        x.append("<Inventory>");
        for (Map.Entry<Integer, Integer> item : g.storeItems.entrySet()) {
            x.append("<Item>");
            tag(x, "Id", item.getKey());
            tag(x, "Name", game.storeItemName(item.getKey()));
            tag(x, "Quantity", item.getValue());
            x.append("</Item>");
        }
        x.append("</Inventory>");
        armyTag(x, game.army(g.armyId));
        x.append("</Gang><PowerUps>");
        for (Game.PowerUp u : game.powerUps) {
            x.append("<PowerUp>");
            tag(x, "Id", u.id);
            tag(x, "Name", u.name);
            tag(x, "Description", u.description);
            x.append("</PowerUp>");
        }
        x.append("</PowerUps><Config>").append(config()).append("</Config>").append(Social.gifts(g));
        for (Map.Entry<Long, Integer> item : g.ownedItems.entrySet()) {
            x.append("<ItemCount>");
            tag(x, "ItemId", item.getKey());
            tag(x, "Count", item.getValue());
            x.append("</ItemCount>");
        }
        return x.append("</GangWar>").toString();
    }

    private String config() {
        StringBuilder x = new StringBuilder();
        tag(x, "UpgradeUrl", game.upgradeUrl);
        x.append("<LauncherPackages>");
        for (String pkg : game.launcherPackages) tag(x, "Package", pkg);
        x.append("</LauncherPackages>");
        tag(x, "OffersEnabled", game.offersEnabled);
        tag(x, "AdFrequency", game.adFrequency);
        tag(x, "EnergyInterval", game.energyInterval);
        tag(x, "HealthInterval", game.healthInterval);
        tag(x, "StaminaInterval", game.staminaInterval);
        tag(x, "CashInterval", game.cashInterval);
        tag(x, "MaxPurchasesPerVisit", game.maxPurchasesPerVisit);
        tag(x, "TransactionLimit", game.transactionLimit);
        for (Map.Entry<String, String> ad : game.adUrls.entrySet()) tag(x, ad.getKey(), ad.getValue());
        return x.append(offers()).toString();
    }

    /** The running offers: [InappOffer][BundleOffer]. */
    private String offers() {
        StringBuilder x = new StringBuilder();
        long inapp = game.secondsLeft(game.inappOfferEnds);
        if (inapp > 0) {
            x.append("<InappOffer>");
            tag(x, "Id", 1);
            tag(x, "Title", game.inappOfferTitle);
            tag(x, "Price", game.inappOfferPrice);
            tag(x, "RemainingTime", inapp);
            x.append("</InappOffer>");
        }
        long bundle = game.secondsLeft(game.bundleOfferEnds);
        if (bundle > 0) {
            x.append("<BundleOffer>");
            tag(x, "Id", 2);
            tag(x, "Title", game.bundleOfferTitle);
            tag(x, "Price", game.bundleOfferPrice);
            tag(x, "RemainingTime", bundle);
            x.append("<Items>");
            for (Game.BundleItem item : game.bundleItems) {
                x.append("<Item>");
                tag(x, "Id", item.id);
                tag(x, "Name", item.name);
                tag(x, "Quantity", item.quantity);
                tag(x, "RemainingTime", bundle);
                if (item.rewardType != 0) {
                    tag(x, "RewardType", item.rewardType);
                    x.append("<Property>");
                    tag(x, "Id", item.propertyId);
                    tag(x, "Count", item.propertyCount);
                    x.append("</Property>");
                }
                x.append("</Item>");
            }
            x.append("</Items></BundleOffer>");
        }
        return x.toString();
    }

    private String getPreferBundleOffer(Map<String, String> p) {
        gang(p);
        return "<GangWar><Status>success</Status>" + offers() + "</GangWar>";
    }

    private String logGame(Map<String, String> p) {
        game.loggedPackages.add(new String[] {p.getOrDefault("gangId", ""), p.getOrDefault("PackageName", "")});
        return "<GangWar><Status>success</Status></GangWar>";
    }

    private static final String[] SYNC_NUMBERS = {"cash", "bankBalance", "energy", "health", "stamina",
        "experience", "level", "maxExperience", "skillPoints", "respectPoints", "experienceEarned", "jobCount",
        "income", "upkeep", "netWorth"};

    private String sync(Map<String, String> p) {
        Player g = gang(p); // regenerated first, so a full stat's clock is now
        int before = g.level;
        for (String name : SYNC_NUMBERS) number(p, name); // a bad number fails before anything is stored
        List<long[]> jobs = pairs(p, "jobs");
        Long v;
        game.store.sync(g, p, game.now()); // items, property trades, a factory's collection
        if ((v = number(p, "cash")) != null) g.cash = Math.max(0, g.cash + v);
        if ((v = number(p, "experienceEarned")) != null) g.gainExperience(v.intValue());
        if ((v = number(p, "bankBalance")) != null) g.bankBalance = v;
        if ((v = number(p, "energy")) != null) g.energy = v.intValue();
        if ((v = number(p, "health")) != null) g.health = v.intValue();
        if ((v = number(p, "stamina")) != null) g.stamina = v.intValue();
        if ((v = number(p, "experience")) != null) g.experience = v.intValue();
        if ((v = number(p, "level")) != null) {
            g.level = v.intValue();
            g.maxExperience = Game.maxExperienceFor(g.level);
        }
        if ((v = number(p, "maxExperience")) != null) g.maxExperience = v.intValue();
        if ((v = number(p, "skillPoints")) != null) g.skillPoints = v.intValue();
        if ((v = number(p, "respectPoints")) != null) g.respectPoints = v.intValue();
        if ((v = number(p, "jobCount")) != null) g.jobCount = v.intValue();
        for (long[] job : jobs) g.jobsDone.merge((int) job[0], (int) job[1], Integer::sum);
        String tutorial = p.get("tutorial");
        if (tutorial != null && !tutorial.isBlank()) {
            g.tutorial = tutorial.trim().equalsIgnoreCase("true") || tutorial.trim().equals("1");
        }
        if (g.level > before) game.addNews(g.gangId, 2, "You reached level " + g.level, "", g.gangId);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Restart>false</Restart>");
        tag(x, "SkillPoints", g.skillPoints);
        return x.append("</GangWar>").toString();
    }

    private String getLeaderBoardRewards(Map<String, String> p) {
        Player g = gang(p);
        game.rollOver(); // a period that ended pays its ranks first
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        if (g.rewards.isEmpty()) x.append("<Rewards/>");
        else {
            x.append("<Rewards>");
            for (Player.Reward r : g.rewards) {
                x.append("<Reward>");
                tag(x, "Period", r.period);
                tag(x, "Rank", r.rank);
                tag(x, "RespectPoints", r.respectPoints);
                tag(x, "Cash", r.cash);
                x.append("</Reward>");
            }
            x.append("</Rewards>");
        }
        return x.append("</GangWar>").toString();
    }

    private String claimLeaderBoardRewards(Map<String, String> p) {
        Player g = gang(p);
        if (g.rewards.isEmpty()) throw new Failure("No rewards to claim");
        for (Player.Reward r : g.rewards) {
            g.respectPoints += r.respectPoints;
            g.cash += r.cash;
        }
        g.rewards.clear();
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "Cash", g.cash);
        tag(x, "RespectPoints", g.respectPoints);
        return x.append("</GangWar>").toString();
    }

    // ---- store and offers ----

    /** A refusal the player reads: {@code <Status>failure</Status><Message>text</Message>}. */
    static String refused(String message) {
        StringBuilder x = new StringBuilder("<GangWar><Status>failure</Status>");
        tag(x, "Message", message);
        return x.append("</GangWar>").toString();
    }

    private static String success(Player g) {
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "RespectPoints", g.respectPoints);
        return x.append("</GangWar>").toString();
    }

    private String gfOffers(List<Game.GfOffer> offers) {
        StringBuilder x = new StringBuilder();
        int row = 0;
        for (Game.GfOffer o : offers) {
            x.append("<GodfatherOffer>");
            tag(x, "Key", o.key);
            tag(x, "Id", o.id);
            tag(x, "OfferId", ++row);
            tag(x, "CategoryId", o.categoryId);
            tag(x, "CategoryName", o.categoryName);
            tag(x, "Price", o.price);
            tag(x, "Points", o.price); // the respect points the store shows
            tag(x, "Message", o.message);
            if (o.weaponName != null) {
                x.append("<Weapon>");
                tag(x, "Id", o.weaponId);
                tag(x, "Name", o.weaponName);
                tag(x, "Quantity", 1);
                tag(x, "RespectCost", o.price);
                tag(x, "Attack", o.weaponAttack);
                tag(x, "Defence", o.weaponDefence);
                x.append("</Weapon>");
            }
            x.append("</GodfatherOffer>");
        }
        return x.toString();
    }

    private String godfatherPage(Map<String, String> p) {
        gang(p);
        List<Game.GfOffer> offers = new ArrayList<>(game.gfOffers);
        offers.removeIf(o -> o.id == 1000); // the profile: only the new store (getgfPage) sells it
        offers.add(game.createArmyOffer);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>").append(gfOffers(offers));
        for (Game.Listing l : game.listings) {
            x.append("<Listing>");
            tag(x, "List", l.list);
            tag(x, "Id", l.offerId);
            tag(x, "OfferId", l.offerId);
            tag(x, "ItemId", l.itemId);
            tag(x, "Type", l.type);
            tag(x, "Name", l.name);
            tag(x, "Amount", l.amount);
            tag(x, "RespectCost", l.respectCost);
            tag(x, "Points", l.respectCost);
            x.append("</Listing>");
        }
        tag(x, "Terms", game.armyTerms);
        return x.append("</GangWar>").toString();
    }

    private String getgfPage(Map<String, String> p) {
        gang(p);
        return "<GangWar><Status>success</Status>" + gfOffers(game.gfOffers) + "</GangWar>";
    }

    /** The price check shared by the paid endpoints: the price the player saw, then the balance. */
    private static String priceProblem(Player g, Long shownPrice, int price, int cost) {
        if (shownPrice != null && shownPrice != price) return "The price has changed to " + price + " RP";
        if (g.respectPoints < cost) return "Not enough respect points";
        return null;
    }

    private String availGodfatherOffer(Map<String, String> p) {
        Player g = gang(p);
        Long id = number(p, "offerId"), quantity = number(p, "quantity"), shown = number(p, "respectPoints");
        Game.GfOffer o = id == null ? null : game.gfOffer(id.intValue());
        if (o == null || o.id == 9 || o.id == 173 || o.id == 1000) throw new Failure("Unknown offer");
        int count = quantity == null ? 1 : quantity.intValue();
        if (count < 1) throw new Failure("Bad quantity");
        String problem = priceProblem(g, shown, o.price, o.price * count);
        if (problem == null && (o.id == 4 && g.energy >= g.maxEnergy || o.id == 5 && g.health >= g.maxHealth && !g.tutorial
                || o.id == 6 && g.stamina >= g.maxStamina)) problem = "Already full";
        if (problem != null) return refused(problem);
        g.respectPoints -= o.price * count;
        long now = game.now();
        switch (o.id) {
            case 4 -> { g.energy = g.maxEnergy; g.energyClock = now; }
            case 5 -> { g.health = g.maxHealth; g.healthClock = now; }
            case 6 -> { g.stamina = g.maxStamina; g.staminaClock = now; }
            case 2 -> g.cash += (long) o.points * count;
            case 3 -> g.gangSize += o.points * count;
            case 8 -> g.suiciders += count;
            default -> { }
        }
        if (o.weaponName != null) g.storeItems.merge(o.weaponId, count, Integer::sum);
        if (o.powerUp != null) g.powerUps.merge(o.powerUp, o.points * count, Integer::sum);
        g.availedOffers.merge(o.id, count, Integer::sum);
        StringBuilder x = new StringBuilder(success(g).replace("</GangWar>", ""));
        tag(x, "Cash", g.cash);
        tag(x, "GangSize", g.gangSize);
        if (o.powerUp != null) {
            tag(x, "PowerUpWeaponName", o.powerUp);
            tag(x, "PowerUpWeaponCount", g.powerUps.get(o.powerUp));
        }
        return x.append("</GangWar>").toString();
    }

    private String availPromotionalItems(Map<String, String> p) {
        Player g = gang(p);
        Long offerId = number(p, "offerid"), itemId = number(p, "itemId"), shown = number(p, "respectPoints");
        Game.Listing l = null;
        for (Game.Listing each : game.listings) {
            if (offerId != null && each.offerId == offerId && itemId != null && each.itemId == itemId) l = each;
        }
        if (l == null) throw new Failure("Unknown item");
        String problem = priceProblem(g, shown, l.respectCost, l.respectCost);
        if (problem != null) return refused(problem);
        g.respectPoints -= l.respectCost;
        g.storeItems.merge(l.itemId, Math.max(1, l.amount), Integer::sum);
        return success(g);
    }

    /** Charges a profile offer (9 name, 173 friend code) after the checks; null when it went through. */
    private String chargeRename(Player g, int offerId, Long shown) {
        Game.GfOffer o = game.gfOffer(offerId);
        int price = o == null ? 0 : o.price;
        String problem = priceProblem(g, shown, price, price);
        if (problem == null) g.respectPoints -= price;
        return problem;
    }

    private String changeName(Map<String, String> p) {
        Player g = gang(p);
        String name = p.getOrDefault("newName", "").trim().replace("''", "'");
        if (name.isEmpty() || name.length() > 20 || name.matches(".*[ <>&\"].*")) return refused("Invalid name");
        for (Player other : game.players.values()) {
            if (other != g && other.name.equalsIgnoreCase(name)) return refused("Name already taken");
        }
        String problem = chargeRename(g, 9, number(p, "respectPoints"));
        if (problem != null) return refused(problem);
        g.name = name;
        return success(g);
    }

    private String changeFriendcode(Map<String, String> p) {
        Player g = gang(p);
        String code = p.getOrDefault("newfriendcode", "").trim();
        if (!code.matches("[A-Za-z0-9]{4,20}")) return refused("Invalid friend code");
        for (Player other : game.players.values()) {
            if (other != g && other.friendCode.equalsIgnoreCase(code)) return refused("Friend code already taken");
        }
        String problem = chargeRename(g, 173, null);
        if (problem != null) return refused(problem);
        g.friendCode = code;
        return success(g);
    }

    private String updateProfile(Map<String, String> p) {
        Player g = gang(p);
        Long gender = number(p, "gender"), image = number(p, "profileImage");
        if (gender == null || gender < 1 || gender > 2 || image == null || image < 1 || image > 4) {
            return refused("Invalid profile");
        }
        g.gender = gender.intValue();
        g.profileImage = image.intValue();
        return "<GangWar><Status>success</Status></GangWar>";
    }

    private String firstTimeBundle(Map<String, String> p) {
        gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        String offers = offers();
        int bundle = offers.indexOf("<BundleOffer>");
        if (bundle >= 0) x.append(offers, bundle, offers.length());
        for (String[] product : game.products) {
            x.append("<Product>");
            tag(x, "ProductId", product[0]);
            tag(x, "Heading", product[1]);
            tag(x, "Description", product[2]);
            tag(x, "Points", product[3]);
            x.append("</Product>");
        }
        return x.append("</GangWar>").toString();
    }

    private String updateRespectPoints(Map<String, String> p) {
        Player g = gang(p);
        Long ad = number(p, "adid");
        if (ad == null || ad < 1) return refused("No video was watched");
        long day = game.now() / 86_400_000L;
        if (g.adRewardDay != day) {
            g.adRewardDay = day;
            g.adsRewardedToday = 0;
        }
        if (g.adsRewardedToday >= game.adRewardsPerDay) return refused("No more video rewards today");
        g.adsRewardedToday++;
        g.adsRewarded++;
        g.respectPoints += game.adRewardPoints;
        return success(g);
    }

    private String offerWall(Map<String, String> p) {
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        for (String[] o : game.wallOffers) {
            x.append("<Offer>");
            tag(x, "Name", o[0]);
            tag(x, "Description", o[1]);
            tag(x, "ImageKey", o[2]);
            tag(x, "Url", o[3]);
            x.append("</Offer>");
        }
        return x.append("</GangWar>").toString();
    }

    // ---- the team and the players market ----

    private static void footballer(StringBuilder x, Squad.Footballer f, int slot) {
        x.append("<Player>");
        tag(x, "Id", f.id);
        tag(x, "Name", f.name);
        tag(x, "ClubName", f.club);
        tag(x, "Position", f.position);
        tag(x, "Attack", f.attack);
        tag(x, "Defense", f.defense);
        tag(x, "Rating", f.rating);
        tag(x, "Cost", f.cost);
        tag(x, "Salary", f.salary);
        tag(x, "RpRequired", f.rpRequired);
        tag(x, "Slot", slot);
        tag(x, "ImageKey", "");
        tag(x, "ShirtImageKey", "");
        tag(x, "Mvp", f.mvp);
        x.append("</Player>");
    }

    private String getGangTeam(Map<String, String> p) {
        Player g = gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Players>");
        for (Map.Entry<Integer, Long> e : g.team.entrySet()) footballer(x, game.footballer(e.getValue()), e.getKey());
        return x.append("</Players></GangWar>").toString();
    }

    private String getPlayersList(Map<String, String> p) {
        gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Players>");
        for (Squad.Footballer f : game.market) footballer(x, f, 0);
        return x.append("</Players></GangWar>").toString();
    }

    /** The (id, slot) pairs of one list of the team packet. */
    private static List<long[]> packetList(org.w3c.dom.Document packet, String list) {
        List<long[]> pairs = new ArrayList<>();
        org.w3c.dom.NodeList lists = packet.getElementsByTagName(list);
        if (lists.getLength() == 0) return pairs;
        org.w3c.dom.NodeList players = ((org.w3c.dom.Element) lists.item(0)).getElementsByTagName("Player");
        for (int i = 0; i < players.getLength(); i++) {
            org.w3c.dom.Element e = (org.w3c.dom.Element) players.item(i);
            pairs.add(new long[] {Long.parseLong(e.getElementsByTagName("ID").item(0).getTextContent().trim()),
                Long.parseLong(e.getElementsByTagName("Position").item(0).getTextContent().trim())});
        }
        return pairs;
    }

    private String updateTeam(Map<String, String> p) {
        Player g = gang(p);
        List<long[]> sells, buys;
        try {
            String packet = URLDecoder.decode(p.get("UpdatePlayerXML"), StandardCharsets.UTF_8);
            org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(packet.getBytes(StandardCharsets.UTF_8)));
            sells = packetList(doc, "SellList");
            buys = packetList(doc, "BuyList");
        } catch (Exception e) {
            throw new Failure("Bad team update");
        }
        for (java.util.Iterator<long[]> it = sells.iterator(); it.hasNext(); ) {
            long id = it.next()[0];
            if (buys.removeIf(b -> b[0] == id)) it.remove();
        }
        Map<Integer, Long> team = new java.util.TreeMap<>(g.team);
        long cash = g.cash;
        int respect = g.respectPoints;
        for (long[] sell : sells) {
            Squad.Footballer f = game.footballer(sell[0]);
            if (f == null || !team.values().remove(f.id)) return refused("Player " + sell[0] + " is not in your team");
            cash += f.cost;
        }
        for (long[] buy : buys) {
            Squad.Footballer f = game.footballer(buy[0]);
            int slot = (int) buy[1];
            if (f == null) return refused("Player " + buy[0] + " is not on the market");
            if (team.containsValue(f.id)) return refused(f.name + " is already in your team");
            if (!f.position.equals(Squad.positionOfSlot(slot))) return refused(f.name + " cannot play in slot " + slot);
            if (team.containsKey(slot)) return refused("Slot " + slot + " is taken");
            if (f.rpRequired > respect) return refused("Not enough respect points");
            respect -= f.rpRequired;
            cash -= f.cost;
            team.put(slot, f.id);
        }
        if (cash < 0) return refused("Not enough cash");
        long salaries = 0;
        for (long id : team.values()) salaries += game.footballer(id).salary;
        if (salaries > g.income - g.upkeep) return refused("Salaries too high");
        g.team.clear();
        g.team.putAll(team);
        g.cash = cash;
        g.respectPoints = respect;
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "Cash", g.cash);
        tag(x, "RespectPoints", g.respectPoints);
        return x.append("</GangWar>").toString();
    }

    // ---- bank, doctor, holdings, leaderboards, account ----

    private String getBankInfo(Map<String, String> p) {
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "BankBalance", gang(p).bankBalance);
        return x.append("</GangWar>").toString();
    }

    private String bankTransfer(Map<String, String> p, boolean deposit) {
        Player g = gang(p);
        Long amount = number(p, deposit ? "cashToDeposit" : "cashToWithdraw");
        if (amount == null || amount <= 0) return refused("Invalid amount");
        if (deposit) {
            if (amount > g.cash) return refused("Not enough cash");
            g.cash -= amount;
            g.bankBalance += amount - amount * game.depositFeePercent / 100;
        } else {
            if (amount > g.bankBalance) return refused("Not enough money in the bank");
            g.bankBalance -= amount;
            g.cash += amount;
        }
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "BankBalance", g.bankBalance);
        tag(x, "Cash", g.cash);
        return x.append("</GangWar>").toString();
    }

    private static final String HEALTH_FULL = "Your health is already at its maximum.";

    private String getHospitalInfo(Map<String, String> p) {
        Player g = gang(p);
        long cost = g.healingCost(game);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "Reason", cost == 0 ? HEALTH_FULL : "");
        tag(x, "HealingAmount", cost);
        return x.append("</GangWar>").toString();
    }

    private String healCharacter(Map<String, String> p) {
        Player g = gang(p);
        long cost = g.healingCost(game);
        if (cost == 0) return refused(HEALTH_FULL);
        if (g.bankBalance < cost) return refused("Your bank balance is too low.");
        g.bankBalance -= cost;
        g.health = g.maxHealth;
        g.healthClock = game.now();
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "Reason", "You are fully healed.");
        tag(x, "BankBalance", g.bankBalance);
        tag(x, "Health", g.health);
        return x.append("</GangWar>").toString();
    }

    private String leadersBoard(Map<String, String> p) {
        if (p.get("gangId") == null) p.put("gangId", p.getOrDefault("GangID", ""));
        Player me = gang(p);
        Long limit = number(p, "GangLimitSize"), category = number(p, "leaderBoardCategory");
        String period = category == null || category == 0 ? "ALLTIME" : category == 1 ? "WEEKLY" : "MONTHLY";
        String board = p.getOrDefault("LeaderType", "");
        me.stat(board); // an unknown board fails here
        game.rollOver();
        java.util.List<Player> ranked = game.ranking(board, period);
        int shown = (int) Math.min(ranked.size(), limit == null ? 10 : Math.max(0, limit));
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        for (int i = 0; i < ranked.size(); i++) {
            Player g = ranked.get(i);
            if (i >= shown && g != me) continue;
            x.append("<Leader>");
            tag(x, "GangId", g.gangId);
            tag(x, "Name", g.name);
            tag(x, "Level", g.level);
            tag(x, "Rank", i + 1);
            tag(x, "RankPosition", i + 1);
            tag(x, "Value", g.periodValue(board, period));
            x.append("</Leader>");
        }
        if (!period.equals("ALLTIME")) {
            long[][] rewards = period.equals("WEEKLY") ? game.weeklyRewards : game.monthlyRewards;
            for (int i = 0; i < rewards.length; i++) {
                x.append("<Reward>");
                tag(x, "Rank", i + 1);
                tag(x, "RespectPoints", rewards[i][0]);
                tag(x, "Cash", rewards[i][1]);
                x.append("</Reward>");
            }
            tag(x, "RemainingTime", game.secondsLeft(period.equals("WEEKLY") ? game.weekEnds : game.monthEnds));
        }
        tag(x, "MyRank", ranked.indexOf(me) + 1);
        for (Player.Reward r : me.rewards) {
            x.append("<PendingReward>");
            tag(x, "Period", r.period);
            tag(x, "Rank", r.rank);
            tag(x, "RespectPoints", r.respectPoints);
            tag(x, "Cash", r.cash);
            x.append("</PendingReward>");
        }
        return x.append("</GangWar>").toString();
    }

    private String loadOptNotice(Map<String, String> p) {
        Player g = gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "OptNotice", !g.noticesOff);
        tag(x, "Password", g.password);
        tag(x, "Email", g.email);
        return x.append("</GangWar>").toString();
    }

    private String optNotice(Map<String, String> p) {
        Player g = gang(p);
        String email = p.getOrDefault("eid", "").trim();
        if (!email.contains("@")) return refused("Invalid email");
        Player holder = game.playerByEmail(email);
        if (holder != null && holder != g) return refused("alreadytaken");
        g.noticesOff = "false".equalsIgnoreCase(p.getOrDefault("optNotice", "").trim());
        g.password = p.getOrDefault("password", "");
        g.email = email;
        return "<GangWar><Status>success</Status><Message>Success</Message></GangWar>";
    }

    private String registerUser(Map<String, String> p) {
        Player g = gang(p);
        String name = p.getOrDefault("name", "").replace("''", "'").trim();
        String email = p.getOrDefault("eid", "").trim();
        for (Player other : game.players.values()) {
            if (other != g && other.name.equalsIgnoreCase(name)) return refused("duplicate_name");
        }
        if (name.isEmpty()) return refused("duplicate_name");
        Player holder = game.playerByEmail(email);
        if (holder != null && holder != g) return refused("The email is already taken");
        Long club = number(p, "gangsterType");
        g.name = name;
        g.email = email;
        g.password = p.getOrDefault("password", "");
        g.club = club == null ? 0 : club.intValue();
        g.tutorial = "true".equalsIgnoreCase(p.getOrDefault("Istutorial", "").trim());
        return "<GangWar><Status>success</Status>" + offers() + "</GangWar>";
    }

    private String forgetPassword(Map<String, String> p) {
        String email = p.getOrDefault("eid", "").trim();
        if (email.isEmpty() || game.playerByEmail(email) == null) return refused("No player has this email");
        game.passwordResets.add(email);
        return "<GangWar><Status>success</Status></GangWar>";
    }

    /** The "id:number[:...],..." list of a parameter as {id, number} pairs; Exception on a bad entry. */
    private static List<long[]> pairs(Map<String, String> p, String name) {
        List<long[]> list = new ArrayList<>();
        String v = p.get(name);
        if (v == null || v.isBlank()) return list;
        for (String entry : v.split(",")) {
            String[] parts = entry.trim().split(":");
            try {
                list.add(new long[] {Long.parseLong(parts[0].trim()), Math.round(Double.parseDouble(parts[1].trim()))});
            } catch (RuntimeException e) {
                throw new Failure("Bad entry for " + name + ": " + entry);
            }
        }
        return list;
    }

    private String getJobs(Map<String, String> p) {
        Player g = gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Jobs>");
        for (JobBoard.JobDef j : game.jobBoard.jobs) {
            x.append("<Job>");
            tag(x, "Id", j.id);
            tag(x, "CategoryId", j.categoryId);
            tag(x, "Name", j.name);
            tag(x, "CashReward", j.cash);
            tag(x, "ExperienceReward", j.experience);
            tag(x, "EnergyCost", j.energy);
            tag(x, "RequiredLevel", j.requiredLevel);
            tag(x, "RequiredGangSize", j.requiredGangSize);
            tag(x, "MasteryLevel", g.jobsDone.getOrDefault(j.id, 0));
            tag(x, "Completed", j.itemsHeld(g));
            for (Map.Entry<Long, Integer> need : j.needs.entrySet()) {
                JobBoard.ShopItem item = game.jobBoard.items.get(need.getKey());
                x.append("<Item>");
                tag(x, "Id", item.id);
                tag(x, "Name", item.name);
                tag(x, "Type", item.type);
                tag(x, "Count", need.getValue());
                tag(x, "OwnedCount", g.ownedItems.getOrDefault(item.id, 0));
                tag(x, "Price", item.price);
                tag(x, "RequiredLevel", item.requiredLevel);
                tag(x, "ImageUrl", "images/item" + item.id + ".png");
                x.append("</Item>");
            }
            if (j.rewardItem != 0) {
                x.append("<Reward>");
                tag(x, "Chance", j.rewardChance);
                tag(x, "ItemId", j.rewardItem);
                tag(x, "WeaponName", game.jobBoard.items.get(j.rewardItem).name);
                tag(x, "IconKey", "images/item" + j.rewardItem + ".png");
                x.append("</Reward>");
            }
            x.append("</Job>");
        }
        return x.append("</Jobs></GangWar>").toString();
    }

    private String consumeSkillPoints(Map<String, String> p) {
        Player g = gang(p);
        long[] points = new long[5];
        String[] names = {"attack", "defense", "maxEnergy", "maxHealth", "maxStamina"};
        for (int i = 0; i < names.length; i++) {
            Long v = number(p, names[i]);
            points[i] = v == null ? 0 : v;
            if (points[i] < 0) throw new Failure("Bad number for " + names[i]);
        }
        long cost = points[0] + points[1] + points[2] + points[3] + 2 * points[4];
        if (cost == 0 || cost > g.skillPoints) {
            return "<GangWar><Status>failure</Status><Message>" + escape(cost == 0 ? "No skill points spent"
                    : "Not enough skill points: " + cost + " needed, " + g.skillPoints + " left") + "</Message></GangWar>";
        }
        g.skillPoints -= (int) cost;
        g.attack += (int) points[0];
        g.defense += (int) points[1];
        g.maxEnergy += (int) points[2];
        g.maxHealth += 10 * (int) points[3];
        g.maxStamina += (int) points[4];
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "SkillPoints", g.skillPoints);
        return x.append("</GangWar>").toString();
    }

    // ---- XML writing ----

    /** Appends {@code <name>escaped value</name>}. */
    static void tag(StringBuilder x, String name, Object value) {
        x.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
    }

    /** Escapes text content; drops characters XML 1.0 does not allow. */
    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&apos;");
                default -> {
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') out.append(c);
                }
            }
        }
        return out.toString();
    }

    // ---- armies ----

    /** A refusal the player reads: {@code <Status>failure</Status><Message>text</Message>}. */
    /** Appends ARMY, or nothing for no army. */
    private static void armyTag(StringBuilder x, Army a) {
        if (a == null) return;
        x.append("<Army>");
        tag(x, "Id", a.id);
        tag(x, "Name", a.name);
        tag(x, "SecretCode", a.secretCode);
        x.append("</Army>");
    }

    private String getArmies(Map<String, String> p) {
        gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        for (Army a : game.armies) armyTag(x, a);
        tag(x, "Terms", game.armyTerms);
        return x.append("</GangWar>").toString();
    }

    private String createArmy(Map<String, String> p) {
        Player g = gang(p);
        String name = p.getOrDefault("armyName", "").trim();
        String code = p.getOrDefault("secretCode", "").trim();
        Long asked = number(p, "requiredRespectPoints");
        int cost = asked == null ? 0 : asked.intValue();
        if (game.army(g.armyId) != null) return refused("You are already in a League");
        if (name.isEmpty()) return refused("Please enter League name");
        if (code.length() != 4) return refused("Secret code should be 4 characters");
        for (Army a : game.armies) {
            if (a.name.equalsIgnoreCase(name)) return refused("A League named " + a.name + " already exists");
        }
        if (cost < game.createArmyCost) {
            return refused("Creating a League costs at least " + game.createArmyCost + " respect points");
        }
        if (cost > g.respectPoints) return refused("You do not have enough respect points");
        g.respectPoints -= cost;
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        armyTag(x, game.addArmy(name, code, cost, g));
        return x.append("</GangWar>").toString();
    }

    /** The army named by the armyId parameter, or null. */
    private Army army(Map<String, String> p) {
        Long id = number(p, "armyId");
        return id == null ? null : game.army(id);
    }

    private String joinArmy(Map<String, String> p) {
        Player g = gang(p);
        Army a = army(p);
        if (a == null) return refused("That League does not exist");
        if (game.army(g.armyId) != null) return refused("You are already in a League");
        if (!a.secretCode.equals(p.getOrDefault("secretCode", "").trim())) {
            return refused("Wrong secret code for " + a.name);
        }
        if (g.respectPoints < a.requiredRespectPoints) {
            return refused("You need " + a.requiredRespectPoints + " respect points to join " + a.name);
        }
        a.members.add(g.gangId);
        g.armyId = a.id;
        return "<GangWar><Status>success</Status></GangWar>";
    }

    /** The player's army when it is the one the armyId parameter names, else null. */
    private Army membership(Player g, Map<String, String> p) {
        Army a = army(p);
        return a != null && a.id == g.armyId ? a : null;
    }

    private String leaveArmy(Map<String, String> p) {
        Player g = gang(p);
        Army a = membership(g, p);
        if (a == null) return refused("You are not in this League");
        a.members.remove(g.gangId);
        g.armyId = 0;
        if (a.members.isEmpty()) game.armies.remove(a);
        return "<GangWar><Status>success</Status></GangWar>";
    }

    private static final java.time.format.DateTimeFormatter SHOUT_TIME =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(java.time.ZoneOffset.UTC);

    private String getArmyShoutOut(Map<String, String> p) {
        Player g = gang(p);
        Army a = membership(g, p);
        if (a == null) throw new Failure("You are not in this League");
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        for (int i = a.board.size() - 1; i >= Math.max(0, a.board.size() - 50); i--) {
            Army.Shout s = a.board.get(i);
            x.append("<ShoutOut>");
            tag(x, "Id", s.id);
            tag(x, "UserId", s.gangId);
            tag(x, "Name", s.name);
            tag(x, "ScreenName", s.name);
            tag(x, "Title", s.name);
            tag(x, "Message", s.message);
            tag(x, "Time", SHOUT_TIME.format(java.time.Instant.ofEpochMilli(s.time)));
            tag(x, "Url", "");
            x.append("</ShoutOut>");
        }
        return x.append("</GangWar>").toString();
    }

    private String sendArmyShoutOut(Map<String, String> p) {
        Player g = gang(p);
        Army a = membership(g, p);
        if (a == null) return refused("You are not in this League");
        String message = decode(p.getOrDefault("message", "")).trim();
        if (message.isEmpty()) return refused("Please enter a message");
        if (g.respectPoints < game.armyShoutOutCost) return refused("You do not have enough respect points");
        g.respectPoints -= game.armyShoutOutCost;
        game.addShout(a, g, message);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "RespectPoints", g.respectPoints);
        return x.append("</GangWar>").toString();
    }

    private String sendGift(Map<String, String> p) {
        Player g = gang(p);
        Long targetId = number(p, "targetId");
        Player target = targetId == null ? null : game.player(targetId);
        if (target == null) return refused("That gang does not exist");
        if (target == g) return refused("You cannot send respect points to yourself");
        if (!"RespectPoint".equals(p.get("giftType"))) return refused("Unknown gift type");
        Long quantity = number(p, "quantity");
        if (quantity == null || quantity < 1) return refused("Send at least one respect point");
        if (quantity > g.respectPoints) return refused("You do not have enough respect points");
        g.respectPoints -= quantity.intValue();
        target.respectPoints += quantity.intValue();
        return "<GangWar><Status>success</Status></GangWar>";
    }
}
