/*
 * For a player owner only, this looping action (actionId 4) shows a MessageDialog once every 25
 * runs and sets MessageDialog.buying just before it.
 */
package game;

public final class ReviveHandler
        extends ActorBehavior {
    public int counter2 = 0;

    public ReviveHandler(MapObject owner) {
        super(owner);
        this.loops = true;
        this.acceptsQueued = true;
        this.controllable = true;
        this.actionId = 4;
    }

    @Override
    public final void run() {
        if (!this.owner.isPlayer()) {
            return;
        }
        ++this.counter2;
        // The counter resets after each dialog, so while this action stays active the dialog
        // reappears on run 25, 50, 75 and so on.
        if (this.counter2 == 25) {
            MessageDialog.buying = true;
            Screen dialog;
            (dialog = new MessageDialog(null, 3, "\u590d\u6d3b\u63d0\u793a", "ds:\u662f\u5426\u590d\u6d3b?|")).setPosition(0, 1);
            dialog.show();
            this.counter2 = 0;
        }
    }
}
