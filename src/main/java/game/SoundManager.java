/*
 * Plays one sound at a time through a single MMAPI Player, loading sound bytes via ResourceLoader
 * and caching them in ResourceCache. play loads a MidiData, startPlayer reuses the Player for the
 * same key and replaces it otherwise, and touchRecent keeps the order of recently played keys so
 * the oldest can be evicted from the cache. The enabled flag gates all playback, and setEnabled
 * and restore start the background music from UiLayout.bgm.
 */
package game;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {

	private static Player player;
	private static String currentName;
	private static boolean enabled = false;
	private static int cacheLimit = 5;
	private static Vector recent = new Vector();

	public static final void play(String name, int loopCount) {
		if (!enabled) {
			return;
		} else {
			MidiData sound;
			if ((sound = loadSound(name)) != null && sound.data != null) {
				startPlayer(sound, loopCount);
				touchRecent(name);
			}
			return;
		}
	}

	private static final void startPlayer(MidiData sound, int loopCount) {
		if (!enabled || sound == null) {
			return;
		}
		// A sound already playing under the same key is left running. A stopped Player with the
		// same key is restarted with the new loop count rather than recreated.
		if (player == null || currentName == null || !currentName.equals(sound.key) || player.getState() != Player.STARTED) {
			if (currentName == null) {
				currentName = "";
			}
			try {
				if (!currentName.equals(sound.key)) {
					if (player != null) {
						player.stop();
						player.close();
						player = null;
					}
					player = Manager.createPlayer(new ByteArrayInputStream(sound.data), sound.mimeType);
					currentName = sound.key;
				}
				player.setLoopCount(loopCount);
				player.start();
			} catch (Exception e) {
				currentName = null;
				try {
					if (player != null) {
						player.stop();
						player.close();
						player = null;
					}
				} catch (Throwable th) {
				}
			}
		}
	}

	public static final void setEnabled(boolean enable) {
		try {
			if (enable) {
				if (!enabled) {
					enabled = enable;
					// A loop count of -1 repeats the background music until it is stopped.
					play(UiLayout.bgm, -1);
				}
			} else {
				// Disabling only stops the Player; it stays allocated, and a later play of the
				// same key calls start on it again.
				enabled = enable;
				if (player != null) {
					player.stop();
				}
			}
			enabled = enable;
		} catch (Exception e) {
			GameCanvas.message = "\u58f0\u97f3\u5f00\u542f\u9519\u8bef\uff01" + e.toString();
			e.printStackTrace();
		}
		// This text is appended even after the catch block above has run.
		GameCanvas.message += "\u58f0\u97f3\u5f00\u542f\u6210\u529f\uff01";
	}

	public static final void stopAll() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				GameCanvas.message = "\u58f0\u97f3\u505c\u6b62\u9519\u8bef\uff01" + e.toString();
			}
			player.close();
			player = null;
			currentName = null;
		}
		GameCanvas.message = "\u58f0\u97f3\u5173\u95ed\uff01";
	}

	public static final void pause() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
	}

	public static final void restore() {
		boolean wasEnabled;
		// Runs only when sound is enabled. Clearing the flag first makes setEnabled(true) take its
		// enabling branch and restart the background music.
		if (wasEnabled = isEnabled()) {
			enabled = false;
			setEnabled(wasEnabled);
		}
	}

	public static final boolean isEnabled() {
		return enabled;
	}

	private static final MidiData loadSound(String name) {
		if (name == null || "".equals(name)) {
			return null;
		}
		MidiData sound = (MidiData) ResourceCache.getInstance().get(name);
		if (sound == null) {
			byte[] data;
			sound = new MidiData();
			sound.key = name;
			// A null result from loadBytes means nothing is cached or played.
			if ((data = ResourceLoader.getInstance().loadBytes(2, name)) == null) {
				return null;
			}
			sound.data = data;
			// The MIME type comes from the first four bytes, read as a big-endian int.
			sound.mimeType = mimeOf(bytesToInt(data[0], data[1], data[2], data[3]));
			ResourceCache.getInstance().put(name, sound);
		}
		return sound;
	}

	/**
	 * Unrecognised headers give an empty MIME type, which is still passed to createPlayer.
	 */
	private static final String mimeOf(int magic) {
		String mimeType = "";
		if (magic == 589381965) {
			mimeType = "audio/amr";
		} else if (magic == 1297377380) {
			mimeType = "audio/midi";
		} else if (magic == 1380533830) {
			mimeType = "audio/x-wav";
		}
		return mimeType;
	}

	private static final int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
		// Big-endian packing: bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678. Masking with 0xff
		// keeps negative bytes from sign-extending.
		return ((b1 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 8) | ((b4 & 0xff) << 0);
	}

	private static final void touchRecent(String key) {
		int idx;
		if ((idx = recent.indexOf(key)) >= 0) {
			// move the key to the most recent position
			recent.removeElementAt(idx);
			recent.addElement(key);
		} else {
			// Eviction happens only when the list already exceeds cacheLimit, so it can hold six
			// keys. The evicted key's MidiData is also removed from ResourceCache.
			if (recent.size() > cacheLimit) {
				String oldKey = (String) recent.elementAt(0);
				recent.removeElementAt(0);
				ResourceCache.getInstance().remove(oldKey);
			}
			recent.addElement(key);
		}
	}
}
