/*
 * Stores up to 1000 points packed as x, y, z triples. computeTangents then derives a tangent for
 * each point and the arc length of each Hermite curve segment between neighbouring points. All
 * points must be added before computeTangents runs, and each call rebuilds tangents, segment
 * lengths and normalised cumulative lengths from scratch. reset only clears the count and keeps
 * the arrays, while release drops the arrays so the object can no longer be used.
 */
package unnamed;

// Hermite spline through a set of points, with segment lengths
public final class Spline {
	private float[] points; // de 3 en 3
	private float[] tangents; // (curve slope) de 3 en 3.
	private int pointCount; // count of points added
	private float totalLength;
	private float[] segmentLengths;
	private float[] cumulativeLength;
	private float derivativeBuffer[], pointBuffer[];

	public Spline() {
		// 3000 floats give room for 1000 points.
		points = new float[3000];
		tangents = new float[3000];
		pointCount = 0;
		segmentLengths = new float[3000];
		cumulativeLength = new float[3000];
		derivativeBuffer = new float[6];
		pointBuffer = new float[3];
	}

	public final void release() {
		points = null;
		tangents = null;
		segmentLengths = null;
		cumulativeLength = null;
		derivativeBuffer = null;
		pointBuffer = null;
		
	}

	public final void reset() {
		pointCount = 0;
	}

	public final void computeTangents() {
		if (pointCount > 1) {
			tangents[0] = tangents[1] = tangents[2] = 0;
			// End tangents are zero, and each inner tangent is half the vector between its two
			// neighbours. For example, points (0,0,0), (2,0,0), (4,0,0) give the middle point the
			// tangent (2,0,0).
			tangents[(pointCount - 1) * 3] = tangents[(pointCount - 1) * 3 + 1] = tangents[(pointCount - 1) * 3 + 2] = 0;
			for (int i = 1; i < pointCount - 1; i++) {
				tangents[i * 3] = .5f * (points[(i + 1) * 3] - points[(i - 1) * 3]);
				tangents[i * 3 + 1] = .5f * (points[(i + 1) * 3 + 1] - points[(i - 1) * 3 + 1]);
				tangents[i * 3 + 2] = .5f * (points[(i + 1) * 3 + 2] - points[(i - 1) * 3 + 2]);
			}
		}
		if (pointCount <= 1)
			totalLength = 0;
		else {
			int division;
			int j, k;
			float error;
			float previousLength;
			float currentLength;
			float t2, t3;
			float h1, h2, h3, h4;
			float dh1, dh2, dh3, dh4;

			totalLength = 0;
			for (int i = 0; i < pointCount - 1; i++) {
				division = 1;
				error = 1.0f;
				previousLength = 0.0f;
				// subdivide until the segment length converges
				while (error > 0.001) {
					float dt = 1.0f / division;
					pointBuffer[0] = points[i * 3];
					pointBuffer[1] = points[i * 3 + 1];
					pointBuffer[2] = points[i * 3 + 2];
					segmentLengths[i] = 0.0f;
					for (j = 1; j <= division; j++) {
						k = i;
						float t = j * dt;
						t2 = t * t;
						t3 = t2 * t;
						// The Hermite basis weights the start point, start tangent, end point and
						// end tangent. derivativeBuffer[0..2] receives the curve point at t.
						h1 = t3 * 2.0f - 3.0f * t2 + 1.0f;
						h2 = t3 - 2.0f * t2 + t;
						h3 = -2.0f * t3 + 3.0f * t2;
						h4 = t3 - t2;
						derivativeBuffer[0] = h1 * points[k * 3] + h2 * tangents[k * 3] + h3 * points[(k + 1) * 3]
								+ h4 * tangents[(k + 1) * 3];
						derivativeBuffer[1] = h1 * points[k * 3 + 1] + h2 * tangents[k * 3 + 1]
								+ h3 * points[(k + 1) * 3 + 1] + h4 * tangents[(k + 1) * 3 + 1];
						derivativeBuffer[2] = h1 * points[k * 3 + 2] + h2 * tangents[k * 3 + 2]
								+ h3 * points[(k + 1) * 3 + 2] + h4 * tangents[(k + 1) * 3 + 2];
						dh1 = 6.0f * t2 - 6.0f * t;
						dh2 = 3.0f * t2 - 4.0f * t + 1.0f;
						dh3 = -6.0f * t2 + 6.0f * t;
						dh4 = 3.0f * t2 - 2.0f * t;
						derivativeBuffer[3] = dh1 * points[k * 3] + dh2 * tangents[k * 3] + dh3 * points[(k + 1) * 3]
								+ dh4 * tangents[(k + 1) * 3];
						derivativeBuffer[4] = dh1 * points[k * 3 + 1] + dh2 * tangents[k * 3 + 1]
								+ dh3 * points[(k + 1) * 3 + 1] + dh4 * tangents[(k + 1) * 3 + 1];
						derivativeBuffer[5] = dh1 * points[k * 3 + 2] + dh2 * tangents[k * 3 + 2]
								+ dh3 * points[(k + 1) * 3 + 2] + dh4 * tangents[(k + 1) * 3 + 2];
						currentLength = derivativeBuffer[0];
						segmentLengths[i] += Math.sqrt((currentLength - pointBuffer[0]) * (currentLength - pointBuffer[0])
								+ (derivativeBuffer[1] - pointBuffer[1]) * (derivativeBuffer[1] - pointBuffer[1])
								+ (derivativeBuffer[2] - pointBuffer[2]) * (derivativeBuffer[2] - pointBuffer[2]));
						pointBuffer[0] = derivativeBuffer[0];
						pointBuffer[1] = derivativeBuffer[1];
						pointBuffer[2] = derivativeBuffer[2];
					}
					error = (segmentLengths[i] - previousLength) / segmentLengths[i] ;
					previousLength = segmentLengths[i];
					division *= 2;
				}
				totalLength += segmentLengths[i] ;
			}
			// Cumulative values are fractions of totalLength and end at 1; the three-point example
			// gives 0.5 and then 1.0.
			for (int i = 0; i < pointCount - 1; i++) {
				if (i == 0)
					cumulativeLength[i] = segmentLengths[i] / totalLength;
				else
					cumulativeLength[i] = cumulativeLength[i - 1] + (segmentLengths[i] / totalLength);
			}
		}
	}

