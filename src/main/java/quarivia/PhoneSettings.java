/*
 * Holds every configuration value of the phone as fields, plus string tables that parameter reads
 * search in a fixed order. getInstance hands out one shared store. Its constructor works out the
 * working, home, application and user directories and loads the stored values file from the user
 * directory into userSettings. Config text is parsed by readTable into cfgSettings through
 * setParameter, while stored values go to userSettings and are turned into file text by
 * storedContent, which ConfigTask writes. log sends each line to standard output, to the attached
 * frame's log window and, when enabled, to a size-capped file.
 */
package quarivia;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The settings store of the phone: every configuration value, the stored values that survive a
 * restart, logging, and the string, number, path, file and address helpers used everywhere.
 *
 * Parameters are looked up in this order: values set through the API (sessionSettings), values
 * from the config files, the command line and the document URL (cfgSettings), applet
 * parameters (system properties when standalone), then the stored values (userSettings).
 */
public class PhoneSettings {

    /** The smallest type the subscription counters reset through; nothing here creates one. */
    interface Subscriber {
        void reset();
    }

    /**
     * A single generator shared by every instance and thread; randomInRange draws from it.
     */
    static final Random random = new Random();

    // ---------------------------------------------------------------- fields

    String acceptHeader = "";
    int acceptHoldChange = 0;
    int acceptSettingsFromSip = 0;
    int acceptSrvExpire = 0;
    String acceptText = "";
    boolean accessDenied = false;
    int accountLevel = 2;
    int ackForAuthRequest = 0;
    int activeLogLevel = 1;
    int activeMediaEncryption = 0;
    float actualRegisterExpiresDiv = 0;
    long actualRegisterExpiresVal = 0;
    int addContactToRoute = 0;
    boolean advancedMode = false;
    int aec = 0;
    int aecBias = 0;
    int aecFast = 0;
    int aecFastManual = 0;
    int aecFilterLength = 0;
    int aecNative = 0;
    String aecOrig = "";
    int aecOrigLevel = 0;
    int aecRecBuffCount = 0;
    int aecSecondary = 0;
    int aecVol = 0;
    int aecVolume = 0;
    int aecVolumeChange = 0;
    int agc = 0;
    int agcFast = 0;
    int agcOrig = 0;
    int allCallCount = 0;
    static int allowCallRedirect = 0;
    int allowEcho = 0;
    String allowEventsHeader = "";
    int allowFirstDrop = 0;
    boolean allowHttpUserInteraction = false;
    String allowList = "";
    int allowRecall = 0;
    int allowRecordRouteComma = 0;
    int allowReinit = 0;
    int allowReplace = 0;
    int allowRuntimeCodecChange = 0;
    int allowShortPackets = 0;
    static boolean allowSimpleUdpEncrypt = false;
    int allowSpeedup = 0;
    static int allowSwitchToTunnel = 0;
    boolean allowTransferNotConnectedCalls = false;
    int allowVendorServices = 0;
    int allSuccCallCount = 0;
    static String alternateLocalPorts = "";
    int altExternPublicIp = 0;
    static int alwaysAllowLowCodec = 0;
    int answerWithAllCodec = 0;
    int apiConnectPort = 0;
    String apiKey = "";
    int apiListenPort = 0;
    static boolean apiMode = false;
    int apiOption = 0;
    int apiPort = 0;
    String appDir = "";
    static String appName = "QuariVia";
    static String appUrl = "";
    static String appVersion = "QuariVia 1.0";
    int aqTest = 0;
    String archive = "";
    static int askForWhitelist = 0;
    int aSpeakerMode = 0;
    int asyncAudioOpen = 0;
    int asyncFileSave = 0;
    int audioBufferLength = 0;
    int audioDeviceHash = 0;
    int audioDeviceHash2 = 0;
    String audioDeviceIn = "";
    String audioDeviceOut = "";
    String audioDeviceRing = "";
    static int audioManagerMode = 0;
    int audioPlayer = 0;
    static int audioPlayerUsage = 0;
    int audioPlayThread = 0;
    int audioPlayThread2 = 0;
    int audioQueueMaxSize = 0;
    int audioRecorder = 0;
    int audioRecThread = 0;
    String authHash = "";
    int authState = 0;
    int authType = 0;
    int autoAcceptDelay = 0;
    String autoAcceptHeader = "";
    int autoAcceptPresenceRequests = 0;
    boolean autoAnswer = false;
    int autoCallMode = 0;
    int autoCfgSave = 1;
    int autoDisableCodec = 0;
    int autoHold = 0;
    int autoIgnore = 0;
    int autoMute = 0;
    static int autoProvisioning = 0;
    static boolean autoProvisioningDisabled = false;
    int autoProvisioningState = 0;
    String autoProvisioningUrl = "";
    int autoRegister = 0;
    int autoRejectDiscCode = 0;
    boolean autoServerSelect = false;
    static boolean autoTransportDetect = false;
    static boolean autoTransportHttp = false;
    boolean autoTransportProxyConnect = false;
    boolean autoTransportRemoteProxyConnect = false;
    boolean autoTransportRemoteTunnel = false;
    boolean autoTransportTcpDirect = false;
    boolean autoTransportTcpDirect2 = false;
    boolean autoTransportTcpProxy = false;
    boolean autoTransportTcpProxySocks = false;
    boolean autoTransportTcpRemoteProxySocks = false;
    boolean autoTransportTls = false;
    boolean autoTransportUdp = false;
    int autoTransportUdpPacketLoss1 = 0;
    int autoTransportUdpPacketLoss2 = 0;
    static long autoUnregister = 0;
    int autoUseBluetooth = 0;
    static String backupServer = "";
    static String backupServerDomain = "";
    String bargeInHeader = "";
    static int base64Chat = 0;
    String baseDir = "";
    int basicAltCodecPriority = 0;
    int basicAltCodecPrioritySaved = 0;
    int basicCodecPriority = 0;
    int basicCodecPrioritySaved = 0;
    int basicTierFeature = 0;
    int beepFrequency = 0;
    int beepOnConnect = 0;
    int beepOnIncoming = 0;
    int beepType = 0;
    String bindIp = "";
    int bindToLocalIp = 0;
    String blacklist = "";
    String blfUserList = "";
    int blockMode = 0;
    int blockRejectCode = 0;
    static int brandId = 0;
    static String brandName = "";
    static int buildVariant = 0;
    int button17Mode = 1;
    int cachedIndex = 0;
    int callerIdDisplay = 0;
    String callForwardAlways = "";
    String callForwardNumber = "";
    String callForwardOnBusy = "";
    String callForwardOnNoAnswer = "";
    int callForwardOnNoAnswerTimeout = 0;
    int callReceiver = 0;
    int callRetryOnReject = 0;
    long callTimeout = 0;
    static String callTo = "";
    int canCloseAudioLine = 0;
    int canCreateMultipleTcpClients = 0;
    int canLoadG729 = 0;
    int canLoadGsm = 0;
    int canLogToFile = 0;
    boolean canTransportSwitch = false;
    boolean canTryUdpDirectEp = false;
    int canUseUdpNotifications = 0;
    /**
     * Values from config files, the command line and URL parameters. setParameter writes here and
     * lookup checks it second. Keys are always lower case, because every writer lower-cases them.
     */
    Hashtable<String, String> cfgSettings = new Hashtable<String, String>();
    boolean changeAudioDevImmediate = false;
    int changeCodecForConf = 0;
    int changeSpToRing = 0;
    /**
     * Static switch read by setSystemProperty: 1 lets it change system properties, while 0 (set by
     * disableSystemSettingsChange) makes it return false without changing anything.
     */
    static int changeSystemSettings = 1;
    static String charsetBytes = "";
    static String charsetMedia = "";
    static String charsetSip = "";
    static int chatAcceptAsOk = 0;
    boolean checkHeadset = false;
    int checkIfSdpReceived = 0;
    int checkLastSdpConnect = 0;
    int checkMicrophone = 0;
    int checkMultiARecords = 0;
    int checkNativeCall = 0;
    int checkPermissions = 0;
    int checkSrvRecords = 0;
    int checkSubscriptionState = 0;
    int checkSystemHttpProxy = 0;
    int checkTargetBranch = 0;
    int checkViaAddress = 0;
    static int checkVolumeLevel = 0;
    static int checkVolumeSettings = 0;
    int ciscoTest = 0;
    int clearCredentialsOnUnreg = 0;
    String cmdVideoDevices = "";
    String cmdVideoPlay = "";
    String cmdVideoPlaySelf = "";
    String cmdVideoPlaySelfStream = "";
    String cmdVideoRecCamera = "";
    String cmdVideoRecScreen = "";
    static String codec = "";
    int codecDowngrade = -1;
    static boolean codecDowngradeDefault = false;
    int codecFrameCount = 0;
    int codecInitState = 0;
    boolean codecRetry = false;
    boolean compactDefault = false;
    int conferenceAddAllLines = 0;
    int conferenceTrackLines = 0;
    static String configFileName = "wpcfg.ini";
    /**
     * Name of the stored values file inside userDirectory: the constructor reads it, ConfigTask
     * writes it and resetSettings deletes it. getExFileName builds this form from a config file
     * name, e.g. wpcfg.ini gives wpcfgex.ini.
     */
    String configFileNameEx = "wpcfgex.ini";
    /**
     * upgradeConfig stores this number as cfgfileversion and copies it to the attached frame.
     */
    int configFileVersion = 10;
    int configuredLocalPort = 0;
    static int configVersion = 0;
    static int connectionMode = 0;
    int connectMode = 0;
    int contactAddress = 0;
    int contactAddressFailback = 0;
    int contactAddressTransport = 0;
    static String contactExportFtp = "";
    Hashtable<String, String> contextSettings = new Hashtable<String, String>();
    String continuousCallTo = "";
    boolean cpuAlwaysPartialLock = false;
    boolean cpuPartialLock = false;
    int cpuSpeed = 0;
    boolean cropIpv6ScopeId = false;
    String currentDirectory = "";
    int currTunneledCall = 0;
    String customContentType = "";
    static boolean customLocale = false;
    String customSdpField = "";
    String customSdpMediaField = "";
    String customSipHeader = "";
    static boolean debug = false;
    int debugLevel = 1;
    int debugMode = 0;
    int debugStreaming = 0;
    String defaultCallto = "";
    static Locale defaultLocale = Locale.ENGLISH;
    static String defaultProxyAddress = "";
    Hashtable<String, String> defaults = new Hashtable<String, String>();
    static String defaultServer = "";
    static String defaultServerAddress = "";
    int defaultTransport = -1;
    static String defaultUpperServer = "";
    static int defaultWebSocketTransport = -1;
    int defMute = 0;
    int defPtt = 0;
    int defSetHolded = 0;
    int defSetHoldedVideo = 0;
    int defSetMuted = 0;
    int denoise = 0;
    int denoiseOrig = 0;
    static boolean desktopPlatform = false;
    static int destroyMode = 0;
    int detectDtmf = 0;
    String detectedPublicAddress = "";
    int detectedPublicPort = 0;
    int detectLanPeers = 0;
    String deviceAddress = "";
    static String directServerAddress = "";
    static String directServerDomain = "";
    boolean disableAccountButtons = false;
    int disableLocalhostQuery = 0;
    int disableNagle = 0;
    static int disableSameCall = 0;
    int disableTransferRequests = 0;
    int disableWbForPstn = 0;
    int disableWbOnMac = 0;
    int disableWriteToDesktop = 0;
    int discCode = 0;
    int discMode = 0;
    int disconEd137RtpTimeout = 0;
    int disconIncomingRefer = 0;
    int disconOnTransfer = 0;
    int disconUnregister = 0;
    static int displayChat = -1;
    boolean displayDisplayName = true;
    boolean displaySipUsername = true;
    String dndExceptions = "";
    int dnsCanFailover = 0;
    int dnsLookup = 0;
    int dnsRecordTimeout = 0;
    int doAecCalculated = 0;
    int doubleSendRtp = 0;
    int downgradeLevel = 0;
    String downloadedData = "";
    int downloadToMemory = 0;
    int dropDuplicatePackets = 0;
    int dtmfDuration = 0;
    int dtmfMode = 0;
    int dtmfPayload = 0;
    int dtmfWait = 0;
    int ed137 = 0;
    String email = "";
    static boolean embedded = false;
    static boolean embeddedMode = false;
    static int enable3pcc = 0;
    boolean enableAecOnMac = false;
    int enableAudioStreams = 0;
    int enableAutoAccept = 0;
    static int enableBlf = 0;
    int enableDirectCalls = 0;
    static int enableMediaEnch = 0;
    int enableNoMicVoiceWarning = 0;
    boolean enablePrack = false;
    static int enablePresence = 0;
    int enablePresenceSip = 0;
    boolean enableRtcp = true;
    int enableTransferToOtherDomains = 0;
    int encProxyMode = 0;
    static int encryptionMethod = 0;
    int encryptionMode = 0;
    static int encryptionSeries = 0;
    int encTMode = 0;
    Object engine = null;
    int engineAgc = 0;
    int engineDenoise = 0;
    static int engineType = 0;
    /**
     * Level at which notifyEvent logs its STATUS lines. With the default 3, those lines are
     * dropped while logLevel is below 3, but listeners are still called.
     */
    int eventLogLevel = 3;
    int events = 0;
    String exContactList = "";
    int exitMethod = 0;
    String exitUrl = "";
    int extCheckLocalIp = 0;
    static long extClockDiff = 0;
    int extraButtonCount = 0;
    boolean extraFeatureEnabled = false;
    static int extraHeaders = 0;
    static int extraLicense = 0;
    String extraRegisterAccounts = "";
    int fallbackPriority = 0;
    boolean fastEncrypt = false;
    static String fastEncryptKey = "";
    /**
     * Null until initEncryption runs, then the bytes that deriveFastEncryptKey makes from the
     * static fastEncryptKey.
     */
    byte[] fastEncryptKeyData = null;
    static int fastExit = 0;
    String favLocalIp = "";
    int favorizeContactAddr = 0;
    static String fcmClientId = "";
    static String fcmGateway = "";
    static int fcmSent = 0;
    static int featureLevel = 0;
    String ffmpegExeName = "";
    String ffplayExeName = "";
    String fileSeparator = File.separator;
    static String fileTransferFtp = "";
    static String fileTransferUrl = "";
    static String fileTransferWeb = "";
    String fineTuneHistory = "";
    static String fixedCallto = "";
    static String fixedPassword = "";
    static String fixedServer = "";
    static String fixedUsername = "";
    int fixTheContactPort = 0;
    int focusAudio = 0;
    static boolean forceChat = false;
    static String forcedServerAddress = "";
    int forceGc = 0;
    int forceReregister = 0;
    int forceSingleAudioStream = 0;
    int forceVad = 0;
    static boolean forceWideRandomPorts = false;
    int forceWifi = 0;
    /**
     * The phone this store serves, set by attach. While it is null, lookup skips applet parameters
     * and system properties, log skips the log window, notifyEvent calls no listeners and
     * getDocumentUrl returns null.
     */
    QuariVia frame = null;
    static boolean fromExe = false;
    String ftpAddr = "";
    String ftpContacts = "";
    G7221 g7221 = null;
    int g7221Bitrate = 0;
    Object g7221Lock = new Object();
    int g7221Payload = 0;
    int g7221UwbBitrate = 0;
    int g7221UwbPayload = 0;
    int g729LibState = 0;
    int g729Priority = 0;
    static String gateway = "";
    static String gatewayAddress = "";
    int geolocation = 0;
    int getSockLocalIp = 0;
    /**
     * guiEnabled and headless are both set once, at class load, from the same GraphicsEnvironment
     * query, so guiEnabled starts as the opposite of headless. Assigning one later does not change
     * the other.
     */
    static boolean guiEnabled = !GraphicsEnvironment.isHeadless();
    int h263Payload = 0;
    int h264Payload = 0;
    int h265Payload = 0;
    boolean handleAppletStop = false;
    static int handleExceptions = 0;
    int handleSipAlg = 0;
    int hardwareMedia = 0;
    boolean hasAudio = true;
    int hasCall = 0;
    boolean hasConference = false;
    boolean hasConnect = false;
    static boolean hasGui = true;
    boolean hasHold = false;
    boolean hasLogo = false;
    boolean hasMute = false;
    boolean hasRedial = false;
    boolean hasSubscriber = false;
    int hasVolume = 0;
    static boolean headless = GraphicsEnvironment.isHeadless();
    static boolean hiddenMode = false;
    int hideAutoCalls = 0;
    static boolean hideChat = false;
    boolean hideLoginFields = false;
    static boolean hideServer = false;
    boolean hideUsernamePwdInput = false;
    int holdExplicit = 0;
    int holdOnTransfer = 0;
    int holdType = 0;
    String homeDir = "";
    int honorAirplane = 0;
    int honorDataSaver = 0;
    int honorDnd = 0;
    String httpAddr = "";
    int httpContentLength = 0;
    int httpMode = 0;
    int httpRecStreaming = 0;
    static String httpServerAddress = "";
    long httpSessionTimeout = 0;
    int httpUploadMode = 0;
    long idleSeconds = 0;
    long idleTimeout = 0;
    int ignorePrevHoldState = 0;
    int ilbcPayload = 0;
    static int ims3gpp = 0;
    static int ims3gppAuthUname = 0;
    static int ims3gppMinPhoneLen = 0;
    static int ims3gppPhoneNum = 0;
    static int ims3gppSms = 0;
    static String ims3gppSmsc = "";
    static int ims3gppSmsMultipart = 0;
    static int ims3gppUssd = 0;
    int incCodecFrameCount = 0;
    int incCodecFrameCountHttp = 0;
    int incomingCallAlert = 0;
    int incomingCallPopup = 0;
    boolean increasePriority = false;
    int incRtpPort = 0;
    int inet = 0;
    int initCount = 0;
    boolean initialized = false;
    int initState = 0;
    /**
     * Filled by the first getInstance call. logFatal falls back to standard error while it is
     * still null.
     */
    static PhoneSettings instance = null;
    static int instanceCount = 0;
    int inverseTransfer = 0;
    long invisibleSince = 0;
    boolean invRecordRoute = false;
    boolean ipv4Enabled = true;
    boolean ipv6Enabled = false;
    static boolean ipv6Supported = true;
    boolean ipvDualStack = false;
    boolean ipvFallback = false;
    boolean ipvResolved = false;
    int ipvState = 0;
    static boolean isAndroid = false;
    int iTransport = -1;
    int jHour = -1;
    int jitterSize = 3;
    int jMin = -1;
    int jsAsyncSend = 0;
    String jTime = "";
    long keepAliveInterval = 0;
    int keepAliveType = 0;
    int keepDeviceAwakeInCall = 0;
    int keepOldCustomValues = 0;
    int keepRecFiles = 0;
    boolean keepServer = false;
    boolean keepServerAddress = false;
    int keepVideoSdpOnHold = 0;
    long keyCheckTime = 0;
    int keyMonth = 0;
    int keyYear = 0;
    static String knownDomain = "";
    static String knownIp = "";
    static int labelLevel = 0;
    static String labelText = "";
    static String languageCode = "";
    static int languageId = 0;
    int lastCodecUsed = 0;
    int lastEpVoiceRecording = 0;
    static int lastHasFcm = -5;
    int lastLocalPort = 0;
    String lastOpCode = "";
    String lastPresence = "";
    long lastReceived = 0;
    String lastRecordFile = "";
    long lastUploadTime = 0;
    static int latencyMode = 0;
    static int libLoadFailed = -1;
    boolean licensedFeature = false;
    static int licensedFeatures = 0;
    static String licenseId = "";
    static int licenseLevel = 0;
    String licenseMessage = "is not enabled by the license";
    String licenseNotice = "is not enabled by the license";
    int licenseState = 0;
    static int licenseSubLevel = 0;
    String lineSeparator = "";
    boolean listenOnIpv6 = false;
    int loadContacts = 0;
    boolean loadSavedSettings = true;
    int localAddrFromSock = 0;
    static Locale locale = Locale.ENGLISH;
    static boolean localeOverride = false;
    String localIp = "";
    String localSdpIp = "";
    int localSdpPort = 0;
    int localUdpPort = 0;
    static boolean logcat = false;
    /**
     * Shared by all instances. log always keeps levels 0 and 1, and keeps higher levels only up to
     * this value. applyLogLevel raises a negative value to 0 and copies it to activeLogLevel,
     * traceLevel and debugLevel.
     */
    static int logLevel = 1;
    /**
     * Folder for quarivia_log.txt. The constructor sets it to the user directory, and log uses
     * userDirectory instead whenever it is empty.
     */
    String logPath = "";
    int logPolling = 0;
    String logPrefix = "";
    static int logQueueSize = 0;
    static int logToConsole = 0;
    static int logView = 0;
    int mainLogicWaitMultiplier = 0;
    int mainTimer = 0;
    long maxCallDuration = 0;
    int maxForwards = 0;
    int maxJitterPackets = 0;
    int maxLines = 1;
    int maxLinesEx = 0;
    static int maxLogLevel = 0;
    /**
     * Size limit in bytes for quarivia_log.txt. Once the file is larger, log deletes it before
     * appending, so the file starts again with one line rather than being trimmed.
     */
    long maxLogSize = 10000000L;
    int maxMaxSipMessageSize = 0;
    int maxSimCalls = 0;
    int maxSipMessageSize = 0;
    int maxVoiceRecDiff = 0;
    String md5 = "";
    Mediaench mediaench = null;
    String mediaEnchExt = "";
    static int mediaenchMode = 0;
    int mediaenchWaitTime = 3000;
    int mediaEncryption = 0;
    int mediaMode = 2;
    int mediaOpenRst = 0;
    long mediaOpenTimeout = 0;
    long mediaTimeout = 0;
    long mediaTimeoutNotify = 0;
    int mediaTos = 0;
    static int minInterval = 0;
    static int minLogLevel = 0;
    int mpeg4Payload = 0;
    static boolean multiCallDevice = false;
    static boolean multiCallMode = false;
    boolean multilineGui = false;
    int multipleRtp = 0;
    int musicOnHold = 0;
    String musicOnHoldFile = "";
    boolean mustConnect = false;
    int muteOnHold = 0;
    int mvideLaunchType = 0;
    int natBindPort = 0;
    boolean natCheckNoAnswer = false;
    long natCheckStart = 0;
    int natCheckState = 0;
    NatCheckThread natCheckThread = null;
    static int natDetectMode = 1;
    static int nativeCallIntegration = 0;
    int nativeCodecLibState = 0;
    int nativeCodecPriority = 0;
    int natLocalPort = 0;
    int natMatch = 0;
    int natOpenPackets = 0;
    int natOpenPacketsAlways = 0;
    int natOpenPacketType = 0;
    static int natTraversalMode = 1;
    boolean needUnregister = false;
    int networkChecks = 0;
    String networkChecksDomain = "";
    int networkSpeed = 0;
    int newDialogForRefer = 0;
    String nextCallId = "";
    static int normalizeNumber = 0;
    int noStopRing = 0;
    int notificationEventThread = 0;
    int notificationsSingleton = 0;
    static int notifyChatId = 0;
    String numRewriteRules = "";
    String numRewriteRulesAdv = "";
    static int offlineChat = -1;
    static String offlineChatText = "";
    String oldFcmAccounts = "";
    String opCode = "";
    static int operationMode = 0;
    int optimizeCodecOnConf = 0;
    int optionsAnswer = 0;
    int opusAutoBiw = 0;
    int opusCfgAnyRate = 0;
    int opusCfgBitrate = 0;
    int opusCfgBw = 0;
    int opusCfgComplexity = 0;
    int opusCfgDtx = 0;
    int opusCfgFec = 0;
    int opusCfgLoss = 0;
    int opusCfgSampleRate = 0;
    int opusCfgVbr = 0;
    int opusChannels = 0;
    String opusExt = "";
    boolean opusOnMac32bit = false;
    int opusPayload = 0;
    int opusReopenCount = 0;
    int opusReopenRate = 0;
    int opusSwbPayload = 0;
    int opusUwbPayload = 0;
    int opusWbPayload = 0;
    static int p2pRtp = 0;
    static int p2pRtpEncrypt = 0;
    static int p2pSignaling = 0;
    static String packageName = "";
    boolean parametersChanged = false;
    String pAssertedIdentity = "";
    static String passPhrase = "";
    String password = "";
    int passwordEncoding = 0;
    int pastMaxCallCount = 0;
    int pcmaEncMode = 0;
    /**
     * Copied into userSettings under pendinguploads every time storedContent runs, and read back
     * from there by the constructor, so the list survives a restart.
     */
    String pendingUploads = "";
    int permissiveSrtpDecode = 0;
    static String platform = "";
    static int platformType = 0;
    int playbackStreamFormat = 0;
    int playDisc = 0;
    int playDtmfSound = 0;
    int playRing = 0;
    int playSideAec = 0;
    boolean plc = true;
    boolean plcDefault = false;
    int plcOrig = 0;
    int polling = 0;
    int pollingMode = 0;
    static int portKnock = 0;
    static String preconfigServerAddress = "";
    static String prefCodec = "";
    int preferIpv = 0;
    String pReferredIdentity = "";
    boolean preferUserSettings = false;
    static String prefVideoCodec = "";
    int preinitWinAudio = 0;
    int premiumCodecPriority = 0;
    long presenceExpire = 0;
    String presenceUserList = "";
    String presetUsername = "";
    static int prevConfigVersion = 0;
    String privacy = "";
    int processMutedRtp = 0;
    String profileLevelId = "";
    static String profilePicDownloadUrl = "";
    static String profilePicFtp = "";
    String profileStatusText = "";
    String providedCredential = "";
    static String provisionedServer = "";
    String provisioningTarget = "";
    int proximitySensor = 0;
    static String proxyAddress = "";
    String proxyPassword = "";
    String proxyUsername = "";
    int ptime = 0;
    int pttId = 0;
    String publicAddress = "";
    int publicPort = 0;
    static boolean pushDevice = false;
    boolean pushLoaded = false;
    static boolean pushMode = false;
    static int pushNotifications = 0;
    boolean pushOverride = false;
    int pushType = 0;
    int pwdEncrypted = 0;
    static String quariviaForVideoUrl = "";
    String quariviaToJs = "";
    int quariviaToJsMode = 0;
    boolean randomLocalPort = false;
    String rDeviceId = "";
    String realm = "";
    int realtimePlayback = 0;
    int recAudioBuffers = 0;
    int recAudioMode = 0;
    int receiveErrors = 0;
    int reconnectOnNoKeepAlive = 0;
    int refreshMixers = 0;
    long registerInterval = 0;
    int registerStatus = 0;
    int rejectAction = 0;
    int rejectCallsFromUnknown = 0;
    int rejectCallTo = 0;
    boolean rejectOnBusy = false;
    int rejectOnPhoneBusy = 0;
    String rejectText = "";
    boolean releaseAfterWidebandCheck = false;
    static int remoteHttpPort = 0;
    String remotePartyId = "";
    String remoteProxyPassword = "";
    String remoteProxyUsername = "";
    int remoteTcpTunnelingPort = 0;
    static int remoteTunnelTlsPort = 0;
    int reopenWithDifferentSampleRate = 0;
    int replaceType = 0;
    static boolean resetCountersEnabled = true;
    int resetSettingsOnVersionChange = 0;
    static boolean restrictedMode = false;
    int ringCode = 0;
    int ringInCall = 0;
    long ringTimeout = 0;
    String ringtone = "";
    String ringtoneOut = "";
    int rrOrder = 0;
    String rtpExtraHeader = "";
    int rtpExtraHeaderNotify = 0;
    int rtpExtraHeaderProfile = 0;
    long rtpKeepAliveInterval = 0;
    long rtpKeepAliveMultiplier = 0;
    int rtpPort = 0;
    int rtpStat = 0;
    static int rtpStun = 0;
    static int runService = 0;
    /**
     * Filled by recordParameter. lookup never reads this table, so what is recorded here does not
     * change parameter values.
     */
    Hashtable<String, String> runtimeSettings = new Hashtable<String, String>();
    int saveDnsResults = 0;
    static int savedTransportProtocol = -1;
    static int scheduledWakeup = 0;
    static int scheduledWakeupStarted = 0;
    static boolean sdkPlatform = false;
    static String sdpSessionName = "";
    int searchForLocalAddress = 0;
    static String secondaryConfigFileName = "wpcfgsf.ini";
    int secondaryFallbackPriority = 0;
    static String secondaryUpperServer = "";
    int sendBlockNotifications = 0;
    static int sendChatIsComposing = -1;
    int sendEarlyAck = 0;
    int sendEarlyDtmf = 0;
    int sendEarlyMedia = 0;
    int sendHighLoadNotifications = 0;
    boolean sendMac = false;
    int sendMediaDir = 0;
    int sendMediaFrom = 0;
    int sendMediaInConf = 0;
    int sendMediaInTo = 0;
    int sendMediaLine = 0;
    int sendMediaMarks = 0;
    int sendMediaMode = 0;
    int sendMediaMtype = 0;
    int sendMediaOutTo = 0;
    int sendMediaSeq = 0;
    String sendMediaToIp = "";
    int sendMediaType = 0;
    int sendRegisterNotifications = 0;
    boolean sendRegistrationEvent = false;
    int sendReinviteOnNoAudio = 0;
    int sendRtpOnDisabled = 0;
    int sendRtpOnFailed = 0;
    boolean sendRtpOnMuted = false;
    static int sendSessionProgress = 0;
    String sendSipLine = "";
    int separateAudioPlayerForEp = 0;
    static int separateChatDiag = 0;
    static String serverAddress = "";
    String serverApiKey = "";
    String serverApiUrl = "";
    String serverDomain = "";
    static String serverList = "";
    static int serverProfile = 0;
    static String serverSalt = "";
    static int serverType = 0;
    static String serviceClassName = "";
    static boolean serviceMode = false;
    static boolean servicePlatform = false;
    static int serviceType = -1;
    int sessionId = 0;
    /**
     * Values set through the API: first in lookup order and the only table getApiValue reads. No
     * method of this class writes to it.
     */
    Hashtable<String, String> sessionSettings = new Hashtable<String, String>();
    int setFinalCodec = 0;
    int setInstanceId = 0;
    int setQos = 0;
    int setRinstance = 0;
    int setRoutePath = 0;
    int setServerFromTarget = 0;
    int sharedLibAltCodecPriority = 0;
    int sharedLibCodecPriority = 0;
    int sharedLibState = 0;
    String shortUserDirectory = "";
    boolean showButton1 = true;
    boolean showButton18 = true;
    boolean showButton19 = true;
    boolean showButton23 = true;
    boolean showButton25 = true;
    static boolean showChat = true;
    boolean showLogo = true;
    static int showServerInput = 0;
    boolean showToasts = false;
    static int shutdownHook = 0;
    int signalingPort = 0;
    int sigTos = 0;
    int silenceSupress = 0;
    int silenceSupressFast = 0;
    int silenceSupressForce = 0;
    static boolean silentMode = false;
    int singleAudioStream = 0;
    static boolean singleCallDevice = false;
    static boolean singleCallMode = false;
    boolean singleInstance = false;
    String sipDomain = "";
    int sipMsgNotifications = 0;
    int sipPort = 0;
    static String sipProto = "";
    int siprecSrc = 0;
    int siprecSrcStart = 0;
    int siprecSrs = 0;
    int siprecSrsHide = 0;
    String siprecSrsUri = "";
    String sipUui = "";
    boolean skipAudioDevFail = false;
    /**
     * Checked by the ConfigTask constructor: while it is true, tasks are created but never
     * started, so nothing is saved to disk.
     */
    boolean skipConfigTask = false;
    static boolean skipUrlParams = false;
    int speakerMode = 0;
    int speakerphoneOutput = 0;
    int speakerphonePlayer = 0;
    String specialServerDomain = "special.invalid";
    int speexPayload = 0;
    int speexUwbPayload = 0;
    int speexWbPayload = 0;
    String srtpSuite = "";
    int srvAllWeight = 0;
    static String ssidCode = "";
    static int ssidMatched = 0;
    static String ssidVal = "";
    int startMode = 0;
    boolean startRecordingFirst = false;
    int startSipStack = 0;
    int statJitterAll = 0;
    int statJitterStart = 0;
    int stats = 0;
    boolean stereoMode = false;
    boolean stopping = false;
    int stopRingBeforePlay = 0;
    String storageDir = "";
    static int streamingLicense = 0;
    int streamSoundIsRtp = 0;
    int strictAudioCheck = 0;
    boolean strictIp = false;
    int strictSrtp = 0;
    int strictSsrc = 0;
    static String stunAddress1 = "";
    static String stunAddress2 = "";
    int stunIsNotOkCount = 0;
    int stunIsNotOkCount2 = 0;
    int stunIsNotOkCount3 = 0;
    /**
     * Both STUN ports default to 3478, the standard STUN port.
     */
    static int stunPort1 = 3478;
    static int stunPort2 = 3478;
    String stunPublicAddress = "";
    int stunPublicPort = 0;
    static String stunServer = "";
    static String stunServer2 = "";
    int subscribeCount = 0;
    int subscribeErrors = 0;
    String subscribeEvent = "";
    int subscribeExpired = 0;
    int subscribeFailures = 0;
    int subscribeForTransfer = 0;
    String subscribeId = "";
    int subscribeLevel = 0;
    int subscribeNotified = 0;
    int subscribePending = 0;
    Subscriber subscriber = null;
    int subscribeReceived = 0;
    int subscribeRejected = 0;
    int subscribeRetries = 0;
    int subscribeRetryTime = 0;
    int subscribeSent = 0;
    int subscribeState = 0;
    String subscribeTarget = "";
    int subscribeTimeouts = 0;
    String supportList = "";
    int syncVoiceRec = 0;
    int systemBeepType = 0;
    static int systemExit = 0;
    static boolean systemOut = false;
    static String systemUsername = "";
    String techPrefix = "";
    static int textMessaging = 0;
    /**
     * Interval value read by other parts of the phone. Nothing in this class sets it beyond its
     * default of 0.
     */
    int tickInterval = 0;
    int tierAltCodecPriority = 0;
    int tierAltCodecPrioritySaved = 0;
    int tierCodecPriority = 0;
    int tierCodecPrioritySaved = 0;
    int tierExtraCodecPriority = 0;
    int tierExtraCodecPrioritySaved = 0;
    long timer = 0;
    long timer2 = 0;
    long timer3 = 0;
    int timerInterval = 0;
    String tlsClientCertFile = "";
    String tlsClientCertPass = "";
    String tlsClientCertType = "";
    String tlsContext = "";
    int tlsPolicy = 0;
    String tlsVersion = "";
    int tonePlayerMode = 0;
    int traceLevel = 1;
    int transferDelay = 0;
    int transferType = 0;
    int transferWithReplace = 0;
    int translateMode = 0;
    int transport = 0;
    static int transportProtocol = 0;
    static int transportType = 0;
    String trustedDomain = "trusted.invalid";
    String tunnelConfig = "";
    static String tunnelHost = "";
    static String tunnelServerAddress = "";
    int udpConnect = 0;
    int udpReadTimeout = 0;
    int unbindBeforeReregister = 0;
    int unholdOnTransfer = 0;
    static boolean unixService = false;
    boolean unlockPhone = false;
    int unregExtAccounts = 0;
    static int uploadCounter = 0;
    int uploadRetry = 0;
    static int upnpNat = 0;
    static String upperProxy = "";
    String upperServer = "";
    static String upperServerDomain = "";
    static String upperServerIp = "";
    static int upperServerMode = 0;
    static int upperServerTransport = 0;
    boolean urlParamsLoaded = false;
    boolean useAudioDevicePlayback = false;
    boolean useAudioDeviceRecord = false;
    static int useCommDevice = 0;
    static boolean useEncryption = false;
    int useG7221 = 0;
    int useG7221Uwb = 0;
    int useG729 = 0;
    int useGsm = 0;
    int useH261 = 0;
    int useH263 = 0;
    int useH264 = 0;
    int useH265 = 0;
    int useHttpProxy = 0;
    int useIlbc = 0;
    int useLastRecvFrameCount = 0;
    static int useLoggerThread = 0;
    int useMpeg1 = 0;
    int useMpeg2 = 0;
    int useMpeg4 = 0;
    int useNativeAudio = 0;
    int useNativeAudioTurnedOffAt = 0;
    int useOpus = 0;
    int useOpusSwb = 0;
    int useOpusUwb = 0;
    int useOpusWb = 0;
    int usePcma = 0;
    int usePcmu = 0;
    int userAborted = 0;
    static String userAgent = "";
    String userDirectory = "";
    int userDirType = 0;
    int userLevel = 0;
    int useRoutingApi = 0;
    int useRport = 0;
    int userRejectDiscCode = 0;
    /**
     * The stored values that survive a restart. The constructor loads them, storeValue and its
     * aliases write them, storedContent turns them into file text and resetSettings clears them.
     * They come last in lookup order, so any other source overrides a stored value.
     */
    Hashtable<String, String> userSettings = new Hashtable<String, String>();
    int useServerDomainForRefer = 0;
    int useSpeex = 0;
    int useSpeexUwb = 0;
    int useSpeexWb = 0;
    static int useStun = 0;
    int useTheora = 0;
    static int useTunneling = 0;
    int useVp8 = 0;
    int useVp9 = 0;
    static boolean useWebPorts = false;
    int vad = 0;
    int vadByLine = 0;
    int vadStat = 0;
    long vadStatInterval = 0;
    String vendorDomain = "vendor.invalid";
    static boolean verboseLog = false;
    int vibrate = 0;
    int vibrateOnCall = 0;
    String videoAddParam1 = "";
    String videoAddParam2 = "";
    String videoAddParam3 = "";
    int videoAlwaysOnTop = 0;
    int videoAutoAccept = 0;
    int videoAutoSend = 0;
    int videoAutoSendOnRec = 0;
    int videoBitrate = 0;
    int videoBorder = 0;
    int videoCaching = 0;
    static String videoCodec = "";
    String videoCodecParams = "";
    int videoCodecUse = 0;
    String videoDevice = "";
    int videoDownload = 0;
    String videoDownloadLin = "";
    int videoDownloadMode = 0;
    String videoDownloadOsx = "";
    String videoDownloadWin = "";
    static boolean videoEnabled = false;
    int videoExitMethod = 0;
    String videoExitUrl = "";
    String videoExtraParams = "";
    String videoFakeInput = "";
    String videoFfConfig = "";
    int videoFps = 0;
    int videoHeight = 0;
    int videoHoldOnStop = 0;
    String videoHtmlPageMode = "";
    String videoHtmlPageName = "";
    String videoHtmlPageNameRec = "";
    String videoIp = "";
    int videoJitter = 0;
    int videoKeyframes = 0;
    int videoLeft = 0;
    String videoLevel = "";
    int videoLiveCache = 0;
    String videoMlibDirPlay = "";
    String videoMlibDirRec = "";
    String videoMrl = "";
    String videoMuxer = "";
    int videoNetworkCache = 0;
    String videoPacketizationMode = "";
    String videoParam1 = "";
    String videoParam2 = "";
    String videoParam3 = "";
    String videoParam4 = "";
    String videoParam5 = "";
    String videoParam6 = "";
    String videoParam7 = "";
    String videoParam8 = "";
    String videoParam9 = "";
    int videoPayloadRewrite = 0;
    int videoPayloadRewriteRtp = 0;
    String videoPixelFmt = "";
    int videoPlatform = 0;
    String videoPlayerAddParam1 = "";
    String videoPlayerAddParam2 = "";
    String videoPlayerAddParam3 = "";
    String videoPlayerIp = "";
    int videoPlayerLaunchMode = 0;
    String videoPlayerMrl = "";
    String videoPlayerParam1 = "";
    String videoPlayerParam2 = "";
    String videoPlayerParam3 = "";
    String videoPlayerParam4 = "";
    String videoPlayerParam5 = "";
    String videoPlayerParam6 = "";
    String videoPlayerParam7 = "";
    String videoPlayerParam8 = "";
    String videoPlayerParam9 = "";
    String videoPlayerPath = "";
    int videoPlayerPort = 0;
    int videoPort = 0;
    int videoPortFfmpegSendTo = 0;
    int videoPortFfplayListen = 0;
    int videoPreview = 0;
    int videoPreviewAlwaysOnTop = 0;
    int videoPreviewFHeight = 0;
    int videoPreviewFWidth = 0;
    int videoPreviewLeft = 0;
    int videoPreviewTop = 0;
    String videoProfile = "";
    int videoQuality = 0;
    String videoRecAddParam1 = "";
    String videoRecAddParam2 = "";
    String videoRecAddParam3 = "";
    String videoRecIp = "";
    String videoRecMrl = "";
    int videoRecorderLaunchMode = 0;
    String videoRecorderPath = "";
    String videoRecordParams = "";
    String videoRecParam1 = "";
    String videoRecParam2 = "";
    String videoRecParam3 = "";
    String videoRecParam4 = "";
    String videoRecParam5 = "";
    String videoRecParam6 = "";
    String videoRecParam7 = "";
    String videoRecParam8 = "";
    String videoRecParam9 = "";
    int videoRecPort = 0;
    int videoRelay = 0;
    int videoRelayOpenNat = 0;
    int videoRtpRewrite = 0;
    String videoScreenAddParam1 = "";
    String videoScreenAddParam2 = "";
    String videoScreenAddParam3 = "";
    String videoScreenIp = "";
    String videoScreenMrl = "";
    String videoScreenParam1 = "";
    String videoScreenParam2 = "";
    String videoScreenParam3 = "";
    String videoScreenParam4 = "";
    String videoScreenParam5 = "";
    String videoScreenParam6 = "";
    String videoScreenParam7 = "";
    String videoScreenParam8 = "";
    String videoScreenParam9 = "";
    int videoScreenPort = 0;
    String videoSdpFileName = "";
    String videoSdpFilePath = "";
    int videoSendSdp = 0;
    int videoSeparateJvm = 0;
    String videoSprop = "";
    int videoStartPlay = 0;
    int videoStopOnStop = 0;
    int videoSuppressLocalRtp = 0;
    int videoTestMode = 0;
    int videoTestPlay = 0;
    String videoTitleLocalDirect = "";
    String videoTitleLocalStream = "";
    String videoTitleRemote = "";
    int videoTop = 0;
    String videoVenc = "";
    int videoVHeight = 0;
    int videoVWidth = 0;
    int videoWidth = 0;
    int voicemail = 0;
    int voicemailFailed = 0;
    static String voicemailNum = "";
    int voiceRecFilename = 0;
    String voiceRecFilenamePrefix = "";
    int voiceRecFormat = 0;
    String voiceRecFtpAddr = "";
    String voiceRecHttpAddr = "";
    int voiceRecording = 0;
    int voiceRecordingBuff = 0;
    static int voiceRecordingLicense = 0;
    int voiceRecordingUploadSec = 0;
    int volumeControlMode = 1;
    int volumeIcons = 0;
    int vp8Payload = 0;
    int vp9Payload = 0;
    int waitForClose = 0;
    int waitForMediaEnch = 0;
    int waitForStun = 0;
    int waitForTransferNotify = 0;
    long waitForUnregister = 0;
    static int waveHeaderLen = 0;
    static boolean webPlatform = false;
    static String webrtcServerAddress = "";
    static int webSocketTransport = 0;
    String whitelist = "";
    int wideAltCodecPriority = 0;
    int wideAltCodecPrioritySaved = 0;
    int wideCodecPriority = 0;
    int wideCodecPrioritySaved = 0;
    boolean wideRandomPorts = false;
    String workDir = "";
    int wpApiCache = 0;
    int wpApiConnectPort = 0;
    String wpApiConnectToAddress = "";
    static int wpApiForceTls = 0;
    String wpApiListenIp = "";
    int wpApiListenPort = 0;
    int wpApiListenPortTls = 0;
    int wpApiUdpListenPort = 0;
    String wpNotificationPrefix = "";
    int wrongPubRegDetected = 0;
    static int xdidChange = 0;

