/*
 * Stand-in for PlayHaven's content error (an ad service, not rebuilt here).
 */
package v2.com.playhaven.model;

public class PHError {

    private final String message;

    public PHError(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String getMessage() {
        return message;
    }
}
