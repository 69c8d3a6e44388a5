/*
 * Pairs the base camera with a MascotCapsule FigureLayout; each setView call recomputes the
 * layout's perspective size and screen centre, and updateMatrix hands out that layout.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class PerspectiveView extends Camera {
    private FigureLayout figureLayout;

    public PerspectiveView(final int n, final int n2, final int n3, final int n4, final int n5) {
        super(n, n2, n3, n4, n5);
    }

    private PerspectiveView(final PerspectiveView perspectiveView) {
        super(perspectiveView);
        // The copy shares the same FigureLayout object as the source.
        this.figureLayout = perspectiveView.figureLayout;
    }

    public final SceneNode copy() {
        return new PerspectiveView(this);
    }

    public final void setView(final int n, final int n2, final int n3) {
        super.setView(n, n2, n3);
        // The base constructor calls this override before the field is set, so the layout is
        // created on first use.
        if (this.figureLayout == null) {
            this.figureLayout = new FigureLayout();
        }
        // size of the view area at the near plane
        final int n4 = (int)(8192L * n2 * MathUtil.sin(n >> 1) / MathUtil.cos(n >> 1));
        // The width follows the screen aspect ratio.
        final int n6 = (int)((long) n4 * this.screenWidth / this.screenHeight);
        this.figureLayout.setPerspective(n2, n3, n6, n4);
        this.figureLayout.setCenter(this.screenWidth >> 1, this.screenHeight >> 1);
    }

    public final FigureLayout updateMatrix() {
        return this.figureLayout;
    }
}
