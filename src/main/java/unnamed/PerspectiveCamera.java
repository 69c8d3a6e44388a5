/*
 * Extends Camera with a FigureLayout whose perspective and center follow each setProjection call;
 * a copy shares the source's layout object.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class PerspectiveCamera extends Camera {
	public FigureLayout layout;
	
	public PerspectiveCamera (int width, int height, int depth, int focal, int ratio){
		super(width, height, depth, focal, ratio);
	}
	
	private PerspectiveCamera (PerspectiveCamera source) {
		super(source);
		this.layout = source.layout;
	}
	
	public final Model copy () {
		return new PerspectiveCamera(this);
	}
	
	public final void setProjection (int fov, int focal, int aspect) {
		super.setProjection(fov, focal, aspect);
		
		if (layout == null)
			layout = new FigureLayout();
		
		// Gives focal * tan(fov/2) scaled by 8192, and focalH scales that by oaw/oah.
		int focalW = (int)((8192L * focal * MathUtil.sin(fov >> 1)) / MathUtil.cos(fov >> 1));
		int focalH = (int)(((long)focalW * oaw) / oah);
		layout.setPerspective(focal, aspect, focalH, focalW);
		
		layout.setCenter(oaw >> 1, oah >> 1);
	}
}
