package async;

/**
 * Work that ends in a value of type T (an ItemProvider's items).
 */
public abstract class Task<T> {
}
