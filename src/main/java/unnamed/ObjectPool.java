package unnamed;

public final class ObjectPool {
	public Point3D[] items;
	public int sizeX;
	public int sizeY;
	public SpriteModel owner;
	public ObjectPool(int i, int j, int k) {
		items = new Point3D[i];
		for (int l=0; l<items.length; l++) {
			items[l] = new Point3D();
		}
		sizeX = j;
		sizeY = k;
	}
}
