/*
 * Starts the game and preloads every 3D resource it can find. initGame first builds the renderer,
 * scene updater, battler, saved state and the six screens, checks for an accelerometer and shows
 * the title screen; an exception in this stage makes it return false. It then parses the track
 * files, the boat setup files and a fixed list of markers. Each texture and mesh is registered
 * with MeshLoader under ids taken from two running counters shared by all three passes, so ids
 * follow registration order and a path that is already known reuses its id. Failures in this
 * second stage are swallowed, and the method still returns true.
 */
package Main;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

import unnamed.Assets;
import unnamed.AlignedDraw;
import unnamed.Battler;
import unnamed.DataLoader;
import unnamed.Game;
import unnamed.InputHandler;
import unnamed.MeshLoader;
import unnamed.Renderer3D;
import unnamed.SaveStore;
import unnamed.SceneUpdater;
import unnamed.TextWindows;
import unnamed.TimedInput;

public final class AppRoot{

    /**
     * Directory prefixes joined to the bare names read from the data files; the full paths built
     * here are the keys that MeshLoader.lookup and find compare, so a name must be spelled the
     * same way everywhere to be shared.
     */
    public static String meshPath = "/data/v3/3d/", texturePath = "/data/v3/textures/", interfacePath = "/data/interface/res320x240/";

    /* Number of track files for each level group */
    private static final int[] levelFileCounts = {
        3, 4, 4, 4
    };

