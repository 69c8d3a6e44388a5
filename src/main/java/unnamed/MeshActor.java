/*
 * Wraps a Micro3D Figure, loaded from the given name plus ".mbac", as a scene actor. When the
 * actor is active, prepare takes a matrix from the camera's pool, registers the actor with the
 * scene and picks up the perspective camera's FigureLayout. render needs that layout, so it must
 * follow prepare. If loading fails, the figure stays null and render, setTextures and release do
 * nothing.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class MeshActor extends Figure2 {
  
  public static Effect3D effect;
  
  private static AffineTrans transform2;
  
  private static int[] transformBuffer;
  
  private Figure figure;
  
  private FigureLayout layout;
  
  static {
    
    effect = new Effect3D();
    transform2 = new AffineTrans();
    transformBuffer = new int[12];
  
  }
  
  public MeshActor(String textureAtlasFileName) {
    
    phase = 0;
    
    try {
      
      figure = new Figure(ImageLoader.loadBytes(new StringBuffer().append(textureAtlasFileName).append(".mbac").toString()));
      
      if (ModelLoader.debug)
        System.out.println(new StringBuffer().append("loading V3-mesh: ").append(textureAtlasFileName).append(".mbac").toString());
    
    } catch (Exception exception) {
      
      figure = null;
    
    }
    
    layout = null;
  
  }
  
  /**
   * A copy shares the source's Figure rather than loading another one, keeps its index and active
   * flag, and starts without a layout.
   */
  private MeshActor(MeshActor original) {
    
    phase = 0;
    figure = original.figure;
    super.index = ((Figure2)original).index;
    layout = null;
    active = original.active;
  
  }
  
  public final Model copy() {
    
    return new MeshActor(this);
  
  }
  
  public final void prepare(Camera camera, Scene3 scene) {
    
    if (active) {
      
      transform = camera.matrixPool.acquire(transform);
      scene.addActor(super.index, this);
      layout = ((PerspectiveCamera)camera).figureLayout;
    
    }
  
  }
  
  public final void prepareLate(Camera camera, Scene3 scene) {
    
    prepare(camera, scene);
  
  }
  
  public final void render() {
    
    if (figure == null)
      return;
    
    transform.store(transformBuffer);
    transform2.set(transformBuffer);
    
    AffineTrans affineTrans = transform2;
    AffineTrans affineTrans1 = transform2;
    // Clears the translation column (m03, m13, m23) of the scratch copy, so only the rotation and
    // scale part of the transform reaches the layout.
    transform2.m23 = 0;
    affineTrans1.m13 = 0;
    affineTrans.m03 = 0;
    
    layout.setAffineTrans(transform2);
    Renderer3D.renderer3d.renderFigure(figure, 0, 0, layout, effect);
  
  }  
  
  public final void setTextures(SpriteSheet textures) {
    
    if (figure != null)
      figure.setTexture(((TextureSet)textures).textures);
  
  }
  
  public final void release() {
    
    if (figure != null) {
      
      figure.dispose();
      figure = null;
    
    }
  
  }
  
}
