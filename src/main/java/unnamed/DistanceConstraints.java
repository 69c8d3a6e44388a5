/*
 * Keeps pairs of particles in a shared MeshData vertex array near fixed separations. Each pair is
 * two base offsets into that array. computeRestLengths must run first; it fills restLengths from
 * the coordinates at offsets +1..+3. relax then moves the coordinates at +4..+6 of both particles
 * along the line joining them, each scaled by the value at that particle's base offset. Pairs are
 * corrected one after another, so later pairs see the earlier corrections.
 */
package unnamed;

public class DistanceConstraints {

    private MeshData particles;
    private int[] pairs;
    private int pairCount;
    /**
     * Squared rest distance of each pair, indexed by pair number rather than by vertex offset.
     */
    private float[] restLengths;

    public void relax() {
        // i walks the pairs array two entries at a time while s counts pairs.
        for (int i = 0, s = 0; s < pairCount; i += 2, s++) {
            // Avoids a square root with factor = rest² / (d² + rest²) - 0.5, divided by the mean
            // of the two weights. With rest 10 (stored as 100) and distance 12 (144), the factor
            // is 100/244 - 0.5 ≈ -0.09, which pulls the pair together; at distance 10 it is 0.
            // Before computeRestLengths runs, every factor is -0.5.
            float idx = particles.vertices[pairs[i + 1] + 4] - particles.vertices[pairs[i] + 4],
                    idy = particles.vertices[pairs[i + 1] + 5] - particles.vertices[pairs[i] + 5],
                    idz = particles.vertices[pairs[i + 1] + 6] - particles.vertices[pairs[i] + 6],
                    ds = (idx * idx + idy * idy + idz * idz) + restLengths[s],
                    diffFactor = ((restLengths[s] / ds) - 0.5f)
                    / ((particles.vertices[pairs[i]] + particles.vertices[pairs[i + 1]])
                    * 0.5f);

            particles.vertices[pairs[i] + 4] -= diffFactor * idx
                    * particles.vertices[pairs[i]];
            particles.vertices[pairs[i] + 5] -= diffFactor * idy
                    * particles.vertices[pairs[i]];
            particles.vertices[pairs[i] + 6] -= diffFactor * idz
                    * particles.vertices[pairs[i]];

            particles.vertices[pairs[i + 1] + 4] += diffFactor * idx
                    * particles.vertices[pairs[i + 1]];
            particles.vertices[pairs[i + 1] + 5] += diffFactor * idy
                    * particles.vertices[pairs[i + 1]];
            particles.vertices[pairs[i + 1] + 6] += diffFactor * idz
                    * particles.vertices[pairs[i + 1]];
        }
    }

    public void computeRestLengths() {
        for (int i = 0; i < pairCount; i++) {
            float dx = particles.vertices[(pairs[2 * i] + 1)] - particles.vertices[(pairs[(2 * i) + 1] + 1)];
            float dy = particles.vertices[(pairs[2 * i] + 2)] - particles.vertices[(pairs[(2 * i) + 1] + 2)];
            float dz = particles.vertices[(pairs[2 * i] + 3)] - particles.vertices[(pairs[(2 * i) + 1] + 3)];
            restLengths[i] = (float) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
            restLengths[i] *= restLengths[i];
        }
    }

    /**
     * An odd-length pairs array leaves its last entry unused; restLengths stays zero until
     * computeRestLengths.
     */
    public DistanceConstraints(MeshData mesh, int[] pairs) {
        this.particles = mesh;
        this.pairs = pairs;
        this.pairCount = pairs.length / 2;
        restLengths = new float[pairCount];
    }
}
