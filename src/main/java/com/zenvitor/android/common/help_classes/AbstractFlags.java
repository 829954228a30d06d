package com.zenvitor.android.common.help_classes;

/**	Класс для описания набора флагов
 */
public abstract class AbstractFlags <T extends AbstractFlags> {
	private int flags = 0;
	
	protected AbstractFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 * Copies only the raw bits of the other set.
	 */
	public AbstractFlags(T from) {
		this.flags = from.getFlags();
	}
	
	public int getFlags() {
		return flags;
	}
	
	/**
	 * Проверяет включен набор флагов полностью
	 * @param flags набор проверяемых флагов
	 * @return true - все флаги включены
	 */
	public boolean hasFlags(int flags) {
		// An argument of 0 always gives true, since 0 & x is 0; e.g. flags 6, argument 2 gives
		// true, argument 3 gives false.
		return ((flags & this.flags) == flags);
	}
	
	/**
	 * Проверяет включен набор флагов полностью
	 * @param flags набор проверяемых флагов
	 * @return true - все флаги включены
	 */
	public boolean hasFlags(T flags) {
		return hasFlags(flags.getFlags());
	}
	
	/**
	 * Проверяет включен хотя бы 1 из флажков
	 * @param flags набор проверяемых флагов
	 * @return true - хотя бы 1 установлен
	 */
	public boolean hasAnyFlags(int flags) {
		// Unlike hasFlags, an argument of 0 always gives false.
		return ((flags & this.flags) != 0);
	}
	
	/**
	 * Проверяет включен хотя бы 1 из флажков
	 * @param flags набор проверяемых флагов
	 * @return true - хотя бы 1 установлен
	 */
	public boolean hasAnyFlags(T flags) {
		return hasAnyFlags(flags.getFlags());
	}
	
	public boolean hasFlag(int flag) {
		return hasFlags(flag);
	}
	
	/**
	 * Все флаги набора включены
	 */
	public boolean contains(T flags) {
		return hasFlags(flags);
	}
	
	/**
	 * Включен хотя бы 1 флаг любого из наборов
	 */
	@SafeVarargs
	public final boolean isAnyOf(T... sets) {
		int all = 0;
		for (T set : sets)
			all |= set.getFlags();
		return hasAnyFlags(all);
	}
	
	public boolean hasAnyOfFlags(T f1, T f2, T f3) {
		// True if any bit of the three sets is on; e.g. sets 1, 2, 4 against flags 4 give true.
		return hasAnyFlags(f1.getFlags() | f2.getFlags() | f3.getFlags());
	}
	
	@Override
	public String toString() {
		return String.valueOf(flags);
	}
	
	/**	Заданы ли только указанные флаги
	 */
	public boolean isExactly(int flags) {
		return this.flags == flags;
	}
	
	/**
	 * Ничего не задано
	 */
	public boolean isEmpty() {
		return this.flags == 0;
	}
}
