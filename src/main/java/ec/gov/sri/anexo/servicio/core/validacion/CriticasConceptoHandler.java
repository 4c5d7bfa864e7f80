/*
 * Receives the findings that a Concepto records.
 */
package ec.gov.sri.anexo.servicio.core.validacion;

import ec.gov.sri.validacion.Critica;

public interface CriticasConceptoHandler {

    void addCritica(Critica critica);
}
