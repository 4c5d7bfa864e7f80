/*
 * Stand-in for the service's validation library (not on Maven Central): how serious a finding is.
 */
package ec.gov.sri.validacion;

public enum Severidad {
    ERROR, ADVERTENCIA
}
