// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served by the registries).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {
	private final String mNamespace;
	private final String mName;
	private final List<Object[]> mProperties = new ArrayList<Object[]>();
	private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		mNamespace = namespace;
		mName = name;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getName() {
		return mName;
	}

	public SoapObject addProperty(String name, Object value) {
		mProperties.add(new Object[] { name, value });
		return this;
	}

	public int getPropertyCount() {
		return mProperties.size();
	}

	public Object getProperty(int index) {
		return mProperties.get(index)[1];
	}

	public SoapObject addAttribute(String name, Object value) {
		mAttributes.put(name, value);
		return this;
	}

	public String getAttributeAsString(String name) {
		Object value = mAttributes.get(name);
		if (value == null) {
			throw new RuntimeException("illegal attribute: " + name);
		}
		return value.toString();
	}
}
