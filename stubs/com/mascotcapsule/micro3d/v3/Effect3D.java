/*
 * Stand-in for the phone's MascotCapsule 3D renderer (not rebuilt): it takes the calls the game
 * makes and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D() {
    }

    public Effect3D(Light light, int shading, boolean transparency, Texture texture) {
    }
}
