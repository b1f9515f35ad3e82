/*
 * Stand-in for PlayHaven's content error (an ad service, not rebuilt here).
 */
package v2.com.playhaven.model;

public class a {

    private final String message;

    public a(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String b() {
        return message;
    }
}
