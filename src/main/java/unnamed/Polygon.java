/*
 * Holds one typed shape made of parts. setPlacement copies a Point3D position and records the
 * scale of each axis and a yaw, and buildParts then makes one ObjectPool per index list, filling
 * each item with coordinates from the shared table. Placement must come first, because only then
 * are items scaled, turned and moved to the position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Polygon
{
  public int type;
  public Point3D origin;
  public int scaleX;
  public int scaleZ;
  public int scaleY;
  public int yaw;
  public ObjectPool[] parts;
  public int state;
  public int timerH;
  public int timerI;
  public int timerJ;

  public Polygon(int type)
  {
    this.type = type;
    state = 0;
  }

  public final void setPlacement(Point3D position, int scaleX, int scaleZ, int scaleY, int yaw)
  {
    origin = new Point3D(position);
    this.scaleX = scaleX;
    this.scaleZ = scaleZ;
    this.scaleY = scaleY;
    this.yaw = yaw;
  }

  public final void buildParts(long[][] coords, int[][] indices, int[] colors) {
    parts = new ObjectPool[indices.length];
    for (int i = 0; i < parts.length; i++) {
      parts[i] = new ObjectPool(indices[i].length, type, colors[i]);
      for (int j = 0; j < parts[i].items.length; j++) {
        // Each index picks a row of coords, so parts can share points.
        int k = indices[i][j];
        parts[i].items[j].set(coords[k][0], coords[k][1], coords[k][2]);
        if (origin != null) {
          parts[i].items[j].scale(scaleX, scaleY, scaleZ);
          parts[i].items[j].rotate(yaw);
          parts[i].items[j].translate(origin);
        }
      }
    }
  }

  public void draw(Graphics g)
  {
  }

  public Polygon()
  {
  }
}
