/*
 * Class with no members.
 */
package melmevan.monitor.mail.constante;

public class IConfigMail {
}
