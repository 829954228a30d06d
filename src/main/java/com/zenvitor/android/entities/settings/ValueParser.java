/*
 * Converts strings to typed values through a static map from class to Converter, filled once when
 * the class loads. parse looks up the requested class, sending every enum through the Enum.class
 * entry. It throws IllegalArgumentException for any class without an entry, such as int.class, so
 * callers must pass boxed types like Integer.class.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.help_classes.EnumInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ValueParser
{
	private interface Converter
	{
		<T> T convert(Class<T> c, String s);
	}

	private static Map<Class<?>, Converter> map;
	static
	{
		map = new HashMap<Class<?>, Converter>();
		map.put(Integer.class, new Converter() {
			@Override
			public <T> T convert(Class<T> c, String s)
			{
				// Integer.valueOf throws NumberFormatException for text that is not a decimal int.
				return (T) Integer.valueOf(s);
			}
		});
		map.put(Double.class, new Converter() {
			@Override
			public <T> T convert(Class<T> c, String s)
			{
				return (T) Double.valueOf(s);
			}
		});
		map.put(Boolean.class, new Converter() {
			@Override
			public <T> T convert(Class<T> c, String s)
			{
				// Any text other than "true", ignoring case, gives false rather than an error.
				return (T) Boolean.valueOf(s);
			}
		});
		map.put(Character.class, new Converter() {
			@Override
			public <T> T convert(Class<T> c, String s)
			{
				// Only the first character is kept, e.g. "xyz" gives 'x'; an empty string throws
				// StringIndexOutOfBoundsException.
				return (T) Character.valueOf(s.charAt(0));
			}
		});
		map.put(String.class, new Converter() {
			@Override
			public <T> T convert(Class<T> c, String s)
			{
				return (T) s;
			}
		});
		map.put(Enum.class, new Converter() {
			@Override
			public <T> T convert(Class<T> c, String s)
			{
				// Enums are stored as integers; a non-numeric string throws NumberFormatException
				// before the annotation is checked.
				int nValue = Integer.parseInt(s);
				EnumInfo ei = c.getAnnotation(EnumInfo.class);
				if (ei != null)
				{
					// Enums whose EnumInfo reports isVisible true are rejected here.
					if (ei.isVisible())
						throw new IllegalArgumentException("Convert Enum flag");

					try
					{
						// The enum must declare a public static fromInt taking Integer; any lookup
						// or call failure becomes IllegalArgumentException.
						Method m = c.getMethod("fromInt", Integer.class);
						return (T)m.invoke(null, nValue);
					}
					catch (Exception e)
					{
						throw new IllegalArgumentException("Parse enum parameter");
					}
				}

				// Without EnumInfo the number is an ordinal index, e.g. "2" gives the third
				// constant; an index out of range throws ArrayIndexOutOfBoundsException.
				return c.getEnumConstants()[nValue];
			}
		});
	}

	public static <T> T parse(String s, Class<T> c)
	{
		// Every enum class maps to the single Enum.class entry, while the real class c is still
		// passed to the converter.
		Class<?> any = c.isEnum() ? Enum.class : c;
		if (!map.containsKey(any))
			throw new IllegalArgumentException();

		return map.get(any).convert(c, s);
	}

}
