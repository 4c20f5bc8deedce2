/*
 * Holds the app's fixed catalog data and a few helpers behind one shared instance. The static
 * tables pair a display title with a second string: song titles with short keys, and podcast,
 * link, conference and resource names with http or bundled-asset addresses. They are filled once
 * when the class loads and can be read without an instance. Callers get the instance through
 * getInstance, which keeps the first Context passed in and later uses it to open bundled asset
 * files as text. The other helpers parse timestamp strings in several layouts and read an image
 * file's size without decoding its pixels.
 */
package app.torlenix.aim.controllers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static members work without an instance. Of the instance methods, only getAssetFileText uses the
 * stored Context, so it is the only one that depends on what the first getInstance call passed in.
 */
public class MainController {

    private static final String TAG = "MainController";
    /**
     * Address of an XML document on plain http, kept as a public constant beside the title
     * constant below. The two are separate values with no link between them, so changing one
     * leaves the other as it is.
     */
    public static final String aimProjectUrl = "http://www.feeds.example/aimpdf/AimProjectAndroid.xml";
    public static final String AIM_PROJECT_FEEDNAME = "The AIM Project";
    /**
     * Each row holds exactly two strings: index 0 is the title as shown, and index 1 is a compact
     * key built from the title's words with spaces and most punctuation removed, e.g. "Ah, Lord
     * God" becomes "AhLordGod". Some keys are shortened ("Alas And Did My Savior Bleed" gives
     * "AlasAndDid"), so a key cannot be rebuilt from its title. Titles repeat: "Holy, Holy, Holy"
     * has keys "HolyHolyHoly" and "HolyHolyHoly2", so only the key tells rows apart. Rows are
     * roughly in title order but not sorted ("Above All Else" precedes "Above All"), so binary
     * search by title would fail.
     */
    public static final String[][] songs = {
            {"10,000 Reasons","10000Reasons"},
            {"A Common Love", "ACommonLove"},
            {"A New Anointing", "ANewAnointing"},
            {"A Shield About Me", "AShieldAboutMe"},
            {"A Wonderful Savior", "AWonderfulSavior"},
            {"Above All Else", "AboveAllElse"},
            {"Above All", "AboveAll"},
            {"Ah, Lord God", "AhLordGod"},
            {"Alas And Did My Savior Bleed", "AlasAndDid"},
            {"All Because of God's", "AllBecauseOfGod"},
            {"All Hail", "AllHail"},
            {"All Who Are Thirsty", "AllWhoAreThirsty"},
            {"Amazing Grace", "AmazingGrace"},
            {"Amazing Love", "AmazingLove"},
            {"America", "America"},
            {"Ancient Words", "AncientWords"},
            {"And Can It Be", "AndCanItBe"},
            {"Angels We Have Heard", "AngelsWeHaveHeard"},
            {"Angry Words", "AngryWords"},
            {"Anywhere With Jesus", "AnywhereWithJesus"},
            {"Are You Washed", "AreYouWashed"},
            {"Arise My Love", "AriseMyLove"},
            {"Arise Shine", "AriseShine"},
            {"Arms of Love", "ArmsOfLove"},
            {"As The Deer Thirsts", "AsTheDeerThirsts"},
            {"As the Deer", "AsTheDeer"},
            {"Away In A Manger", "AwayInAManger"},
            {"Awesome God", "AwesomeGod"},
            {"Awesome Power", "AwesomePower"},
            {"Battle Hymn", "BattleHymn"},
            {"Be Still And Know", "BeStillAndKnow"},
            {"Be Strong And Courageous", "BeStrongAndCourageous"},
            {"Be Unto Your Name", "BeUntoYourName"},
            {"Be With Me Lord", "BeWithMeLord"},
            {"Beautiful Lamb", "BeautifulLamb"},
            {"Beautiful One", "BeautifulOne"},
            {"Beautiful", "Beautiful"},
            {"Because He Lives", "BecauseHeLives"},
            {"Because We Love The Lord", "BecauseWeLoveTheLord"},
            {"Behold The Lamb", "BeholdTheLamb"},
            {"Beneath The Cross", "BeneathTheCross"},
            {"Bind Us Together", "BindUsTogether"},
            {"Bless The Name Of Jesus", "BlessTheName"},
            {"Blessed Assurance", "BlessedAssurance"},
            {"Blessed Be The Tie That Binds", "BlessedBeThe"},
            {"Blessed Be Your Name", "BlessedBeYourName"},
            {"Blest Be The Tie", "BlestBeTheTie"},
            {"Blue Skies And Rainbows", "BlueSkiesAndRainbows"},
            {"Boundless Love", "BoundlessLove"},
            {"Break My Heart", "BreakMyHeart"},
            {"Break Thou The Bread", "BreakThouTheBread"},
            {"Bring Christ Your Broken Life", "BringChristYour"},
            {"Burdens Are Lifted At Calvary", "BurdensAreLifted"},
            {"Can He Still Feel the Nails", "CanHeStillFeelTheNails"},
            {"Change My Heart", "ChangeMyHeart"},
            {"Christ For The World We Sing", "ChristForTheWorld"},
            {"Christ The Lord Is Risen", "ChristTheLordIsRisen"},
            {"Christ We Do All Adore Thee", "ChristWeDoAll"},
            {"Come Into His Presence", "ComeIntoHisPresence"},
            {"Come Let Us All Unite", "ComeLetUsAllUnite"},
            {"Come Let Us Sing", "ComeLetUsSing"},
            {"Come Let Us Worship", "ComeLetUsWorship"},
            {"Come Share The Lord", "ComeShareTheLord"},
            {"Come Thou Almighty King", "ComeThouAlmighty"},
            {"Come Thou Fount", "ComeThouFount"},
            {"Come To The Feast", "ComeToTheFeast"},
            {"Come To The Table", "ComeToTheTable"},
            {"Come Unto Me", "ComeUntoMe"},
            {"Cornerstone", "Cornerstone"},
            {"Count Your Blessings", "CountYourBlessings"},
            {"Covenant Of Love", "CovenantOfLove"},
            {"Create In Me A Clean Heart", "CreateInMeACleanHeart"},
            {"Crown Him With Many Crowns", "CrownHim"},
            {"Day By Day", "DayByDay"},
            {"Days Of Elijah", "DaysOfElijah"},
            {"Deep Calls To Deep", "DeepCallsToDeep"},
            {"Do Not Fear", "DoNotFear"},
            {"Do You Know", "DoYouKnow"},
            {"Does Jesus", "DoesJesus"},
            {"Don't Give Up", "DontGiveUp"},
            {"Don't You Want To Go", "DontYouWantToGo"},
            {"Doxology", "Doxology"},
            {"Each Step I Take", "EachStepITake"},
            {"Every Time", "Everytime"},
            {"Fairest Lord", "FairestLord"},
            {"Faith Is The Victory", "FaithIsTheVictory"},
            {"Faithful Love", "FaithfulLove"},
            {"Far And Near", "FarAndNear"},
            {"Father God", "FatherGod"},
            {"Father Hear The Prayer", "FatherHearThePrayer"},
            {"Father I Adore You", "FatherIAdoreYou"},
            {"Father In Heaven", "FatherInHeaven"},
            {"Father Of Mercies", "FatherOfMercies"},
            {"Father, Take my Life", "FatherTakeMyLife"},
            {"Firm Foundation", "FirmFoundation"},
            {"For The Beauty of the Earth", "ForTheBeauty"},
            {"For The Lord Is A Righteous God", "ForTheLordIsARighteousGod"},
            {"Forever", "Forever"},
            {"Fountain Free", "FountainFree"},
            {"Freely, Freely", "FreelyFreely"},
            {"Friends", "Friends"},
            {"From The Inside Out", "FromTheInsideOut"},
            {"From The Rising Of The Sun", "FromTheRisingOfTheSun"},
            {"Get Right Church", "GetRightChurch"},
            {"Give Me The Heart Of A Servant", "GiveMeTheHeart"},
            {"Give Thanks", "GiveThanks"},
            {"Give To The Lord", "GiveToTheLord"},
            {"Glorify Thy Name", "GlorifyThyName"},
            {"Glory Land Way", "GloryLandWay"},
            {"Glory To God", "GloryToGod"},
            {"Go Tell It On The Mountain", "GoTellIt"},
            {"God's Family", "GodsFamily"},
            {"God's Wonderful People", "GodsWonderfulPeople"},
            {"God Bless America", "GodBless"},
            {"God Is So Good", "GodIsSoGood"},
            {"God Is The Fountain Whence", "GodIsTheFountain"},
            {"God Of This City", "GodOfThisCity"},
            {"God Shall Wipe Away All Tears", "GodShallWipeAway"},
            {"God Will Make A Way", "GodWillMakeAWay"},
            {"Great Are You Lord", "GreatAreYouLord"},
            {"Great Is The Lord Almighty", "GreatIsTheLordAlmighty"},
            {"Great Is Thy Faithfulness", "GreatIsThy"},
            {"Had It Not Been The Lord", "HadItNotBeenTheLord"},
            {"Hallelujah, Praise Jehovah", "HallelujahPraise"},
            {"Happy Am I", "HappyAmI"},
            {"Happy Day", "HappyDay"},
            {"Hard Fighting Soldier", "HardFightingSoldier"},
            {"Hark! The Herald Angels Sing", "HarkTheHerald"},
            {"Have Thine Own Way", "HaveThine"},
            {"He's My King", "HesMyKing"},
            {"He's Sweet I Know", "HesSweetIKnow"},
            {"He Bore It All", "HeBoreItAll"},
            {"He Has Made Me Glad", "HeHasMadeMe"},
            {"He Is Able", "HeIsAble"},
            {"He Is Exalted", "HeIsExalted"},
            {"He Is Lord", "HeIsLord"},
            {"He Is Wonderful - O Thou Fount Of Every Blessing", "HeIsWonderful-OThouFountOfEveryBlessing"},
            {"He Is Wonderful", "HeIsWonderful"},
            {"He Keeps Me Singing", "HeKeepsMeSinging"},
            {"He Knows Just What I Want", "HeKnowsJustWhat"},
            {"He Leadeth Me", "HeLeadethMe"},
            {"He Lives", "HeLives"},
            {"He Loves Me", "HeLovesMe"},
            {"He Paid A Debt", "HePaidADebt"},
            {"He Still Came", "HeStillCame"},
            {"He Will Come And Save You", "HeWillComeAndSaveYou"},
            {"Hear, O Israel", "HearOIsrael"},
            {"Heart Of A Servant", "HeartOfAServant"},
            {"Heaven's Medley", "HeavensMedley"},
            {"Heaven's Road", "HeavensRoad"},
            {"Heaven Came Down", "HeavenCameDown"},
            {"Heaven Is In My Heart", "HeavenIsInMyHeart"},
            {"Heaven Is On The Other Side", "HeavenIsOnTheOtherSide"},
            {"Heavenly Sunlight", "HeavenlySunlight"},
            {"Here I Am To Worship", "HereIAmToWorship"},
            {"Here I Am", "HereIAm"},
            {"Here In This Place", "HereInThisPlace"},
            {"Hide Me Away", "HideMeAway"},
            {"Higher Ground", "HigherGround"},
            {"Highest Place", "HighestPlace"},
            {"His Grace Reaches Me", "HisGrace"},
            {"His Name Is Wonderful", "HisNameIsWonderful"},
            {"His Yoke Is Easy", "HisYoke"},
            {"Holy And Anointed", "HolyAndAnointed"},
            {"Holy Ground", "HolyGround"},
            {"Holy Lamb Of God", "HolyLambOfGod"},
            {"Holy Lord", "HolyLord"},
            {"Holy, Holy, Holy Is the Lord of Hosts", "HolyIsTheLordOfHost"},
            {"Holy, Holy, Holy", "HolyHolyHoly"},
            {"Holy, Holy, Holy", "HolyHolyHoly2"},
            {"Hosanna! You're My King", "HosannaYoureMyKing"},
            {"Hosanna", "Hosanna"},
            {"How Beautiful", "HowBeautiful"},
            {"How Can I Keep From Singing", "HowCanIKeepFromSinging"},
            {"How Deep The Father's Love for Us", "HowDeepTheFathersLoveForUs"},
            {"How Great Is Our God", "HowGreatIsOurGod"},
            {"How Great Thou Art", "HowGreatThouArt"},
            {"How Shall The Young Secure Their Hearts", "HowShallTheYoung"},
            {"How Sweet, How Heavenly", "HowSweet"},
            {"Humble Yourself", "HumbleYourself"},
            {"I'd Rather Have Jesus", "IdRatherHaveJesus"},
            {"I'll Fly Away", "IllFlyAway"},
            {"I'm A Hard Fighting Soldier", "ImAHardFightingSoldier"},
            {"I'm Gonna Sing Sing Sing", "ImGonnaSingSingSing"},
            {"I'm Not Ashamed To Own My Lord", "ImNotAshamed"},
            {"I've Been Redeemed", "IveBeenRedeemed"},
            {"I've Got A Mansion", "IveGotAMansion"},
            {"I Am A Sheep", "IAmASheep"},
            {"I Am Mine No More", "IAmMineNoMore"},
            {"I Am Resolved", "IAmResolved"},
            {"I Am", "IAm"},
            {"I Believe In Jesus", "IBelieveInJesus"},
            {"I Bring My Sin", "IBringMySin"},
            {"I Come To The Garden", "IComeToTheGarden"},
            {"I Don't Know Why", "IDontKnowWhy"},
            {"I Exalt Thee", "IExaltThee"},
            {"I Feel Good", "IFeelGood"},
            {"I Have Decided To Follow Jesus", "IHaveDecided"},
            {"I Heard The Voice Of Jesus Say", "IHeardTheVoice"},
            {"I Just Came To Praise The Lord", "IJustCameTo"},
            {"I Know Not Why God's Wondrous Grace", "IKnowNotWhy"},
            {"I Know That My Redeemer Lives", "IKnowThatMy"},
            {"I Know The Lord Will Find A Way For Me", "IKnowTheLord"},
            {"I Lift My Hands", "ILiftMyHands"},
            {"I Lift You Up", "ILiftYouUp"},
            {"I Love My Savior, Too", "ILoveMy"},
            {"I Love To Be In Your Presence", "ILoveToBeInYourPresence"},
            {"I Love You With The Love Of The Lord", "ILoveYou"},
            {"I Love You With The Love Of The Lord", "ILoveYouWith"},
            {"I Love You, Lord", "ILoveYouLord"},
            {"I Need Thee Every Hour", "INeedThee"},
            {"I Pledge Allegiance To The Lamb", "IPledge"},
            {"I Praise You Lord", "IPraiseYouLord"},
            {"I Stand Amazed", "IStandAmazed"},
            {"I Stand In Awe", "IStandInAwe"},
            {"I Surrender All", "ISurrender"},
            {"I Trust In God", "ITrustInGod"},
            {"I Wanna Be More Like You", "IWannaBeMoreLikeYou"},
            {"I Want Jesus To Walk With Me", "IWantJesusToWalkWithMe"},
            {"I Want To Be Where You Are", "IWantToBeWhereYouAre"},
            {"I Want To Know Christ", "IWantToKnowChrist"},
            {"I Will Call Upon The Lord", "IWillCall"},
            {"I Will Never Be The Same Again", "IWillNeverBeTheSameAgain"},
            {"I Will Never Be The Same", "IWillNeverBeTheSame"},
            {"I Will Rejoice", "IWillRejoice"},
            {"I Will Rise", "IWillRise"},
            {"I Will Sing The Wondrous Story", "IWillSing"},
            {"If I Don't Get To Heaven", "IfIDontGetToHeaven"},
            {"In Christ Alone (With Notation)", "InChristAlone-WithNotation"},
            {"In Christ Alone", "InChristAlone"},
            {"In Loving Kindness Jesus Came", "InLovingKindness"},
            {"In Memory Of The Savior's Love", "InMemory"},
            {"In Moments Like These", "InMomentsLikeThese"},
            {"In My Life, Lord, Be Glorified", "InMyLife"},
            {"In This Place", "InThisPlace"},
            {"Instruments Of Peace", "InstrumentsOfPeace"},
            {"Into My Heart", "IntoMyHeart"},
            {"Into The Heart Of Jesus", "IntotheHeartofJesus"},
            {"Is It For Me", "IsItForMe"},
            {"It Is Well With My Soul", "ItIsWell"},
            {"Jesus Is All The World To Me", "JesusIsAll"},
            {"Jesus Is Coming Soon", "JesusIsComing"},
            {"Jesus Is Lord", "JesusIsLord"},
            {"Jesus Is The Answer", "JesusIsTheAnswer"},
            {"Jesus Keep Me Near The Cross (432)", "JesusKeepMe"},
            {"Jesus Keep Me Near The Cross", "JesusKeepMeNearTheCross"},
            {"Jesus Let Us Come To Know You", "JesusLetUsComeToKnowYou"},
            {"Jesus Loves Me", "JesusLovesMe"},
            {"Jesus Loves The Little Children", "JesusLovesChildren"},
            {"Jesus Name Above All Names", "JesusNameAbove"},
            {"Jesus Paid It All", "JesusPaidItAll"},
            {"Jesus Saves", "JesusSaves"},
            {"Jesus, The Loving Shepherd", "JesusTheLovingShepherd"},
            {"Joy To The World", "JoytoTheWorld"},
            {"Joyful Joyful", "JoyfulJoyful"},
            {"Just A Closer Walk With Thee", "JustACloserWalk"},
            {"Just As I Am", "JustAsIAm"},
            {"Just Over In The Glory Land", "JustOverIn"},
            {"Kneel At The Cross", "KneelAtTheCross"},
            {"Kum Ba Yah New", "KumBaYahNew"},
            {"Lamb Of God", "LambOfGod"},
            {"Lead Me To Calvary", "LeadMeToCalvary"},
            {"Lean On Me", "LeanOnMe"},
            {"Leaning On The Everlasting Arms", "LeaningEverlastingArms"},
            {"Learning To Lean", "LearningToLean"},
            {"Let Every Heart Sing & Rejoice", "LetEveryHeart"},
            {"Let God Arise", "LetGodArise"},
            {"Let Me Be A Sacrifice", "LetMeBeASacrifice"},
            {"Let The Beauty Of Jesus", "LetTheBeauty"},
            {"Let Us Adore", "LetUsAdore"},
            {"Let Your Glory Fall", "LetYourGloryFall"},
            {"Let Your Spirit Come", "LetYourSpiritCome"},
            {"Life Without Limits", "LifeWithoutLimits"},
            {"Light The Fire", "LightTheFire"},
            {"Listen To Our Hearts", "ListenToOurHearts"},
            {"Little Town Of Bethlehem", "OLittleTown"},
            {"Living By Faith", "LivingByFaith"},
            {"Living For Jesus", "LivingForJesus"},
            {"Lord Be There", "LordBeThere"},
            {"Lord Most High", "LordMostHigh"},
            {"Lord My Desire", "LordMyDesire"},
            {"Lord Reign In Me", "LordReignInMe"},
            {"Lord We Come Before Thee Now", "LordWeComeBefore"},
            {"Lord, I'm Coming Home", "LordImComingHome"},
            {"Lord, I Lift Your Name", "LordILiftYourName"},
            {"Lord, I Want To Love You More", "LordIWantToLoveYouMore"},
            {"Lord, Take Control", "LordTakeControl"},
            {"Love Lifted Me", "LoveLiftedMe"},
            {"Love Love", "LoveLove"},
            {"Love The Lord Your God", "LoveTheLordYourGod"},
            {"Low In The Grave He Lay", "LowInTheGrave"},
            {"Magnificat", "Magnificat"},
            {"Magnificent", "Magnificent"},
            {"Majesty", "Majesty"},
            {"Make Me A Servant", "MakeMeAServant"},
            {"Make Me More Free", "MakeMeMoreFree"},
            {"Mansion Robe And Crown", "MansionRobeAndCrown"},
            {"Marvelous Things", "MarvelousThings"},
            {"Master Song Slide", "MasterSongSlide"},
            {"Master the Tempest Is Ragin", "MasterTheTempest"},
            {"Mighty Is Our God", "MightyIsOurGod"},
            {"Mighty To Save", "MightyToSave"},
            {"More Precious Than Silver", "MorePrecious"},
            {"My Chains Are Gone", "MyChainsAreGone"},
            {"My Eyes Are Dry", "MyEyesAreDry"},
            {"My Faith Looks Up To Thee", "MyFaithLooks"},
            {"My God And I", "MyGodAndI"},
            {"My God Is Real", "MyGodIsReal"},
            {"My God Reigns", "MyGodReigns"},
            {"My Help Comes From The Lord", "MyHelpComesFromTheLord"},
            {"My Hope Is Built On Nothing Less", "MyHopeIsBuilt"},
            {"My Jesus I Love Thee", "MyJesusILoveThee"},
            {"My Life Is In You, Lord", "MyLifeIsInYou"},
            {"My Name Is In There", "MyNameIsIn"},
            {"My Only Hope Is You", "MyOnlyHopeIsYou"},
            {"Nailed To The Cross", "NailedToTheCross"},
            {"Nearer My God To Thee", "NearerMyGodToThee"},
            {"Nearer Still Nearer", "NearerStillNearer"},
            {"Night With Ebon Pinion", "NightWithEbonPinion"},
            {"No One Ever Cared For Me Like Jesus", "NoOneEverCared"},
            {"No Other Gods", "NoOtherGods"},
            {"Nobody Fills My Heart Like Jesus", "NobodyFillsMyHeartLikeJesus"},
            {"Nothing But The Blood", "NothingButTheBlood"},
            {"O Come, Let Us Adore Him", "OComeLetUs"},
            {"O Heart Bowed Down", "OHeartBowed"},
            {"O How I Love Jesus", "OHowILove"},
            {"O Lord (alto)", "OLord(alto)"},
            {"O Lord You're Beautiful", "OLordYoureBeautiful"},
            {"O Lord, Our Lord", "OLordOurLord"},
            {"O Praise The Lord", "OPraiseTheLord"},
            {"O Sacred Head", "OSacredHead"},
            {"O The Blood Of Jesus", "OTheBlood"},
            {"O The Depths & The Riches", "OTheDepth"},
            {"O To Be Like Thee", "OToBeLikeThee"},
            {"O What A Glorious God", "OWhatAGloriousGod"},
            {"O Worship The King", "OWorshipTheKing"},
            {"Old Rugged Cross", "OldRuggedCross"},
            {"On Bended Knee", "OnBendedKnee"},
            {"On Jordan's Stormy Banks I Stand", "OnJordansStormy"},
            {"On Zion's Glorious Summit", "OnZions"},
            {"One Day", "OneDay"},
            {"Only You", "OnlyYou"},
            {"Open My Heart", "OpenMyHeart"},
            {"Open Our Eyes Lord", "OpenOurEyes"},
            {"Open The Eyes Of My Heart Lord", "OpenTheEyesOfMyHeartLord"},
            {"Our God Reigns", "OurGodReigns"},
            {"Our God, He Is Alive", "OurGodHeIsAlive"},
            {"Out Of My Bondage", "OutOfMyBondage"},
            {"Peace Be Still", "PeaceBeStill"},
            {"Peace Perfect Peace", "PeacePerfectPeace"},
            {"People Need The Lord", "PeopleNeed"},
            {"Pierce My Ear", "PierceMyEar"},
            {"Power In The Blood", "PowerInTheBlood"},
            {"Praise Him", "PraiseHim"},
            {"Praise The Lord", "PraiseTheLord"},
            {"Praise The Name Of Jesus", "PraiseTheNameofJesus"},
            {"Prince Of Peace", "PrinceOfPeace"},
            {"Purer In Heart, O God", "PurerInHeart"},
            {"Purify Me, Lord", "PurifyMeLord"},
            {"Rabboni", "Rabboni"},
            {"Reach Out", "ReachOut"},
            {"Redeemed", "Redeemed"},
            {"Rescue Me", "RescueMe"},
            {"Rescue The Perishing", "RescueThePerishing"},
            {"Restore My Spirit Lord", "RestoreMySoul"},
            {"Revive Us, O Lord", "ReviveUs"},
            {"Righteous God", "RighteousGod"},
            {"Rise Up, O Men Of God", "RiseUp"},
            {"Said I Wasn't", "SaidIWasnt"},
            {"Salvation Belongs To Our God", "SalvationBelongsToOurGod"},
            {"Sanctuary", "Sanctuary"},
            {"Savior Like A Shepherd Lead Us", "SaviorLikeA"},
            {"Seek Ye First", "SeekYeFirst"},
            {"Servant Song", "ServantSong"},
            {"Shine Jesus Shine", "ShineJesusShine"},
            {"Shine On Us", "ShineOnUs"},
            {"Shout Hallelujah", "ShoutHallelujah"},
            {"Shout To The Lord", "ShoutToTheLord"},
            {"Silent Night", "SilentNight"},
            {"Sing & Be Happy", "SingAndBeHappy"},
            {"Sing Amen", "SingAmen"},
            {"Sing Hallelujah To The Lord", "SingHallelujahToTheLord"},
            {"Softly And Tenderly", "SoftlyAndTenderly"},
            {"Soldiers Of Christ, Arise", "SoldiersOfChrist"},
            {"Someday", "Someday"},
            {"Something Beautiful", "SomethingBeautiful"},
            {"Soon And Very Soon", "SoonAndVerySoon"},
            {"Sowing The Seed", "SowingTheSeed"},
            {"Spirit Of David", "SpiritOfDavid"},
            {"Stand Up, Stand Up For Jesus", "StandUp"},
            {"Standing On The Promises", "StandingOnThePromises"},
            {"Step By Step", "StepByStep"},
            {"Still", "Still"},
            {"Sunshine In My Soul", "SunshineInMySoul"},
            {"Surely The Presence", "SurelyThePresence"},
            {"Surround Us Lord (With Notation)", "SurroundUsLord-WithNotation"},
            {"Surround Us", "SurroundUs"},
            {"Sweet Adoration", "SweetAdoration"},
            {"Sweet Hour Of Prayer", "SweetHour"},
            {"Sweet, Sweet Spirit", "SweetSweetSpirit"},
            {"Take My Life, And Let It Be", "TakeMyLife"},
            {"Take Time To Be Holy", "TakeTimeToBeHoly"},
            {"Teach Me Lord", "TeachMeLord"},
            {"Tell Me The Story Of Jesus", "TellMeTheStory"},
            {"Ten Thousand Angels", "TenThousand"},
            {"Thank You Lord 2", "ThankYouLord2"},
            {"Thank You Lord", "ThankYouLord"},
            {"That's Why We Praise Him", "ThatsWhyWePraiseHim"},
            {"The Battle Belongs To The Lord", "TheBattleBelongs"},
            {"The Call", "TheCall"},
            {"The Chosen Ones", "TheChosenOnes"},
            {"The Great Redeemer", "TheGreatRedeemer"},
            {"The Greatest Command", "TheGreatestCommand"},
            {"The Greatest Friend", "TheGreatestFriend"},
            {"The Joy Of The Lord", "TheJoyOfTheLord"},
            {"The Lily Of The Valley", "TheLilyoftheValley"},
            {"The Lord's My Shepherd", "TheLordsMyShepherd"},
            {"The Lord's Supper (When We Meet)", "WhenWeMeet"},
            {"The Lord Has A Will", "TheLordHasAWill"},
            {"The Lord My Shepherd Is", "TheLordMyShepherd"},
            {"The Lord Thy God", "TheLordThyGod"},
            {"The Love Of God", "TheLoveOfGod"},
            {"The New Song", "TheNewSong"},
            {"The River Is Here", "TheRiverIsHere"},
            {"The Steadfast Love Of The Lord", "TheSteadfast"},
            {"There's A Royal Banner", "TheresARoyalBanner"},
            {"There's A Stirring", "TheresAStirring"},
            {"There's Not A Friend", "TheresNotAFriend"},
            {"There's Something About That Name", "TheresSomething"},
            {"There Is A Balm In Gilead", "ThereIsABalm"},
            {"There Is A Fountain", "ThereIsAFountain"},
            {"There Is A Habitation", "ThereIsAHabitation"},
            {"There Is Much To Do", "ThereIsMuchToDo"},
            {"This Is My Father's World", "ThisIsMyFather"},
            {"This Is The Day", "ThisIsTheDay"},
            {"This Is The Day", "ThisIsTheDayThat"},
            {"This Little Light Of Mine", "ThisLittleLight"},
            {"This World Is Not My Home", "ThisWorldIsNot"},
            {"Thomas' Song", "ThomasSong"},
            {"Thy Word", "ThyWord"},
            {"Tis So Sweet To Trust In Jesus", "TisSoSweet"},
            {"To God Be The Glory", "ToGodBeTheGlory"},
            {"Touching Heaven, Changing Earth", "TouchingHeavenChangingEarth"},
            {"Trust & Obey", "TrustAndObey"},
            {"Turn My Heart", "TurnMyHeart"},
            {"Turn Your Eyes Upon Jesus", "TurnYourEyes"},
            {"Unto Thee O Lord", "UntoTheeOLord"},
            {"UYM Song Show!", "UYMSongShow"},
            {"Victory Chant", "VictoryChant"},
            {"Victory In Jesus", "VictoryInJesus"},
            {"Walking Alone At Eve", "WalkingAlone"},
            {"We'll Work 'Til Jesus Comes", "WellWork"},
            {"We're Marching To Zion", "WereMarching"},
            {"We've Come To Bless Your Name", "WeveComeToBlessYourName"},
            {"We Are Standing On Holy Ground", "WeAreStanding"},
            {"We Are United", "WeAreUnited"},
            {"We Believe", "WeBelieve"},
            {"We Bow Down", "WeBowDown"},
            {"We Bring The Sacrifice Of Praise", "WeBringTheSacrifice"},
            {"We Declare", "WeDeclare"},
            {"We Delight", "WeDelight"},
            {"We Exalt Thee", "WeExaltThee"},
            {"We Fall Down", "WeFallDown"},
            {"We Have Come", "WeHaveComeInto"},
            {"We Have Heard The Joyous Sound", "WeHaveHeard"},
            {"We Praise Thee, O God", "WePraiseThee"},
            {"We Saw Thee Not", "WeSawThee"},
            {"We Shall Assemble", "WeShallAssemble"},
            {"We Will Glorify", "WeWillGlorify"},
            {"We Will Stand", "WeWillStand"},
            {"We Will Worship The Lamb of Glory", "WeWillWorshipTheLambOfGlory"},
            {"What A Friend We Have In Jesus", "WhatAFriend"},
            {"What A Glorious God", "WhatAGloriousGod"},
            {"What A Mighty God We Serve", "WhatAMighty"},
            {"What The Lord Has Done In Me", "WhatTheLordHasDoneInMe"},
            {"What Will You Do With Jesus", "WhatWillYouDo"},
            {"When I Survey The Wondrous Cross", "WhenISurvey"},
            {"When My Love To Christ Grows Weak", "WhenMyLove"},
            {"When The Roll Is Called Up Yonder", "WhenTheRoll"},
            {"When We All Get To Heaven", "WhenWeAllGet"},
            {"Where No One Stands Alone", "WhereNoOne"},
            {"Who At The Door Is Standing", "WhoAtTheDoor"},
            {"Who Can Satify", "WhoCanSatify"},
            {"Who Paints The Skies", "WhoPaintsTheSkies"},
            {"Why Did My Savior Come To Earth", "WhyDidMySaviorCome"},
            {"Why Not Now", "WhyNotNow"},
            {"Wonderful Love Of Jesus", "WonderfulLove"},
            {"Wonderful Merciful Savior (With Notation)", "WonderfulMercifulSavior-WithNotation"},
            {"Wonderful Merciful Savior", "WonderfulMercifulSavior"},
            {"Wonderful Story Of Love", "WonderfulStory"},
            {"Worship Him", "WorshipHim"},
            {"Worship The Lord With Gladness", "WorshipTheLordWithGladness"},
            {"Worthy Is The Lamb", "WorthyIsTheLamb"},
            {"You're All I Want", "YoureAllIWant"},
            {"You're the One", "You_reTheOne"},
            {"You're The One", "YoureTheOne"},
            {"You Are Exalted", "YouAreExalted"},
            {"You Are My All In All", "YouAreMyAllInAll"},
            {"You Are The Song That I Sing", "YouAreTheSongThatISing"},
            {"You Are Worthy of My Praise", "YouAreWorthyOfMyPraise"},
            {"Your Grace Still Amazes Me", "YourGraceStillAmazesMe"}};

