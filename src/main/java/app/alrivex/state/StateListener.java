/*
 * Callback that receives the connected flag each time a state broadcast arrives.
 */
package app.alrivex.state;

public interface StateListener {
    void onConnectionStateChanged(boolean state);
}
