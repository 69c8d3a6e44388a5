/*
 * Graph node record: position, size, rotation and depth go to Cell in the order x, width, y,
 * rotation, height, depth, while the four links start at -1.
 */
package unnamed;

public final class GraphNode extends Cell {
   public int index;
   public int link1;
   public int link2;
   public int link3;
   public int link4;
   public int[] xCoords;
   public int[] yCoords;
   public int cost;
   public int weight;

   public GraphNode(int x, int y, int width, int height, int depth, int index, int rotation, int[] xCoords, int[] yCoords, int cost, int weight) {
      super(x, width, y, rotation, height, depth);
      this.index = index;
      this.link1 = -1;
      this.link2 = -1;
      this.link3 = -1;
      this.link4 = -1;
      this.xCoords = xCoords;
      this.yCoords = yCoords;
      this.cost = cost;
      this.weight = weight;
   }

   public final boolean isActive() {
      // Only link2 decides activity; any non-negative index counts.
      return this.link2 >= 0;
   }
}