    /**
     * Each Pair holds a show name in first and its feed address in second. The static block below
     * fills the list once at class load, and iteration order is the order of the add calls.
     */
    public static final List<Pair<String,String>> podcasts;
    static {
        // This is an ordinary ArrayList, so final fixes only the field. Any caller can still add,
        // remove or reorder entries, and every other reader of the class sees that change.
        podcasts = new ArrayList<>();
        // android.util.Pair has final fields, so an entry cannot be edited in place. Changing a
        // name or address means replacing the whole Pair in the list.
        podcasts.add(new Pair<>("I'm A YM", "http://recordings.talkshoe.com/rss132672.xml"));
        podcasts.add(new Pair<>("Ministry Bits", "http://www.bits.example/mbits?format=rss"));
        podcasts.add(new Pair<>("Stuff Preachers Use", "http://recordings.talkshoe.com/rss132702.xml"));
        podcasts.add(new Pair<>("The Morning Radio Show", "http://recordings.talkshoe.com/rss113940.xml"));
        podcasts.add(new Pair<>("P.M. Sports For Him", "http://recordings.talkshoe.com/rss133120.xml"));
    }

    /**
     * Same shape as podcasts: a label in first and a web address in second. The labels are free
     * text and are not derived from the addresses.
     */
    public static final List<Pair<String,String>> links;
    static {
        // Nothing sorts this list, so anyone iterating it sees the entries in exactly the order of
        // the lines below.
        links = new ArrayList<>();
        links.add(new Pair<>("Branches", "http://www.arcoc.com/branches"));
        links.add(new Pair<>("Faulkner University", "http://www.faulkner.edu"));
        links.add(new Pair<>("Lads to Leaders/Leaderettes", "http://www.lads-to-leaders.org/ "));
        links.add(new Pair<>("Riverside Meanderings", "http://meanderings.example/"));
        links.add(new Pair<>("Preaching Help", "http://preachinghelp.org/"));
        links.add(new Pair<>("The Equip Network", "http://www.theequipnetwork.com "));
        links.add(new Pair<>("The Sample Institute", "http://institute.example/"));
        links.add(new Pair<>("Southern Evangelism Conference", "http://seconline.info/"));
        links.add(new Pair<>("speakerone.example", "http://www.speakerone.example"));
        links.add(new Pair<>("speakertwo.example", "http://www.speakertwo.example"));
        links.add(new Pair<>("Exposure Youth Camp", "http://www.exposureyouthcamp.net/"));
        links.add(new Pair<>("Keeping Up With Friends", "http://keepingup.example/"));
    }

