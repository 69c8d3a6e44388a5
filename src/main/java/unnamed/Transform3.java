package unnamed;

/**
 * A 3-dimensional transform in fixed point, where 4096 stands for 1.0.
 * It holds a rotation matrix (rows 0 to 2), a separate scale per axis,
 * a translation, and the angles the rotation can be built from or
 * extracted into, using one of six axis orders.
 */
public final class Transform3
{
    /**
     * The axis order used to build and extract the angles.
     */
    private short order;
    /**
     * The scale is kept apart from the matrix; m00 to m22 hold the rotation only. Scale is used
     * when composing transforms, in toArray, toString and the inverse methods. transform and
     * transformAll ignore it.
     */
    private int   scaleX;
    private int   scaleY;
    private int   scaleZ;
    private int   m00;
    private int   m01;
    private int   m02;
    private int   m10;
    private int   m11;
    private int   m12;
    private int   m20;
    private int   m21;
    private int   m22;
    private int   tx;
    private int   ty;
    private int   tz;
    private int   angleX;
    private int   angleY;
    private int   angleZ;

    /**
     * Translation and scale changes leave this flag alone, since the angles depend only on the
     * matrix.
     */
    private boolean anglesStale; // true when the matrix changed since the
                               // angles were last computed; the angles
                               // get recalculated if getAngle
                               // is called and anglesStale is true.

//---------------------- Constructors -------------------------//
    public Transform3()
    {
        // reset leaves order untouched, so order is set here.
        this.reset();
        this.order = 0;
    } // default constructor, all base.
    
    // Makes a defensive copy.
    public Transform3(Transform3 t)
    {
        this.scaleX = t.scaleX;
        this.scaleY = t.scaleY;
        this.scaleZ = t.scaleZ;
        this.m00 = t.m00;
        this.m01 = t.m01;
        this.m02 = t.m02;
        this.m10 = t.m10;
        this.m11 = t.m11;
        this.m12 = t.m12;
        this.m20 = t.m20;
        this.m21 = t.m21;
        this.m22 = t.m22;
        this.tx = t.tx;
        this.ty = t.ty;
        this.tz = t.tz;
        this.angleX = t.angleX;
        this.angleY = t.angleY;
        this.angleZ = t.angleZ;
        this.anglesStale = t.anglesStale;
        this.order = t.order;
    } // copy constructor, for defensive copying.

//------------------- Utility Methods ----------------------//
    // Resets to unit scale, identity rotation, zero translation and angles.
    public final void reset()
    {
        this.scaleX = 4096;
        this.scaleY = 4096;
        this.scaleZ = 4096;
        // The diagonal copies the scales set just above, so these lines must stay after them. Both
        // values are 4096, that is 1.0.
        this.m00 = scaleX;
        this.m10 = 0;
        this.m20 = 0;
        this.m01 = 0;
        this.m11 = scaleY;
        this.m21 = 0;
        this.m02 = 0;
        this.m12 = 0;
        this.m22 = scaleZ;
        this.tx = 0;
        this.ty = 0;
        this.tz = 0;
        this.angleX = 0;
        this.angleY = 0;
        this.angleZ = 0;
        this.anglesStale = false;
    } // reset
    
    // Makes a defensive copy, as defensive copy constructor but applicable
    // to already existing instances.
    public final void set(Transform3 t)
    {
        this.scaleX = t.scaleX;
        this.scaleY = t.scaleY;
        this.scaleZ = t.scaleZ;
        this.m00 = t.m00;
        this.m01 = t.m01;
        this.m02 = t.m02;
        this.m10 = t.m10;
        this.m11 = t.m11;
        this.m12 = t.m12;
        this.m20 = t.m20;
        this.m21 = t.m21;
        this.m22 = t.m22;
        this.tx = t.tx;
        this.ty = t.ty;
        this.tz = t.tz;
        this.angleX = t.angleX;
        this.angleY = t.angleY;
        this.angleZ = t.angleZ;
        this.anglesStale = t.anglesStale;
        this.order = t.order;
    } // set, copy
    
//---------------- Component-Level Modification -------------------//
    /**
     * Multiplies this Transform3 by the argument, in place.
     */
    public final void multiplyBy(Transform3 t)
    {
        // Rows 0 and 1 are overwritten before the later rows are computed, so their old values are
        // kept here. Row 2 is read directly: it is written last, and each of its lines reads its
        // own old entry before assigning it.
        int p00 = this.m00;
        int p10 = this.m10;
        int p01 = this.m01;
        int p11 = this.m11;
        int p02 = this.m02;
        int p12 = this.m12;

        // =============== Translate ===============//
        this.tx += this.scaleX * (((this.m00 * t.tx) >> 12) + ((this.m10 * t.ty) >> 12) + ((this.m20 * t.tz) >> 12)) >> 12;
        this.ty += this.scaleY * (((this.m01 * t.tx) >> 12) + ((this.m11 * t.ty) >> 12) + ((this.m21 * t.tz) >> 12)) >> 12;
        this.tz += this.scaleZ * (((this.m02 * t.tx) >> 12) + ((this.m12 * t.ty) >> 12) + ((this.m22 * t.tz) >> 12)) >> 12;

        // ============= Scale =================//
        this.scaleX = (this.scaleX * t.scaleX) >> 12;
        this.scaleY = (this.scaleY * t.scaleY) >> 12;
        this.scaleZ = (this.scaleZ * t.scaleZ) >> 12;

        // ============= Rotate ================//
        this.m00 = ((p00 * t.m00) >> 12) + ((p10 * t.m01) >> 12) + ((this.m20 * t.m02) >> 12);
        this.m01 = ((p01 * t.m00) >> 12) + ((p11 * t.m01) >> 12) + ((this.m21 * t.m02) >> 12);
        this.m02 = ((p02 * t.m00) >> 12) + ((p12 * t.m01) >> 12) + ((this.m22 * t.m02) >> 12);

        this.m10 = ((p00 * t.m10) >> 12) + ((p10 * t.m11) >> 12) + ((this.m20 * t.m12) >> 12);
        this.m11 = ((p01 * t.m10) >> 12) + ((p11 * t.m11) >> 12) + ((this.m21 * t.m12) >> 12);
        this.m12 = ((p02 * t.m10) >> 12) + ((p12 * t.m11) >> 12) + ((this.m22 * t.m12) >> 12);

        this.m20 = ((p00 * t.m20) >> 12) + ((p10 * t.m21) >> 12) + ((this.m20 * t.m22) >> 12);
        this.m21 = ((p01 * t.m20) >> 12) + ((p11 * t.m21) >> 12) + ((this.m21 * t.m22) >> 12);
        this.m22 = ((p02 * t.m20) >> 12) + ((p12 * t.m21) >> 12) + ((this.m22 * t.m22) >> 12);

        this.anglesStale = true;
    } // multiplyBy
    
