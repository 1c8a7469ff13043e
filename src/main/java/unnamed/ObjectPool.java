package unnamed;

public final class ObjectPool {
	public PlayerProfile[] items;
	public int sizeX;
	public int sizeY;
	public Polygon owner;
	public ObjectPool(int i, int j, int k) {
		items = new PlayerProfile[i];
		for (int l=0; l<items.length; l++) {
			items[l] = new PlayerProfile();
		}
		sizeX = j;
		sizeY = k;
	}
}
