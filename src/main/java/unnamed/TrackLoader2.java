/*
 * Builds the game's shared objects and screens, then preloads resources by parsing track level
 * files and boat setup files. Every texture and model path is registered with ResourceCache under
 * ids drawn from two counters, textureCount and modelCount, that run through all of loadTrackData.
 * Ids therefore follow the order of first appearance, and findTexture/findModel stop duplicates.
 * Parsing walks raw bytes with one cursor, pos, and each section parser leaves pos just past its
 * terminator. Any exception during preloading is swallowed, keeping only what was registered
 * before it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TrackLoader2 {
	/**
	 * One entry per track; only track 0 is read, so its three levels t0l0.trk to t0l2.trk are
	 * parsed.
	 */
	private static final int[] levelCounts = {3};
	public static String modelPath = "/data/v3/3d/";
	public static String texturePath = "/data/v3/textures/";
	public static String interfacePath = "/data/interface/res320x240/";
	/**
	 * Set lazily to java.lang.Class and used here for getResourceAsStream, so the absolute paths
	 * resolve from the classpath root.
	 */
	public static Class cachedClass;

	public static boolean initGame(InputController inputController) {
		// Any exception is printed and gives a false result; preloading hides its own failures, so
		// true does not mean every resource was registered.
		try {
			Game.stage = Scene2.create();
			Game.model = new Scene3(Game.stage);
			Game.model.addActorList(true);
			Game.model.addActorList(true);
			Game.model.addActorList(true);
			for (int i = 0; i < Game.trackUnlocked.length; Game.trackUnlocked[i] = false, ++i) {
			}
			Game.gameOver = false;
			SaveData.loadOptions();
			++Game.tick;
			SaveData.saveOptions();
			Game.vehicle = new PlayState();
			Game.vehicle.track = DataLoader.loadData();
			// Slot 0 is loaded after the track data exists and before initialize runs on it.
			SaveData.loadSlot(0);
			Game.vehicle.track.initialize();
			// Screens are addressed by index; slot 1 holds the splash screen that is passed to
			// setScreen below.
			Game.sprites = new Stopwatch[6];
			Game.sprites[1] = new SplashScreen();
			Game.sprites[0] = new MenuScreen();
			Game.sprites[2] = new RaceScreen();
			Game.sprites[3] = new Settings();
			Game.sprites[4] = new BattleScene();
			Game.sprites[5] = new ResultScreen();
			Hud.loadImages();
			TextDrawer.setGraphics(Game.graphics);
			TextDrawer.addFont(
					new StringBuffer().append(interfacePath).append("font_big.png").toString(),
					(byte) 1, 7, 16
			);
			TextDrawer.addFont(
					new StringBuffer().append(interfacePath).append("font_small.png").toString(),
					(byte) 2, 10, 16
			);
			TextDrawer.addFont(
					new StringBuffer().append(interfacePath).append("font_small_yellow.png").toString(),
					(byte) 2, 10, 16
			);
			DigitFont.load(
					new StringBuffer().append(interfacePath).append("font_num.png").toString(),
					Game.graphics
			);
			DigitFont.setSpacing(-2);
			TextDrawer.setSpacing(-1, 0);
			TextDrawer.setSpacing(1, 1);
			TextDrawer.setSpacing(1, 2);
			DigitFont.setOffsetY((byte) 3);
			// The pause menu is an anonymous SplashScreen2 subclass with no added members.
			inputController.setPauseMenu(new SplashScreen2() {

			});
			inputController.setScreen(Game.sprites[1]);
			TrackLoader2.loadTrackData();
			return true;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	private static void loadTrackData() {
		try {
			int textureCount = 0;
			int modelCount = 0;
			int[] textureIds = null;
			int track = 0;
			while (track < 1) {
				int level = 0;
				while (level < TrackLoader2.levelCounts[track]) {
					int pos = 0;
					InputStream stream = (cachedClass == null ? (cachedClass = TrackLoader2.classForName("java.lang.Class")) : cachedClass).getResourceAsStream(
							new StringBuffer().append("/data/level/t").append(track).append("l").append(level).append(".trk").toString()
					);
					byte[] data = TrackLoader2.readFully(stream);
					stream.close();
					// Whitespace between entries is skipped, and a '[' starts a header whose name
					// runs up to ']'.
					while (pos < data.length) {
						String name;
						switch ((char) data[pos]) {
							case '\t':
							case '\n':
							case '\r':
							case ' ': {
								++pos;
								continue;
							}
						}
						name = "";
						// section: 2 = sky, 3 = textures, 4 = graphic_sets
						int section = 0;
						// Only sky, textures and graphic_sets move pos past ']'. An unknown header
						// leaves section 0, and the default case then skips ahead to the next '['.
						if ((char) data[pos] == '[') {
							for (++pos; (char) data[pos] != ']'; ++pos) {
								name = new StringBuffer().append(name).append((char) data[pos]).toString();
							}
							if (name.equals("sky")) {
								section = 2;
								++pos;
							}
							else if (name.equals("textures")) {
								section = 3;
								++pos;
							}
							else if (name.equals("graphic_sets")) {
								section = 4;
								++pos;
							}
						}
						name = "";
						// [sky] reads one name,texture; entry; on the next pass no '[' is seen, so
						// the default case skips the rest up to the next header.
						switch (section) {
							case 2: {
								String texture;
								int textureId;
								while ((char) data[pos] != ',') {
									char ch;
									if ((ch = (char) data[pos]) != '\n' && ch != '\r' && ch != '\t' && ch != ' ') {
										name = new StringBuffer().append(name).append(ch).toString();
									}
									++pos;
								}
								++pos;
								name = new StringBuffer().append(TrackLoader2.modelPath).append(name).toString();
								texture = "";
								while ((char) data[pos] != ';') {
									char ch;
									if ((ch = (char) data[pos]) != '\n' && ch != '\r' && ch != '\t' && ch != ' ') {
										texture = new StringBuffer().append(texture).append(ch).toString();
									}
									++pos;
								}
								++pos;
								texture = new StringBuffer().append(TrackLoader2.texturePath).append(texture).toString();
								// If the sky model is already known, nothing is added; otherwise
								// its texture is reused or registered, and the model is bound to
								// that id.
								if (ResourceCache.findModel(name) != -1) break;
								if ((textureId = ResourceCache.findTexture(texture)) == -1) {
									ResourceCache.addTexture(textureCount, texture);
									textureId = textureCount++;
								}
								ResourceCache.addModel(modelCount++, name, textureId);
								break;
							}
							case 3: {
								// Counts ';' up to the next '[' to size textureIds, so this
								// section must be followed by another header; without one the scan
								// runs past the data and the exception ends preloading.
								int count = 0;
								int scan = pos;
								while ((char) data[scan] != '[') {
									if ((char) data[scan] == ';') {
										++count;
									}
									++scan;
								}
								// Declared outside the level loop, so a graphic_sets section uses
								// the ids of the last textures section read, possibly from an
								// earlier level.
								textureIds = new int[count];
								int index = 0;
								while (index < count) {
									while ((char) data[pos] != ',' && (char) data[pos] != ';') {
										char ch;
										if ((ch = (char) data[pos]) != '\n' && ch != '\r' && ch != '\t' && ch != ' ') {
											name = new StringBuffer().append(name).append(ch).toString();
										}
										++pos;
									}
									String texture = new StringBuffer().append(TrackLoader2.texturePath).append(name).toString();
									// textureIds[i] is the existing or newly assigned id of the
									// i-th listed texture, looked up later by set index in
									// graphic_sets.
									textureIds[index] = ResourceCache.findTexture(texture);
									if (textureIds[index] == -1) {
										ResourceCache.addTexture(textureCount, texture);
										textureIds[index] = textureCount++;
									}
									name = "";
									++pos;
									++index;
								}
								break;
							}
							case 4: {
								char ch;
								// Entries run until the next '[', so this section also needs a
								// following header.
								while ((ch = (char) data[pos]) != '[') {
									if (ch != '\n' && ch != '\r' && ch != '\t') {
										name = "";
										String setIndex;
										// Entry shape: a name, a second field that is skipped,
										// then a set index up to ';' that picks a texture from
										// textureIds.
										while ((char) data[pos] != ',') {
											char nameChar;
											if ((nameChar = (char) data[pos]) != '\n' && nameChar != '\r' && nameChar != '\t' && nameChar != ' ') {
												name = new StringBuffer().append(name).append(nameChar).toString();
											}
											++pos;
										}
										name = new StringBuffer().append(TrackLoader2.modelPath).append(name).toString();
										setIndex = "";
										++pos;
										// A model that is already registered is skipped through
										// its ';' without reading its other fields.
										if (ResourceCache.findModel(name) != -1) {
											while ((char) data[pos] != ';') {
												++pos;
											}
											++pos;
											continue;
										}
										while ((char) data[pos] != ',') {
											++pos;
										}
										while ((char) data[++pos] != ';') {
											setIndex = new StringBuffer().append(setIndex).append((char) data[pos]).toString();
										}
										// Names ending in water or ref get mode 1 unless they end
										// in top: "sea_water" gets 1 and "water_top" gets 3. Both
										// use range 8000.
										if (name.endsWith("top") || !name.endsWith("water") && !name.endsWith("ref")) {
											ResourceCache.addRangedModelWithMode(modelCount++, name, 8000, textureIds[Byte.parseByte(setIndex)], 3);
										}
										else {
											ResourceCache.addRangedModelWithMode(modelCount++, name, 8000, textureIds[Byte.parseByte(setIndex)], 1);
										}
										++pos;
										continue;
									}
									++pos;
								}
								break;
							}
							default: {
								while (pos < data.length && (char) data[pos] != '[') {
									++pos;
								}
								break;
							}
						}
					}
					++level;
				}
				++track;
			}
			int boat = 0;
			// Five setup files, boat_0 to boat_4, are read as KEY=value lines.
			while (boat < 5) {
				String mesh = "";
				String texture = "";
				int pos = 0;
				InputStream stream = (cachedClass == null ? (cachedClass = TrackLoader2.classForName("java.lang.Class")) : cachedClass).getResourceAsStream(
						new StringBuffer().append("/data/boat/boat_").append(boat).append("_setup.txt").toString()
				);
				byte[] data = TrackLoader2.readFully(stream);
				stream.close();
				while (pos < data.length) {
					char ch;
					String key;
					switch ((char) data[pos]) {
						case '\t':
						case '\n':
						case '\r':
						case ' ': {
							++pos;
							continue;
						}
					}
					key = "";
					// The key runs up to '='; MESH is matched case-sensitively, while the other
					// keys ignore case.
					while ((char) data[pos] != '=') {
						key = new StringBuffer().append(key).append((char) data[pos]).toString();
						++pos;
					}
					++pos;
					if (key.equals("MESH")) {
						// MESH only records the path; the model is registered when a TEXTURE0 line
						// follows.
						mesh = TrackLoader2.modelPath;
						while ((ch = (char) data[pos]) != '\n' && ch != '\r') {
							mesh = new StringBuffer().append(mesh).append(ch).toString();
							++pos;
						}
						++pos;
						continue;
					}
					if (key.equalsIgnoreCase("TEXTURE0")) {
						int textureId;
						texture = TrackLoader2.texturePath;
						while ((ch = (char) data[pos]) != '\n' && ch != '\r') {
							texture = new StringBuffer().append(texture).append(ch).toString();
							++pos;
						}
						++pos;
						if (texture != null) {
							if ((textureId = ResourceCache.findTexture(texture)) == -1) {
								textureId = textureCount++;
								ResourceCache.addTexture(textureId, texture);
							}
							// A trailing .m3g is removed before lookup and registration, so the
							// ".m3g" suffix never reaches ResourceCache.
							if (mesh.endsWith(".m3g")) {
								mesh = mesh.substring(0, mesh.length() - 4);
							}
							if (ResourceCache.findModel(mesh) == -1) {
								ResourceCache.addRangedModel(modelCount++, mesh, 2000, textureId);
							}
						}
						continue;
					}
					// Keys not listed are skipped to the end of their line; MOTOR, GAS, SPOILER
					// and ELECTRONIC hold lists ending in ';'.
					if (!key.equalsIgnoreCase("MOTOR") && !key.equalsIgnoreCase("GAS") && !key.equalsIgnoreCase("SPOILER") && !key.equalsIgnoreCase("ELECTRONIC")) {
						while (pos < data.length && (ch = (char) data[pos]) != '\n' && ch != '\r') {
							++pos;
						}
						continue;
					}
					// comma separated list of part meshes sharing the current texture
					mesh = TrackLoader2.modelPath;
					// A name is registered only when a ',' follows it, so "a,b;" registers a but
					// not b. Each name uses the texture from the latest TEXTURE0 line in this
					// file.
					while ((ch = (char) data[pos]) != ';') {
						if (ch == ',') {
							if (texture != null) {
								int textureId;
								if ((textureId = ResourceCache.findTexture(texture)) == -1) {
									textureId = textureCount++;
									ResourceCache.addTexture(textureId, texture);
								}
								if (mesh.endsWith(".m3g")) {
									mesh = mesh.substring(0, mesh.length() - 4);
								}
								if (ResourceCache.findModel(mesh) == -1) {
									ResourceCache.addRangedModel(modelCount++, mesh, 2000, textureId);
								}
							}
							mesh = TrackLoader2.modelPath;
						}
						else {
							mesh = new StringBuffer().append(mesh).append(ch).toString();
						}
						++pos;
					}
					++pos;
				}
				++boat;
			}
			String terrain;
			int terrainId;
			// After all files are read, arrows are registered with range 500 on the terrain
			// texture and buoys with range 100 on the ships texture.
			if ((terrainId = ResourceCache.findTexture(terrain = new StringBuffer().append(TrackLoader2.texturePath).append("terrain").toString())) == -1) {
				terrainId = textureCount++;
				ResourceCache.addTexture(terrainId, terrain);
			}
			ResourceCache.addRangedModel(modelCount++, new StringBuffer().append(TrackLoader2.modelPath).append("arrow_l").toString(), 500, terrainId);
			ResourceCache.addRangedModel(modelCount++, new StringBuffer().append(TrackLoader2.modelPath).append("arrow_r").toString(), 500, terrainId);
			String ships;
			int shipsId;
			if ((shipsId = ResourceCache.findTexture(ships = new StringBuffer().append(TrackLoader2.texturePath).append("ships").toString())) == -1) {
				shipsId = textureCount;
				ResourceCache.addTexture(textureCount, ships);
			}
			ResourceCache.addRangedModel(modelCount++, new StringBuffer().append(TrackLoader2.modelPath).append("buoy_l").toString(), 100, shipsId);
			ResourceCache.addRangedModel(modelCount, new StringBuffer().append(TrackLoader2.modelPath).append("buoy_r").toString(), 100, shipsId);
		}
		catch (Exception exception) {
			// missing or malformed data files are ignored
		}
	}

	private static byte[] readFully(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// Copies the stream in 1024-byte chunks until read returns -1; a missing resource gives a
		// null stream, so the call fails and loadTrackData's catch ends preloading.
		while ((n = stream.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Class classForName(String name) {
		try {
			// ClassNotFoundException is rethrown as NoClassDefFoundError, an Error that the catch
			// (Exception) in loadTrackData does not intercept.
			return Class.forName(name);
		}
		catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}
}
