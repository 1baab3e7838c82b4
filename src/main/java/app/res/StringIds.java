/*
 * Holds four int ids, declared as blank finals and each assigned once in the static initializer
 * when the class loads.
 */
package app.res;

/** String resource ids */
public final class StringIds
{
	public static final int string0005;
	public static final int string01a1;
	public static final int string01ad;
	public static final int string01ae;

	static
	{
		string0005 = 2131820549;
		string01a1 = 2131820961;
		string01ad = 2131820973;
		string01ae = 2131820974;
	}
}
