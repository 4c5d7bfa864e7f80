/*
 * Stand-in for the service's validation library (not on Maven Central): the type of one finding.
 */
package ec.gov.sri.validacion;

public interface Critica {

    Long getCodigo();

    Severidad getSeveridad();

    String getMensaje();
}
