/*
 * Looping ActorBehavior with action id 9 whose run does nothing.
 */
package game;

public final class ToastPanel extends ActorBehavior {

	public ToastPanel(MapObject owner) {
		super(owner);
		this.loops = true;
		this.actionId = 9;
	}

	public final void run() {
	}
}
