/*
 * Stand-in for PlayHaven's content model (an ad service, not rebuilt here).
 */
package v2.com.playhaven.model;

public class PHContent {

    public final String placement;

    public PHContent(String placement) {
        this.placement = placement;
    }
}
