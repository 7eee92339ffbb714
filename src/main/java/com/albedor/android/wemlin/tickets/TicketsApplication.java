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
 * Holds lazily created services. Each getter builds its service on first use and keeps it until a
 * clear method resets the field.
 */
public abstract class TicketsApplication extends GirdersApplication {

    // Services
    private Logger ticketCatalog;
    private AppLinkLoader onlineConfig;
    private StationListService stationList;
    private HttpClient httpClient = null;
    private StationFinder stationStore;
    private StationsWithinReachService nearbyStations;
    private RestTicketService ticketService;
    private Serializer preferenceStore;
    private PaymentMethodStorage ticketRepository;
    private PurchaseStorage ticketCache;
    private MessagesService messageList;
    private TextLocalizer notifier;
    private EncryptedStorage ticketClient;
    private MessageHistory messageSender;
    public MessageDialogFactory layoutHelper;
    public MessageFilter messageProvider;
    public Station2 stationCache;
    private MigrationService migrationService;
    private OnboardingState messageDisplay;
    private MultiCardTicketFilter fareStore;
    private TicketValidityFilter routeProvider;
    private SoundPlayer homeController;
    private StartStationController stateHolder;
    private TileConfigurationStore updateManager;
    private TicketViewService navigationController;
    private TicketSections uiHelper;
    private FavoritesFlowManager purchaseFlow;
    private TicketSizes menuController;
    private TileConfigurations uiController;
    private AboZonesStorage appLinksStorage;
    private TicketDescriptions dialogManager;

    public boolean offline = false;
    /** The start station picked for the tickets of the buy screens, and whether one was picked. */
    public Station2 startStation;
    public boolean startStationSelected;
    /** The cache of the tickets screen's backgrounds, created by that screen. */
    public FileCache ticketDao;
    public String accessToken;
    public String refreshToken;

    private volatile boolean ticketsLoading = false;
    public boolean ticketsDirty = false;

    /**
     * Casts the held application. Throws ClassCastException if it is not a TicketsApplication.
     */
    public static TicketsApplication getInstance2() {
        return (TicketsApplication) ApplicationHolder.instance;
    }

    public final boolean isMultiRideCardEnabled() {
        final Config cache = getCache();
        // && short-circuits, so f("multiRideCard") is only called after a("multiRideCard")
        // returned true.
        return cache.hasPath("multiRideCard") && cache.getConfig("multiRideCard").getBoolean("enabled");
    }

    private synchronized HttpClient getHttpClient() {
        // Built once under the lock. clearCaches() nulls it, so the next call rebuilds it from the
        // current "http-config" section.
        if (httpClient == null) {
            // create HTTP configuration
            final HttpConfiguration httpConfig = HttpConfiguration.fromConfig(getCache().getConfig("http-config"));

            // create default HttpClient
            httpClient = new StandardHttpClient(httpConfig);

            // wrap the default client
            httpClient = new DelegatingHttpClient(httpClient);
            // StandardHttpClient sits inside DelegatingHttpClient, which sits inside
            // ConfigurableHttpClient. Services receive the outermost client, and the same
            // httpConfig feeds both the innermost and outermost layer.
            httpClient = new ConfigurableHttpClient(httpClient, httpConfig);
        }
        return httpClient;
    }

    public final synchronized StationListService getStationList() throws HttpFailureException {
        // If load throws HttpFailureException the field stays null, so the next call tries again.
        if (stationList == null) {
            // get station list URL from app config
            final String stationListUrl = getInstance2().getCache().getString("stationListUrl");

            // create service
            stationList = StationListService.load(stationListUrl, getHttpClient(), getTicketCatalog());
        }
        return stationList;
    }

    public final synchronized StationFinder getStationStore() {
        if (stationStore == null) {
            stationStore = new StationFinder(getTicketCatalog());
        }
        return stationStore;
    }

    public final synchronized StationsWithinReachService getNearbyStations() throws HttpFailureException {
        // A failed load leaves the field null, so the next call retries.
        if (nearbyStations == null) {
            // get stations within reach URL from app config
            final String nearbyStationsUrl = getInstance2().getCache().getString("stationsWithinReachUrl");

            // create service
            nearbyStations = StationsWithinReachService.load(nearbyStationsUrl, getHttpClient(), getTicketCatalog());
        }
        return nearbyStations;
    }