    public PhoneSettings() {
        // withSeparator leaves an empty property empty, so workDir and homeDir are either "" or
        // end with a separator.
        workDir = withSeparator(System.getProperty("user.dir", ""));
        homeDir = withSeparator(System.getProperty("user.home", ""));
        try {
            // The parent folder of the jar or class directory this class was loaded from. Any
            // failure, such as no code source or a location that is not a file URL, leaves appDir
            // empty.
            appDir = withSeparator(new File(PhoneSettings.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getPath());
        } catch (Throwable e) {
            appDir = "";
        }
        // With an empty user.home, this becomes the relative path .quarivia plus a separator,
        // which is resolved against the working directory.
        userDirectory = homeDir + ".quarivia" + File.separator;
        // The current, base and log directories start as copies of this path. Assigning
        // userDirectory later does not move them.
        currentDirectory = userDirectory;
        baseDir = userDirectory;
        logPath = userDirectory;
        try {
            // the stored values of the last run
            String file = userDirectory + configFileNameEx;
            // On a first run the file is missing, so userSettings stays empty and pendingUploads
            // keeps its empty default.
            if (fileExists(file)) {
                readTable(readFile(file), userSettings);
                pendingUploads = getStoredValue("pendinguploads", "");
            }
        } catch (Throwable e) {
            // A read failure is printed to standard error and leaves userSettings empty, because
            // readFile throws before readTable stores anything. The constructor itself does not
            // fail on it.
            logStaticError("ERROR: cannot read stored settings", e);
        }
    }

    public static PhoneSettings getInstance() {
        // The first call builds the store. Every later call returns that same object.
        if (instance == null) instance = new PhoneSettings();
        return instance;
    }

    public void attach(QuariVia f) {
        // Until this runs, lookup skips applet parameters and system properties, and log writes
        // nothing to a log window.
        frame = f;
    }

    public void setModuleName(String name) {
        logPrefix = name;
    }

    // ---------------------------------------------------------------- parameters

    private String lookup(String key) {
        // Every table is matched in lower case, so "ServerAddress" and "serveraddress" are one
        // key. Only null counts as absent: an empty string is a set value and stops the search.
        // For example, serveraddress= in a config file hides a stored server address.
        key = key.toLowerCase(Locale.ENGLISH);
        String v = sessionSettings.get(key);
        if (v == null) v = cfgSettings.get(key);
        if (v == null && frame != null) {
            try {
                // A standalone run reads the JVM system property with the lower-cased key as its
                // name, for example one given as -Dserveraddress on the command line. Otherwise
                // the applet parameter is read. An exception from either is swallowed and treated
                // as absent.
                v = frame.isStandalone ? System.getProperty(key) : frame.getParameter(key);
            } catch (Throwable e) {
            }
        }
        if (v == null) v = userSettings.get(key);
        return v;
    }

    public String getString(String key, String def) {
        String v = lookup(key);
        // def is returned only when no source has the key. A key set to "" returns "".
        return v != null ? v : def;
    }

    /**
     * Every alias below shares the same lookup. The ones without a def argument fall back to "".
     */
    public String getParam(String key, String def) { return getString(key, def); }
    public String getParameter(String key, String def) { return getString(key, def); }
    public String getStringParam(String key, String def) { return getString(key, def); }
    public String getCfgString(String key, String def) { return getString(key, def); }
    public String getParamRaw(String key) { return getString(key, ""); }
    public String getCfgValue(String key) { return getString(key, ""); }
    public String readParameter(String key) { return getString(key, ""); }

    /**
     * A value that is not a plain decimal integer after trimming, such as "12ms" or "0x10", gives
     * def instead of an error. Values past the int range also give def.
     */
    public int getInt(String key, int def) { return toInt(lookup(key), def); }
    public int getIntParam(String key, int def) { return getInt(key, def); }
    public int getParamInt(String key, int def) { return getInt(key, def); }
    public int getCfgInt(String key, int def) { return getInt(key, def); }

    public long getLong(String key, long def) {
        String v = lookup(key);
        try {
            // Blanks around the number are trimmed, so "  30000 " gives 30000, while "" or "30s"
            // falls back to def.
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLongParam(String key, long def) { return getLong(key, def); }

    /**
     * Accepts true/1/yes/on and false/0/no/off in any case. Anything else, for example "2" or
     * "enabled", gives def.
     */
    public boolean getBool(String key, boolean def) { return parseBool(lookup(key), def); }
    public boolean getBoolParam(String key, boolean def) { return getBool(key, def); }
    public boolean getParamBool(String key, boolean def) { return getBool(key, def); }
    public boolean getCfgFlag(String key, boolean def) { return getBool(key, def); }

    /** A value set through the API, or "" when none was. */
    public String getApiValue(String key) {
        // Reads sessionSettings alone, so values from config files, applet parameters or stored
        // values never show up here.
        String v = sessionSettings.get(key.toLowerCase(Locale.ENGLISH));
        return v != null ? v : "";
    }

    /** The built-in default of a key, or null when it has none. */
    public String getDefault(Hashtable<String, String> table, String key) {
        // Lower-cases the key as every writer does. A null table gives null rather than an
        // exception.
        return table == null ? null : table.get(key.toLowerCase(Locale.ENGLISH));
    }

    /** Sets a parameter; save also keeps it with the stored values. Returns whether it changed. */
    public boolean setParameter(String key, String value, boolean save, int reason, boolean isDefault) {
        // The value always goes into cfgSettings. It therefore outranks applet parameters and
        // stored values in lookup, but not API values.
        key = key.toLowerCase(Locale.ENGLISH);
        String old = cfgSettings.put(key, value);
        // With save, the value is also copied to userSettings in memory. It reaches disk only when
        // a ConfigTask runs later.
        if (save) storeValue(key, value);
        // The level check skips building the message when log would drop it anyway.
        if (logLevel >= 5) log(5, "EVENT,set parameter " + key + " (" + intToStr(reason) + (isDefault ? ", default" : "") + ")");
        // True for a new key or a different value. Nothing is trimmed here, so "5" over "5" gives
        // false while "5" over " 5" gives true.
        return old == null || !old.equals(value);
    }

    /** Keeps a note of every parameter given this run. */
    public void recordParameter(String key, String value) {
        // A later call for the same key replaces the earlier value.
        runtimeSettings.put(key.toLowerCase(Locale.ENGLISH), value);
    }

    /** Hidden values are passed on undecoded; others are trimmed. */
    public String processValue(String value) {
        // A value starting with encrypted__ goes to decryptString untrimmed, and decryptString
        // returns its input, so the prefix stays on. Every other value is trimmed. A null value
        // throws NullPointerException.
        if (value.startsWith("encrypted__")) return decryptString(value);
        return value.trim();
    }

    public String processCredential(String value) {
        return processValue(value);
    }

    public String decryptString(String s) {
        // Returns s as given. processValue, and through it processCredential and getDisplayText,
        // rely on this.
        return s;
    }

    public String decodeKey(String s) {
        return s;
    }

    public String decodePassword(boolean forStore, String s) {
        return s;
    }

    /**
     * Reads lines in the wpcfg.ini format into the parameters: key=value (or key: value), '#',
     * '/', '-' and ';' start comments, [sections] are skipped, surrounding quotes are stripped,
     * NULL gives an empty value. Returns the server details: the server address it holds.
     */
    public String parseConfig(String content, int mode) {
        // Lines are first collected into a fresh table, so a key repeated in the content keeps
        // only its last value, and the loop below sets each key once.
        Hashtable<String, String> values = new Hashtable<String, String>();
        readTable(content, values);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String value = processValue(e.getValue());
            // NULL is matched only in upper case after trimming, so "null" stays a literal value.
            if (value.equals("NULL")) value = "";
            // Nothing is saved to the stored values. mode only shows up in the level 5 log line.
            // Keys are applied in hash table order, not file order.
            setParameter(e.getKey(), value, false, mode, false);
        }
        // Reads the parsed table rather than cfgSettings, so an API value for serveraddress does
        // not change the result. Content without serveraddress gives "".
        String server = values.get("serveraddress");
        return server == null ? "" : processValue(server);
    }

    private static void readTable(String content, Hashtable<String, String> table) {
        for (String line : content.split("\r?\n|\r")) {
            line = line.trim();
            // A line whose first character is one of # / - ; [ is a comment or section header, so
            // a key starting with one of these can never be read from a file.
            if (line.length() < 3 || "#/-;[".indexOf(line.charAt(0)) >= 0) continue;
            int sep = line.indexOf('=');
            if (sep < 1) sep = line.indexOf(':');
            // A line with no separator, or one at the very start, is dropped silently.
            if (sep < 1) continue;
            String key = stripQuotes(line.substring(0, sep).trim()).toLowerCase(Locale.ENGLISH);
            String value = stripQuotes(line.substring(sep + 1).trim());
            // Keys are lower-cased and a later duplicate replaces an earlier one. An empty value
            // such as "key=" is kept as "".
            if (key.length() > 0) table.put(key, value);
        }
    }

    private static String stripQuotes(String s) {
        // Removes one pair of enclosing double quotes and trims what was inside, so a quoted " a "
        // gives "a". A lone or unmatched quote leaves s unchanged.
        if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') return s.substring(1, s.length() - 1).trim();
        return s;
    }

    // ---------------------------------------------------------------- stored values

    public String getStoredValue(String key, String def) {
        // Reads userSettings only, bypassing config, applet and API values that lookup would
        // prefer.
        String v = userSettings.get(key.toLowerCase(Locale.ENGLISH));
        return v != null ? v : def;
    }

    public String getStoredValue(int id) {
        // A numeric id is looked up by its decimal text, e.g. 7 reads the key "7".
        return getStoredValue(intToStr(id), "");
    }

    public String readSetting(String key) {
        return getStoredValue(key, "");
    }

    public void storeValue(String key, String value) {
        // Changes memory only; the file is written when a ConfigTask runs. A null value throws
        // NullPointerException, as Hashtable rejects nulls.
        userSettings.put(key.toLowerCase(Locale.ENGLISH), value);
    }

    public void saveSetting(String key, String value) { storeValue(key, value); }
    public void saveString(String key, String value) { storeValue(key, value); }
    /**
     * The int is stored as decimal text, which getIntSetting parses back.
     */
    public void saveInt(String key, int value) { storeValue(key, intToStr(value)); }
    public void saveIntSetting(String key, int value) { storeValue(key, intToStr(value)); }
    public void putIntParam(String key, int value) { storeValue(key, intToStr(value)); }

    public int getIntSetting(String key, int def) {
        // A null default makes a missing key come back as null, which toInt turns into def, as it
        // does with non-numeric text.
        return toInt(getStoredValue(key, null), def);
    }

    /** The content that ConfigTask writes: the stored values and the pending upload list. */
    synchronized String storedContent() {
        // pendingUploads is copied in first, so the list is saved with everything else. After any
        // save the key is also present in userSettings.
        userSettings.put("pendinguploads", pendingUploads);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : userSettings.entrySet()) {
            // Line breaks inside values become spaces, so each entry stays on one key=value line
            // that readTable can load again. For example, "a\nb" is saved as "a b". A value
            // containing '=' survives, because readTable splits at the first '='. Entries come out
            // in Hashtable order.
            sb.append(e.getKey()).append('=').append(e.getValue().replace('\r', ' ').replace('\n', ' ')).append("\r\n");
        }
        return sb.toString();
    }

    /** Clears the stored values: in memory, and the file in the user directory. */
    public void resetSettings(boolean deleteFile, boolean clearMemory, int reason) {
        // Logs at level 3 before acting.
        log(3, "EVENT,reset settings (" + intToStr(reason) + ")");
        // The two flags act on their own. deleteFile alone leaves the values in memory, and the
        // next ConfigTask writes them back. clearMemory alone leaves the old file on disk until
        // the next save.
        if (clearMemory) {
            userSettings.clear();
            pendingUploads = "";
        }
        if (deleteFile) deleteFile(userDirectory + configFileNameEx);
    }

    public void resetConfig(boolean deleteFile, int reason) {
        // Always clears memory. Only deleteFile decides whether the file goes too.
        resetSettings(deleteFile, true, reason);
    }

    /** Stored values older than the current config file version are upgraded by marking them current. */
    public void upgradeConfig() {
        // Only records the current version number. The stored values themselves are left as they
        // are. The frame's loadedcfgfileversion is updated only while a frame is attached.
        saveInt("cfgfileversion", configFileVersion);
        if (frame != null) frame.loadedcfgfileversion = configFileVersion;
    }

    public int loadVolume(boolean speaker, int def) {
        // Reads volumespeaker or volumemicrophone from the stored values only. Gives def when the
        // key is missing or not numeric.
        return getIntSetting(speaker ? "volumespeaker" : "volumemicrophone", def);
    }

    public static long createAsyncSave() {
        // Returns the current time in milliseconds; nothing is scheduled.
        return now();
    }

    // ---------------------------------------------------------------- logging

    public void log(int level, String msg) {
        // Levels 0 and 1 always pass. A higher level passes only when it is at most logLevel. With
        // logLevel 3, levels 1, 2 and 3 print and level 5 is dropped.
        if (level > 1 && level > logLevel) return;
        // The stamp is the local time as HHmmss only. logPrefix is not added.
        String line = timeStamp() + " " + msg;
        System.out.println(line);
        try {
            // The log window is optional. A missing frame or window, or an error while queuing, is
            // ignored so that logging itself never throws.
            if (frame != null && frame.logframe != null) frame.logframe.append(line);
        } catch (Throwable e) {
        }
        // File output needs canLogToFile above 0. Each call makes the directory and opens the file
        // again in append mode, and any I/O failure is swallowed.
        if (canLogToFile > 0) {
            try {
                String dir = logPath.length() > 0 ? logPath : userDirectory;
                ensureDirectory(dir);
                File f = new File(dir + "quarivia_log.txt");
                // Once the file has grown past maxLogSize it is deleted, and this line starts a
                // new file.
                if (f.length() > maxLogSize) f.delete();
                try (FileWriter w = new FileWriter(f, true)) {
                    w.write(line + "\r\n");
                }
            } catch (Throwable e) {
            }
        }
    }

    public void writeLog(int level, String msg) { log(level, msg); }
    public void putToLog(int level, String msg) { log(level, msg); }
    /**
     * logMessage always uses level 2.
     */
    public void logMessage(String msg) { log(2, msg); }

    public void logError(int level, String msg, Throwable t) {
        // The throwable is appended through its toString, so a null t prints "null" and no stack
        // trace is written.
        log(level, "ERROR," + msg + " " + t);
    }

    public void logException(int level, String msg, Throwable t) {
        log(level, "EXCEPTION," + msg + " " + t);
        // Stack traces go to standard error only at logLevel 5 or higher.
        if (logLevel >= 5 && t != null) t.printStackTrace();
    }

    public static void logFatal(String msg) {
        // Works before any store exists: without an instance the message goes to standard error
        // with no time stamp.
        if (instance != null) instance.log(1, msg);
        else System.err.println(msg);
    }

    public static void logStaticError(String msg, Throwable t) {
        System.err.println(msg + " " + t);
    }

    public void showWarning(String msg) {
        // Only logs at level 2; nothing is shown to the user.
        log(2, msg);
    }

    public void showError(String msg, String detail) {
        // Level 1 means this line is always logged.
        log(1, msg + " " + detail);
    }

    /** Logs a status line and hands it to the frame's listeners. */
    public void notifyEvent(String event) {
        // Listeners get the event without the STATUS prefix, on the calling thread. They are
        // called even when the log level drops the line.
        log(eventLogLevel, "STATUS," + event);
        if (frame != null) {
            for (java.util.function.Consumer<String> listener : frame.eventListeners) listener.accept(event);
        }
    }

    /** Makes a value safe inside the comma-separated event line. */
    public String escapeField(String s) {
        if (s == null) return "";
        // Commas become semicolons and line breaks become spaces, e.g. "a,b\nc" becomes "a;b c".
        // null becomes "".
        return s.replace(',', ';').replace('\r', ' ').replace('\n', ' ');
    }

    public void applyLogLevel() {
        // A negative level is raised to 0 first, so the three instance levels below never go
        // negative.
        if (logLevel < 0) logLevel = 0;
        activeLogLevel = logLevel;
        traceLevel = logLevel;
        debugLevel = logLevel;
    }

    public void applySettings() {
        // Currently the only setting applied is the log level.
        applyLogLevel();
    }

    public void registerThread(String name) {
        if (logLevel >= 5) log(5, "EVENT,thread started: " + name + " (" + Thread.currentThread().getName() + ")");
    }

    public void trackFeature(String name) {
        // Counts uses of each name in the stored values under feature_<name>. A missing or
        // non-numeric count starts again at 1. Both reading and writing lower-case the key, so
        // "Chat" and "chat" share one counter.
        storeValue("feature_" + name, intToStr(getIntSetting("feature_" + name, 0) + 1));
    }

    public void registerWindow(Window w) {
        if (logLevel >= 5) log(5, "EVENT,window registered: " + w.getName());
    }

    public String translate(String s) {
        // Returns s as given, so getDisplayText only trims.
        return s;
    }

    public String getDisplayText(String s) {
        // Trims the text, or passes an encrypted__ value on as it is, then translates it.
        return translate(processValue(s));
    }

    public void setLocale(String s) {
        // Blank input leaves the locale alone. Underscores become hyphens, so "de_AT" is read as
        // the tag de-AT. locale is static, so the change applies to every instance.
        if (s.trim().length() < 1) return;
        locale = Locale.forLanguageTag(s.trim().replace('_', '-'));
        customLocale = true;
    }

    public void setLanguage(String s) {
        s = s.trim();
        if (s.length() < 1) return;
        // A positive integer is taken as a language id. Anything else, including "0" and "-1", is
        // stored as a lower-cased code: "3" sets languageId to 3, while "EN" sets languageCode to
        // "en".
        int id = toInt(s, -1);
        if (id > 0) languageId = id;
        else languageCode = s.toLowerCase(Locale.ENGLISH);
    }

    public static String statusString(int status) {
        // Codes 1 to 4 have names. Codes 5 to 9 print as initialized with the number, e.g. 7 gives
        // "initialized (7)". Every other code, including 0 and negatives, prints as unknown.
        switch (status) {
            case 1: return "initializing";
            case 2: return "started";
            case 3: return "running";
            case 4: return "stopping";
            default: return status >= 5 && status < 10 ? "initialized (" + intToStr(status) + ")" : "unknown (" + intToStr(status) + ")";
        }
    }

    // ---------------------------------------------------------------- strings and numbers

    private static int indexOf(String s, String part, boolean ignoreCase) {
        // With ignoreCase both strings are lower-cased in the English locale before searching. The
        // result is -1 when part does not occur.
        return ignoreCase ? s.toLowerCase(Locale.ENGLISH).indexOf(part.toLowerCase(Locale.ENGLISH)) : s.indexOf(part);
    }

    /** The text before the first sep, or all of s when sep is not in it. */
    public String substringBefore(String s, String sep, boolean ignoreCase) {
        int i = indexOf(s, sep, ignoreCase);
        // For example, ("user@host", "@") gives "user", and ("host", "@") gives "host".
        return i < 0 ? s : s.substring(0, i);
    }

    /** The text after the first sep, or "" when sep is not in it. */
    public String substringAfter(String s, String sep, boolean ignoreCase) {
        int i = indexOf(s, sep, ignoreCase);
        // For example, ("sip:user@host", ":") gives "user@host". An empty sep matches at 0 and
        // returns all of s.
        return i < 0 ? "" : s.substring(i + sep.length());
    }

    /** The text between start and the next end (or the end of s); "" when start is not in s. */
    public String extractBetween(String s, String start, String end, boolean ignoreCase) {
        int i = indexOf(s, start, ignoreCase);
        if (i < 0) return "";
        // For example, ("a<b>c", "<", ">") gives "b", ("a<bc", "<", ">") gives "bc", and ("abc",
        // "<", ">") gives "".
        return substringBefore(s.substring(i + start.length()), end, ignoreCase);
    }

    public String replaceAll(String s, String what, String with) {
        // Replaces every literal occurrence. what is not a regular expression, so "." matches only
        // a dot.
        return s.replace(what, with);
    }

    public String toKeyPart(String s) {
        // After trimming and lower-casing, every character outside a-z and 0-9 becomes '_', e.g. "
        // My-Server.com " gives "my_server_com".
        return s.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]", "_");
    }

