/*
 * Stand-in for the phone's MascotCapsule 3D renderer (not rebuilt): it takes the calls the game
 * makes and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
    public Figure(byte[] data) {
    }

    public void setPosture(ActionTable actionTable, int action, int frame) {
    }

    public void setTexture(Texture[] textures) {
    }

    public void dispose() {
    }
}