    /**
     * Multiplies this transform by another and stores the result
     * in the target, which is returned.
    */
    public final Transform3 multiplyInto(Transform3 t, Transform3 target)
    {
        // target must be a different object from this and from t. Later lines read fields of this
        // and t after target's earlier fields have already been written.
        target.tx = this.tx + (this.scaleX * (((this.m00 * t.tx) >> 12) + ((this.m10 * t.ty) >> 12) + ((this.m20 * t.tz) >> 12)) >> 12);
        target.ty = this.ty + (this.scaleY * (((this.m01 * t.tx) >> 12) + ((this.m11 * t.ty) >> 12) + ((this.m21 * t.tz) >> 12)) >> 12);
        target.tz = this.tz + (this.scaleZ * (((this.m02 * t.tx) >> 12) + ((this.m12 * t.ty) >> 12) + ((this.m22 * t.tz) >> 12)) >> 12);


        target.scaleX = (this.scaleX * t.scaleX) >> 12;
        target.scaleY = (this.scaleY * t.scaleY) >> 12;
        target.scaleZ = (this.scaleZ * t.scaleZ) >> 12;

        target.m00 = ((this.m00 * t.m00) >> 12) + ((this.m10 * t.m01) >> 12) + ((this.m20 * t.m02) >> 12);
        target.m01 = ((this.m01 * t.m00) >> 12) + ((this.m11 * t.m01) >> 12) + ((this.m21 * t.m02) >> 12);
        target.m02 = ((this.m02 * t.m00) >> 12) + ((this.m12 * t.m01) >> 12) + ((this.m22 * t.m02) >> 12);

        target.m10 = ((this.m00 * t.m10) >> 12) + ((this.m10 * t.m11) >> 12) + ((this.m20 * t.m12) >> 12);
        target.m11 = ((this.m01 * t.m10) >> 12) + ((this.m11 * t.m11) >> 12) + ((this.m21 * t.m12) >> 12);
        target.m12 = ((this.m02 * t.m10) >> 12) + ((this.m12 * t.m11) >> 12) + ((this.m22 * t.m12) >> 12);

        target.m20 = ((this.m00 * t.m20) >> 12) + ((this.m10 * t.m21) >> 12) + ((this.m20 * t.m22) >> 12);
        target.m21 = ((this.m01 * t.m20) >> 12) + ((this.m11 * t.m21) >> 12) + ((this.m21 * t.m22) >> 12);
        target.m22 = ((this.m02 * t.m20) >> 12) + ((this.m12 * t.m21) >> 12) + ((this.m22 * t.m22) >> 12);

        target.anglesStale = true;

        return target;
    } // multiplyInto

//------------------------- Translation --------------------------//
    /**
     * Adds the given offset to the translation.
     */
    public final void translate(int x, int y, int z)
    {
        this.tx += x;
        this.ty += y;
        this.tz += z;
    } // translate
    public final void translate(Vector3D v)
    {
        this.tx += v.vx;
        this.ty += v.vy;
        this.tz += v.vz;
    } // translate
    public final void setTranslation(int x, int y, int z)
    {this.tx = x; this.ty = y; this.tz = z;} // setTranslation
    public final void setTranslation(Vector3D v)
    {this.tx = v.vx; this.ty = v.vy; this.tz = v.vz;} // setTranslation