    public static final List<Pair<String,String>> aimconLinks;
    static {
        aimconLinks = new ArrayList<>();
        // Only this entry points at an XML document. The others name an HTML page, a PDF, a site
        // root and another HTML page.
        aimconLinks.add(new Pair<>("Schedule", "http://www.feeds.example/SEC/Schedule.xml"));
        aimconLinks.add(new Pair<>("Speaker List", "file:///android_asset/speakers.html"));
        // This is a binary PDF. getAssetFileText reads files as character lines and joins them, so
        // it is not the way to load this entry.
        aimconLinks.add(new Pair<>("AIMCON 2016 Booklet", "file:///android_asset/AIMBOOK16.pdf"));
        aimconLinks.add(new Pair<>("AIMCON", "http://www.conference.example"));
        aimconLinks.add(new Pair<>("Map", "file:///android_asset/map.html"));
    }

    /**
     * All four addresses sit on one host and differ only in the path segment. Each ends with a
     * slash.
     */
    public static final List<Pair<String,String>> resourcesLinks;
    static {
        resourcesLinks = new ArrayList<>();
        resourcesLinks.add(new Pair<>("Teaching series", "http://resources.example/teachingseries/"));
        resourcesLinks.add(new Pair<>("Devotionals", "http://resources.example/devotionals/"));
        resourcesLinks.add(new Pair<>("Camps and retreats", "http://resources.example/camps-retreats/"));
        resourcesLinks.add(new Pair<>("Games", "http://resources.example/games/"));
    }

