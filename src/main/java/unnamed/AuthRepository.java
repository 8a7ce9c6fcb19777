package unnamed;

import com.EvmeBex.WAMLibrary.ui.feature.explore.EventsContract;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesLoadCallback;

/**
 * The app's data on the Firebase Realtime Database: the Genoa events, and the places the signed-in
 * user added. Each load reports once through its callback.
 */
public interface AuthRepository {

    void getEvents(EventsContract.EventsCallback callback);

    void loadUserPlaces(PlacesLoadCallback callback);
}
