/*
 * Central application object that builds the app's services lazily and hands out one shared
 * instance of each. Each getter creates its service on first call, wiring in the inherited config,
 * the shared logger or the HTTP client as needed, and then returns that same instance until a
 * clear method sets the field back to null. Network-backed services keep their field null when
 * loading throws HttpFailureException, so the next call tries again. retrieveTickets downloads the
 * tickets as a task, stores the purchases and reports the outcome through a local broadcast, while
 * ticketsLoading keeps a second load from starting as long as one runs.
 */
package com.albedor.android.wemlin.tickets;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import android.util.Base64;

import com.typesafe.config.Config;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.albedor.android.girders.addon.http.ConfigurableHttpClient;
import com.albedor.android.girders.core.DeviceIdentifier;
import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.base.app.ApplicationHolder;
import com.albedor.android.girders.core.crypto.Crypto;
import com.albedor.android.girders.core.util.serialization.Serializer;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.StandardHttpClient;
import com.albedor.android.girders.core.network.http.delegate.DelegatingHttpClient;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.migration.MigrationService;
import com.albedor.android.wemlin.tickets.service.Clock;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.filter.MultiCardTicketFilter;
import com.albedor.android.wemlin.tickets.service.messaging.MessageFilter;
import com.albedor.android.wemlin.tickets.service.messaging.MessageHistory;
import com.albedor.android.wemlin.tickets.service.messaging.MessagesService;
import com.albedor.android.wemlin.tickets.service.messaging.TextLocalizer;
import com.albedor.android.wemlin.tickets.service.applink.AppLinkLoader;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.rest.RestTicketService;
import com.albedor.android.wemlin.tickets.service.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.service.station.StationFinder;
import com.albedor.android.wemlin.tickets.service.station.StationListService;
import com.albedor.android.wemlin.tickets.service.station.StationsWithinReachService;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.storage.EncryptedStorage;
import com.albedor.android.wemlin.tickets.service.storage.FileCache;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.service.storage.PurchaseStorage;
import com.albedor.android.wemlin.tickets.service.storage.TileConfigurationStore;
import com.albedor.android.wemlin.tickets.service.serializer.KryoSerializer;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingCallback;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.abo.AboZonesStorage;
import com.albedor.android.wemlin.tickets.ui.dialogs.MessageDialogFactory;
import com.albedor.android.wemlin.tickets.ui.logging.AndroidLogger;
import com.albedor.android.wemlin.tickets.ui.onboarding2.OnboardingState;
import com.albedor.android.wemlin.tickets.ui.placeholder.Placeholder;
import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketDescriptions;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSections;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSizes;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketViewService;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TileConfigurations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Subclasses can override the non-final getters, such as getAppId, getMigrationProcedures and the
 * ticket description helpers; getConfig(), getVersionName() and preferences come from
 * GirdersApplication.
 */
public abstract class TicketsApplication extends GirdersApplication {

    // Services
    private Logger logger;
    /**
     * Each private service field below stays null until its getter first builds it, and the clear
     * methods reset some of them to null so that the next getter call builds a fresh instance.
     */
    private AppLinkLoader onlineConfig;
    private StationListService stationList;
    private HttpClient httpClient = null;
    private StationFinder stationFinder;
    private StationsWithinReachService stationsWithinReach;
    private RestTicketService ticketService;
    private Serializer serializer;
    private PaymentMethodStorage paymentMethodStorage;
    private PurchaseStorage purchaseStorage;
    private MessagesService messageList;
    private TextLocalizer textLocalizer;
    private EncryptedStorage encryptedStorage;
    private MessageHistory messageHistory;
    public MessageDialogFactory messageDialogFactory;
    public MessageFilter messageFilter;
    /**
     * No getter builds this field here; clearCaches() sets it back to null together with the
     * services.
     */
    public Station2 stationCache;
    private MigrationService migrationService;
    private OnboardingState onboardingState;
    private MultiCardTicketFilter multiCardTicketFilter;
    private TicketValidityFilter ticketValidityFilter;
    private SoundPlayer soundPlayer;
    private StartStationController startStationController;
    private TileConfigurationStore tileConfigurationStore;
    private TicketViewService ticketViewService;
    private TicketSections ticketSections;
    private FavoritesFlowManager favoritesFlowManager;
    private TicketSizes ticketSizes;
    private TileConfigurations tileConfigurations;
    private AboZonesStorage aboZonesStorage;
    private TicketDescriptions ticketDescriptions;