    public final synchronized RestTicketService getTicketService() {
        if (ticketService == null) {
            final Logger logger = getTicketCatalog();
            final HttpClient httpClient = getHttpClient();
            final Config cache = getCache();
            // elapsedRealtime counts milliseconds since boot, including deep sleep, and ignores
            // wall-clock changes. So now() is not an epoch timestamp.
            final Clock clock = new Clock() {

                @Override
                public long now() {
                    return SystemClock.elapsedRealtime();
                }
            };
            new Placeholder();

            List<NameValuePair> appParameters = new ArrayList<NameValuePair>(12);

            TicketsApplication app = TicketsApplication.getInstance2();

            // Only a hash goes into the parameters: the device id plus the app id plus a fixed
            // suffix, hashed, then Base64-encoded.
            final String input = DeviceIdentifier.getDeviceId() + app.getAppId() + "DEVICE_ID_SALT";
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the parameter
            // value.
            final String deviceId = Base64.encodeToString(Crypto.hash(input.getBytes()), Base64.NO_WRAP);
            appParameters.add(new BasicNameValuePair("deviceId", deviceId));

            final String deviceMake = Build.MANUFACTURER;
            appParameters.add(new BasicNameValuePair("deviceMake", deviceMake));

            final String deviceType = Build.MODEL;
            appParameters.add(new BasicNameValuePair("deviceType", deviceType));

            final String appLanguage = app.getString(R.string.locale);
            appParameters.add(new BasicNameValuePair("appLanguage", appLanguage));

            final String appVersion = getAppVersion();
            appParameters.add(new BasicNameValuePair("appVersion", appVersion));

            final String appName = app.getAppId();
            appParameters.add(new BasicNameValuePair("appName", appName));

            final String osName = "Android";
            appParameters.add(new BasicNameValuePair("osName", osName));

            final String osVersion = Build.VERSION.RELEASE;
            appParameters.add(new BasicNameValuePair("osVersion", osVersion));

            // The parameters, including appLanguage, are computed once per service instance. A
            // locale change only reaches them after clearCaches() and a rebuild.
            ticketService = new RestTicketService(logger, httpClient, cache, clock, appParameters);
        }
        return ticketService;
    }

