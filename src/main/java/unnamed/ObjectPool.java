/*
 * Fixed-size set of preallocated Point3D objects, tagged with a model id, a colour and an owning
 * SpriteModel.
 */
package unnamed;

public final class ObjectPool {
	public Point3D[] items;
	public int modelId;
	public int color;
	public SpriteModel owner;
	public ObjectPool(int count, int modelId, int color) {
		items = new Point3D[count];
		for (int l=0; l<items.length; l++) {
			items[l] = new Point3D();
		}
		this.modelId = modelId;
		this.color = color;
	}
}
