package com.albedor.android.wemlin.tickets.service.applink;

import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.error.HttpException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.service.messaging.models.TrilingualText;
import com.albedor.android.wemlin.tickets.service.station.BaseStationService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app links from an online JSON configuration.
 */
public final class AppLinkLoader extends BaseStationService {

    /**
     * ANDROID reads keys with the schedule_app_android prefix, GENERIC reads those with the
     * schedule_app prefix.
     */
    public enum LinkPlatform {ANDROID, GENERIC}

    /**
     * The keys, which are used in the config file to access its links.
     */
    public enum AppLinkKey {
        URL, GENERIC_LINK, PACKAGE, MARKET_URL, ACTION, INTENT_PARAMETERS, PARAMETER_STATION, NAME_EN, NAME_FR, NAME_DE;
    }

    /**
     * The configuration values.
     */
    private Map<String, String> values = new HashMap<String, String>();

    /**
     * Private, so instances come only from load, which fills values before returning.
     */
    private AppLinkLoader(HttpClient pHTTPClient) {
        super(pHTTPClient);
    }

    /**
     * Loads the configuration values from the given url.
     *
     * @param pUrl the url to load the JSON configuration from
     * @param pHttpClient the http client which is needed to download the file
     * @return The loader holding the loaded configuration values.
     * @throws HttpFailureException If it was not possible to request the online configuration file.
     */
    public static AppLinkLoader load(String pUrl, HttpClient pHttpClient) throws HttpFailureException {
        AppLinkLoader loader = new AppLinkLoader(pHttpClient);
        try {
            // Any failure while fetching or parsing, runtime errors included, leaves through
            // HttpFailureException, so callers never get a half-filled loader.
            final String res = loader.fetchUrl(pUrl);
            JSONObject json = new JSONObject(res);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every top-level key is copied into values as a string, and lookups later build
                // the full key name.
                loader.values.put(key, json.getString(key));
            }
        } catch (RuntimeException | JSONException | HttpException | CoreException e) {
            throw new HttpFailureException(e);
        } catch (IOException | URISyntaxException e) {
            throw new HttpFailureException(e);
        }
        return loader;
    }

    /**
     * Returns the value of the given key.
     *
     * @param key the key which identifies the value
     * @return The value or {@code null} if it does not exist.
     */
    private String getValue(String key) {
        return values.get(key);
    }

    /**
     * Builds the key based on the app number and the key. Expected key format is: schedule_app_android_<NUM>_<KEY> (Keys in lower case!)
     *
     * @param number the number of the linked app
     * @param key    the key which should be read
     * @return The value of the key or {@code null} if no value was set.
     */
    private String getAppParameter(int number, AppLinkKey key) {
        return getAppParameter(number, key, LinkPlatform.ANDROID);
    }

    /**
     * Builds the key based on the app number and the key. Expected key format is: schedule_app_android_<NUM>_<KEY>
     * for Android and schedule_app_<NUM>_<KEY> otherwise (Keys in lower case!)
     *
     * @param number the number of the linked app
     * @param key    the key which should be read
     * @param type   the platform for which we need to parameter
     * @return The value of the key or {@code null} if no value was set.
     */
    private String getAppParameter(int number, AppLinkKey key, LinkPlatform type) {
        if (LinkPlatform.ANDROID.equals(type)) {
            // Example: number 2 with INTENT_PARAMETERS gives
            // schedule_app_android_2_intent_parameters.
            return getValue("schedule_app_android" + "_" + number + "_" + key.name().toLowerCase());
        } else {
            // Example: number 2 with NAME_EN gives schedule_app_2_name_en.
            return getValue("schedule_app" + "_" + number + "_" + key.name().toLowerCase());
        }
    }

    /**
     * All platforms.
     *
     * @return The app links.
     */
    public final List<AppLink> getAppLinks() {
        List<AppLink> res = new ArrayList<AppLink>();
        // number of links
        String linkNumberStr = getValue("schedule_app_android_count");
        if (!StringUtils.isBlank(linkNumberStr)) {
            // A count that is not a decimal integer throws NumberFormatException out of this
            // method.
            int linkNumber = Integer.parseInt(linkNumberStr);
            // Apps are numbered from 1 up to and including the count, so a count of 3 reads apps
            // 1, 2 and 3.
            for (int i = 1; i <= linkNumber; i++) {
                // Names use the platform-neutral prefix, and all other parameters use the Android
                // prefix.
                String nameEn = getAppParameter(i, AppLinkKey.NAME_EN, LinkPlatform.GENERIC);
                String nameDe = getAppParameter(i, AppLinkKey.NAME_DE, LinkPlatform.GENERIC);
                String nameFr = getAppParameter(i, AppLinkKey.NAME_FR, LinkPlatform.GENERIC);
                String packageName = getAppParameter(i, AppLinkKey.PACKAGE);
                String marketUrl = getAppParameter(i, AppLinkKey.MARKET_URL);
                String action = getAppParameter(i, AppLinkKey.ACTION);
                String intentParameters = getAppParameter(i, AppLinkKey.INTENT_PARAMETERS);
                String url = getAppParameter(i, AppLinkKey.URL);
                if (url == null) {
                    // Without a url entry, the generic_link entry under the same Android prefix is
                    // used instead.
                    url = getAppParameter(i, AppLinkKey.GENERIC_LINK);
                }
                String stationParameterName = getAppParameter(i, AppLinkKey.PARAMETER_STATION);
                TrilingualText name = new TrilingualText(nameEn, nameDe, nameFr);

                // Missing keys arrive as null, and each app becomes one AppLink in numbering
                // order.
                res.add(new AppLink(name, url, packageName, marketUrl, action, intentParameters, stationParameterName));
            }
        }
        return res;
    }
}
