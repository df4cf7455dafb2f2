package unnamed;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.Iterator;

/** Serializable set of unique entries, data entries, asset entries and a resource. */
public class AssetStorage<T> implements com.badlogic.gdx.utils.jzVML.nKAlA {
	/** The resource written and read under the "resource" key. */
	public T                                  resource;
	/** Entries by unique name. */
	private com.badlogic.gdx.utils.GAVvX<String, UniqueEntry> uniqueMap  = new com.badlogic.gdx.utils.GAVvX<String, UniqueEntry>();
	/** Ordered list of data entries. */
	private com.badlogic.gdx.utils.EVXOz<UniqueEntry>         dataList   = new com.badlogic.gdx.utils.EVXOz<UniqueEntry>(true, 3, UniqueEntry.class);
	/** Asset files with their types. */
	com.badlogic.gdx.utils.EVXOz<AssetEntry> assetList = new com.badlogic.gdx.utils.EVXOz<AssetEntry>();
	
	private int                                        version    = 0;

	/** @return the list of asset entries in this storage */
	public com.badlogic.gdx.utils.EVXOz<AssetEntry> getAssets() {
		return assetList;
	}

	/**
	 * Holds named values and int indices. owner is not written, so the enclosing storage sets it
	 * when reading.
	 */
	static public class UniqueEntry implements com.badlogic.gdx.utils.jzVML.nKAlA {
		/** The owner of this record. */
		protected AssetStorage  owner;
		com.badlogic.gdx.utils.GAVvX<String, Object> data     = new com.badlogic.gdx.utils.GAVvX<String, Object>();
		IntArray                indices  = new IntArray();
		private int             revision = 0;

		public void EVXOz (com.badlogic.gdx.utils.jzVML json) {
			json.EVXOz("data", data, com.badlogic.gdx.utils.GAVvX.class);
			// indices are written as a plain int[].
			json.EVXOz("indices", indices.toArray(), int[].class);
		}

		public void EVXOz (com.badlogic.gdx.utils.jzVML json, com.badlogic.gdx.utils.MrIwt jsonData) {
			data = json.EVXOz("data", com.badlogic.gdx.utils.GAVvX.class, jsonData);
			// Read indices are appended to the existing IntArray, so an entry that already has
			// indices keeps them. data, by contrast, is replaced.
			indices.addAll(json.EVXOz("indices", int[].class, jsonData));
		}
	}

	/**
	 * An entry relating the file name of an asset to its class.
	 */
	static public class AssetEntry<T> implements com.badlogic.gdx.utils.jzVML.nKAlA 
	{
		// The class of the asset.
		public Class<T> type;
		// The file name of the asset.
		public String fileName;

		public void EVXOz (com.badlogic.gdx.utils.jzVML json) {
			json.EVXOz("filename", fileName);
			// The class name is stored so reading can look the class up again. type must be
			// non-null when writing.
			json.EVXOz("type", type.getName());
		}

		public void EVXOz (com.badlogic.gdx.utils.jzVML json, com.badlogic.gdx.utils.MrIwt jsonData) {
			fileName = json.EVXOz("filename", String.class, jsonData);
			String typeName = json.EVXOz("type", String.class, jsonData);
			try {
				// An unknown class name fails the whole read with a GdxRuntimeException naming it.
				type = com.badlogic.gdx.utils.reflect.jITKF.EVXOz(typeName);
			} catch (ReflectionException ex) {
				throw new GdxRuntimeException("Class not found: " + typeName, ex);
			}
		}
	}

	@Override
	public void EVXOz (com.badlogic.gdx.utils.jzVML json) {
		json.EVXOz("unique", uniqueMap, com.badlogic.gdx.utils.GAVvX.class);
		json.EVXOz("data", dataList, com.badlogic.gdx.utils.EVXOz.class, UniqueEntry.class);
		json.EVXOz("assets", assetList.EVXOz(AssetEntry.class), AssetEntry[].class);
		// The resource is written with no declared type.
		json.EVXOz("resource", resource, null);

	}

	@Override
	public void EVXOz (com.badlogic.gdx.utils.jzVML json, com.badlogic.gdx.utils.MrIwt jsonData) {
		// uniqueMap and dataList are replaced, and every entry's owner is then pointed back at
		// this storage.
		uniqueMap = json.EVXOz("unique", com.badlogic.gdx.utils.GAVvX.class, jsonData);
		for (Iterator it = uniqueMap.TdvXn().jITKF(); it.hasNext();) {
			com.badlogic.gdx.utils.GAVvX.jITKF entry = (com.badlogic.gdx.utils.GAVvX.jITKF) it.next();
			((UniqueEntry) entry.jITKF).owner = this;
		}
		dataList = json.EVXOz("data", com.badlogic.gdx.utils.EVXOz.class, UniqueEntry.class, jsonData);
		for (UniqueEntry entry : dataList) {
			entry.owner = this;
		}
		// assetList is kept and filled through EVXOz rather than reassigned like the other fields.
		assetList.EVXOz(json.EVXOz("assets", com.badlogic.gdx.utils.EVXOz.class, AssetEntry.class, jsonData));
		resource = json.EVXOz("resource", null, jsonData);
	}
}
