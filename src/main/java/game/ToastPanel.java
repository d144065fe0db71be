package game;

public final class ToastPanel extends ActorBehavior {

	public ToastPanel(MapObject owner) {
		super(owner);
		this.finished = true;
		this.speed = 9;
	}

	public final void run() {
	}
}