    /**
     * Set once in the constructor and never replaced afterward. It is the Context from the first
     * getInstance call, and because the instance is static, this reference is kept for as long as
     * the class stays loaded.
     */
    private Context mContext = null;

    /**
     * Starts null so that the first getInstance call builds the object. After that, every caller
     * shares this same instance.
     */
    private static MainController mInstance = null;
    
    /**
     * Only the first call's context is stored; later calls ignore their argument and return the
     * existing instance, so passing a different Context later has no effect. If the first call
     * passes null, the instance is still built, but getAssetFileText then throws
     * NullPointerException at getAssets, which its IOException handler does not catch.
     */
    public static MainController getInstance(Context context) {
        if( mInstance == null ) {
            mInstance = new MainController(context);
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to create the object. That keeps exactly one
     * instance per loaded class.
     */
    private MainController(Context context) {
        // Stores the reference exactly as given, with no conversion to another Context. Assets
        // therefore come from whichever Context the first caller supplied.
        mContext = context;
    }

    /**
     * Reads a text file from the app's assets, given a path relative to the assets folder, and
     * returns its lines joined with no separator: an asset holding "a\nb" yields "ab". No error is
     * thrown to the caller. A missing asset gives "", and a failure mid-read gives the text read
     * so far, with the stack trace printed.
     */
    public String getAssetFileText(String assetFile) {
        // Starts empty so that every failure path still returns a non-null String.
        String content = "";
        // Declared outside the try so the finally block can reach it. It stays null if open
        // throws, and the null check in finally depends on that.
        BufferedReader reader = null;
        try {
            InputStream is = mContext.getAssets().open(assetFile);
            // InputStreamReader without a charset decodes with the platform default, which on
            // Android is UTF-8. An asset saved in another encoding would decode incorrectly here.
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // readLine strips the line terminator (\n, \r or \r\n) and returns null at end of
            // stream, which ends the loop. An empty asset never enters the loop and returns the
            // initial "".
            while( (line = reader.readLine()) != null ) {
                content += line;
            }
        } catch (IOException e) {
            // Catching here instead of declaring throws means a caller cannot tell a missing asset
            // from an empty one, since both come back as "".
            e.printStackTrace();
        } finally {
            // Closing the reader closes the asset stream too
            try {
                // Guards the case where open threw before the reader was assigned.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // A failure to close is only printed. The content already read is still returned
                // below.
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Parses a feed timestamp by trying the patterns in a fixed order: the numeric "yyyy-MM-dd
     * HH:mm:ss.SSS" form first, then the day-name form with a zone, then without one. A string that
     * matches none is logged and yields null, so callers must check for null.
     */
    public Date convertToDate(String dateString) {
        // Each call builds its own formatters. SimpleDateFormat keeps parse state in the instance,
        // so local ones mean concurrent calls never share state. This first pattern has no locale
        // argument, but it contains only digits. It demands the ".SSS" part, so "2016-03-05
        // 14:30:00" without milliseconds fails here and every later pattern too, and the method
        // returns null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Feeds name days and months in English, whatever the device's language is.
        SimpleDateFormat altDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        // ZZZ parses an RFC 822 offset such as "+0000" or "-0500". When that offset is present in
        // the text, it decides the instant, and the time zone set on this formatter below plays no
        // part in the result.
        SimpleDateFormat altDateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
        // New York time applies only to strings that carry no zone. For example, "2016-03-05
        // 14:30:00.000" is read as 14:30 Eastern Standard Time, which is 19:30 UTC, while the same
        // clock time in July would be read as 18:30 UTC under daylight time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        altDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        altDateFormat2.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Stays null unless one pattern succeeds. That null is what the method returns for input
        // no pattern matches.
        Date theDate = null;
        // A string such as "Sat, 05 Mar 2016 14:30:00" fails this first pattern at once, because
        // "Sat" cannot be read as a year, and control moves to the catch below.
        try {
            // parse(String) reads from the start and ignores any text after the pattern ends, so
            // the zoned form is tried first: "Sat, 05 Mar 2011 14:30:00 +0000" keeps its zone.
            theDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            // Runs only after the numeric pattern throws. The fallbacks nest so that each later
            // pattern is tried only when every earlier one has failed.
            try {
                // For "Sat, 05 Mar 2016 14:30:00" this throws, because the pattern still expects a
                // space and a zone after the seconds and the text ends there.
                theDate = altDateFormat2.parse(dateString);
            } catch (ParseException e1) {
                try {
                    // Last resort: the same day-name layout with no zone, so the New York zone set
                    // above gives the instant. For example, 14:30 on 5 Mar 2016 becomes 19:30 UTC.
                    theDate = altDateFormat.parse(dateString);
                } catch (ParseException e2) {
                    // Only this final failure is printed. The two earlier ParseExceptions are
                    // discarded, so the trace shows just the error position for the no-zone
                    // pattern.
                    e2.printStackTrace();
                }
            }
        }

        // All three formatters are lenient by default, so an out-of-range field does not cause
        // failure. For example, month 13 in "2016-13-05 10:00:00.000" rolls into January 2017, and
        // a Date is still returned.
        return theDate;
    }

    /**
     * Reads only an image file's header to learn its size and type without allocating pixel
     * memory. The results are in the returned Options' outWidth, outHeight and outMimeType, not in
     * a Bitmap. fileName is a filesystem path, not an asset name.
     */
    public BitmapFactory.Options getBitmapBounds(String fileName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With this flag set, decodeFile returns null and only fills the out fields. That is why
        // the call's return value is not kept below.
        opts.inJustDecodeBounds = true;
        // A missing file or an undecodable image does not throw. Instead outWidth and outHeight
        // come back as -1, so a caller should check for that before using them as sizes.
        BitmapFactory.decodeFile(fileName, opts);
        // The returned Options still has inJustDecodeBounds set to true. Reusing it for a real
        // decode requires setting the flag back to false, or decodeFile will again return null.
        return opts;
    }
}
