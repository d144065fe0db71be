/*
 * Holds one task's name, memo fields, type, script and free-form string properties, and persists
 * them as a single record in Config.taskStore. Setting or loading a non-empty script compiles it
 * with ScriptRunner and starts the engine. handleMessage then turns matching ParamMap messages
 * into queued script commands. save and load must keep the same field order.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TaskData extends ResourceHandle {

	public Hashtable properties;
	public String taskName;
	public String taskMemoId;
	public String taskMemo;
	public String script;
	public int taskType;
	public ScriptRunner engine;

	public TaskData() {
		this.taskName = "";
		this.taskMemoId = "";
		this.taskMemo = "";
		this.taskType = -1;
		this.properties = new Hashtable();
		// These flag values are the same ones handleMessage compares with msg.type.
		addFlags(4096);
		addFlags(32768);
		// The seeded entry is saved with the other properties. load adds entries without clearing
		// existing ones, so this entry remains unless a saved entry overwrites it.
		this.properties.put("1000", "2222");
	}

	public final void setProperty(String propName, String propValue) {
		// The four named keys set fields directly, and every other name goes into properties. A
		// null propName throws NullPointerException.
		if (propName.equals("script")) {
			this.script = propValue;
			// A null or empty script clears the engine, so handleMessage ignores messages until
			// another script is set.
			if (propValue == null || propValue.equals("")) {
				this.engine = null;
				return;
			} else {
				try {
					this.engine = ScriptRunner.loadScript(this.script);
					this.engine.start();
					return;
				} catch (ScriptException e) {
					e.printStackTrace();
					return;
				}
			}
		} else if (propName.equals("taskName")) {
			this.taskName = propValue;
		} else if (propName.equals("taskMemo")) {
			this.taskMemo = propValue;
		} else if (propName.equals("taskMemoId")) {
			this.taskMemoId = propValue;
		} else if (propName.equals("taskType")) {
			// Non-numeric text falls back to -1 through parseIntOr.
			this.taskType = GuiUtil.parseIntOr(propValue, -1);
		} else {
			this.properties.put(propName, propValue);
		}
	}

	public final String getProperty(String propName) {
		if (propName.equals("taskName")) {
			return this.taskName;
		}
		if (propName.equals("taskMemoId")) {
			return this.taskMemoId;
		}
		if (propName.equals("taskMemo")) {
			return this.taskMemo;
		}
		if (propName.equals("taskType")) {
			// taskType is returned as decimal text; for example, 2 gives "2".
			return new StringBuffer().append(this.taskType).append("").toString();
		}
		String propValue = (String) this.properties.get(propName);
		// Unknown names yield "" rather than null.
		if (propValue == null) {
			propValue = "";
		}
		return propValue;
	}

	public final void handleMessage(ParamMap msg) {
		if (this.engine == null) {
			return;
		}
		if (msg.type == 4096) {
			// Death messages reach the script only for task types 1 and 2, as onDie(src, x, y).
			// Missing or bad values default to -1 for src and 0 for the coordinates.
			if (this.taskType == 1 || this.taskType == 2) {
				Vector args = new Vector();
				int src = GuiUtil.parseIntOr(msg.getParam("src"), -1);
				args.addElement(new Integer(src));
				args.addElement(new Integer(GuiUtil.parseIntOr(msg.getParam("x"), 0)));
				args.addElement(new Integer(GuiUtil.parseIntOr(msg.getParam("y"), 0)));
				try {
					this.engine.enqueueCommand("onDie", args);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			return;
		} else if (msg.type == 32768) {
			// Any loaded engine receives onGetObject with the obj parameter passed through
			// unparsed.
			Vector args = new Vector();
			args.addElement(msg.getParam("obj"));
			this.engine.enqueueCommand("onGetObject", args);
			return;
		} else {
			return;
		}
	}

	public final void save() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeUTF cannot take null, so missing strings are stored as "" and the fields are
		// updated to match.
		if (this.taskName == null) {
			this.taskName = "";
		}
		out.writeUTF(this.taskName);
		if (this.taskMemoId == null) {
			this.taskMemoId = "";
		}
		out.writeUTF(this.taskMemoId);
		if (this.taskMemo == null) {
			this.taskMemo = "";
		}
		out.writeUTF(this.taskMemo);
		out.writeInt(this.taskType);
		if (this.script == null) {
			this.script = "";
		}
		out.writeUTF(this.script);
		// Properties are flattened to name=value strings; Hashtable enumeration gives no fixed
		// order.
		Enumeration keys = this.properties.keys();
		Vector entries = new Vector();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			String value = (String) this.properties.get(name);
			entries.addElement(new StringBuffer().append(name).append("=").append(value).toString());
		}
		out.writeInt(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			out.writeUTF((String) entries.elementAt(i));
		}
		out.flush();
		// update is tried first, and save is used only when update returns false.
		boolean updated = RecordStoreHelper.update(Config.taskStore, bytes.toByteArray());
		if (!updated) {
			RecordStoreHelper.save(Config.taskStore, bytes.toByteArray());
		}
		out.close();
		bytes.close();
	}

	public final void load() throws IOException {
		byte[] record = RecordStoreHelper.load(Config.taskStore);
		// Reads in exactly the order save writes; a record written in another layout would be
		// misread.
		ByteArrayInputStream bytes = new ByteArrayInputStream(record);
		DataInputStream in = new DataInputStream(bytes);
		this.taskName = in.readUTF();
		this.taskMemoId = in.readUTF();
		this.taskMemo = in.readUTF();
		this.taskType = in.readInt();
		this.script = in.readUTF();
		if (this.script == null || this.script.equals("")) {
			this.engine = null;
		} else {
			try {
				this.engine = ScriptRunner.loadScript(this.script);
				this.engine.start();
			} catch (ScriptException e) {
				e.printStackTrace();
			}
		}
		int entryCount = in.readInt();
		for (int i = 0; i < entryCount; i++) {
			int splitAt;
			String entry = in.readUTF();
			// Splits at the first '=', so values may contain '=' but names may not; entries
			// without '=' are skipped.
			if ((splitAt = entry.indexOf('=')) >= 0) {
				this.properties.put(entry.substring(0, splitAt), entry.substring(splitAt + 1));
			}
		}
		in.close();
		bytes.close();
	}
}
