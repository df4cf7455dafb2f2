package unnamed;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.Iterator;

/** Serializable set of unique entries, data entries, asset entries and a resource. */
public class AssetStorage<T> implements Json.Serializable {
	/** The resource written and read under the "resource" key. */
	public T                                  resource;
	/** Entries by unique name. */
	private ObjectMap<String, UniqueEntry> uniqueMap  = new ObjectMap<String, UniqueEntry>();
	/** Ordered list of data entries. */
	private Array<UniqueEntry>         dataList   = new Array<UniqueEntry>(true, 3, UniqueEntry.class);
	/** Asset files with their types. */
	Array<AssetEntry> assetList = new Array<AssetEntry>();
	
	private int                                        version    = 0;

	/** @return the list of asset entries in this storage */
	public Array<AssetEntry> getAssets() {
		return assetList;
	}

	/**
	 * Holds named values and int indices. owner is not written, so the enclosing storage sets it
	 * when reading.
	 */
	static public class UniqueEntry implements Json.Serializable {
		/** The owner of this record. */
		protected AssetStorage  owner;
		ObjectMap<String, Object> data     = new ObjectMap<String, Object>();
		IntArray                indices  = new IntArray();
		private int             revision = 0;

		public void write (Json json) {
			json.writeValue("data", data, ObjectMap.class);
			// indices are written as a plain int[].
			json.writeValue("indices", indices.toArray(), int[].class);
		}

		public void read (Json json, JsonValue jsonData) {
			data = json.readValue("data", ObjectMap.class, jsonData);
			// Read indices are appended to the existing IntArray, so an entry that already has
			// indices keeps them. data, by contrast, is replaced.
			indices.addAll(json.readValue("indices", int[].class, jsonData));
		}
	}

	/**
	 * An entry relating the file name of an asset to its class.
	 */
	static public class AssetEntry<T> implements Json.Serializable 
	{
		// The class of the asset.
		public Class<T> type;
		// The file name of the asset.
		public String fileName;

		public void write (Json json) {
			json.writeValue("filename", fileName);
			// The class name is stored so reading can look the class up again. type must be
			// non-null when writing.
			json.writeValue("type", type.getName());
		}

		public void read (Json json, JsonValue jsonData) {
			fileName = json.readValue("filename", String.class, jsonData);
			String typeName = json.readValue("type", String.class, jsonData);
			try {
				// An unknown class name fails the whole read with a GdxRuntimeException naming it.
				type = ClassReflection.forName(typeName);
			} catch (ReflectionException ex) {
				throw new GdxRuntimeException("Class not found: " + typeName, ex);
			}
		}
	}

	@Override
	public void write (Json json) {
		json.writeValue("unique", uniqueMap, ObjectMap.class);
		json.writeValue("data", dataList, Array.class, UniqueEntry.class);
		json.writeValue("assets", assetList.toArray(AssetEntry.class), AssetEntry[].class);
		// The resource is written with no declared type.
		json.writeValue("resource", resource, null);

	}

	@Override
	public void read (Json json, JsonValue jsonData) {
		// uniqueMap and dataList are replaced, and every entry's owner is then pointed back at
		// this storage.
		uniqueMap = json.readValue("unique", ObjectMap.class, jsonData);
		for (Iterator it = uniqueMap.entries().iterator(); it.hasNext();) {
			ObjectMap.Entry entry = (ObjectMap.Entry) it.next();
			((UniqueEntry) entry.value).owner = this;
		}
		dataList = json.readValue("data", Array.class, UniqueEntry.class, jsonData);
		for (UniqueEntry entry : dataList) {
			entry.owner = this;
		}
		// assetList is kept and filled through addAll rather than reassigned like the other fields.
		assetList.addAll(json.readValue("assets", Array.class, AssetEntry.class, jsonData));
		resource = json.readValue("resource", null, jsonData);
	}
}
