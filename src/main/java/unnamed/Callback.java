package unnamed;

/**
 * Callback receiving an {@link AssetManager} and an {@link AssetStorage}.
 */
public interface Callback<T> {
	/**
	 * assets is a raw AssetStorage, so its resource type is unchecked.
	 */
	void onComplete(AssetManager manager, AssetStorage assets);
}
