/*
 * Stand-in: part of the backend stand-in (see BackendServer); its paths go here.
 */
package standin;

public final class SdkBackend {

    static void install() {
    }
}
