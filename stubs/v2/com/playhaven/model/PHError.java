/*
 * Stand-in for PlayHaven's content error (an ad service, not rebuilt here). The SDK only passes it
 * on, reading nothing from it, so the message it is made with is not kept.
 */
package v2.com.playhaven.model;

public class PHError {

    public PHError(String message) {
    }
}