    /**
     * Translates along the 3rd row of the rotation matrix
     * according to the specified scale factor.
     */
    public final void moveAlongRow2(int mULTIPLIER)
    {
        // The row is not scaled. With row 2 at (0, 0, 4096) and a multiplier of 4096, tz grows by
        // 4096.
        this.tx += ((this.m20 * mULTIPLIER) >> 12);
        this.ty += ((this.m21 * mULTIPLIER) >> 12);
        this.tz += ((this.m22 * mULTIPLIER) >> 12);
    } // moveAlongRow2
    /**
     * Translates along the 1st row of the rotation matrix
     * according to the specified scale factor.
     */
    public final void moveAlongRow0(int mULTIPLIER)
    {
        this.tx += ((this.m00 * mULTIPLIER) >> 12);
        this.ty += ((this.m01 * mULTIPLIER) >> 12);
        this.tz += ((this.m02 * mULTIPLIER) >> 12);        
    } // moveAlongRow0
    
    /**
     * Sets a vector's value to the current value of the position offset.
     */
    public final Vector3D getTranslation(Vector3D store)
    {
        store.vx = this.tx;
        store.vy = this.ty;
        store.vz = this.tz;
        return store;
    } // getTranslation, standard
    
    /**
     * Returns a copy of the vector representing the current translation.
     * This will create a new Vector3D just by calling it, and
     * may be less efficient than modifying one you already
     * have and so should generally be used only when the
     * value is being entered directly into an expression.
     */
    public final Vector3D getTranslation() 
    {return new Vector3D(this.tx, this.ty, this.tz);} // getTranslation, quick

    public final int getTx() {return this.tx;}
    public final int getTy() {return this.ty;}
    public final int getTz() {return this.tz;}

    /**
     * Get the current direction in which Z points.
     */
    public final int getM20() {return this.m20;}
    public final int getM21() {return this.m21;}
    public final int getM22() {return this.m22;}
    public final Vector3D getRow2(Vector3D store)
    {
        store.vx = this.m20;
        store.vy = this.m21;
        store.vz = this.m22;
        return store;
    } // getRow2
    /**
    * Returns a copy of the vector representing row 2 of the rotation.
    */
    public final Vector3D getRow2()
    {return new Vector3D(this.m20, this.m21, this.m22);} // getRow2, quick

    /**
     * Get the current direction in which Y points.
     */
    public final Vector3D getRow1(Vector3D store)
    {
        store.vx = this.m10;
        store.vy = this.m11;
        store.vz = this.m12;
        return store;
    } // getRow1

    /**
     * Get the current direction in which X points.
     */
    public final Vector3D getRow0(Vector3D store)
    {
        store.vx = this.m00;
        store.vy = this.m01;
        store.vz = this.m02;
        return store;
    } // getRow0
    /**
    * Returns a copy of the vector representing row 0 of the rotation.
    */
     public final Vector3D getRow0()
    {return new Vector3D(this.m00, this.m01, this.m02);} // getRow0, quick


//----------------------- Rotation -------------------------//
    /**
     * Sets the axis order of the angles and, if it changed,
     * recomputes the angles from the matrix.
     */
    public final void setOrder(short o)
    {
        // An unchanged order returns here without clearing anglesStale, so a pending recompute
        // still happens in the getters.
        if (this.order == o) {return;}
        else {this.order = o; this.updateAngles();}
        // make sure the axes match up with the angle vector.
        this.anglesStale = false; // updateAngles should fix.
    } // setOrder
    /**
     * Adds the values provided to the angles and
     * rebuilds the rotation from them.
     */
    public final void addAngles(int angX, int angY, int angZ)
    {
        // The angles are refreshed from the matrix first. Otherwise the deltas would be added to
        // values from before the last matrix change.
        if (this.anglesStale)
        {this.updateAngles(); this.anglesStale = false;}

        this.angleX += angX; this.angleY += angY; this.angleZ += angZ;
        this.setAngles(this.angleX, this.angleY, this.angleZ);
    } // addAngles

