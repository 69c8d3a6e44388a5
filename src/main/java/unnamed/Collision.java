/*
 * Loads a race level from bracket-tagged text resources into static state and serves the resulting
 * grid, checkpoints and cameras to the rest of the game. loadLevel reads a level file for the
 * names of a map file and a track file, then loadMap builds the tile grid with its meshes,
 * collision sets and per-cell camera data, and parseTrackFile adds trigger types, checkpoint
 * boats, the start point, checkpoint positions and a spline. Both parsers work in chunks and share
 * readPos, section, fieldIndex and token, so only one file can be in progress at a time, and the
 * map must come first because the track parse uses its grid size, tile grid and start sets.
 * sortCheckPoints, addModel, render, cameraAt and selectCheckPointView then work on the built
 * tables, while unload and clearRaceData release them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Collision {
    /**
     * The single Camera made at the [cameras] header; cameraAt and selectCheckPointView move it
     * and hand it back to the caller.
     */
    private static Camera scene;
    /**
     * Holds scene; each camera built in addModel is registered with it through setCamera.
     */
    private static Scene3D sceneGraph;
    /**
     * One entry per grid cell, indexed x + y * width. Every cell starts at 2; camera records of
     * type 3, 5 and 4 set 0, 1 and 3. The value doubles as the index into cameras.
     */
    private static byte[] cellTypes;
    /**
     * Four slots indexed by cell type, filled by addModel and switched on one at a time by
     * cameraAt and selectCheckPointView.
     */
    private static Switchable[] cameras;
    /**
     * Per-cell position vectors from camera records; for type-5 records they hold a normalized
     * vector, for type-4 records a raw camera position.
     */
    private static Vector3D[] cellPositions;
    /**
     * Per-cell look-at points from camera records, used as the scene camera's translation.
     */
    private static Vector3D[] cellLookAts;
    /**
     * One node shared by every type-4 cell; it is moved to the chosen cell's position and followed
     * by cameras[3].
     */
    private static ContainerNode splineCamera;
    /**
     * camEye, camTarget and camUp are scratch vectors created on the first cameraAt call and
     * reused afterwards, so later calls do not allocate.
     */
    private static Vector3D camEye;
    private static Vector3D camTarget;
    private static Vector3D camUp;
    /**
     * The mesh named by the first [sky] path, or null when it could not be found.
     */
    public static SceneNode skybox;
    /**
     * Four values from [starting_point]: x less 2048, y, z less 2048 and the angle plus 180.
     */
    public static int[] startPoint;
    /**
     * Grid width and height in cells from [map_size]; every per-cell array is sized width *
     * height.
     */
    private static int[] gridSize;
    /**
     * Index 0 is the mesh path and index 1 the texture path of the sky, both with their root
     * prefixes.
     */
    private static String[] skyboxPaths;
    private static String[] texturePaths;
    /**
     * One mesh path per graphic set, in the order the sets appear; the first field of a graphics
     * record indexes this array.
     */
    private static String[] modelPaths;
    /**
     * startModelPaths and startFlags are not cleared by resetParseState, so the start sets found
     * in the map file are still there when the track file finishes.
     */
    private static String[] startModelPaths;
    private static boolean[] startFlags;
    /**
     * Second field of each graphic set, true for any nonzero value.
     */
    private static boolean[] flags;
    /**
     * One row per graphic set, holding its third and later fields.
     */
    private static int[][] modelLevels;
    /**
     * Five ints per graphics record: set index, cell x, cell y, a step scaled by -1024 for the
     * first translate, and a value passed as y of the second translate.
     */
    private static int[] objectData;
    /**
     * Index of the next byte to parse, kept across chunk calls; when it is 0 the next chunk opens
     * the file and starts over.
     */
    private static int readPos;
    /**
     * width * height, set by [map_size]; the track parse sizes checkPointCells with it.
     */
    private static int cellCount = 0;
    /**
     * The whole resource being parsed, read in one go by readAll.
     */
    private static byte[] fileBytes;
    /**
     * objectType through camZ hold the fields of the camera record being read; values are applied
     * when field 5 or field 8 arrives.
     */
    private static int objectType;
    private static int cellX;
    private static int cellY;
    private static int vertX;
    private static int vertY;
    private static int vertZ;
    private static int camX;
    private static int camY;
    private static int camZ;
    /**
     * Shape number and the growing parameter list of the collision record being read; both are
     * reset at its ';'.
     */
    private static int shapeKind;
    private static int[] collisionParams;
    /**
     * Cell and set of the collisions record being read; -1 between records.
     */
    private static int collisionX;
    private static int collisionY;
    private static int collisionSet;
    /**
     * Current bracket section; 0 means waiting for a header, other numbers select the value
     * handler.
     */
    private static int section;
    /**
     * Position of the next value within the current record; ';' sets it back to 0.
     */
    private static int fieldIndex;
    /**
     * Characters collected since the last separator or header, whitespace excluded.
     */
    private static String token;
    /**
     * One row per [collision_set], in file order, plus a final row holding the default floor that
     * [collisions] appends.
     */
    private static ActionCallback[][] collisionSets;
    /**
     * Per cell, the row of collisionSets that applies to that cell.
     */
    private static int[] collisionIndex;
    /**
     * Two values per [check_points] record, each multiplied by 4096.
     */
    public static int[] checkPointPositions;
    public static TileGrid track;
    /**
     * Per-cell meshes of graphic sets without "ref" in their name; a cell with several meshes gets
     * a ContainerNode holding them.
     */
    private static SceneNode[] cellModels;
    /**
     * Kept across map loads and reset at each [track_spline] header; clearRaceData releases it.
     */
    public static Spline splineTrack;
    /**
     * Scratch for one spline point while its three coordinates arrive.
     */
    public static int[] splinePoint;
    /**
     * Number read from the [trigger_subtypes_tor_] header, or -1 when that text is not a number.
     */
    private static int torNumber;
    /**
     * Trigger codes in file order: good 2, ok 1, bad 0, perfect_r and perfect_l 3, extended_time
     * 4. The first value of a trigger record indexes this array.
     */
    private static int[] triggerTypes;
    /**
     * One Boat per [triggers_tor_] section, built with the current torNumber and perfectLeft.
     */
    public static Boat[] checkPoints;
    /**
     * Per cell, the indices of the checkpoints whose cell it is, filled by sortCheckPoints.
     */
    public static int[][] checkPointCells;
    private static Vector3D tmpPos;
    /**
     * Set by the last perfect_l or perfect_r entry read before a [triggers_tor_] section.
     */
    private static boolean perfectLeft;
    /**
     * Per graphic set, whether its name contains "ref".
     */
    private static boolean[] refFlags;
    /**
     * Per graphic set, whether its name starts with "start"; such sets are skipped when placing
     * map meshes.
     */
    private static boolean[] startMarks;
    /**
     * Meshes of the "ref" graphic sets; only allocated and filled while Game.pendingSwitch is
     * true.
     */
    private static SceneNode[] cellModelsB;
    /**
     * Created lazily as the Class object of java.lang.Class and used for every resource lookup.
     */
    public static Class resourceClass;

    /**
     * Drops the buffers that only matter during parsing. It runs at the end of each file and from
     * unload, and token is set to an empty string so that later appends still work.
     */
    private static void resetParseState() {
        skyboxPaths = null;
        texturePaths = null;
        modelPaths = null;
        flags = null;
        modelLevels = null;
        objectData = null;
        splinePoint = null;
        fileBytes = null;
        collisionParams = null;
        token = "";
    }

    /**
     * Clears everything the map parse built. It does not touch checkPoints, splineTrack or
     * triggerTypes, which clearRaceData handles; it runs at the start of every map parse and after
     * any failed chunk.
     */
    public static void unload() {
        resetParseState();
        tmpPos = null;
        skybox = null;

        // Each row's entries are nulled before the table itself is dropped.
        if (collisionSets != null) {
            for (int i = 0; i < collisionSets.length; i++) {
                if (collisionSets[i] != null) {
                    for (int j = 0; j < collisionSets[i].length; j++) {
                        collisionSets[i][j] = null;
                    }
                    collisionSets[i] = null;
                }
            }
        }

        collisionSets = null;
        collisionIndex = null;
        track = null;
        gridSize = null;

        if (cellModels != null) {
            for (int i = 0; i < cellModels.length; i++) {
                cellModels[i] = null;
            }
            cellModels = null;
        }

        if (cellModelsB != null) {
            for (int i = 0; i < cellModelsB.length; i++) {
                cellModelsB[i] = null;
            }
            cellModelsB = null;
        }

        startPoint = null;
        checkPointPositions = null;
        scene = null;
        cellTypes = null;

        if (cellPositions != null) {
            for (int i = 0; i < cellPositions.length; i++) {
                cellPositions[i] = null;
            }
            cellPositions = null;
        }

        if (cellModels != null) {
            for (int i = 0; i < cellModels.length; i++) {
                cellModels[i] = null;
            }
            cellModels = null;
        }

        // Asks for a collection once all references above have been dropped.
        System.gc();
    }

    /**
     * Releases the spline, resets and drops each checkpoint Boat and clears triggerTypes. Setting
     * readPos to 0 means the next chunk call starts a file from its beginning.
     */
    public static void clearRaceData() {
        token = "";

        if (splineTrack != null) {
            splineTrack.release();
        }

        splineTrack = null;
        readPos = 0;

        if (checkPoints != null) {
            for (int i = 0; i < checkPoints.length; i++) {
                if (checkPoints[i] != null) {
                    checkPoints[i].reset();
                    checkPoints[i] = null;
                }
            }
            checkPoints = null;
        }

        triggerTypes = null;
    }

    /**
     * Grows the array by one entry each time, so the order of the words in the file becomes the
     * index used by trigger records. Example: "good;bad;" gives {2, 0}, so a record whose first
     * value is 1 gets type 0.
     */
    private static void addTriggerType(int candidate) {
        if (triggerTypes == null) {
            triggerTypes = new int[1];
            triggerTypes[0] = candidate;
            return;
        }

        int[] copy = new int[triggerTypes.length + 1];
        System.arraycopy(triggerTypes, 0, copy, 0, triggerTypes.length);
        triggerTypes = copy;
        triggerTypes[triggerTypes.length - 1] = candidate;
    }

    private static void parseTrackFile(String resourcePath) {
        // readPos 0 makes the first chunk open the file; dropping checkPointCells lets the trigger
        // subtypes section allocate a fresh one.
        readPos = 0;
        checkPointCells = null;

        while (parseTrackChunk(resourcePath) > 0);
    }

    // Reads at most 100 bytes per call; returns the number of bytes left, 0 when done.
    private static int parseTrackChunk(String resourcePath) {
        // Each pass handles the byte at readPos and then steps past it; the header and trigger
        // sub-loops below can consume many bytes within one pass.
        for (int i = 0; i < 100; i++) {
            try {
                switch (readPos) {
                    case 0:
                        // Only the race data is cleared here, not the map, because the track is
                        // parsed on top of an already loaded grid.
                        clearRaceData();
                        InputStream trackStream;
                        // The path is resolved through Class.getResourceAsStream, where a leading
                        // '/' means the classpath root.
                        fileBytes = readAll(trackStream = (resourceClass == null
                                ? (resourceClass = classForName("java.lang.Class"))
                                : resourceClass)
                                .getResourceAsStream(resourcePath));
                        trackStream.close();
                        section = 0;
                        fieldIndex = 0;
                        token = "";
                        break;
                }

                int ch;
                // Tab, line feed, carriage return and space are skipped, so tokens never contain
                // whitespace.
                switch (ch = fileBytes[readPos]) {
                    case 9:
                    case 10:
                    case 13:
                    case 32:
                        break;
                    default:
                        // Every other byte is appended first; a '[' then throws the token away and
                        // returns to section 0, so any header ends the section before it.
                        token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();

                        if (ch == 91) {
                            token = "[";
                            section = 0;
                            fieldIndex = 0;
                        }

                        switch (section) {
                            case 0:
                                // The header is matched up to the underscore; the sub-loop reads
                                // its number up to ']'. Example: "[trigger_subtypes_tor_3]" sets
                                // torNumber to 3.
                                if (token.equals("[trigger_subtypes_tor_")) {
                                    String text = "";
                                    triggerTypes = null;
                                    ch = 32;

                                    // ch starts as a space, so the first pass only advances; the
                                    // loop stops with readPos on ']', which the outer increment
                                    // then steps over.
                                    while (ch != 93 && readPos < fileBytes.length) {
                                        if (ch != 32) {
                                            text = new StringBuffer(String.valueOf(text)).append((char) ch).toString();
                                        }

                                        readPos++;
                                        ch = fileBytes[readPos];
                                    }

                                    text.trim();

                                    try {
                                        torNumber = Integer.parseInt(text);
                                    } catch (Exception e) {
                                        torNumber = -1;
                                    }

                                    token = "";
                                    section = 14;
                                }

                                // The number of this header must equal the one from the preceding
                                // subtypes header. A mismatch is only printed; parsing goes on and
                                // the new Boat still gets torNumber.
                                if (token.equals("[triggers_tor_")) {
                                    String text = "";
                                    ch = 32;

                                    while (ch != 93 && readPos < fileBytes.length) {
                                        if (ch != 32) {
                                            text = new StringBuffer(String.valueOf(text)).append((char) ch).toString();
                                        }

                                        readPos++;
                                        ch = fileBytes[readPos];
                                    }

                                    text.trim();

                                    int torMarker;
                                    try {
                                        torMarker = Integer.parseInt(text);
                                    } catch (Exception e) {
                                        torMarker = -1;
                                    }

                                    if (torMarker != torNumber) {
                                        System.out.println(new StringBuffer(
                                                "\nFatal Error: tor-number missmatch!\nReceived: ")
                                                .append(torMarker).append("\tExpected: ").append(torNumber).toString());
                                    }

                                    token = "";
                                    section = 15;
                                }

                                // The spline object is reused when present and reset before new
                                // points arrive.
                                if (token.equals("[track_spline]")) {
                                    if (splineTrack == null) {
                                        splineTrack = new Spline();
                                    }

                                    splineTrack.reset();
                                    splinePoint = new int[3];
                                    token = "";
                                    section = 16;
                                }

                                if (token.equals("[starting_point]")) {
                                    token = "";
                                    section = 8;
                                    // Allocated at the header, so a file without [starting_point]
                                    // leaves startPoint as it was.
                                    startPoint = new int[4];
                                }

                                if (token.equals("[check_points]")) {
                                    token = "";
                                    section = 9;
                                }

                                if (token.equals("[graphics]")) {
                                    token = "";
                                    section = 5;
                                }
                                break;
                            case 5:
                                // Values end at ',' or ';'. The token then ends with that
                                // separator, which the substring removes; any other byte just
                                // keeps accumulating.
                                if (ch != 44 && ch != 59) {
                                    break;
                                }

                                String graphicsValue = token.substring(0, token.length() - 1);

                                // Field 0 opens a new five-int record; fields 1 to 4 fill its
                                // remaining slots from the end of the array.
                                switch (fieldIndex) {
                                    case 0:
                                        if (objectData == null) {
                                            objectData = new int[5];
                                        } else {
                                            int[] resized = new int[objectData.length + 5];
                                            System.arraycopy(objectData, 0, resized, 0, objectData.length);
                                            objectData = resized;
                                        }

                                        objectData[objectData.length - 5] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 1:
                                        objectData[objectData.length - 4] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 2:
                                        objectData[objectData.length - 3] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 3:
                                        objectData[objectData.length - 2] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 4:
                                        objectData[objectData.length - 1] = Integer.parseInt(graphicsValue);
                                        break;
                                }

                                fieldIndex++;

                                // ';' ends the record, so the next value starts a new record at
                                // field 0.
                                if (ch == 59) {
                                    fieldIndex = 0;
                                }

                                token = "";
                                break;
                            case 8:
                                if (ch != 44 && ch != 59) {
                                    break;
                                }

                                String startValue = token.substring(0, token.length() - 1);

                                switch (fieldIndex) {
                                    case 0:
                                        // Example: "2548,100,1548,90;" gives startPoint {500, 100,
                                        // -500, 270}.
                                        startPoint[0] = Integer.parseInt(startValue) - 2048;
                                        break;
                                    case 1:
                                        startPoint[1] = Integer.parseInt(startValue);
                                        break;
                                    case 2:
                                        startPoint[2] = Integer.parseInt(startValue) - 2048;
                                        break;
                                    case 3:
                                        startPoint[3] = Integer.parseInt(startValue) + 180;
                                        break;
                                }

                                fieldIndex++;

                                if (ch == 59) {
                                    fieldIndex = 0;
                                }

                                token = "";
                                break;
                            case 9:
                                if (ch != 44 && ch != 59) {
                                    break;
                                }

                                String checkpointValue = token.substring(0, token.length() - 1);

                                switch (fieldIndex) {
                                    case 0:
                                        if (checkPointPositions == null) {
                                            checkPointPositions = new int[2];
                                        } else {
                                            int[] resized = new int[checkPointPositions.length + 2];
                                            System.arraycopy(checkPointPositions, 0, resized, 0, checkPointPositions.length);
                                            checkPointPositions = resized;
                                        }

                                        // Values are cell numbers scaled to world units; example:
                                        // "3,5;" appends 12288 and 20480.
                                        checkPointPositions[checkPointPositions.length - 2] = Integer.parseInt(checkpointValue) * 4096;
                                        break;
                                    case 1:
                                        checkPointPositions[checkPointPositions.length - 1] = Integer.parseInt(checkpointValue) * 4096;
                                        break;
                                }

                                fieldIndex++;

                                if (ch == 59) {
                                    fieldIndex = 0;
                                }

                                token = "";
                                break;
                            case 14:
                                // Entered on the first non-whitespace byte after the header. The
                                // sub-loop reads that same byte again and consumes the whole list
                                // within this one outer pass.
                                String triggerBuffer = "";

                                // Sized by cellCount from the map parse and allocated only when
                                // null, so it is created once per track parse.
                                if (checkPointCells == null) {
                                    checkPointCells = new int[cellCount][];
                                }

                                // Words are separated by ';' with whitespace dropped. An unknown
                                // word adds no entry, so every later entry moves down by one
                                // index.
                                while ((ch = fileBytes[readPos]) != 91 && readPos < fileBytes.length) {
                                    if (ch != 59) {
                                        if (ch != 32 && ch != 13 && ch != 10) {
                                            triggerBuffer = new StringBuffer(String.valueOf(triggerBuffer)).append((char) ch).toString();
                                        }
                                    } else {
                                        triggerBuffer.trim();

                                        if (triggerBuffer.equalsIgnoreCase("good")) {
                                            addTriggerType(2);
                                        } else if (triggerBuffer.equalsIgnoreCase("ok")) {
                                            addTriggerType(1);
                                        } else if (triggerBuffer.equalsIgnoreCase("bad")) {
                                            addTriggerType(0);
                                        } else if (triggerBuffer.equalsIgnoreCase("perfect_r")) {
                                            perfectLeft = false;
                                            addTriggerType(3);
                                        } else if (triggerBuffer.equalsIgnoreCase("perfect_l")) {
                                            perfectLeft = true;
                                            addTriggerType(3);
                                        } else if (triggerBuffer.equalsIgnoreCase("extended_time")) {
                                            addTriggerType(4);
                                        }

                                        triggerBuffer = "";
                                    }

                                    readPos++;
                                }

                                // The loop stops with readPos on '['; stepping back one lets the
                                // outer increment land on '[' again, so the next pass reads it as
                                // a header.
                                readPos--;
                                break;
                            case 15:
                                // Each [triggers_tor_] section appends one Boat; the earlier ones
                                // are carried over through copy.
                                if (checkPoints == null) {
                                    checkPoints = new Boat[1];
                                    checkPoints[0] = new Boat(torNumber, perfectLeft);
                                } else {
                                    Boat[] resized = new Boat[checkPoints.length + 1];

                                    for (int j = 0; j < checkPoints.length; j++) {
                                        resized[j] = checkPoints[j].copy();
                                    }

                                    resized[checkPoints.length] = new Boat(torNumber, perfectLeft);
                                    checkPoints = resized;
                                }

                                String token2 = "";
                                // Seven values per record: trigger index, cell x, cell y and four
                                // coordinates.
                                int[] values = new int[7];
                                int lastX = 0;
                                int lastY = 0;
                                int valueIndex = 0;
                                ch = 32;

                                // ch starts as a space, so the first pass only advances; each
                                // later pass reads the byte at readPos and moves on, so the byte
                                // that opened the section is read first.
                                while (ch != 91 && readPos < fileBytes.length) {
                                    if (ch == 44 || ch == 59) {
                                        values[valueIndex++] = Integer.parseInt(token2);

                                        if (ch == 59) {
                                            lastX = values[1];
                                            lastY = values[2];
                                            // The four coordinates are shifted by 2048, the same
                                            // offset used for the start point and spline.
                                            values[3] -= 2048;
                                            values[4] -= 2048;
                                            values[5] -= 2048;
                                            values[6] -= 2048;
                                            // values[0] is a position in triggerTypes, not a code
                                            // itself.
                                            checkPoints[checkPoints.length - 1].addSegment(
                                                    triggerTypes[values[0]],
                                                    values[3],
                                                    values[4],
                                                    values[5],
                                                    values[6]
                                            );
                                            valueIndex = 0;
                                        }

                                        token2 = "";
                                    } else if (ch != 32 && ch != 10 && ch != 13) {
                                        token2 = new StringBuffer(String.valueOf(token2)).append((char) ch).toString();
                                    }

                                    ch = fileBytes[readPos++];
                                }

                                // The last record's cell goes into the Boat's y and speed fields;
                                // sortCheckPoints reads them as column and row.
                                checkPoints[checkPoints.length - 1].y = lastX;
                                checkPoints[checkPoints.length - 1].speed = lastY;
                                // The loop exits with readPos one past the '['. Going back two and
                                // letting the outer increment add one leaves readPos on the '['
                                // for the next pass.
                                readPos -= 2;
                                break;
                            case 16:
                                if (ch != 44 && ch != 59) {
                                    break;
                                }

                                String splineValue = token.substring(0, token.length() - 1);

                                switch (fieldIndex) {
                                    case 0:
                                        // Example: "2548,300,2048;" adds the point (500, 300, 0).
                                        splinePoint[0] = Integer.parseInt(splineValue) - 2048;
                                        break;
                                    case 1:
                                        splinePoint[1] = Integer.parseInt(splineValue);
                                        break;
                                    case 2:
                                        splinePoint[2] = Integer.parseInt(splineValue) - 2048;
                                        // The point is added only once its third coordinate has
                                        // arrived.
                                        splineTrack.addPoint(splinePoint[0], splinePoint[1], splinePoint[2]);
                                        break;
                                }

                                fieldIndex++;

                                if (ch == 59) {
                                    fieldIndex = 0;
                                }

                                token = "";
                        }
                }

                // Reached when readPos is on the last byte or beyond, even if a section is still
                // open.
                if (readPos >= fileBytes.length - 1) {
                    // objectData here holds the track file's own [graphics] records, because the
                    // map parse ended with resetParseState; record ix places start set ix.
                    if (startModelPaths != null) {
                        int lastX = 0;
                        int lastY = 0;
                        DrawableNode startModel = null;
                        DrawableNode finishModel = null;

                        for (int ix = 0; ix < startModelPaths.length; ix++) {
                            int modelId;
                            if ((modelId = MeshLoader.find(startModelPaths[ix])) != -1) {
                                // A start set with "ref" in its name is placed only while
                                // Game.pendingSwitch is true and becomes the finish model. Any
                                // other start set becomes the start model, and its cell is
                                // remembered; with several of either, the last one wins.
                                if (startFlags[ix]) {
                                    if (Game.pendingSwitch) {
                                        finishModel = MeshLoader.getMesh(modelId);
                                        ((DrawableNode) finishModel).translate(0, -objectData[ix * 5 + 3] * 1024, 0);
                                        ((DrawableNode) finishModel).translate(
                                                4096 * objectData[ix * 5 + 1],
                                                objectData[ix * 5 + 4],
                                                4096 * objectData[ix * 5 + 2]
                                        );
                                    }
                                } else {
                                    lastX = objectData[ix * 5 + 1];
                                    lastY = objectData[ix * 5 + 2];
                                    startModel = MeshLoader.getMesh(modelId);
                                    ((DrawableNode) startModel).translate(0, -objectData[ix * 5 + 3] * 1024, 0);
                                    ((DrawableNode) startModel).translate(
                                            4096 * objectData[ix * 5 + 1],
                                            objectData[ix * 5 + 4],
                                            4096 * objectData[ix * 5 + 2]
                                    );
                                }
                            }
                        }

                        // Hands both models and the start model's cell to the grid built by the
                        // map parse.
                        track.setFocus(startModel, finishModel, lastX, lastY);
                        // Cleared so the start sets are placed once per track parse.
                        startModelPaths = null;
                    }

                    resetParseState();

                    if (splineTrack != null) {
                        // Tangents are computed after every point has been added.
                        splineTrack.computeTangents();
                    }

                    System.gc();
                    return 0;
                }
            } catch (Exception e) {
                // unload and resetParseState leave fileBytes null, so the remaining passes fail
                // the same way and the chunk returns 0, which ends the caller's loop with the
                // level unloaded.
                unload();
                System.gc();
            }

            readPos++;
        }

        // After a normal pass the bytes still to read; the caller keeps calling while this is
        // above 0.
        if (fileBytes != null) {
            return fileBytes.length - readPos;
        }

        return 0;
    }

    /**
     * Reads the level file in one pass, not in chunks. [track] and [spline] give the file names
     * for the map and track parses, while the four speed and friction sections are parsed as
     * floats and their values are not kept.
     */
    public static void loadLevel(int levelId) {
        String trackName = "";
        String splineName = "";
        token = "";
        // 0 scans for a header; 1 to 6 read the value that follows it up to ';'.
        int parseState = 0;

        try {
            InputStream stream;
            // Example: level 3 reads "/data/level/3.lvl".
            fileBytes = readAll(stream = (resourceClass == null
                    ? (resourceClass = classForName("java.lang.Class"))
                    : resourceClass)
                    .getResourceAsStream(new StringBuffer("/data/level/").append(levelId).append(".lvl").toString()));
            stream.close();
            int index = 0;

            for (int i = 0; i < fileBytes.length; i++) {
                int ch;
                switch (ch = fileBytes[i]) {
                    case 9:
                    case 10:
                    case 13:
                    case 32:
                        break;
                    default:
                        switch (parseState) {
                            case 1:
                                // Value bytes collect until ';', which stores the name and returns
                                // to header scanning.
                                if (ch != 59) {
                                    token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();
                                    break;
                                }

                                trackName = token;
                                token = "";
                                parseState = 0;
                                break;
                            case 2:
                                if (ch != 59) {
                                    token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();
                                    break;
                                }

                                splineName = token;
                                token = "";
                                parseState = 0;
                                break;
                            case 3:
                                if (ch != 59) {
                                    token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();
                                    break;
                                }

                                // A value that is not a float is ignored and scanning goes on.
                                try {
                                    Float.parseFloat(token);
                                } catch (Exception e) {
                                }

                                token = "";
                                parseState = 0;
                                break;
                            case 4:
                                if (ch != 59) {
                                    token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();
                                    break;
                                }

                                try {
                                    Float.parseFloat(token);
                                } catch (Exception e) {
                                }

                                token = "";
                                parseState = 0;
                                break;
                            case 5:
                                if (ch != 59) {
                                    token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();
                                    break;
                                }

                                try {
                                    Float.parseFloat(token);
                                } catch (Exception e) {
                                }

                                token = "";
                                parseState = 0;
                                break;
                            case 6:
                                if (ch != 59) {
                                    token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();
                                    break;
                                }

                                try {
                                    Float.parseFloat(token);
                                } catch (Exception e) {
                                }

                                token = "";
                                parseState = 0;
                                break;
                            default:
                                token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();

                                // '[' restarts the token, so any text between sections is dropped.
                                if (ch == 91) {
                                    token = "[";
                                    break;
                                }

                                // ']' completes a header; an unknown header only clears the token
                                // and scanning stays in state 0.
                                if (ch == 93) {
                                    if (token.equals("[track]")) {
                                        parseState = 1;
                                    } else if (token.equals("[spline]")) {
                                        parseState = 2;
                                    } else if (token.equals("[inc_speed_max]")) {
                                        parseState = 3;
                                    } else if (token.equals("[normal_speed_max]")) {
                                        parseState = 4;
                                    } else if (token.equals("[turbo_speed_add]")) {
                                        parseState = 5;
                                    } else if (token.equals("[friction]")) {
                                        parseState = 6;
                                    }

                                    token = "";
                                }
                                break;
                        }
                }
            }
        } catch (Exception error) {
        }

        // The map is parsed first because the track parse needs cellCount, the tile grid and the
        // start sets that the map parse leaves behind.
        loadMap(new StringBuffer("/data/level/").append(trackName).toString());
        parseTrackFile(new StringBuffer("/data/level/").append(splineName).toString());
    }

    public static void loadMap(String resourcePath) {
        // readPos 0 makes the first chunk unload the previous map and read the file.
        readPos = 0;

        while (parseMapChunk(resourcePath) > 0);
    }

    // Reads at most 100 bytes per call; returns the number of bytes left, 0 when done.
    private static int parseMapChunk(String resourcePath) {
        // Each pass handles the byte at readPos and then steps past it.
        for (int i = 0; i < 100; i++) {
            try {
                switch (readPos) {
                    case 0:
                        // The per-map tables are built by appending, so the previous map's data
                        // has to be dropped first.
                        unload();
                        InputStream mapStream;
                        fileBytes = readAll(mapStream = (resourceClass == null
                                ? (resourceClass = classForName("java.lang.Class"))
                                : resourceClass)
                                .getResourceAsStream(resourcePath));
                        mapStream.close();
                        // All record state starts clear; the collisions fields use -1 as "not yet
                        // read".
                        objectType = 0;
                        cellX = 0;
                        cellY = 0;
                        vertX = 0;
                        vertY = 0;
                        vertZ = 0;
                        camX = 0;
                        camY = 0;
                        camZ = 0;
                        shapeKind = 0;
                        collisionParams = null;
                        collisionX = -1;
                        collisionY = -1;
                        collisionSet = -1;
                        section = 0;
                        fieldIndex = 0;
                        token = "";
                        break;
                }

                int ch;
                // "break parse" keeps the token; a plain break out of a section clears it
                parse:
                switch (ch = fileBytes[readPos]) {
                    case 9:
                    case 10:
                    case 13:
                    case 32:
                        break;
                    default:
                        token = new StringBuffer(String.valueOf(token)).append((char) ch).toString();

                        // As in the track parser, '[' throws away the token and leaves any open
                        // section.
                        if (ch == 91) {
                            token = "[";
                            section = 0;
                            fieldIndex = 0;
                        }

                        switch (section) {
                            case 0:
                                if (token.equals("[map_size]")) {
                                    token = "";
                                    section = 1;
                                }

                                if (token.equals("[sky]")) {
                                    token = "";
                                    section = 2;
                                }

                                if (token.equals("[textures]")) {
                                    token = "";
                                    section = 3;
                                }

                                // The per-set flags restart at each [graphic_sets] header;
                                // startModelPaths is not reset here.
                                if (token.equals("[graphic_sets]")) {
                                    token = "";
                                    section = 4;
                                    refFlags = null;
                                    startMarks = null;
                                    startFlags = null;
                                }

                                if (token.equals("[graphics]")) {
                                    token = "";
                                    section = 5;
                                }

                                // Each [collision_set] header appends an empty row, and every
                                // following shape record is added to that last row.
                                if (token.equals("[collision_set]")) {
                                    token = "";
                                    section = 6;
                                    if (collisionSets == null) {
                                        collisionSets = new ActionCallback[1][];
                                        collisionSets[0] = null;
                                    } else {
                                        ActionCallback[][] resized = new ActionCallback[collisionSets.length + 1][];
                                        System.arraycopy(collisionSets, 0, resized, 0, collisionSets.length);
                                        resized[collisionSets.length] = null;
                                        collisionSets = resized;
                                    }
                                }

                                // Needs [map_size] first. Every cell defaults to a new final row
                                // holding one floor constraint from -2048 to 2048; explicit
                                // records override it. Example: after three collision sets, the
                                // default index is 3. collisionSets must already exist, so
                                // [collision_set] sections come before [collisions].
                                if (token.equals("[collisions]")) {
                                    token = "";
                                    section = 7;

                                    if (gridSize != null) {
                                        collisionIndex = new int[gridSize[0] * gridSize[1]];

                                        for (int idx = 0; idx < collisionIndex.length; idx++) {
                                            collisionIndex[idx] = collisionSets.length;
                                        }

                                        ActionCallback[][] resized = new ActionCallback[collisionSets.length + 1][];
                                        System.arraycopy(collisionSets, 0, resized, 0, collisionSets.length);
                                        resized[collisionSets.length] = new ActionCallback[1];
                                        resized[collisionSets.length][0] = new FloorConstraint(
                                                -2048.0F,
                                                2048.0F,
                                                -2048.0F,
                                                2048.0F,
                                                0.0F
                                        );
                                        collisionSets = resized;
                                    }
                                }

                                // Needs [map_size] first, since every per-cell camera array is
                                // sized width * height.
                                if (token.equals("[cameras]")) {
                                    scene = Camera.create(Game.screenWidth, Game.screenHeight, 768, 5, 8192);
                                    sceneGraph = new Scene3D();
                                    sceneGraph.addNode(scene);
                                    cameras = new Switchable[4];
                                    cellPositions = new Vector3D[gridSize[0] * gridSize[1]];
                                    cellLookAts = new Vector3D[gridSize[0] * gridSize[1]];
                                    cellTypes = new byte[gridSize[0] * gridSize[1]];
                                    Camera.create(Game.screenWidth, Game.screenHeight, 768, 5, 8192);

                                    for (int idx = 0; idx < cellTypes.length; idx++) {
                                        // 2 marks a cell with no camera record; it selects
                                        // cameras[2].
                                        cellTypes[idx] = 2;
                                    }

                                    token = "";
                                    section = 10;
                                }
                                break parse;
                            case 1:
                                // Example: "8,6;" gives gridSize {8, 6} and cellCount 48.
                                if (ch == 44) {
                                    gridSize = new int[2];
                                    gridSize[0] = Integer.parseInt(token.substring(0, token.length() - 1));
                                    token = "";
                                }

                                if (ch == 59) {
                                    gridSize[1] = Integer.parseInt(token.substring(0, token.length() - 1));
                                    token = "";
                                    cellCount = gridSize[0] * gridSize[1];
                                }
                                break parse;
                            case 2:
                                if (ch == 44) {
                                    // The text before ',' is the sky mesh and the text before ';'
                                    // is the sky texture.
                                    skyboxPaths = new String[2];
                                    skyboxPaths[0] = new StringBuffer(String.valueOf(Main.AppRoot.meshPath))
                                            .append(token.substring(0, token.length() - 1)).toString();
                                    token = "";
                                }

                                if (ch == 59) {
                                    skyboxPaths[1] = new StringBuffer(String.valueOf(Main.AppRoot.texturePath))
                                            .append(token.substring(0, token.length() - 1)).toString();
                                    // A plain break here lets the shared line after the switch
                                    // clear the token once the record ends.
                                    break;
                                }
                                break parse;
                            case 3:
                                // Each ';' appends one texture path with the texture root prefix.
                                if (ch == 59) {
                                    String texturePath = new StringBuffer(String.valueOf(Main.AppRoot.texturePath))
                                            .append(token.substring(0, token.length() - 1)).toString();

                                    if (texturePaths == null) {
                                        texturePaths = new String[1];
                                        texturePaths[0] = texturePath;
                                    } else {
                                        String[] resized = new String[texturePaths.length + 1];
                                        System.arraycopy(texturePaths, 0, resized, 0, texturePaths.length);
                                        resized[texturePaths.length] = texturePath;
                                        texturePaths = resized;
                                    }

                                    token = "";
                                }
                                break parse;
                            case 4:
                                if (ch != 44 && ch != 59) {
                                    break parse;
                                }

                                String graphicsSet = token.substring(0, token.length() - 1);

                                // Field 0 is the set name, field 1 a flag, and every later value
                                // is a level number.
                                switch (fieldIndex) {
                                    case 0:
                                        if (refFlags == null) {
                                            refFlags = new boolean[1];
                                            startMarks = new boolean[1];
                                        } else {
                                            boolean[] resizedRef = new boolean[refFlags.length + 1];
                                            System.arraycopy(refFlags, 0, resizedRef, 0, refFlags.length);
                                            refFlags = resizedRef;
                                            boolean[] resizedStart = new boolean[startMarks.length + 1];
                                            System.arraycopy(startMarks, 0, resizedStart, 0, startMarks.length);
                                            startMarks = resizedStart;
                                        }

                                        // Sets with "ref" in their name go into cellModelsB
                                        // instead of cellModels.
                                        if (graphicsSet.indexOf("ref") != -1) {
                                            refFlags[refFlags.length - 1] = true;
                                        } else {
                                            refFlags[refFlags.length - 1] = false;
                                        }

                                        if (modelPaths == null) {
                                            modelPaths = new String[1];
                                            modelPaths[0] = new StringBuffer(String.valueOf(Main.AppRoot.meshPath))
                                                    .append(graphicsSet).toString();
                                        } else {
                                            String[] resizedModels = new String[modelPaths.length + 1];
                                            System.arraycopy(modelPaths, 0, resizedModels, 0, modelPaths.length);
                                            resizedModels[modelPaths.length] = new StringBuffer(String.valueOf(Main.AppRoot.meshPath))
                                                    .append(graphicsSet).toString();
                                            modelPaths = resizedModels;
                                        }

                                        // Start sets are collected separately with their ref flag,
                                        // for placement at the end of the track parse.
                                        if (graphicsSet.startsWith("start")) {
                                            startMarks[startMarks.length - 1] = true;
                                            if (startModelPaths == null) {
                                                startModelPaths = new String[1];
                                                startModelPaths[0] = new StringBuffer(String.valueOf(Main.AppRoot.meshPath))
                                                        .append(graphicsSet).toString();
                                                startFlags = new boolean[1];
                                                startFlags[0] = refFlags[refFlags.length - 1];
                                            } else {
                                                String[] resizedStartModels = new String[startModelPaths.length + 1];
                                                System.arraycopy(startModelPaths, 0, resizedStartModels, 0, startModelPaths.length);
                                                resizedStartModels[startModelPaths.length] = new StringBuffer(String.valueOf(Main.AppRoot.meshPath))
                                                        .append(graphicsSet).toString();
                                                startModelPaths = resizedStartModels;
                                                boolean[] resizedStartFlags = new boolean[startFlags.length + 1];
                                                System.arraycopy(startFlags, 0, resizedStartFlags, 0, startFlags.length);
                                                resizedStartFlags[startFlags.length] = refFlags[refFlags.length - 1];
                                                startFlags = resizedStartFlags;
                                            }
                                        } else {
                                            startMarks[startMarks.length - 1] = false;
                                        }

                                        fieldIndex++;
                                        break;
                                    case 1:
                                        // Any nonzero number counts as true.
                                        if (flags == null) {
                                            flags = new boolean[1];
                                            int value;
                                            if ((value = Integer.parseInt(graphicsSet)) == 0) {
                                                flags[0] = false;
                                            } else {
                                                flags[0] = true;
                                            }
                                        } else {
                                            boolean[] resized = new boolean[flags.length + 1];
                                            System.arraycopy(flags, 0, resized, 0, flags.length);
                                            int value;
                                            if ((value = Integer.parseInt(graphicsSet)) == 0) {
                                                resized[flags.length] = false;
                                            } else {
                                                resized[flags.length] = true;
                                            }
                                            flags = resized;
                                        }

                                        fieldIndex++;
                                        break;
                                    case 2:
                                        // fieldIndex is not advanced here, so every later value of
                                        // the record lands in this case. The first value opens a
                                        // new row while there are fewer rows than sets, and the
                                        // rest append to that row. Example: "a,1,4,5;" sets flag
                                        // true and adds the row {4, 5}.
                                        if (modelLevels == null) {
                                            modelLevels = new int[1][1];
                                            modelLevels[0][0] = Integer.parseInt(graphicsSet);
                                        } else if (modelPaths != null && modelLevels.length < modelPaths.length
                                                || startModelPaths != null && modelLevels.length < startModelPaths.length) {
                                            int[][] resized = new int[modelLevels.length + 1][];
                                            System.arraycopy(modelLevels, 0, resized, 0, modelLevels.length);
                                            resized[modelLevels.length] = new int[1];
                                            resized[modelLevels.length][0] = Integer.parseInt(graphicsSet);
                                            modelLevels = resized;
                                        } else {
                                            int[] resizedLevels = new int[modelLevels[modelLevels.length - 1].length + 1];
                                            System.arraycopy(modelLevels[modelLevels.length - 1], 0, resizedLevels, 0, modelLevels[modelLevels.length - 1].length);
                                            resizedLevels[modelLevels[modelLevels.length - 1].length] = Integer.parseInt(graphicsSet);
                                            modelLevels[modelLevels.length - 1] = resizedLevels;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                if (ch == 59) {
                                    fieldIndex = 0;
                                }

                                token = "";
                                break parse;
                            case 5:
                                if (ch != 44 && ch != 59) {
                                    break parse;
                                }

                                String graphicsValue = token.substring(0, token.length() - 1);

                                switch (fieldIndex) {
                                    case 0:
                                        // Same five-int layout as the track file's [graphics].
                                        // Example: "2,3,1,0,100;" places set 2 in cell (3, 1).
                                        if (objectData == null) {
                                            objectData = new int[5];
                                        } else {
                                            int[] resized = new int[objectData.length + 5];
                                            System.arraycopy(objectData, 0, resized, 0, objectData.length);
                                            objectData = resized;
                                        }

                                        objectData[objectData.length - 5] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 1:
                                        objectData[objectData.length - 4] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 2:
                                        objectData[objectData.length - 3] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 3:
                                        objectData[objectData.length - 2] = Integer.parseInt(graphicsValue);
                                        break;
                                    case 4:
                                        objectData[objectData.length - 1] = Integer.parseInt(graphicsValue);
                                        break;
                                }

                                fieldIndex++;

                                if (ch == 59) {
                                    fieldIndex = 0;
                                }

                                token = "";
                                break parse;
                            case 6:
                                if (ch != 44 && ch != 59) {
                                    break parse;
                                }

                                String collisionValue = token.substring(0, token.length() - 1);

                                switch (fieldIndex) {
                                    case 0:
                                        // The first value picks the shape; fieldIndex then stays
                                        // at 1, so all later values append to collisionParams.
                                        shapeKind = Integer.parseInt(collisionValue);
                                        fieldIndex++;
                                        break;
                                    case 1:
                                        if (collisionParams == null) {
                                            collisionParams = new int[1];
                                            collisionParams[0] = Integer.parseInt(collisionValue);
                                        } else {
                                            int[] resized = new int[collisionParams.length + 1];
                                            System.arraycopy(collisionParams, 0, resized, 0, collisionParams.length);
                                            resized[collisionParams.length] = Integer.parseInt(collisionValue);
                                            collisionParams = resized;
                                        }
                                    default:
                                        break;
                                }

                                // At ';' the current row grows by one slot, which is then filled
                                // according to shapeKind.
                                if (ch == 59) {
                                    if (collisionSets[collisionSets.length - 1] == null) {
                                        collisionSets[collisionSets.length - 1] = new ActionCallback[1];
                                    } else {
                                        ActionCallback[] resized = new ActionCallback[collisionSets[collisionSets.length - 1].length + 1];
                                        System.arraycopy(collisionSets[collisionSets.length - 1], 0, resized, 0, collisionSets[collisionSets.length - 1].length);
                                        collisionSets[collisionSets.length - 1] = resized;
                                    }

                                    // Each shape needs an exact number of values: 4 for kinds 1 to
                                    // 9, 7 for 10 and 11, 5 for 12 and 6 for 13 to 16. Any other
                                    // count, or an unknown kind, leaves the new slot null.
                                    switch (shapeKind) {
                                        case 1:
                                            if (collisionParams.length == 4) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new BoxConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3]);
                                            }
                                            break;
                                        case 2:
                                            if (collisionParams.length == 4) {
                                                // Kinds 2 to 5 build the same clamp with the short
                                                // argument 2, 3, 0 and 1.
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new ClampConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 2);
                                            }
                                            break;
                                        case 3:
                                            if (collisionParams.length == 4) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new ClampConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 3);
                                            }
                                            break;
                                        case 4:
                                            if (collisionParams.length == 4) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new ClampConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 0);
                                            }
                                            break;
                                        case 5:
                                            if (collisionParams.length == 4) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new ClampConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 1);
                                            }
                                            break;
                                        case 6:
                                            if (collisionParams.length == 4) {
                                                // Kinds 6 to 9 build the same line collider with the
                                                // short argument 0, 2, 3 and 1.
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new LineCollider(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 0);
                                            }
                                            break;
                                        case 7:
                                            if (collisionParams.length == 4) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new LineCollider(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 2);
                                            }
                                            break;
                                        case 8:
                                            if (collisionParams.length == 4) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new LineCollider(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 3);
                                            }
                                            break;
                                        case 9:
                                            if (collisionParams.length == 4) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new LineCollider(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], (short) 1);
                                            }
                                            break;
                                        case 10:
                                            if (collisionParams.length == 7) {
                                                // The seventh value is passed fifth, ahead of values
                                                // 5 and 6; kind 10 passes true and kind 11 passes
                                                // false.
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new CircleCollider(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], collisionParams[6], collisionParams[4], collisionParams[5], true);
                                            }
                                            break;
                                        case 11:
                                            if (collisionParams.length == 7) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new CircleCollider(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], collisionParams[6], collisionParams[4], collisionParams[5], false);
                                            }
                                            break;
                                        case 12:
                                            if (collisionParams.length == 5) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new FloorConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], collisionParams[4]);
                                            }
                                            break;
                                        case 13:
                                            if (collisionParams.length == 6) {
                                                // Kinds 13 to 16 pass the same first four values and
                                                // differ only in where values 5 and 6 appear among
                                                // the later arguments.
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new PlaneConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], collisionParams[0], collisionParams[4], collisionParams[3], collisionParams[0], collisionParams[5], collisionParams[2], collisionParams[1], collisionParams[5], collisionParams[2]);
                                            }
                                            break;
                                        case 14:
                                            if (collisionParams.length == 6) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new PlaneConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], collisionParams[0], collisionParams[5], collisionParams[3], collisionParams[0], collisionParams[4], collisionParams[2], collisionParams[1], collisionParams[4], collisionParams[2]);
                                            }
                                            break;
                                        case 15:
                                            if (collisionParams.length == 6) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new PlaneConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], collisionParams[0], collisionParams[5], collisionParams[3], collisionParams[0], collisionParams[5], collisionParams[2], collisionParams[1], collisionParams[4], collisionParams[2]);
                                            }
                                            break;
                                        case 16:
                                            if (collisionParams.length == 6) {
                                                collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new PlaneConstraint(collisionParams[0], collisionParams[1], collisionParams[2], collisionParams[3], collisionParams[0], collisionParams[4], collisionParams[3], collisionParams[0], collisionParams[4], collisionParams[2], collisionParams[1], collisionParams[5], collisionParams[2]);
                                            }
                                            break;
                                    }

                                    // Clears the record so the next shape starts empty.
                                    shapeKind = 0;
                                    collisionParams = null;
                                    fieldIndex = 0;
                                }

                                token = "";
                                break parse;
                            case 7:
                                if (ch != 44 && ch != 59) {
                                    break parse;
                                }

                                String collisionValue2 = token.substring(0, token.length() - 1);

                                switch (fieldIndex) {
                                    case 0:
                                        // Fields are the set index, then cell x and cell y.
                                        collisionSet = Integer.parseInt(collisionValue2);
                                        break;
                                    case 1:
                                        collisionX = Integer.parseInt(collisionValue2);
                                        break;
                                    case 2:
                                        collisionY = Integer.parseInt(collisionValue2);
                                        break;
                                }

                                fieldIndex++;

                                if (ch == 59) {
                                    // A negative set keeps the default floor row. Example: set 2
                                    // at (3, 1) on a grid 8 wide is stored at cell 11.
                                    if (collisionSet >= 0) {
                                        collisionIndex[collisionX + collisionY * gridSize[0]] = collisionSet;
                                    }

                                    fieldIndex = 0;
                                    collisionY = -1;
                                    collisionX = -1;
                                    collisionSet = -1;
                                }

                                token = "";
                                break parse;
                            case 10:
                                if (ch != 44 && ch != 59) {
                                    break parse;
                                }

                                String cameraValue = token.substring(0, token.length() - 1);

                                // Fields 0 to 5 are type, cell x, cell y and a point with x and z
                                // shifted by 2048; fields 6 to 8 are a second point shifted the
                                // same way.
                                switch (fieldIndex) {
                                    case 0:
                                        objectType = Integer.parseInt(cameraValue);
                                        break;
                                    case 1:
                                        cellX = Integer.parseInt(cameraValue);
                                        break;
                                    case 2:
                                        cellY = Integer.parseInt(cameraValue);
                                        break;
                                    case 3:
                                        vertX = Integer.parseInt(cameraValue) - 2048;
                                        break;
                                    case 4:
                                        vertY = Integer.parseInt(cameraValue);
                                        break;
                                    case 5:
                                        int cellIndex = cellX + cellY * gridSize[0];
                                        vertZ = Integer.parseInt(cameraValue) - 2048;

                                        // Type 3 stores only a look-at point and marks the cell 0.
                                        if (objectType == 3) {
                                            if (cellLookAts[cellIndex] == null) {
                                                cellLookAts[cellIndex] = new Vector3D(vertX, vertY, vertZ);
                                            } else {
                                                cellLookAts[cellIndex].setComponents(vertX, vertY, vertZ);
                                            }

                                            cellTypes[cellIndex] = 0;
                                        }

                                        // Type 5 undoes the 2048 shift and negates y; example: raw
                                        // x 3000 becomes vertX 952 and is stored as 3000 again.
                                        // The cell is marked 1.
                                        if (objectType == 5) {
                                            if (cellPositions[cellIndex] == null) {
                                                cellPositions[cellIndex] = new Vector3D(vertX + 2048, -vertY, vertZ + 2048);
                                            } else {
                                                cellPositions[cellIndex].setComponents((int) (vertX + 2048.0F), -vertY, (int) (vertZ + 2048.0F));
                                            }

                                            // The position is passed through normalize into
                                            // itself, while the look-at keeps the unscaled point.
                                            cellPositions[cellIndex].normalize(cellPositions[cellIndex]);

                                            if (cellLookAts[cellIndex] == null) {
                                                cellLookAts[cellIndex] = new Vector3D((int) (vertX + 2048.0F), -vertY, (int) (vertZ + 2048.0F));
                                            } else {
                                                cellLookAts[cellIndex].setComponents((int) (vertX + 2048.0F), -vertY, (int) (vertZ + 2048.0F));
                                            }

                                            cellTypes[cellIndex] = 1;
                                        }
                                        break;
                                    case 6:
                                        camX = Integer.parseInt(cameraValue) - 2048;
                                        break;
                                    case 7:
                                        camY = Integer.parseInt(cameraValue);
                                        break;
                                    case 8:
                                        camZ = Integer.parseInt(cameraValue) - 2048;

                                        // Type 4 needs the second point, so it is handled only
                                        // when field 8 arrives; the cell is marked 3.
                                        if (objectType == 4) {
                                            int cellIndex2 = cellX + cellY * gridSize[0];

                                            if (cellPositions[cellIndex2] == null) {
                                                cellPositions[cellIndex2] = new Vector3D(camX, camY, camZ);
                                            } else {
                                                cellPositions[cellIndex2].setComponents(camX, camY, camZ);
                                            }

                                            if (cellLookAts[cellIndex2] == null) {
                                                cellLookAts[cellIndex2] = new Vector3D(vertX, vertY, vertZ);
                                            } else {
                                                cellLookAts[cellIndex2].setComponents(vertX, vertY, vertZ);
                                            }

                                            // The single shared node ends up at the last type-4
                                            // position read.
                                            if (splineCamera == null) {
                                                splineCamera = new ContainerNode();
                                            }

                                            splineCamera.setTranslation(cellPositions[cellIndex2]);
                                            cellTypes[cellIndex2] = 3;
                                        }
                                        break;
                                }

                                fieldIndex++;

                                if (ch == 59) {
                                    fieldIndex = 0;
                                }
                                break;
                            default:
                                break parse;
                        }

                        token = "";
                }

                // Reached when readPos is on the last byte or beyond.
                if (readPos >= fileBytes.length - 1) {
                    int startCell = 0;
                    cellModels = new SceneNode[gridSize[0] * gridSize[1]];

                    if (Game.pendingSwitch) {
                        cellModelsB = new SceneNode[gridSize[0] * gridSize[1]];
                    }

                    // Both arrays are emptied before meshes are placed cell by cell.
                    for (int idx = 0; idx < cellModels.length; idx++) {
                        cellModels[idx] = null;

                        if (Game.pendingSwitch) {
                            cellModelsB[idx] = null;
                        }
                    }

                    for (int idx = 0; idx < cellModels.length; idx++) {
                        for (int objectIndex = 0; objectIndex < objectData.length; objectIndex += 5) {
                            // A record is placed in the cell it names; start sets are skipped here
                            // because the track parse places them.
                            if (idx == objectData[objectIndex + 1] + objectData[objectIndex + 2] * gridSize[0] && !startMarks[objectData[objectIndex]]) {
                                int modelId;

                                // Ref sets are placed only while Game.pendingSwitch is true, and
                                // into cellModelsB.
                                if (refFlags[objectData[objectIndex]]) {
                                    if (Game.pendingSwitch) {
                                        modelId = MeshLoader.find(modelPaths[objectData[objectIndex]]);

                                        if (cellModelsB[idx] == null && modelId != -1) {
                                            cellModelsB[idx] = MeshLoader.getMesh(modelId);
                                            ((DrawableNode) cellModelsB[idx]).translate(0, -objectData[objectIndex + 3] * 1024, 0);
                                            ((DrawableNode) cellModelsB[idx]).translate(
                                                    4096 * objectData[objectIndex + 1],
                                                    objectData[objectIndex + 4],
                                                    4096 * objectData[objectIndex + 2]
                                            );
                                        } else if (modelId != -1) {
                                            // A second mesh for the same cell replaces the node
                                            // with a ContainerNode holding the earlier node and
                                            // the new mesh, so three or more meshes nest
                                            // containers.
                                            SceneNode existing;
                                            existing = cellModelsB[idx];
                                            cellModelsB[idx] = new ContainerNode();
                                            ((ContainerNode) cellModelsB[idx]).addChild(existing);
                                            DrawableNode figure;
                                            (figure = MeshLoader.getMesh(modelId)).translate(0, -objectData[objectIndex + 3] * 1024, 0);
                                            figure.translate(
                                                    4096 * objectData[objectIndex + 1],
                                                    objectData[objectIndex + 4],
                                                    4096 * objectData[objectIndex + 2]
                                            );
                                            ((ContainerNode) cellModelsB[idx]).addChild(figure);
                                        }
                                    }

                                    Game.soundsLoaded = Game.pendingSwitch;
                                } else {
                                    modelId = MeshLoader.find(modelPaths[objectData[objectIndex]]);

                                    if (cellModels[idx] == null && modelId != -1) {
                                        cellModels[idx] = MeshLoader.getMesh(modelId);
                                        ((DrawableNode) cellModels[idx]).translate(0, -objectData[objectIndex + 3] * 1024, 0);
                                        ((DrawableNode) cellModels[idx]).translate(
                                                4096 * objectData[objectIndex + 1],
                                                objectData[objectIndex + 4],
                                                4096 * objectData[objectIndex + 2]
                                        );
                                    } else if (modelId != -1) {
                                        SceneNode existing;
                                        existing = cellModels[idx];
                                        cellModels[idx] = new ContainerNode();
                                        ((ContainerNode) cellModels[idx]).addChild(existing);
                                        DrawableNode figure;
                                        (figure = MeshLoader.getMesh(modelId)).translate(0, -objectData[objectIndex + 3] * 1024, 0);
                                        figure.translate(
                                                4096 * objectData[objectIndex + 1],
                                                objectData[objectIndex + 4],
                                                4096 * objectData[objectIndex + 2]
                                        );
                                        ((ContainerNode) cellModels[idx]).addChild(figure);
                                    }
                                }
                            }
                        }
                    }

                    // cellModelsB is null when Game.pendingSwitch is false.
                    track = new TileGrid(
                            cellModels,
                            cellModelsB,
                            collisionIndex,
                            collisionSets,
                            gridSize[0],
                            gridSize[1]
                    );
                    // A missing sky mesh is only printed and leaves skybox null.
                    int skyboxId = MeshLoader.find(skyboxPaths[0]);

                    if (skyboxId != -1) {
                        skybox = MeshLoader.getMesh(skyboxId);
                    } else {
                        System.out.println(new StringBuffer("Error loading Skybox: ").append(skyboxPaths[0]).toString());
                    }

                    // Parse buffers are dropped; the grid, collision tables and camera data stay.
                    resetParseState();

                    if (splineTrack != null) {
                        splineTrack.computeTangents();
                    }

                    System.gc();
                    return 0;
                }
            } catch (Exception e) {
                // As in the track parser, a failure unloads everything and the remaining passes
                // end the load.
                unload();
                System.gc();
            }

            readPos++;
        }

        if (fileBytes != null) {
            return fileBytes.length - readPos;
        }

        return 0;
    }

    /**
     * Needs a finished track parse, which supplies checkPoints and checkPointCells, and a loaded
     * map for gridSize. It sorts the checkpoints by x, records each one's index in its cell, then
     * builds every Boat.
     */
    public static void sortCheckPoints() {
        tmpPos = new Vector3D();
        Boat tmpCheckPoint = null;

        // Bubble sort by x, ascending. Example: x values 3, 1, 2 become 1, 3, 2 after the first
        // pass and 1, 2, 3 after the second.
        for (int i = 1; i < checkPoints.length; i++) {
            for (int j = checkPoints.length - 1; j >= i; j--) {
                if (checkPoints[j].x < checkPoints[j - 1].x) {
                    if (tmpCheckPoint == null) {
                        // Contents are swapped through one scratch Boat, so the array keeps the
                        // same Boat objects and only their data moves.
                        tmpCheckPoint = checkPoints[j].copy();
                    } else {
                        tmpCheckPoint.copyFrom(checkPoints[j]);
                    }

                    checkPoints[j].copyFrom(checkPoints[j - 1]);
                    checkPoints[j - 1].copyFrom(tmpCheckPoint);
                }
            }
        }

        for (int i = 0; i < checkPoints.length; i++) {
            // Column is y and row is speed, as stored by the track parser.
            int cellIndex = checkPoints[i].y + checkPoints[i].speed * gridSize[0];

            if (checkPointCells[cellIndex] == null) {
                checkPointCells[cellIndex] = new int[1];
                checkPointCells[cellIndex][0] = i;
            } else {
                int[] resized = new int[checkPointCells[cellIndex].length + 1];
                System.arraycopy(checkPointCells[cellIndex], 0, resized, 0, checkPointCells[cellIndex].length);
                resized[checkPointCells[cellIndex].length] = i;
                checkPointCells[cellIndex] = resized;
            }
        }

        // build runs only after sorting, so each Boat is built from its final data.
        for (int i = 0; i < checkPoints.length; i++) {
            checkPoints[i].build();
        }
    }

    public static void render(Camera renderCamera, SceneUpdater renderer, Vector3D playerPosition, boolean showDriver) {
        // The checkpoint tables are passed along so the grid can draw the checkpoints by cell.
        track.render(renderCamera, renderer, checkPointCells, checkPoints, playerPosition, showDriver);
    }

    public static void render(Camera renderCamera, SceneUpdater renderer) {
        track.render(renderCamera, renderer, checkPointCells, checkPoints, false);
    }

    /**
     * Builds one camera per cell type that occurs, aimed at model, and disables each until
     * cameraAt or selectCheckPointView enables one. It needs the [cameras] tables.
     */
    public static void addModel(SceneNode model) {
        if (tmpPos == null) {
            tmpPos = new Vector3D();
        }

        // Marks which of the four camera slots have been built, so the scan can stop early.
        boolean[] cameSetupDone = new boolean[]{false, false, false, false};

        for (int i = 0; i < cellTypes.length; i++) {
            switch (cellTypes[i]) {
                case 0:
                    // Each cell of a type replaces the camera built before it, so the last such
                    // cell scanned wins.
                    cameras[0] = new ChaseCamera(model, scene);
                    cameras[0].setEnabled(false);
                    sceneGraph.setCamera(cameras[0]);
                    cameSetupDone[0] = true;
                    break;
                case 1:
                    // The rig uses this cell's position vector.
                    cameras[1] = new CameraRig(model, scene, cellPositions[i]);
                    cameras[1].setEnabled(false);
                    sceneGraph.setCamera(cameras[1]);
                    cameSetupDone[1] = true;
                    break;
                case 3:
                    // This camera follows the shared splineCamera node, not the model.
                    cameras[3] = new ChaseCamera(splineCamera, scene);
                    cameras[3].setEnabled(false);
                    sceneGraph.setCamera(cameras[3]);
                    cameSetupDone[3] = true;
                    break;
                default:
                    // Type 2 cells get a rig at a fixed offset rather than a per-cell position.
                    cameras[2] = new CameraRig(model, scene, new Vector3D(550, 250, 80));
                    cameras[2].setEnabled(false);
                    sceneGraph.setCamera(cameras[2]);
                    cameSetupDone[2] = true;
            }

            // Stops as soon as all four slots exist; if some type never occurs, every cell is
            // scanned.
            if (cameSetupDone[0] && cameSetupDone[1] && cameSetupDone[3] && cameSetupDone[2]) {
                return;
            }
        }
    }

    /**
     * Shows the view of the checkPointNumber-th type-3 cell in grid order and returns the scene
     * camera, or null when there are fewer such cells. Example: type-3 cells at 4, 9 and 15 with
     * checkPointNumber 1 select cell 9.
     */
    public static Camera selectCheckPointView(int checkPointNumber) {
        try {
            // Any exception while disabling, as when cameras has not been created, is ignored.
            for (int i = 0; i < cameras.length; i++) {
                if (cameras[i] != null) {
                    cameras[i].setEnabled(false);
                }
            }
        } catch (Exception error) {
        }

        int checkPointIndex = 0;

        for (int i = 0; i < cellLookAts.length; i++) {
            if (cellTypes[i] == 3) {
                if (checkPointIndex == checkPointNumber) {
                    // The scene camera goes to the cell's look-at point and splineCamera to its
                    // position before cameras[3] is enabled.
                    scene.setTranslation(cellLookAts[i]);
                    splineCamera.setTranslation(cellPositions[i]);
                    cameras[cellTypes[i]].setEnabled(true);
                    sceneGraph.setActive(false);
                    return scene;
                }

                checkPointIndex++;
            }
        }

        return null;
    }

    /**
     * Chooses the camera set up for the cell under a world position, enables it and returns the
     * scene camera.
     */
    public static Camera cameraAt(int worldX, int worldZ) {
        // Cells are 4096 units wide with cell 0 spanning -2048 to 2047; example: worldX 5000 gives
        // (7048 >> 12) = 1.
        int cellX = worldX + 2048 >> 12;
        int cellY = worldZ + 2048 >> 12;

        try {
            for (int i = 0; i < cameras.length; i++) {
                if (cameras[i] != null) {
                    cameras[i].setEnabled(false);
                }
            }
        } catch (Exception ex) {
        }

        // Indices past the end are pulled back to the last cell.
        int cell = MathUtil.min(cellX + cellY * gridSize[0], cellTypes.length - 1);

        switch (cellTypes[cell]) {
            case 0:
                // Type 0 sets the yaw to 512 and places the camera at the cell's look-at point.
                scene.setYaw(512);
                scene.setTranslation(cellLookAts[cell]);
                scene.translate(0, 0, 0);
                scene.setActive(false);
                break;
            case 1:
                scene.setYaw(768);
                scene.setTranslation(cellLookAts[cell]);

                // Type 1 starts from a fixed up vector and the cell's position vector and combines
                // them through two cross calls, each result feeding the next, before passing all
                // of them to the rig.
                if (camEye == null) {
                    camEye = new Vector3D(0, 4096, 0);
                    camTarget = new Vector3D(cellPositions[cell]);
                    camUp = new Vector3D();
                } else {
                    camEye.setComponents(0, 4096, 0);
                    camTarget.copyFrom(cellPositions[cell]);
                    camUp.setComponents(0, 0, 0);
                }

                camUp = camEye.cross(camTarget, camUp);
                camEye = camTarget.cross(camUp, camEye);
                ((CameraRig) cameras[1]).apply(camUp, camEye, camTarget, cellPositions[cell]);
                break;
            case 3:
                scene.setYaw(768);
                scene.setTranslation(cellLookAts[cell]);
                splineCamera.setTranslation(cellPositions[cell]);
                break;
            default:
                // Type 2 cells use fixed vectors, written into the scratch vectors.
                scene.setYaw(768);

                if (camEye == null) {
                    camEye = new Vector3D(-1160, 3758, -127);
                    camTarget = new Vector3D(3900, 1218, 429);
                    camUp = new Vector3D(429, 0, -3900);
                } else {
                    camEye.setComponents(-1160, 3758, -127);
                    camTarget.setComponents(3900, 1218, 429);
                    camUp.setComponents(429, 0, -3900);
                }

                ((CameraRig) cameras[2]).apply(camUp, camEye, camTarget);
                break;
        }

        // The cell type is also the camera slot, so this enables the camera that matches the
        // branch above.
        cameras[cellTypes[cell]].setEnabled(true);
        sceneGraph.setActive(false);
        return scene;
    }

    /**
     * Copies the stream into memory 1 KB at a time until read returns -1; the caller closes the
     * stream.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
     * inside expressions.
     */
    private static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
