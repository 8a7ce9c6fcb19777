package unnamed;

/**
 * The point last picked for the place being added or edited, as decimal text such as "44.4056";
 * null when none is picked. The map picker opens on it.
 */
public final class PickedLocation {

    public static String latitude;
    public static String longitude;
}
