/*
 * Declares a callback that takes the source panel and an integer action code.
 */
package game;

public interface ItemCallback {
    void onCallback(PanelBase source, int action);
}
