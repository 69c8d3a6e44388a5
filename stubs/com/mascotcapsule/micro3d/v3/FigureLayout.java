/*
 * Stand-in for the phone's MascotCapsule 3D renderer (not rebuilt): it takes the calls the game
 * makes and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    public FigureLayout() {
    }

    public void setAffineTrans(AffineTrans trans) {
    }

    public void setPerspective(int zNear, int zFar, int width, int height) {
    }

    public void setCenter(int x, int y) {
    }
}
