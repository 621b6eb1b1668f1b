/*
 * A table can be iterated line by line; Table implements it over its list.
 */
package melmevan.table;

public interface ITable<T> extends Iterable<ILigne<T>> {
}