    /**
     * Rotates row 2 about row 1 by the given angle, then rebuilds
     * row 0 and row 2 so the rows stay orthonormal.
     */
    public final void rotateAboutAxis1(int mULTIPLIER)
    {
        // This builds the rotation matrix about row 1 by the given angle. It assumes row 1 has
        // unit length (4096).
        int dS = MathUtil.sin(mULTIPLIER);
        int dC = MathUtil.cos(mULTIPLIER);
        
        int t = 4096 - dC;
        int p10 = this.m10;
        int p11 = this.m11;
        int p12 = this.m12;

        // Axis-angle rotation matrix about the axis (p10, p11, p12).
        int txz = ((t * p10) >> 12) * p12 >> 12;
        int tyz = ((t * p11) >> 12) * p12 >> 12;
        int txy = ((t * p10) >> 12) * p11 >> 12;
        int sy = dS * p11 >> 12;
        int sx = dS * p10 >> 12;
        int sz = dS * p12 >> 12;
        int r00 = (((t * p10) >> 12) * p10 >> 12) + dC;
        int r01 = txy - sz;
        int r02 = txz + sy;
        int r10 = txy + sz;
        int r11 = (((t * p11) >> 12) * p11 >> 12) + dC;
        int r12 = tyz - sx;
        int r20 = txz - sy;
        int r21 = tyz + sx;
        int r22 = (((t * p12) >> 12) * p12 >> 12) + dC;

        // m20 and m21 are overwritten before the next two lines read them, so their old values are
        // kept here. Row 2 is then rotated by r.
        int p20 = this.m20;
        int p21 = this.m21;
        this.m20 = ((this.m20*r00)>>12) + ((this.m21*r01)>>12) + ((this.m22*r02)>>12);
        this.m21 = ((p20*r10)>>12) + ((this.m21*r11)>>12) + ((this.m22*r12)>>12);
        this.m22 = ((p20*r20)>>12) + ((p21*r21)>>12) + ((this.m22*r22)>>12);

        // row 0 is the cross product of row 1 and row 2
        this.m00 = ( this.m22 *p11>>12) - (this.m21*p12>>12);
        this.m01 = (this.m20*p12>>12) - (this.m22*p10>>12);
        this.m02 = (this.m21*p10>>12) - (this.m20*p11>>12);

        // ==========normalization for rounding error prevention==========//
        int length = (this.m00*this.m00>>12) + (this.m01*this.m01>>12) + (this.m02*this.m02>>12);
        length = (MathUtil.invSqrt(length));
        this.m00 = (this.m00*length>>12); this.m01=(this.m01*length>>12); this.m02=(this.m02*length>>12);
        // ==========end normalization code==========//

        this.m20 = (p12*this.m01>>12) - (p11*this.m02>>12);
        this.m21 = (p10*this.m02>>12) - (p12*this.m00>>12);
        this.m22 = (p11*this.m00>>12) - (p10*this.m01>>12);

        this.anglesStale = true;
    } // rotateAboutAxis1

    /**
     * Rotates row 1 about row 0 by the given angle, then rebuilds
     * row 2 and row 1 so the rows stay orthonormal.
     */
    public final void rotateAboutAxis0(int mULTIPLIER)
    {
        // This builds the rotation matrix about row 0 by the given angle. It assumes row 0 has
        // unit length (4096).
        int dS = MathUtil.sin(mULTIPLIER);
        int dC = MathUtil.cos(mULTIPLIER);

        int t = 4096 - dC;
        int p00 = this.m00;
        int p01 = this.m01;
        int p02 = this.m02;

        // Axis-angle rotation matrix about the axis (p00, p01, p02).
        int txz = ((t * p00) >> 12) * p02 >> 12;
        int tyz = ((t * p01) >> 12) * p02 >> 12;
        int txy = ((t * p00) >> 12) * p01 >> 12;
        int sy = dS * p01 >> 12;
        int sx = dS * p00 >> 12;
        int sz = dS * p02 >> 12;
        int r00 = (((t * p00) >> 12) * p00 >> 12) + dC;
        int r01 = txy - sz;
        int r02 = txz + sy;
        int r10 = txy + sz;
        int r11 = (((t * p01) >> 12) * p01 >> 12) + dC;
        int r12 = tyz - sx;
        int r20 = txz - sy;
        int r21 = tyz + sx;
        int r22 = (((t * p02) >> 12) * p02 >> 12) + dC;

        // m10 and m11 are overwritten before the next two lines read them, so their old values are
        // kept here.
        int p10 = this.m10;
        int p11 = this.m11;
        this.m10 = ((this.m10*r00)>>12) + ((this.m11*r01)>>12) + ((this.m12*r02)>>12);
        this.m11 = ((p10*r10)>>12) + ((this.m11*r11)>>12) + ((this.m12*r12)>>12);
        this.m12 = ((p10*r20)>>12) + ((p11*r21)>>12) + ((this.m12*r22)>>12);
        
        // Obtain the cross product of 0 and 1
        this.m20 = ((this.m01*this.m12)>>12) - ((this.m02*this.m11)>>12);
        this.m21 = ((this.m02*this.m10)>>12) - ((this.m00*this.m12)>>12);
        this.m22 = ((this.m00*this.m11)>>12) - ((this.m01*this.m10)>>12);

        // ==========normalization for rounding error prevention==========//
        int length = ((this.m20*this.m20)>>12) + ((this.m21*this.m21)>>12) + ((this.m22*this.m22)>>12);
        length = MathUtil.invSqrt(length);
        this.m20 = (this.m20*length)>>12;
        this.m21 = (this.m21*length)>>12;
        this.m22 = (this.m22*length)>>12;
        // ==========end normalization code==========//

        this.m10 = ((this.m21*this.m02)>>12) - ((this.m22*this.m01)>>12);
        this.m11 = ((this.m22*this.m00)>>12) - ((this.m20*this.m02)>>12);
        this.m12 = ((this.m20*this.m01)>>12) - ((this.m21*this.m00)>>12);

        this.anglesStale = true;
    } // rotateAboutAxis0

