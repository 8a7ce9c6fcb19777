package unnamed;

public class StringIdentity {

    /**
     * Returns the given string unchanged.
     */
    public static String identity(String id){
        // A null argument comes back as null.
        return id;
    }
}
