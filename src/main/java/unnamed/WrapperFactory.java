/*
 * Wraps an already available ImageHandle in a fetcher that hands it straight back: loadData
 * returns the wrapped value, cleanup and cancel do nothing, and the requested width and height are
 * ignored.
 */
package unnamed;

class WrapperFactory implements FetcherFactory<ImageHandle, ImageHandle>
{
	private static class Wrapper implements DataFetcher
	{
		private final ImageHandle value;
		
		public Wrapper(ImageHandle value)
		{
			this.value = value;
		}
		
		public ImageHandle getValue(LoadRunner runner)
		{
			return value;
		}

		@Override
		public String getId()
		{
			// The fetcher id is the handle's own id rendered as a string.
			return String.valueOf(value.getId());
		}

		@Override
		public void cleanup()
		{

		}

		@Override
		public void cancel()
		{
		}

		@Override
		public Object loadData(LoadRunner runner) throws Exception
		{
			return getValue(runner);
		}
	}

	@Override
	public DataFetcher<ImageHandle> getFetcher(ImageHandle value, int w, int h)
	{
		return new Wrapper(value);
	}
}
