package game;

public interface ItemCallback {
    void onCallback(PanelBase panelBase, int itemIndex);
}
