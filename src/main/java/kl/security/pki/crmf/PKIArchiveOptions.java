/*
 * Empty class that declares no fields, methods or supertype.
 */
package kl.security.pki.crmf;

public class PKIArchiveOptions
{
}
