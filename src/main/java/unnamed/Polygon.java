/*
 * Holds one typed shape made of parts. setPlacement copies a Point3D and records an origin
 * and size, and buildParts then makes one ObjectPool per index list, filling each item with
 * coordinates from the shared table. Placement must come first, because only then are items
 * offset, scaled and given the profile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Polygon
{
  public int type;
  public Point3D shape;
  public int originX;
  public int originY;
  public int width;
  public int height;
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

  public final void setPlacement(Point3D profile, int x, int y, int w, int h)
  {
    shape = new Point3D(profile);
    originX = x;
    originY = y;
    width = w;
    height = h;
  }

  public final void buildParts(long[][] coords, int[][] indices, int[] partKinds) {
    parts = new ObjectPool[indices.length];
    for (int i = 0; i < parts.length; i++) {
      parts[i] = new ObjectPool(indices[i].length, type, partKinds[i]);
      for (int j = 0; j < parts[i].items.length; j++) {
        // Each index picks a row of coords, so parts can share points; scale gets origin X, width
        // and origin Y in that order, and rotate gets height.
        int k = indices[i][j];
        parts[i].items[j].set(coords[k][0], coords[k][1], coords[k][2]);
        if (shape != null) {
          parts[i].items[j].scale(originX, width, originY);
          parts[i].items[j].rotate(height);
          parts[i].items[j].translate(shape);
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