	public final int getPointCount() {
		return pointCount;
	}

	public final float getCoordinate(int vertexIndex, int coordinateAxis) {
		// An index at or past pointCount, or an axis of 3 or more, returns 0.
		if (vertexIndex < pointCount && coordinateAxis < 3)
			return (points[(vertexIndex * 3) + coordinateAxis]);
		return 0.0f;
	}

	// gets 3D point
	public final float[] getPoint(int index, float[] result) {
		// An index at or past pointCount leaves result unchanged.
		if (index < pointCount) {
			result[0] = points[index * 3];
			result[1] = points[index * 3 + 1];
			result[2] = points[index * 3 + 2];
		}
		return result;
	}

	// result x = tangent z, result y = 0, result z = tangent x
	public final float[] getTangentDirection(int index, float[] result) {
		if (index < pointCount) { // we want to normalize only XZ plane. keep Y zero.
			result[0] = tangents[index * 3 + 2];
			result[1] = 0.0f;
			result[2] = tangents[index * 3];
			// The direction is normalised in the XZ plane only. Tangent (3, y, 4) gives (0.8, 0,
			// 0.6), and a zero tangent, such as an end point's, stays (0, 0, 0).
			float m = (float)Math.sqrt(result[0] * result[0] + result[2] * result[2]);
			if (m != 0) {
				result[0] /= m;
				result[2] /= m;
			}
		}
		return result;
	}

	public final void addPoint(float x, float y, float z) {
		points[pointCount * 3] = x; // x
		points[(pointCount * 3) + 1] = y; // y
		points[(pointCount * 3) + 2] = z; // z
		pointCount++;
	}

}
