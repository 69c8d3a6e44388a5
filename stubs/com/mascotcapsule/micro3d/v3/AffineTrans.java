/*
 * Stand-in for the phone's MascotCapsule 3D renderer (not rebuilt): it takes the calls the game
 * makes and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23;

    public AffineTrans() {
    }

    public void set(int[] a) {
        m00 = a[0]; m01 = a[1]; m02 = a[2]; m03 = a[3];
        m10 = a[4]; m11 = a[5]; m12 = a[6]; m13 = a[7];
        m20 = a[8]; m21 = a[9]; m22 = a[10]; m23 = a[11];
    }
}
