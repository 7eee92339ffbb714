/*
 * Builds Android intents that open another app for a chosen start station. createIntent picks one
 * of two paths: a non-blank link URL becomes a VIEW intent whose placeholder and optional query
 * parameter carry the station id; otherwise the target package is started by its action or its
 * launcher intent, with the station id put into extras. When the package is not installed or
 * offers no launch intent, the result falls back to a market page. The station comes from a
 * StationParameters value, and a null station leaves the link unfilled.
 */
package com.albedor.android.wemlin.tickets.ui.base.applink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.applink.AppLink;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility methods to create {@link Intent}s to open third-party apps.
 */
public final class AppLinkIntents {

    /**
     * Build an intent which opens a third party app, either through its url or through its package.
     *
     * @param packageContext the context used to look up the package
     * @param appLink        the link to the third party app
     * @param parameterValues the values filled into the link parameters
     * @return the intent to start
     */
    public static Intent createIntent(final Context packageContext, final AppLink appLink,
                                      final StationParameters parameterValues) {
        Intent intent;

        // A blank or null URL sends the link down the package path, which then requires a non-null
        // package name.
        if (StringUtils.isNotBlank(appLink.url)) {
            intent = createUrlIntent(appLink.url, appLink.startStationParameterName, parameterValues);
        } else {
            intent = createPackageIntent(packageContext, appLink.marketUrl, appLink.packageName,
                    appLink.action, appLink.intentParameters, appLink.startStationParameterName,
                    parameterValues);
        }
        return intent;
    }

    private static Intent createUrlIntent(final String url, final String startStationParameter, final StationParameters parameterValues) {
        Preconditions.checkNotNull(url, "Url must be provided");
        String urlToUse = fillUrlParameters(url, parameterValues);

        final Station2 startStation = parameterValues.startStation;
        if (!TextUtils.isEmpty(startStationParameter) && startStation != null) {
            urlToUse += (urlToUse.contains("?") ? "&" : "?") + startStationParameter + "=" + startStation.stationId;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToUse));
        // NEW_TASK allows the intent to be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Replaces every SOME_DIDOK in the string with the start station's id, and returns the string
     * unchanged when there is no station or no placeholder. Any RuntimeException, such as a null
     * parameterValues or a null station id, is logged and the original string is returned, so a
     * non-null input always gives a non-null result.
     */
    private static String fillUrlParameters(String url, StationParameters parameterValues) {
        String urlToUse = null;
        try {
            final Station2 startStation = parameterValues.startStation;
            if (startStation != null) {
                String fromvalue = startStation.stationId;

                if (url.contains("SOME_DIDOK")) {
                    urlToUse = url.replace("SOME_DIDOK", fromvalue);
                } else {
                    urlToUse = url;
                }
            } else {
                urlToUse = url;
            }

        } catch (RuntimeException e) {
            final String error = "Error adding parameters to url " + url;
            Log.e("ScheduleAppIBuild", error, e);
        }
        if (urlToUse == null)
            urlToUse = url;
        return urlToUse;
    }

    private static void putExtrasFromTemplate(final Intent intent, final String intentParameterTemplate,
                                              final StationParameters parameterValues) {
        // The template has the form name=value;name=value, and each value passes through
        // fillUrlParameters, so from=SOME_DIDOK;mode=x yields the extras from=<station id> and
        // mode=x. Each entry must contain '=': with none, indexOf gives -1 and substring throws.
        for (String parameterSpecification : intentParameterTemplate.split(";")) {
            final int pos = parameterSpecification.indexOf('=');
            final String parameterName = parameterSpecification.substring(0, pos);
            final String parameterValueTemplate = parameterSpecification.substring(pos + 1);
            intent.putExtra(parameterName, fillUrlParameters(parameterValueTemplate, parameterValues));
        }
    }

    public static Intent createMarketIntent(final String marketUrl, final String packageName) {
        String url = marketUrl;
        // Without an explicit market URL, the Play Store details page of the package is opened.
        if (url == null) {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Build intent which starts the app of the given package with the given parameters, or opens
     * its market page when the app cannot be started.
     *
     * @param context the context used to look up the package
     * @return the intent to start
     */
    private static Intent createPackageIntent(final Context context, final String marketUrl, final String packageName,
                                              final String action, final String intentParameters, final String startStationParameter,
                                              final StationParameters parameterValues) {
        Preconditions.checkNotNull(context, "Must have context");
        Preconditions.checkNotNull(packageName, "Must have package");
        Intent intent = null;
        // With an action, the intent is bound to the package so only that app resolves it; without
        // one, the package manager's launcher intent is used, which can be null.
        if (isPackageInstalled(packageName, context)) {
            if (!TextUtils.isEmpty(action)) {
                intent = new Intent(action);
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                PackageManager packageManager = context.getPackageManager();
                intent = packageManager.getLaunchIntentForPackage(packageName);
            }
            if (intent != null) {
                // A parameter template takes precedence; the single start-station extra is added
                // only when no template is given and a station exists.
                if (!TextUtils.isEmpty(intentParameters)) {
                    putExtrasFromTemplate(intent, intentParameters, parameterValues);
                } else if (!TextUtils.isEmpty(startStationParameter)) {
                    final Station2 startStation = parameterValues.startStation;
                    if (startStation != null) {
                        intent.putExtra(startStationParameter, startStation.stationId);
                    }
                }
            }
        }

        // Reached when the package is missing or has no launch intent, so the caller always
        // receives an intent to start.
        if (intent == null) {
            intent = createMarketIntent(marketUrl, packageName);
        }
        return intent;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private static boolean isPackageInstalled(final String packageName, final Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 1);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