    /** A short hex digest of s, usable as a file name. */
    public String hash(String s) {
        try {
            // 32 lower-case hex characters of the MD5 digest of the UTF-8 bytes. If MD5 is
            // unavailable, the shorter hex of String.hashCode is used instead.
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    public boolean parseBool(String s, boolean def) {
        // null gives def, as does any word outside the two lists below.
        if (s == null) return def;
        s = s.trim().toLowerCase(Locale.ENGLISH);
        if (s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("on")) return true;
        if (s.equals("false") || s.equals("0") || s.equals("no") || s.equals("off")) return false;
        return def;
    }

    public boolean isTrue(String s, boolean def) {
        return parseBool(s, def);
    }

    public static int toInt(String s, int def) {
        if (s == null) return def;
        try {
            // Blanks around the number are trimmed and a leading sign is accepted, so " -12 "
            // gives -12. Decimals, empty text and values beyond the int range give def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseValue(String s, int def) { return toInt(s, def); }
    public static int parseInt(String s, int def) { return toInt(s, def); }
    public static int strToInt(String s, int def) { return toInt(s, def); }

    public static float parseFloat(String s, float def) {
        try {
            // Any exception gives def, so a null s also returns def rather than throwing.
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String intToStr(int i) { return Integer.toString(i); }
    public static String intToString(int i) { return Integer.toString(i); }
    public static String numToString(long i) { return Long.toString(i); }
    public static String numToStr(long i) { return Long.toString(i); }
    public static String boolToString(boolean b) { return b ? "true" : "false"; }

    /** inet: 4 for IPv4 only, 6 for IPv6 only, 0 for both. */
    public static String inetToString(int inet) { return Integer.toString(inet); }

    public static String bytesToText(byte[] b, int off, int len) {
        // ISO-8859-1 turns each byte into exactly one char from 0 to 255, so toBytes reverses it
        // byte for byte.
        return new String(b, off, len, StandardCharsets.ISO_8859_1);
    }

    public static String bytesToString(byte[] b, int off, int len) { return bytesToText(b, off, len); }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static long now() {
        // Wall-clock milliseconds, so differences can jump when the system clock is changed.
        return System.currentTimeMillis();
    }

    /** Sleeps; false when interrupted. */
    public static boolean sleepMs(long ms) {
        try {
            // An interrupt ends the sleep early and returns false. Catching InterruptedException
            // leaves the thread's interrupt flag cleared.
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * A new SimpleDateFormat is made on each call, so no formatter is shared between threads. The
     * time is local, and this stamp is 15 characters long.
     */
    public static String dateTimeStamp() { return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); }
    public static String dateStamp() { return new SimpleDateFormat("yyyyMMdd").format(new Date()); }
    /**
     * The HHmmss stamp that log puts in front of every line.
     */
    public static String timeStamp() { return new SimpleDateFormat("HHmmss").format(new Date()); }

    public static String getSystemProperty(String name) {
        // Gives "" instead of null for an unset property.
        return System.getProperty(name, "");
    }

    /** Sets a system property unless changing them was disabled; returns whether it was set. */
    public static boolean setSystemProperty(String name, String value) {
        // After disableSystemSettingsChange, every call returns false and leaves system properties
        // untouched.
        if (changeSystemSettings == 0) return false;
        System.setProperty(name, value);
        return true;
    }

    public static void disableSystemSettingsChange() {
        changeSystemSettings = 0;
    }

    public static byte[] deriveFastEncryptKey(String key) {
        // An empty key gives an empty array. Otherwise the result is the 32-byte SHA-256 digest of
        // the UTF-8 key, or the raw UTF-8 bytes if SHA-256 is unavailable.
        if (key.length() < 1) return new byte[0];
        try {
            return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return key.getBytes(StandardCharsets.UTF_8);
        }
    }

    public void initEncryption() {
        // Reads the static fastEncryptKey, so every instance derives the same bytes.
        fastEncryptKeyData = deriveFastEncryptKey(fastEncryptKey);
    }

    /** Parses #rrggbb, 0xrrggbb, r,g,b or a color name such as black; def when it cannot. */
    public Color parseColor(String s, Color def) {
        // Three forms are tried in order. A comma after the first character means decimal r,g,b
        // parts from 0 to 255, e.g. "255,128,0". A # or 0x prefix goes to Color.decode. Otherwise
        // the lower-cased text must name a public static Color field, so "RED" finds Color.red.
        // Out-of-range parts, missing parts and unknown names all give def.
        if (s == null || s.trim().length() < 1) return def;
        s = s.trim();
        try {
            if (s.indexOf(',') > 0) {
                String[] p = s.split(",");
                return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
            }
            if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X")) return Color.decode(s);
            return (Color) Color.class.getField(s.toLowerCase(Locale.ENGLISH)).get(null);
        } catch (Throwable e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- paths and files

    private static String withSeparator(String dir) {
        // Adds the platform separator unless the text already ends in / or \\. An empty string
        // stays empty rather than becoming a lone separator.
        if (dir.length() > 0 && !dir.endsWith("/") && !dir.endsWith("\\")) dir += File.separator;
        return dir;
    }

    public String normalizePath(String p) {
        // Every slash and backslash becomes the platform separator, so "a\\b/c" gives "a/b/c" on
        // Unix and "a\\b\\c" on Windows.
        return p.trim().replace('\\', '/').replace('/', File.separatorChar);
    }

    /** Expands a leading ~ to the home folder and ends a directory with a separator. */
    public String expandPath(String p) {
        // Only a ~ at the very start is expanded. The result ends in a separator whenever it is
        // not empty, so it is meant for directories.
        p = p.trim();
        if (p.startsWith("~")) p = System.getProperty("user.home", "") + p.substring(1);
        return withSeparator(p);
    }

    public void ensureDirectory(String dir) {
        // mkdirs also creates missing parents. Its result is ignored, so an existing directory and
        // a failure both pass silently.
        new File(dir).mkdirs();
    }

    /** The stored-values file name for a config file: "my.ini" gives "myex.ini". */
    public String getExFileName(String name) {
        // Only the last dot counts: "a.b.ini" gives "a.bex.ini". With no dot, or a dot only at
        // position 0, ex is appended, so "cfg" gives "cfgex" and ".ini" gives ".iniex".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + "ex" + name.substring(dot) : name + "ex";
    }

    public boolean fileExists(String path) {
        // An empty path or a directory gives false.
        return path.length() > 0 && new File(path).isFile();
    }

    public String readFile(String path) throws java.io.IOException {
        // Reads the whole file as UTF-8 and throws IOException when the file is missing or
        // unreadable.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** The name after the last path separator. */
    public String fileName(String path) {
        // Both separators are checked, so Windows and Unix paths both work. With neither present
        // the whole path is returned, since -1 + 1 is 0.
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    public long fileLength(String path) {
        // 0 for a missing file, as File.length reports.
        return new File(path).length();
    }

    /** Waits at most ms until the file exists and stops growing. */
    public void waitForFile(String path, long ms) {
        // Polls every 100 ms and returns once two reads in a row give the same size for an
        // existing file. Sizes -1, 400, 800, 800 return on the fourth poll, after about 300 ms. A
        // missing file never counts as stable, because of the len >= 0 test.
        long end = now() + ms;
        long last = -1;
        while (now() < end) {
            long len = new File(path).exists() ? fileLength(path) : -1;
            if (len >= 0 && len == last) return;
            last = len;
            // Also returns on an interrupt, or silently once ms has passed. The caller gets no
            // result either way.
            if (!sleepMs(100)) return;
        }
    }

    public boolean deleteFile(String path) {
        File f = new File(path);
        // false for a directory, a missing file or a failed delete.
        return f.isFile() && f.delete();
    }

    public String changeExtension(String path, String ext) {
        int dot = path.lastIndexOf('.');
        // A dot counts only when it comes after the last separator. So "a/b.txt" with "wav" gives
        // "a/b.wav", while "dir.d/file" gives "dir.d/file.wav". ext is passed without its dot.
        if (dot <= Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) return path + "." + ext;
        return path.substring(0, dot + 1) + ext;
    }

    /** Opens (or, with edit, edits) the file with the desktop's program. */
    public void openFile(boolean edit, String path) {
        // Desktop failures, such as an unsupported action or a headless JVM, are logged at level 2
        // and not thrown.
        try {
            if (edit) Desktop.getDesktop().edit(new File(path));
            else Desktop.getDesktop().open(new File(path));
        } catch (Throwable e) {
            logError(2, "cannot open " + path, e);
        }
    }

    public URL getDocumentUrl() {
        // null when no frame is attached or the phone runs standalone.
        if (frame == null || frame.isStandalone) return null;
        return frame.getDocumentBase();
    }

    // ---------------------------------------------------------------- addresses

    /** The host of an address: no scheme, user, path or port. */
    public String extractHost(String a) {
        a = a.trim();
        int i = a.indexOf("://");
        if (i >= 0) a = a.substring(i + 3);
        else if (a.toLowerCase(Locale.ENGLISH).startsWith("sip:") || a.toLowerCase(Locale.ENGLISH).startsWith("sips:")) a = substringAfter(a, ":", false);
        a = substringBefore(a, "/", false);
        if (a.indexOf('@') >= 0) a = a.substring(a.lastIndexOf('@') + 1);
        return removePort(a);
    }

    /**
     * Index of the colon before a port, or -1. A bracketed IPv6 address needs ':' right after ']',
     * so "[::1]:5060" gives 5. Other text needs exactly one colon, so "host:5060" gives 4 while
     * "fe80::2" gives -1. A colon at index 0 counts as none.
     */
    private static int portColon(String a) {
        if (a.startsWith("[")) {
            int close = a.indexOf(']');
            return close > 0 && a.indexOf(':', close) == close + 1 ? close + 1 : -1;
        }
        int c = a.indexOf(':');
        return c > 0 && c == a.lastIndexOf(':') ? c : -1;
    }

    public boolean hasPort(String a) {
        int c = portColon(a);
        // Needs a positive number after the colon, so "host:0" and "host:abc" give false.
        return c > 0 && toInt(a.substring(c + 1), -1) > 0;
    }

    public int getPort(String a, int def) {
        int c = portColon(a);
        // def when there is no port colon or the text after it is not a number. "host:0" gives 0,
        // not def.
        return c > 0 ? toInt(a.substring(c + 1), def) : def;
    }

    public String removePort(String a) {
        int c = portColon(a);
        // Brackets are kept: "[::1]:5060" gives "[::1]".
        return c > 0 ? a.substring(0, c) : a;
    }

    public String withPort(String a, int port) {
        return formatAddress(a, port);
    }

    public String formatAddress(String a, int port) {
        // A port of 0 or less returns a unchanged. Unbracketed text containing a colon is
        // bracketed as IPv6 first, so ("::1", 5060) gives "[::1]:5060".
        if (port <= 0) return a;
        if (a.indexOf(':') >= 0 && !a.startsWith("[")) a = "[" + a + "]";
        return a + ":" + port;
    }

    public String addressToString(InetAddress a) {
        // null gives "" rather than throwing.
        return a == null ? "" : a.getHostAddress();
    }

    /** Trims an address and drops a leading '/' and IPv6 brackets. */
    public String normalizeAddress(String a, int maxParts, boolean keepPort) {
        // "/[::1]:5060" with keepPort false gives "::1". With keepPort true the brackets stay,
        // because the text no longer ends in ']'.
        a = a.trim();
        if (a.startsWith("/")) a = a.substring(1);
        if (!keepPort) a = removePort(a);
        if (a.startsWith("[") && a.endsWith("]")) a = a.substring(1, a.length() - 1);
        return a;
    }

    /** An IPv4 or IPv6 literal; nothing is resolved. */
    public boolean isIpAddress(String s) {
        if (s == null) return false;
        s = s.trim();
        if (s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String p : s.split("\\.")) if (Integer.parseInt(p) > 255) return false;
            return true;
        }
        return s.indexOf(':') >= 0 && s.matches("[0-9a-fA-F:.]+");
    }

    /** A host form address: it has a '.' or a ':' and no blanks. */
    public boolean isValidAddress(String a) {
        // Checked after trimming and needs at least three characters, so "localhost" fails for
        // lack of a dot or colon.
        a = a.trim();
        return a.length() > 2 && (a.indexOf('.') >= 0 || a.indexOf(':') >= 0) && a.indexOf(' ') < 0;
    }

    /**
     * Only literals are converted, so getByName never makes a DNS query here. Names and parse
     * errors give null.
     */
    private InetAddress literal(String ip) {
        try {
            return isIpAddress(ip) ? InetAddress.getByName(ip.trim()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Private, loopback and link-local addresses. */
    public boolean isLocalAddress(String ip) {
        InetAddress a = literal(ip);
        if (a == null) return false;
        byte[] b = a.getAddress();
        // Besides the JDK checks, the byte test treats IPv6 unique local addresses (fc00::/7) as
        // local: (b[0] & 0xfe) == 0xfc matches a first byte of 0xfc or 0xfd. A host name gives
        // false, since nothing is resolved.
        return a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress() || (b.length == 16 && (b[0] & 0xfe) == 0xfc);
    }

    /** Addresses that never name a host: any-local, multicast and broadcast. */
    public boolean isIgnoredAddress(String ip) {
        InetAddress a = literal(ip);
        // Also true for anything that is not a literal, including host names and "".
        return a == null || a.isAnyLocalAddress() || a.isMulticastAddress() || ip.trim().equals("255.255.255.255");
    }

    /** Two IPv4 addresses in the same /24. */
    public boolean isSameSubnet(String ip1, String ip2) {
        if (!isIpAddress(ip1) || !isIpAddress(ip2) || ip1.indexOf(':') >= 0 || ip2.indexOf(':') >= 0) return false;
        return ip1.substring(0, ip1.lastIndexOf('.')).equals(ip2.substring(0, ip2.lastIndexOf('.')));
    }

    public String resolveHost(String host) {
        // URIs and SIP addresses are cut down to the host first. A literal is returned as it is,
        // and a name is resolved by a blocking DNS query to one address. On failure the name
        // itself comes back, so the result is not always an IP literal.
        host = extractHost(host);
        if (host.length() < 1 || isIpAddress(host)) return host;
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }

    public void addKnownAddress(String a) {
        if (a.length() > 0 && ("," + knownIp + ",").indexOf("," + a + ",") < 0) knownIp = knownIp.length() > 0 ? knownIp + "," + a : a;
    }

    public String getLocalIp() {
        if (localIp.length() > 0) return localIp;
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }

    public void applyLocalIp(String ip) {
        // Only IP literals are recorded, and only in knownIp; localIp is not changed.
        if (isIpAddress(ip)) addKnownAddress(ip.trim());
    }

    /** Keeps at least one IP version on: an IPv6 bind address turns IPv6 on and prefers it. */
    public void configureInet(String inetStr, String hasIpv4, String hasIpv6, String preferIpvStr, String listenIpv6, String bindAddress, String server, String proxy) {
        // An IPv6 literal as bind address, e.g. "::1", turns IPv6 on and sets preferIpv to 2.
        if (bindAddress.indexOf(':') >= 0 && isIpAddress(bindAddress)) {
            ipv6Enabled = true;
            preferIpv = 2;
        }
        // If IPv4 is off and IPv6 is off or unsupported, IPv4 is turned back on and ipvFallback
        // records that, so at least one version stays usable.
        if (!ipv4Enabled && !(ipv6Enabled && ipv6Supported)) {
            ipv4Enabled = true;
            ipvFallback = true;
        }
        ipvResolved = true;
    }

    public int randomInRange(int from, int to) {
        // Inclusive at both ends: (5, 7) gives 5, 6 or 7. A to below from makes nextInt throw
        // IllegalArgumentException.
        return from + random.nextInt(to - from + 1);
    }

    public int randomNumber(int from, int to) {
        return randomInRange(from, to);
    }

    public String cleanUsername(String u) {
        u = u.trim();
        // The sip: prefix is removed in any case, e.g. "SIP:100" gives "100". A sips: prefix is
        // kept.
        if (u.toLowerCase(Locale.ENGLISH).startsWith("sip:")) u = u.substring(4);
        return u;
    }

    /** The operator code of a server address: the address itself, without port, in lower case. */
    public String getOpCode(String server) {
        // For example, "sip:Pbx.Example.com:5060" gives "pbx.example.com".
        return extractHost(server).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Downloads the operator's provisioning file (FILENAME in the address takes the operator
     * code) into memory through FtpDownloadThread, parses it like wpcfg.ini and takes its server
     * address. provisionedServer stays empty on no answer or no address.
     */
    public void runAutoProvisioning(String code, boolean first, boolean retry, int reason) {
        // provisionedServer is static, so clearing it first means every early return or failure
        // reports no server to all instances.
        provisionedServer = "";
        // autoProvisioningUrl takes priority over ftpAddr. With neither set, the method returns
        // right after logging.
        String address = autoProvisioningUrl.length() > 0 ? autoProvisioningUrl : ftpAddr;
        log(5, "EVENT,autoprovisioning (" + intToStr(reason) + ") for " + code);
        if (address.length() < 1) return;
        try {
            downloadedData = "";
            // The result is read from downloadedData once the thread ends, so it is emptied first
            // to keep an old download from counting.
            downloadToMemory = 1;
            FtpDownloadThread t = new FtpDownloadThread(this, address, code, code, FtpDownloadThread.MODE_PLAIN);
            t.start();
            // Waits at most 30 seconds. If downloadedData is still empty after that, it counts as
            // no answer.
            t.join(30000);
            if (downloadedData.length() > 0) {
                // Parsed with mode 2, which only shows in the log, and every key goes into
                // cfgSettings. The operator code is stored as lastopcode only when a server
                // address came back.
                provisionedServer = parseConfig(downloadedData, 2).trim();
                if (provisionedServer.length() > 0) storeValue("lastopcode", code);
            }
        } catch (Throwable e) {
            logException(2, "autoprovisioning", e);
        }
    }

    /** Applies the TLS client certificate settings (tlsClientCertFile/Pass/Type) to HTTPS connections. */
    public void prepareHttps() {
        // Without a certificate file, the JDK's default HTTPS setup stays.
        if (tlsClientCertFile.length() < 1) return;
        try (FileInputStream in = new FileInputStream(tlsClientCertFile)) {
            // The key store type defaults to PKCS12. The same password opens both the store and
            // its keys.
            KeyStore ks = KeyStore.getInstance(tlsClientCertType.length() > 0 ? tlsClientCertType : "PKCS12");
            ks.load(in, tlsClientCertPass.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, tlsClientCertPass.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null trust managers keep the JDK's default trust store. The new factory becomes the
            // default for every HttpsURLConnection created afterwards in the JVM.
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Throwable e) {
            // A wrong password, bad file or unknown type leaves the previous default factory in
            // place and is logged at level 2.
            logError(2, "cannot load tls client certificate " + tlsClientCertFile, e);
        }
    }

    // ---------------------------------------------------------------- platform, media and licence

    public void onPlatformSet() {
        log(5, "EVENT,platform set");
    }

    public void onServerAddressSet() {
        log(5, "EVENT,server address set");
    }

    /** The API ports of a service platform. */
    public void applyServicePorts() {
        // Fixed values: apiPort and apiListenPort get the same port, and apiConnectPort is one
        // lower.
        apiPort = 18522;
        apiListenPort = 18522;
        apiConnectPort = 18521;
    }

    public void applyEd137() {
        // Only logs the mode at level 5, and only when ed137 is set.
        if (ed137 > 0) log(5, "EVENT,ed137 mode " + intToStr(ed137));
    }

    public void applyIms3gppSettings() {
        if (ims3gpp > 0) log(5, "EVENT,ims3gpp mode " + intToStr(ims3gpp));
    }

    /** The scheduled time as HH:MM from jhour and jmin. */
    public void applyScheduledTime() {
        // An hour below zero shows as 00, e.g. jHour -1 with jMin 30 gives "00:30", and jHour 7
        // with jMin 5 gives "07:05".
        jTime = String.format("%02d:%02d", Math.max(jHour, 0), jMin);
    }

    public void loadGlobalRegistrations() {
        // Fills extraRegisterAccounts from the stored values only while it is empty, so a
        // configured value is never overwritten.
        if (extraRegisterAccounts.length() < 1) extraRegisterAccounts = getStoredValue("extraregisteraccounts", "");
    }

    public String getDefaultRewriteRules() {
        return "";
    }

    public int getConnectionType() {
        return connectionMode;
    }

    public int getLaunchMode() {
        return startMode;
    }

    /** Option 7 is the push notification setting. */
    public void setOption(int value, int option) {
        // Any option number other than 7 is ignored. pushLoaded records that the push setting has
        // been given.
        if (option == 7) {
            pushNotifications = value;
            pushLoaded = true;
        }
    }

    /** An ftp address goes to the ftp upload, any other to the http upload. */
    public void setVoiceRecUpload(String address) {
        // Decided by prefix alone, so an "ftps:" address also counts as ftp. The other address
        // field keeps its value.
        if (address.toLowerCase(Locale.ENGLISH).startsWith("ftp")) voiceRecFtpAddr = address;
        else voiceRecHttpAddr = address;
    }

    /** Adds the new custom lines to the old ones when keepoldcustomvalues is set. */
    public String mergeCustomValues(String old, String add, boolean sdp) {
        // Returns add alone when old is empty, when keepOldCustomValues is below 1, or when old
        // already contains add. Otherwise the two are joined with CRLF: old "X-A: 1", add "X-B: 2"
        // and keepOldCustomValues 1 give "X-A: 1\r\nX-B: 2".
        if (old.length() < 1 || keepOldCustomValues < 1 || old.indexOf(add) >= 0) return add;
        return old + "\r\n" + add;
    }

    public String parseRtpExtraHeader(String s) {
        return s.trim();
    }

    /** Nothing measures the network in this program, so no delay is known. */
    public int getNetworkDelay() {
        return 0;
    }

    public int getNetworkScore() {
        // The configured networkSpeed, returned unchanged; 0 when none was set.
        return networkSpeed;
    }

    /** The configured cpuspeed, else 500 for each processor. */
    public int performanceScore() {
        // For example, cpuSpeed 0 on a machine with 4 processors gives 2000.
        return cpuSpeed > 0 ? cpuSpeed : 500 * Runtime.getRuntime().availableProcessors();
    }

    public boolean isAecSupported() {
        return true;
    }

    public boolean audioProcessingSupported() {
        return true;
    }

    public boolean downgradeAllowed() {
        // True only for a configured networkSpeed from 1 to 99, so the default 0 never allows it.
        return networkSpeed > 0 && networkSpeed < 100;
    }

    public static boolean tunnelingSupported() {
        return false;
    }

    public static boolean isVideoSupported() {
        return false;
    }

    public static boolean isVideoEnabled() {
        return videoEnabled;
    }

    public static void setVideoEnabled(boolean on) {
        videoEnabled = on;
    }

    public static boolean useSettingsButton() {
        // Follows the static desktopPlatform flag, so it is the same for every instance.
        return desktopPlatform;
    }

    public boolean isMediaenchAllowed() {
        // Reads the static enableMediaEnch, so every instance gets the same answer.
        return enableMediaEnch > 0;
    }

    /** A configured licence is refused; without one the phone stays in demo mode. */
    public void verifyLicense() {
        // licenseState 1 marks a refused licence and 0 marks demo mode. The failure line is level
        // 1, so it is always logged.
        if (licenseId.length() > 0) {
            licenseState = 1;
            log(1, "ERROR,license verification failed");
        } else {
            licenseState = 0;
        }
    }

    public void applyLicense() {
        // Only logs the static licenseLevel at level 5; nothing else changes.
        log(5, "EVENT,license level " + intToStr(licenseLevel));
    }

    public boolean isLicenseExempt() {
        return false;
    }

}
