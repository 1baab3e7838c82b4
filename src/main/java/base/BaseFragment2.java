package base;

/** The list fragment under the name the com.cyvirix.android screens import; it is app.base.BaseFragment2. */
public abstract class BaseFragment2 extends app.base.BaseFragment2 {
}
