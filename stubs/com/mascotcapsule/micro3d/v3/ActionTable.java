/*
 * Stand-in for the phone's MascotCapsule 3D renderer (not rebuilt): it takes the calls the game
 * makes and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
    public ActionTable(byte[] data) {
    }

    /** The stand-in holds no key frames. */
    public int getNumFrames(int action) {
        return 0;
    }
}
