/*
 * Models a map chest that opens only once. On opening it raises its aid by one and, if it belongs
 * to a group, runs that group's "_f" script and queues an onClick with its id.
 */
package game;

import java.util.Vector;

/** A chest on the map (type 3); opened once, its contents come from its "_f" script. */
public final class TreasureBox extends Actor {

	public boolean isOpen = false;

	public final void onTrigger() {
		if (this.isOpen) {
			return;
		}
		this.isOpen = true;
		setAttribute("aid", String.valueOf(this.actorId + 1));
		if (this.groupName != null && !this.groupName.equals("")) {
			try {
				ScriptRunner script;
				(script = ScriptRunner.loadScript(this.groupName + "_f")).run();
				Vector args;
				(args = new Vector()).addElement(new Integer(this.id));
				script.enqueueCommand("onClick", args);
			} catch (Exception e) {
			}
		}
	}

	public final void setAttribute(String name, String value) {
		if (name.equals("isOpen")) {
			this.isOpen = value.equals("1");
		} else {
			super.setAttribute(name, value);
		}
	}

	public final String getAttribute(String name) {
		if (name.equals("isOpen")) {
			return this.isOpen ? "1" : "0";
		}
		return super.getAttribute(name);
	}
}