    /**
     * Returns false only when the setup in the first try block throws; resource registration
     * afterwards cannot change the result.
     */
    public static boolean initGame(InputHandler inputHandler) {
    	
        try {
            Game.renderer3D = new Renderer3D();
            Game.renderContext = new SceneUpdater(Game.renderer3D);
            Game.renderContext.addSlot(true);
            Game.renderContext.addSlot(true);
            Game.renderContext.addSlot(true);
            Game.scoreboard = new Battler();
            Game.scoreboard.setStage(DataLoader.load());
            SaveStore.loadSlot(0);
            Game.scoreboard.getStage().update();
            // Six slots; the title screen in slot 1 is the one handed to the input handler at the
            // end of this block.
            Game.screens = new TimedInput[6];
            
            Game.screens[1] = new TitleScreen();
            Game.screens[0] = new GameScreen();
            Game.screens[2] = new RaceCanvas();
            Game.screens[3] = new MenuScreen();
            Game.screens[4] = new GameScene();
            Game.screens[5] = new RankingScreen();
            
            TextWindows.setGraphics(Game.graphics);
            AlignedDraw.setTarget(Game.graphics, Game.screenWidth, Game.screenHeight);
            Game.setScreenMode(Game.screenType);
            Game.initResources();
            Assets.loadImages();

            try {
                Game.soundOff = false;
            } catch (Exception e) {
                Game.soundOff = false;
            }
            
            /* Accelerometer support */
            try {
                // Loading the sensor API class first means a device without it throws here, and
                // the Throwable catch turns that into sensorsAvailable false instead of a failed
                // setup.
                Class.forName("javax.microedition.sensor.SensorManager");
                SensorInfo[] list = SensorManager.findSensors("acceleration", "user");
                // Only a non-empty result sets sensorsAvailable.
                if(list != null && list.length > 0)
                    Game.sensorsAvailable = true;
                else
                    Game.sensorsAvailable = false;
            } catch (Throwable t) {
                Game.sensorsAvailable = false;
            }

            // Tilt control stays on only if it was already on and a sensor was found.
            Game.tiltEnabled &= Game.sensorsAvailable;
            inputHandler.setOverlay(new RaceListener());
            // The title screen is the first screen shown.
            inputHandler.setScreen(Game.screens[1]);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        // Running ids shared by the track, boat and marker passes; each new texture or mesh takes
        // the current value and advances it.
        int textureId = 0;
        int meshId = 0;
        // Holds the texture ids of the latest textures section, indexed by position; it outlives
        // each file, so a graphic_sets section uses whichever textures list was read last.
        int[] smid = null;
        int sectionId = 0;
        int terrainId = 0;
        try {
            /* Track files: register sky, textures and graphic sets */
            for(int i = 0; i < 4; i++) {
                // Reads t{i}l{j}.trk for every group i and every j below levelFileCounts[i], 15
                // files in all; for example, t1l3 is the last file of group 1.
                for(int j = 0; j < levelFileCounts[i]; j++) {
                	
                    String s = "";
                    // resourceClass caches the Class object for java.lang.Class on first use; its
                    // getResourceAsStream resolves the absolute /data paths.
                    Class resourceOwner = (resourceClass == null) ? (resourceClass = classForName("java.lang.Class")) : resourceClass;
                    InputStream inputstream1 = resourceOwner.getResourceAsStream("/data/level/t" + i + "l" + j + ".trk");
                    // The whole resource goes into a buffer sized by available(), and is read until
                    // the buffer is full.
                    byte[] abyte0 = new byte[inputstream1.available()];
                    new DataInputStream(inputstream1).readFully(abyte0);
                    inputstream1.close();
                    
                    int currentPosition = 0;
                    // Whitespace between sections is skipped; any other byte starts a section.
                    while(currentPosition < abyte0.length) 
                        switch((char)abyte0[currentPosition]) {
                            case 10: // '\n'
                            case 13: // '\r'
                            case 32: // ' '
                            case 9: // '\t'
                                currentPosition++;
                                break;

                            default: 
                            {
                                String s1 = "";
                                // A byte other than '[' or an unknown section name leaves
                                // sectionId at 0, whose branch skips ahead to the next '['.
                                sectionId = 0;
                                if((char)abyte0[currentPosition] == '[') {
                                    currentPosition++;
                                    for(; (char)abyte0[currentPosition] != ']'; currentPosition++)
                                        s1 = s1 + (char)abyte0[currentPosition];

                                    // Known names also step past the closing ']'; an unknown name
                                    // leaves the index on it.
                                    if(s1.equals("sky")) {
                                        sectionId = 2;
                                        currentPosition++;
                                    }else if(s1.equals("textures")) {
                                        sectionId = 3;
                                        currentPosition++;
                                    }else if(s1.equals("graphic_sets")) {
                                        sectionId = 4;
                                        currentPosition++;
                                    }
                                }
                                
                                
                                // The body runs exactly once, because the break after the switch
                                // ends it; each pass handles one section and then returns to the
                                // outer scan.
                                for(s = ""; true; ) {

                                    switch(sectionId) {
                                        case 2: // '\002'
                                        {
                                        	// A sky entry reads as mesh,texture; with whitespace
                                        	// dropped. Only the first entry is handled: after its
                                        	// ';' the scan meets a byte other than '[' and skips
                                        	// to the next section.
                                        	int textureId2 = -1;
                                            for(; (char)abyte0[currentPosition] != ','; currentPosition++) {
                                                char c = (char)abyte0[currentPosition];
                                                if(c != '\n' && c != '\r' && c != '\t' && c != ' ')
                                                    s = s + c;
                                            }
                                            currentPosition++;
                                            String skyAmd = meshPath + s;
                                            s = "";
                                            for(; (char)abyte0[currentPosition] != ';'; currentPosition++) {
                                                char c1 = (char)abyte0[currentPosition];
                                                if(c1 != '\n' && c1 != '\r' && c1 != '\t' && c1 != ' ')
                                                    s = s + c1;
                                            }
                                            currentPosition++;
                                            String skyPng = texturePath + s;
                                            // The texture is registered only if its path is new,
                                            // and the mesh only if its path is new; textureId2 =
                                            // textureId++ and register(textureId-1) name the same
                                            // id.
                                            if(MeshLoader.find(skyAmd) == -1) {
                                                if((textureId2 = MeshLoader.lookup(skyPng)) == -1) {
                                                	textureId2 = textureId++;
                                                    MeshLoader.register(textureId-1, skyPng);
                                                }
                                                MeshLoader.addMesh(meshId++, skyAmd, textureId2);
                                            }
                                            break;
                                        }
                                        case 3: // '\003'
                                        {
                                            // Counting ';' up to the next '[' sizes smid, so a
                                            // textures section must be followed by another
                                            // section; reaching the end of the buffer first
                                            // throws, which ends all registration.
                                            int texturesNumbers = 0;
                                            int k3 = currentPosition;
                                            for(; (char)abyte0[k3] != '['; k3++)
                                                if((char)abyte0[k3] == ';')
                                                    texturesNumbers++;

                                            smid = new int[texturesNumbers];
                                            for(int l2 = 0; l2 < texturesNumbers; l2++) {
                                                // Entries end at ',' or ';' and lose their
                                                // whitespace, but only as many are read as there are
                                                // ';'. For example, lake;rock; gives smid[0] for
                                                // lake and smid[1] for rock, each reusing an
                                                // existing id or taking the next textureId.
                                                for(; (char)abyte0[currentPosition] != ',' && (char)abyte0[currentPosition] != ';'; currentPosition++) {
                                                    char c2 = (char)abyte0[currentPosition];
                                                    if(c2 != '\n' && c2 != '\r' && c2 != '\t' && c2 != ' ')
                                                    	s = s + c2;
                                                }
                                                String texturePng = texturePath + s;
                                                smid[l2] = MeshLoader.lookup(texturePng);
                                                if(smid[l2] == -1) {
                                                    MeshLoader.register(textureId++, texturePng);
                                                    smid[l2] = textureId - 1;
                                                }
                                                s = "";
                                                currentPosition++;
                                            }
                                            break;
                                        }

                                        case 4: // '\004'
                                        {
                                            // Each entry reads as mesh,skipped,index; and entries
                                            // continue until the next '[', which must exist or the
                                            // scan runs past the buffer. Newline, return and tab
                                            // bytes between entries are skipped one at a time.
                                            for(;(char) abyte0[currentPosition] != '['; ) {
                                                char c3 = (char)abyte0[currentPosition];
                                                String modelByte;
                                                if(c3 != '\n' && c3 != '\r' && c3 != '\t') {
                                                    modelByte = "";
                                                    for(; (char)abyte0[currentPosition] != ','; currentPosition++) {
                                                        char c4 = (char)abyte0[currentPosition];
                                                        if(c4 != '\n' && c4 != '\r' && c4 != '\t' && c4 != ' ')
                                                            modelByte = modelByte + c4;
                                                    }

                                                    modelByte = meshPath + modelByte;
                                                    currentPosition++;
                                                    // A mesh that is already registered is skipped up to
                                                    // its ';'.
                                                    if(MeshLoader.find(modelByte) == -1) {
                                                        String s5 = "";
                                                        // The second field is passed over unread. Every byte
                                                        // after its ',' up to ';', spaces included, forms
                                                        // the smid index, so Byte.parseByte needs it free of
                                                        // spaces and within the size of the last textures
                                                        // list.
                                                        for(; (char)abyte0[currentPosition] != ','; currentPosition++);
                                                        do
                                                        {
                                                            currentPosition++;
                                                            if((char)abyte0[currentPosition] != ';')
                                                                s5 = s5 + (char)abyte0[currentPosition];
                                                            else{
                                                                // The last argument is 1 for names ending in water
                                                                // or ref and 3 for all others, and the size is
                                                                // always 8000; for example, lake_water gives 1,
                                                                // while rock and lake_top give 3.
                                                                if(modelByte.endsWith("top") || (!modelByte.endsWith("water") && !modelByte.endsWith("ref"))){
                                                                    MeshLoader.registerMeshFull(meshId++, modelByte, 8000, smid[Byte.parseByte(s5)], 3);
                                                                } else{
                                                                    MeshLoader.registerMeshFull(meshId++, modelByte, 8000, smid[Byte.parseByte(s5)], 1);
                                                                }
                                                                currentPosition++;
                                                                break;
                                                            }
                                                        } while(true);
                                                    } else {
                                                        for(; (char)abyte0[currentPosition] != ';'; currentPosition++);
                                                        currentPosition++;
                                                    }
                                                } else{
                                                    currentPosition++;
                                                }
                                            }
                                            break;
                                        }

                                        default: {
                                            // Unknown or unlabelled content is passed over up to
                                            // the next '[' or the end of the buffer; this is the
                                            // only branch that checks the buffer length.
                                            for(; currentPosition < abyte0.length && (char)abyte0[currentPosition] != '['; currentPosition++);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                }
            }

            /* Boat setup files: register meshes with their textures */
            for(int j = 0; j < 5; j++) {
                // Five boat setups, boat_0 to boat_4, each a list of KEY=VALUE lines.
                String file = "";
                String texture = "";
                Class resourceOwner = (resourceClass == null) ? (resourceClass = classForName("java.lang.Class")) : resourceClass;
                InputStream inputstream1 = resourceOwner.getResourceAsStream("/data/boat/boat_" + j + "_setup.txt");
                byte[] abyte1 = new byte[inputstream1.available()];
                new DataInputStream(inputstream1).readFully(abyte1);
                inputstream1.close();
                int p = 0;
                while(p < abyte1.length) 
                    switch((char)abyte1[p]) {
                        case 10: // '\n'
                        case 13: // '\r'
                        case 32: // ' '
                        case 9: // '\t'
                            p++;
                            break;

                        default: 
                        {
                            String s8 = "";
                            char c5;
                            // The key runs up to '='; a line with no '=' reads past the end of the
                            // buffer and throws, which ends registration.
                            while((c5 = (char)abyte1[p]) != '=') {
                                s8 = s8 + c5;
                                p++;
                            }
                            p++;
                            // MESH is matched case-sensitively, while the other keys ignore case.
                            // Values run up to a line break, so the final value line must end with
                            // one.
                            if(s8.equals("MESH")) {
                                file = meshPath;
                                char c6;
                                while((c6 = (char)abyte1[p]) != '\n' && c6 != '\r') {
                                    file = file + c6;
                                    p++;
                                }
                                p++;
                            } else if(s8.equalsIgnoreCase("TEXTURE0")) {
                                // TEXTURE0 registers the mesh from the latest MESH line, so MESH
                                // must come first; its texture is reused if known, otherwise it
                                // takes the next id.
                                texture = texturePath;
                                char c7;
                                while((c7 = (char)abyte1[p]) != '\n' && c7 != '\r') {
                                    texture = texture + c7;
                                    p++;
                                }
                                p++;
                                if(texture != null) {
                                	int texturId;
                                    if((texturId = MeshLoader.lookup(texture)) == -1) {
                                        texturId = textureId++;
                                        MeshLoader.register(texturId, texture);
                                    }
                                    // A trailing .m3g is cut from the mesh path before lookup and
                                    // registration, and the size here is 2000.
                                    if(file.endsWith(".m3g"))
                                    	file = file.substring(0, file.length() - 4);
                                    if(MeshLoader.find(file) == -1){
                                	    MeshLoader.addMeshSized(meshId++, file, 2000, texturId);
                                    }
                                }
                            } else if(s8.equalsIgnoreCase("MOTOR") || s8.equalsIgnoreCase("GAS") || s8.equalsIgnoreCase("SPOILER") || s8.equalsIgnoreCase("ELECTRONIC")) {
                                // These part keys list mesh names separated by commas and ended by
                                // ';', each registered with the latest TEXTURE0. Only names
                                // followed by a comma are registered: MOTOR=a,b,; gives a and b,
                                // while MOTOR=a,b; gives only a. Spaces stay in the names.
                                file = meshPath;
                                char c8;
                                for(; (c8 = (char)abyte1[p]) != ';'; p++) {
                                    if(c8 == ',') {
                                        if(texture != null) {
                                        	int texturId;
                                            if((texturId = MeshLoader.lookup(texture)) == -1) {
                                            	texturId = textureId++;
                                                MeshLoader.register(texturId, texture);
                                            }
                                            if(file.endsWith(".m3g"))
                                            	file = file.substring(0, file.length() - 4);
                                            if(MeshLoader.find(file) == -1){
                                        	    MeshLoader.addMeshSized(meshId++, file, 2000, texturId);
                                            }
                                        }
                                        file = meshPath;
                                    } else{
                                        file = file + c8;
                                    }
                                }
                                p++;
                            } else {
                                char c9;
                                // Any other key is ignored up to the end of its line.
                                for(; p < abyte1.length && ((c9 = (char)abyte1[p]) != '\n' && c9 != '\r'); p++);
                            }
                            break;
                        }
                    }
            }

            String terrainPath;
            // Fixed markers: the arrows use the terrain texture at size 500 and the buoys use the
            // ships texture at size 100; each texture is reused if it is already registered.
            if((terrainId = MeshLoader.lookup(terrainPath = texturePath + "terrain")) == -1) {
                terrainId = textureId++;
                MeshLoader.register(terrainId, terrainPath);
            }
            MeshLoader.addMeshSized(meshId++, meshPath + "arrow_l", 500, terrainId);
            MeshLoader.addMeshSized(meshId++, meshPath + "arrow_r", 500, terrainId);
            String shipPath;
            int shipTexId;
            if((shipTexId = MeshLoader.lookup(shipPath = texturePath + "ships")) == -1) {
                // The ships texture takes the next free id without advancing the counter, since no
                // registration follows; the last buoy likewise takes meshId without advancing it.
                shipTexId = textureId;
                MeshLoader.register(textureId, shipPath);
            }
            MeshLoader.addMeshSized(meshId++, meshPath + "buoy_l", 100, shipTexId);
            MeshLoader.addMeshSized(meshId, meshPath + "buoy_r", 100, shipTexId);
        }
        catch(Exception exception) { }
        // Reached even when a registration pass threw; in that case the ids registered before the
        // failure stay in place.
        return true;
    }
        
    /* Cached class used to open resource streams */
    private static Class resourceClass;

    /**
     * Class.forName, with ClassNotFoundException rethrown as NoClassDefFoundError carrying the
     * same message.
     */
    private static Class classForName(String s) {    	
        try
        {
        	return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
        	throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