    /**
     * Sets the angles about the axes to the ones provided and
     * rebuilds the rotation from them in the current axis order.
     */
    public final void setAngles(int angX, int angY, int angZ)
    {
        this.angleX = angX;
        this.angleY = angY;
        this.angleZ = angZ;
        this.anglesStale = false;

        int dXS = MathUtil.sin(angX); // sine.
        int dYS = MathUtil.sin(angY);
        int dZS = MathUtil.sin(angZ);
        int dXC = MathUtil.cos(angX); // cosine.
        int dYC = MathUtil.cos(angY);
        int dZC = MathUtil.cos(angZ);
        
        // An order outside 0 to 5 falls to default. The matrix then keeps its old values, while
        // the angles above are still replaced and marked current.
        switch(this.order)
        {
            // six possible orientation orders
            case(0) : // 0 1 2
            {
                int XCZC = dXC*dZC>>12;
                int ZCXS = dZC*dXS>>12;
                int YSZS = dYS*dZS>>12;
                this.m00 = (dYC*dZC)>>12;
                this.m10 = -(dYC*dZS>>12);
                // Each order puts a lone sine in one entry, here m20 = sin Y. updateAngles takes
                // the asin of that same entry to recover the middle angle, so the two switches
                // must change together.
                this.m20 = (dYS);
                this.m01 = (ZCXS*dYS>>12) + (dXC*dZS>>12);
                this.m11 = XCZC - (YSZS*dXS>>12);
                this.m21 = -(dYC*dXS>>12);
                this.m02 = -(XCZC*dYS>>12) + (dXS*dZS>>12);
                this.m12 = ZCXS + (YSZS*dXC>>12);
                this.m22 = (dXC*dYC)>>12;
                return;
           } // case 0
           case(1) : // 1 2 0
           {
                int XSYS = dXS*dYS>>12;
                int YCZS = dYC*dZS>>12;
                int YSZS = dYS*dZS>>12;

                this.m00 = (dYC*dZC)>>12;
                this.m10 = -dZS;
                this.m20 = (dZC*dYS)>>12;
                this.m01 = XSYS + (YCZS*dXC>>12);
                this.m11 = (dXC*dZC)>>12;
                this.m21 = -(dYC*dXS>>12) + (YSZS*dXC>>12);
                this.m02 = -(dXC*dYS>>12) + (YCZS*dXS>>12);
                this.m12 = (dZC*dXS)>>12;
                this.m22 = (dXC*dYC>>12) + (YSZS*dXS>>12);
                return;
            } // case 1
            case(2) : // 2 0 1
            {
                int YCZC = dYC*dZC>>12;
                int XSZS = dXS*dZS>>12;
                int YSZC = dYS*dZC>>12;

                this.m00 = YCZC + (XSZS*dYS>>12);
                this.m10 = (YSZC*dXS>>12) - (dYC*dZS>>12);
                this.m20 = dXC*dYS>>12;
                this.m01 = dXC*dZS>>12;
                this.m11 = dXC*dZC>>12;
                this.m21 = -dXS;
                this.m02 = -YSZC + (XSZS*dYC>>12);
                this.m12 = (YCZC*dXS>>12) + (dYS*dZS>>12);
                this.m22 = (dXC*dYC)>>12;
                return;
            } // case 2
            case(3) : // 0 2 1
            {
                int XSYS = dXS*dYS>>12;
                int XCYC = dXC*dYC>>12;
                int YCXS = dYC*dXS>>12;

                this.m00 = (dYC*dZC)>>12;
                this.m10 = XSYS - (XCYC*dZS>>12);
                this.m20 = (dXC*dYS>>12) + (YCXS*dZS>>12);
                this.m01 = dZS;
                this.m11 = (dXC*dZC)>>12;
                this.m21 = -(dZC*dXS>>12);
                this.m02 = -(dZC*dYS>>12);
                this.m12 = YCXS + ((dXC*dYS>>12)*dZS>>12);
                this.m22 = XCYC - (XSYS*dZS>>12);
                return;
            } // case 3
            case(4) : // 1 0 2
            {
                int XSYS = dXS*dYS>>12;
                int YCXS = dYC*dXS>>12;

                this.m00 = (dYC*dZC>>12) - ((XSYS*dZS)>>12);
                this.m10 = -(dXC*dZS>>12);
                this.m20 = (dZC*dYS>>12) + ((YCXS*dZS)>>12);
                this.m01 = ((XSYS*dZC)>>12) + ((dYC*dZS)>>12);
                this.m11 = (dXC*dZC)>>12;
                this.m21 = -((YCXS*dZC)>>12) + ((dYS*dZS)>>12);
                this.m02 = -((dXC*dYS)>>12);
                this.m12 = dXS;
                this.m22 = (dXC*dYC)>>12;
                return;
            } // case 4
            case(5) : // 2 1 0
            {
                int YSZS = dYS*dZS>>12;
                int YSZC = dZC*dYS>>12;

                this.m00 = (dYC*dZC)>>12;
                this.m10 = (YSZC*dXS>>12) - (dXC*dZS>>12);
                this.m20 = (YSZC*dXC>>12) + (dXS*dZS>>12);
                this.m01 = dYC*dZS>>12;
                this.m11 = (dXC*dZC>>12) + (YSZS*dXS>>12);
                this.m21 = -(dZC*dXS>>12) + ((YSZS*dXC)>>12);
                this.m02 = -dYS;
                this.m12 = dYC*dXS>>12;
                this.m22 = dXC*dYC>>12;
                break;
            } // case 5
            default:
                break;
        } // case for axis order
    } // setAngles

