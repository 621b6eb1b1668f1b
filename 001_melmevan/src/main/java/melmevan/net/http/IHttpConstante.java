/*
 * Empty interface that declares no constants and no methods.
 */
package melmevan.net.http;

public interface IHttpConstante {
}
