/*
 * Declares an empty final class, with no members, in the same package as the web service client.
 */
package cl.evravo.autentiamovil.http;

public final class EvravoWSClient$$ExternalSyntheticBackport0 {
}
