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
		addFlags(4096);
		addFlags(32768);
		this.properties.put("1000", "2222");
	}

	public final void setProperty(String propName, String propValue) {
		if (propName.equals("script")) {
			this.script = propValue;
			if (propValue == null || propValue.equals("")) {
				this.engine = null;
				return;
			} else {
				try {
					this.engine = ScriptRunner.loadScript(this.script);
					this.engine.start();
					return;
				} catch (ScriptException e) {
					ScriptException e2 = e;
					e2.printStackTrace();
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
			return new StringBuffer().append(this.taskType).append("").toString();
		}
		String propValue = (String) this.properties.get(propName);
		if (propValue == null) {
			propValue = "";
		}
		return propValue;
	}

	public final void handleMessage(ParamMap timerEvent) {
		if (this.engine == null) {
			return;
		}
		if (timerEvent.type == 4096) {
			if (this.taskType == 1 || this.taskType == 2) {
				Vector vector = new Vector();
				int src = GuiUtil.parseIntOr(timerEvent.getParam("src"), -1);
				vector.addElement(new Integer(src));
				vector.addElement(new Integer(GuiUtil.parseIntOr(timerEvent.getParam("x"), 0)));
				vector.addElement(new Integer(GuiUtil.parseIntOr(timerEvent.getParam("y"), 0)));
				try {
					this.engine.enqueueCommand("onDie", vector);
					return;
				} catch (Exception e) {
					Exception e2 = e;
					e2.printStackTrace();
					return;
				}
			}
			return;
		} else if (timerEvent.type == 32768) {
			Vector vector2 = new Vector();
			vector2.addElement(timerEvent.getParam("obj"));
			this.engine.enqueueCommand("onGetObject", vector2);
			return;
		} else {
			return;
		}
	}

	public final void save() throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		if (this.taskName == null) {
			this.taskName = "";
		}
		dataOutputStream.writeUTF(this.taskName);
		if (this.taskMemoId == null) {
			this.taskMemoId = "";
		}
		dataOutputStream.writeUTF(this.taskMemoId);
		if (this.taskMemo == null) {
			this.taskMemo = "";
		}
		dataOutputStream.writeUTF(this.taskMemo);
		dataOutputStream.writeInt(this.taskType);
		if (this.script == null) {
			this.script = "";
		}
		dataOutputStream.writeUTF(this.script);
		Enumeration keys = this.properties.keys();
		Vector vector = new Vector();
		while (keys.hasMoreElements()) {
			String str = (String) keys.nextElement();
			String str2 = (String) this.properties.get(str);
			vector.addElement(new StringBuffer().append(str).append("=").append(str2).toString());
		}
		dataOutputStream.writeInt(vector.size());
		for (int i = 0; i < vector.size(); i++) {
			dataOutputStream.writeUTF((String) vector.elementAt(i));
		}
		dataOutputStream.flush();
		boolean update = RecordStoreHelper.update(Config.taskStore, byteArrayOutputStream.toByteArray());
		if (!update) {
			RecordStoreHelper.save(Config.taskStore, byteArrayOutputStream.toByteArray());
		}
		dataOutputStream.close();
		byteArrayOutputStream.close();
	}

	public final void load() throws IOException {
		byte[] load = RecordStoreHelper.load(Config.taskStore);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(load);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		this.taskName = dataInputStream.readUTF();
		this.taskMemoId = dataInputStream.readUTF();
		this.taskMemo = dataInputStream.readUTF();
		this.taskType = dataInputStream.readInt();
		this.script = dataInputStream.readUTF();
		if (this.script == null || this.script.equals("")) {
			this.engine = null;
		} else {
			try {
				this.engine = ScriptRunner.loadScript(this.script);
				this.engine.start();
			} catch (ScriptException e) {
				ScriptException e2 = e;
				e2.printStackTrace();
			}
		}
		int readInt = dataInputStream.readInt();
		for (int i = 0; i < readInt; i++) {
			int splitAt;
			String readUTF = dataInputStream.readUTF();
			if ((splitAt = readUTF.indexOf('=')) >= 0) {
				this.properties.put(readUTF.substring(0, splitAt), readUTF.substring(splitAt + 1));
			}
		}
		dataInputStream.close();
		byteArrayInputStream.close();
	}
}
