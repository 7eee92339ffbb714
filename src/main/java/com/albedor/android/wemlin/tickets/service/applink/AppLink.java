package com.albedor.android.wemlin.tickets.service.applink;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.messaging.models.TrilingualText;

/**
 * Represents a application link.
 */
public final class AppLink {

    /**
     * The name of the application.
     */
    public final TrilingualText name;

    /**
     * The url to the application website.
     */
    public final String url;

    /**
     * The package name of the android application.
     */
    public final String packageName;

    /**
     * The url where to get the android application.
     */
    public final String marketUrl;

    /**
     * The action which is attached to the url to start.
     */
    public final String action;

    /**
     * The intent parameters which should be set to the url.
     */
    public final String intentParameters;

    /**
     * The name of the parameter for the starting station.
     */
    public final String startStationParameterName;

    /**
     * Creates a new app link
     *
     * @param pName                    the name of the app
     * @param pURL                     the URL to the app's web page
     * @param pPackage                 the package name of the android app
     * @param pMarketURL               the URL to the play store where to download the app
     * @param pAction                  the action which is used to start the app
     * @param pIntentParameters        the parameters which are used to start the app
     * @param pStartStationParameterName the name of the parameter for the starting station
     */
    public AppLink(TrilingualText pName, String pURL, String pPackage, String pMarketURL, String pAction
            , String pIntentParameters, String pStartStationParameterName) {
        Preconditions.checkNotNull(pName);
        Preconditions.checkArgument((pURL != null) || (pPackage != null));
        // Values are stored as given. The loader passes null for every key missing from the
        // configuration, so marketUrl, action, intentParameters and startStationParameterName can
        // be null.
        name = pName;
        url = pURL;
        packageName = pPackage;
        marketUrl = pMarketURL;
        action = pAction;
        intentParameters = pIntentParameters;
        startStationParameterName = pStartStationParameterName;
    }
}
