/*
 * Holds a user filled by Gson from the server's JSON and kept whole by SharedPreferenceUser. Only
 * the stamp path can change after parsing.
 */
package rendanix.palestro.com.rendanix.model.pojo;

/**
 * A user as the server sends it. A description set by the server means the request was refused.
 */
public class User {
    private int id;
    private String name;
    private String email;
    private String stamp;
    private String description;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getStamp() {
        return stamp;
    }

    /**
     * The only setter. A changed user has to be kept again through updateFavorite for the change
     * to last.
     */
    public void setStamp(String stamp) {
        this.stamp = stamp;
    }
}
