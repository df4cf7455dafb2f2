package unnamed;

/**
 * Resources stored by key, with a listener for resource events.
 */
public interface Scheduler
{
	interface Listener
	{
		void onChanged(Resource<?> resource);
	}
	
	void addListener(Listener listener);
	
	Resource<?> find(ResourceKey resourceKey);
	
	Resource<?> put(ResourceKey resourceKey, Resource<?> resource);
	
	/**
	 * Removes by int id, while find and put take a ResourceKey.
	 */
	void remove(int resourceId);
	
	void clear();
}