    public final int getAngleX()
    {
        // Angles are computed lazily: only the first read after a matrix change runs updateAngles.
        if (this.anglesStale) {this.updateAngles(); this.anglesStale = false;}
        return this.angleX;
    } // getAngleX        
    public final int getAngleY()
    {
        if (this.anglesStale) {this.updateAngles(); this.anglesStale = false;}
        return this.angleY;
    } // getAngleY
    public final int getAngleZ()
    {
        if (this.anglesStale) {this.updateAngles(); this.anglesStale = false;}
        return this.angleZ;
    } // getAngleZ
    /**
     * An order outside 0 to 5 matches no case and leaves the angles as they were.
     */
    private void updateAngles()
    {
        // Recomputes the angles from the matrix for the current axis order.
        switch(this.order)
        {
            case(0) : // 012
            {
                // The asin of the lone sine entry written by setAngles for this order gives the
                // middle angle. At or past ±2048 the code stops separating the other two angles:
                // the third is fixed at 0 and the first takes the combined rotation from another
                // pair of entries.
                this.angleY = MathUtil.asin(this.m20);
                if (this.angleY < 2048)
                {
                    if (this.angleY>-2048)
                    {
                        this.angleX = MathUtil.atan2(-this.m21, this.m22);
                        this.angleZ = MathUtil.atan2(-this.m10, this.m00);
                    } // dead zero check
                    else
                    {
                        this.angleX = -MathUtil.atan2(this.m01, this.m11);
                        this.angleZ = 0;
                    } // right dead zero check
                } // left dead zero check
                else
                {
                    this.angleX = MathUtil.atan2(this.m01, this.m11);
                    this.angleZ = 0;
                } // positive dead zero check
                return;
            } // case 0
            case(1) : // 1 2 0
            {
                this.angleZ = MathUtil.asin(-this.m10);
                if (this.angleZ <2048)
                {
                    if (this.angleZ >-2048)
                    {
                        this.angleX = MathUtil.atan2(this.m12, this.m11);
                        this.angleY = MathUtil.atan2(this.m20, this.m00);
                    } // dead-zero check
                    else
                    {
                        this.angleX = -MathUtil.atan2(-this.m02, this.m22);
                        this.angleY = 0;
                    } // right dead zero check.
                } // left dead zero check
                else
                {
                    this.angleX= MathUtil.atan2(-this.m02, this.m22);
                    this.angleY= 0;
                } // negative dead zero check.
                return;
            } // case 1
            case(2) : // 2 0 1
            {
                this.angleX = MathUtil.asin(-this.m21);
                if (this.angleX <2048)
                {
                    if (this.angleX>-2048)
                    {
                        this.angleY = MathUtil.atan2(this.m20,this.m22);
                        this.angleZ = MathUtil.atan2(this.m01,this.m11);
                    } // standard
                    else
                    {
                        this.angleY = -MathUtil.atan2(-this.m10, this.m00);
                        this.angleZ = 0;
                    } // right zero check.
                } // left dead zero check.
                else
                {
                    this.angleY = MathUtil.atan2(-this.m10, this.m00);
                    this.angleZ = 0;
                } // and right one.
                return;
            } // case 2
            case(3) : // 0 2 1
            {
                this.angleZ = MathUtil.asin(this.m01);
                if (this.angleZ<2048)
                {
                    if(this.angleZ >-2048)
                    {
                        this.angleY = MathUtil.atan2(-this.m02,this.m00);
                        this.angleX = MathUtil.atan2(-this.m21,this.m11);
                    } // if !dead zero
                    else
                    {
                        this.angleY = -MathUtil.atan2(this.m12, this.m22);
                        this.angleX = 0;
                    } // right dead zero check
                } // left dead zero check
                else
                {
                    this.angleY = MathUtil.atan2(this.m12, this.m22);
                    this.angleX = 0;
                } // negative dead zero check.
                return;
            } // case 3
            case(4) : // 1 0 2
            {
                this.angleX = MathUtil.asin(this.m12);
                if (this.angleX<2048)
                {
                    if (this.angleX>-2048)
                    {
                        this.angleZ = MathUtil.atan2(-this.m10, this.m11);
                        this.angleY = MathUtil.atan2(-this.m02, this.m22);
                    } // if !dead zero (to the right)
                    else
                    {
                        this.angleZ = -MathUtil.atan2(this.m20, this.m00);
                        this.angleY = 0;
                    } // right dead zero check.
                } // left dead zero check
                else
                {
                    this.angleZ = MathUtil.atan2(this.m20, this.m00);
                    this.angleY = 0;
                } // negative dead zero check
                return;
            } // case 4
            case(5) : // 2 1 0
            {
                this.angleY = MathUtil.asin(-this.m02);
                if (this.angleY<2048)
                {
                    if (this.angleY>-2048)
                    {
                        this.angleZ = MathUtil.atan2(this.m01,this.m00);
                        this.angleX = MathUtil.atan2(this.m12, this.m22);
                    } // if !dead zero
                    else
                    {
                        this.angleZ = -MathUtil.atan2(-this.m10, this.m20);
                        this.angleX = 0;
                    } // right dead zero check
                } // left dead zero check
                else
                {
                    this.angleZ = MathUtil.atan2(-this.m10, this.m20);
                    this.angleX = 0;
                } // negative dead zero check
                return;
            } // case 5
        }
        // go through possible axes orders
    } // update angles