    /**
     * clearCaches() does not reset this field, so the same serializer lives as long as the
     * application object.
     */
    public final Serializer getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new KryoSerializer(getTicketCatalog());
        }

        return preferenceStore;
    }

    public String getDefaultSecret() {
        return "12345678";
    }

    public String getDefaultPin() {
        return "1234";
    }

    public String getAppId() {
        return "mobile_ticketing";
    }

    /**
     * Returns null here, so callers must accept a null list. Subclasses may override it to supply
     * procedures.
     */
    public List<MigrationProcedure> getMigrationProcedures() {
        return null;
    }

    private EncryptedStorage getTicketClient() {
        if (ticketClient == null) {
            // Shared by getTicketRepository and getTicketCache. clearCaches() keeps it, so both
            // rebuilt stores reuse the same EncryptedStorage.
            ticketClient = new EncryptedStorage(getAppId(), getPreferenceStore(), getTicketCatalog());
        }
        return ticketClient;
    }

    public final synchronized PaymentMethodStorage getTicketRepository() {
        if (ticketRepository == null) {
            // Each rebuild creates a new Preferences instance for the store.
            ticketRepository = new PaymentMethodStorage(getTicketClient(), new Preferences(), getTicketCatalog());
        }
        return ticketRepository;
    }

    public final synchronized PurchaseStorage getTicketCache() {
        if (ticketCache == null) {
            ticketCache = new PurchaseStorage(getTicketClient(), getTicketCatalog());
        }
        return ticketCache;
    }

    public final Logger getTicketCatalog() {
        if (ticketCatalog == null) {
            ticketCatalog = new AndroidLogger();
        }

        return ticketCatalog;
    }

    public final synchronized MessagesService getMessageList() throws HttpFailureException {
        if (messageList == null) {
            // A failed fetch leaves messageList null, so the next call retries.
            final String messagesListUrl = getInstance2().getCache().getString("messagesListUrl");
            messageList = MessagesService.fetch(messagesListUrl, getHttpClient());
        }
        return messageList;
    }

    public final TextLocalizer getNotifier() {
        if (notifier == null) {
            notifier = new TextLocalizer();
        }
        return notifier;
    }

    public final MessageHistory getMessageSender() {
        if (messageSender == null) {
            messageSender = new MessageHistory(preferences);
        }
        return messageSender;
    }

    public final synchronized AppLinkLoader getOnlineConfig() throws HttpFailureException {

        if (onlineConfig == null) {
            final String onLineConfigUrl = getInstance2().getCache().getString("onlineConfigUrl");
            // A failed load leaves onlineConfig null, so the next call retries.
            onlineConfig = AppLinkLoader.load(onLineConfigUrl, getHttpClient());
        }
        return onlineConfig;
    }

    public final synchronized void clearOnlineConfig() {
        // Also removes the stored "appLinkIntent" preference, not just the cached loader.
        getInstance2().preferences.remove("appLinkIntent");
        onlineConfig = null;
    }

    public TicketSections getUiHelper() {
        if (uiHelper == null) {
            uiHelper = new TicketSections();
        }
        return uiHelper;
    }

    public TileConfigurations getUiController() {
        if (uiController == null) {
            uiController = new TileConfigurations();
        }
        return uiController;
    }

    public final TileConfigurationStore getUpdateManager() {
        if (updateManager == null) {
            updateManager = new TileConfigurationStore(getTicketCatalog());
        }
        return updateManager;
    }

    public TicketViewService getNavigationController() {
        if (navigationController == null) {
            navigationController = new TicketViewService();
        }
        return navigationController;
    }

    /**
     * Clears the station caches to force refreshing stations on next station service call.
     */
    public final synchronized void clearStations() {
        // The station list, nearbyStations and stationStore are rebuilt on next use.
        stationList = null;
        nearbyStations = null;
        stationStore = null;
    }

    /**
     * Clears the nearby stations cache to force refreshing nearby stations on next nearby station
     * service call.
     */
    public final synchronized void clearNearbyStations() {
        nearbyStations = null;
    }

    public final synchronized void clearMessageList() {
        messageList = null;
    }

    /**
     * Clears the cached services.
     */
    public final synchronized void clearCaches() {
        // httpClient is nulled together with the services that received it, so the rebuilt
        // services share one new client.
        httpClient = null;
        stationList = null;
        stationStore = null;
        nearbyStations = null;
        ticketService = null;
        ticketRepository = null;
        ticketCache = null;
        messageList = null;
        onlineConfig = null;

        // preferenceStore, ticketClient, notifier, messageSender and the UI helpers survive this
        // call.
        stationCache = null;
    }

    public final synchronized void retrieveTickets() {
        // If a load is already running, this call does nothing. Only the running load broadcasts
        // its result.
        if (ticketsLoading) {
            return;
        }
        // mark loading before the task starts so that a second call does not start another load
        ticketsLoading = true;
        // Each callback adds one extra and broadcasts. Receivers tell the outcome by which extra
        // is present.
        final Intent resultReceivedIntent = new Intent("com.albedor.android.wemlin.tickets.TICKETS_RETRIEVED");
        TaskExecutor.getInstance().submit(new Callable<PurchasesResponse>() {
            @Override
            public PurchasesResponse call() throws Exception {
                PurchasesResponse ticketCatalogResponse = getTicketService()
                        .listTickets(null);

                List<Purchase2> purchases = ticketCatalogResponse
                        .purchases;
                // A null purchases list leaves the stored purchases untouched rather than clearing
                // them.
                if (purchases != null) {
                    getTicketCache().storePurchases(purchases);
                }

                return ticketCatalogResponse;
            }
        }).addCallback(new LoggingCallback<PurchasesResponse>() {
            @Override
            public void onError(Throwable error) {
                // The flag is reset on both paths. Otherwise every later retrieveTickets() call
                // would return early.
                ticketsLoading = false;
                resultReceivedIntent.putExtra("com.albedor.android.wemlin.tickets.ERROR", error);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultReceivedIntent);
            }

            @Override
            public void onSuccess(PurchasesResponse result) {
                ticketsLoading = false;
                // ticketsDirty is cleared only on success. After an error it keeps its value.
                TicketsApplication.getInstance2().ticketsDirty = false;
                resultReceivedIntent.putExtra("com.albedor.android.wemlin.tickets.TICKETS_RESULT", result);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultReceivedIntent);
            }
        });
    }

    public final MultiCardTicketFilter getFareStore() {
        if (fareStore == null) {
            fareStore = new MultiCardTicketFilter();
        }

        return fareStore;
    }

    public final TicketValidityFilter getRouteProvider() {
        if (routeProvider == null) {
            routeProvider = new TicketValidityFilter();
        }
        return routeProvider;
    }

    public final FavoritesFlowManager getPurchaseFlow() {
        if (purchaseFlow == null) {
            purchaseFlow = new FavoritesFlowManager();
        }
        return purchaseFlow;
    }

    public TicketDescriptions getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new TicketDescriptions();
        }
        return dialogManager;
    }

    public final SoundPlayer getHomeController() {
        if (homeController == null) {
            homeController = new SoundPlayer();
        }
        return homeController;
    }

    public final StartStationController getStateHolder() {
        if (stateHolder == null) {
            stateHolder = new StartStationController();
        }
        return stateHolder;
    }

    public final TicketSizes getMenuController() {
        if (menuController == null) {
            menuController = new TicketSizes();
        }
        return menuController;
    }

    public final AboZonesStorage getAppLinkHandler() {
        if (appLinksStorage == null) {
            appLinksStorage = new AboZonesStorage(preferences);
        }
        return appLinksStorage;
    }

    public final MigrationService getMigrationService() {
        if (migrationService == null) {
            migrationService = new MigrationService(getTicketCatalog());
        }

        return migrationService;
    }

    public final OnboardingState getMessageDisplay() {
        if (messageDisplay == null) {
            messageDisplay = new OnboardingState();
        }

        return messageDisplay;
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
        messageDisplay = null;
    }

    /**
     * The stored purchases are shown: fetch the current ones from the server.
     */
    public final void onStoredTicketsLoaded() {
        retrieveTickets();
    }

    /**
     * Clears both tokens. offline and the cached services are left as they are.
     */
    public final void clearTokens() {
        accessToken = null;
        refreshToken = null;
    }
}
