/*
 * Parses the bundled /data/data.txt resource into arrays of levels, cells, cars and items and
 * wraps them in a StageController. The whole file is read into a byte buffer and scanned one
 * character at a time, with characters collecting in a token. A ':' uses the token as the size of
 * the current record type's array. A ',' stores the token into the field chosen by fieldIndex, and
 * a ';' builds one object from the collected fields. The buffer and token are static, so two load
 * calls running at once would overwrite each other's scratch state.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class DataLoader {
    private static InputStream dataStream;
    private static byte[] buffer;
    private static StringBuffer token;
    private static Class classRef;
    
    private DataLoader() {
    }
    
    /**
     * Splits at every occurrence of the delimiter and keeps empty segments. The text after the
     * last delimiter is always added, so the result has at least one element. Example: "1 2 3"
     * with " " gives {"1","2","3"}, while "1  2" gives {"1","","2"}, and that empty entry later
     * makes parseInts throw.
     */
    private static String[] split(String input, String delimiter) {
        Vector segments = new Vector();
        int pos = input.indexOf(delimiter);
        
        while (pos >= 0) {
            segments.addElement(input.substring(0, pos));
            input = input.substring(pos + delimiter.length());
            pos = input.indexOf(delimiter);
        }
        
        segments.addElement(input);
        String[] result = new String[segments.size()];
        
        if (segments.size() > 0) {
            for (int i = 0; i < segments.size(); i++) {
                result[i] = (String)segments.elementAt(i);
            }
        }
        
        return result;
    }
    
    /**
     * Each entry goes through Integer.parseInt, so an empty or non-numeric entry throws
     * NumberFormatException, which makes load return null. A null input array gives null.
     */
    private static int[] parseInts(String[] strings) {
        if (strings != null) {
            int[] result = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                result[i] = Integer.parseInt(strings[i]);
            }
            return result;
        }
        return null;
    }
    
    /**
     * Returns null after printing a message when the resource cannot be read or any token fails to
     * parse or to index an array.
     */
    public static StageController load() {
        try {
            // java.lang.Class is looked up once and cached. The leading slash makes
            // getResourceAsStream resolve the path from the root of the application's resources.
            if (classRef == null) {
                classRef = loadClass("java.lang.Class");
            }
            
            // If the resource is missing the stream is null, and the close call below throws an
            // exception that the catch handles.
            dataStream = classRef.getResourceAsStream("/data/data.txt");
            buffer = Collision.readAll(dataStream);
            dataStream.close();
            token = new StringBuffer(50);
            
            // Each array stays null until its section's ':' header sizes it.
            LevelProgress[] levels = null;
            Cell[] linearCells = null;
            CarSpec[] cars = null;
            Item[] items = null;
            
            int dataType = 0; // record type: 0 levels, 1 cells, 2 cars, 3 items
            int id = 0;
            int fieldIndex = 0;
            // These holders are not reset between records, so a record with fewer fields keeps the
            // previous record's values for the fields it leaves out.
            int startNodeId = 0;
            int exitNodeId = 0;
            int isFinish = 0;
            int lockedFlag = 0;
            int finishNodeId = 0;
            int boostTimes = 0;
            int boostHits = 0;
            int boostCurves = 0;
            int bonusScore = 0;
            int targetScore = 0;
            int[] boostTimesArray = null;
            int[] boostHitsArray = null;
            int[] boostCurvesArray = null;
            
            // ':' ends an array size, ',' ends a field, ';' ends a record
            for (int i = 0; i < buffer.length; i++) {
                // Each byte is taken as one character, so the file is read as single-byte text.
                char c = (char)buffer[i];
                
                switch (c) {
                    // Line breaks and tabs are dropped everywhere, even inside a token, so a
                    // record may span several lines; spaces are kept because array fields need
                    // them.
                    case '\n':
                    case '\r':
                    case '\t':
                        break;
                        
                    case ',':
                        if (token.toString() != "") {
                            // Field 0 is the record type, 1 the id used as the array index, and 2
                            // and 3 are shared integers. From field 4 on the meaning depends on
                            // the type. Levels read space-separated arrays at 4 and 5. Cells read
                            // arrays at 8, 9 and 10 and integers at 11 and 12. Other types read
                            // plain integers from 4 to 9.
                            switch (fieldIndex) {
                                case 0:
                                    dataType = Integer.parseInt(token.toString());
                                    break;
                                    
                                case 1:
                                    id = Integer.parseInt(token.toString());
                                    break;
                                    
                                case 2:
                                    startNodeId = Integer.parseInt(token.toString());
                                    break;
                                    
                                case 3:
                                    exitNodeId = Integer.parseInt(token.toString());
                                    break;
                                    
                                case 4:
                                    switch (dataType) {
                                        case 0:
                                            boostTimesArray = parseInts(split(token.toString(), " "));
                                            break;
                                            
                                        default:
                                            isFinish = Integer.parseInt(token.toString());
                                            break;
                                    }
                                    break;
                                    
                                case 5:
                                    switch (dataType) {
                                        case 0:
                                            boostHitsArray = parseInts(split(token.toString(), " "));
                                            break;
                                            
                                        default:
                                            lockedFlag = Integer.parseInt(token.toString());
                                            break;
                                    }
                                    break;
                                    
                                case 6:
                                    finishNodeId = Integer.parseInt(token.toString());
                                    break;
                                    
                                case 7:
                                    boostTimes = Integer.parseInt(token.toString());
                                    break;
                                    
                                case 8:
                                    switch (dataType) {
                                        case 1:
                                            boostTimesArray = parseInts(split(token.toString(), " "));
                                            break;
                                            
                                        default:
                                            boostHits = Integer.parseInt(token.toString());
                                            break;
                                    }
                                    break;
                                    
                                case 9:
                                    switch (dataType) {
                                        case 1:
                                            boostHitsArray = parseInts(split(token.toString(), " "));
                                            break;
                                            
                                        default:
                                            boostCurves = Integer.parseInt(token.toString());
                                            break;
                                    }
                                    break;
                                    
                                case 10:
                                    switch (dataType) {
                                        case 1:
                                            boostCurvesArray = parseInts(split(token.toString(), " "));
                                            break;
                                            
                                        default:
                                            break;
                                    }
                                    break;
                                    
                                case 11:
                                    switch (dataType) {
                                        case 1:
                                            bonusScore = Integer.parseInt(token.toString());
                                            break;
                                            
                                        default:
                                            break;
                                    }
                                    break;
                                    
                                case 12:
                                    switch (dataType) {
                                        case 1:
                                            targetScore = Integer.parseInt(token.toString());
                                            break;
                                            
                                        default:
                                            break;
                                    }
                                    break;
                            }
                            // After each stored field the token is replaced with a new buffer
                            // rather than emptied.
                            fieldIndex++;
                            token = new StringBuffer(50);
                        } else {
                            token.append(c);
                        }
                        break;
                        
                    case ':':
                        switch (dataType) {
                            case 0:
                                // Example: the header "12:" while the type is 0 makes room for
                                // levels with ids 0 to 11; a record id outside that range throws
                                // and load returns null.
                                levels = new LevelProgress[Integer.parseInt(token.toString())];
                                break;
                                
                            case 1:
                                linearCells = new Cell[Integer.parseInt(token.toString())];
                                break;
                                
                            case 2:
                                cars = new CarSpec[Integer.parseInt(token.toString())];
                                break;
                                
                            case 3:
                                items = new Item[Integer.parseInt(token.toString())];
                                break;
                                
                            default:
                                break;
                        }
                        token = new StringBuffer(50);
                        break;
                        
                    case ';':
                        switch (dataType) {
                            case 0:
                                levels[id] = new LevelProgress(id, startNodeId, exitNodeId, boostTimesArray, boostHitsArray);
                                // The type goes up after every record, so once a section's last
                                // record ends, the next "N:" header sizes the following type's
                                // array. Example: "2:0,…;0,…;5:1,…;" sizes levels with 2, and
                                // after the second level the type is 1, so 5 sizes the cells. Each
                                // record's own field 0 sets the type again anyway.
                                dataType++;
                                break;
                                
                            case 1:
                                // For cells, field 2 also picks the subclass: 0 TrackNode, 1
                                // RaceStandings, 2 FlagTable, 3 PanelCell. Any other value leaves
                                // that slot null.
                                switch (startNodeId) {
                                    case 0:
                                        // TrackNode receives the arrays from fields 8 and 10 and
                                        // both integers from fields 11 and 12. RaceStandings below
                                        // receives all three arrays but only field 11.
                                        linearCells[id] = new TrackNode(id, startNodeId, exitNodeId, isFinish, lockedFlag, finishNodeId, boostTimes, boostTimesArray, boostCurvesArray, bonusScore, targetScore);
                                        break;
                                        
                                    case 1:
                                        linearCells[id] = new RaceStandings(id, startNodeId, exitNodeId, isFinish, lockedFlag, finishNodeId, boostTimes, boostTimesArray, boostHitsArray, boostCurvesArray, bonusScore);
                                        break;
                                        
                                    case 2:
                                        linearCells[id] = new FlagTable(id, startNodeId, exitNodeId, isFinish, lockedFlag, finishNodeId);
                                        break;
                                        
                                    case 3:
                                        linearCells[id] = new PanelCell(id, startNodeId, exitNodeId, isFinish, lockedFlag, finishNodeId);
                                        break;
                                }
                                dataType++;
                                break;
                                
                            case 2:
                                // Cars use only the id and fields 2 to 4.
                                cars[id] = new CarSpec(id, startNodeId, exitNodeId, isFinish);
                                dataType++;
                                break;
                                
                            case 3:
                                items[id] = new Item(id, startNodeId, exitNodeId, isFinish, lockedFlag, finishNodeId, boostTimes, boostHits, boostCurves);
                                dataType++;
                                break;
                                
                            default:
                                break;
                        }
                        // fieldIndex goes back to 0 so that the next record starts with its type.
                        fieldIndex = 0;
                        token = new StringBuffer(50);
                        break;
                        
                    default:
                        token.append(c);
                        break;
                }
            }
            
            // A section the file does not contain leaves its array null in the StageController.
            return new StageController(levels, linearCells, cars, items);
        } catch (Exception ex) {
            System.out.println("Error loading data!");
        } finally {
            // The scratch token and buffer are released after success and after failure alike.
            if (token != null) {
                token = null;
            }
            buffer = null;
        }
        
        return null;
    }
    
    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError, an Error that load's catch of
     * Exception does not intercept.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
