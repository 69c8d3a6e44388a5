/*
 * Holds an integer 3D vector in fixed point with 12 fraction bits, so 4096 stands for 1.0. It
 * offers in-place arithmetic and methods that write into a supplied output vector.
 */
package unnamed;

public final class Vector3D {

public int vx;
public int vy;
public int vz;



public Vector3D(int _x, int _y, int _z) {
    vx = _x;
    vy = _y;
    vz = _z;
}



public Vector3D() {
    vz = 0;
    vy = 0;
    vx = 0;
}



public Vector3D(Vector3D other) {
    vx = other.vx;
    vy = other.vy;
    vz = other.vz;
}



public final void copyFrom(Vector3D other) {
    vx = other.vx;
    vy = other.vy;
    vz = other.vz;
}



public final void setComponents(int x, int y, int z) {
    vx = x;
    vy = y;
    vz = z;
}



public final int dot(Vector3D other) {
    // Each product is shifted back by 12 bits before summing: (4096,0,0) dotted with (2048,0,0)
    // gives 2048, that is 1.0 times 0.5.
    return (vx * other.vx >> 12) + (vy * other.vy >> 12) + (vz * other.vz >> 12);
}



/**
 * result must not be this or other, because result.vx is written before the following lines read
 * vx.
 */
public final Vector3D cross(Vector3D other, Vector3D result) {
    result.vx = (vy * other.vz >> 12) - (vz * other.vy >> 12);
    result.vy = (vz * other.vx >> 12) - (vx * other.vz >> 12);
    result.vz = (vx * other.vy >> 12) - (vy * other.vx >> 12);
    return result;
}



public final void add(Vector3D other) {
    vx += other.vx;
    vy += other.vy;
    vz += other.vz;
}


public final void scale(int scalar) {
    // Multiplied as long before the shift; scale(2048) halves the vector, turning 4096 into 2048.
    vx = (int) ((long) scalar * (long) vx >> 12);
    vy = (int) ((long) scalar * (long) vy >> 12);
    vz = (int) ((long) scalar * (long) vz >> 12);
}



public final Vector3D normalize(Vector3D outVec) {
    // Scales each component by what MathUtil.invSqrt returns for the fixed-point squared length.
    // This vector stays unchanged unless outVec is this, which still works because each component
    // is read before it is written.
    int len = MathUtil.invSqrt((int) (((long) vx * (long) vx >> 12) + ((long) vy * (long) vy >> 12) + ((long) vz * (long) vz >> 12)));
    outVec.vx = vx * len >> 12;
    outVec.vy = vy * len >> 12;
    outVec.vz = vz * len >> 12;
    return outVec;
}



public final String toString() {
    return new StringBuffer().append("AEVector3D | ").append(vx).append(",\t").append(vy).append(",\t").append(vz).toString();
}
}
