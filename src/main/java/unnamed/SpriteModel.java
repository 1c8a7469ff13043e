package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteModel {
	public int modelId;
	public Point3D origin;
	public int originX, originY, originZ, originScale;
	public ObjectPool[] parts;
	public int currentIndex;
	public int reserveA, reserveB, reserveC;
	final int size = 12;

	public SpriteModel(int modelId) {
		this.modelId = modelId;
		this.currentIndex = 0;
	}

	public final void setOrigin(Point3D origin,
			int originX, int originY, int originZ, int originScale) {
		this.origin = new Point3D(origin);
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.originScale = originScale;
	}

	/**
	 * One part per face list. colors needs an entry per face, and each index must exist in
	 * vertices. Call setOrigin first for the transform to apply.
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
					// The arguments go in X, Z, Y order.
					parts[i].items[j].scale(originX, originZ, originY);
					parts[i].items[j].rotate(originScale);
					parts[i].items[j].translate(origin);
				}
			}
		}
	}

	public void draw(Graphics g) {
	}
}