    /**
     * Scales objects transformed by this Transform3, in that order:
     * scale, rotate, translate.
     */
    public final void setScale(int sX, int sY, int sZ)
    {this.scaleX = sX; this.scaleY = sY; this.scaleZ = sZ;} // setScale
    public final int getScaleX() {return this.scaleX;}
    public final int getScaleY() {return this.scaleY;}
    public final int getScaleZ() {return this.scaleZ;}

    /**
     * Stores the inverse of this transform in the target, which is returned.
     * The rotation is transposed and the scale inverted.
    */
    public final Transform3 invertInto(Transform3 target)
    {
        // 16777216 is 4096 * 4096, so this is the fixed-point reciprocal: a scale of 8192 (2.0)
        // gives 2048 (0.5). A zero scale throws ArithmeticException.
        target.scaleX = 16777216 / this.scaleX;
        target.scaleY = 16777216 / this.scaleY;
        target.scaleZ = 16777216 / this.scaleZ;

        // The transpose is the inverse only while the rows are unit length and perpendicular.
        // target must not be this, because entries are swapped in pairs and the second write of
        // each pair would read the first.
        target.m00 = this.m00;
        target.m10 = this.m01;
        target.m20 = this.m02;

        target.m01 = this.m10;
        target.m11 = this.m11;
        target.m21 = this.m12;

        target.m02 = this.m20;
        target.m12 = this.m21;
        target.m22 = this.m22;

        // The new translation is minus the transposed rotation applied to the old translation,
        // then multiplied by the inverted scale.
        target.tx = target.scaleX * (-((target.m00 * this.tx)>>12) - ((target.m10 * this.ty)>>12) - ((target.m20 * this.tz)>>12)) >> 12;
        target.ty = target.scaleY * (-((target.m01 * this.tx)>>12) - ((target.m11 * this.ty)>>12) - ((target.m21 * this.tz)>>12)) >> 12;
        target.tz = target.scaleZ * (-((target.m02 * this.tx)>>12) - ((target.m12 * this.ty)>>12) - ((target.m22 * this.tz)>>12)) >> 12;

        target.anglesStale = true;

        return target;
    } // invertInto


    /**
     * Rows are stored as given. rotateAboutAxis0, rotateAboutAxis1 and invertInto rely on them
     * being unit length and perpendicular.
     */
    public final void setRows(Vector3D r0, Vector3D r1, Vector3D r2)
    {
        this.m00 = r0.vx; this.m01 = r0.vy; this.m02 = r0.vz;
        this.m10 = r1.vx; this.m11 = r1.vy; this.m12 = r1.vz;
        this.m20 = r2.vx; this.m21 = r2.vy; this.m22 = r2.vz;
        this.anglesStale = true;
    } // setRows

    /**
     * Sets the elements of the transform.
     * Reverses sign of y, z, and translation elements.
     */
    public final void setElements(
            int e00, int e01, int e02, int tX,
            int e10, int e11, int e12, int tY,
            int e20, int e21, int e22, int tZ)
    {
        // The values are stored transposed (e01 goes to m10), with the y and z rows negated.
        // toArray writes the same layout back, so at unit scale toArray returns the twelve values
        // passed in here.
        this.m00 = e00; this.m10 = e01; this.m20 = e02; this.tx = tX;
        this.m01 = -e10; this.m11 = -e11; this.m21 = -e12; this.ty = -tY;
        this.m02 = -e20; this.m12 = -e21; this.m22 = -e22; this.tz = -tZ;
        this.anglesStale = true;
    } // setElements

    /**
     * Outputs the transform, scaled, from the raw
     * matrix values found in this class:
     * 00, 10, 20, tx,
     * 01, 11, 21, ty,
     * 02, 12, 22, tz.
     * The second and third lines have their signs reversed.
     */
    public final int[] toArray(int[] a)
    {
        // a needs at least 12 slots. Each entry uses the scale of its output column: scaleX,
        // scaleY, then scaleZ.
        a[0] = (this.scaleX * this.m00) >> 12;
        a[1] = (this.scaleY * this.m10) >> 12;
        a[2] = (this.scaleZ * this.m20) >> 12;
        a[3] = this.tx;
        a[4] = -((this.scaleX * this.m01) >> 12);
        a[5] = -((this.scaleY * this.m11) >> 12);
        a[6] = -((this.scaleZ * this.m21) >> 12);
        a[7] = -this.ty;
        a[8] = -((this.scaleX * this.m02) >> 12);
        a[9] = -((this.scaleY * this.m12) >> 12);
        a[10] = -((this.scaleZ * this.m22) >> 12);
        a[11] = -this.tz;

        return a;
    } // toArray