    public boolean stationPickedByHand = false;
    /** The start station picked for the tickets of the buy screens, and whether one was picked. */
    public Station2 startStation;
    public boolean startStationSelected;
    /** The cache of the tickets screen's backgrounds, created by that screen. */
    public FileCache backgroundCache;
    public String accessToken;
    public String refreshToken;

    /**
     * Written under the application lock in retrieveTickets but reset by the task callbacks
     * without that lock, so volatile makes the reset visible to the next retrieveTickets call.
     */
    private volatile boolean ticketsLoading = false;
    /**
     * Only a successful ticket load sets this back to false.
     */
    public boolean ticketsDirty = false;

    /**
     * The cast fails with ClassCastException if the held application instance is not a
     * TicketsApplication.
     */
    public static TicketsApplication getInstance() {
        return (TicketsApplication) ApplicationHolder.instance;
    }

    /**
     * A config without a multiRideCard section gives false; a section that lacks "enabled" makes
     * the typesafe getBoolean throw a ConfigException.
     */
    public final boolean isMultiRideCardEnabled() {
        final Config config = getConfig();
        // && short-circuits, so the section is only read after hasPath("multiRideCard") returned
        // true.
        return config.hasPath("multiRideCard") && config.getConfig("multiRideCard").getBoolean("enabled");
    }

    /**
     * Builds the client chain once from the "http-config" section and reuses it until
     * clearCaches() drops it. The other synchronized getters call this while already holding the
     * same monitor, which Java locks allow.
     */
    private synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // create HTTP configuration
            final HttpConfiguration httpConfig = HttpConfiguration.fromConfig(getConfig().getConfig("http-config"));

            // create default HttpClient
            httpClient = new StandardHttpClient(httpConfig);

