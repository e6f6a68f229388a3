/*
 * Holds the one value Gson reads, under the key stamp, from the answer to a stamp upload.
 */
package rendanix.palestro.com.rendanix.model.pojo;

/**
 * The answer to a stamp upload: stamp is the picture's path on the server.
 */
public class Stamp {
    private String stamp;

    public String getStamp() {
        return stamp;
    }
}