    /**
     * Outputs a printable string version of the transform, with the
     * scale applied to the matrix. For debug purposes.
     */
    public final String toString()
    {
        String matrixString = "";

        matrixString += "|\t" + ((this.scaleX * this.m00) >> 12) + ",\t" + ((this.scaleY * this.m10) >> 12) + ",\t" + ((this.scaleZ * this.m20) >> 12) + ",\t" + this.tx + "\t|\n";
        matrixString += "|\t" + ((this.scaleX * this.m01) >> 12) + ",\t" + ((this.scaleY * this.m11) >> 12) + ",\t" + ((this.scaleZ * this.m21) >> 12) + ",\t" + this.ty + "\t|\n";
        matrixString += "|\t" + ((this.scaleX * this.m02) >> 12) + ",\t" + ((this.scaleY * this.m12) >> 12) + ",\t" + ((this.scaleZ * this.m22) >> 12) + ",\t" + this.tz + "\t|\n";

        return matrixString;
    } // toString

    /**
     * Takes a vector in the form of v and stores it rotated into result.
     */
    public final Vector3D transform(Vector3D v, Vector3D result)
    {
        // This applies the rotation only; scale and translation are not used. result must not be
        // v, because v.vx is read again after result.vx is written.
        result.vx = (this.m00 * v.vx >> 12) + (this.m10 * v.vy >> 12) + (this.m20 * v.vz >> 12);
        result.vy = (this.m01 * v.vx >> 12) + (this.m11 * v.vy >> 12) + (this.m21 * v.vz >> 12);
        result.vz = (this.m02 * v.vx >> 12) + (this.m12 * v.vy >> 12) + (this.m22 * v.vz >> 12);

        return result;
    } // transform Vector3D

    /**
     * Rotates all vertices in the passed-in vector
     * array into the result array.
     */
    public final Vector3D[] transformAll(Vector3D[] vertexStack, Vector3D[] result)
    {
        // The loop runs over result.length, so vertexStack must be at least as long and every
        // result entry must be non-null.
        for (int i = result.length-1; i>=0; i--)
        {
            result[i].vx = (this.m00 * vertexStack[i].vx >> 12) + (this.m10 * vertexStack[i].vy >> 12) + (this.m20 * vertexStack[i].vz >> 12);
            result[i].vy = (this.m01 * vertexStack[i].vx >> 12) + (this.m11 * vertexStack[i].vy >> 12) + (this.m21 * vertexStack[i].vz >> 12);
            result[i].vz = (this.m02 * vertexStack[i].vx >> 12) + (this.m12 * vertexStack[i].vy >> 12) + (this.m22 * vertexStack[i].vz >> 12);
        }
        return result;
    } // transformAll Vector3D[]

    /**
     * Transforms v in place by the inverse of this transform,
     * putting the point back in its original reference frame.
     */
    public final Vector3D inverseTransform(Vector3D v)
    {
        // This is the same reciprocal as in invertInto. A zero scale throws ArithmeticException.
        int INVSCALEX = 16777216/this.scaleX;
        int INVSCALEY = 16777216/this.scaleY;
        int INVSCALEZ = 16777216/this.scaleZ;
        
        // These equal the translation that invertInto stores in its target.
        int invTX = INVSCALEX * (-((this.m00 * this.tx)>>12) - ((this.m01 * this.ty)>>12) - ((this.m02 * this.tz)>>12)) >> 12;
        int invTY = INVSCALEY * (-((this.m10 * this.tx)>>12) - ((this.m11 * this.ty)>>12) - ((this.m12 * this.tz)>>12)) >> 12;
        int invTZ = INVSCALEZ * (-((this.m20 * this.tx)>>12) - ((this.m21 * this.ty)>>12) - ((this.m22 * this.tz)>>12)) >> 12;

        int x = v.vx; // keep the input values, v is overwritten below
        int y = v.vy;
        int z = v.vz;

        v.vx = (((INVSCALEX * this.m00) >> 12) * x >> 12) + (((INVSCALEY * this.m01) >> 12) * y >> 12) + (((INVSCALEZ * this.m02) >> 12) * z >> 12) + invTX;
        v.vy = (((INVSCALEX * this.m10) >> 12) * x >> 12) + (((INVSCALEY * this.m11) >> 12) * y >> 12) + (((INVSCALEZ * this.m12) >> 12) * z >> 12) + invTY;
        v.vz = (((INVSCALEX * this.m20) >> 12) * x >> 12) + (((INVSCALEY * this.m21) >> 12) * y >> 12) + (((INVSCALEZ * this.m22) >> 12) * z >> 12) + invTZ;

        return v;
    } // inverseTransform

} // Transform3
