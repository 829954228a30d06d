/*
 * Holds a setting that is either a specific value of type T or a dynamic selection described by an
 * id, a SelectionMode and a custom type. Dynamic settings serialize as "Grp" followed by a
 * ParamCodec table built with '$' and '^'. Specific settings serialize the value itself. parse
 * tells the two forms apart by that prefix, and only fromString sets the valueClass that value
 * parsing needs. Instances come from the static factories, which pass a new object to createFor or
 * createForKey.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;

import java.util.HashMap;
import java.util.Map;

public class TypedSettings<T> extends ParametersBase implements Cloneable
{
	/**
	 * Set only by fromString; parse reads it to decide how to build value from a plain string.
	 */
	private Class<T> valueClass;
	private static final ParamCodec codec = new ParamCodec("$", "^");
	private EntityTypes.SelectionMode valueType;
	private int customType;
	private int id;
	private T value;
	
	/**
	 * Goes through copy, which catches failures, so this clone returns null instead of throwing
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
	    return this.copy();
	}	
	
	private TypedSettings()
	{
	}

	@Override
	protected ParamCodec getTable()
	{
		return codec;
	}

	@Override
	public String serialize(int version, EntityTypes.DetailLevel detailLevel)
	{
		String result = "";
		// Every selection mode other than SPECIFIC writes the id, type and custom-type table
		// instead of the value.
		if (isDynamic())
		{
			HashMap<String, String> table = new HashMap<String, String>();
			writeValue(table, "Id", getId());
			writeValue(table, "Type", getValueType());
			writeValue(table, "CustType", getCustomType());
			// The Grp prefix is what parse checks to tell a dynamic selection from a plain value.
			result = "Grp" + ParamCodec.serializeDefault(getMaxDepth(), table, version);
		}
		else if (value != null)
		{
			// A specific value is written by kind: a nested ParametersBase value serializes with
			// version + 1, any other value uses toString, and a null value gives an empty string.
			if (value.getClass().isPrimitive())
				result = String.valueOf(value);
			else if (value instanceof ParametersBase)
				result = ((ParametersBase)value).serialize(version + 1, detailLevel);
			else
				result = value.toString();
		}
		return result;
	}

	@Override
	protected void parse(String s)
	{
		boolean bValueMode = true;
		if (s.startsWith("Grp"))
		{
			String s1 = s.substring("Grp".length());
			int nVers = getTable().parseSubVersion(s1);
			setVersion(nVers);
			try
			{
				// A table newer than getMaxDepth (1) is not read, but bValueMode still becomes
				// false, so the string is not taken as a value.
				if (nVers <= getMaxDepth())
				{
					Map<String, String> table = getTable().parse(s1);
					switch (nVers)
					{
						case 1:
							// A missing Type reads as RANDOM, a missing CustType as 0 and a
							// missing Id as -1; setDefaults uses CUSTOM instead of RANDOM.
							valueType = readValue(table, "Type", EntityTypes.SelectionMode.RANDOM, EntityTypes.SelectionMode.class);
							customType = readValue(table, "CustType", 0, Integer.class);
							id = readValue(table, "Id", -1, Integer.class);
							break;
					}
				}
				// Reached only when nothing above threw; an exception leaves bValueMode true, so
				// the whole string, prefix included, goes to value parsing.
				bValueMode = false;
			}
			catch (Exception e)
			{
			}
		}

		// valueClass is set only by fromString, so instances built by create or createSpecific get
		// no value from this step.
		if (bValueMode)
		{
			// Only Integer and FontSettings values are parsed; any other class leaves value unchanged.
			if (valueClass == Integer.class)
				value = (T)new Integer(s);
			else if (valueClass == FontSettings.class)
				value = (T)FontSettings.create(getNotifier(), s);
		}
	}

	@Override
	protected void setDefaults()
	{
		// The defaults describe a CUSTOM selection with custom type 0, id -1 and no value, so
		// isDynamic is true until a factory changes valueType.
		valueType = EntityTypes.SelectionMode.CUSTOM;
		customType = 0;
		id = -1;
		value = null;
	}

	void copyFrom(TypedSettings<T> w)
	{
		copyFrom(w, true);
	}

	/**
	 * A null source is ignored; value is copied by reference, and valueClass is not copied.
	 */
	void copyFrom(TypedSettings<T> w, boolean notify)
	{
		if (w == null)
			return;
		
		valueType = w.valueType;
		customType = w.customType;
		id = w.id;
		value = w.value;
		if (notify)
			notifyChanged();
	}

	public int getMaxDepth()
	{
		return 1;
	}

	/**
	 * Returns null instead of throwing when super.clone fails.
	 */
	public TypedSettings<T> copy()
	{
		TypedSettings<T> obj = null;
		try
		{
			obj = (TypedSettings<T>)super.clone();
		}
		catch (Exception e)
		{
		}
		return obj;
	}

	public T getValue()
	{
		return value;
	}

	public boolean isDynamic()
	{
		// Every mode other than SPECIFIC counts as dynamic, and so does a null valueType.
		return valueType != EntityTypes.SelectionMode.SPECIFIC;
	}

	public EntityTypes.SelectionMode getValueType()
	{
		return valueType;
	}

	public int getCustomType()
	{
		// e.g. a customType of 5 reads as 5 under CUSTOM but as 0 under RANDOM or SPECIFIC.
		return valueType == EntityTypes.SelectionMode.CUSTOM ? customType : 0;
	}

	public int getId()
	{
		return id;
	}

	public static <V> TypedSettings<V> create(INotifier notifier, EntityTypes.SelectionMode valueType, int customType, int id, V value)
	{
		// createForKey runs on an empty key first, and all four fields are then overwritten with
		// the arguments.
		TypedSettings<V> data = createForKey(new TypedSettings<V>(), notifier, "");
		data.valueType = valueType;
		data.customType = customType;
		data.id = id;
		data.value = value;
		return data;
	}

	public static <V> TypedSettings<V> createSpecific(INotifier notifier, V value)
	{
		// Only valueType and value are set here; customType and id keep whatever createFor left in
		// them.
		TypedSettings<V> data = createFor(new TypedSettings<V>(), notifier);
		data.valueType = EntityTypes.SelectionMode.SPECIFIC;
		data.value = value;
		return data;
	}

	public static <V> TypedSettings<V> fromString(INotifier notifier, String s, Class<V> valueClass)
	{
		TypedSettings<V> data = new TypedSettings<V>();
		// valueType and valueClass are set before the string reaches createForKey, so they are in
		// place if that string is parsed.
		data.valueType = EntityTypes.SelectionMode.SPECIFIC;
		data.valueClass = valueClass;
		return createForKey(data, notifier, s);
	}
}
