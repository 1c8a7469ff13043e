/*
 * Stores a model's placement and turns vertex and face tables into one colored point pool per
 * face. Call setOrigin before buildParts to have the vertices scaled, rotated and moved; otherwise
 * the raw coordinates are kept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteModel {
	public int modelId;
	public Point3D origin;
	public int scaleX, scaleZ, scaleY, yaw;
	public ObjectPool[] parts;
	public int showDelay;
	public int screenX, screenY, nearness;
	final int size = 12;

	public SpriteModel(int modelId) {
		this.modelId = modelId;
		this.showDelay = 0;
	}

	public final void setOrigin(Point3D origin,
			int scaleX, int scaleZ, int scaleY, int yaw) {
		this.origin = new Point3D(origin);
		this.scaleX = scaleX;
		this.scaleZ = scaleZ;
		this.scaleY = scaleY;
		this.yaw = yaw;
	}

	/**
	 * Each row of faceIndices picks rows of vertices for one face, so colors needs at least one
	 * entry per face.
	 */
	public final void buildParts(long vertices[][], int faceIndices[][], int colors[]) {
		parts = new ObjectPool[faceIndices.length];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = new ObjectPool(faceIndices[i].length,
					modelId, colors[i]);
			for (int j = 0; j < parts[i].items.length; j++) {
				int idx = faceIndices[i][j];
				parts[i].items[j].set(
						vertices[idx][0],
						vertices[idx][1],
						vertices[idx][2]);
				// 设置了原点时，对顶点做变换、缩放并平移到原点
				if (origin != null) {
					// Scaling and rotating come before the translate, so the shape turns about its
					// own zero point before it is moved to the origin.
					parts[i].items[j].scale(scaleX, scaleY, scaleZ);
					parts[i].items[j].rotate(yaw);
					parts[i].items[j].translate(origin);
				}
			}
		}
	}

	public void draw(Graphics g) {
	}
}
