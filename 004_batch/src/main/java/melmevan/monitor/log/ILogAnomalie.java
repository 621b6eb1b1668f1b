/*
 * Interface with no members.
 */
package melmevan.monitor.log;

public interface ILogAnomalie {
}
