package unnamed;

/**
 * Sweeps a value through a range along a sine curve.
 */
public final class Sweep
{
    private int base = 5;
    private int upper = 5;
    private int lower = -5;
    private int value;
    private boolean rising = true;
    private int phase = 3072;
    /**
     * The arguments are not used; configure sets the range.
     */
    public Sweep(int lo, int hi, int base)
    {
    } // constructor

	/**
	 * For example, configure(2, 10, 4) gives upper 6, so a rising sweep runs from 4 to 10.
	 */
	public final void configure(int lo, int hi, int base)
    {
        this.base = base;
        this.upper = hi - base;
        this.lower = base - lo;
        this.phase = 3072;
        this.rising = true;
    } // configure

    // To animate, call these each step.
    public final void advance(int step)
    {
        this.phase += step;
        // While rising, phase is held at 5120. A falling sweep that passes 5120 restarts from 3072
        // as rising.
        if (this.rising && this.phase > 5120) {this.phase = 5120;}
        else if (!this.rising && this.phase > 5120)
        {this.phase = 3072; this.rising = true;}

        if (this.rising)
        {
            // If sin spans -4096 to 4096, the factor spans 0 to 4096, so value stays between base
            // and base + upper.
            this.value = (((MathUtil.sin(this.phase)>>1)+2048) * this.upper >>12) + this.base;
        } // if rising
        else
        {
            this.value = (((MathUtil.sin(this.phase)>>1)-2048) * this.lower >>12) + this.base;
        } // if falling
    } // advance

    public final void retreat(int step)
    {
        this.phase -= step;
        // This mirrors advance: a falling phase is held at 3072, and a rising sweep pushed below
        // 3072 jumps to 5120 and starts falling.
        if (!this.rising && this.phase < 3072) {this.phase = 3072;}
        else if (this.rising && this.phase < 3072)
        {this.phase = 5120; this.rising = false;}

        if (this.rising)
        {
            this.value = (((MathUtil.sin(this.phase)>>1)+2048) * this.upper >>12) + this.base;
        } // if rising
        else
        {
            this.value = (((MathUtil.sin(this.phase)>>1)-2048) * this.lower >>12) + this.base;
        } // if falling
    } // retreat

    public final int getValue()
    {
        return this.value;
    } // getValue
    public final int getBase() {return this.base;}
} // Sweep
