/*
 * Measures straight-line distance from the device's Location to a destination, rounds it to whole
 * metres, and turns those metres into a display string. formatDistance reads the unit from default
 * shared preferences, formatDistanceInUnit picks metric or imperial, and the unit methods convert
 * the number and pass it to formatNumber, which formats in the device's default locale. All
 * methods are static and share no state beyond the preference key.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import app.EvmeBex.WorldAroundMe.R;

import java.text.NumberFormat;
import java.util.Locale;

public class DistanceFormatter {

    /**
     * Key in default shared preferences; when it is absent, formatDistance falls back to the
     * kilometres string resource.
     */
    private static final String PREF_DISTANCE_UNIT_KEY = "prefDistanceUnit";

    public static int distanceBetween(Location currentLocation, com.EvmeBex.WAMLibrary.data.database.model.genoa.Location destLocation) {

        double currentLatitude = currentLocation.getLatitude();
        double currentLongitude = currentLocation.getLongitude();
        double destLocationLatitude = destLocation.getLatitude();
        double destLocationLongitude = destLocation.getLongitude();
        // Location.distanceBetween writes the distance to slot 0 and, when the array is long
        // enough, the initial and final bearings to slots 1 and 2; only slot 0 is read here.
        float[] distance = new float[3];
        Location.distanceBetween(currentLatitude, currentLongitude, destLocationLatitude, destLocationLongitude, distance);

        int distanceBetweenMeters = Math.round(distance[0]);
        return distanceBetweenMeters;
    }

    /**
     * The distance in whole metres to a place of a Places search result.
     */
    public static int distanceBetween(Location currentLocation, LatLng2 destLocation) {
        // A one-element array receives just the distance in metres.
        float[] distance = new float[1];
        Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                destLocation.getLat(), destLocation.getLng(), distance);
        return Math.round(distance[0]);
    }

    public static String formatDistance(Context context, int distanceInMetres) {

        String defaultDistanceUnit = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DISTANCE_UNIT_KEY, context.getString(R.string.kilometres));
        return formatDistanceInUnit(context, defaultDistanceUnit, distanceInMetres);
    }

    public static String formatDistanceInUnit(Context context, String distanceUnit, int distanceInMetres) {

        // The preference value only needs to contain the miles string; any other value, including
        // the kilometres default, gives metric output.
        boolean isImperialUnitPreferred = distanceUnit.contains(context.getString(R.string.miles));
        if (isImperialUnitPreferred) {
            return formatImperialDistance(distanceInMetres, context.getString(R.string.mi), context.getString(R.string.yd));
        } else {
            return formatMetricDistance(distanceInMetres, context.getString(R.string.km), context.getString(R.string.m));
        }
    }

    private static double toKilometresRounded(int distanceInMetres) {

        // Scales to tenths before rounding so that one decimal survives, e.g. 1234 m -> 12.34 ->
        // 12 -> 1.2 km.
        double distanceInKilometres = (distanceInMetres / 1000.00) * 10;
        return Math.round(distanceInKilometres) / 10.0;
    }

    private static double toYardsRounded(int distanceInMetres) {

        double distanceInYards = distanceInMetres * 1.09361;
        return Math.round(distanceInYards);
    }

    private static double toMilesRounded(int distanceInMetres) {

        // Locale.UK with grouping off always yields a '.' decimal and no separators, so
        // Double.parseDouble can read the result; 3000 m -> 1.864 -> "1.9" -> 1.9.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.UK);
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setGroupingUsed(false);
        return Double.parseDouble(numberFormat.format(distanceInMetres / 1609.344));
    }

    public static String formatMetricDistance(int distanceInMetres, String kilometresSymbol, String metresSymbol) {

        // From 1000 m upward the output is in kilometres with one decimal (1000 -> "1.0 km");
        // below that it is whole metres, such as "999 m".
        if (distanceInMetres >= 1000) {
            return formatNumber(toKilometresRounded(distanceInMetres), 1) + " " + kilometresSymbol;
        }

        return formatNumber(Double.valueOf(distanceInMetres), 0) + " " + metresSymbol;
    }

    public static String formatImperialDistance(int distanceInMetres, String milesSymbol, String yardsSymbol) {

        // The switch to miles comes just above one mile; at 1609 m the output is in yards, with
        // 1609 * 1.09361 rounding to "1760 yd".
        if (distanceInMetres > 1609) {
            return formatNumber(toMilesRounded(distanceInMetres), 1) + " " + milesSymbol;
        }

        return formatNumber(toYardsRounded(distanceInMetres), 0) + " " + yardsSymbol;
    }

    private static String formatNumber(Double numberToFormat, int numberOfFractionDigits) {

        // The default locale controls separators, so 1.2 can show as "1,2" on some devices.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        formatter.setMinimumFractionDigits(numberOfFractionDigits);
        formatter.setMaximumFractionDigits(numberOfFractionDigits);
        return formatter.format(numberToFormat);
    }
}