            // wrap the default client
            httpClient = new DelegatingHttpClient(httpClient);
            // The stored client is the outermost wrapper, so requests pass through
            // ConfigurableHttpClient, then DelegatingHttpClient, then StandardHttpClient, and both
            // the outer and the inner clients get the same HttpConfiguration.
            httpClient = new ConfigurableHttpClient(httpClient, httpConfig);
        }
        return httpClient;
    }

    /**
     * If load throws HttpFailureException, stationList is never assigned, so the next call fetches
     * from stationListUrl again.
     */
    public final synchronized StationListService getStationList() throws HttpFailureException {
        if (stationList == null) {
            // get station list URL from app config
            final String stationListUrl = getInstance().getConfig().getString("stationListUrl");

            // create service
            stationList = StationListService.load(stationListUrl, getHttpClient(), getLogger());
        }
        return stationList;
    }

    /**
     * Needs no network and no config, only the logger; clearStations() and clearCaches() both drop
     * it.
     */
    public final synchronized StationFinder getStationFinder() {
        if (stationFinder == null) {
            stationFinder = new StationFinder(getLogger());
        }
        return stationFinder;
    }

    /**
     * Like getStationList, a failed load leaves the field null so the next call retries with
     * stationsWithinReachUrl.
     */
    public final synchronized StationsWithinReachService getStationsWithinReach() throws HttpFailureException {
        if (stationsWithinReach == null) {
            // get stations within reach URL from app config
            final String stationsWithinReachUrl = getInstance().getConfig().getString("stationsWithinReachUrl");

            // create service
            stationsWithinReach = StationsWithinReachService.load(stationsWithinReachUrl, getHttpClient(), getLogger());
        }
        return stationsWithinReach;
    }

    /**
     * Builds the REST ticket service from the logger, the shared HTTP client, the config, a clock
     * and a fixed set of device and app parameters that are computed once and kept until
     * clearCaches().
     */
    public final synchronized RestTicketService getTicketService() {
        if (ticketService == null) {
            final Logger logger = getLogger();
            final HttpClient httpClient = getHttpClient();
            final Config config = getConfig();
            final Clock clock = new Clock() {

                @Override
                public long now() {
                    // elapsedRealtime counts milliseconds since boot, including sleep, so the
                    // clock does not jump when the user changes the wall-clock time.
                    return SystemClock.elapsedRealtime();
                }
            };
            new Placeholder();

            // Eight name/value pairs are added below in a fixed order; the capacity only sizes the
            // backing array.
            List<NameValuePair> appParameters = new ArrayList<NameValuePair>(12);

            TicketsApplication app = TicketsApplication.getInstance();

            // The platform device id, the app id and a fixed suffix are joined, hashed with
            // Crypto.hash and Base64-encoded without line breaks, so the server gets a one-line
            // value that stays the same for the same device and app id instead of the raw device
            // id.
            final String input = DeviceIdentifier.getDeviceId() + app.getAppId() + "DEVICE_ID_SALT";
            final String deviceId = Base64.encodeToString(Crypto.hash(input.getBytes()), Base64.NO_WRAP);
            appParameters.add(new BasicNameValuePair("deviceId", deviceId));

            final String deviceMake = Build.MANUFACTURER;
            appParameters.add(new BasicNameValuePair("deviceMake", deviceMake));

            final String deviceType = Build.MODEL;
            appParameters.add(new BasicNameValuePair("deviceType", deviceType));

            // Taken from the locale string resource, so it follows whichever resource set Android
            // picks for the current language.
            final String appLanguage = app.getString(R.string.locale);
            appParameters.add(new BasicNameValuePair("appLanguage", appLanguage));

            final String appVersion = getAppVersion();
            appParameters.add(new BasicNameValuePair("appVersion", appVersion));

            // Same value that seeds the device id hash above, so a subclass that overrides
            // getAppId changes both.
            final String appName = app.getAppId();
            appParameters.add(new BasicNameValuePair("appName", appName));

            final String osName = "Android";
            appParameters.add(new BasicNameValuePair("osName", osName));

            final String osVersion = Build.VERSION.RELEASE;
            appParameters.add(new BasicNameValuePair("osVersion", osVersion));

            ticketService = new RestTicketService(logger, httpClient, config, clock, appParameters);
        }
        return ticketService;
    }

    /**
     * Built on first use with the app logger; getEncryptedStorage passes it to the encrypted
     * store.
     */
    public final Serializer getSerializer() {
        if (serializer == null) {
            serializer = new KryoSerializer(getLogger());
        }

        return serializer;
    }

    public String getDefaultSecret() {
        return "12345678";
    }

    public String getDefaultPin() {
        return "1234";
    }

    /**
     * Subclasses may override this; the id feeds EncryptedStorage, the device id hash and the
     * appName request parameter.
     */
    public String getAppId() {
        return "mobile_ticketing";
    }

    /**
     * The base class returns null; a subclass supplies its own list of migration procedures by
     * overriding this.
     */
    public List<MigrationProcedure> getMigrationProcedures() {
        return null;
    }

    /**
     * Only called from the synchronized getPaymentMethodStorage and getPurchaseStorage, so its
     * lazy creation runs while the application lock is held.
     */
    private EncryptedStorage getEncryptedStorage() {
        if (encryptedStorage == null) {
            // Shared by getPaymentMethodStorage and getPurchaseStorage. clearCaches() keeps it, so
            // both rebuilt stores reuse the same EncryptedStorage.
            encryptedStorage = new EncryptedStorage(getAppId(), getSerializer(), getLogger());
        }
        return encryptedStorage;
    }

    /**
     * Combines the shared encrypted store with a new Preferences instance; clearCaches() drops
     * this wrapper but not the encrypted store below it.
     */
    public final synchronized PaymentMethodStorage getPaymentMethodStorage() {
        if (paymentMethodStorage == null) {
            paymentMethodStorage = new PaymentMethodStorage(getEncryptedStorage(), new Preferences(), getLogger());
        }
        return paymentMethodStorage;
    }

    public final synchronized PurchaseStorage getPurchaseStorage() {
        if (purchaseStorage == null) {
            purchaseStorage = new PurchaseStorage(getEncryptedStorage(), getLogger());
        }
        return purchaseStorage;
    }

    /**
     * Every other service gets its logger from here, so they all share one AndroidLogger.
     */
    public final Logger getLogger() {
        if (logger == null) {
            logger = new AndroidLogger();
        }

        return logger;
    }

    /**
     * Fetches the message list from messagesListUrl; on HttpFailureException the field stays null
     * and the next call fetches again.
     */
    public final synchronized MessagesService getMessageList() throws HttpFailureException {
        if (messageList == null) {
            final String messagesListUrl = getInstance().getConfig().getString("messagesListUrl");
            messageList = MessagesService.fetch(messagesListUrl, getHttpClient());
        }
        return messageList;
    }

    public final TextLocalizer getTextLocalizer() {
        if (textLocalizer == null) {
            textLocalizer = new TextLocalizer();
        }
        return textLocalizer;
    }

    /**
     * Backed by the inherited preferences, so the history is read from and written to the app's
     * stored preferences.
     */
    public final MessageHistory getMessageHistory() {
        if (messageHistory == null) {
            messageHistory = new MessageHistory(preferences);
        }
        return messageHistory;
    }

    /**
     * Loaded from onlineConfigUrl through the shared HTTP client; a failed load leaves the field
     * null so the next call retries.
     */
    public final synchronized AppLinkLoader getOnlineConfig() throws HttpFailureException {

        if (onlineConfig == null) {
            final String onLineConfigUrl = getInstance().getConfig().getString("onlineConfigUrl");
            onlineConfig = AppLinkLoader.load(onLineConfigUrl, getHttpClient());
        }
        return onlineConfig;
    }

    /**
     * Besides dropping the loader, removes the stored "appLinkIntent" preference, so the next
     * getOnlineConfig call loads from the network again with no stored value left behind.
     */
    public final synchronized void clearOnlineConfig() {
        getInstance().preferences.remove("appLinkIntent");
        onlineConfig = null;
    }

    /**
     * Plain lazy getter that subclasses can override to supply their own TicketSections.
     */
    public TicketSections getTicketSections() {
        if (ticketSections == null) {
            ticketSections = new TicketSections();
        }
        return ticketSections;
    }

    public TileConfigurations getTileConfigurations() {
        if (tileConfigurations == null) {
            tileConfigurations = new TileConfigurations();
        }
        return tileConfigurations;
    }

    public final TileConfigurationStore getTileConfigurationStore() {
        if (tileConfigurationStore == null) {
            tileConfigurationStore = new TileConfigurationStore(getLogger());
        }
        return tileConfigurationStore;
    }

    public TicketViewService getTicketViewService() {
        if (ticketViewService == null) {
            ticketViewService = new TicketViewService();
        }
        return ticketViewService;
    }

    /**
     * Clears the station caches to force refreshing stations on next station service call.
     */
    public final synchronized void clearStations() {
        // The station list, stationsWithinReach and stationFinder are rebuilt on next use.
        stationList = null;
        stationsWithinReach = null;
        stationFinder = null;
    }

    /**
     * Clears the stations-within-reach cache to force refreshing them on next stations-within-reach
     * service call.
     */
    public final synchronized void clearStationsWithinReach() {
        // Station list and station finder stay cached; only the stations-within-reach data is
        // fetched again on the next call.
        stationsWithinReach = null;
    }

    /**
     * The next getMessageList call fetches the list from messagesListUrl again.
     */
    public final synchronized void clearMessageList() {
        messageList = null;
    }

    /**
     * Clears the cached services.
     */
    public final synchronized void clearCaches() {
        // With the HTTP client dropped first, every network service rebuilt after this call is
        // wired to a new client built from the current "http-config".
        httpClient = null;
        stationList = null;
        stationFinder = null;
        stationsWithinReach = null;
        ticketService = null;
        paymentMethodStorage = null;
        purchaseStorage = null;
        messageList = null;
        onlineConfig = null;

        // serializer, encryptedStorage, textLocalizer, messageHistory and the UI helpers survive
        // this call.
        stationCache = null;
    }

    /**
     * Starts at most one ticket download at a time; listeners learn the result through the
     * TICKETS_RETRIEVED local broadcast, which carries either a TICKETS_RESULT or an ERROR extra.
     */
    public final synchronized void retrieveTickets() {
        // A load is already running, so this call starts nothing and its caller gets only the
        // broadcast of the running load.
        if (ticketsLoading) {
            return;
        }
        // mark loading before the task starts so that a second call does not start another load
        ticketsLoading = true;
        final Intent resultReceivedIntent = new Intent("com.albedor.android.wemlin.tickets.TICKETS_RETRIEVED");
        TaskExecutor.getInstance().submit(new Callable<PurchasesResponse>() {
            @Override
            public PurchasesResponse call() throws Exception {
                // Runs inside the task; getTicketService() is synchronized on the application, so
                // this waits whenever another thread holds that lock.
                PurchasesResponse purchasesResponse = getTicketService()
                        .listTickets(null);

                List<Purchase2> purchases = purchasesResponse
                        .purchases;
                // A response without a purchase list leaves the stored purchases unchanged but
                // still counts as a success.
                if (purchases != null) {
                    getPurchaseStorage().storePurchases(purchases);
                }

                return purchasesResponse;
            }
        }).addCallback(new LoggingCallback<PurchasesResponse>() {
            @Override
            public void onError(Throwable error) {
                // Both callbacks clear the flag; until one of them runs, further retrieveTickets
                // calls return at once.
                ticketsLoading = false;
                // The Throwable travels as a Serializable extra; receivers tell failure from
                // success by which extra is present.
                resultReceivedIntent.putExtra("com.albedor.android.wemlin.tickets.ERROR", error);
                // LocalBroadcastManager delivers the intent only to receivers registered inside
                // this app process.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultReceivedIntent);
            }

            @Override
            public void onSuccess(PurchasesResponse result) {
                ticketsLoading = false;
                // Only a successful download clears the dirty flag; after an error it keeps its
                // value.
                TicketsApplication.getInstance().ticketsDirty = false;
                resultReceivedIntent.putExtra("com.albedor.android.wemlin.tickets.TICKETS_RESULT", result);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultReceivedIntent);
            }
        });
    }

    public final MultiCardTicketFilter getMultiCardTicketFilter() {
        if (multiCardTicketFilter == null) {
            multiCardTicketFilter = new MultiCardTicketFilter();
        }

        return multiCardTicketFilter;
    }

    public final TicketValidityFilter getTicketValidityFilter() {
        if (ticketValidityFilter == null) {
            ticketValidityFilter = new TicketValidityFilter();
        }
        return ticketValidityFilter;
    }

    public final FavoritesFlowManager getFavoritesFlowManager() {
        if (favoritesFlowManager == null) {
            favoritesFlowManager = new FavoritesFlowManager();
        }
        return favoritesFlowManager;
    }

    public TicketDescriptions getTicketDescriptions() {
        if (ticketDescriptions == null) {
            ticketDescriptions = new TicketDescriptions();
        }
        return ticketDescriptions;
    }

    public final SoundPlayer getSoundPlayer() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        }
        return soundPlayer;
    }

    public final StartStationController getStartStationController() {
        if (startStationController == null) {
            startStationController = new StartStationController();
        }
        return startStationController;
    }

    public final TicketSizes getTicketSizes() {
        if (ticketSizes == null) {
            ticketSizes = new TicketSizes();
        }
        return ticketSizes;
    }

    public final AboZonesStorage getAboZonesStorage() {
        if (aboZonesStorage == null) {
            aboZonesStorage = new AboZonesStorage(preferences);
        }
        return aboZonesStorage;
    }

    public final MigrationService getMigrationService() {
        if (migrationService == null) {
            migrationService = new MigrationService(getLogger());
        }

        return migrationService;
    }

    public final OnboardingState getOnboardingState() {
        if (onboardingState == null) {
            onboardingState = new OnboardingState();
        }

        return onboardingState;
    }

    /**
     * The app's version as the server and the messages know it: the version name up to its first
     * "-", cut to three dot-separated parts. Versions with three or fewer parts pass through
     * unchanged.
     */
    public final String getAppVersion() {
        final String versionName = getVersionName().split("-")[0];
        String[] parts = versionName.split("\\.");
        if (parts.length > 3) {
            return String.format("%s.%s.%s", parts[0], parts[1], parts[2]);
        }
        return versionName;
    }

    /**
     * Drops what was read from the configuration of the previous environment and is kept by
     * clearCaches().
     */
    public final synchronized void onEnvironmentChanged() {
        // Dropping the onboarding state makes the next getOnboardingState call build a fresh one;
        // the services that clearCaches() handles are not touched here.
        onboardingState = null;
    }

    /**
     * The stored purchases are shown: fetch the current ones from the server.
     */
    public final void onStoredTicketsLoaded() {
        // Does nothing if a ticket download is already running, because retrieveTickets returns
        // early in that case.
        retrieveTickets();
    }

    /**
     * Clears both tokens. stationPickedByHand and the cached services are left as they are.
     */
    public final void clearTokens() {
        accessToken = null;
        refreshToken = null;
    }
}
