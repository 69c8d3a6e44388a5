/*
 * Places six textured fill nodes along a line near the camera and scales a per-layer value by how
 * central the first layer appears on screen. updateLayers computes two points from the camera
 * position, offset by 300/4096 of the camera's forward vector and of a given control vector. It
 * spreads the layers out from the second point along the direction between the two points. It then
 * projects layer 0 and writes a faded value into every index entry of each layer. render attaches
 * the layers to a scene updater, and cameraPos doubles as scratch space for projections.
 */
package unnamed;

/**
 * Six layered nodes placed along a line through the scene.
 * Their values fade with the first layer's screen position.
 */
public final class ParallaxBackground {

    private DrawableNode[] layers;
    private Vector3D playerPos, origin, cameraPos, lightDir;
    /**
     * Divisors for each layer's offset along the line; a larger value places the layer closer to
     * cameraPos.
     */
    private int[] layerScale;
    /**
     * Values written into each layer's index array, scaled by the fade factor.
     */
    private int[] layerSpeeds;

    public ParallaxBackground(int layout) {
        layerScale = new int[]{4096000, 1024000, 454656, 409600, 135168, 90112};
        layerSpeeds = new int[]{128, 64, 32, 64, 320, 96};
        layers = new DrawableNode[6];
        playerPos = new Vector3D();
        origin = new Vector3D();
        cameraPos = new Vector3D();
        lightDir = new Vector3D();
        for (int i = 0; i < layers.length; i++) {
            switch (i) {
                case 0:
                    layers[i] = DrawableNode.createFill(0, 224, 32, 255, 128, 1, (byte) 2);
                    break;
                case 1:
                    layers[i] = DrawableNode.createFill(32, 224, 64, 255, 64, 1, (byte) 2);
                    break;
                case 2:
                    layers[i] = DrawableNode.createFill(0, 224, 32, 255, 32, 1, (byte) 2);
                    break;
                case 3:
                    layers[i] = DrawableNode.createFill(32, 224, 64, 255, 64, 1, (byte) 2);
                    break;
                case 4:
                    layers[i] = DrawableNode.createFill(64, 224, 96, 255, 320, 1, (byte) 2);
                    break;
                case 5:
                    layers[i] = DrawableNode.createFill(0, 224, 32, 255, 96, 1, (byte) 2);
                    break;
            }
            layers[i].setTexture(MeshLoader.getModel(MeshLoader.lookup(
                    (new StringBuffer()).append(Main.AppRoot.texturePath).append("terrain").toString())));
            layers[i].setLayer(3);
        }
    }

    public final void updateLayers(Camera camera, Vector3D controlPoint, int dt, int scaleX, int scaleY) {
        origin.copyFrom(camera.getTranslation());
        playerPos.setComponents(
                origin.vx + camera.getWorldForwardX() * 300 / 4096,
                origin.vy + camera.getWorldForwardY() * 300 / 4096,
                origin.vz + camera.getWorldForwardZ() * 300 / 4096);
        cameraPos.setComponents(
                origin.vx + controlPoint.vx * 300 / 4096,
                origin.vy + controlPoint.vy * 300 / 4096,
                origin.vz + controlPoint.vz * 300 / 4096);
        lightDir.vx = cameraPos.vx - playerPos.vx;
        lightDir.vy = cameraPos.vy - playerPos.vy;
        lightDir.vz = cameraPos.vz - playerPos.vz;
        // Length of the difference vector times 100, with each squared term shifted down 12 bits
        // before MathUtil.sqrt. It is computed before normalizing overwrites the vector.
        int velMod = 100 * MathUtil.sqrt(
                ((long) lightDir.vx * (long) lightDir.vx >> 12)
                        + ((long) lightDir.vy * (long) lightDir.vy >> 12)
                        + ((long) lightDir.vz * (long) lightDir.vz >> 12));
        lightDir.normalize(lightDir);
        for (int k = 0; k < layers.length; k++) {
            // Layer k sits at cameraPos plus the unit direction times velMod / layerScale[k], so
            // layer 0 stays nearest and layer 5 lies furthest out.
            layers[k].setTranslation(
                    cameraPos.vx + lightDir.vx * velMod / layerScale[k],
                    cameraPos.vy + lightDir.vy * velMod / layerScale[k],
                    cameraPos.vz + lightDir.vz * velMod / layerScale[k]);
        }
        int alpha = 0;
        // cameraPos is reused here to hold layer 0's projected screen position.
        cameraPos.copyFrom(layers[0].getTranslation());
        camera.projectToScreen(cameraPos);
        // The fade applies only when the projected point has negative z and lies within x -20 to
        // scaleX + 20 and y -20 to scaleY. Otherwise alpha stays 0.
        if (cameraPos.vz < 0 && cameraPos.vx > -20 && cameraPos.vx < scaleX + 20
                && cameraPos.vy > -20 && cameraPos.vy < scaleY) {
            int half = scaleX >> 1;
            // Example with scaleX 240, so half is 120: vx 100 gives dist 120, t 4096 and alpha
            // 5324, clamped to 4096. vx 0 gives dist 20, t about 683 and alpha 887.
            int dist = half - MathUtil.abs(cameraPos.vx + 20 - half);
            float t = (float) (dist << 12) / half;
            alpha = (int) (t * 1.3f);
            alpha = Math.max(MathUtil.min(alpha, 4096), 0);
        }
        float f = alpha / 4096.0f;
        for (int k = 0; k < layers.length; k++) {
            // Each layer must also be an IndexSource. Every entry of its index array is
            // overwritten; layer 4 at f 0.5 gets 160.
            int[] speed = ((IndexSource) layers[k]).getIndices();
            for (int i = 0; i < speed.length; i++) {
                speed[i] = (int) (layerSpeeds[k] * f);
            }
        }
    }

    public final void render(SceneUpdater ctx) {
        // The outer check lets render run after dispose without doing anything.
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    ctx.attach(layers[i]);
                }
            }
        }
    }

    public final void updateAnchor(Camera camera, int screenWidth, int screenHeight) {
        // Leaves layer 0's projected screen position in cameraPos.
        cameraPos.copyFrom(layers[0].getTranslation());
        camera.projectToScreen(cameraPos);
    }

    public final void dispose() {
        // After this only render may still be called. updateLayers and updateAnchor would
        // dereference the null fields.
        layers = null;
        playerPos = null;
        origin = null;
        cameraPos = null;
        lightDir = null;
    }
}
